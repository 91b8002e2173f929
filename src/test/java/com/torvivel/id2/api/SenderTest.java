package com.torvivel.id2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SenderTest {
	private static final String NODE = "http://node1.service.example:8080/rest-api/search/identify";

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	@After
	public void allNodesUp() {
		StandInServer.setDown();
	}

	@Test
	public void postMultipartMapsTheIdentifyAnswers() {
		SongInfo song = Sender.postMultipart(NODE, ProcesserTest.features(47), "waves", "id");
		assertEquals("", song.error);
		assertEquals("The Lanterns", song.artist);
		assertEquals("T0002", song.tuid);
		assertEquals("Cannot Identify", Sender.postMultipart(NODE, ProcesserTest.features(0), "waves", "id").error);
		assertEquals("Cannot Identify", Sender.postMultipart(NODE, ProcesserTest.features(70), "waves", "id").error);
		StandInServer.setDown("node1.service.example");
		assertTrue(Sender.postMultipart(NODE, ProcesserTest.features(47), "waves", "id").error
				.startsWith("Connection error"));
	}

	@Test
	public void parserReadsEveryFieldOfAFullAnswer() {
		SongInfo song = Parser.parse("<?xml version=\"1.0\"?><xml xmlns:t=\"urn:t\"><t:Tuid>T9</t:Tuid><Artist>A</Artist>"
				+ "<Title>T</Title><Album>Al</Album><Mood>M</Mood><MainGenre>G</MainGenre><SubGenre>S</SubGenre>"
				+ "<SubGenre2>S2</SubGenre2><PerceptualTempo>PT</PerceptualTempo><Tempo>120</Tempo>"
				+ "<Percussiveness>P</Percussiveness><Hardness>H</Hardness><Key>K</Key><SoloInstrument>SI</SoloInstrument>"
				+ "<Colour>C</Colour><InstrumentDensity>ID</InstrumentDensity><Syntheticity>SY</Syntheticity></xml>");
		assertEquals("T9|A|T|Al|M|G|S|S2|PT|120|P|H|K|SI|C|ID|SY|", String.join("|", song.tuid, song.artist,
				song.title, song.album, song.mood, song.mainGenre, song.subGenre, song.subGenre2,
				song.perceptualTempo, song.tempo, song.percussiveness, song.hardness, song.key,
				song.soloInstrument, song.colour, song.instrumentDensity, song.syntheticity, song.error));

		SongInfo release = Parser.parse7digital(Sender.get7DigitalRelease(
				"http://api.7digital.com/1.2/release/search", "Nora Vale", "Quiet Harbour"), song);
		assertEquals("A", release.artist);
		assertEquals("101", release.releseId);
		assertEquals("http://api.7digital.com/covers/101.png", release.imageUrl);
	}
}
