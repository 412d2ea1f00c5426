/*
 * Background thread that clears browser history through Browser.clearHistory and reports how many
 * rows of the bookmarks provider disappeared. It sends 1147 at start. It then sends 1153 with the
 * removed count in arg1, or 1150 if the context is missing or either count query returns no
 * cursor.
 */
package com.brarelix.SystemOptimizer.thread;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Browser;

//清理浏览器书签
public class ThreadClearBrowser extends Thread{
private Context context;
private Handler handler;

public ThreadClearBrowser(final Context context,final Handler handler){
	this.handler = handler;
	this.context = context;
}

@Override
public void run() {
	Looper.prepare();
	//发送清理开始标志
	if(handler!=null){
		handler.sendEmptyMessage(1147);
	}
	if(context!=null){
		//获得的浏览器中剩共几条书签
		int oldBookmarks = getAllBookmark();
		if(oldBookmarks!=-1){
			int nowBookmarks = clearAllBookmark();
			if(nowBookmarks!=-1){
				//success
				if(handler!=null){
					Message msg = handler.obtainMessage();
					msg.what = 1153;
					// The count before minus the count after: with 20 rows before and 5 after,
					// arg1 is 15.
					msg.arg1 = oldBookmarks-nowBookmarks;
					handler.sendMessage(msg);
					// Returning here keeps the failure message below from following a success.
					return;
				}
			}
		}
	}
	//发送清理失败标志
	if(handler!=null){
		handler.sendEmptyMessage(1150);
	}
}

private int getAllBookmark(){
	Cursor mCur=context.getContentResolver().query(
			Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION, null, null, null);
	int count = -1;
	if (mCur != null) {  
		count = mCur.getCount(); 
		mCur.close();
	}
	return count;
}

private int clearAllBookmark(){
	Browser.clearHistory(context.getContentResolver());
	return getAllBookmark();
}
}
