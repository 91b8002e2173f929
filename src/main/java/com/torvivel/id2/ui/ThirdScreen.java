/*
 * Shows the details of one stored song: a row id from the launching intent is looked up through
 * DBAdapter, and the resulting SongInfo fills the artist, title, album and descriptor labels, the
 * cover image and a buy link. onCreate wires the three bottom navigation images to their
 * listeners, sizes them with scaleButtons, then loads the song and positions the cover and genre
 * label by screen density. Any exception during loading closes the adapter and shows a dialog
 * whose button returns to FirstScreen. The buy button reads digitalReleaseUrl, which is set while
 * loading, and checks it through Sender only when it is clicked.
 */
package com.torvivel.id2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivel.id2.api.DBAdapter;
import com.torvivel.id2.api.Sender;
import com.torvivel.id2.api.SongInfo;

public class ThirdScreen extends Activity {

	/**
	 * Built with the activity as context when the object is constructed, but opened and closed
	 * only inside onCreate around the single read.
	 */
	private final DBAdapter db = new DBAdapter(this);
	private SongInfo iSongInfo;
	/**
	 * Kept as a field so the buy button's anonymous listener can read the URL built in onCreate;
	 * it stays empty if loading fails before that point.
	 */
	String digitalReleaseUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.third);

		((ImageView) findViewById(R.id.ImageView01))
				.setOnClickListener(mButton01Listener);
		((ImageView) findViewById(R.id.ImageView02))
				.setOnClickListener(mButton02Listener);
		((ImageView) findViewById(R.id.ImageView03))
				.setOnClickListener(mButton03Listener);

		// Runs before the song is loaded, so the navigation buttons are sized even when the
		// database read fails.
		scaleButtons();

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		try {
			Bundle extras = getIntent().getExtras();
			// Missing extras make getExtras return null and the next call throw, which lands in
			// the catch below; a missing "rowid" key gives 0.
			long rowid = extras.getLong("rowid");

			// read all information
			db.open();
			// The row id is passed as its decimal string, e.g. 42 becomes "42".
			iSongInfo = db.getTitleAsSongInfo(String.valueOf(rowid));
			db.close();

			((TextView) findViewById(R.id.artist)).setText(iSongInfo.artist);
			((TextView) findViewById(R.id.title)).setText(iSongInfo.title);
			((TextView) findViewById(R.id.album)).setText(iSongInfo.album);

			// A value of exactly "unknown" blanks the label instead of showing the word; a null
			// mood throws and is handled by the catch like a database error. The next three checks
			// follow the same rule.
			if (!iSongInfo.mood.equals("unknown")) {
				((TextView) findViewById(R.id.MoodText))
						.setText(iSongInfo.mood);
			} else {

				((TextView) findViewById(R.id.MoodText)).setText("");
			}

			if (!iSongInfo.mainGenre.equals("unknown")) {
				((TextView) findViewById(R.id.genreText))
						.setText(iSongInfo.mainGenre);
			} else {
				((TextView) findViewById(R.id.genreText)).setText("");
			}

			if (!iSongInfo.percussiveness.equals("unknown")) {

				((TextView) findViewById(R.id.PercussivenessText))
						.setText(iSongInfo.percussiveness);
			} else {
				((TextView) findViewById(R.id.PercussivenessText)).setText("");
			}

			if (!iSongInfo.perceptualTempo.equals("unknown")) {

				((TextView) findViewById(R.id.PerceptualTempoText))
						.setText(iSongInfo.perceptualTempo);
			} else {

				((TextView) findViewById(R.id.PerceptualTempoText)).setText("");
			}
						
			// Only the release id is substituted; the rest of the URL is fixed text.
			digitalReleaseUrl = "http://m.7digital.com/US/releases/"
					+ iSongInfo.releseId + "?partner=PARTNER_ID";
			
			Button buyButton = (Button) findViewById(R.id.buyButton);

			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The availability check runs on every click with the current URL; true opens
					// the URL with a view intent, false shows a dialog and stays on this screen.
					if (Sender.checkIfSongAvailavle(digitalReleaseUrl)) {
						Uri uri = Uri.parse(digitalReleaseUrl);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} else {
						showSongNotAvailable();
					}
				}
			});

			ImageView image = (ImageView) findViewById(R.id.cover);
			// With no cover bytes, or bytes BitmapFactory cannot decode (it returns null), the
			// image view keeps whatever the layout gave it.
			if (iSongInfo.mediaData64byte != null) {
				Bitmap albumImage = BitmapFactory.decodeByteArray(
						iSongInfo.mediaData64byte, 0,
						iSongInfo.mediaData64byte.length);
				if (albumImage != null) {
					image.setImageBitmap(albumImage);
				}
			}

			// The branches compare density with exact float values, so a density other than 1.0,
			// 1.5, 2.0 or 0.75 leaves the cover and genre label where the XML layout puts them.
			float pixelDensity = getBaseContext().getResources()
					.getDisplayMetrics().density;
			DisplayMetrics displayMetrics;
			int mHeight;
			int mWidth;
			RelativeLayout.LayoutParams params;

			// position the cover and the genre label depending on the screen density
			if (pixelDensity == 1.0f) {
				
				displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				mHeight = displayMetrics.heightPixels;
				mWidth = displayMetrics.widthPixels;

				// Math.round on a double returns a long, hence the int casts. For a 320 x 480
				// screen the cover is round(320 / 3.14) = 102 wide and round(480 / 4.95) = 97
				// high.
				params = new RelativeLayout.LayoutParams((int) Math.round(mWidth / 3.14), (int) Math.round(mHeight / 4.95));		
				// For the same 320 x 480 screen the left margin is round(320 / 15.24) = 21 and the
				// top margin round(480 / 6.08) = 79.
				params.setMargins((int) Math.round(mWidth / 15.24),(int) Math.round(mHeight / 6.08), 0, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				image.setLayoutParams(params);
				
				// A fresh LayoutParams is needed because the first object now belongs to the cover
				// view.
				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins((int) Math.round(mWidth / 15.24), (int) Math.round(mHeight / 1.78), 0, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				((TextView) findViewById(R.id.genreLabel))
				.setLayoutParams(params);
							
			} else if (pixelDensity == 1.5f || pixelDensity == 2.0f) {
				
				displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				mHeight = displayMetrics.heightPixels;
				mWidth = displayMetrics.widthPixels;
										
				// For a 480 x 800 screen this gives a cover of round(480 / 3.12) = 154 by
				// round(800 / 5.48) = 146 pixels, with margins of 29 left and 125 top from the
				// next line.
				params = new RelativeLayout.LayoutParams((int) Math.round(mWidth / 3.12), (int) Math.round(mHeight / 5.48));
				params.setMargins((int) Math.round(mWidth / 16.55),(int) Math.round(mHeight / 6.4), 0, 0);

				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				image.setLayoutParams(params);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Same left margin as the cover so both line up; at 800 pixels high the label's
				// top is round(800 / 1.95) = 410.
				params.setMargins((int) Math.round(mWidth / 16.55),(int) Math.round(mHeight / 1.95), 0, 0);

				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				((TextView) findViewById(R.id.genreLabel))
						.setLayoutParams(params);

			} else if (pixelDensity == 0.75f) {

				// This branch uses the resources' display metrics rather than the window
				// manager's, and matches only heights of 400 or 432 pixels; any other height
				// leaves the layout unchanged.
				int heightPixels = getBaseContext().getResources()
						.getDisplayMetrics().heightPixels;

				if (heightPixels == 400) {

					// Fixed pixel sizes here, not fractions of the screen, so they fit only the
					// exact height tested above.
					params = new RelativeLayout.LayoutParams(76,80);
					params.setMargins(16, 67, 0, 0);
					
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					image.setLayoutParams(params);

					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					params.setMargins(16, 225, 0, 0);
				
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					((TextView) findViewById(R.id.genreLabel))
					.setLayoutParams(params);
					
				} else if (heightPixels == 432) {

					params = new RelativeLayout.LayoutParams(76,89);
					params.setMargins(16, 71, 0, 0);
					
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					image.setLayoutParams(params);

					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					params.setMargins(16, 245, 0, 0);
					
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					((TextView) findViewById(R.id.genreLabel))
					.setLayoutParams(params);
					
				}

			}
		} catch (Exception e) {
			// Closing again covers an exception thrown between open and close; fields and labels
			// already set before the failure keep their values.
			e.printStackTrace();
			db.close();
			showDatabaseErrorDialog();
		}
	}

	/**
	 * Listener fields are set when the object is constructed, so they exist before onCreate
	 * attaches them.
	 */
	View.OnClickListener mButton02Listener = new View.OnClickListener() {
		// Marks this button pressed and puts the first button back to its normal image before
		// leaving.
		public void onClick(View v) {

			((ImageView) ThirdScreen.this.findViewById(R.id.ImageView02))
					.setImageResource(R.drawable.lastresultsbuttonpressed);
			((ImageView) ThirdScreen.this.findViewById(R.id.ImageView01))
					.setImageResource(R.drawable.musicdnabuttonnormal);

			Intent sIntent = new Intent(ThirdScreen.this, LastResults.class);
			// FLAG_ACTIVITY_SINGLE_TOP only avoids a new instance when the target is already at
			// the top of the task.
			sIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ThirdScreen.this.startActivity(sIntent);
		}
	};

	View.OnClickListener mButton01Listener = new View.OnClickListener() {
		public void onClick(View v) {

			((ImageView) ThirdScreen.this.findViewById(R.id.ImageView01))
					.setImageResource(R.drawable.musicdnabuttonpressed);

			Bundle extras = new Bundle();
			// FirstScreen receives firstLaunch = false so it can tell this return apart from a
			// fresh start.
			extras.putBoolean("firstLaunch", false);

			Intent sIntent = new Intent(ThirdScreen.this, FirstScreen.class);
			sIntent.putExtras(extras);
			sIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ThirdScreen.this.startActivity(sIntent);

		}
	};

	View.OnClickListener mButton03Listener = new View.OnClickListener() {
		public void onClick(View v) {

			((ImageView) ThirdScreen.this.findViewById(R.id.ImageView03))
					.setImageResource(R.drawable.tipsbuttonpressed);

			// Unlike the other two listeners, no other button image is reset here.
			Intent sIntent = new Intent(ThirdScreen.this, TipsScreen.class);
			sIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ThirdScreen.this.startActivity(sIntent);

		}
	};

	/**
	 * Shown only from onCreate's catch block.
	 */
	private void showDatabaseErrorDialog() {
		// set the dialog
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog
				.setMessage("Error while reading the song from database.");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Starts FirstScreen without extras and finishes this activity, so back does not
				// return to the failed screen.
				Intent sIntent = new Intent(ThirdScreen.this, FirstScreen.class);
				ThirdScreen.this.startActivity(sIntent);
				ThirdScreen.this.finish();
			}
		});

		alertDialog.show();
	}
	
	/**
	 * Tapping OK only dismisses the dialog, which AlertDialog buttons do by default; the user
	 * stays on the song screen.
	 */
	private void showSongNotAvailable() {
		// set the dialog
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog
				.setMessage("We are sorry but this song is not avilable for purchase in your territory at 7Digital store.");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.show();
	}

	/**
	 * Sizes the three bottom image buttons for densities 1.0, 1.5 and 0.75 only; at any other
	 * density, including 2.0, they keep their XML layout. Each button gets its own LayoutParams
	 * object because rules and margins are stored per view.
	 */
	void scaleButtons() {

		float pixelDensity = getBaseContext().getResources()
				.getDisplayMetrics().density;
		
		// 9 dp converted to pixels
		int margin = (int) (0.5f + 9.0f * pixelDensity);

		RelativeLayout.LayoutParams params;
		RelativeLayout.LayoutParams params2;
		RelativeLayout.LayoutParams params3;

		if (pixelDensity == 1.0f) {

			// The height is a fixed 41 pixels, and the width wraps the image; setAdjustViewBounds
			// with CENTER_INSIDE below scales each image to fit that height while keeping its
			// aspect ratio.
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 41);
			params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 41);
			params3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 41);

			params.setMargins(margin, 0, margin, 0);
			params2.setMargins(margin, 0, margin, 0);
			params3.setMargins(margin, 0, margin, 0);

			// The first button sits at the bottom left, the second at the bottom centre and the
			// third at the bottom right; the horizontal margins keep the outer two off the screen
			// edges.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			
			((ImageView) findViewById(R.id.ImageView01))
					.setLayoutParams(params);
			((ImageView) findViewById(R.id.ImageView01))
					.setAdjustViewBounds(true);			
			((ImageView) findViewById(R.id.ImageView01))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			
			((ImageView) findViewById(R.id.ImageView02))
					.setLayoutParams(params2);
			((ImageView) findViewById(R.id.ImageView02))
					.setAdjustViewBounds(true);
			((ImageView) findViewById(R.id.ImageView02))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			
			((ImageView) findViewById(R.id.ImageView03))
					.setLayoutParams(params3);
			((ImageView) findViewById(R.id.ImageView03))
					.setAdjustViewBounds(true);
			((ImageView) findViewById(R.id.ImageView03))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		} else if (pixelDensity == 1.5f) {

			// At density 1.5 the buttons are 77 pixels high, with the same placement rules as in
			// the branch above.
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 77);
			params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 77);
			params3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 77);

			params.setMargins(margin, 0, margin, 0);
			params2.setMargins(margin, 0, margin, 0);
			params3.setMargins(margin, 0, margin, 0);

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			((ImageView) findViewById(R.id.ImageView01))
					.setLayoutParams(params);
			((ImageView) findViewById(R.id.ImageView01))
					.setAdjustViewBounds(true);
			((ImageView) findViewById(R.id.ImageView01))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			
			((ImageView) findViewById(R.id.ImageView02))
					.setLayoutParams(params2);
			((ImageView) findViewById(R.id.ImageView02))
					.setAdjustViewBounds(true);
			((ImageView) findViewById(R.id.ImageView02))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			((ImageView) findViewById(R.id.ImageView03))
					.setLayoutParams(params3);
			((ImageView) findViewById(R.id.ImageView03))
					.setAdjustViewBounds(true);
			((ImageView) findViewById(R.id.ImageView03))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		} else if (pixelDensity == 0.75f) {

			// At density 0.75 the buttons are 32 pixels high; the margin computed above is 7
			// pixels.
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 32);
			params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 32);
			params3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 32);

			params.setMargins(margin, 0, margin, 0);
			params2.setMargins(margin, 0, margin, 0);
			params3.setMargins(margin, 0, margin, 0);

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			((ImageView) findViewById(R.id.ImageView01))
					.setLayoutParams(params);
			((ImageView) findViewById(R.id.ImageView01))
					.setAdjustViewBounds(true);
			((ImageView) findViewById(R.id.ImageView01))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			((ImageView) findViewById(R.id.ImageView02))
					.setLayoutParams(params2);
			((ImageView) findViewById(R.id.ImageView02))
					.setAdjustViewBounds(true);
			((ImageView) findViewById(R.id.ImageView02))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			((ImageView) findViewById(R.id.ImageView03))
					.setLayoutParams(params3);
			((ImageView) findViewById(R.id.ImageView03))
					.setAdjustViewBounds(true);
			((ImageView) findViewById(R.id.ImageView03))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

	}

}
