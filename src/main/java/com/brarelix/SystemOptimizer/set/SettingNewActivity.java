/*
 * Shows a title-less settings screen and turns taps on five cells into navigation. onCreate
 * registers this activity as the click listener of each cell found in the layout. onClick then
 * dispatches on the view id to open the boot acceleration, home shortcut, my-app or uninstall
 * screen, or the feedback service.
 */
package com.brarelix.SystemOptimizer.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.brarelix.SystemOptimizer.AccelerateBootActivity;
import com.brarelix.SystemOptimizer.HomeShortcutActivity;
import com.brarelix.SystemOptimizer.MyAppActivity;
import com.brarelix.SystemOptimizer.R;
import com.brarelix.SystemOptimizer.WhitelistActivity;
import com.umeng.fb.UMFeedbackService;

public class SettingNewActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_new);

		// Each cell is null-checked, so a layout without that id leaves the cell inert instead of
		// throwing.
		View v = findViewById(R.id.one_line_left);
		if (v != null)
			v.setOnClickListener(this);

		v = findViewById(R.id.one_line_right);
		if (v != null)
			v.setOnClickListener(this);

		v = findViewById(R.id.two_line_left);
		if (v != null)
			v.setOnClickListener(this);

		v = findViewById(R.id.two_line_right);
		if (v != null)
			v.setOnClickListener(this);

		v = findViewById(R.id.three_line_left);
		if (v != null)
			v.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			// Any id not listed falls to default and does nothing.
			switch (v.getId()) {
			case R.id.one_line_left: {
				toAccelerateBootActivity();
				break;
			}
			case R.id.one_line_right: {
				toHomeShortcutActivity();
				break;
			}
			case R.id.two_line_left: {
				toMyAppActivity();
				break;
			}
			case R.id.two_line_right: {
				// Feedback opens the feedback library's own screen instead of an activity of this
				// app.
				toFeedBackActivity();
				break;
			}
			case R.id.three_line_left: {
				toUninstallActivity();
				break;
			}
			default:
				break;
			}
		}
	}

	private void toUninstallActivity() {
		Intent client = new Intent(this, UninstallActivity.class);
		startActivity(client);
	}

	private void toHomeShortcutActivity() {
		Intent client = new Intent(this, HomeShortcutActivity.class);
		startActivity(client);
	}

	private void toAccelerateBootActivity() {
		Intent client = new Intent(this, AccelerateBootActivity.class);
		startActivity(client);
	}

	private void toMyAppActivity() {
		Intent client = new Intent(this, MyAppActivity.class);
		startActivity(client);
	}

	private void toFeedBackActivity() {
		UMFeedbackService.openUmengFeedbackSDK(this);
	}
	
	private void toWhitelistActivity() {
		Intent client = new Intent(this, WhitelistActivity.class);
		startActivity(client);
	}
}
