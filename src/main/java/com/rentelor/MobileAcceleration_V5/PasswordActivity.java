package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the new-message notification of a private contact ("show id",
 * "from noti"). No password is ever set, so it leads straight on to the
 * contact's messages.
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
