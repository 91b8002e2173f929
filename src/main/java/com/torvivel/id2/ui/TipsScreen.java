/*
 * Shows the tips layout and turns two of its image views into navigation buttons. onCreate
 * inflates the layout, registers this activity as the click listener on ImageView01 and
 * ImageView02, then calls scaleButtons, which gives all three bottom image views a fixed height
 * and side margins when the screen density is exactly 0.75, 1.0 or 1.5. A click on ImageView01
 * opens FirstScreen with the extra firstLaunch set to false, and a click on ImageView02 opens
 * LastResults; both intents carry FLAG_ACTIVITY_SINGLE_TOP.
 */
package com.torvivel.id2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TipsScreen extends Activity implements View.OnClickListener {

	/**
	 * Kept so onClick can tell the clicked view apart by reference; ImageView03 is not stored and
	 * gets no listener here.
	 */
	private ImageView m_ivFirstScreen, m_ivLastResult;
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViewById only works after setContentView, so the lookups, listener wiring and
		// scaleButtons must follow it in this order.
		super.onCreate(savedInstanceState);
		Log.i("TipsScreen", "onCreate");
		setContentView(R.layout.tips);
		m_ivLastResult = (ImageView)findViewById(R.id.ImageView02);
		m_ivLastResult.setOnClickListener(this);
		m_ivFirstScreen = (ImageView)findViewById(R.id.ImageView01);
		m_ivFirstScreen.setOnClickListener(this);
		// Replacing layout params in scaleButtons leaves the listeners set above in place.
		scaleButtons();
	}
	
	// Lays out the three bottom buttons with a fixed height for the known screen densities.
	private void scaleButtons() {
		// Only the values 0.75, 1.0 and 1.5 are matched below; any other density leaves the layout
		// params from the XML untouched.
		float density =
		getBaseContext().getResources().getDisplayMetrics().density;
		// Nine density-independent pixels rounded to whole pixels: 1.0 gives 9.5 and then 9, 1.5
		// gives 14.0 and then 14, 0.75 gives 7.25 and then 7.
		int margin = (int) (density*9 + 0.5f);
		// Exact float comparison, so a density such as 1.3312501 falls through every branch.
		if (density == 1.0f){
			// Heights passed to LayoutParams are raw pixels, here 41; the width wraps the image.
			RelativeLayout.LayoutParams ivLayout1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					41);
						
			RelativeLayout.LayoutParams ivLayout2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					41);
			
			RelativeLayout.LayoutParams ivLayout3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					41);
			
			
			// Only left and right margins are set, so each button sits flush on the bottom edge.
			ivLayout1.setMargins(margin, 0, margin, 0);
			ivLayout2.setMargins(margin, 0, margin, 0);
			ivLayout3.setMargins(margin, 0, margin, 0);
			// The first button is pinned bottom-left, the second bottom-centre and the third
			// bottom-right.
			ivLayout1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ivLayout1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			((ImageView)findViewById(R.id.ImageView01)).setLayoutParams(ivLayout1);
			((ImageView)findViewById(R.id.ImageView01)).setAdjustViewBounds(true);
			((ImageView)findViewById(R.id.ImageView01)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			ivLayout2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ivLayout2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);				
			((ImageView)findViewById(R.id.ImageView02)).setLayoutParams(ivLayout2);
			((ImageView)findViewById(R.id.ImageView02)).setAdjustViewBounds(true);
			((ImageView)findViewById(R.id.ImageView02)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			ivLayout3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ivLayout3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			((ImageView)findViewById(R.id.ImageView03)).setLayoutParams(ivLayout3);
			((ImageView)findViewById(R.id.ImageView03)).setAdjustViewBounds(true);
			((ImageView)findViewById(R.id.ImageView03)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		else if (density == 1.5f){
			// Same layout as the 1.0 branch but with a 77-pixel height and the margin of 14
			// computed above.
			RelativeLayout.LayoutParams ivLayout1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					77);
						
			RelativeLayout.LayoutParams ivLayout2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					77);
			
			RelativeLayout.LayoutParams ivLayout3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					77);
			
			ivLayout1.setMargins(margin, 0, margin, 0);
			ivLayout2.setMargins(margin, 0, margin, 0);
			ivLayout3.setMargins(margin, 0, margin, 0);
			
			ivLayout1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ivLayout1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			((ImageView)findViewById(R.id.ImageView01)).setLayoutParams(ivLayout1);
			((ImageView)findViewById(R.id.ImageView01)).setAdjustViewBounds(true);
			((ImageView)findViewById(R.id.ImageView01)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			ivLayout2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ivLayout2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);				
			((ImageView)findViewById(R.id.ImageView02)).setLayoutParams(ivLayout2);
			((ImageView)findViewById(R.id.ImageView02)).setAdjustViewBounds(true);
			((ImageView)findViewById(R.id.ImageView02)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			ivLayout3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ivLayout3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			((ImageView)findViewById(R.id.ImageView03)).setLayoutParams(ivLayout3);
			((ImageView)findViewById(R.id.ImageView03)).setAdjustViewBounds(true);
			((ImageView)findViewById(R.id.ImageView03)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}else if(density == 0.75f){
			// Same layout again with a 32-pixel height and a 7-pixel margin.
			RelativeLayout.LayoutParams ivLayout1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					32);
						
			RelativeLayout.LayoutParams ivLayout2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					32);
			
			RelativeLayout.LayoutParams ivLayout3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					32);
			
			
			ivLayout1.setMargins(margin, 0, margin, 0);
			ivLayout2.setMargins(margin, 0, margin, 0);
			ivLayout3.setMargins(margin, 0, margin, 0);
			
			ivLayout1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ivLayout1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			((ImageView)findViewById(R.id.ImageView01)).setLayoutParams(ivLayout1);
			((ImageView)findViewById(R.id.ImageView01)).setAdjustViewBounds(true);
			((ImageView)findViewById(R.id.ImageView01)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			ivLayout2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ivLayout2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);				
			((ImageView)findViewById(R.id.ImageView02)).setLayoutParams(ivLayout2);
			((ImageView)findViewById(R.id.ImageView02)).setAdjustViewBounds(true);
			((ImageView)findViewById(R.id.ImageView02)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			ivLayout3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			ivLayout3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			((ImageView)findViewById(R.id.ImageView03)).setLayoutParams(ivLayout3);
			((ImageView)findViewById(R.id.ImageView03)).setAdjustViewBounds(true);
			((ImageView)findViewById(R.id.ImageView03)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent itnt;
		// Reference comparison against the stored views; a click from any other view matches
		// neither branch and does nothing.
		if (v == m_ivFirstScreen) {
			Bundle b = new Bundle();
			// Passed so FirstScreen can tell this navigation apart from a first launch of the app.
			b.putBoolean("firstLaunch", false);
			itnt = new Intent(this, FirstScreen.class);
			// With SINGLE_TOP, if FirstScreen is already at the top of the task it is not
			// recreated and the intent goes to its onNewIntent instead.
			itnt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			itnt.putExtras(b);
			startActivity(itnt);
		}else if(v == m_ivLastResult){
			// Unlike the FirstScreen branch, no extras are attached here.
			itnt = new Intent(this, LastResults.class);
			itnt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(itnt);
		}
		
	}
}
