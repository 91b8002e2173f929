/*
 * SAX callback that fills one SongInfo from an XML track description. startDocument creates a
 * fresh SongInfo, startElement raises the flag for a recognised tag, characters appends text to
 * the field whose flag is up, and endElement lowers that flag. The flags are the only state shared
 * between callbacks. The result is complete through getParsedData once parsing ends. Unknown tags
 * are ignored, and text outside any recognised tag is dropped.
 */
package com.torvivel.id2.api;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {
	/**
	 * There is one flag per recognised element, true between its opening and closing tag. With
	 * nested recognised tags, several flags can be true at once.
	 */
	private boolean Artist = false;
	private boolean Album = false;
	private boolean Title = false;
	private boolean Mood = false;
	private boolean MainGenre = false;
	private boolean SubGenre = false;
	private boolean SubGenre2 = false;
	private boolean PerceptualTempo = false;
	private boolean Tempo = false;
	private boolean Percussiveness = false;
	private boolean Hardness = false;
	private boolean Key = false;
	private boolean SoloInstrument = false;
	private boolean Colour = false;
	private boolean InstrumentDensity = false;
	private boolean Syntheticity = false;
	private boolean MediaData64 = false;
	private boolean Tuid = false;

	private SongInfo iSongInfo = new SongInfo();

	/**
	 * Returns the object built by the last parse. A later parse with this handler replaces it
	 * rather than changing the one already returned.
	 */
	public SongInfo getParsedData() {
		return iSongInfo;
	}

	@Override
	public void startDocument() throws SAXException {
		// Resetting here lets one handler serve several documents. Every field starts empty, which
		// the += appends below rely on.
		this.iSongInfo = new SongInfo();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/**
	 * Gets be called on opening tags like: <tag> Can provide attribute(s), when
	 * xml was like: <tag attribute="attributeValue">
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Tags are compared through localName and matched case-sensitively, so the parser must be
		// namespace-aware for localName to be filled.
		if (localName.equals("Artist")) {
			Artist = true;
		} else if (localName.equals("Album")) {
			Album = true;
		} else if (localName.equals("Title")) {
			Title = true;
		} else if (localName.equals("Mood")) {
			Mood = true;
		} else if (localName.equals("MainGenre")) {
			MainGenre = true;
		} else if (localName.equals("SubGenre")) {
			SubGenre = true;
		} else if (localName.equals("SubGenre2")) {
			SubGenre2 = true;
		} else if (localName.equals("PerceptualTempo")) {
			PerceptualTempo = true;
		} else if (localName.equals("Tempo")) {
			Tempo = true;
		} else if (localName.equals("Percussiveness")) {
			Percussiveness = true;
		} else if (localName.equals("Hardness")) {
			Hardness = true;
		} else if (localName.equals("Key")) {
			Key = true;
		} else if (localName.equals("SoloInstrument")) {
			SoloInstrument = true;
		} else if (localName.equals("Colour")) {
			Colour = true;
		} else if (localName.equals("InstrumentDensity")) {
			InstrumentDensity = true;
		} else if (localName.equals("Syntheticity")) {
			Syntheticity = true;
		} else if (localName.equals("MediaData64")) {
			MediaData64 = true;
		} else if (localName.equals("Tuid")) {
			Tuid = true;
		}
	}

	/**
	 * Gets be called on closing tags like: </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Closing a tag lowers only its own flag. Text after it, still inside an enclosing
		// recognised tag, goes to that tag's field again.
		if (localName.equals("Artist")) {
			Artist = false;
		} else if (localName.equals("Album")) {
			Album = false;
		} else if (localName.equals("Title")) {
			Title = false;
		} else if (localName.equals("Mood")) {
			Mood = false;
		} else if (localName.equals("MainGenre")) {
			MainGenre = false;
		} else if (localName.equals("SubGenre")) {
			SubGenre = false;
		} else if (localName.equals("SubGenre2")) {
			SubGenre2 = false;
		} else if (localName.equals("PerceptualTempo")) {
			PerceptualTempo = false;
		} else if (localName.equals("Tempo")) {
			Tempo = false;
		} else if (localName.equals("Percussiveness")) {
			Percussiveness = false;
		} else if (localName.equals("Hardness")) {
			Hardness = false;
		} else if (localName.equals("Key")) {
			Key = false;
		} else if (localName.equals("SoloInstrument")) {
			SoloInstrument = false;
		} else if (localName.equals("Colour")) {
			Colour = false;
		} else if (localName.equals("InstrumentDensity")) {
			InstrumentDensity = false;
		} else if (localName.equals("Syntheticity")) {
			Syntheticity = false;
		} else if (localName.equals("MediaData64")) {
			MediaData64 = false;
		} else if (localName.equals("Tuid")) {
			Tuid = false;
		}
	}

	/**
	 * Gets be called on the following structure: <tag>characters</tag>
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		// The first raised flag in this order takes the text, and Album is tested before Artist,
		// so for <Artist><Album>x</Album></Artist> the x lands in album only. Text is appended
		// because SAX may split one element's text over several calls, and repeated tags add up:
		// <Artist>A</Artist><Artist>B</Artist> gives artist "AB".
		if (Album) {
			iSongInfo.album += new String(ch, start, length);
		} else if (Artist) {
			iSongInfo.artist += new String(ch, start, length);
		} else if (Title) {
			iSongInfo.title += new String(ch, start, length);
		} else if (Mood) {
			iSongInfo.mood += new String(ch, start, length);
		} else if (MainGenre) {
			iSongInfo.mainGenre += new String(ch, start, length);
		} else if (SubGenre) {
			iSongInfo.subGenre += new String(ch, start, length);
		} else if (SubGenre2) {
			iSongInfo.subGenre2 += new String(ch, start, length);
		} else if (PerceptualTempo) {
			iSongInfo.perceptualTempo += new String(ch, start, length);
		} else if (Tempo) {
			iSongInfo.tempo += new String(ch, start, length);
		} else if (Percussiveness) {
			iSongInfo.percussiveness += new String(ch, start, length);
		} else if (Hardness) {
			iSongInfo.hardness += new String(ch, start, length);
		} else if (Key) {
			iSongInfo.key += new String(ch, start, length);
		} else if (SoloInstrument) {
			iSongInfo.soloInstrument += new String(ch, start, length);
		} else if (Colour) {
			iSongInfo.colour += new String(ch, start, length);
		} else if (InstrumentDensity) {
			iSongInfo.instrumentDensity += new String(ch, start, length);
		} else if (Syntheticity) {
			iSongInfo.syntheticity += new String(ch, start, length);
		} else if (MediaData64) {
			// Base64 media text may arrive in many chunks, and each chunk is appended in order.
			iSongInfo.mediaData64 += new String(ch, start, length);
		} else if (Tuid) {
			iSongInfo.tuid += new String(ch, start, length);
		}
	}
}
