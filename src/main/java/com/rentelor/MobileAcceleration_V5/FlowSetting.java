/*
 * Shows and edits the mobile-data monitoring settings. Every value lives in stored preferences
 * read and written through Tools: setSettingValue copies them into the views on each resume, and
 * click, check and Handler callbacks write them back. The data plan, start day and auto-check rows
 * open pickers or dialogs that report back to mHandler with the preference key in msg.obj and the
 * chosen number in msg.arg1. The SMS dialog keeps its own country, city, operator and plan-type
 * indices, validates the query text and number, and sends through SmsMng. A send-result receiver
 * is registered from resume until destroy.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.model.SimDataManager;
import com.brarelix.MobileAcceleration_V5.model.SmsMng;
import com.brarelix.MobileAcceleration_V5.model.SmsMng.SmsSendOb;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.widget.SelectDialog;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Two listener roles: onClick handles user taps on rows and checkboxes, while onCheckedChanged
 * sees every state change, including ones made by setChecked in setSettingValue.
 */
public class FlowSetting extends Activity implements OnClickListener,
		OnCheckedChangeListener {

	private TextView tv_flow_day_noti_value;
	private TextView tv_flow_month_noti_value;
	private CheckBox cb_flow_listener;
	private View layout_flow_setting_other;
	private CheckBox cb_flow_window;
	/**
	 * Labels for the month start day: a stored day d (1-based) is shown as mDates[d - 1], and a
	 * picked index i is saved as i + 1.
	 */
	private String[] mDates = null;

	private TextView tv_flow_meal_value, tv_flow_start_day, tv_flow_auto_day;
	/**
	 * Labels for the auto-check choice; the stored value is used directly as an index into this
	 * array.
	 */
	private String[] mAutoDays = null;
	private View mMealSet, mMealStart, mMealAuto;

	private CheckBox cb_flow_window_gone;

	private CheckBox cb_flow_window_dismove;

	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so it applies when the window is built;
		// requestWindowFeature must precede setContentView, and setFeatureInt must follow it, or
		// the custom title bar is not applied.
		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.flow_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_title);

		mDates = getResources().getStringArray(R.array.array_date);
		mAutoDays = getResources().getStringArray(R.array.array_auto_check);

		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.flow_setting_lable));

		View layout_setting_flow_meal = findViewById(R.id.layout_setting_flow_meal);
		layout_setting_flow_meal.setOnClickListener(this);

		View layout_flow_day_noti = findViewById(R.id.layout_flow_day_noti);
		layout_flow_day_noti.setOnClickListener(this);
		View layout_flow_month_noti = findViewById(R.id.layout_flow_month_noti);
		layout_flow_month_noti.setOnClickListener(this);

		mMealSet = findViewById(R.id.flow_meal_set);
		mMealStart = findViewById(R.id.flow_meal_day_set);
		mMealAuto = findViewById(R.id.flow_meal_auto_set);
		mMealSmsSet = findViewById(R.id.flow_meal_sms_set);
		mMealSet.setOnClickListener(this);
		mMealStart.setOnClickListener(this);
		mMealAuto.setOnClickListener(this);
		mMealSmsSet.setOnClickListener(this);

		tv_flow_meal_value = (TextView) findViewById(R.id.setting_meal_set);
		tv_flow_start_day = (TextView) findViewById(R.id.setting_meal_day);
		tv_flow_auto_day = (TextView) findViewById(R.id.setting_meal_auto);

		tv_flow_day_noti_value = (TextView) findViewById(R.id.tv_flow_day_noti_value);
		tv_flow_month_noti_value = (TextView) findViewById(R.id.tv_flow_month_noti_value);

		// This checkbox gets both listeners, but onCheckedChanged returns early for it, so the
		// switch is saved only in onClick, which fires on taps and not when setSettingValue calls
		// setChecked.
		cb_flow_listener = (CheckBox) findViewById(R.id.cb_flow_listener);
		cb_flow_listener.setOnCheckedChangeListener(this);
		cb_flow_listener.setOnClickListener(this);

		cb_flow_window = (CheckBox) findViewById(R.id.cb_flow_window);
		cb_flow_window.setOnClickListener(this);


		// Only a checked-change listener here, so setSettingValue's setChecked writes the stored
		// value straight back under the same key.
		cb_flow_window_gone = (CheckBox) findViewById(R.id.cb_flow_window_gone);
		cb_flow_window_gone.setOnCheckedChangeListener(this);

		cb_flow_window_dismove = (CheckBox) findViewById(R.id.cb_flow_window_dismove);
		// Saved only on tap, in onClick.
		cb_flow_window_dismove.setOnClickListener(this);
		layout_flow_setting_other = findViewById(R.id.layout_flow_setting_other);
	}

	/**
	 * Non-null exactly while registered: onResume registers it at most once, and onDestroy
	 * unregisters it and clears the field.
	 */
	private SmsSendOb mSmsSendReceiver;
	private View mMealSmsSet;

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so values changed in the meal, day and month child activities
		// show on return.
		setSettingValue();

		// The null check keeps repeated onResume calls from registering the same receiver twice.
		if (mSmsSendReceiver == null) {
			mSmsSendReceiver = new SmsSendOb();
			registerReceiver(mSmsSendReceiver, new IntentFilter(
					SmsMng.SENT_SMS_ACTION));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSmsSendReceiver != null) {
			unregisterReceiver(mSmsSendReceiver);
			mSmsSendReceiver = null;
		}
	}

	/**
	 * Reads each setting with its own default and pushes it into its view; a value outside its
	 * valid range leaves the view's current text in place.
	 */
	private void setSettingValue() {
		boolean flowEnable = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Listen_Switch", true);
		if (cb_flow_listener != null) {
			cb_flow_listener.setChecked(flowEnable);
		}
		if (layout_flow_setting_other != null) {
			// When monitoring is off the remaining settings block is hidden entirely.
			if (!flowEnable) {
				layout_flow_setting_other.setVisibility(View.GONE);
			} else {
				layout_flow_setting_other.setVisibility(View.VISIBLE);
			}
		}


		boolean window_switch = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Window_Switch", true);
		if (cb_flow_window != null) {
			cb_flow_window.setChecked(window_switch);
		}

		boolean window_auto_gone = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Window_AUTO_GONE", false);
		if (cb_flow_window_gone != null) {
			cb_flow_window_gone.setChecked(window_auto_gone);
		}
		boolean dismove = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Window_dismove", false);
		if (cb_flow_window_dismove != null) {
			cb_flow_window_dismove.setChecked(dismove);
		}

		long flow_meal_value = Tools.getSprLong(getApplicationContext(),
				"Flow_Month_Meal", 0);
		// The plan is stored in bytes, and 0 or less means not set; for example 500 MB is stored
		// as 524288000 and formatted by getFlowString.
		if (flow_meal_value > 0) {
			tv_flow_meal_value.setText(Tools.getFlowString(flow_meal_value));
		} else {
			tv_flow_meal_value.setText(R.string.flow_not_setting);
		}
		int flow_start_day = Tools.getSprInt(getApplicationContext(),
				"Flow_Month_Start_Day", 1);
		// Days 1 to 31 map to indices 0 to 30; the default 1 shows mDates[0].
		if (flow_start_day > 0 && flow_start_day < 32) {
			tv_flow_start_day.setText(mDates[flow_start_day - 1]);
		}

		int flow_auto_check = Tools.getSprInt(getApplicationContext(),
				"check auto", 3);
		// Default 3 is used directly as an index, and only if it lies inside mAutoDays.
		if (flow_auto_check >= 0 && flow_auto_check < mAutoDays.length) {
			tv_flow_auto_day.setText(mAutoDays[flow_auto_check]);
		}

		int dayNotiValue = Tools.getSprInt(getApplicationContext(),
				"Flow_Day_Noti_Value", 0);
		boolean daySwitch = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Day_Noti_Switch", false);
		// With the switch on but a value of 0, the text is left unchanged; with 25 it shows "25M".
		if (daySwitch) {
			if (dayNotiValue > 0) {
				tv_flow_day_noti_value.setText(dayNotiValue + "M");
			}
		} else {
			tv_flow_day_noti_value.setText(R.string.flow_close_lable);
		}

		boolean monthSwitch = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Month_Noti_Switch", false);
		// Default 90 shows "90%"; a negative stored value leaves the text unchanged.
		if (monthSwitch) {
			if (tv_flow_month_noti_value != null) {

				int prcValue = Tools.getSprInt(getApplicationContext(),
						"Flow_Month_Noti_Value", 90);
				if (prcValue >= 0) {
					tv_flow_month_noti_value.setText(prcValue + "%");
				}
			}
		} else {
			tv_flow_month_noti_value.setText(R.string.flow_close_lable);
		}

	}

	private void toFlowMealSetting() {
		Intent intent = new Intent(FlowSetting.this, FlowMealSetting.class);
		startActivity(intent);
	}

	private void toFlowMonthSetting() {
		Intent intent = new Intent(FlowSetting.this, FlowMonthNotiSetting.class);
		startActivity(intent);
	}

	private void toFlowDaySetting() {
		Intent intent = new Intent(FlowSetting.this, FlowDayNotiSetting.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_flow_listener:

			try {
				// Reads the state after the tap has already toggled it.
				final boolean isChecked = cb_flow_listener.isChecked();
				Tools.saveSprBoolean(getApplicationContext(),
						"Flow_Listen_Switch", isChecked);

				if (layout_flow_setting_other != null) {
					// Switching off also resets Flow_User_Old_Used_Flow to 0 and stores the
					// current MyDate string under Flow_Month_Add_Day.
					if (!isChecked) {
						MobclickAgent.onEvent(getApplicationContext(),
								"liuliangjiankong-guan");
						layout_flow_setting_other.setVisibility(View.GONE);
						Tools.saveSprLong(getApplicationContext(),
								"Flow_User_Old_Used_Flow", 0);
						Tools.saveSprStr(getApplicationContext(),
								"Flow_Month_Add_Day",
								new Tools.MyDate().toString());
					} else {
						layout_flow_setting_other.setVisibility(View.VISIBLE);
						MobclickAgent.onEvent(getApplicationContext(),
								"liuliangjiankong-kai");
					}
				}

				// WorkService is started in both branches, after the switch is saved, so the new
				// value is stored before the service starts.
				Intent i1 = new Intent(FlowSetting.this, WorkService.class);
				startService(i1);
			} catch (Exception e) {
			}
			break;
		case R.id.layout_setting_flow_meal:
			toFlowMealSetting();
			break;
		case R.id.flow_meal_set:
			showMealSet();
			break;
		case R.id.flow_meal_day_set:
			// SelectDialog gets the preference key and mHandler; the handler matches the result on
			// that key in msg.obj.
			new SelectDialog(FlowSetting.this, "Flow_Month_Start_Day",
					mDates, R.string.flow_setting_flow_meal_day_value,
					mHandler).show();
			break;
		case R.id.flow_meal_auto_set:
			new SelectDialog(FlowSetting.this, "check auto", mAutoDays,
					R.string.sim_setting_auto_title, mHandler).show();
			break;
		case R.id.flow_meal_sms_set:
			showMsgSetDialog();
			break;
		case R.id.layout_flow_day_noti:
			toFlowDaySetting();
			break;
		case R.id.layout_flow_month_noti:
			toFlowMonthSetting();
			break;
		case R.id.cb_flow_window:
			try {
				final boolean isChecked = cb_flow_window.isChecked();
				if (isChecked) {
					MobclickAgent.onEvent(getApplicationContext(),
							"liuliangxuanfuchuang-kai");
				} else {
					MobclickAgent.onEvent(getApplicationContext(),
							"liuliangxuanfuchuang-guan");
				}
				// The switch is saved and WorkService started in both branches, just as for the
				// listener switch.
				Tools.saveSprBoolean(getApplicationContext(),
						"Flow_Window_Switch", isChecked);
				Intent i1 = new Intent(FlowSetting.this, WorkService.class);
				startService(i1);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.cb_flow_window_dismove:
			boolean check = cb_flow_window_dismove.isChecked();
			Tools.saveSprBoolean(getApplicationContext(),
					"Flow_Window_dismove", check);
			break;
		}
	}

	/**
	 * Receives picker results, where obj is a key and arg1 the chosen index; meal values from
	 * showMealSet, where arg1 is in MB; and messages as a registered SmsMng observer. what 24022
	 * and a null obj are both ignored, and each key is tested independently.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 24022) {
				return;
			}
			if (msg.obj == null) {
				return;
			}
			String r = msg.obj.toString();
			// Only a positive arg1 is applied; the cast to long before the shift keeps large
			// values such as 4096 << 20, which needs more than 32 bits, from overflowing int.
			if (r.equals("Flow_Month_Meal") && msg.arg1 > 0) {
				// meal value is entered in MB and stored in bytes
				Tools.saveSprLong(FlowSetting.this, "Flow_Month_Meal",
						(long) msg.arg1 << 20);
				tv_flow_meal_value.setText(Tools.getFlowString((long) msg.arg1 << 20));
				Tools.saveSprBoolean(getApplicationContext(),
						"Flow_User_INIT", true);

				// Setting a plan also enables both alerts: a daily threshold of arg1 / 20 MB (500
				// gives 25) and a monthly threshold of 90%.
				Tools.saveSprBoolean(getApplicationContext(),
						"Flow_Day_Noti_Switch", true);

				Tools.saveSprBoolean(getApplicationContext(),
						"Flow_Month_Noti_Switch", true);
				Tools.saveSprInt(getApplicationContext(), "Flow_Day_Noti_Value",
						msg.arg1 / 20);
				Tools.saveSprInt(getApplicationContext(),
						"Flow_Month_Noti_Value", 90);
			}
			// Index i in 0..30 is shown as mDates[i] and stored as i + 1, matching the d - 1 read
			// in setSettingValue.
			if (r.equals("Flow_Month_Start_Day") && msg.arg1 >= 0
					&& msg.arg1 < 31) {
				tv_flow_start_day.setText(mDates[msg.arg1]);
				Tools.saveSprInt(FlowSetting.this, "Flow_Month_Start_Day",
						msg.arg1 + 1);
			}
			// Unlike the start day, the auto-check choice is stored as the raw index.
			if (r.equals("check auto") && msg.arg1 >= 0
					&& msg.arg1 < mAutoDays.length) {
				Tools.saveSprInt(getApplicationContext(), "check auto",
						msg.arg1);
				tv_flow_auto_day.setText(mAutoDays[msg.arg1]);

			}
		};
	};

	/**
	 * Dialog for entering the monthly plan in MB; the result goes through mHandler rather than
	 * being saved here directly.
	 */
	private void showMealSet() {
		final Dialog dialog = new Dialog(FlowSetting.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.meal_setting_new);

		final EditText meal = (EditText) dialog
				.findViewById(R.id.meal_edit_month);
		TextView cancel = (TextView) dialog.findViewById(R.id.meal_btn_cancel);

		final TextView next = (TextView) dialog.findViewById(R.id.meal_btn_next);
		next.setText(R.string.secret_add_ok);

		// The OK button starts unclickable because the field is empty, and the watcher enables it
		// only while text is present.
		next.setClickable(false);
		meal.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					next.setClickable(false);
				} else {
					next.setClickable(true);
				}
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String value = meal.getText().toString();
				if (!TextUtils.isEmpty(value)) {

					// Parsed as long but passed as int in arg1; sendMessage queues the message, so
					// the handler runs after this click returns and the dialog is dismissed.
					long m = Long.parseLong(value);
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.obj = "Flow_Month_Meal";
					msg.arg1 = (int) m;
					mHandler.sendMessage(msg);

					Tools.saveSprBoolean(getApplicationContext(),
							"Flow_User_INIT", true);
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Dialog for choosing country, city, operator and plan type; it pre-fills the query SMS text
	 * and number, then validates, saves and sends them.
	 */
	private void showMsgSetDialog() {

		final Dialog dialog = new Dialog(FlowSetting.this);
		final SimDataManager mSim = new SimDataManager(FlowSetting.this);

		// Stored selection indices, each defaulting to 0, used to fill the initial labels and SMS
		// fields.
		int n = Tools.getSprInt(FlowSetting.this, SimDataManager.SIM_COUNTRY_NUM,
				0);
		int c = Tools.getSprInt(FlowSetting.this, SimDataManager.SIM_CITY_NUM,
				0);
		int o = Tools.getSprInt(FlowSetting.this,
				SimDataManager.SIM_OPERATOR_NUM, 0);
		int t = Tools.getSprInt(FlowSetting.this, SimDataManager.SIM_MEAL_TYPE,
				0);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.sim_setting_new);
		View editView = dialog.findViewById(R.id.sim_sms_edit_view);
		editView.setVisibility(View.VISIBLE);
		final View country = dialog
				.findViewById(R.id.btn_sim_set_country);
		final View city = dialog.findViewById(R.id.btn_sim_set_city);
		final View operator = dialog
				.findViewById(R.id.btn_sim_set_operator);
		final View type = dialog.findViewById(R.id.btn_sim_set_type);
		View cancel = dialog.findViewById(R.id.sim_btn_cancel);
		View next = dialog.findViewById(R.id.sim_btn_next);
		final EditText contentEdit = (EditText) editView
				.findViewById(R.id.sim_check_sms);
		final EditText phoneEdit = (EditText) editView
				.findViewById(R.id.sim_check_phone);

		// The text and phone are pre-filled only when non-empty, otherwise the layout's own
		// content stays.
		final String text = mSim.getOpText(n, o, t);
		if (!TextUtils.isEmpty(text)) {
			contentEdit.setText(text);
		}
		final String phone = mSim.getOpPhone(o);
		if (!TextUtils.isEmpty(phone)) {
			phoneEdit.setText(phone);
		}
		final TextView countryT = (TextView) dialog
				.findViewById(R.id.sim_set_country);
		final TextView cityT = (TextView) dialog
				.findViewById(R.id.sim_set_city);
		final TextView opT = (TextView) dialog
				.findViewById(R.id.sim_set_operator);
		final TextView typeT = (TextView) dialog.findViewById(R.id.sim_set_type);

		countryT.setText(mSim.getCounty(n));
		cityT.setText(mSim.getCity(n, c));
		opT.setText(mSim.getOperator(o));
		typeT.setText(mSim.getMealType(o, t));

		// Re-reads the stored indices on each message because earlier picks in this dialog have
		// changed them; these locals shadow the outer n, o and t.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				int n = Tools.getSprInt(FlowSetting.this,
						SimDataManager.SIM_COUNTRY_NUM, 0);
				int o = Tools.getSprInt(FlowSetting.this,
						SimDataManager.SIM_OPERATOR_NUM, 0);
				int t = Tools.getSprInt(FlowSetting.this,
						SimDataManager.SIM_MEAL_TYPE, 0);
				if (msg.obj != null) {
					String s = String.valueOf(msg.obj);
					// A new country resets the city index to 0 and regenerates the SMS text for
					// the new country with the current operator and type.
					if (SimDataManager.SIM_COUNTRY_NUM.equals(s)) {
						Tools.saveSprInt(FlowSetting.this,
								SimDataManager.SIM_COUNTRY_NUM, msg.arg1);
						Tools.saveSprInt(FlowSetting.this,
								SimDataManager.SIM_CITY_NUM, 0);
						countryT.setText(mSim.getCounty(msg.arg1));
						cityT.setText(mSim.getCity(msg.arg1, 0));
						String text = mSim.getOpListText(msg.arg1, o, t);
						contentEdit.setText(text);
					} else if (SimDataManager.SIM_CITY_NUM.equals(s)) {
						Tools.saveSprInt(FlowSetting.this,
								SimDataManager.SIM_CITY_NUM, msg.arg1);
						cityT.setText(mSim.getCity(n, msg.arg1));
					} else if (SimDataManager.SIM_OPERATOR_NUM.equals(s)) {
						Tools.saveSprInt(FlowSetting.this,
								SimDataManager.SIM_OPERATOR_NUM, msg.arg1);
						Tools.saveSprInt(FlowSetting.this,
								SimDataManager.SIM_MEAL_TYPE, 0);
						opT.setText(mSim.getOperator(msg.arg1));
						typeT.setText(mSim.getMealType(msg.arg1, 0));
						String phone = mSim.getOpPhone(msg.arg1);
						phoneEdit.setText(phone);
						String text = mSim.getOpListText(n, msg.arg1, 0);
						contentEdit.setText(text);
					} else if (SimDataManager.SIM_MEAL_TYPE.equals(s)) {
						Tools.saveSprInt(FlowSetting.this,
								SimDataManager.SIM_MEAL_TYPE, msg.arg1);
						typeT.setText(mSim.getMealType(o, msg.arg1));
						String text = mSim.getOpListText(n, o, msg.arg1);
						contentEdit.setText(text);
					}
				}
			};
		};

		// Reads the indices at click time so the city list follows the current country and the
		// plan-type list follows the current operator.
		OnClickListener simClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int n = Tools.getSprInt(FlowSetting.this,
						SimDataManager.SIM_COUNTRY_NUM, 0);
				int o = Tools.getSprInt(FlowSetting.this,
						SimDataManager.SIM_OPERATOR_NUM, 0);
				int c = Tools.getSprInt(FlowSetting.this,
						SimDataManager.SIM_CITY_NUM, 0);
				int t = Tools.getSprInt(FlowSetting.this,
						SimDataManager.SIM_MEAL_TYPE, 0);
				switch (v.getId()) {
				case R.id.btn_sim_set_country:
					new SelectDialog(FlowSetting.this,
							SimDataManager.SIM_COUNTRY_NUM,
							mSim.getCountryList(),
							R.string.sim_setting_country_title, handler).show();
					break;
				case R.id.btn_sim_set_city:
					new SelectDialog(FlowSetting.this,
							SimDataManager.SIM_CITY_NUM, mSim.getCityList(n),
							R.string.sim_setting_city_title, handler).show();
					break;
				case R.id.btn_sim_set_operator:
					new SelectDialog(FlowSetting.this,
							SimDataManager.SIM_OPERATOR_NUM, mSim.getOpList(),
							R.string.sim_setting_op_title, handler).show();
					break;
				case R.id.btn_sim_set_type:
					new SelectDialog(FlowSetting.this,
							SimDataManager.SIM_MEAL_TYPE, mSim.getMealList(o),
							R.string.sim_setting_type_title, handler).show();
					break;
				case R.id.sim_btn_cancel:
					dialog.dismiss();
					break;
				case R.id.sim_btn_next:
					final String text = contentEdit.getText().toString();
					String phone = phoneEdit.getText().toString();
					// The checks run in order: the text must be non-empty, the phone must be
					// non-empty, then the phone must match an array_phone entry exactly or with
					// "+86" prefixed, so an entry s accepts s and "+86" + s.
					if (TextUtils.isEmpty(text)) {
						Toast.makeText(FlowSetting.this,
								R.string.sms_setting_no_text, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (TextUtils.isEmpty(phone)) {
						Toast.makeText(
								FlowSetting.this,
								FlowSetting.this
										.getString(R.string.sms_setting_error_phone),
								Toast.LENGTH_SHORT).show();
						return;
					}

					String[] phones = getResources().getStringArray(
							R.array.array_phone);
					// When the array is null, the number check is skipped.
					if (phones != null) {
						boolean has = false;
						for (String s : phones) {
							if (phone.equals(s) || phone.equals("+86" + s)) {
								has = true;
								break;
							}
						}
						if (!has) {
							Toast.makeText(
									FlowSetting.this,
									FlowSetting.this
											.getString(R.string.sms_setting_error_phone),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Text and phone are saved before sending, and the SMS goes out only if
					// checkSimStatus returns true. mHandler is registered as an SmsMng observer
					// first. Once validation passes, the dialog closes whether or not anything was
					// sent.
					Tools.saveSprStr(FlowSetting.this, "check text", text);
					Tools.saveSprStr(FlowSetting.this, "check phone", phone);
					if (mSim.checkSimStatus()) {
						SmsMng sm = SmsMng.getInstance(FlowSetting.this);
						sm.registOb(mHandler);
						sm.sendSms(0, phone, text);
					}
					dialog.dismiss();
					break;
				}
			}
		};
		country.setOnClickListener(simClick);
		city.setOnClickListener(simClick);
		operator.setOnClickListener(simClick);
		type.setOnClickListener(simClick);
		cancel.setOnClickListener(simClick);
		next.setOnClickListener(simClick);
		dialog.show();
	}

	/**
	 * Logs an analytics event for every checked change, including programmatic ones, before
	 * dispatching: it returns without saving for cb_flow_listener and saves the auto-hide switch
	 * for cb_flow_window_gone.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			MobclickAgent.onEvent(getApplicationContext(), "zidongyincang-kai");
		} else {
			MobclickAgent.onEvent(getApplicationContext(), "zidongyincang-guan");
		}

		if (buttonView != null && cb_flow_listener != null) {
			if (cb_flow_listener == buttonView) {
				return;
			}
		}
		if (buttonView != null && cb_flow_window_gone != null) {
			if (cb_flow_window_gone == buttonView) {
				Tools.saveSprBoolean(getApplicationContext(),
						"Flow_Window_AUTO_GONE", isChecked);
				return;
			}
		}

	}

}
