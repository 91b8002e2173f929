/*
 * Checks the identify rules below the UI, against StandInServer's HTTP answers: Processer runs on
 * the test thread over fixed features, Sender posts multipart uploads, and Parser maps the XML
 * answers. process builds a Processer with a main-looper Handler, gives it a features array and
 * calls run directly, so its error and row id can be read as soon as it returns. The server is
 * started once for the class. The down-host list is emptied after each test, so nodes that one
 * test marks down stay up for the next.
 */
package com.torvivel.id2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IdentifyRulesTest {
	private static final String NODE = "http://node1.service.example:8080/rest-api/search/identify";

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	@After
	public void allNodesUp() {
		// Passing no hosts clears the set, so every host answers again.
		StandInServer.setDown();
	}

	/** Features as the native extraction gives them: one loudness value per stride. */
	static byte[] features(int loudness) {
		// StandInServer's identify averages these bytes, so features(47) gives a mean of exactly
		// 47 and features(0) sums to zero.
		byte[] features = new byte[100];
		Arrays.fill(features, (byte) loudness);
		return features;
	}

	private Processer process(int loudness) {
		Processer processer = new Processer(new Handler(Looper.getMainLooper()), false,
				RuntimeEnvironment.getApplication());
		processer.setUploadingData(features(loudness));
		processer.run();
		return processer;
	}

	@Test
	public void aConnectionErrorMovesOnToTheNextNode_untilEveryNodeFailed() {
		// Only node1 answers: from any other random start the loop wraps around to it.
		StandInServer.setDown("node2.service.example", "node3.service.example", "node4.service.example");
		// Ten runs make it likely that at least one starts on a down node and has to move on. Each
		// run must still end with no error and a saved row.
		for (int i = 0; i < 10; i++) {
			Processer processer = process(20);
			assertEquals("", processer.getError());
			assertTrue(processer.getRowid() > 0);
		}

		// With every node down no attempt can succeed, so the error is the connection error rather
		// than an empty string.
		StandInServer.setDown("node1.service.example", "node2.service.example", "node3.service.example",
				"node4.service.example");
		assertTrue(process(20).getError().startsWith("Connection error"));
	}

	@Test
	public void theHistoryKeepsTheNewest20Songs() {
		// One save at 20, nineteen at 45 and one at 90 make 21 saves, one more than the history
		// keeps. The oldest is dropped, so the oldest row left is expected to be first + 1.
		long first = process(20).getRowid();
		for (int i = 0; i < 19; i++)
			process(45);
		long newest = process(90).getRowid();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor songs = db.getAllTitlesByRowID();
		assertEquals(20, songs.getCount());
		songs.moveToFirst();
		// getAllTitlesByRowID lists the newest row first, so row 0 is the loudness-90 song and the
		// last row is the second one saved.
		assertEquals(newest, songs.getLong(0));
		assertEquals("Kito Marr", songs.getString(songs.getColumnIndex(DBAdapter.KEY_ARTIST)));
		songs.moveToLast();
		assertEquals(first + 1, songs.getLong(0));
		db.close();
	}

	@Test
	public void postMultipartMapsTheIdentifyAnswers() {
		// The mean of 47 is within NEAR of a catalog loudness. Features of 0 sum to zero and get
		// an empty answer, and 70 is further than NEAR from every song. Sender maps both of those
		// to "Cannot Identify".
		SongInfo song = Sender.postMultipart(NODE, features(47), "waves", "id");
		assertEquals("", song.error);
		assertEquals("The Lanterns", song.artist);
		assertEquals("T0002", song.tuid);
		assertEquals("Cannot Identify", Sender.postMultipart(NODE, features(0), "waves", "id").error);
		assertEquals("Cannot Identify", Sender.postMultipart(NODE, features(70), "waves", "id").error);
		// postMultipart is given a single node URL, so marking that node down makes this one
		// upload fail with the connection error.
		StandInServer.setDown("node1.service.example");
		assertTrue(Sender.postMultipart(NODE, features(47), "waves", "id").error
				.startsWith("Connection error"));
	}

	@Test
	public void parserReadsEveryFieldOfAFullAnswer() {
		// Every field is present, Tuid with a namespace prefix. The joined string ends in "|"
		// because error stays empty on a full answer.
		SongInfo song = Parser.parse("<?xml version=\"1.0\"?><xml xmlns:t=\"urn:t\"><t:Tuid>T9</t:Tuid><Artist>A</Artist>"
				+ "<Title>T</Title><Album>Al</Album><Mood>M</Mood><MainGenre>G</MainGenre><SubGenre>S</SubGenre>"
				+ "<SubGenre2>S2</SubGenre2><PerceptualTempo>PT</PerceptualTempo><Tempo>120</Tempo>"
				+ "<Percussiveness>P</Percussiveness><Hardness>H</Hardness><Key>K</Key><SoloInstrument>SI</SoloInstrument>"
				+ "<Colour>C</Colour><InstrumentDensity>ID</InstrumentDensity><Syntheticity>SY</Syntheticity></xml>");
		assertEquals("T9|A|T|Al|M|G|S|S2|PT|120|P|H|K|SI|C|ID|SY|", String.join("|", song.tuid, song.artist,
				song.title, song.album, song.mood, song.mainGenre, song.subGenre, song.subGenre2,
				song.perceptualTempo, song.tempo, song.percussiveness, song.hardness, song.key,
				song.soloInstrument, song.colour, song.instrumentDensity, song.syntheticity, song.error));

		// The release search for this artist and title is fetched from StandInServer, and
		// parse7digital adds the release id and image URL to the given song while keeping its
		// artist "A".
		SongInfo release = Parser.parse7digital(Sender.get7DigitalRelease(
				"http://api.7digital.com/1.2/release/search", "Nora Vale", "Quiet Harbour"), song);
		assertEquals("A", release.artist);
		assertEquals("101", release.releseId);
		assertEquals("http://api.7digital.com/covers/101.png", release.imageUrl);
		// an entity splits the element's text into several characters calls
		assertEquals("http://img.example/c?r=9&s=175", Parser.parse7digital("<response><release id=\"9\">"
				+ "<image>http://img.example/c?r=9&amp;s=175</image></release></response>", song).imageUrl);
	}
}
