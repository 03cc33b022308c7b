/*
 * Wraps one SQLite database holding a frequency history table with an autoincrement id, an integer
 * frequency and an integer time column. Callers obtain an ApplicationDatabaseDriverDatabase from
 * open, then pass it to the Frequencies helpers, which add, clear or query rows through it. open
 * returns null if the database cannot be opened. Each Frequencies method treats a null or unopened
 * database as failure, returning false or null, and logs exceptions instead of throwing them.
 */
package com.briravex.cpustatsreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.briravex.utilities.EnhancedDatabase;
import com.briravex.utilities.LogUtilities;

public class ApplicationDatabaseDriver {
	private final static String DATABASE_NAME = "application";
	private final static int DATABASE_VERSION = 1;

	private final static String CPU_FREQUENCIES_HISTORY_TABLE_NAME = "frequencies";

	/**
	 * Row id that add compares its insert result against to detect failure.
	 */
	public final static int ROW_ID_ERROR = -1;

	public final static String _ID = BaseColumns._ID;
	
	/**
	 * Column indexes follow the column order of the CREATE TABLE statement: _id is 0, frequency is
	 * 1 and time is 2.
	 */
	public final static int _ID_ORDER = 0;

	public final static String CPU_FREQUENCY = "frequency";
	
	public final static int CPU_FREQUENCY_ORDER = _ID_ORDER+1;

	public final static String TIME = "time";
	
	public final static int TIME_ORDER = CPU_FREQUENCY_ORDER+1;
	
	private final Context iContext;
	
	public final Frequencies Frequencies = new Frequencies();

	ApplicationDatabaseDriver(Context context) {
		iContext = context;
	}
	
	private Context getContext () {
		return iContext;
	}

	/**
	 * Returns null both when open() reports false and when construction or opening throws, so
	 * callers must null-check the result.
	 */
	public ApplicationDatabaseDriverDatabase open(boolean writable) {
		ApplicationDatabaseDriverDatabase db = null;
		try {
			db = new ApplicationDatabaseDriverDatabase(getContext(), writable);
			if (!db.open())  db = null;
		} catch(Exception e) {
			LogUtilities.show(this, e);
		}
		return db;
	}

	public class ApplicationDatabaseDriverDatabase extends EnhancedDatabase {

		ApplicationDatabaseDriverDatabase(Context context, boolean writable) {
			super(context, DATABASE_NAME, DATABASE_VERSION, writable);
		}

		protected void onCreatingDatabase(SQLiteDatabase db) {
			LogUtilities.show(ApplicationDatabaseDriverDatabase.this,"Creating database");
			db.execSQL(String.format(
					"CREATE TABLE %s (" +
							"%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"%s INTEGER, "+
							"%s INTEGER" +
							")",
					CPU_FREQUENCIES_HISTORY_TABLE_NAME,
					_ID,
					CPU_FREQUENCY,
					TIME));
			LogUtilities.show(ApplicationDatabaseDriverDatabase.this, "Database created");
		}

		protected void onUpgradingDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		protected void onDowngradingDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public long addFrequency(ContentValues values) throws Exception {
			return super.add(CPU_FREQUENCIES_HISTORY_TABLE_NAME, values);
		}
		
		public void clearFrequencies() throws Exception {
			super.delete(CPU_FREQUENCIES_HISTORY_TABLE_NAME);
		}
		
		public Cursor getFrequencies(String order_by) throws Exception {
			return get(CPU_FREQUENCIES_HISTORY_TABLE_NAME, order_by);
		}
	}
	
	public class Frequencies {
		/**
		 * Stores the frequency as an Integer and the time as a Long. Returns true only when the
		 * insert yields a row id other than ROW_ID_ERROR.
		 */
		public boolean add(ApplicationDatabaseDriverDatabase db, int frequency, long time) {
			boolean result = false;
			if ((db != null) && db.isOpened()) {
				try {
					ContentValues values = new ContentValues();
					values.put(CPU_FREQUENCY, Integer.valueOf(frequency));
					values.put(TIME, Long.valueOf(time));
					result = (db.addFrequency(values) != ROW_ID_ERROR);
				} catch(Exception e) {
					LogUtilities.show(this, e);
				}
			}
			return result;
		}

		/**
		 * Returns true only when the delete call completes without throwing.
		 */
		public boolean clear(ApplicationDatabaseDriverDatabase db) {
			boolean result = false;
			if ((db != null) && db.isOpened()) {
				try {
					db.clearFrequencies();
					result = true;
				} catch(Exception e) {
					LogUtilities.show(this, e);
				}
			}
			return result;
		}

		/**
		 * order_by is passed unchanged to the query. Returns null when db is unusable or the query
		 * throws.
		 */
		public Cursor get(ApplicationDatabaseDriverDatabase db, String order_by) {
			Cursor cursor = null;
			if ((db != null) && db.isOpened()) {
				try {
					cursor = db.getFrequencies(order_by);
				} catch (Exception e) {
					LogUtilities.show(this, e);
				}
			}
			return cursor;
		}
	}
}
