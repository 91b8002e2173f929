/*
 * Lists rows from a DBAdapter cursor, each with artist, title and a picture decoded from a stored
 * blob. Tapping a row opens ThirdScreen with that row's id. onCreate opens the database, fetches
 * the cursor and hands it to the inner CursorAdapter, whose ViewHolder tags let bindView refill
 * recycled rows without new lookups. A SQLException instead is logged and shows a dialog that
 * leads back to FirstScreen. Bottom buttons go to FirstScreen, with firstLaunch false, and to
 * TipsScreen. scaleButtons repeats FirstScreen's density layout, and the database is closed in
 * onPause and again, with the cursor, in onDestroy.
 */
package com.torvivel.id2.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivel.id2.api.DBAdapter;

public class LastResults extends ListActivity implements OnClickListener{

    private DBAdapter db;
    private ImageView m_ivFirstScreen;
    private ImageView m_ivTipsScreen;
    /**
     * Held in a field because the adapter's constructor reads column indexes from it and onDestroy
     * closes it.
     */
    private Cursor cursor;
    private MyIDsListCursorAdapters mAdapter;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
		// Fixes the screen to portrait, so rotation does not recreate the activity and reopen the
		// database.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_ivTipsScreen = (ImageView) findViewById(R.id.ImageView03);
        m_ivTipsScreen.setOnClickListener(this);
        m_ivFirstScreen = (ImageView) findViewById(R.id.ImageView01);
        m_ivFirstScreen.setOnClickListener(this);
        
        scaleButtons();
        
        try {
            db = new DBAdapter(this);
            db.open();
			
            // This must run before the adapter is constructed, because the constructor reads
            // column indexes from this field rather than from its own argument.
            cursor = db.getAllTitlesByRowID();
            
            // Now create a new list adapter and set it to display using our row
            mAdapter = new MyIDsListCursorAdapters(this, cursor);
            setListAdapter(mAdapter);
            
        } catch (SQLException e) {
            Log.e(LastResults.class.getName(), "SQLException", e);
            // On failure no adapter is set and the list stays empty behind the dialog.
            showDatabaseErrorDialog();
        }
    }

    /**
     * Nothing is reopened here; the database and cursor are only set up in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onClick(View v) {
		// firstLaunch false tells FirstScreen to skip its connection check and ping.
		if(v == m_ivFirstScreen){
	  		Bundle extras = new Bundle();
	  		extras.putBoolean("firstLaunch", false);
	        Intent i = new Intent(LastResults.this, FirstScreen.class);
	  		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        i.putExtras(extras);
	        startActivity(i);
		}else if(v == m_ivTipsScreen){
			Intent i = new Intent(LastResults.this, TipsScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(i);
		}
	}
    /**
     * Built and shown directly rather than through onCreateDialog, so a new dialog is created on
     * each call.
     */
    private void showDatabaseErrorDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(LastResults.this).create();
        alertDialog.setMessage("Error while reading the song list.");

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// No firstLaunch extra is added, so FirstScreen reads its default of true and runs
            	// the connection check and ping again.
            	Intent i = new Intent(LastResults.this, FirstScreen.class);
            	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startActivity(i);
            }
        });
        
        alertDialog.show();
    }
    
    @Override
    public void onPause() {
    	// Resets ImageView02 to its normal drawable so the button does not keep a changed image
    	// when the screen is left.
    	super.onPause();
    	
    	Log.i("LastResult","onPause");
		ImageView i1 = (ImageView)findViewById(R.id.ImageView02);
		i1.setImageResource(R.drawable.lastresultsbuttonnormal);
		
    	// Closed on every pause, so the database is closed again in onDestroy after one or more
    	// pauses.
    	db.close();
    }
    
    @Override
    public void onDestroy() {
    	// onDestroy also resets the button image and closes the cursor before the database.
    	super.onDestroy();

		ImageView i1 = (ImageView)findViewById(R.id.ImageView02);
		i1.setImageResource(R.drawable.lastresultsbuttonnormal);
		
        // The null check covers the case where DBAdapter threw before the cursor was assigned.
        if (cursor != null) cursor.close();
        db.close();
    }
    
    /**
     * Same layout as FirstScreen.scaleButtons: exact matches on 1.0, 1.5 and 0.75 density, fixed
     * pixel heights and a 9 dp side margin.
     */
    private void scaleButtons() {
    	//GET ANDROID SCREEN DENSITY
    	int margin;
    	float density = getBaseContext().getResources().getDisplayMetrics().density;
    	float f = 9 * density;
    	// Round-half-up from dp to pixels, e.g. density 1.0 gives 9 + 0.5 = 9.5, cast to 9.
    	margin = (int) (f + 0.5f);
    	
    	if (density == 1.0f) {
    		RelativeLayout.LayoutParams loLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 41);
    		RelativeLayout.LayoutParams loLP1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 41);
    		RelativeLayout.LayoutParams loLP2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 41);
    		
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
    
    /**
     * Binds each cursor row to an inflated historyrow view. Column indexes are looked up once in
     * the constructor and reused for every row.
     */
    private class MyIDsListCursorAdapters extends CursorAdapter {
    	private LayoutInflater mInflater;
    	private int mColArtist;
    	private int mColTitle;
    	private int mColDate;
    	private int mColRowid;
    	private int mColMedia;
    	/**
    	 * One shared slot, reassigned at the start of each newView and bindView call; the holder
    	 * that belongs to a row lives in that row view's tag.
    	 */
    	private ViewHolder holder;
    	
    	public MyIDsListCursorAdapters(Context c, Cursor cur) {
    		super(c, cur);
    		mInflater = LayoutInflater.from(c);
    		// getColumnIndex returns -1 for a name the cursor does not have, and reading that
    		// index later would fail.
    		mColArtist = cursor.getColumnIndex("artist");
    		mColTitle = cursor.getColumnIndex("title");
    		mColDate = cursor.getColumnIndex("date");
    		mColRowid = cursor.getColumnIndex("_id");
    		mColMedia = cursor.getColumnIndex("media");
    	}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
	    	// Inflates with attachToRoot false so the list view attaches the row itself, then
	    	// fills it with the current row's data.
	    	final View v = mInflater.inflate(R.layout.historyrow, parent, false);
	    	
	    	this.holder = new ViewHolder();
	    	
	    	holder.artist = (TextView) v.findViewById(R.id.toptext);
	    	holder.title = (TextView) v.findViewById(R.id.bottomtext);
	    	holder.albumImage = (ImageView) v.findViewById(R.id.listalbumimage);
	    	
	    	// Storing the holder as the row's tag is what lets bindView and the click listener
	    	// reach the child views without findViewById.
	    	v.setTag(this.holder);
	    	
	    	String name = c.getString(mColArtist);
			if (this.holder.artist != null) {
				this.holder.artist.setText(name);
			}
	    	
	    	name = c.getString(mColTitle);
			if (this.holder.title != null) {
				this.holder.title.setText(name);
			}
		
	    	name = c.getString(mColDate);
			if (this.holder.date != null) {
				this.holder.date.setText(name);
			}
		
			
	    	// The row id is kept as a string tag on the image view so the click listener can read
	    	// the row currently shown.
	    	name = c.getString(mColRowid);
			if (this.holder.albumImage != null) {
				this.holder.albumImage.setTag(name);
			}
	    	
			if (this.holder.albumImage != null) {
				// A null blob, or bytes that BitmapFactory cannot decode (it then returns null),
				// both lead to the default listalbumimage drawable.
				byte[] img = c.getBlob(mColMedia);

				 Bitmap albumImage = null;
				if (img != null)
					albumImage = BitmapFactory.decodeByteArray(img, 0, img.length);

				if (albumImage != null)
					this.holder.albumImage.setImageBitmap(albumImage);
				else
					this.holder.albumImage.setImageResource(R.drawable.listalbumimage);
			}

	    	// Created once per inflated view; because bindView updates the row id tag when the
	    	// view is reused, a tap always opens the row on screen.
	    	v.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	  			  // Here v is the whole row, whose tag is the ViewHolder set in newView; its image
	  			  // view's tag holds the row id string.
	  			  String rowid = (String) ((ViewHolder) v.getTag()).albumImage.getTag();
				  
	  			  Bundle extras = new Bundle();
	  			  extras.putString("rowid", rowid);
	  			  
				  Intent i = new Intent(LastResults.this, ThirdScreen.class);
				  // Parsed to a long, so ThirdScreen receives rowid as a long extra; a non-numeric
				  // id would throw NumberFormatException.
				  i.putExtra("rowid", Long.parseLong(rowid));
				  i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				  startActivity(i);
	            	
	            }
	        });
			
	    	return v; 
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			
			// Reuses the holder from the row's tag and refreshes text, row id and image, the same
			// steps newView performs on a fresh view.
			this.holder = (ViewHolder) v.getTag();
			
			String name = c.getString(mColArtist);
			
			if (this.holder.artist != null) {
				this.holder.artist.setText(name);
			}
			
			name = c.getString(mColTitle);
			
			if (this.holder.title != null) {
				this.holder.title.setText(name);
			}
		
			name = c.getString(mColDate);
		
			if (this.holder.date != null) {
				this.holder.date.setText(name);
			}
			
			// Updating the tag here keeps the click target in step with the recycled row's new
			// data.
			name = c.getString(mColRowid);
			if (this.holder.albumImage != null) {
				this.holder.albumImage.setTag(name);
			}
	    	
			if (this.holder.albumImage != null) {
				byte[] img = c.getBlob(mColMedia);

				 Bitmap albumImage = null;
				if (img != null)
					albumImage = BitmapFactory.decodeByteArray(img, 0, img.length);

				if (albumImage != null)
					this.holder.albumImage.setImageBitmap(albumImage);
				else
					this.holder.albumImage.setImageResource(R.drawable.listalbumimage);
			}
		}
		
    }
    
	/**
	 * Caches the child views of one row so binding does not repeat findViewById; date is read in
	 * binding but never assigned in newView.
	 */
	private class ViewHolder {
		TextView artist;
		TextView title;
		TextView date;
		ImageView albumImage;
	}

}
