/*
 * Runs one identification attempt. When the intent extra loadRecord is false, it records audio for
 * 15 seconds while a circular bar fills, then hands the extracted feature data to a Processer
 * thread. When loadRecord is true, it starts the Processer at once on a loaded record. Status
 * comes back through two Handlers on the UI thread: recorderHandler passes a finished recording on
 * to the Processer, and extractorHandler either opens ThirdScreen with the resulting row id or
 * shows an error dialog whose button closes the screen. The flag myProcesser.threadInterrupted is
 * set on pause, stop and destroy; it makes both handlers ignore late results and makes onResume
 * close the screen.
 */
package com.torvivel.id2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvivel.id2.api.CircularProgressBar;
import com.torvivel.id2.api.Extraction;
import com.torvivel.id2.api.Processer;

/**
 * Activity for the recording and processing stage; both paths share the thread fields recordTh and
 * processerTh, which change only through the synchronized startThread and stopThread helpers.
 */
public class SecondScreen extends Activity {
	
	/**
	 * Static, so these three outlive any one instance; each onCreate replaces processingAnimation
	 * and processingBitmaps and rebinds animationImage to the new layout's view.
	 */
	private static ImageView animationImage;

	private static AnimationDrawable processingAnimation;
	/**
	 * Six decoded frames of the processing animation, filled in by RecordingCountDown; on the
	 * loadRecord path they stay empty and animationImage stays invisible.
	 */
	private static Bitmap[] processingBitmaps;
	private ImageView  abortButton;
	/**
	 * Animation currently running on the abort button: first the recording animation, then after
	 * onFinish the processing one, each only when that drawable is an AnimationDrawable.
	 */
	private AnimationDrawable recordButtonAnim;
	/**
	 * Lets onWindowFocusChanged run its setup on the first focus change only.
	 */
	private boolean firstLaunch = true;
	private RecordingCountDown counter;
	private CircularProgressBar myCircularProgressBar;
	private Thread recordTh;
	private Thread processerTh;
	private Extraction AudioRec;
	private Processer myProcesser;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	/**
	 * Read once from the intent; false (also what Bundle.getBoolean returns when the key is
	 * absent) selects the record-then-process path, true the direct-processing path.
	 */
	private boolean loadRecord;

	
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.second);
	        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Keeps the screen on but dimmed during recording and processing; it is released only
			// under an isHeld check in onPause, onStop and onDestroy, because releasing a lock
			// that is no longer held throws.
			wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Setting wakeLock to screen dim");
	        wl.acquire();
             
	        abortButton = (ImageView) findViewById(R.id.imageView1);
	        abortButton.setOnClickListener(mAbortListener);
	       
	        // Must run after setContentView, since scaleButtons looks its image views up by id.
	        scaleButtons();
	        
	        // Pressed is added before enabled because StateListDrawable picks the first entry
	        // whose states match, and a pressed button is also enabled, so the reverse order would
	        // never show the pressed image.
	        StateListDrawable  recordButtonBackground = new StateListDrawable();
	        recordButtonBackground.addState(new int[]{android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.abortrecordingbuttonpressed));
	        recordButtonBackground.addState(new int[]{android.R.attr.state_enabled},getResources().getDrawable(R.drawable.record_animation));
	        abortButton.setBackgroundDrawable(recordButtonBackground);
	        // getCurrent returns the drawable for the view's current state, normally the enabled
	        // entry, so recordButtonAnim gets the recording animation when that resource is an
	        // AnimationDrawable and stays null otherwise; it is started later in
	        // onWindowFocusChanged, not here.
	        StateListDrawable currentBackground = (StateListDrawable)abortButton.getBackground();
	        Drawable current = currentBackground.getCurrent();
	        if(current instanceof AnimationDrawable){
	        	recordButtonAnim = (AnimationDrawable)current;
	        }

	       	myCircularProgressBar = (CircularProgressBar) findViewById(R.id.circularBar);
	        // 60 steps match the count-down: 15000 ms at one tick per 250 ms gives 15000 / 250 =
	        // 60 onTick calls at most, each adding 1.
	        myCircularProgressBar.setMax(60);
	        
	        
	        processingAnimation = new AnimationDrawable();
	        processingBitmaps = new Bitmap[6];
	        animationImage = (ImageView) findViewById(R.id.ImageView04);
	        animationImage.setVisibility(View.INVISIBLE);
	        
	        Bundle b = new Bundle(getIntent().getExtras());
	   		loadRecord = b.getBoolean("loadRecord");
	   		
	   		
	   		if(loadRecord) { 
	 		   // Processer gets extractorHandler so its result is delivered back here; on this
	 		   // path no Extraction or count-down exists, so AudioRec and counter stay null and
	 		   // the lifecycle methods skip them.
	 		   myProcesser = new Processer(extractorHandler, loadRecord, getBaseContext());
	 		   processerTh = startThread(processerTh, myProcesser);
	   		}	
	   		else {
	   			// On the record path the Processer is only built here; its thread starts later
	   			// from recorderHandler once recording has produced feature data.
	   			AudioRec = new Extraction(recorderHandler);
		 		myProcesser = new Processer(extractorHandler, loadRecord, getBaseContext());
		 		// The RecordingCountDown constructor itself starts the recording thread, so
		 		// recording begins here, before start() runs the timer.
		 		counter = new RecordingCountDown(15000,250);
		        counter.cancel();
		        counter.start();
	   		}
	 }
	 
	 /**
	  * Created during field initialisation on the UI thread, so handleMessage runs there and may
	  * show dialogs, start activities and touch views; the message content is ignored and the
	  * outcome is read from myProcesser instead.
	  */
	 Handler extractorHandler = new Handler(){
	        public void handleMessage(Message msg)
	        {	
	        		// Once a teardown callback has set threadInterrupted, any late result is
	        		// dropped, so no dialog or new screen appears over a closing activity.
	        		if (myProcesser.threadInterrupted == false){
	        			// An empty error string means success; otherwise the first matching branch
	        			// wins. "Cannot Identify" is matched exactly and the others as substrings,
	        			// and any unmatched text falls through to the extraction error dialog; for
	        			// example "Connection error: timeout" shows DIALOG_CONNECTION2_ERROR_ID.
	        			if(!"".equals(myProcesser.getError())){
	        				if(myProcesser.getError().equals("Cannot Identify"))
	        					showDialog(DIALOG_CANT_IDENTIFY_ERROR_ID);
	        				else if (myProcesser.getError().contains("Load error")) 
	        				     showDialog(DIALOG_LOAD_ERROR_ID);
	        				else if (myProcesser.getError().contains("Connection error")) 
	        					 showDialog(DIALOG_CONNECTION2_ERROR_ID);
	        				else if (myProcesser.getError().contains("Server Error")) 
	        					 showDialog(DIALOG_SERVER_ERROR_ID);
	        				else if (myProcesser.getError().contains("No samples to send")) 
	        					showDialog(DIALOG_RECORD_ERROR_ID);
	        				else if (myProcesser.getError().contains("Database error")) 
							   showDialog(DIALOG_DATABASE_ERROR_ID);
	        				else
	        					showDialog(DIALOG_EXTRACTION_ERROR_ID);
	        			}	
	        			else
	        			{	
						    Intent intent = new Intent(SecondScreen.this, ThirdScreen.class);
						    intent.putExtra("rowid", myProcesser.getRowid());
						    // SINGLE_TOP reuses ThirdScreen if it is already at the top of the
						    // task instead of stacking a second copy; this screen then finishes,
						    // so Back does not return to a spent attempt.
						    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						    startActivity(intent);
						    finish();
	        			}
	        		}
	        }
	    };
	    
	 /**
	  * Receives Extraction's status on the UI thread; like extractorHandler, it reads the outcome
	  * from the object (AudioRec.getError) rather than from the message.
	  */
	 Handler recorderHandler = new Handler(){
	        public void handleMessage(Message msg)
	        {
	            
	        	if (myProcesser.threadInterrupted == false){
	        		
	        		// The exact text "Recording Finished" is the success signal. The features are
	        		// handed to myProcesser before its thread starts, so the processor has the
	        		// data when it runs, and startThread does nothing if processerTh already holds
	        		// a thread.
	        		if(AudioRec.getError().equals("Recording Finished")){ 
	        		  	myProcesser.setUploadingData(AudioRec.getFeatureDataResults());	        		
	        			processerTh = startThread(processerTh, myProcesser);			
	        		}	
	        		else{
	        			// Any other status ends recording and interrupts the recorder thread; the
	        			// record error dialog appears only when the status text is non-empty.
	        			AudioRec.setRecording(false);
	        			recordTh = stopThread(recordTh);	        		
	        			if(!"".equals(AudioRec.getError())) showDialog(DIALOG_RECORD_ERROR_ID);   
	        		}
	        	} 
	        }
	    };    
	    
	 View.OnClickListener mAbortListener = new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	// finish() leads through onPause, onStop and onDestroy, which stop recording, flag
	        	// the processor and interrupt both threads.
	        	SecondScreen.this.finish();
	        }
	    };
	    
	 @Override
	 public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        // The recording animation starts here, on the first focus change, rather than in
	        // onCreate, because an AnimationDrawable started before its view is attached to a
	        // window does not run.
	        if (firstLaunch){	
	        	recordButtonAnim.start();
	        	firstLaunch = false;
	        	// position the progress bar relative to the visible screen area, per screen density
	        	float density = getBaseContext().getResources().getDisplayMetrics().density;
	        	// Only densities 1.0, 1.5 and 0.75 are matched, by exact float comparison; for any
	        	// other density the bar keeps its XML layout. Each branch sizes and places the bar
	        	// as fixed fractions of the usable screen.
	        	if (density == 1.0f) {
					  Rect orect = new Rect();
					  Rect urect = new Rect();
					  Window window = getWindow();
					  window.getDecorView().getGlobalVisibleRect(orect);
					  window.getDecorView().getWindowVisibleDisplayFrame(urect);
					  // The status bar height is taken as the decor view's visible height minus
					  // the visible display frame height, and is subtracted from the display
					  // height to get the usable height.
					  int statusBar = orect.height() - urect.height() ;
			
		      		  DisplayMetrics dm = new DisplayMetrics();
					  getWindowManager().getDefaultDisplay().getMetrics(dm);
					  int height = dm.heightPixels - statusBar;
					  int width = dm.widthPixels;
					  // At 320 x 480 with a 25 px status bar: height = 455, size = round(320 /
					  // 18.82) = 17, m_top = round(455 / 2.27) = 200, m_left = round(320 / 2.11) =
					  // 152, all in pixels.
					  int size = (int) Math.round(width/18.82);
					  int m_top = (int) Math.round(height/2.27); 
					  int m_left = (int) Math.round(width/2.11);
					  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					  		 size, size);
					  params.setMargins(m_left,m_top,0,0);
					  // With parent-left and parent-top alignment, the margins become absolute offsets
					  // from the top-left corner.
					  params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					  params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					  myCircularProgressBar.setLayoutParams(params);
	        	}
			else if (density == 1.5f) {
			    	  DisplayMetrics dm = new DisplayMetrics();
				  getWindowManager().getDefaultDisplay().getMetrics(dm);
				  Rect orect = new Rect();
				  Rect urect = new Rect();
				  Window window = getWindow();
				  window.getDecorView().getGlobalVisibleRect(orect);
				  window.getDecorView().getWindowVisibleDisplayFrame(urect);
				  int statusBar = orect.height() - urect.height() ;
					  int height = dm.heightPixels - statusBar;
					  int width = dm.widthPixels;
					  // width / 15 is integer division done before rounding, so for 480 px wide
					  // size is 32. With 800 px high and a 38 px status bar, height = 762, m_top =
					  // round(762 / 2.49) = 306 and m_left = round(480 / 2.16) = 222.
					  int size = Math.round(width/15);
					  int m_top = (int) Math.round(height/2.49); 
					  int m_left = (int) Math.round(width/2.16);
					  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					  		 size, size);
					  params.setMargins(m_left,m_top,0,0);
					  params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					  params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					  myCircularProgressBar.setLayoutParams(params);
					  
			  }
			  else if (density == 0.75f) {
			   	  DisplayMetrics dm = new DisplayMetrics();
			          getWindowManager().getDefaultDisplay().getMetrics(dm);
				  Rect orect = new Rect();
				  Rect urect = new Rect();
				  Window window = getWindow();
				  window.getDecorView().getGlobalVisibleRect(orect);
				  window.getDecorView().getWindowVisibleDisplayFrame(urect);
				  int statusBar = orect.height() - urect.height() ;
					  int height = dm.heightPixels - statusBar;
					  int width = dm.widthPixels;
					  // At 240 x 320 with a 19 px status bar: size = round(240 / 14.12) = 17,
					  // height = 301, m_top = round(301 / 2.34) = 129, m_left = round(240 / 2.12)
					  // = 113.
					  int size = (int) Math.round(width/14.12);
					  int m_top = (int) Math.round(height/2.34); 
					  int m_left = (int) Math.round(width/2.12);
					  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							  	 size , size);
					  params.setMargins(m_left,m_top,0,0);
					  params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					  params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					  myCircularProgressBar.setLayoutParams(params);   
					  
			  }
	        }
	    }
	 	
	 	@Override
	    public void onDestroy() {
	        super.onDestroy();
	        ImageView RecordImage = (ImageView)findViewById(R.id.imageView1);
	        RecordImage.setImageResource(0);
	        // Clearing the background drops the view's hold on processingAnimation, which is then
	        // stopped and has its callback removed.
	        animationImage.setBackgroundResource(0);
	        
	        processingAnimation.stop();
	        // Removing the callback detaches the static animation from this destroyed screen, so
	        // it no longer drives redraws of its view.
	        processingAnimation.setCallback(null);
	        
	        // Set before the threads are interrupted, so a result already posted to a handler is
	        // ignored.
	        if(myProcesser != null){
	        	   myProcesser.threadInterrupted = true;
	    	   }    	   
	        // stopThread returns null, and assigning that back clears the field; for a field that
	        // is already null it does nothing, so repeating these calls after onPause and onStop
	        // has no further effect.
	        recordTh = stopThread(recordTh);
	        processerTh = stopThread(processerTh);
	        if (wl.isHeld()) wl.release();
	    }
	    
	    /**
	     * Pausing ends the attempt rather than suspending it: recording stops, the timer is
	     * cancelled, the processor is flagged and both threads are interrupted, and onResume then
	     * finishes the screen because of the flag.
	     */
	    public void onPause() {
	        super.onPause();
	        
	        // onPause clears the image resource, while onStop and onDestroy clear the background
	        // resource, which is where processingAnimation is set.
	        animationImage.setImageResource(0);
	        if(AudioRec != null) AudioRec.setRecording(false);
	        
	        processingAnimation.stop();
	        processingAnimation.setCallback(null);
	        
	        if(counter != null) counter.cancel();
	        if(myProcesser != null){
	        	 myProcesser.threadInterrupted = true;
	        }  
	        recordTh = stopThread(recordTh);
	        processerTh = stopThread(processerTh);
	        if (wl.isHeld()) wl.release();
	    }
	    
	    /**
	     * Repeats onPause's teardown; each step is guarded by a null check, the flag, stopThread's
	     * null return or wl.isHeld, so running it twice changes nothing more.
	     */
	    public void onStop() {
	        super.onStop();
	        if(AudioRec != null) AudioRec.setRecording(false);
	        animationImage.setBackgroundResource(0);
	        
	        processingAnimation.stop();
	        processingAnimation.setCallback(null);
	        
	        if(counter != null) counter.cancel();
	        if(myProcesser != null){
	        	 myProcesser.threadInterrupted = true;
	        }    
	        recordTh = stopThread(recordTh);
	        processerTh = stopThread(processerTh);
	        if (wl.isHeld()) wl.release();
	    }
	    
	    /**
	     * After onPause has torn down the recording or processing, the screen cannot go on, so on
	     * return it closes, as abort does, instead of standing still.
	     */
	    public void onResume() {
	        super.onResume();
	        if (myProcesser.threadInterrupted) finish();
	    }
	    
	    /**
	     * Starts a new thread for run only when thr is null and returns whichever thread is now
	     * current. Callers must assign the result back to their field, as in processerTh =
	     * startThread(processerTh, myProcesser), or stopThread cannot reach the new thread. It
	     * shares the activity's monitor with stopThread.
	     */
	    public synchronized Thread startThread(Thread thr, Runnable run){
	    	if(thr == null){
	    		thr = new Thread(run);
	    		thr.start();
	    	}
	    	return thr;
	    }
	    
	    /**
	     * Interrupts thr if present and returns null for the caller to store; the interrupt only
	     * sets the thread's flag, and the Runnable decides whether to stop on it.
	     */
	    public synchronized Thread stopThread(Thread thr){
	    	if (thr != null) {
	    		Thread temp = thr;
	    		thr = null;
	    		temp.interrupt();
	    	}
	    	return thr;
	    }
	    
	    /**
	     * Dialog ids passed to showDialog; each must be distinct, since onCreateDialog switches on
	     * them.
	     */
	    static final int DIALOG_CONNECTION_ERROR_ID = 0;
	    static final int DIALOG_CONNECTION2_ERROR_ID = 7;
	    static final int DIALOG_SAVE_ERROR_ID = 1;
	    static final int DIALOG_LOAD_ERROR_ID = 2;
	    static final int DIALOG_RECORD_ERROR_ID = 3;
	    static final int DIALOG_SERVER_ERROR_ID = 4;
	    static final int DIALOG_EXTRACTION_ERROR_ID = 5;
	    static final int DIALOG_CANT_IDENTIFY_ERROR_ID = 6;
	    static final int DIALOG_DATABASE_ERROR_ID = 8;
	    
	    /**
	     * Called by showDialog the first time an id is used; the activity keeps that dialog and
	     * shows the same one on later calls for that id. Every dialog is non-cancelable, so Back
	     * cannot dismiss it, and its button, which finishes the screen, is the only way out;
	     * unknown ids go to the superclass.
	     */
	    protected Dialog onCreateDialog(int id) {
	    	Dialog dialog;
	        switch(id) {
	        case DIALOG_CONNECTION_ERROR_ID:
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            // The wording depends on loadRecord: a loaded record gets one OK button, a new
	            // recording gets two buttons.
	            if(loadRecord){
	            	builder.setMessage("Error while connecting to server.")
	            	       .setCancelable(false)
	            	       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	            	           public void onClick(DialogInterface dialog, int id) {
	            	                SecondScreen.this.finish();
	            	           }
	            	       });
	            }else{
	            	builder.setMessage("Error while connecting to server. Do you want to save the record?")
	            		   .setCancelable(false)
	            		   .setPositiveButton("Save and Exit", new DialogInterface.OnClickListener() {
	            			   public void onClick(DialogInterface dialog, int id) {
	            				   // An exception thrown from finish() here is printed and
	            				   // reported with the save error dialog instead of escaping the
	            				   // click handler.
	            				   try{
	            					   SecondScreen.this.finish();
	            				   }
	            				   catch(Exception e){
	            					   e.printStackTrace();
	            					   showDialog(DIALOG_SAVE_ERROR_ID);
	            				   }
	            			   }
	            		   })
	            		   .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
	            			   public void onClick(DialogInterface dialog, int id) {
	            				   SecondScreen.this.finish();
	            			   }
	            		   });
	            }
	            AlertDialog alert = builder.create();
	            dialog = alert;
	            break;
	        case DIALOG_SAVE_ERROR_ID:
	        	AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
	        	builder4.setMessage("Error while attepting to save. Record has not been saved.")
	 	       			.setCancelable(false)
	    			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			    	public void onClick(DialogInterface dialog, int id) {
	    			    		SecondScreen.this.finish();
	    	           		}
	    			    });
	        	AlertDialog alert4 = builder4.create();
	        	dialog = alert4;
	        	break;
	        case DIALOG_LOAD_ERROR_ID:
	        	AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	        	builder2.setMessage("Error while attepting to load record. Check if tere is any record saved or if the SD card is mounted. " )
	 	       			.setCancelable(false)
	    			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			    	public void onClick(DialogInterface dialog, int id) {
	    			    		SecondScreen.this.finish();
	    	           		}
	    			    });
	        	AlertDialog alert2 = builder2.create();
	        	dialog = alert2;
	        	break;
	        case DIALOG_RECORD_ERROR_ID:
	        	AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
	        	builder3.setMessage("Error while attepting to record sound.")
	 	       			.setCancelable(false)
	    			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			    	public void onClick(DialogInterface dialog, int id) {
	    			    		SecondScreen.this.finish();
	    	           		}
	    			    });
	        	AlertDialog alert3 = builder3.create();
	        	dialog = alert3;
	        	break;
	        case DIALOG_SERVER_ERROR_ID:
	        	AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
	        	builder5.setMessage("The server responded with an error.")
	 	       			.setCancelable(false)
	    			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			    	public void onClick(DialogInterface dialog, int id) {
	    			    		SecondScreen.this.finish();
	    	           		}
	    			    });
	        	AlertDialog alert5 = builder5.create();
	        	dialog = alert5;
	        	break;
	        	
	        case DIALOG_EXTRACTION_ERROR_ID:
	        	AlertDialog.Builder builder6 = new AlertDialog.Builder(this);
	        	builder6.setMessage("An error occured while analyzing the record.")
	 	       			.setCancelable(false)
	    			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			    	public void onClick(DialogInterface dialog, int id) {
	    			    		SecondScreen.this.finish();
	    	           		}
	    			    });
	        	AlertDialog alert6 = builder6.create();
	        	dialog = alert6;
	        	break;
	        	
	        case DIALOG_CANT_IDENTIFY_ERROR_ID:
	        	AlertDialog.Builder builder7 = new AlertDialog.Builder(this);
	        	builder7.setMessage("Sorry, there were no close matches. Only recorded music can be identified by TorviVel ID. Singing, humming, or live performances won't be recognized. Please make sure that the music is loud enough and you don't cover the microphone.")
	 	       			.setCancelable(false)
	    			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			    	public void onClick(DialogInterface dialog, int id) {
	    			    		SecondScreen.this.finish();
	    	           		}
	    			    });
	        	AlertDialog alert7 = builder7.create();
	        	dialog = alert7;
	        	break;
	        	
	        case DIALOG_CONNECTION2_ERROR_ID:
	        	AlertDialog.Builder builder8 = new AlertDialog.Builder(this);
	        	builder8.setMessage("Sorry, cannot access the identification server. Please make sure, that an internet connection is available !")
	 	       			.setCancelable(false)
	    			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			    	public void onClick(DialogInterface dialog, int id) {
	    			    		SecondScreen.this.finish();
	    	           		}
	    			    });
	        	AlertDialog alert8 = builder8.create();
	        	dialog = alert8;
	        	break;
	        	
	        case DIALOG_DATABASE_ERROR_ID:
	        	AlertDialog.Builder builder9 = new AlertDialog.Builder(this);
	        	builder9.setMessage("Error while saving the song. The song was not saved to \"MyIDs\".")
	 	       			.setCancelable(false)
	    			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			    	public void onClick(DialogInterface dialog, int id) {
	    			    		SecondScreen.this.finish();
	    	           		}
	    			    });
	        	AlertDialog alert9 = builder9.create();
	        	dialog = alert9;
	        	break;
	        default:
	        	dialog = super.onCreateDialog(id);
	            break;
	        }
	        return dialog;
	    }
	    
	 /**
	  * Inner, non-static class, so it can reach the activity's fields and helpers. Its constructor
	  * starts recording and prepares the processing visuals, onTick fills the progress bar, and
	  * onFinish switches the screen to the processing state.
	  */
	 public 	class RecordingCountDown extends CountDownTimer {
		    	
		 /**
		  * Built in the constructor and applied to the abort button in onFinish, with pressed
		  * before enabled for the same first-match reason as in onCreate.
		  */
		 private  StateListDrawable abortProcessingBackground; 
		    	
			 	public RecordingCountDown(long millisInFuture, long countDownInterval) {
		            super(millisInFuture, countDownInterval);
		            // AudioRec must already exist when this constructor runs, which holds because
		            // onCreate creates it just before the count-down; any exception while starting
		            // shows the record error dialog.
		            try {  
		            	recordTh = startThread(recordTh, AudioRec); 
			    		AudioRec.setRecording(true); 
					}
					catch (Exception e) {
						e.printStackTrace();
						showDialog(DIALOG_RECORD_ERROR_ID);
					}
		            
				    
			    	
					// All frames are decoded now, during recording, so onFinish only has to show
					// and start the ready animation.
					Resources res = getResources();
			        processingBitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.processingframe0);
			        processingBitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.processingframe1);
			        processingBitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.processingframe2);
			        processingBitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.processingframe3);
			        processingBitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.processingframe4);
			        processingBitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.processingframe5);
			        
			        // Six frames at 250 ms each, then frame 0 again for 100 ms, so one loop lasts
			        // 6 * 250 + 100 = 1600 ms, and setOneShot(false) makes it repeat.
			        for(int i = 0; i < processingBitmaps.length; i++)
			        	processingAnimation.addFrame(new BitmapDrawable(processingBitmaps[i]), 250);
			        
			        processingAnimation.addFrame(new BitmapDrawable(processingBitmaps[0]), 100);
			        processingAnimation.setOneShot(false);
			        
			        animationImage.setBackgroundDrawable(processingAnimation);
			        
			        // The minimum size comes from the first frame, so the view is at least as
			        // large as the animation.
			        animationImage.setMinimumHeight(processingBitmaps[0].getHeight());
			        animationImage.setMinimumWidth(processingBitmaps[0].getWidth());
			        
			        
			          
			        abortProcessingBackground = new StateListDrawable();
			        abortProcessingBackground.addState(new int[]{android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.abortprocessingbuttonpressed));
			        abortProcessingBackground.addState(new int[]{android.R.attr.state_enabled},getResources().getDrawable(R.drawable.process_animation));
		        }

		        /**
		         * Runs when the 15 s are up: the recorder is told to stop and its thread is
		         * interrupted, then the screen turns to the processing look; the processor thread
		         * is started separately by recorderHandler.
		         */
		        @Override
		        public void onFinish() {
		        	recordButtonAnim.stop();
		        	AudioRec.setRecording(false);
		        	recordTh = stopThread(recordTh);
		        	animationImage.setVisibility(View.VISIBLE);
		        	processingAnimation.start();
		        	RelativeLayout Rl = (RelativeLayout) findViewById(R.id.secondRL);
		        	Rl.setBackgroundResource(R.drawable.processing);
		        	myCircularProgressBar.setVisibility(View.GONE);
		        	// The abort button keeps its click listener but gets the processing
		        	// background. recordButtonAnim is then reused for the processing animation,
		        	// which starts only if the current state's drawable is an AnimationDrawable.
		        	abortButton.setBackgroundDrawable(abortProcessingBackground);
			        StateListDrawable currentBackground = (StateListDrawable)abortButton.getBackground();
			        Drawable current = currentBackground.getCurrent();
			        if(current instanceof AnimationDrawable){
			        	recordButtonAnim = (AnimationDrawable) current;
			        	recordButtonAnim.start();
			        }
		        }

		        /**
		         * Each tick moves the bar one of its 60 steps.
		         */
		        @Override
		        public void onTick(long millisUntilFinished) {
		        	myCircularProgressBar.incrementProgressBy(1);
		        }
		    }
	 
	    /**
	     * Sizes the three bottom image views for three known densities; any other density leaves
	     * the XML layout unchanged. Left, centre and right alignment rules pin them along the
	     * bottom edge.
	     */
	    void scaleButtons(){
	      	  float density = getBaseContext().getResources().getDisplayMetrics().density;
	      	  // Converts 9 density-independent units to pixels, rounding to nearest: 9 at density
	      	  // 1.0, (int)(0.5 + 13.5) = 14 at 1.5, and (int)(0.5 + 6.75) = 7 at 0.75.
	      	  int margin = (int) (0.5f + 9 * density);
	      	  if (density == 1.0f) {
	      		  
	      		  // The height is given in raw pixels (41 here, 77 at 1.5, 32 at 0.75), while the
	      		  // width wraps the content.
	      		  RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 41);
	      		  RelativeLayout.LayoutParams layoutParams2= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 41);
	      		  RelativeLayout.LayoutParams layoutParams3= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 41);
	      		  
	      		  layoutParams.setMargins(margin, 0, margin, 0);
	      		  layoutParams2.setMargins(margin, 0, margin, 0);
	      		  layoutParams3.setMargins(margin, 0, margin, 0);
	      		  
	      		  // adjustViewBounds with CENTER_INSIDE lets each image scale to the fixed height
	      		  // while keeping its aspect ratio.
	      		  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	      		  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	                 ((ImageView) findViewById(R.id.ImageView01)).setLayoutParams(layoutParams);
	                 ((ImageView) findViewById(R.id.ImageView01)).setAdjustViewBounds(true);
	                 ((ImageView) findViewById(R.id.ImageView01)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	                 
	                 layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	                 layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	      		  	 ((ImageView) findViewById(R.id.ImageView02)).setLayoutParams(layoutParams2);
	      		  	 ((ImageView) findViewById(R.id.ImageView02)).setAdjustViewBounds(true);
	                 ((ImageView) findViewById(R.id.ImageView02)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	                	 
	                 layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	                 layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	                 ((ImageView) findViewById(R.id.ImageView03)).setLayoutParams(layoutParams3);
	                 ((ImageView) findViewById(R.id.ImageView03)).setAdjustViewBounds(true);
	                 ((ImageView) findViewById(R.id.ImageView03)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	      		  }
	      	  else if (density == 1.5f) {
	      		 RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 77);
	      		  RelativeLayout.LayoutParams layoutParams2= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 77);
	      		  RelativeLayout.LayoutParams layoutParams3= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 77);
	      		  
	      		  layoutParams.setMargins(margin, 0, margin, 0);
	      		  layoutParams2.setMargins(margin, 0, margin, 0);
	      		  layoutParams3.setMargins(margin, 0, margin, 0);
	      		  
	      		  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	      		  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	                 ((ImageView) findViewById(R.id.ImageView01)).setLayoutParams(layoutParams);
	                 ((ImageView) findViewById(R.id.ImageView01)).setAdjustViewBounds(true);
	                 ((ImageView) findViewById(R.id.ImageView01)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	                 
	                 layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	                 layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	      		  	 ((ImageView) findViewById(R.id.ImageView02)).setLayoutParams(layoutParams2);
	      		  	 ((ImageView) findViewById(R.id.ImageView02)).setAdjustViewBounds(true);
	                 ((ImageView) findViewById(R.id.ImageView02)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	                	 
	                 layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	                 layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	                 ((ImageView) findViewById(R.id.ImageView03)).setLayoutParams(layoutParams3);
	                 ((ImageView) findViewById(R.id.ImageView03)).setAdjustViewBounds(true);
	                 ((ImageView) findViewById(R.id.ImageView03)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	      		  }
	      	  else if (density == 0.75f) {
	      		  RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 32);
	      		  RelativeLayout.LayoutParams layoutParams2= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 32);
	      		  RelativeLayout.LayoutParams layoutParams3= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 32);
	      		  
	      		  layoutParams.setMargins(margin, 0, margin, 0);
	      		  layoutParams2.setMargins(margin, 0, margin, 0);
	      		  layoutParams3.setMargins(margin, 0, margin, 0);
	      		  
	      		  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	      		  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	                 ((ImageView) findViewById(R.id.ImageView01)).setLayoutParams(layoutParams);
	                 ((ImageView) findViewById(R.id.ImageView01)).setAdjustViewBounds(true);
	                 ((ImageView) findViewById(R.id.ImageView01)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	                 
	                 layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	                 layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	      		  	 ((ImageView) findViewById(R.id.ImageView02)).setLayoutParams(layoutParams2);
	      		  	 ((ImageView) findViewById(R.id.ImageView02)).setAdjustViewBounds(true);
	                 ((ImageView) findViewById(R.id.ImageView02)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	                	 
	                 layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	                 layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	                 ((ImageView) findViewById(R.id.ImageView03)).setLayoutParams(layoutParams3);
	                 ((ImageView) findViewById(R.id.ImageView03)).setAdjustViewBounds(true);
	                 ((ImageView) findViewById(R.id.ImageView03)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	      		  }
	      	  }

}
