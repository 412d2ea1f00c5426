/*
 * Stores AccelerationHistory records in one SQLite table and reads them back. Each public
 * operation opens the writable database through getWritableDatabaseTwice, runs one insert, delete
 * or query, then closes the database again, so no connection is kept between calls. The insert,
 * clearData and getAllData methods are synchronized on the helper instance, so calls through one
 * instance never overlap.
 */
package com.brarelix.SystemOptimizer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.LinkedList;

public class DBReadHistory extends SQLiteOpenHelper {
	private final static int dbVersion = 1;
	private final static String dbName = "ftacceleration";
	private final static String tableName = "accelerationhistory";
	private static final String _ID = "_id";
	private static final String TIME = "time";
	private static final String MEMORY = "memory";
	private static final String ACCELERATION = "acceleration";
	private static final String CACHE = "cache";
	private static final String BOOKMARK = "bookmark";
	
	private final static String tag = DBReadHistory.class.getSimpleName();

	/**
	 * All six columns in table order, starting with the autoincrement key; getAllData queries with
	 * a null projection, which also returns every column.
	 */
	public static final String[] HISTORY_PROJECTION = new String[] {
			_ID,
			TIME,
			MEMORY,
			ACCELERATION,
			CACHE,
			BOOKMARK
			};

	/**
	 * Only records name and version; SQLiteOpenHelper creates or opens the file on the first
	 * getWritableDatabase call, and that is when onCreate runs.
	 */
	public DBReadHistory(Context context) {
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			if (db != null) {
					// Schema: _id as the autoincrement key, time as TEXT, and the four counters as
					// INTEGER, matching the AccelerationHistory fields.
					db.execSQL("CREATE TABLE" + " " + tableName + " " + "("
							+ _ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ TIME + " " + "TEXT, " + MEMORY + " "
							+ "INTEGER, " + ACCELERATION + " " + "INTEGER, "
							+ CACHE + " " + "INTEGER, " + BOOKMARK + " "
							+ "INTEGER" + ");");
			}
		} catch (SQLException e) {
			// A failed CREATE is only logged, and onCreate still returns normally.
			Log.w(tag, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	//增加一条记录
	public synchronized void insert(AccelerationHistory accelerationhistory){
		// A null record is ignored. Otherwise every field except _id is written; _id comes from
		// AUTOINCREMENT, so duplicate records become separate rows.
		if(accelerationhistory != null) {
			long time = System.currentTimeMillis();
			SQLiteDatabase db = getWritableDatabaseTwice();
			if(db != null) {
				ContentValues values = new ContentValues();
				values.put(TIME, accelerationhistory.time);
				values.put(MEMORY, accelerationhistory.memory);
				values.put(ACCELERATION, accelerationhistory.acceleration);
				values.put(CACHE, accelerationhistory.cache);
				values.put(BOOKMARK, accelerationhistory.bookmark);
				
				try {
					// Insert errors are printed and swallowed, so callers get no sign of failure.
					db.insert(tableName, "null", values);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Closing here means every call reopens the database; a close failure is only
				// printed.
				try {db.close();}catch (Exception e) {e.printStackTrace();}
				Log.v(tag, Tools.string("insert cost time ", System.currentTimeMillis() - time));
			}
		}
	}

	//清空数据
	public synchronized void clearData() {
		// Deletes every row through a null where clause; under SQLite AUTOINCREMENT the counter is
		// not reset, so new _id values keep growing.
		long time = System.currentTimeMillis();
		SQLiteDatabase db = getWritableDatabaseTwice();
		if(db != null){
			try {
				db.delete(tableName, null, null);
			} catch (Exception e) { 
				e.printStackTrace();
			}
			try {db.close();}catch (Exception e) {e.printStackTrace();}
			Log.v(tag, Tools.string("clearData cost time ", System.currentTimeMillis() - time));
		}
	}

	/**
	 * Returns null, not an empty list, when the database cannot be opened, the cursor is null or
	 * the table has no rows, so callers have to check for null.
	 */
	public synchronized LinkedList<AccelerationHistory> getAllData() {
		LinkedList<AccelerationHistory> accelerationhistorys = null;
		long time = System.currentTimeMillis();

		SQLiteDatabase db = getWritableDatabaseTwice();
		if (db != null) {
			// Null columns, selection and order mean every column of every row, in whatever order
			// SQLite returns them.
			Cursor cursor = db.query(tableName, null, null,
					null, null, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null)
					cursor.close();
				try {db.close();}catch (Exception e) {e.printStackTrace();}
			} else {
				accelerationhistorys = new LinkedList<AccelerationHistory>();
				if (cursor.moveToFirst()) {
					do {
						AccelerationHistory accelerationhistory = createByCursor(cursor);
						if (accelerationhistory != null) {
							// Adding at index 0 reverses the cursor order: if the cursor yields
							// _id 1, 2, 3, the list becomes 3, 2, 1.
							accelerationhistorys.add(0, accelerationhistory);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				try {db.close();}catch (Exception e) {e.printStackTrace();}
				Log.v(tag, Tools.string("getAllData cost time ", System.currentTimeMillis() - time));
			}
		}
		return accelerationhistorys;
	}

	/**
	 * Calls getWritableDatabase once more after any exception and returns null if the second call
	 * also fails, so every caller null-checks the result.
	 */
	public SQLiteDatabase getWritableDatabaseTwice() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
		} catch (Exception e) {
			try {
				db = this.getWritableDatabase();
			} catch (Exception ee) {
			}
		}
		return db;
	}

	/**
	 * A missing column is skipped, which leaves time null or that counter at 0 in the new record.
	 */
	private final AccelerationHistory createByCursor(Cursor cursor) {
		if (cursor == null)
			return null;
		AccelerationHistory accelerationhistory = new AccelerationHistory();
		int index = -1;

		index = cursor.getColumnIndex(TIME);
		if (index != -1) {
			accelerationhistory.time = cursor.getString(index);
		}

		index = cursor.getColumnIndex(MEMORY);
		if (index != -1) {
			accelerationhistory.memory = cursor.getInt(index);
		}

		index = cursor.getColumnIndex(ACCELERATION);
		if (index != -1) {
			accelerationhistory.acceleration = cursor.getInt(index);
		}

		index = cursor.getColumnIndex(CACHE);
		if (index != -1) {
			accelerationhistory.cache = cursor.getInt(index);
		}

		index = cursor.getColumnIndex(BOOKMARK);
		if (index != -1) {
			accelerationhistory.bookmark = cursor.getInt(index);
		}

		return accelerationhistory;
	}
}
