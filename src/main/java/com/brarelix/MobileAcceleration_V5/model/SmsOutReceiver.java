package com.brarelix.MobileAcceleration_V5.model;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.brarelix.MobileAcceleration_V5.model.AddressHelper.AdrItem;
import com.brarelix.MobileAcceleration_V5.model.SmsMng.SmsItem;

/**
 * 监视手机短信库（WorkService 在 content://sms 上注册）：私密联系人的短信移入私密空间，收到的短信发出通知。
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
