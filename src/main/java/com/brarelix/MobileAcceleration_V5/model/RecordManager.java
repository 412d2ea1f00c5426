package com.brarelix.MobileAcceleration_V5.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;

import com.brarelix.MobileAcceleration_V5.dao.ListItem;
import com.brarelix.MobileAcceleration_V5.model.AddressHelper.AdrItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 私密联系人的通话记录：从手机通话记录移入本应用的数据库，取消私密时移回。
 */
public class RecordManager {
	public static final int GET_REC_END = 22020;
	public static final int NEW_REC = 22021;
	private static final String DATABASE_NAME = "mobilerec.db";
	private static final String TABLE_NAME = "rec";

	private static volatile RecordManager singleton = null;

	private Context mContext;
	private Handler mOb = null;
	private SQLiteDatabase db;

	private RecordManager(Context c) {
		mContext = c.getApplicationContext();
		db = new SQLiteOpenHelper(mContext, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, aid INTEGER,"
						+ " addr TEXT, date INTEGER, duration INTEGER, type INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static RecordManager getInstance(Context context) {
		if (singleton == null) {
			synchronized (RecordManager.class) {
				if (singleton == null) {
					singleton = new RecordManager(context);
				}
			}
		}
		return singleton;
	}

	public void registOb(Handler ob) {
		mOb = ob;
	}

	void post(int what, int arg2, Object obj) {
		Handler h = mOb;
		if (h != null) {
			Message msg = h.obtainMessage(what, obj);
			msg.arg2 = arg2;
			h.sendMessage(msg);
		}
	}

	/**
	 * 将联系人的通话移入私密空间，并把其全部私密记录发给观察者（22020，arg2 为联系人 id）
	 */
	public void getRec(final AdrItem adr) {
		new Thread() {
			public void run() {
				hideRec();
				List<RecItem> list = new ArrayList<RecItem>();
				Cursor c = db.query(TABLE_NAME, null, "aid = " + adr.mAId, null, null, null, "date DESC");
				while (c.moveToNext()) {
					RecItem r = new RecItem(adr.mAId, c.getString(2), c.getLong(3), c.getLong(4), c.getInt(5));
					r.mId = c.getLong(0);
					list.add(r);
				}
				c.close();
				post(GET_REC_END, (int) adr.mAId, list);
			}
		}.start();
	}

	/**
	 * 将手机中所有私密联系人的通话记录移入私密空间
	 * 
	 * @return 移入的记录
	 */
	public synchronized List<RecItem> hideRec() {
		List<RecItem> list = new ArrayList<RecItem>();
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = cr.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER,
				CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE }, null, null, CallLog.Calls.DATE);
		if (c == null) {
			return list;
		}
		AddressHelper adrs = AddressHelper.getInstance(mContext);
		while (c.moveToNext()) {
			String addr = c.getString(1);
			AdrItem a = TextUtils.isEmpty(addr) ? null : adrs.getAdr(addr.replace(" ", ""));
			if (a != null) {
				RecItem r = new RecItem(a.mAId, addr, c.getLong(2), c.getLong(3), c.getInt(4));
				ContentValues v = new ContentValues();
				v.put("aid", r.mAId);
				v.put("addr", r.mAddr);
				v.put("date", r.mDate);
				v.put("duration", r.mDuration);
				v.put("type", r.mType);
				r.mId = db.insert(TABLE_NAME, null, v);
				list.add(r);
				cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = " + c.getLong(0), null);
			}
		}
		c.close();
		return list;
	}

	/**
	 * 从私密空间和列表中删除列表里选中的记录
	 */
	public void deleteRec(List<RecItem> list) {
		Iterator<RecItem> it = list.iterator();
		while (it.hasNext()) {
			RecItem r = it.next();
			if (r.mIsSelected) {
				db.delete(TABLE_NAME, "_id = " + r.mId, null);
				it.remove();
			}
		}
	}

	/**
	 * 将联系人的私密通话记录放回手机通话记录
	 */
	public void showPerson(List<AdrItem> list) {
		ContentResolver cr = mContext.getContentResolver();
		for (AdrItem a : list) {
			Cursor c = db.query(TABLE_NAME, null, "aid = " + a.mAId, null, null, null, null);
			while (c.moveToNext()) {
				ContentValues v = new ContentValues();
				v.put(CallLog.Calls.NUMBER, c.getString(2));
				v.put(CallLog.Calls.DATE, c.getLong(3));
				v.put(CallLog.Calls.DURATION, c.getLong(4));
				v.put(CallLog.Calls.TYPE, c.getInt(5));
				v.put(CallLog.Calls.NEW, 0);
				cr.insert(CallLog.Calls.CONTENT_URI, v);
			}
			c.close();
			db.delete(TABLE_NAME, "aid = " + a.mAId, null);
		}
	}

	public static class RecItem extends ListItem {
		public long mId = 0;
		public long mAId = 0;
		public String mAddr;
		public long mDate;
		public long mDuration;
		public int mType;

		public RecItem(long aid, String addr, long date, long duration, int type) {
			mAId = aid;
			mAddr = addr;
			mDate = date;
			mDuration = duration;
			mType = type;
		}
	}
}
