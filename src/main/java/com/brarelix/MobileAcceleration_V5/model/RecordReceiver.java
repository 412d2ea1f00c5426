package com.brarelix.MobileAcceleration_V5.model;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;

import com.brarelix.MobileAcceleration_V5.model.AddressHelper.AdrItem;
import com.brarelix.MobileAcceleration_V5.model.RecordManager.RecItem;

/**
 * Watches the phone's call log (WorkService registers it): a call of a private
 * contact goes into the private space, an incoming or missed one is notified.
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
