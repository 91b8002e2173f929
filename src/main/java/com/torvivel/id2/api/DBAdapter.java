/*
 * Stores identified songs in a local SQLite file with a single table called songlist, and reads
 * them back. Each row holds text descriptors, a release id, a formatted date and an optional image
 * blob. The table is created by the nested helper the first time the database is opened. open()
 * must run before any other method, because every query goes through the db field it sets. Rows
 * come back either as raw cursors or, one row at a time, as a SongInfo object.
 */
package com.torvivel.id2.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	/**
	 * Column names used by every query and insert here; each must match a column in
	 * DATABASE_CREATE exactly, or lookups by name fail.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_MOOD = "mood";
	public static final String KEY_MAINGENRE = "maing";
	public static final String KEY_SUBGENRE = "subg";
	public static final String KEY_SUBGENRE2 = "subgtwo";
	public static final String KEY_PERCEPTUALTEMPO = "perctempo";
	public static final String KEY_TEMPO = "tempo";
	public static final String KEY_PERCUSSIVENESS = "percus";
	public static final String KEY_HARDNESS = "hardness";
	public static final String KEY_KEY = "key";
	public static final String KEY_SOLOINSTRUMENT = "soloinst";
	public static final String KEY_COLOUR = "colour";
	public static final String KEY_INSTRUMENTDENSITY = "instdensity";
	public static final String KEY_SYNTHETICITY = "syntheticity";
	public static final String KEY_DATE = "date";
	public static final String KEY_MEDIA = "media";
	public static final String KEY_RELEASE_ID = "release_id";

	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "myids.db";
	private static final String DATABASE_TABLE = "songlist";
	/**
	 * Raising this number makes the helper call onUpgrade on the next open, and onUpgrade drops
	 * every stored row.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Every text column is NOT NULL, so an insertTitle call with any null string fails and insert
	 * returns -1; only media may be null. Note that release_id comes before media here, while the
	 * query projections list media first.
	 */
	private static final String DATABASE_CREATE = "create table songlist (_id integer primary key autoincrement, "
			+ "artist text not null, title text not null, album text not null, mood text not null, maing text not null, subg text not null, subgtwo text not null, perctempo text not null, tempo text not null, percus text not null, hardness text not null, key text not null, soloinst text not null, colour text not null, instdensity text not null, syntheticity text not null, date text not null, release_id text not null, media blob);";

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * The constructor only builds the helper and opens nothing; db stays null until open() is
	 * called.
	 */
	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// WARNING: the data will be removed and lost
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// After the drop, the table is created again empty, with the current schema.
			onCreate(db);
		}
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		// On the first call, getWritableDatabase creates or upgrades the file through the helper.
		// The adapter is returned so that new DBAdapter(ctx).open() can be chained.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closing the helper also closes the database it handed out; the check skips the call when
		// that database is already closed.
		if(db.isOpen())
		DBHelper.close();
	}

	// ---insert a title into the database---
	public long insertTitle(String artist, String title, String album,
			String mood, String mainGenre, String subGenre, String subGenre2,
			String perceptualTempo, String tempo, String percussiveness,
			String hardness, String key, String soloInstrument, String colour,
			String instrumentDensity, String syntheticity, String date,
			String release_id, byte[] media) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ARTIST, artist);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_ALBUM, album);
		initialValues.put(KEY_MOOD, mood);
		initialValues.put(KEY_MAINGENRE, mainGenre);
		initialValues.put(KEY_SUBGENRE, subGenre);
		initialValues.put(KEY_SUBGENRE2, subGenre2);
		initialValues.put(KEY_PERCEPTUALTEMPO, perceptualTempo);
		initialValues.put(KEY_TEMPO, tempo);
		initialValues.put(KEY_PERCUSSIVENESS, percussiveness);
		initialValues.put(KEY_HARDNESS, hardness);
		initialValues.put(KEY_KEY, key);
		initialValues.put(KEY_SOLOINSTRUMENT, soloInstrument);
		initialValues.put(KEY_COLOUR, colour);
		initialValues.put(KEY_INSTRUMENTDENSITY, instrumentDensity);
		initialValues.put(KEY_SYNTHETICITY, syntheticity);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_RELEASE_ID, release_id);
		initialValues.put(KEY_MEDIA, media);
		// Returns the new _id, which grows with each insert because of autoincrement, or -1 if
		// SQLite rejects the row.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---deletes a particular title---
	public int deleteTitle(String rowId) {
		// rowId is parsed as a long before it is joined into the WHERE clause, so a non-numeric
		// string throws NumberFormatException. Returns the number of rows deleted, 0 when the id
		// does not exist.
		return db
				.delete(DATABASE_TABLE, KEY_ROWID + "=" + Long.parseLong(rowId), null);
	}

	// ---retrieves all the titles---
	public Cursor getAllTitles() {
		// No ORDER BY is given, so row order is whatever SQLite returns. The caller owns the
		// cursor and must close it.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_ARTIST,
				KEY_TITLE, KEY_ALBUM, KEY_MOOD, KEY_MAINGENRE, KEY_SUBGENRE,
				KEY_SUBGENRE2, KEY_PERCEPTUALTEMPO, KEY_TEMPO,
				KEY_PERCUSSIVENESS, KEY_HARDNESS, KEY_KEY, KEY_SOLOINSTRUMENT,
				KEY_COLOUR, KEY_INSTRUMENTDENSITY, KEY_SYNTHETICITY, KEY_DATE,
				KEY_MEDIA, KEY_RELEASE_ID }, null, null, null, null, null);
	}
	
	public Cursor getAllTitlesByRowID() {
		// Because _id only grows, descending order lists the newest entries first. SELECT *
		// returns the columns in table order.
		return db.rawQuery("SELECT * from songlist order by _id desc;", null);
	}

	// ---retrieves a particular title---
	private Cursor getTitle(String rowId) throws SQLException {
		// The id is a bound parameter rather than concatenated. moveToFirst places the cursor on
		// the matching row; when no row matches the cursor is empty, and the getString calls in
		// getTitleAsSongInfo will then throw.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_ARTIST, KEY_TITLE, KEY_ALBUM, KEY_MOOD,
				KEY_MAINGENRE, KEY_SUBGENRE, KEY_SUBGENRE2,
				KEY_PERCEPTUALTEMPO, KEY_TEMPO, KEY_PERCUSSIVENESS,
				KEY_HARDNESS, KEY_KEY, KEY_SOLOINSTRUMENT, KEY_COLOUR,
				KEY_INSTRUMENTDENSITY, KEY_SYNTHETICITY, KEY_DATE, KEY_MEDIA,
				KEY_RELEASE_ID }, KEY_ROWID + "=?", new String[] { rowId }, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Copies one row into a new SongInfo, looking up each column by name so the projection order
	 * does not matter. The date column is not copied. The cursor is closed before returning.
	 */
	public SongInfo getTitleAsSongInfo(String rowId) {
		SongInfo iSongInfo = new SongInfo();
		Cursor c = getTitle(rowId);
		iSongInfo.artist = c.getString(c
				.getColumnIndex(DBAdapter.KEY_ARTIST));
		iSongInfo.title = c.getString(c
				.getColumnIndex(DBAdapter.KEY_TITLE));
		iSongInfo.album = c.getString(c
				.getColumnIndex(DBAdapter.KEY_ALBUM));
		iSongInfo.mood = c.getString(c
				.getColumnIndex(DBAdapter.KEY_MOOD));
		iSongInfo.mainGenre = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_MAINGENRE));
		iSongInfo.subGenre = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_SUBGENRE));
		iSongInfo.subGenre2 = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_SUBGENRE2));
		iSongInfo.perceptualTempo = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_PERCEPTUALTEMPO));
		iSongInfo.tempo = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_TEMPO));
		iSongInfo.percussiveness = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_PERCUSSIVENESS));
		iSongInfo.hardness = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_HARDNESS));
		iSongInfo.key = c.getString(c
				.getColumnIndex(DBAdapter.KEY_KEY));
		iSongInfo.soloInstrument = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_SOLOINSTRUMENT));
		iSongInfo.colour = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_COLOUR));
		iSongInfo.instrumentDensity = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_INSTRUMENTDENSITY));
		iSongInfo.syntheticity = c
				.getString(c
						.getColumnIndex(DBAdapter.KEY_SYNTHETICITY));
		// The stored image blob goes back into mediaData64byte, the same field SaveSongToMyIDs in
		// Processer writes from.
		iSongInfo.mediaData64byte = c.getBlob(c
				.getColumnIndex(DBAdapter.KEY_MEDIA));
		iSongInfo.releseId = c.getString(c
				.getColumnIndex(DBAdapter.KEY_RELEASE_ID));
		c.close();
		return iSongInfo;
	}

	//returns number of rows in db
	long getNumberOfRows(){
		// Counts all rows in the table; Processer uses this count to cap the history length.
		return DatabaseUtils.queryNumEntries(db, DATABASE_TABLE);
	}
	
	//delete oldest result from db
	void deleteFirstTitle(){
		// Removes the row with the smallest _id, which is the oldest insert. On an empty table MIN
		// returns NULL, so nothing is deleted.
		db.execSQL("DELETE FROM " + DATABASE_TABLE +" WHERE _id = (SELECT MIN(_id) FROM "+ DATABASE_TABLE +");");
	}
}
