/*
 * Plain holder for one song. Text fields start as empty strings, so the SAX handlers can append to
 * them with +=. error stays empty unless a lookup fails or finds no match, and mediaData64byte
 * alone starts as null.
 */
package com.torvivel.id2.api;

public class SongInfo {
	public String artist = "";
	public String title = "";
	public String album = "";
	public String mood = "";
	public String mainGenre = "";
	public String subGenre = "";
	public String subGenre2 = "";
	public String perceptualTempo = "";
	public String tempo = "";
	public String percussiveness = "";
	public String hardness = "";
	public String key = "";
	public String soloInstrument = "";
	public String colour = "";
	public String instrumentDensity = "";
	public String syntheticity = "";
	public String tuid = "";
	public String error = "";
	public String mediaData64 = "";
	public byte[] mediaData64byte = null;	
	public String releseId ="";
	public String imageUrl ="";
}
