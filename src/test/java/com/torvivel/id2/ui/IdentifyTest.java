/*
 * Drives the whole record-and-identify flow through the screens. ShadowAudioRecord is fed a Tone,
 * FirstScreen's record button opens SecondScreen, and the test moves the main looper's clock
 * through the recording while the app's own threads upload to StandInServer. identify waits
 * through MainLooper.idleUntil until SecondScreen either finishes or shows a dialog. openedSong
 * reads the saved row named by the rowid extra of the ThirdScreen intent. The tone's amplitude
 * chooses the outcome: silence is not identified, while 0.2 and 0.5 reach different songs.
 */
package com.torvivel.id2.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.torvivel.id2.api.CircularProgressBar;
import com.torvivel.id2.api.DBAdapter;
import com.torvivel.id2.api.SongInfo;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IdentifyTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	/** A steady 440 Hz tone of the given amplitude (0 to 1), as the microphone hears it. */
	static class Tone implements ShadowAudioRecord.AudioRecordSource {
		final double amplitude;
		/**
		 * Written by whichever thread calls readInShortArray and read by the test thread in
		 * idleUntil, hence volatile.
		 */
		volatile int reads;
		long sample;

		Tone(double amplitude) {
			this.amplitude = amplitude;
		}

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++)
				data[offset + i] = (short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * 440 * sample++ / 8000));
			reads++;
			return size;
		}
	}

	/** Opens SecondScreen as FirstScreen's record button does, while the tone plays. */
	static ActivityController<SecondScreen> startRecording(Tone tone) throws Exception {
		// The source must be set before SecondScreen starts recording, or its AudioRecord would
		// not read this tone.
		ShadowAudioRecord.setSource(tone);
		FirstScreen first = Robolectric.buildActivity(FirstScreen.class).setup().get();
		first.findViewById(R.id.imageView1).performClick();
		// SecondScreen is built from the intent FirstScreen actually started, so extras such as
		// loadRecord reach it as they would on a device.
		ActivityController<SecondScreen> second = Robolectric.buildActivity(SecondScreen.class,
				shadowOf(first).getNextStartedActivity()).setup();
		// Returns only once the recording has read at least once, so clock steps taken by the
		// caller fall inside a running recording.
		MainLooper.idleUntil(() -> tone.reads > 0);
		return second;
	}

	/** Records the tone for the whole 15 s and waits for what the screen does next. */
	static SecondScreen identify(double amplitude) throws Exception {
		SecondScreen screen = startRecording(new Tone(amplitude)).get();
		// Advancing the clock by the whole recording time lets SecondScreen's timed steps run. The
		// upload then works on the app's own threads, which is why a real-time wait follows.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		MainLooper.idleUntil(() -> screen.isFinishing() || shadowOf(screen).getLastShownDialogId() != null);
		return screen;
	}

	static int savedSongs() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		int rows = db.getAllTitles().getCount();
		db.close();
		return rows;
	}

	private SongInfo openedSong(SecondScreen screen) {
		// The next started activity must be ThirdScreen. Its rowid extra, or -1 when missing,
		// names the row that was saved.
		Intent third = shadowOf(screen).getNextStartedActivity();
		assertEquals(ThirdScreen.class.getName(), third.getComponent().getClassName());
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		SongInfo song = db.getTitleAsSongInfo(String.valueOf(third.getLongExtra("rowid", -1)));
		db.close();
		return song;
	}

	@Test
	public void recordsATone_identifiesTheNearestSong_andOpensItsDetails() throws Exception {
		Tone tone = new Tone(0.2);
		SecondScreen screen = startRecording(tone).get();
		CircularProgressBar bar = screen.findViewById(R.id.circularBar);
		// 60 ticks of 250 ms make the 15 s. Progress is checked before each step, so it reads 1 at
		// the start and 60 before the last step.
		for (int tick = 1; tick <= 60; tick++) {
			assertEquals(tick, bar.getProgress());
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		}
		// Once recording ends, the progress bar is gone and the processing animation runs while
		// the upload is under way.
		View processing = screen.findViewById(R.id.ImageView04);
		assertEquals(View.VISIBLE, processing.getVisibility());
		assertTrue(((AnimationDrawable) processing.getBackground()).isRunning());
		assertEquals(View.GONE, bar.getVisibility());

		// Finishing with no dialog shown means the song was identified and ThirdScreen was
		// started.
		MainLooper.idleUntil(screen::isFinishing);
		assertNull(shadowOf(screen).getLastShownDialogId());
		SongInfo song = openedSong(screen);
		assertEquals("Nora Vale", song.artist);
		assertEquals("Quiet Harbour", song.title);
		assertEquals("101", song.releseId);
		// The stored cover equals the PNG that StandInServer serves for release 101, so the image
		// URL from the release search was fetched and saved unchanged.
		assertArrayEquals(ScreensTest.cover("101"), song.mediaData64byte);

		// A louder tone is matched to another song, which shows that the amplitude reaches the
		// uploaded features.
		SongInfo louder = openedSong(identify(0.5));
		assertEquals("The Lanterns", louder.artist);
		assertEquals("202", louder.releseId);
	}

	@Test
	public void aSilentRecording_cannotBeIdentified_andSavesNothing() throws Exception {
		SecondScreen screen = identify(0);
		assertEquals(SecondScreen.DIALOG_CANT_IDENTIFY_ERROR_ID, (int) shadowOf(screen).getLastShownDialogId());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(0, savedSongs());
	}

	@Test
	public void withoutTheServer_theConnectionErrorIsShown() throws Exception {
		// The finally restarts the server, because the class started it only once in @BeforeClass
		// and later tests still need it.
		StandInServer.stop();
		try {
			SecondScreen screen = identify(0.2);
			assertEquals(SecondScreen.DIALOG_CONNECTION2_ERROR_ID, (int) shadowOf(screen).getLastShownDialogId());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void leavingWhileRecording_closesTheScreenOnReturn() throws Exception {
		ActivityController<SecondScreen> controller = startRecording(new Tone(0.2));
		// Pause, stop, restart and resume model leaving the app during recording and coming back.
		// On return the screen closes itself without a dialog.
		SecondScreen left = controller.pause().stop().restart().resume().get();
		assertTrue(left.isFinishing());
		assertNull(shadowOf(left).getLastShownDialogId());
	}

	@Test
	public void abortWhileRecording_closesTheScreen_withNoResult() throws Exception {
		ActivityController<SecondScreen> controller = startRecording(new Tone(0.2));
		SecondScreen screen = controller.get();
		// On SecondScreen imageView1 aborts the recording, and the click finishes the screen at
		// once.
		screen.findViewById(R.id.imageView1).performClick();
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		// First the clock moves past the whole recording, then real time lets any background
		// thread post, and a last idle runs what it posted. None of this may show a dialog, start
		// ThirdScreen or save a song.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(screen).getLastShownDialogId());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(0, savedSongs());
	}
}
