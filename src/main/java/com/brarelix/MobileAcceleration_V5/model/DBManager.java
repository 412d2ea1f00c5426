package com.brarelix.MobileAcceleration_V5.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager
{

	private Object DbLock = new Object();

	private DBHelper helper;
	private SQLiteDatabase db;


	public DBManager(Context context)
	{
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * add a group of items
	 * 
	 * @param apps
	 *            the package names of the items to add
	 * @param initDays
	 *            the initial days value of each item
	 */
	public void add(List<String> apps, int initDays)
	{
		if (apps == null)
		{
			return;
		}
		synchronized (DbLock)
		{
			db.beginTransaction();
			try
			{
				for (String s : apps)
				{
					db.execSQL("INSERT INTO apps SELECT null, ?, ? WHERE NOT EXISTS (SELECT 1 FROM apps WHERE packagename = ?)", new Object[] { s, initDays, s });
				}
				db.setTransactionSuccessful();
			} finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * update the items information
	 * 
	 * @param person
	 *            the package name of the item to update
	 * @param days
	 *            the new days information
	 */
	public void updateUsedInfo(String person, int days)
	{
		synchronized (DbLock)
		{
			ContentValues cv = new ContentValues();
			cv.put("days", days);
			if (db.update("apps", cv, "packagename = ?", new String[] { person }) == 0)
			{
				db.execSQL("INSERT INTO apps VALUES(null, ?, ?)", new Object[] { person, days });
			}
		}
	}

	public void updateAll(List<String> apps)
	{
		synchronized (DbLock)
		{
			Cursor c = queryTheCursor();
			if (c != null && c.moveToFirst())
			{
				try
				{
					do
					{
						String name = c.getString(c.getColumnIndex("packagename"));
						int days = c.getInt(c.getColumnIndex("days"));
						if (apps.contains(name))
						{
							apps.remove(name);
							days = 0;
						} else if (days < 0)
						{
							days = 1;
						} else
						{
							days++;
						}
						ContentValues cv = new ContentValues();
						cv.put("days", days);
						db.update("apps", cv, "packagename = ?", new String[] { name });
					} while (c.moveToNext());
					if (apps.size() > 0)
					{
						add(apps, 0);
					}
				} catch (Exception e)
				{
				} finally
				{
					c.close();
				}
			}
		}
		if (apps.size() > 0)
		{
			add(apps, 0);
		}
	}

	/**
	 * delete specific item. Only use name for delete
	 * 
	 * @param person
	 *            the item that need to delete
	 */
	public void deleteApp(String person)
	{
		synchronized (DbLock)
		{
			db.delete("apps", "packagename = ?", new String[] { String.valueOf(person) });
		}
	}

	/**
	 * 
	 * @return package names and their days
	 */
	public Map<String, Integer> query()
	{
		Map<String, Integer> list = new HashMap<String, Integer>();
		Cursor c = queryTheCursor();
		if (c != null && c.moveToFirst())
		{
			try
			{
				do
				{
					String name = c.getString(c.getColumnIndex("packagename"));
					int days = c.getInt(c.getColumnIndex("days"));
					if (!TextUtils.isEmpty(name))
					{
						list.put(name, days);
					}
				} while (c.moveToNext());
			} catch (Exception e)
			{
			} finally
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * query all apps
	 * 
	 * @return cursor over all rows of the apps table
	 */
	public Cursor queryTheCursor()
	{
		Cursor c = db.rawQuery("SELECT * FROM apps", null);
		return c;
	}

	/**
	 * query the apps whose days are at least the given value
	 * 
	 * @return package names and their days
	 */
	public Map<String, Integer> queryDays(int day)
	{
		Map<String, Integer> list = new HashMap<String, Integer>();
		Cursor c = db.rawQuery("SELECT * FROM apps where days >= "+day, null);
		if (c != null && c.moveToFirst())
		{
			try
			{
				do
				{
					String name = c.getString(c.getColumnIndex("packagename"));
					int days = c.getInt(c.getColumnIndex("days"));
					if (!TextUtils.isEmpty(name))
					{
						list.put(name, days);
					}
				} while (c.moveToNext());
			} catch (Exception e)
			{
			} finally
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * close database
	 */
	public void closeDB()
	{
		db.close();
	}
}
