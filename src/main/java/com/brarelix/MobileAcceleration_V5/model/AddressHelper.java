package com.brarelix.MobileAcceleration_V5.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.rentelor.MobileAcceleration_V5.PasswordActivity;
import com.brarelix.MobileAcceleration_V5.dao.ListItem;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;
import java.util.List;

public class AddressHelper
{
	public final static int GET_ADDRESS_END = 21001;
	public final static int GET_SELECTED_LSIT = 21002;
	private static AdrItem mCurAdr = null;
	private static volatile AddressHelper singleton = null;
	private static final String DATABASE_NAME = "mobileadr1.db";
	private static final String TABLE_NAME = "adr1";
	private static final int GET_DB = 101;
	private static final int MSG_NOTI_ID = 6553;

	private Context mContext = null;
	private List<AdrItem> mSelectList = null;
	private ArrayList<Handler> mObs = null;
	private NotificationManager mNotiManager = null;
	private AdrDB mHelper = null;

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GET_ADDRESS_END:
				if (mObs != null)
				{
					for (AdrItem i : mAdrs)
					{
						i.mIsSelected = false;
					}
					for(Handler h: mObs)
					{
						Message m= h.obtainMessage();
						m.what=GET_ADDRESS_END;
						m.obj=mAdrs;
						h.sendMessage(m);
					}
				}
				break;
			case GET_DB:
				if (msg.arg1 == 0 && msg.obj != null)
				{
					addLocalAdr((List<AdrItem>) msg.obj);
				}
				break;
			}
		}
	};

	/**
	 * load all selected items from the database and send them to the observers
	 */
	public void getSelectedList()
	{
		new Thread(){
			public void run()
			{
				mSelectList = mHelper.query();
				if (mObs != null)
				{
					for(Handler h: mObs)
					{
						Message msg= h.obtainMessage();
						msg.what=GET_SELECTED_LSIT;
						msg.obj=mSelectList;
						h.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	/**
	 * get a selected address information
	 * 
	 * @param phone
	 *            the number might be belong to one select address
	 * @return the matching address item, or null
	 */
	public AdrItem getAdr(String phone)
	{
		if (mSelectList == null || mSelectList.size()==0)
		{
			mSelectList = mHelper.query();
		}
		if (mSelectList.size() > 0)
		{
			for (AdrItem a : mSelectList)
			{
				if (a.mPhones == null)
				{
					a.mPhones = getPhone(a.mAId, mContext);
				}
				StringBuilder phones= new StringBuilder();
				for(String p: a.mPhones)
				{
					phones.append(p);
				}
				if(phones.indexOf(phone)>-1)
				{
					return a;
				}
			}
		}
		return null;
	}

	public void registOb(Handler ob)
	{
		if (mObs == null)
		{
			mObs = new ArrayList<Handler>();
		}
		if (!mObs.contains(ob))
		{
			mObs.add(ob);
		}
	}

	public void unregistOb(Handler ob)
	{
		if (mObs != null && mObs.contains(ob))
		{
			mObs.remove(ob);
		}
	}

	public void getAllList()
	{
		if (mAdrs != null && mAdrs.size() > 0)
		{
			mHandler.sendEmptyMessage(GET_ADDRESS_END);
		}
		this.getAdrs();
	}

	public AdrItem getSelectAdr(long id)
	{
		if (mSelectList == null) mSelectList = mHelper.query();
		synchronized (this.mSelectList)
		{
			if (this.mSelectList != null && this.mSelectList.size() > 0)
			{
				for (AdrItem i : this.mSelectList)
				{
					if (i.mAId == id)
					{
						i.mNewRec = 0;
						i.mNewSms = 0;
						mHelper.update(i);
						notiHideMsg();
						return i;
					}
				}
			}
		}
		return null;
	}

	public void setSmsNoti(AdrItem a)
	{
		mCurAdr = a;
	}
	public void clearData(AdrItem adr)
	{
		if(adr!=null)
		{
			adr.mNewSms=0;
			adr.mNewRec=0;
			mHelper.update(adr);
		}
	}

	public void deleteAdr(List<AdrItem> l)
	{
		if (l != null)
		{
			synchronized (mSelectList)
			{
				for (AdrItem a : l)
				{
					if (mSelectList != null && mSelectList.contains(a))
					{
						mSelectList.remove(a);
					}
					mHelper.deleteAdr(a.mAId);
				}
			}
		}
	}

	/**
	 * add selected address informatiion
	 * 
	 * @param l
	 *            the item to add
	 */
	public void addSelectAdrs(List<AdrItem> l)
	{
		if(l!=null)
		{
			Message msg= mHandler.obtainMessage();
			msg.what=GET_DB;
			msg.arg1=0;
			msg.obj=l;
			mHandler.sendMessage(msg);
		}
	}

	private void notiHideMsg()
	{
		mNotiManager.cancel(MSG_NOTI_ID);
	}

	public void notiNewMsg(AdrItem adr, boolean isSms)
	{
		if (adr == null || (isSms && mCurAdr != null && mCurAdr.mAId==adr.mAId))
		{
			return;
		}
		mHelper.update(adr);
		Tools.saveSprBoolean(mContext, "receive message", true);
		mNotiManager.cancel(MSG_NOTI_ID);
		Notification noti = new Notification();
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(mContext, PasswordActivity.class);
		i.putExtra("show id", adr.mAId);
		i.putExtra("from noti", isSms);
		noti.contentIntent = PendingIntent.getActivity(mContext,
				110, i,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		noti.icon = R.drawable.ic_launcher;
		noti.tickerText = mContext.getString(R.string.person_new_message);
		noti.setLatestEventInfo(mContext, mContext.getString(com.weibo.android.R.string.app_name),
				mContext.getString(R.string.person_new_message),
				noti.contentIntent);
		mNotiManager.notify(MSG_NOTI_ID, noti);
	}

	private void addLocalAdr(final List<AdrItem> l)
	{
		new Thread(){
			public void run()
			{
				mHelper.add(l);
				// 新加的私密联系人，其短信和通话记录立即移入私密空间
				SmsMng.getInstance(mContext).hideSms();
				RecordManager.getInstance(mContext).hideRec();
				if (mObs != null)
				{
					for(Handler h: mObs)
					{
						Message msg= h.obtainMessage();
						msg.what=GET_SELECTED_LSIT;
						msg.obj=mSelectList;
						h.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	/**
	 * Inner class, database helper
	 */
	private class AdrHelper extends SQLiteOpenHelper
	{
		private static final int DATABASE_VERSION = 1;

		public AdrHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "pid INTEGER NOT NULL UNIQUE, "
					+ "name TEXT, "
					+ "sort TEXT, "
					+ "sms INTEGER, "
					+ "rec INTEGER)";
			db.execSQL(sql);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{

			db.execSQL("ALTER TABLE data ADD COLUMN other STRING");
		}

	}

	/**
	 * Inner class for SQLHelper
	 * 
	 */
	private class AdrDB
	{
		private SQLiteDatabase db = null;
		private AdrHelper helper = null;

		public AdrDB(Context context)
		{
			helper = new AdrHelper(context);
			db = helper.getWritableDatabase();
		}

		public void add(List<AdrItem> list)
		{
			if (list == null || list.size() == 0)
			{
				return;
			}
			synchronized (DbLock)
			{
				db.beginTransaction();
				try
				{
					for (AdrItem s : list)
					{
						if (mSelectList == null || mSelectList.size() == 0)
						{
							if(mSelectList == null )
							{
								mSelectList = new ArrayList<AdrItem>();
							}
							mSelectList.add(s);
							db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null, ?, ?, ?,?,?)", new Object[] {
									s.mAId, s.mName, s.mSort,s.mNewSms,s.mNewRec});
						} else if (!mSelectList.contains(s))
						{
							mSelectList.add(s);
							db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null, ?, ?, ?,?,?)", new Object[] {
									s.mAId, s.mName, s.mSort,s.mNewSms,s.mNewRec});
						}
					}
					db.setTransactionSuccessful();
				} finally
				{
					db.endTransaction();
				}
			}
		}

		public void update(AdrItem adr)
		{
			if (adr == null)
			{
				return;
			}
			synchronized (DbLock)
			{
				db.beginTransaction();
				try
				{
					String updatestr = "update " + TABLE_NAME + " set " + "sms=?, " + "rec=? " + "where "
							+ "pid=?";
					db.execSQL(updatestr, new Object[] { adr.mNewSms, adr.mNewRec, adr.mAId });
					db.setTransactionSuccessful();
				} finally
				{
					db.endTransaction();
				}
			}
		}

		private void deleteAdr(long id)
		{
			synchronized (DbLock)
			{
				db.delete(TABLE_NAME, "pid = " + id, null);
			}
		}

		public List<AdrItem> query()
		{
			List<AdrItem> list = new ArrayList<AdrItem>();
			Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			while (c.moveToNext())
			{
				long id = c.getLong(c.getColumnIndex("pid"));
				String name = c.getString(c.getColumnIndex("name"));
				String sort = c.getString(c.getColumnIndex("sort"));
				AdrItem i = new AdrItem(id, name, sort);
				i.mNewSms=c.getInt(c.getColumnIndex("sms"));
				i.mNewRec=c.getInt(c.getColumnIndex("rec"));
				list.add(i);
			}
			c.close();
			return list;
		}

		public void closeDB()
		{
			db.close();
		}

	}

	private Object DbLock = new Object();
	private boolean mIsGetList = false;
	private ArrayList<AdrItem> mAdrs = null;

	private AddressHelper(Context c)
	{
		this.mContext = c.getApplicationContext();
		mHelper = new AdrDB(c);
		mAdrs = new ArrayList<AddressHelper.AdrItem>();
		mNotiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void getAdrs()
	{
		if (!mIsGetList)
		{
			mIsGetList = true;
			new Thread()
			{
				public void run()
				{
					Cursor cur = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
							"display_name COLLATE LOCALIZED ASC");
					if (cur != null && cur.moveToFirst())
					{
						int idC = cur.getColumnIndex(ContactsContract.Contacts._ID);
						int nC = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
						int sC = cur.getColumnIndex("sort_key");
						ArrayList<AdrItem> list = new ArrayList<AddressHelper.AdrItem>();
						do
						{
							long id = cur.getLong(idC);
							String name = cur.getString(nC);
							String srot = null;
							if (!TextUtils.isEmpty(name))
							{
								srot = cur.getString(sC);
								AdrItem aI = new AdrItem(id, name, srot);
								if (!list.contains(aI))
								{
									list.add(aI);
								}
							}
						} while (cur.moveToNext());
						if(list!=null && list.size()>0)
						{
							mAdrs.clear();
							mAdrs.addAll(list);
						}
					}
					cur.close();
					mIsGetList = false;
					mHandler.sendEmptyMessage(GET_ADDRESS_END);
				}
			}.start();
		}
	}

	public static AddressHelper getInstance(Context context)
	{
		if (context == null)
		{
			return null;
		}
		if (singleton == null)
		{
			synchronized (AddressHelper.class)
			{
				if (singleton == null)
				{
					singleton = new AddressHelper(context);
				}
			}
		}
		return singleton;
	}

	/**
	 * 
	 * the bean of address item
	 * 
	 */
	public static class AdrItem extends ListItem
	{
		public long mAId = 0;
		public long mThreadId = 0;
		public String mName = null;
		public String mSort = null;
		public List<String> mPhones = null;
		public int mNewSms=0;
		public int mNewRec=0;

		public AdrItem(long id, String name, String sort)
		{
			this.mName = name;
			if (TextUtils.isEmpty(name))
			{
				this.mName = "";
			}
			this.mSort = sort;
			if(TextUtils.isEmpty(sort))
			{
				this.mSort="";
			}
			this.mAId = id;
			this.mThreadId = 0;
			this.mPhones = null;
			this.mNewSms=0;
			this.mNewRec=0;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o != null)
			{
				if (o instanceof ListItem)
				{
					return this.mAId == ((AdrItem) o).mAId;
				} else if (o instanceof String)
				{
					String s = String.valueOf(o).toLowerCase();
					String n = mName.toLowerCase();
					String t = mSort.toLowerCase();
					if (n.contains(s))
					{
						return true;
					}
					int h = 0;
					for (int i = 0; i < s.length(); i++)
					{
						if (i > 0 && s.charAt(i) == s.charAt(i - 1))
						{
							h++;
						}
						h = t.indexOf(s.charAt(i), h);
						if (h == -1)
						{
							return false;
						}
					}
					return true;
				}
			}
			return false;
		}
	}


	public static List<String> getPhone(long id, Context c)
	{
		ArrayList<String> phoneList = new ArrayList<String>();
		Cursor phones = c.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null);
		if (phones != null && phones.moveToFirst())
		{
			do
			{
				String phone = phones.getString(phones.getColumnIndex(Phone.DATA1));
				if (!TextUtils.isEmpty(phone))
				{
					phoneList.add(phone.replace(" ", ""));
				}
			} while (phones.moveToNext());
			phones.close();
		}
		return phoneList;
	}
}
