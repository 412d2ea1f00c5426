/*
 * Background thread that empties the acceleration history table through DBReadHistory. It sends
 * 1138 at start and 1144 when done, or 1141 when no activity was given.
 */
package com.brarelix.SystemOptimizer.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.brarelix.SystemOptimizer.data.DBReadHistory;

//清理加速历史纪录
public class ThreadClearHistory extends Thread{
	private Activity activity;
	private Handler handler;

	public ThreadClearHistory(final Activity activity,final Handler handler){
		this.handler = handler;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		//发送开始清理标志
		if(handler !=null){
			handler.sendEmptyMessage(1138);
		}
		if(activity!=null){
			DBReadHistory readDB = new DBReadHistory(activity.getApplicationContext());
			// clearData swallows database errors, so 1144 is sent even if nothing was deleted.
			readDB.clearData();
			try {
				readDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			//清理成功
			if(handler !=null){
				Message msg = handler.obtainMessage();
				msg.what= 1144;
				handler.sendMessage(msg);
				// Returning here skips the failure message below.
				return;
			}
		}
			//清理失败
			if(handler !=null){
				handler.sendEmptyMessage(1141);
			}
	}
}
