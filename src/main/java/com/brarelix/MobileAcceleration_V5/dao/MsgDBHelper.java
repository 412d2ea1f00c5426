/*
 * Stores package-name and message string pairs in one SQLite table, through a static database
 * handle that every helper instance shares. getDb reopens the writable database whenever that
 * handle is null or closed. close, endTransaction and setTransaction act on the same shared
 * handle.
 */
package com.brarelix.MobileAcceleration_V5.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgDBHelper extends SQLiteOpenHelper {

	private static SQLiteDatabase db;
	private static final String DB_NAME = "msg_path.dat";
	private static final String TBL_NAME = "MsgPaths";
	private static final String CREATE_TBL = " create table  " + TBL_NAME
			+ "(_id integer primary key autoincrement, package text, msg text) ";

	public static String SourceData = "{\"items\":[{\"packagename\":\"\",\"msg\":\"//mnt//sdcard//gomarket\"}]}";

	public MsgDBHelper(Context c) {
		// Schema version 2 with an empty onUpgrade, so an existing table is kept unchanged.
		super(c, DB_NAME, null, 2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Caches the handle at creation so later getDb calls reuse it.
		MsgDBHelper.db = db;
		db.execSQL(CREATE_TBL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private SQLiteDatabase getDb() {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		return db;
	}

	public void insert(ContentValues values) {
		getDb().insert(TBL_NAME, null, values);
	}

	public Cursor query(String pkgName) {
		SQLiteDatabase db = getDb();
		Cursor c = db.query(TBL_NAME, null, null, null, null, null, null);
		return c;
	}

	/**
	 * Returns the msg column of the first row matching the package, or null when no row matches.
	 */
	public String get(String pkgName) {
		SQLiteDatabase db = getDb();
		Cursor c = db.query(TBL_NAME, null, "package = ?", new String[] { pkgName }, null,
				null, null);
		String result = null;
		if (c != null && c.moveToFirst()) {
			result = c.getString(c.getColumnIndex("msg"));
		}
		return result;
	}

	public void del(String pkgName) {
		if (db == null || !db.isOpen()) {
			db = getDb();
		}
		// A failed delete is logged and swallowed, so callers cannot tell whether rows were
		// removed.
		try {
			db.delete(TBL_NAME, "package=?", new String[] { pkgName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	public void endTransaction() {
		if (db != null) {
			db.endTransaction();
		}
	}

	public void setTransaction() {
		if (db != null) {
			db.setTransactionSuccessful();
		}
	}
}
