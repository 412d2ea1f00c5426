package com.brarelix.MobileAcceleration_V5.tool;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

public class MsgManager {
	public static final int FLAG_BACK_TO_HOME = 9001;
	
	private Context mContext = null;
	private static MsgManager mMsgManager = null;
	private ArrayList<Handler> mObservers = null;

	private MsgManager(Context context) {
		mContext = context;
		mObservers = new ArrayList<Handler>();
	}

	public static MsgManager getInstance(Context context) {
		if (mMsgManager == null && context != null) {
			mMsgManager = new MsgManager(context);
			return mMsgManager;
		} else {
			return mMsgManager;
		}
	}

	public void registHandler(Handler handler) {
		if (handler != null && mObservers != null && !mObservers.contains(handler)) {
			mObservers.add(handler);
		}
	}

	public void unregistHandler(Handler handler) {
		if (handler != null && mObservers != null && mObservers.contains(handler)) {
			mObservers.remove(handler);
		}
	}
	
	public void sendMsg(int flag) {
		if(mObservers != null){
			Iterator<Handler> iterator = mObservers.iterator();
			while(iterator.hasNext()){
				Handler handler = iterator.next();
				handler.removeMessages(flag);
				handler.sendEmptyMessage(flag);
			}
		}
	}
}
