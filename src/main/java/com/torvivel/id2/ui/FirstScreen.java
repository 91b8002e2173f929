/*
 * Shows a screen with three image buttons that open SecondScreen, LastResults and TipsScreen.
 * Unless the starting intent sets firstLaunch to false, it checks the network through Sender. With
 * no connection it shows a dialog that closes the screen. With a connection it runs Pinger on a
 * background thread, which then posts to pingHandler. pingHandler shows a server error dialog only
 * when neither of Pinger's address flags is set. The dialogs are built on demand in onCreateDialog
 * from the three ids, and scaleButtons resizes the bottom buttons for three exact screen
 * densities.
 */
package com.torvivel.id2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.torvivel.id2.api.Pinger;
import com.torvivel.id2.api.Sender;

public class FirstScreen extends Activity implements OnClickListener {
	
    /**
     * Ids passed to showDialog and matched in onCreateDialog's switch, so each must be distinct.
     */
    static final int DIALOG_PING_ERROR_ID = 0;
    static final int DIALOG_NO_CONNECTION_ID = 1;
    static final int DIALOG_MOBILE_CONNECTION_ID = 2;
    /**
     * These three views are kept so onClick can match the clicked view by reference; ImageView01
     * is laid out by scaleButtons but gets no click listener here.
     */
    private ImageView m_ivLastResult;
    private ImageView m_ivSecondScreen;
    private ImageView m_ivTipsScreen;
    /**
     * Written by the background thread in run() and read on the main thread in handleMessage,
     * which only happens after the thread has posted its message.
     */
    private final Pinger pinger = new Pinger();
    
    // The pinger thread posts here once it has tried both server addresses.
    Handler pingHandler = new Handler() {
        // The Handler is built during field initialisation on the main thread, so it is bound to
        // the main looper and this method runs on the UI thread, where showDialog may be called.
        public void handleMessage(Message msg) {
            // The error dialog appears only if both flags are false; one reachable address is
            // enough to stay silent.
            if (!pinger.defaultaddress && !pinger.backupaddress)
                showDialog(DIALOG_PING_ERROR_ID);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);
        
        Log.i("FirstScreen", "onCreate");
        	
        // These lookups need the layout set above; before setContentView, findViewById would
        // return null and setOnClickListener would throw.
        m_ivLastResult = (ImageView) findViewById(R.id.ImageView02);
        m_ivLastResult.setOnClickListener(this);

        m_ivSecondScreen = (ImageView) findViewById(R.id.imageView1);
        m_ivSecondScreen.setOnClickListener(this);
        
        m_ivTipsScreen = (ImageView) findViewById(R.id.ImageView03);
        m_ivTipsScreen.setOnClickListener(this);
        
        // Runs after the listeners are set; it replaces the buttons' layout params but keeps the
        // listeners attached to the same views.
        scaleButtons();
        
        // The other screens come back here with firstLaunch false, which skips the start checks.
        if (getIntent().getBooleanExtra("firstLaunch", true)) {
            // Three outcomes are handled: -1 shows the no-connection dialog and skips the ping, 0
            // shows the mobile dialog and still pings, and any other value pings with no dialog.
            int connection = Sender.checkInternetConnection(this);
            if (connection == -1) {
                showDialog(DIALOG_NO_CONNECTION_ID);
            } else {
                // The mobile dialog does not wait for the user's answer, so the ping starts at the
                // same time and its error dialog can appear while this one is open.
                if (connection == 0)
                    showDialog(DIALOG_MOBILE_CONNECTION_ID);
                // The ping runs off the main thread so the UI stays responsive while Pinger tries
                // the server addresses.
                new Thread(new Runnable() {
                    public void run() {
                        pinger.run();
                        // The message carries no data; it only tells the main thread that
                        // pinger.run() has returned and its flags can be read.
                        pingHandler.sendMessage(pingHandler.obtainMessage());
                    }
                }).start();
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        AlertDialog alert;
        
        // showDialog calls this once per id and then reuses the returned dialog, so each case
        // builds its dialog only on the first request.
        switch(id) {
            case DIALOG_PING_ERROR_ID:
                builder = new AlertDialog.Builder(this);
                // Not cancelable, so the back key cannot dismiss it; the only way out is OK, which
                // finishes the activity.
                builder.setMessage("The server does not respond at the moment.")
                       .setCancelable(false)
                       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                        	   FirstScreen.this.finish();
                           }
                       });
                alert = builder.create();
                dialog = alert;
            	break;
            case DIALOG_NO_CONNECTION_ID:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("The device is not connected to the internet. Please enable internet connection.")
                       .setCancelable(false)
                       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                        	   FirstScreen.this.finish();
                           }
                       });
                alert = builder.create();
                dialog = alert;
                break;
            case DIALOG_MOBILE_CONNECTION_ID:
                builder = new AlertDialog.Builder(this);
                // A positive button click dismisses the dialog by default, so the empty OK handler
                // just lets the user stay on the screen.
                builder.setMessage("The device uses mobile internet connection. Do you want to continiue?")
                       .setCancelable(false)
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                           }
                       })
                       .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                        	   FirstScreen.this.finish();
                           }
                       });
                alert = builder.create();
                dialog = alert;
                break;
            // Unknown ids fall through to Activity's own handling.
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    /**
     * Sizes and anchors ImageView01, ImageView02 and ImageView03 along the bottom edge: left,
     * centred and right. Only densities of exactly 1.0, 1.5 and 0.75 match, and any other density
     * keeps the layout from the XML unchanged.
     */
    private void scaleButtons() {
    	//GET ANDROID SCREEN DENSITY
    	int margin;
    	float density = getBaseContext().getResources().getDisplayMetrics().density;
    	float f = 9 * density;
    	// Converts 9 dp to pixels with round-half-up: at density 1.5, 9 × 1.5 = 13.5, plus 0.5
    	// gives 14.0 and the cast gives 14; at 0.75, 6.75 + 0.5 = 7.25 gives 7.
    	margin = (int) (f + 0.5f);
    	
    	// The float comparisons are exact, so a density such as 1.3 or 2.0 matches none of the
    	// branches.
    	if (density == 1.0f) {
    		// The height argument is in raw pixels, not dp, which is why each density branch gives
    		// its own fixed value.
    		RelativeLayout.LayoutParams loLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 41);
    		RelativeLayout.LayoutParams loLP1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 41);
    		RelativeLayout.LayoutParams loLP2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 41);
    		
            loLP.setMargins(margin, 0, margin, 0);
        	loLP1.setMargins(margin, 0, margin, 0);
        	loLP2.setMargins(margin, 0, margin, 0);
        	
        	//PLACE AND DO STUFF WITH FIRST BUTTON
            loLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            // The same margins apply to all three buttons, while the alignment rules differ: left,
            // centred or right along the parent's bottom.
            loLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            ((ImageView) findViewById(R.id.ImageView01)).setLayoutParams(loLP);
            ((ImageView) findViewById(R.id.ImageView01)).setAdjustViewBounds(true);
            ((ImageView) findViewById(R.id.ImageView01)).setScaleType(ScaleType.CENTER_INSIDE);
            
            //PLACE AND DO STUFF WITH SECOND BUTTON
            loLP1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            loLP1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            ((ImageView) findViewById(R.id.ImageView02)).setLayoutParams(loLP1);
            ((ImageView) findViewById(R.id.ImageView02)).setAdjustViewBounds(true);
            ((ImageView) findViewById(R.id.ImageView02)).setScaleType(ScaleType.CENTER_INSIDE);
            
            //PLACE AND DO STUFF WITH THIRD BUTTON
            loLP2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            loLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            ((ImageView) findViewById(R.id.ImageView03)).setLayoutParams(loLP2);
            ((ImageView) findViewById(R.id.ImageView03)).setAdjustViewBounds(true);
            ((ImageView) findViewById(R.id.ImageView03)).setScaleType(ScaleType.CENTER_INSIDE);
    	}else if(density == 1.5f) {
		RelativeLayout.LayoutParams loLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 77);
		RelativeLayout.LayoutParams loLP1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 77);
		RelativeLayout.LayoutParams loLP2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 77);
		
        loLP.setMargins(margin, 0, margin, 0);
    	loLP1.setMargins(margin, 0, margin, 0);
    	loLP2.setMargins(margin, 0, margin, 0);
    	
    	//PLACE AND DO STUFF WITH FIRST BUTTON
        loLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        loLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        ((ImageView) findViewById(R.id.ImageView01)).setLayoutParams(loLP);
        ((ImageView) findViewById(R.id.ImageView01)).setAdjustViewBounds(true);
        ((ImageView) findViewById(R.id.ImageView01)).setScaleType(ScaleType.CENTER_INSIDE);
        
        //PLACE AND DO STUFF WITH SECOND BUTTON
        loLP1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        loLP1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        ((ImageView) findViewById(R.id.ImageView02)).setLayoutParams(loLP1);
        ((ImageView) findViewById(R.id.ImageView02)).setAdjustViewBounds(true);
        ((ImageView) findViewById(R.id.ImageView02)).setScaleType(ScaleType.CENTER_INSIDE);
        
        //PLACE AND DO STUFF WITH THIRD BUTTON
        loLP2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        loLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        ((ImageView) findViewById(R.id.ImageView03)).setLayoutParams(loLP2);
        ((ImageView) findViewById(R.id.ImageView03)).setAdjustViewBounds(true);
        ((ImageView) findViewById(R.id.ImageView03)).setScaleType(ScaleType.CENTER_INSIDE);
    	}else if(density == 0.75f) {
		RelativeLayout.LayoutParams loLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 32);
		RelativeLayout.LayoutParams loLP1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 32);
		RelativeLayout.LayoutParams loLP2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 32);
		
        loLP.setMargins(margin, 0, margin, 0);
    	loLP1.setMargins(margin, 0, margin, 0);
    	loLP2.setMargins(margin, 0, margin, 0);
    	
    	//PLACE AND DO STUFF WITH FIRST BUTTON
        loLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        loLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        ((ImageView) findViewById(R.id.ImageView01)).setLayoutParams(loLP);
        ((ImageView) findViewById(R.id.ImageView01)).setAdjustViewBounds(true);
        ((ImageView) findViewById(R.id.ImageView01)).setScaleType(ScaleType.CENTER_INSIDE);
        
        //PLACE AND DO STUFF WITH SECOND BUTTON
        loLP1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        loLP1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        ((ImageView) findViewById(R.id.ImageView02)).setLayoutParams(loLP1);
        ((ImageView) findViewById(R.id.ImageView02)).setAdjustViewBounds(true);
        ((ImageView) findViewById(R.id.ImageView02)).setScaleType(ScaleType.CENTER_INSIDE);
        
        //PLACE AND DO STUFF WITH THIRD BUTTON
        loLP2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        loLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        ((ImageView) findViewById(R.id.ImageView03)).setLayoutParams(loLP2);
        ((ImageView) findViewById(R.id.ImageView03)).setAdjustViewBounds(true);
        ((ImageView) findViewById(R.id.ImageView03)).setScaleType(ScaleType.CENTER_INSIDE);
    	}
    }
    
	@Override
	public void onClick(View v) {
		// Identifies the button by reference against the fields set in onCreate; clicks from any
		// other view do nothing.
		if (v == m_ivSecondScreen) {
			Log.i("FirstScreen","RecordButton");
	  		Bundle extras = new Bundle();
	  		// SecondScreen receives loadRecord set to false on this path.
	  		extras.putBoolean("loadRecord", false);
	        Intent i = new Intent(FirstScreen.this, SecondScreen.class);
	  		i.putExtras(extras);
	  		// With SINGLE_TOP, if SecondScreen is already at the top of the task it receives the
	  		// intent instead of a new instance being created.
	  		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	  		
	        startActivity(i);
		} else if (v == m_ivLastResult) {
			Intent i = new Intent(FirstScreen.this, LastResults.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(i);
		} else if (v == m_ivTipsScreen) {
			Intent i = new Intent(FirstScreen.this, TipsScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(i);
		}
	}
}
