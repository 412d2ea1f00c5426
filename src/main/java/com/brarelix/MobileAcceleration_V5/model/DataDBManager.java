/*
 * Stores per-day mobile data usage (sent and received bytes) in SQLite and answers per-day,
 * month-to-date and since-a-date queries. Every day value passes through getMonthDate to become
 * local midnight, so writes and reads for the same calendar day address the same row. Writes are
 * serialised on a private lock, while reads use the shared database opened in the constructor,
 * which stays usable until closeDB is called.
 */
package com.brarelix.MobileAcceleration_V5.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brarelix.MobileAcceleration_V5.domain.FlowStatis;
import com.brarelix.MobileAcceleration_V5.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataDBManager  {
	
	private DataDBHelper helper;
	private SQLiteDatabase db;
	private Object DbLock = new Object();
	private Context mContext;

	public DataDBManager(Context context) {
		mContext = context;
		helper = new DataDBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Truncates a millisecond timestamp to local midnight of its day, or of the 1st of its month
	 * when getWhole is true. The divide-and-multiply drops leftover milliseconds, so 12:34:56.789
	 * on the 15th becomes 00:00:00.000 on the 15th, or on the 1st with getWhole.
	 */
	private long getMonthDate(long day, boolean getWhole) {
		Date c = new Date(day);
		c.setHours(0);
		c.setMinutes(0);
		c.setSeconds(0);
		
		if(getWhole)
			c.setDate(1);
		
		return ((c.getTime() / 1000) * 1000);
	}

	public void closeDB() {
		db.close();
	}

	/**
	 * Upserts one day: it first tries to update that day's row and inserts only when no row
	 * matched. In the update path, negative counts are stored as 0.
	 */
	public void update(long day, long tx, long rx) {

		synchronized (DbLock) {
			
			long date = getMonthDate(day, false);

			ContentValues cv = new ContentValues();
			if (tx > 0)
				cv.put("tx", tx);
			else
				cv.put("tx", 0);

			if (rx > 0)
				cv.put("rx", rx);
			else
				cv.put("rx", 0);

			// Overwrites rather than accumulates, so each call must pass the day's full totals.
			int r = db.update("data", cv, "day = ?", new String[] { date + "" });
			if (r <= 0) {
				db.beginTransaction();
				try {
					db.execSQL("INSERT INTO data VALUES(null, ?, ?, ?)",
							new Object[] { date, tx, rx });
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	public void deleteApp(long day) {

		synchronized (DbLock) {
			db.delete("data", "day = ?", new String[] { getMonthDate(day, false) + "" });
		}
	}

	/**
	 * Returns {tx, rx} for the day, taken from columns 2 and 3 in table order, or {0, 0} when no
	 * row exists or the read fails.
	 */
	public long[] getDayFlow(long day) {
		String sql = "select * from data where day = " + getMonthDate(day, false);
		Cursor c = db.rawQuery(sql, null);

		try {
			if (c != null && c.moveToFirst()) {
				long flowtx = c.getLong(2);
				long flowrx = c.getLong(3);
				return new long[] { flowtx, flowrx };
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}

		return new long[2];
	}

	/**
	 * Sums tx+rx from the 1st of monthDay's month onward and stops at the first row whose day
	 * equals monthDay's own day, so that day is excluded. When a positive used amount is saved and
	 * its date falls after the month start, counting starts at that date and the saved amount is
	 * added to the total.
	 */
	public long getMonthFlow(long monthDay) {
		long setFlow = Tools.getSprLong(mContext, "Flow_User_Old_Used_Flow", 0);
		String sDate = Tools.getSprStr(mContext, "Flow_Month_Add_Day", "");
		Date setDay = new Date();
		// With no saved date, setDay stays at the current time, so a positive saved amount moves
		// the start of counting to today.
		if(!TextUtils.isEmpty(sDate)){
			int y = sDate.indexOf('-');
			if(y > 0){
				setDay.setYear(Integer.valueOf(sDate.substring(0, y)) - 1900);// 系统起始为1900年
				int m = sDate.indexOf('-', y + 1);
				if(m > y){
					setDay.setMonth(Integer.valueOf(sDate.substring(y + 1, m)) - 1);// 系统起始为0
					setDay.setDate(Integer.valueOf(sDate.substring(m + 1, sDate.length())));
				}
			}
		}
		
		long fromDate = getMonthDate(monthDay, true);//从整月开争取
		boolean addSet = false;
		if(setFlow > 0 && setDay.getTime() > fromDate){
			fromDate = getMonthDate(setDay.getTime(), false);//从设置流量的那天起准确计算
			addSet = true;
		}
		
		String sql = "select * from data where day >= " + fromDate;
		Cursor c = db.rawQuery(sql, null);
		long total = 0;
		
		if(addSet && setFlow > 0)
			total += setFlow;

		try {
			if (c != null && c.moveToFirst()) {
				do {
					if (getMonthDate(monthDay, false) == c.getLong(1))
						break;

					total += (c.getLong(2) + c.getLong(3));

				} while (c.moveToNext());

			}
		} catch (Exception e) {
		} finally {
			c.close();
		}

		return total;
	}

	/**
	 * Builds chart entries from the 1st of startDay's month onward, labelled "MM.dd". Each row is
	 * inserted at index 0, so the list runs in reverse of cursor order. After the loop, every
	 * entry is stamped with the largest daily tx+rx seen.
	 */
	public List<FlowStatis> getStatisFrom(long startDay) {
		String sql = "select * from data where day >= " + getMonthDate(startDay, true);
		Cursor c = db.rawQuery(sql, null);
		long maxFlow = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
		List<FlowStatis> l = new ArrayList<FlowStatis>();

		try {
			if (c != null && c.moveToFirst()) {
				do {
					long date = c.getLong(1);
					long flow = (c.getLong(2) + c.getLong(3));
					
					if(flow > maxFlow)
						maxFlow = flow;
					
					FlowStatis fs = new FlowStatis();
					fs.setDate(dateFormat.format(new Date(date)));
					fs.setUsedFlow(flow);
					
					l.add(0, fs);

				} while (c.moveToNext());
			}
			
			for(FlowStatis fs : l){
				fs.setMaxFlow(maxFlow);
			}
		} catch (Exception e) {
		} finally {
			c.close();
		}

		return l;
	}
}
