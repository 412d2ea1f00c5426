package com.rentelor.MobileAcceleration_V5;


import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.brarelix.MobileAcceleration_V5.model.AddressHelper;
import com.brarelix.MobileAcceleration_V5.model.MediaHelper;
import com.brarelix.MobileAcceleration_V5.model.RecordManager;
import com.brarelix.MobileAcceleration_V5.model.SmsMng;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The phone's side for the privacy tests: contacts, SMS, call log and media
 * stores as content providers, and fresh privacy singletons for each test.
 */
class PrivacyHost {

	/** a provider keeping its rows in an in-memory table */
	public static class Store extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER)");
			db.execSQL("CREATE TABLE call_log(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER)");
			db.execSQL("CREATE TABLE com_android_contacts(_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT, contact_id INTEGER, data1 TEXT)");
			db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, date_added INTEGER, _display_name TEXT)");
			db.execSQL("CREATE TABLE video(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, date_added INTEGER, _display_name TEXT)");
			return true;
		}

		private String table(Uri uri) {
			return uri.getAuthority().equals("media") ? uri.getPathSegments().get(1) : uri.getAuthority().replace('.', '_');
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query(table(uri), projection, selection, args, null, null,
					sort == null ? null : sort.replace("COLLATE LOCALIZED", ""));
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert(table(uri), null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int n = db.delete(table(uri), selection, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(table(uri), values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** new stores and no privacy state left from another test */
	static void setUp() throws Exception {
		for (String a : new String[] { "sms", "call_log", "com.android.contacts", "media" }) {
			Robolectric.setupContentProvider(Store.class, a);
		}
		for (Class<?> c : new Class<?>[] { AddressHelper.class, MediaHelper.class, SmsMng.class, RecordManager.class }) {
			Field f = c.getDeclaredField("singleton");
			f.setAccessible(true);
			f.set(null, null);
		}
		Field cur = AddressHelper.class.getDeclaredField("mCurAdr");
		cur.setAccessible(true);
		cur.set(null, null);
	}

	static int count(android.content.Context c, String uri, String where) {
		Cursor cur = c.getContentResolver().query(Uri.parse(uri), null, where, null, null);
		int n = cur.getCount();
		cur.close();
		return n;
	}
}
