/*
 * Keeps daily network traffic totals in a SQLite table flowMonth inside "flow.dat", with one row
 * per day and type. Type 0 holds the regular counters and type 1 the values read by
 * getShutDownFlow. A single shared instance is created through getInstance. Every method opens the
 * database, runs its statement inside a transaction, then ends the transaction and closes the
 * cursor and database in a finally block. All exceptions are printed and swallowed, so reads fall
 * back to zeros or empty results. Dates come from SQLite date('now','localtime') as YYYY-MM-DD
 * text, so the plain text comparisons in the queries order days correctly.
 */
package com.brarelix.MobileAcceleration_V5.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarelix.MobileAcceleration_V5.domain.FlowStatis;
import com.brarelix.MobileAcceleration_V5.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class FlowStatisDao extends SQLiteOpenHelper {
	private static FlowStatisDao instance = null;

	/**
	 * Synchronized, so concurrent first calls still create only one helper.
	 */
	public static synchronized FlowStatisDao getInstance(Context ctx) {
		if (instance == null) {
			instance = new FlowStatisDao(ctx);
		}
		return instance;
	}

	private FlowStatisDao(Context context) {
		super(context, "flow.dat", null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		// The readers fetch columns by index (0 id, 1 time, 2 flowrx, 3 flowtx, 4 type), so this
		// column order must not change.
		String fsql = "create table flowMonth (id integer primary key autoincrement,time date not null ,flowrx integer ,flowtx integer, type integer)";
		db.execSQL(fsql);
	}

	/**
	 * Empty because the schema exists only at version 1; raising the version in the constructor
	 * needs migration code here.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Overwrites today's totals for the given type rather than adding to them, so callers pass
	 * running totals. The existence check and the write share one transaction.
	 */
	public void insertOrUpdateDayFlow(long flowrx, long flowtx, String type) {
		SQLiteDatabase db = null;
		Cursor curs = null;
		String sql = "select * from flowMonth where time = date('now','localtime') and type=?";
		try {
			db = this.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				curs = db.rawQuery(sql, new String[] { type });
				if (curs.getCount() <= 0) {
					String insertstr = "insert into flowMonth(time,flowrx,flowtx,type) values(date('now','localtime'),?,?,?)";
					db.execSQL(insertstr, new Object[] { flowrx, flowtx, type });
				} else {
					String updatestr = "update flowMonth set flowrx=?,flowtx=? where time = date('now','localtime') and type=?";
					db.execSQL(updatestr, new Object[] { flowrx, flowtx, type });
				}

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
				if (curs != null) {
					curs.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns {rx, tx} for today's type-0 row, or {0, 0} when none exists. If several rows match,
	 * the last one read wins.
	 */
	public long[] getCurDayFlow() {
		long[] result = new long[2];
		SQLiteDatabase db = null;
		Cursor curs = null;
		String sql = "select * from flowMonth where time = date('now','localtime') and type=?";
		try {
			db = this.getReadableDatabase();
			if (db != null) {
				db.beginTransaction();
				curs = db.rawQuery(sql, new String[] { "0" });
				while (curs.moveToNext()) {
					int id = curs.getInt(0);
					String time = curs.getString(1);
					long flowrx = curs.getLong(2);
					long flowtx = curs.getLong(3);
					int type = curs.getInt(4);
					result[0] = flowrx;
					result[1] = flowtx;
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
				if (curs != null) {
					curs.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Builds its SQL by direct concatenation of datestart. Rows are summed only when
	 * startDay.isAfter(md) holds for the row's date, on top of the SQL date range.
	 */
	public long[] getFlowByTime(String datestart) {
		Tools.MyDate startDay = new Tools.MyDate(datestart);
		long[] result = new long[2];
		SQLiteDatabase db = null;
		Cursor curs = null;
		long totalRx = 0;
		long totalTx = 0;
		String sql = "select * from flowMonth where type=0 and time >= date("
				+ datestart + ") and time <= date('now','localtime')";
		try {
			db = this.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				curs = db.rawQuery(sql, null);
				while (curs.moveToNext()) {
					int id = curs.getInt(0);
					String time = curs.getString(1);
					Tools.MyDate md = new Tools.MyDate(time);
					if (startDay.isAfter(md)) {
						long flowrx = curs.getLong(2);
						long flowtx = curs.getLong(3);
						totalRx += flowrx;
						totalTx += flowtx;
					}
				}
				db.setTransactionSuccessful();
				result[0] = totalRx;
				result[1] = totalTx;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
				if (curs != null) {
					curs.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Returns one FlowStatis per type-0 day from datestart up to today, each holding rx plus tx as
	 * used flow. The running totals are only logged and are not returned.
	 */
	public List<FlowStatis> getOldFlowByTime(String datestart) {
		SQLiteDatabase db = null;
		Cursor curs = null;
		List<FlowStatis> flowStatiss = new ArrayList<FlowStatis>();

		long totalRx = 0;
		long totalTx = 0;
		// Unlike getFlowByTime, this wraps datestart in quotes, so a date string such as
		// 2020-01-31 reaches date() as text.
		String sql = "select * from flowMonth where type=0 and time >= date('"
				+ datestart + "') and time <= date('now','localtime')";
		Tools.LogD("getFlowByTime sql :" + sql + datestart);
		try {
			db = this.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				curs = db.rawQuery(sql, null);
				while (curs.moveToNext()) {
					int id = curs.getInt(0);
					String time = curs.getString(1);
					long flowrx = curs.getLong(2);
					long flowtx = curs.getLong(3);
					int type = curs.getInt(4);
					FlowStatis flow = new FlowStatis();
					flow.setDate(time);
					flow.setUsedFlow(flowrx + flowtx);
					flowStatiss.add(flow);

					totalRx += flowrx;
					totalTx += flowtx;

					Tools.LogD("getOldFlowByTime totalRx :" + totalRx);
					Tools.LogD("getOldFlowByTime totalTx :" + totalTx);
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
				if (curs != null) {
					curs.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
		}

		return flowStatiss;
	}

	/**
	 * Sums rx and tx over every type-0 row dated before today; with no such rows the result is {0,
	 * 0}.
	 */
	public long[] getTotalOldFlow() {
		long[] result = new long[2];
		SQLiteDatabase db = null;
		Cursor curs = null;
		long totalRx = 0;
		long totalTx = 0;
		String sql = "select * from flowMonth where time < date('now','localtime') and type=?";
		try {
			db = this.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				curs = db.rawQuery(sql, new String[] { "0" });
				while (curs.moveToNext()) {
					int id = curs.getInt(0);
					String time = curs.getString(1);
					long flowrx = curs.getLong(2);
					long flowtx = curs.getLong(3);
					int type = curs.getInt(4);
					totalRx += flowrx;
					totalTx += flowtx;
				}
				db.setTransactionSuccessful();
				result[0] = totalRx;
				result[1] = totalTx;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
				if (curs != null) {
					curs.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * Reads today's type-1 row the same way getCurDayFlow reads type 0, returning {0, 0} when
	 * absent.
	 */
	public long[] getShutDownFlow() {
		long[] result = new long[2];
		SQLiteDatabase db = null;
		Cursor curs = null;
		String sql = "select * from flowMonth where time = date('now','localtime') and type=?";
		try {
			db = this.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				curs = db.rawQuery(sql, new String[] { "1" });
				while (curs.moveToNext()) {
					int id = curs.getInt(0);
					String time = curs.getString(1);
					long flowrx = curs.getLong(2);
					long flowtx = curs.getLong(3);
					int type = curs.getInt(4);
					result[0] = flowrx;
					result[1] = flowtx;
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
				if (curs != null) {
					curs.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Removes rows of every type dated before today, so getTotalOldFlow and getOldFlowByTime
	 * return nothing afterwards until new days accumulate.
	 */
	public void delOtherDayFlow() {
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			if (db != null) {
				db.beginTransaction();
				String insertstr = "delete from flowMonth where time < date('now','localtime')";
				db.execSQL(insertstr);

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears all rows of both types, including today's, so the next insertOrUpdateDayFlow call
	 * inserts fresh rows.
	 */
	public void delAllFlow() {
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			if (db != null) {
				db.beginTransaction();
				String insertstr = "delete from flowMonth";
				db.execSQL(insertstr);

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
