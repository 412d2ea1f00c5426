package com.brarelix.MobileAcceleration_V5.model;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.brarelix.MobileAcceleration_V5.model.AddressHelper.AdrItem;
import com.brarelix.MobileAcceleration_V5.model.SmsMng.SmsItem;

/**
 * Watches the phone's SMS store (WorkService registers it on content://sms): an
 * SMS of a private contact goes into the private space, a received one is
 * notified.
 */
public class SmsOutReceiver extends ContentObserver {
	private Context mContext;

	public SmsOutReceiver(Handler handler, Context context) {
		super(handler);
		mContext = context.getApplicationContext();
	}

	@Override
	public void onChange(boolean selfChange) {
		AddressHelper adrs = AddressHelper.getInstance(mContext);
		SmsMng sms = SmsMng.getInstance(mContext);
		for (SmsItem s : sms.hideSms()) {
			AdrItem a = adrs.getAdr(s.mAddr.replace(" ", ""));
			if (s.mType == 1 && a != null) {
				a.mNewSms++;
				adrs.notiNewMsg(a, true);
			}
			sms.post(SmsMng.NEW_SMS, (int) s.mAId, s);
		}
	}
}
