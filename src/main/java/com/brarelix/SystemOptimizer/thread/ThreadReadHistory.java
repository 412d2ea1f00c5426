/*
 * Reads the acceleration history from DBReadHistory on a background thread and posts it to the
 * handler: code 1129 first, then the list under 1135, or 1132 when no activity is given.
 */
package com.brarelix.SystemOptimizer.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.brarelix.SystemOptimizer.data.AccelerationHistory;
import com.brarelix.SystemOptimizer.data.DBReadHistory;

import java.util.LinkedList;

/**
 * 读取加速历史
 */
public class ThreadReadHistory extends Thread {
	private Handler handler;
	private Activity activity;

	public ThreadReadHistory(Activity activity, Handler handler) {
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public void run() {
		if (handler != null)
			handler.sendEmptyMessage(1129);
		if (activity != null) {
			DBReadHistory db = new DBReadHistory(
					activity.getApplicationContext());
			LinkedList<AccelerationHistory> data = db.getAllData();
			try {
				// A failure on close is only printed, and the data already read is still sent.
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null result becomes an empty list, so the receiver always finds a list in obj.
			if (data == null)
				data = new LinkedList<AccelerationHistory>();
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1135;
				msg.obj = data;
				handler.sendMessage(msg);
			} else {
				if (handler != null)
					handler.sendEmptyMessage(1132);
			}
		} else {
			if (handler != null)
				handler.sendEmptyMessage(1132);
		}

	}
}
