/*
 * Settings screen for a monthly data-usage warning. It shows a saved warning percentage and an
 * on/off switch, both read from and written to shared preferences through Tools. Until the
 * "Flow_User_INIT" flag is set, turning the switch on or tapping the value row posts message 0 to
 * mHandler, which shows a toast and may then open the plan-setup dialog. That dialog saves plan
 * size, used-traffic offset and start day, then sets the flag. After that, the switch and the
 * percentage dialog write straight to preferences, and onResume re-reads the switch state each
 * time the screen returns.
 */
package com.rentelor.MobileAcceleration_V5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Build;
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
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class FlowMonthNotiSetting extends Activity implements OnClickListener {
	
	private CheckBox cb_flow_month_noti_switch;
	private TextView tv_flow_month_noti_value; 
	/**
	 * True only when the launching intent carries SET_FROM_RESULT as true. It decides whether the
	 * "check first" toast is followed by the setup dialog.
	 */
	private boolean mShowCheckDialog = false;
	public final static String SET_FROM_RESULT = "from result";
	
	
	/**
	 * Message codes: any what above 0 opens the setup dialog. Anything else shows the toast and,
	 * when mShowCheckDialog is set, re-posts itself as what 1 after 400 ms, so the second pass
	 * opens the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				showFlowCheckDialog();
			} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.flow_check_first), Toast.LENGTH_SHORT)
							.show();
					if (mShowCheckDialog) {
						sendEmptyMessageDelayed(1, 400);
					}
			}
		}
	};
	
	/**
	 * Percentage chosen in the edit dialog, shared by the seek bar listener and the OK button. It
	 * is reset to the saved value each time the dialog opens, so OK without dragging keeps the old
	 * value.
	 */
	int usePrc = 0;
	

	
	private SignalWatcher mSw;
	
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		mSw = SignalWatcher.getInstance(this);
		// Window features must be requested before setContentView, or Android throws. The custom
		// title layout can only be applied after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.flow_month_noti_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_title);
		
		mShowCheckDialog = getIntent().getBooleanExtra(SET_FROM_RESULT, false);
		
		
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.flow_setting_flow_month_noti_lable));
		
		View layout_day_noti_value = findViewById(R.id.layout_month_noti_value);
		layout_day_noti_value.setOnClickListener(this);
		
		tv_flow_month_noti_value = (TextView) findViewById(R.id.tv_flow_month_noti_value);
		// Falls back to 80 when nothing has been saved. A value of 0 or below shows the "not set"
		// text instead of a percentage.
		int prcValue = Tools.getSprInt(getApplicationContext(), "Flow_Month_Noti_Value", 80);
		if(prcValue > 0) {
			tv_flow_month_noti_value.setText(prcValue + "%");
		} else {
			tv_flow_month_noti_value.setText(getString(R.string.flow_not_setting));
		}
		

		cb_flow_month_noti_switch = (CheckBox) findViewById(R.id.cb_flow_month_noti_switch);
		cb_flow_month_noti_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// This listener fires whenever the checked state changes, including from
				// setChecked in onResume. A state change made there therefore also saves and logs
				// an event.
				boolean userInit = Tools.getSprBoolean(getApplicationContext(),
						"Flow_User_INIT", false);
				if (userInit) {
					Tools.saveSprBoolean(getApplicationContext(),
							"Flow_Month_Noti_Switch", isChecked);
					if(isChecked){
						// Result code 0 tells the caller the warning was switched on, and 1 that
						// it was switched off.
						setResult(0);
						MobclickAgent.onEvent(getApplicationContext(), "meiyueliuliangtixing-kai");
					}else{
						setResult(1);
						MobclickAgent.onEvent(getApplicationContext(), "meiyueliuliangtixing-guan");
					}
				} else {
					// Before setup, nothing is saved. The box stays checked on screen until
					// onResume resets it from the stored value.
					if (isChecked) {
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		});
	}
	
	
	
	protected void onResume() {
		super.onResume();
		boolean monthSwitch = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Month_Noti_Switch", false);
		// Reapplies the stored switch each time the screen returns, so values saved by the setup
		// dialog or elsewhere show up here.
		if(cb_flow_month_noti_switch != null) {
			cb_flow_month_noti_switch.setChecked(monthSwitch);
		}
	}

	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_month_noti_value:
			boolean userInit = Tools.getSprBoolean(getApplicationContext(),
					"Flow_User_INIT", false);
			// The percentage can only be edited once a plan has been set up; otherwise the
			// handler's toast path runs.
			if(userInit){
				showEditMonthFlowDialog();
			} else {
				mHandler.sendEmptyMessage(0);
			}
			break;
			default :
				
		}
	}
	
	
	
	private void showEditMonthFlowDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.month_noti_edit_dialog);

		final TextView tv_flow_month_noti_prc = (TextView) dialog.findViewById(R.id.tv_flow_month_noti_prc);
		final TextView tv_flow_month_noti_meal = (TextView) dialog.findViewById(R.id.tv_flow_month_noti_meal);
		SeekBar seekbar_flow_month_noti = (SeekBar) dialog.findViewById(R.id.seekbar_flow_month_noti);
		
		long  flow_meal_value = Tools.getSprLong(getApplicationContext(), "Flow_Month_Meal", 0);
		// A SeekBar max must fit in an int, so the plan in bytes is divided into steps of size
		// scale. Example: a 3 GB plan of 3221225472 bytes gives scale 3221225472 / 2147483647 + 1
		// = 2 and max 1610612736. A plan of 0 gives scale 1 and max 0.
		final long scale = flow_meal_value / Integer.MAX_VALUE + 1;
		int prcValue = Tools.getSprInt(getApplicationContext(), "Flow_Month_Noti_Value", 0);
		// 未拖动滑块时保持已保存的值
		usePrc = prcValue;
		
		if(seekbar_flow_month_noti != null) {
			seekbar_flow_month_noti.setMax((int)(flow_meal_value / scale));
			// Places the thumb at the saved percentage of max. For example, 50 with max 1610612736
			// gives progress 805306368.
			seekbar_flow_month_noti.setProgress((int)((prcValue / (float)100) * (flow_meal_value / scale)));
			
		}
		// Multiplying progress back by scale turns the position into bytes for the plan-amount
		// label.
		String  smeal_value = Tools.formatTrafficInfoData(seekbar_flow_month_noti.getProgress() * scale);
		if(tv_flow_month_noti_meal != null) {
			tv_flow_month_noti_meal.setText("(" + smeal_value + ")");
		}
		if(tv_flow_month_noti_prc != null && prcValue >= 0) {
			tv_flow_month_noti_prc.setText(prcValue + "");
		}
		
		
		seekbar_flow_month_noti.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			
				if(tv_flow_month_noti_prc != null) {
					int max = seekBar.getMax();
					// Percentage is truncated toward zero: progress 805306368 of 1610612736 gives
					// 50. When max is 0, 0 / 0f is NaN, and casting NaN to int yields 0.
					usePrc = (int)(progress / (float)max * 100);
					tv_flow_month_noti_prc.setText(usePrc + "");
					String  smeal_value = Tools.formatTrafficInfoData(progress * scale);
					if(tv_flow_month_noti_meal != null) {
						tv_flow_month_noti_meal.setText("(" + smeal_value + ")");
					}
				}
			}
		});

		View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
		View btn_dialog_ok = dialog.findViewById(R.id.btn_dialog_ok);

		btn_dialog_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Saves usePrc and updates the value row on the main screen in the same step, so
				// the two stay in step.
				if (usePrc >= 0) {
					if (tv_flow_month_noti_value != null) {
						tv_flow_month_noti_value.setText(usePrc + "%");
					}
					Tools.saveSprInt(getApplicationContext(),
							"Flow_Month_Noti_Value", usePrc);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		btn_dialog_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}
	
	
	
	@TargetApi(Build.VERSION_CODES.FROYO) 
	private void showFlowCheckDialog() {
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.flowcheckdialog);

		
		final EditText edit_start_flow_day = (EditText) dialog.findViewById(R.id.edit_start_flow_day); 
		
		
		final EditText edit_used_flow = (EditText) dialog.findViewById(R.id.edit_used_flow);
		final EditText edit_meal = (EditText) dialog.findViewById(R.id.edit_meal);
		final View btn_dialog_ok = dialog.findViewById(R.id.btn_dialog_ok);
		View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);

		// OK starts disabled. The watcher enables it only when both the used-traffic and plan
		// fields are non-empty; the start-day field is not checked.
		btn_dialog_ok.setClickable(false);
		btn_dialog_ok.setBackgroundResource(R.drawable.btn_fastaccerent_normal_gray);
		TextWatcher checkEditWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				String s1 = String.valueOf(edit_used_flow.getText());
				String s2 = String.valueOf(edit_meal.getText());
				if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
					btn_dialog_ok.setClickable(false);
					btn_dialog_ok.setBackgroundResource(R.drawable.btn_fastaccerent_normal_gray);
				} else {
					btn_dialog_ok.setClickable(true);
					btn_dialog_ok.setBackgroundResource(R.drawable.btn_fastacceleration);
				}
			}
		};

		edit_used_flow.addTextChangedListener(checkEditWatcher);
		edit_meal.addTextChangedListener(checkEditWatcher);
		
		
		final Spinner spinner_meal = (Spinner) dialog.findViewById(R.id.spinner_meal);
		final Spinner spinner_used_flow = (Spinner) dialog.findViewById(R.id.spinner_used_flow);
		
		long flow_meal_value = Tools.getSprLong(getApplicationContext(), "Flow_Month_Meal", 0);
		int flow_start_day = Tools.getSprInt(getApplicationContext(), "Flow_Month_Start_Day", 1);
		// The start day is pre-filled only when the saved value is between 1 and 30.
		if(flow_start_day > 0 && flow_start_day < 31 && edit_start_flow_day != null) {
			edit_start_flow_day.setText(flow_start_day + "");
		}
		
		if (flow_meal_value > 0 && edit_meal != null) {
			Tools.MyFlowData meal = new Tools.MyFlowData(flow_meal_value);
			edit_meal.setText(meal.getString());
			try {
				// Spinner positions map to unit scale minus one, matching the pos + 1 used when
				// saving. A bad index is caught and only logged.
				spinner_meal.setSelection(meal.getScale() - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		long curMonthFlow = mSw.getMonthUsedFlow();
		boolean isInit = Tools.getSprBoolean(getApplicationContext(),
				"Flow_User_INIT", false);
		// Used traffic is pre-filled only after setup and when at least 1024 bytes are recorded.
		// Below 1048576 bytes it is shown in MB with two decimals, for example 524288 bytes shows
		// as 0.50.
		if (isInit && curMonthFlow >= 1024 && edit_used_flow != null) {
			Tools.MyFlowData setFlow = new Tools.MyFlowData(curMonthFlow);
			if (curMonthFlow >= 1048576) {
				edit_used_flow.setText(setFlow.getString());
			} else {
				double f = ((double) curMonthFlow) / (1024 * 1024);
				DecimalFormat df  =new DecimalFormat("0.00");
				edit_used_flow.setText(df.format(f));
			}
			// Clamps the spinner index at 0, so a scale of 1 or less still selects the first unit.
			try {
				spinner_used_flow
						.setSelection(setFlow.getScale() - 1 > 0 ? setFlow
								.getScale() - 1 : 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		btn_dialog_ok.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (spinner_meal != null) {
					int pos = spinner_meal.getSelectedItemPosition();
					if (edit_meal != null) {
						String smeal = null;
						Double db = null;
						try {
							smeal = edit_meal.getText().toString();
							if (TextUtils.isEmpty(smeal)) {
								smeal = "0";
							}
							db = Double.parseDouble(smeal);
							// Builds the plan from the typed number and the chosen unit (pos + 1),
							// then stores it in bytes. Saving a plan also switches the monthly
							// warning on. A parse failure is logged and nothing is saved for the
							// plan.
							Tools.MyFlowData meal = new Tools.MyFlowData(
									db, pos + 1);
							Tools.saveSprLong(getApplicationContext(),
									"Flow_Month_Meal", meal.getBit());
							
							Tools.saveSprBoolean(getApplicationContext(), "Flow_Month_Noti_Switch", true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (spinner_used_flow != null) {
					int pos = spinner_used_flow.getSelectedItemPosition();
					if (edit_used_flow != null) {
						String smeal = null;
						Double db = null;
						try {
							smeal = edit_used_flow.getText().toString();
							if (TextUtils.isEmpty(smeal)) {
								smeal = "0";
							}
							db = Double.parseDouble(smeal);
							Tools.MyFlowData oMeal = new Tools.MyFlowData(db,
									pos + 1);
							// Stores the entered amount minus mSw.getCurFlow(), along with today's
							// date. For example, 100 MB entered while the counter reads 30 MB
							// stores 70 MB.
							long curFlows = mSw.getCurFlow();
							Tools.saveSprLong(getApplicationContext(),
									"Flow_User_Old_Used_Flow", oMeal.getBit() - curFlows);
							Tools.saveSprStr(getApplicationContext(),
									"Flow_Month_Add_Day", new Tools.MyDate().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				if (edit_start_flow_day != null) {
					String sday = null;
					int iday = 0;
					try {
						sday = edit_start_flow_day.getText().toString();
						if (TextUtils.isEmpty(sday)) {
							sday = "0";
						}
						iday = Integer.valueOf(sday);
						// A day outside 0 to 31 returns early. The dialog stays open and the setup
						// flag is not set, yet the plan and used values above are already saved.
						// An empty field saves 0.
						if(iday < 0 || iday > 31){
							return;
						}
						Tools.saveSprInt(getApplicationContext(),
								"Flow_Month_Start_Day", iday);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
					
				dialog.dismiss();
				
				
				// Setting this flag switches the screen into configured mode, so later taps go to
				// the percentage dialog instead of the toast path.
				Tools.saveSprBoolean(getApplicationContext(), "Flow_User_INIT", true);
				
			}
		});
		
		// For first-time users the button is disabled again after pre-filling. It enables only
		// once the watcher sees both required fields filled.
		if (!isInit) {
			btn_dialog_ok.setClickable(false);
			btn_dialog_ok.setBackgroundResource(R.drawable.btn_fastaccerent_normal_gray);
		}

		btn_dialog_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	
}
