/*
 * Checks the screens that show saved songs and the navigation between screens, working on the
 * database directly. save inserts a full row through DBAdapter.insertTitle with values built from
 * the artist. details opens ThirdScreen for a row id. cover reads a PNG from StandInServer's
 * folder, so tests can compare it with the bytes the views decoded. No test here starts the
 * server; covers reach the database as bytes passed to save.
 */
package com.torvivel.id2.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torvivel.id2.api.DBAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static long save(String artist, String mood, String releaseId, byte[] cover) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// "unknown" sits in the perceptual-tempo place, which the details test expects to be shown
		// as empty. A null cover later shows the placeholder image in the history list.
		long row = db.insertTitle(artist, "Title of " + artist, "Album of " + artist, mood, "Rock", "Indie",
				"Alternative", "unknown", "120", "high", "hard", "A minor", "guitar", "bright", "dense",
				"mixed", "May 1, 2026 9:07", releaseId, cover);
		db.close();
		return row;
	}

	static ThirdScreen details(long rowid) {
		// The row id goes in as a long extra named rowid, the same form SecondScreen and the
		// history list are checked to send.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdScreen.class).putExtra("rowid", rowid);
		return Robolectric.buildActivity(ThirdScreen.class, intent).setup().get();
	}

	static byte[] cover(String release) throws Exception {
		return Files.readAllBytes(StandInServer.DIR.resolve("covers/" + release + ".png"));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String opens(Activity activity, int button) {
		// getNextStartedActivity also takes the intent off the queue, so successive calls each see
		// only the activity their own click started.
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void bottomButtonsOpenTheScreensThatTheirOnClickNames() {
		FirstScreen first = Robolectric.buildActivity(FirstScreen.class).setup().get();
		first.findViewById(R.id.imageView1).performClick();
		Intent record = shadowOf(first).getNextStartedActivity();
		assertEquals(SecondScreen.class.getName(), record.getComponent().getClassName());
		// The default of true would make this fail if the extra were missing, so the record button
		// must send loadRecord as false.
		assertFalse(record.getBooleanExtra("loadRecord", true));
		assertEquals(LastResults.class.getName(), opens(first, R.id.ImageView02));
		assertEquals(TipsScreen.class.getName(), opens(first, R.id.ImageView03));

		ThirdScreen third = details(save("Nora Vale", "calm", "101", null));
		assertEquals(FirstScreen.class.getName(), opens(third, R.id.ImageView01));
		assertEquals(LastResults.class.getName(), opens(third, R.id.ImageView02));
		assertEquals(TipsScreen.class.getName(), opens(third, R.id.ImageView03));

		LastResults history = Robolectric.buildActivity(LastResults.class).setup().get();
		assertEquals(FirstScreen.class.getName(), opens(history, R.id.ImageView01));
		assertEquals(TipsScreen.class.getName(), opens(history, R.id.ImageView03));

		TipsScreen tips = Robolectric.buildActivity(TipsScreen.class).setup().get();
		assertEquals(FirstScreen.class.getName(), opens(tips, R.id.ImageView01));
		assertEquals(LastResults.class.getName(), opens(tips, R.id.ImageView02));
	}

	@Test
	public void detailsShowTheSavedSong_withUnknownShownEmpty() throws Exception {
		// Mood and perceptual tempo are saved as "unknown" and must show as empty text, while the
		// other fields show as saved.
		ThirdScreen third = details(save("Kito Marr", "unknown", "303", cover("303")));
		View screen = third.getWindow().getDecorView();
		assertEquals("Kito Marr", text(screen, R.id.artist));
		assertEquals("Title of Kito Marr", text(screen, R.id.title));
		assertEquals("Album of Kito Marr", text(screen, R.id.album));
		assertEquals("", text(screen, R.id.MoodText));
		assertEquals("Rock", text(screen, R.id.genreText));
		assertEquals("high", text(screen, R.id.PercussivenessText));
		assertEquals("", text(screen, R.id.PerceptualTempoText));
		// getCreatedFromBytes gives the bytes the bitmap was decoded from, so equality proves the
		// stored cover reached the view unchanged.
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) third.findViewById(R.id.cover)).getDrawable();
		assertArrayEquals(cover("303"), shadowOf(shown.getBitmap()).getCreatedFromBytes());
		// ShadowCloseGuard collects resources that were never closed. None may have been opened
		// inside getTitleAsSongInfo.
		for (Throwable open : ShadowCloseGuard.getErrors())
			assertFalse(Arrays.toString(open.getStackTrace()).contains("getTitleAsSongInfo"));

		// Only one row is saved in this test, so row 42 cannot be read and ThirdScreen shows its
		// read error dialog.
		details(42);
		assertEquals("Error while reading the song from database.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void historyListsTheSongsNewestFirst_andOpensTheTappedOne() throws Exception {
		long older = save("Nora Vale", "calm", "101", cover("101"));
		save("The Lanterns", "energetic", "202", null);
		LastResults history = Robolectric.buildActivity(LastResults.class).setup().get();
		// The adapter holds one entry per saved row.
		ListAdapter songs = history.getListAdapter();
		assertEquals(2, songs.getCount());

		// Passing no convertView builds a fresh row view. Position 0 is the row saved second,
		// since newer rows come first.
		View newest = songs.getView(0, null, history.getListView());
		assertEquals("The Lanterns", text(newest, R.id.toptext));
		assertEquals("Title of The Lanterns", text(newest, R.id.bottomtext));
		ImageView placeholder = newest.findViewById(R.id.listalbumimage);
		// With no cover saved, the row shows the listalbumimage drawable resource.
		assertEquals(R.drawable.listalbumimage, shadowOf(placeholder.getDrawable()).getCreatedFromResId());

		View oldest = songs.getView(1, null, history.getListView());
		assertEquals("Nora Vale", text(oldest, R.id.toptext));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) oldest.findViewById(R.id.listalbumimage)).getDrawable();
		assertArrayEquals(cover("101"), shadowOf(shown.getBitmap()).getCreatedFromBytes());

		// Clicking the row view must start ThirdScreen with that row's id.
		oldest.performClick();
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals(ThirdScreen.class.getName(), opened.getComponent().getClassName());
		assertEquals(older, opened.getLongExtra("rowid", -1));
	}

	@Test
	public void anOlderDatabaseIsBuiltAnew_andTheHistoryOpens() {
		// A version-1 myids.db whose songlist table has only two columns is put in place before
		// the app first opens it. Opening LastResults must then rebuild the database and show an
		// empty list.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("myids.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table songlist (_id integer primary key autoincrement, artist text not null)");
		old.setVersion(1);
		old.close();
		LastResults history = Robolectric.buildActivity(LastResults.class).setup().get();
		assertEquals(0, history.getListAdapter().getCount());
	}

	@Test
	public void tipsShowTheDetectionTips_withTheButtonsLaidOutByScaleButtons() {
		TipsScreen tips = Robolectric.buildActivity(TipsScreen.class).setup().get();
		// The content view's first child is the screen's root layout, and that layout's first
		// child holds the tips text.
		ViewGroup layout = (ViewGroup) ((ViewGroup) tips.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(tips.getString(R.string.detectionTips), ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals(41, tips.findViewById(R.id.ImageView01).getLayoutParams().height);
	}
}
