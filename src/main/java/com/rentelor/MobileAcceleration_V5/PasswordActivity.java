package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 由私密联系人的新消息通知打开（"show id"、"from noti"）。从未设置密码，直接进入该联系人的消息。
 */
public class PasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(getIntent());
		i.setClass(this, PersonalActivity.class);
		startActivity(i);
		finish();
	}
}
