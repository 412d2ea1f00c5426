/*
 * Dialog-style screen with an OK and a Cancel button. The boolean extra FLOW_WRONG_TYPE picks
 * which of two string resources fills the text view. OK turns mobile data off through
 * Tools.setMobileDataEnabled and closes the screen; Cancel only closes it.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

public class FlowUsedWrongDialogActivity extends Activity implements
		OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flowusedwrongdialog);

		// The default is false, so an intent without this extra shows flow_month_execed_lable.
		boolean FLOW_WRONG_TYPE = getIntent().getBooleanExtra(
				"FLOW_WRONG_TYPE", false);
		TextView tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
		View btn_dialog_ok = findViewById(R.id.btn_dialog_ok);
		View btn_dialog_cancel = findViewById(R.id.btn_dialog_cancel);
		if (tv_dialog_content != null) {
			if (FLOW_WRONG_TYPE) {
				tv_dialog_content
						.setText(getString(R.string.flow_day_execed_lable));
			} else {
				tv_dialog_content
						.setText(getString(R.string.flow_month_execed_lable));
			}
		}
		btn_dialog_cancel.setOnClickListener(this);
		btn_dialog_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_dialog_cancel:
			finish();
			break;
		case R.id.btn_dialog_ok:
			Tools.setMobileDataEnabled(getApplicationContext(), false);
			finish();
			break;

		default:
			break;
		}
	}

}
