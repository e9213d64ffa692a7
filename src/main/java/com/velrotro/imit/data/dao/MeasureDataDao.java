/*
 * Owns the one SQLiteOpenHelper behind both tables; the managers fetch a writable database through
 * getInstance().getDatabase() for every query. The column constants are shared: _id serves both
 * tables, and record_id in measure_data holds a record_data _id, linking each reading to its
 * record without any foreign-key constraint.
 */
package com.velrotro.imit.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the saved records and the readings stored under them. init is
 * called by the application at start; the managers reach the database through getInstance.
 */
public class MeasureDataDao {

	public static final String DB_NAME = "imit.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onCreate builds
	 * both tables only when the file is first created.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_RECORD = "record_data";
	public static final String TABLE_MEASURE = "measure_data";

	public static final String COL_ID = "_id";
	public static final String COL_RECORD_NAME = "record_name";
	public static final String COL_COMPANY = "company";
	public static final String COL_ADDRESS = "address";
	public static final String COL_OPERATOR = "operator";
	public static final String COL_DATE = "date";
	public static final String COL_START_TIME = "start_time";
	public static final String COL_SERIAL = "serial";
	public static final String COL_SAMPLES = "samples";

	public static final String COL_RECORD_ID = "record_id";
	public static final String COL_DATA_NAME = "data_name";
	public static final String COL_FUNCTION = "function";
	public static final String COL_PARAMETERS = "parameters";
	public static final String COL_RESULT = "result";
	public static final String COL_DATE_TIME = "date_time";

	/**
	 * Created eagerly, so getInstance never returns null; its helper stays null until init runs,
	 * so getDatabase cannot be used before that.
	 */
	private static MeasureDataDao instance = new MeasureDataDao();

	private SQLiteOpenHelper helper;

	private MeasureDataDao() {
	}

	/**
	 * Opens the database of this context's application, closing one opened before.
	 */
	public static synchronized void init(Context context) {
		// A second init closes the earlier helper first, so its connection is released before a
		// new helper replaces it.
		if (instance.helper != null) {
			instance.helper.close();
		}
		// The application context keeps the helper from holding on to an activity that was passed
		// in.
		instance.helper = new DbHelper(context.getApplicationContext());
	}

	public static MeasureDataDao getInstance() {
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		// Opens the file on first use, creating the tables through onCreate; later calls return
		// the helper's cached database.
		return helper.getWritableDatabase();
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps _id values rising and never reused, so ordering by _id matches
			// insert order, which both managers rely on for their ASC and DESC listings.
			db.execSQL("CREATE TABLE " + TABLE_RECORD + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_RECORD_NAME + " TEXT, " + COL_COMPANY + " TEXT, " + COL_ADDRESS + " TEXT, "
					+ COL_OPERATOR + " TEXT, " + COL_DATE + " TEXT, " + COL_START_TIME + " TEXT, "
					+ COL_SERIAL + " TEXT, " + COL_SAMPLES + " INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_MEASURE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_RECORD_ID + " INTEGER, " + COL_DATA_NAME + " TEXT, " + COL_FUNCTION + " TEXT, "
					+ COL_PARAMETERS + " TEXT, " + COL_RESULT + " TEXT, " + COL_DATE_TIME + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
