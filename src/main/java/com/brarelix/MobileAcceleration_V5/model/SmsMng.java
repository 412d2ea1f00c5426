package com.brarelix.MobileAcceleration_V5.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.brarelix.MobileAcceleration_V5.dao.ListItem;
import com.brarelix.MobileAcceleration_V5.model.AddressHelper.AdrItem;
import com.brarelix.MobileAcceleration_V5.tool.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 私密联系人的短信：从手机短信库移入本应用的数据库（取消私密时移回）。
 * 发送短信，并接收运营商对流量查询短信（id 为 0 发出）的回复。
 */
public class SmsMng {
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	public static final int GET_SMS_END = 24020;
	public static final int NEW_SMS = 24021;
	public static final int SEND_SMS_END = 24022;
	public static final int CHECK_SMS_END = 24023;
	public static final int CHECK_SMS_REFRESH = 24024;
	public static final Uri SMS_URI = Uri.parse("content://sms");
	private static final long CHECK_WAIT = 3 * 60 * 1000;
	private static final String DATABASE_NAME = "mobilesms.db";
	private static final String TABLE_NAME = "sms";

	private static volatile SmsMng singleton = null;

	private Context mContext;
	private Handler mOb = null;
	private SQLiteDatabase db;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ContentObserver mCheckOb = null;
	private int mSendCount = 0;

	private Runnable mCheckTimeout = new Runnable() {
		public void run() {
			stopCheck();
			post(CHECK_SMS_END, 0, null);
		}
	};

	private SharedPreferences.OnSharedPreferenceChangeListener mCheckDone = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			// Tools.saveCheckMsg 已读取回复：0 完成，-1 无法识别
			if ("check send".equals(key) && sp.getLong(key, 0) <= 0) {
				stopCheck();
				post(CHECK_SMS_REFRESH, 0, null);
				post(CHECK_SMS_END, 0, null);
			}
		}
	};

	private SmsMng(Context c) {
		mContext = c.getApplicationContext();
		db = new SQLiteOpenHelper(mContext, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, aid INTEGER,"
						+ " addr TEXT, body TEXT, date INTEGER, type INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static SmsMng getInstance(Context context) {
		if (singleton == null) {
			synchronized (SmsMng.class) {
				if (singleton == null) {
					singleton = new SmsMng(context);
				}
			}
		}
		return singleton;
	}

	public void registOb(Handler ob) {
		mOb = ob;
	}

	public void unregistOb() {
		mOb = null;
	}

	void post(int what, int arg, Object obj) {
		Handler h = mOb;
		if (h != null) {
			Message msg = h.obtainMessage(what, obj);
			msg.arg1 = arg;
			msg.arg2 = arg;
			h.sendMessage(msg);
		}
	}

	/**
	 * 将联系人的短信移入私密空间，并把其全部私密短信发给观察者（24020，arg2 为联系人 id）
	 */
	public void getSms(final AdrItem adr) {
		new Thread() {
			public void run() {
				hideSms();
				List<SmsItem> list = new ArrayList<SmsItem>();
				Cursor c = db.query(TABLE_NAME, null, "aid = " + adr.mAId, null, null, null, "date");
				while (c.moveToNext()) {
					SmsItem s = new SmsItem(adr.mAId, c.getString(2), c.getString(3), c.getLong(4), c.getInt(5));
					s.mId = c.getLong(0);
					list.add(s);
				}
				c.close();
				post(GET_SMS_END, (int) adr.mAId, list);
			}
		}.start();
	}

	/**
	 * 将手机中所有私密联系人的短信移入私密空间
	 * 
	 * @return 移入的短信
	 */
	public synchronized List<SmsItem> hideSms() {
		List<SmsItem> list = new ArrayList<SmsItem>();
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = cr.query(SMS_URI, new String[] { "_id", "address", "body", "date", "type" }, null, null, "date");
		if (c == null) {
			return list;
		}
		AddressHelper adrs = AddressHelper.getInstance(mContext);
		while (c.moveToNext()) {
			String addr = c.getString(1);
			AdrItem a = TextUtils.isEmpty(addr) ? null : adrs.getAdr(addr.replace(" ", ""));
			if (a != null) {
				list.add(addSms(a.mAId, addr, c.getString(2), c.getLong(3), c.getInt(4)));
				cr.delete(SMS_URI, "_id = " + c.getLong(0), null);
			}
		}
		c.close();
		return list;
	}

	private SmsItem addSms(long aid, String addr, String body, long date, int type) {
		SmsItem s = new SmsItem(aid, addr, body, date, type);
		ContentValues v = new ContentValues();
		v.put("aid", aid);
		v.put("addr", addr);
		v.put("body", body);
		v.put("date", date);
		v.put("type", type);
		s.mId = db.insert(TABLE_NAME, null, v);
		return s;
	}

	/**
	 * 从私密空间和列表中删除列表里选中的短信
	 */
	public void deleteSms(List<SmsItem> list) {
		Iterator<SmsItem> it = list.iterator();
		while (it.hasNext()) {
			SmsItem s = it.next();
			if (s.mIsSelected) {
				db.delete(TABLE_NAME, "_id = " + s.mId, null);
				it.remove();
			}
		}
	}

	/**
	 * 将联系人的私密短信放回手机短信库
	 */
	public void showPerson(List<AdrItem> list) {
		ContentResolver cr = mContext.getContentResolver();
		for (AdrItem a : list) {
			Cursor c = db.query(TABLE_NAME, null, "aid = " + a.mAId, null, null, null, null);
			while (c.moveToNext()) {
				ContentValues v = new ContentValues();
				v.put("address", c.getString(2));
				v.put("body", c.getString(3));
				v.put("date", c.getLong(4));
				v.put("type", c.getInt(5));
				v.put("read", 1);
				cr.insert(SMS_URI, v);
			}
			c.close();
			db.delete(TABLE_NAME, "aid = " + a.mAId, null);
		}
	}

	/**
	 * 发送短信，结果由 SmsSendOb 接收（SENT_SMS_ACTION）。id 为收信的私密联系人，运营商流量查询为 0。
	 */
	public void sendSms(long id, String phone, String text) {
		Intent i = new Intent(SENT_SMS_ACTION);
		i.putExtra("id", id);
		i.putExtra("phone", phone);
		i.putExtra("text", text);
		PendingIntent sent = PendingIntent.getBroadcast(mContext, mSendCount++, i, PendingIntent.FLAG_ONE_SHOT);
		if (id == 0) {
			startCheck(phone);
		}
		SmsManager sm = SmsManager.getDefault();
		if (text.length() > 70) {
			ArrayList<String> parts = sm.divideMessage(text);
			ArrayList<PendingIntent> sents = new ArrayList<PendingIntent>();
			for (int n = 0; n < parts.size(); n++) {
				sents.add(n == parts.size() - 1 ? sent : null);
			}
			sm.sendMultipartTextMessage(phone, null, parts, sents, null);
		} else {
			sm.sendTextMessage(phone, null, text, sent, null);
		}
	}

	/** 等待运营商对流量查询的回复，交给 Tools 处理 */
	private void startCheck(final String phone) {
		stopCheck();
		final long time = System.currentTimeMillis();
		Tools.saveSprLong(mContext, "check send", time);
		mCheckOb = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				Cursor c = mContext.getContentResolver().query(SMS_URI, new String[] { "body" },
						"address LIKE ? AND type = 1 AND date >= " + time, new String[] { "%" + phone }, "date DESC");
				String body = null;
				if (c != null) {
					if (c.moveToFirst()) {
						body = c.getString(0);
					}
					c.close();
				}
				if (body != null) {
					mContext.getContentResolver().unregisterContentObserver(this);
					mCheckOb = null;
					mContext.getSharedPreferences("config", Context.MODE_PRIVATE)
							.registerOnSharedPreferenceChangeListener(mCheckDone);
					Tools.saveCheckMsg(mContext, body);
				}
			}
		};
		mContext.getContentResolver().registerContentObserver(SMS_URI, true, mCheckOb);
		mHandler.postDelayed(mCheckTimeout, CHECK_WAIT);
	}

	private void stopCheck() {
		mHandler.removeCallbacks(mCheckTimeout);
		mContext.getSharedPreferences("config", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(mCheckDone);
		if (mCheckOb != null) {
			mContext.getContentResolver().unregisterContentObserver(mCheckOb);
			mCheckOb = null;
		}
	}

	public static class SmsItem extends ListItem {
		public long mId = 0;
		public long mAId = 0;
		public String mAddr;
		public String mBody;
		public long mDate;
		public int mType;

		public SmsItem(long aid, String addr, String body, long date, int type) {
			mAId = aid;
			mAddr = addr;
			mBody = body;
			mDate = date;
			mType = type;
		}
	}

	/**
	 * 短信发送结果：发出的私密短信存入私密空间（24021），结果码发给观察者（24022，arg1）
	 */
	public static class SmsSendOb extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SmsMng m = getInstance(context);
			int code = getResultCode();
			long id = intent.getLongExtra("id", 0);
			if (code == Activity.RESULT_OK && id > 0) {
				m.post(NEW_SMS, (int) id, m.addSms(id, intent.getStringExtra("phone"),
						intent.getStringExtra("text"), System.currentTimeMillis(), 2));
			}
			m.post(SEND_SMS_END, code, null);
		}
	}
}
