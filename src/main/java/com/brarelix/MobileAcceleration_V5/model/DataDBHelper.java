/*
 * Creates the SQLite database whose "data" table holds rows keyed by a day timestamp, with sent
 * (tx) and received (rx) byte counts; DataDBManager opens it through this helper and issues every
 * read and write.
 */
package com.brarelix.MobileAcceleration_V5.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataDBHelper extends SQLiteOpenHelper{
	
	private static final String DATABASE_NAME = "mobiledata.db";
	/**
	 * Raising this number makes onUpgrade run on existing databases.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "data";

	public DataDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String CRATE_DATA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, day INTEGER, tx INTEGER, rx INTEGER)";

		db.execSQL(CRATE_DATA);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for any version change regardless of oldVersion, adding a column named other that
		// onCreate does not create.
		final String ALTER_ADD = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN other" + " STRING";
		db.execSQL(ALTER_ADD);
	}
}
