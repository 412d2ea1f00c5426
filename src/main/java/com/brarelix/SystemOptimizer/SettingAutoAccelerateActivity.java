/*
 * Settings screen that schedules automatic acceleration at a chosen start time and repeat
 * interval, and turns its notification on or off. The start time comes from a 24-hour TimePicker.
 * The interval is a label from the autoset_day string array that the plus and minus buttons step
 * through. onStart restores the saved check states, time and interval before attaching the check
 * listeners. The main check box starts or cancels the schedule right away, and onStop compares the
 * screen with the values stored in Config to start, restart or cancel it. Cancelling stores -1 for
 * hour, minute and interval, which onStart reads as nothing saved.
 */
package com.brarelix.SystemOptimizer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.brarelix.SystemOptimizer.config.Config;
import com.brarelix.SystemOptimizer.tool.Accelerate;
import com.brarelix.SystemOptimizer.tool.Tools;
import com.rentelor.MobileAcceleration_V5.AutoAccelerateService;
import com.umeng.analytics.MobclickAgent;

public class SettingAutoAccelerateActivity extends Activity implements
		OnCheckedChangeListener, OnClickListener {

	private CheckBox check;
	private CheckBox noti_check;
	private TimePicker timer;
	private TextView autosetting_noteTv;
	private Button increment;
	private Button decrement;
	private TextView timepicker_input;
	/**
	 * Interval labels; indexes 0 to 7 stand for 15, 30, 60, 120, 180, 240, 720 and 1440 minutes,
	 * and both mapping methods below rely on that order.
	 */
	private String[] dayList;

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		// Both buttons read the current interval back from the label, step it and write the new
		// label, which fires the text watcher and refreshes the note.
		switch (v.getId()) {
		case R.id.increment:
			// Steps up through the interval cycle and wraps from 1440 to 15. A label that matches
			// none of the values (getIntervalMinutes gives 12) jumps to 240.
			int current = getIntervalMinutes();
			if (current == 15) {
				current = 30;
			} else if (current == 30) {
				current = 60;
			} else if (current == 60) {
				current = 120;
			} else if (current == 120) {
				current = 180;
			} else if (current == 180) {
				current = 240;
			} else if (current == 240) {
				current = 720;
			} else if (current == 720) {
				current = 1440;
			} else if (current == 1440) {
				current = 15;
			} else {
				current = 240;
			}
			setIntervalText(current);
			break;

		case R.id.decrement:
			// Mirror of the increment cycle: 15 wraps to 1440 and any unknown value resets to 240.
			current = getIntervalMinutes();
			if (current == 15) {
				current = 1440;
			} else if (current == 1440) {
				current = 720;
			} else if (current == 720) {
				current = 240;
			} else if (current == 240) {
				current = 180;
			} else if (current == 180) {
				current = 120;
			} else if (current == 120) {
				current = 60;
			} else if (current == 60) {
				current = 30;
			} else if (current == 30) {
				current = 15;
			} else {
				current = 240;
			}
			setIntervalText(current);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == null) {
			return;
		}
		switch (buttonView.getId()) {
		// Takes effect at once rather than waiting for onStop; onStop then sees Config already
		// matching and does nothing more.
		case R.id.check:
			if (isChecked) {
				startAutoAccelerate(true);
				if (check != null) {
					check.setButtonDrawable(R.drawable.boot_open);// 设置开启图标
				}
			} else {
				cancelAutoAccelerate(true);
				if (check != null) {
					check.setButtonDrawable(R.drawable.acc_close);// 设置关闭图标
				}
			}

			break;
		case R.id.noti_check:
			if (isChecked) {
				if (noti_check != null) {
					noti_check.setButtonDrawable(R.drawable.boot_open);// 设置开启图标
				}
			} else {
				if (noti_check != null) {
					noti_check.setButtonDrawable(R.drawable.acc_close);// 设置关闭图标
				}
			}
			Tools.saveSprBoolean(getApplicationContext(), "config", "autonofi", isChecked);// 保存自动加速通知设置
			break;
		}
	}

	/**
	 * The Intent targets the same service with request code 0, so AlarmManager.cancel matches and
	 * removes the alarm scheduled for it. The -1 values mark the settings as cleared for onStart.
	 */
	private void cancelAutoAccelerate(boolean showInfo) {
		Config.setAutoAccelerate(getApplicationContext(), false);
		Config.setAutoAccelerateHour(getApplicationContext(), -1);
		Config.setAutoAccelerateMinutes(getApplicationContext(), -1);
		Config.setIntervalMinutes(getApplicationContext(), -1);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0,
				new Intent(this, AutoAccelerateService.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		if (showInfo) {
			Toast.makeText(getApplicationContext(),
					R.string.autosetting_stop, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Config is written before scheduling so that onStop's comparison sees the same hour, minute
	 * and interval that were scheduled.
	 */
	private void startAutoAccelerate(boolean showInfo) {
		Config.setAutoAccelerateHour(getApplicationContext(), getHour());
		Config.setAutoAccelerateMinutes(getApplicationContext(), getMinutes());
		Config.setIntervalMinutes(getApplicationContext(), getIntervalMinutes());

		Accelerate.startAutoAccelerate(getApplicationContext(), false, getHour(), getMinutes(), getIntervalMinutes());

		Config.userChangeAutoaccele(getApplicationContext());//记录用户改变自动加速时间
	}

	/**
	 * Both inner calls run silently, so a time change shows one restart toast instead of a stop
	 * message.
	 */
	private void restartAutoAccelerate() {
		cancelAutoAccelerate(false);
		startAutoAccelerate(false);
		Toast.makeText(getApplicationContext(), R.string.autosetting_restart, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Falls back to hour 0 (and minute 0 below) when the picker was not found in the layout.
	 */
	private int getHour() {
		return timer != null ? timer.getCurrentHour().intValue() : 0;
	}

	private int getMinutes() {
		return timer != null ? timer.getCurrentMinute().intValue() : 0;
	}

	/**
	 * Reverse lookup of the label against dayList, e.g. the text of dayList[3] returns 120. Text
	 * that matches no entry returns 12, a value outside the cycle, so both buttons reset it to
	 * 240.
	 */
	private int getIntervalMinutes() {
		if (timepicker_input != null) {
			String timeStr = timepicker_input.getText().toString();
			if (timeStr != null) {
				if (timeStr.equals(dayList[0])) {
					return 15;
				} else if (timeStr.equals(dayList[1])) {
					return 30;
				} else if (timeStr.equals(dayList[2])) {
					return 60;
				} else if (timeStr.equals(dayList[3])) {
					return 120;
				} else if (timeStr.equals(dayList[4])) {
					return 180;
				} else if (timeStr.equals(dayList[5])) {
					return 240;
				} else if (timeStr.equals(dayList[6])) {
					return 720;
				} else if (timeStr.equals(dayList[7])) {
					return 1440;
				}
			}
		}
		return 12;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, hence before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autosetting);

		Resources r = this.getResources();
		dayList = r.getStringArray(R.array.autoset_day);

		View v = findViewById(R.id.check);
		if (v instanceof CheckBox) {
			check = (CheckBox) v;
		}
		View v3 = findViewById(R.id.noti_check);
		if (v3 instanceof CheckBox) {
			noti_check = (CheckBox) v3;
		}
		View v1 = findViewById(R.id.timePicker);
		if (v1 instanceof TimePicker) {
			timer = (TimePicker) v1;
		}

		if (timer != null) {
			timer.setIs24HourView(true);
		}
		// Editing the time only refreshes the note; the schedule itself is updated in onStop.
		timer.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				setautosetting_noteTv();
			}
		});
		View v2 = findViewById(R.id.increment);
		if (v2 instanceof Button) {
			increment = (Button) v2;
		}
		if (increment != null) {
			increment.setOnClickListener(this);
		}
		View v5 = findViewById(R.id.timepicker_input);
		if (v5 instanceof TextView) {
			timepicker_input = (TextView) v5;
		}
		// Only afterTextChanged is used, so every label change, whether from the buttons or from
		// setIntervalText, updates the note.
		timepicker_input.addTextChangedListener(new TextWatcher() {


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
				setautosetting_noteTv();
			}
		});
		View v4 = findViewById(R.id.decrement);
		if (v4 instanceof Button) {
			decrement = (Button) v4;
		}
		if (decrement != null) {
			decrement.setOnClickListener(this);
		}
		autosetting_noteTv = (TextView) findViewById(R.id.autosetting_noteTv);
	}

	/**
	 * Zero-pads both parts, e.g. hour 7 and minute 5 give "07:05". The time and the interval label
	 * are shown in red, each followed by its message string, on two lines.
	 */
	private void setautosetting_noteTv() {
		CharSequence frenquency = timepicker_input.getText();
		int hour = getHour();
		int minute = getMinutes();
		String m = null;
		String h = null;
		if (minute < 10) {
			m = "0" + minute;
		} else {
			m = "" + minute;
		}
		if (hour < 10) {
			h = "0" + hour;
		} else {
			h = "" + hour;
		}
		Spanned s = Html
				.fromHtml("<font color=#FF0000 size=15>"
						+ h
						+ ":"
						+ m
						+ "</font><font size=15>"
						+ getString(R.string.autosetting_message_1)
						+ "</font><br><font color=#FF0000 size=15>"
						+ frenquency
						+ "</font><font size=15>"
						+ getString(R.string.autosetting_message_2) + "</font>");
		autosetting_noteTv.setText(s);
		autosetting_noteTv.setTextSize(15);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// setChecked runs before the listener is attached further down, so restoring the saved
		// state does not start or cancel the schedule. The auto-accelerate state defaults to off.
		if (check != null) {
			boolean ret = Tools.getSprBoolean(getApplicationContext(),
					"config", "autoaccele", false);
			if (check != null) {
				check.setChecked(ret);// 按保存的设置显示选择框
			}
			if (ret) {
				check.setButtonDrawable(R.drawable.boot_open);// 设置开启图标
			} else {
				check.setButtonDrawable(R.drawable.acc_close);// 设置关闭图标
			}
		}
		if (noti_check != null) {
			// The notification setting defaults to on when nothing has been saved yet.
			boolean ret = Tools.getSprBoolean(getApplicationContext(),
					"config", "autonofi",
					true);
			if (noti_check != null) {
				noti_check.setChecked(ret);// 按保存的设置显示选择框
			}
			if (ret) {
				noti_check.setButtonDrawable(R.drawable.boot_open);// 设置开启图标
			} else {
				noti_check.setButtonDrawable(R.drawable.acc_close);// 设置关闭图标
			}
			noti_check.setOnCheckedChangeListener(this);
		}

		if (timer != null) {
			int lastHour = Config.getAutoAccelerateHour(getApplicationContext());
			// Negative values mean the schedule was cancelled, so the picker keeps its current
			// time.
			if (lastHour >= 0) {
				timer.setCurrentHour(lastHour);
			}
			int lastMinute = Config.getAutoAccelerateMinutes(getApplicationContext());
			if (lastMinute >= 0) {
				timer.setCurrentMinute(lastMinute);
			}
			// A cleared or unknown interval falls through setIntervalText to the 240-minute label.
			int lastInterval = Config.getAutoAccelerateTime(getApplicationContext());
			if (timepicker_input != null) {
				setIntervalText(lastInterval);
			}
		}
		if (check != null) {
			check.setOnCheckedChangeListener(this);
		}
		// Refreshes the note once here because the restored values may not trigger the listeners.
		setautosetting_noteTv();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reconciles the check box with Config when leaving. Example: stored 08:00 every 60
		// minutes, and the user picked 09:00, so the hour differs and the schedule restarts. With
		// nothing changed, no call is made.
		if (check != null) {
			if (check.isChecked()) {
				if (Config.isAutoAccelerate(getApplicationContext())) {
					if (Config.getAutoAccelerateHour(getApplicationContext()) != getHour()
							|| Config.getAutoAccelerateMinutes(getApplicationContext()) != getMinutes()
							|| Config.getIntervalMinutes(getApplicationContext()) != getIntervalMinutes()) {
						restartAutoAccelerate();
					}
				} else {
					startAutoAccelerate(true);
				}
			} else {
				if (Config.isAutoAccelerate(getApplicationContext())) {
					cancelAutoAccelerate(true);
				}
			}
		}
	}

	/**
	 * Inverse of getIntervalMinutes; any value outside the eight known intervals, including -1,
	 * shows dayList[5] (240 minutes).
	 */
	private void setIntervalText(int lastInterval) {
		if (lastInterval == 15) {
			timepicker_input.setText(dayList[0]);
		} else if (lastInterval == 30) {
			timepicker_input.setText(dayList[1]);
		} else if (lastInterval == 60) {
			timepicker_input.setText(dayList[2]);
		} else if (lastInterval == 120) {
			timepicker_input.setText(dayList[3]);
		} else if (lastInterval == 180) {
			timepicker_input.setText(dayList[4]);
		} else if (lastInterval == 240) {
			timepicker_input.setText(dayList[5]);
		} else if (lastInterval == 720) {
			timepicker_input.setText(dayList[6]);
		} else if (lastInterval == 1440) {
			timepicker_input.setText(dayList[7]);
		} else {
			timepicker_input.setText(dayList[5]);
		}
	}
	
    @Override
    protected void onResume(){
        super.onResume();
        // Pairs with onPause so the analytics agent can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
