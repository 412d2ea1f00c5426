/*
 * Screen for viewing and changing a daily data-usage alert threshold and turning that alert on or
 * off. Both values live in shared preferences through Tools: "Flow_Day_Noti_Value" holds megabytes
 * as an int and "Flow_Day_Noti_Switch" holds the toggle. onResume reloads them, so the screen
 * shows stored state each time it returns to the foreground. Tapping the value row opens an edit
 * dialog only once "Flow_User_INIT" is true, a flag FlowMealSetting sets after saving a positive
 * monthly plan. Otherwise it posts a message to mHandler, which shows a toast.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

public class FlowDayNotiSetting extends Activity implements OnClickListener{
	
	private TextView tv_day_noti_value;
	private CheckBox cb_flow_day_noti;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView; Android rejects feature
		// requests made after content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.flow_day_noti_setting);
		// This inflates layout_title into the title bar, which is where btn_back and tv_title
		// below are looked up.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				FlowDayNotiSetting.this.finish();
			}});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.flow_setting_flow_day_noti_value_lable));
		
		View layout_day_noti_value = findViewById(R.id.layout_day_noti_value);
		layout_day_noti_value.setOnClickListener(this);
		
		cb_flow_day_noti = (CheckBox) findViewById(R.id.cb_flow_day_noti);
		tv_day_noti_value = (TextView) findViewById(R.id.tv_day_noti_value);
		// Each toggle is saved at once. setChecked in onResume also fires this listener when the
		// state differs, and it writes back the same stored value.
		cb_flow_day_noti.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Tools.saveSprBoolean(getApplicationContext(),
						"Flow_Day_Noti_Switch",isChecked);
			}

		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The default of 0 means unset. For example, a stored 50 displays as "50M", and 0 displays
		// the "not set" string.
		int dayNotiValue = Tools.getSprInt(getApplicationContext(),
				"Flow_Day_Noti_Value",0);
		if(dayNotiValue >0){
			tv_day_noti_value.setText(""+dayNotiValue+"M");
		}else{
			tv_day_noti_value.setText(getString(R.string.flow_not_setting));
		}
		boolean daySwitch = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Day_Noti_Switch",false);
		if(cb_flow_day_noti != null){
			cb_flow_day_noti.setChecked(daySwitch);
		}
	}
	/**
	 * The field is created when the activity is constructed on the main thread, so handleMessage
	 * runs there. The message contents are ignored, and any message shows the toast.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(FlowDayNotiSetting.this,getString(R.string.flow_check_first),
					Toast.LENGTH_SHORT).show();
		}
	};
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_day_noti_value:
			// the daily limit can only be edited once the monthly plan has been set
			boolean flow_init = Tools.getSprBoolean(getApplicationContext(),
					"Flow_User_INIT",false);
			if(flow_init){
				showEditDayFlowDialog();
			}else{
				mHandler.sendEmptyMessage(0);
			}
			break;
		}
	}
	private void showEditDayFlowDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.setOnDismissListener(new OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {}});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.day_noti_edit_dialog);
		final EditText edit_flow_day_noti_value = (EditText) dialog.findViewById(R.id.edit_flow_day_noti_value);
		int dayNotiValue = Tools.getSprInt(getApplicationContext(),
				"Flow_Day_Noti_Value",0);
		// This prefills the dialog with the current limit, or leaves it empty when none is stored.
		if(edit_flow_day_noti_value != null && dayNotiValue > 0){
			edit_flow_day_noti_value.setText(""+dayNotiValue);
		}else{
			edit_flow_day_noti_value.setText("");
		}
		dialog.show();
		final View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
		final View btn_dialog_ok = dialog.findViewById(R.id.btn_dialog_ok);
		btn_dialog_ok.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(edit_flow_day_noti_value!=null){
					try{
						String sdayNotiValue = edit_flow_day_noti_value.getText().toString();
						// Empty or non-numeric text makes Integer.valueOf throw
						// NumberFormatException. The catch swallows it, so nothing is saved, and
						// the dialog is still dismissed below.
						int idayNoti = Integer.valueOf(sdayNotiValue);
						// Only 1 to 1000 is accepted. "250" stores 250 and shows "250M". "0" or
						// "1500" takes the else branch, which logs the other event, clears the
						// field and keeps the previously stored value.
						if(tv_day_noti_value != null && idayNoti > 0 && idayNoti <= 1000){
							tv_day_noti_value.setText(""+idayNoti+"M");
							Tools.saveSprInt(getApplicationContext(),
									"Flow_Day_Noti_Value",idayNoti);
							MobclickAgent.onEvent(getApplicationContext(),
									"meiriliuliangtixing-kai");
						}else{
							MobclickAgent.onEvent(getApplicationContext(),
									"meiriliuliangtixing-guan");
							edit_flow_day_noti_value.setText("");
						}
					}catch(Exception e){}
				}
				// Dismissal runs whether the input was accepted, rejected or unparsable.
				if(dialog!= null){
					dialog.dismiss();
				}
			}});
		btn_dialog_cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(dialog!= null){
					dialog.dismiss();
				}
			}});
	}
}
