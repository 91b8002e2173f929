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
public class ProcesserTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	@After
	public void allNodesUp() {
		StandInServer.setDown();
	}

	/** Features as the native extraction gives them: one loudness value per stride. */
	static byte[] features(int loudness) {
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
		for (int i = 0; i < 10; i++) {
			Processer processer = process(20);
			assertEquals("", processer.getError());
			assertTrue(processer.getRowid() > 0);
		}

		StandInServer.setDown("node1.service.example", "node2.service.example", "node3.service.example",
				"node4.service.example");
		assertTrue(process(20).getError().startsWith("Connection error"));
	}

	@Test
	public void theHistoryKeepsTheNewest20Songs() {
		long first = process(20).getRowid();
		for (int i = 0; i < 19; i++)
			process(45);
		long newest = process(90).getRowid();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor songs = db.getAllTitlesByRowID();
		assertEquals(20, songs.getCount());
		songs.moveToFirst();
		assertEquals(newest, songs.getLong(0));
		assertEquals("Kito Marr", songs.getString(songs.getColumnIndex(DBAdapter.KEY_ARTIST)));
		songs.moveToLast();
		assertEquals(first + 1, songs.getLong(0));
		db.close();
	}
}
