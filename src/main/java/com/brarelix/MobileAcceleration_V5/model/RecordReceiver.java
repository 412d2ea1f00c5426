package com.brarelix.MobileAcceleration_V5.model;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;

import com.brarelix.MobileAcceleration_V5.model.AddressHelper.AdrItem;
import com.brarelix.MobileAcceleration_V5.model.RecordManager.RecItem;

/**
 * 监视手机通话记录（WorkService 注册）：私密联系人的通话移入私密空间，来电或未接来电发出通知。
 */
public class RecordReceiver extends ContentObserver {
	private Context mContext;

	public RecordReceiver(Handler handler, Context context) {
		super(handler);
		mContext = context.getApplicationContext();
	}

	@Override
	public void onChange(boolean selfChange) {
		AddressHelper adrs = AddressHelper.getInstance(mContext);
		RecordManager rec = RecordManager.getInstance(mContext);
		for (RecItem r : rec.hideRec()) {
			AdrItem a = adrs.getAdr(r.mAddr.replace(" ", ""));
			if (r.mType != CallLog.Calls.OUTGOING_TYPE && a != null) {
				a.mNewRec++;
				adrs.notiNewMsg(a, false);
			}
			rec.post(RecordManager.NEW_REC, (int) r.mAId, r);
		}
	}
}
