/*
 * Shows one of five panels of a floating menu, chosen by the "view_type" intent extra, and lets
 * the user read and change device settings from it: toggles for rotation, location, airplane mode,
 * sync and Bluetooth, oval seek bars for brightness and volume, a grid of recently used apps, and
 * the floating-window switch. onCreate picks the panel and fills in its current state, then
 * registers a broadcast receiver and a content observer that repaint toggle icons when system
 * state changes; onDestroy unregisters both. Seek-bar moves are posted as messages to mHandler,
 * which applies them through Tools on the main thread.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.brarelix.MobileAcceleration_V5.adapter.UsedAppAdapter;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.widget.OvalSeekBar;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FloatMenuSetActivity extends Activity implements OnClickListener, OvalSeekBar.OnSeekChangeListener {

	/**
	 * Values of the "view_type" extra read in onCreate; an intent without the extra gets
	 * SHOW_VIEW_TYPE_SET, and any other value leaves every panel at its layout visibility with no
	 * state filled in.
	 */
	public static final int SHOW_VIEW_TYPE_SET = 100; // 进入更多设置
	public static final int SHOW_VIEW_TYPE_SOUND = 101; // 进入声音设置
	public static final int SHOW_VIEW_TYPE_LIGHT = 102; // 进入亮度设置
	public static final int SHOW_VIEW_TYPE_USEDAPP = 103; // 进入最近使用应用
	public static final int SHOW_VIEW_TYPE_FLOATSET = 104;

	/**
	 * Message codes for mHandler; onProgressChange sends them with the new positive progress boxed
	 * in msg.obj.
	 */
	public static final int MSG_CHANGE_SCREEN_LIGHT = 720895; // 设置屏幕亮度
	public static final int MSG_CHANGE_SOUND_VALUE = 720896; // 设置手机音量

	private MobileSetReceiver mobileSetReceiver;

	/**
	 * The five toggles below are looked up only in setMoreStatus, so they stay null unless the
	 * more-settings panel was chosen; MobileSetReceiver and ScreenObserver check them for null for
	 * that reason.
	 */
	private Button btn_set_autoscreen;// 自动旋转
	private Button btn_set_gps;// 定位
	private Button btn_set_air;// 飞行模式
	private Button btn_set_syn;// 数据同步
	private Button btn_set_bluetools;// 蓝牙

	private View btn_light_view;// 亮度设置
	private View btn_sound_view;// 铃声设置

	private ScreenObserver screenObserver;

	private OvalSeekBar light_seekbar;// 亮度seekbar
	private OvalSeekBar sound_seekbar;// 声音seekbar

	/**
	 * Receives the seek-bar messages posted by onProgressChange and performs the system change on
	 * the thread that created the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_SCREEN_LIGHT:
				int _light = (Integer) msg.obj;
				// Maps percent progress onto the 0–255 brightness range: progress 50 gives 2.55 ×
				// 50 = 127.5, truncated to 127.
				float a = 255/100f;
				Tools.setBrightness(FloatMenuSetActivity.this, (int)(a*_light));
				break;
			case MSG_CHANGE_SOUND_VALUE:
				int _progress = (Integer) msg.obj;
				// Progress is passed through unchanged; how it maps to the stream volume is left
				// to Tools.
				Tools.setSoundValue(
						FloatMenuSetActivity.this,
						_progress);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_set_menu);

		View flayout_more_set = findViewById(R.id.flayout_more_set);
		View flayout_sound_set = findViewById(R.id.flayout_sound_set);
		View flayout_light_set = findViewById(R.id.flayout_light_set);
		View flayout_usedapp = findViewById(R.id.flayout_usedapp);
		View flayout_setting = findViewById(R.id.flayout_setting);

		btn_light_view = findViewById(R.id.btn_light_view);
		btn_light_view.setOnClickListener(this);

		btn_sound_view = findViewById(R.id.btn_sound_view);
		btn_sound_view.setOnClickListener(this);

		light_seekbar = (OvalSeekBar) findViewById(R.id.light_seekbar);
		light_seekbar.setSeekBarChangeListener(this);

		sound_seekbar = (OvalSeekBar) findViewById(R.id.sound_seekbar);
		sound_seekbar.setSeekBarChangeListener(this);

		int view_type = getIntent().getIntExtra("view_type",
				SHOW_VIEW_TYPE_SET);

		switch (view_type) {
		case SHOW_VIEW_TYPE_SET:
			flayout_more_set.setVisibility(View.VISIBLE);
			flayout_sound_set.setVisibility(View.GONE);
			flayout_light_set.setVisibility(View.GONE);
			flayout_usedapp.setVisibility(View.GONE);
			flayout_setting.setVisibility(View.GONE);
			setMoreStatus();
			break;
		case SHOW_VIEW_TYPE_SOUND:
			flayout_light_set.setVisibility(View.GONE);
			flayout_more_set.setVisibility(View.GONE);
			flayout_usedapp.setVisibility(View.GONE);
			flayout_setting.setVisibility(View.GONE);
			flayout_sound_set.setVisibility(View.VISIBLE);
			setSoundStatus();

			int mSoundValue = Tools.getMaxSoundValue(getApplicationContext());
			int curSoundValue = Tools.getCurSoundValue(getApplicationContext());
			if (sound_seekbar != null) {
				// Integer arithmetic truncates the quotient before multiplying, e.g. max 15 and
				// current 7 give (100 / 15) × 7 = 6 × 7 = 42.
				int currentProgress = (100 / mSoundValue) * curSoundValue;
				sound_seekbar.setCurrentProgrees(currentProgress);
			}

			break;
		case SHOW_VIEW_TYPE_LIGHT:
			flayout_light_set.setVisibility(View.VISIBLE);
			flayout_more_set.setVisibility(View.GONE);
			flayout_sound_set.setVisibility(View.GONE);
			flayout_usedapp.setVisibility(View.GONE);
			flayout_setting.setVisibility(View.GONE);
			setLightStatus();

			if (light_seekbar != null) {
				int _value = Tools.getBrightness(getApplicationContext());
				// Inverse of the handler's mapping: brightness 128 gives 128 × 100 / 255 ≈ 50.2,
				// shown as 50.
				int currentProgress = (int) (_value * (100f / 255f));
				light_seekbar.setCurrentProgrees(currentProgress);
			}
			break;
		case SHOW_VIEW_TYPE_USEDAPP:
			flayout_usedapp.setVisibility(View.VISIBLE);
			flayout_light_set.setVisibility(View.GONE);
			flayout_more_set.setVisibility(View.GONE);
			flayout_sound_set.setVisibility(View.GONE);
			flayout_setting.setVisibility(View.GONE);
			setUsedApp();
			break;
		case SHOW_VIEW_TYPE_FLOATSET:
			flayout_setting.setVisibility(View.VISIBLE);
			flayout_usedapp.setVisibility(View.GONE);
			flayout_light_set.setVisibility(View.GONE);
			flayout_more_set.setVisibility(View.GONE);
			flayout_sound_set.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Back views of all panels are wired whatever panel is shown; onClick sends each of them
		// to onBackPressed.
		View btn_usedapp_back = findViewById(R.id.btn_usedapp_back);
		btn_usedapp_back.setOnClickListener(this);

		View btn_setting_back = findViewById(R.id.btn_setting_back);
		btn_setting_back.setOnClickListener(this);

		View iv_float_set_back = findViewById(R.id.iv_float_set_back);
		iv_float_set_back.setOnClickListener(this);

		View iv_sound_menu_back = findViewById(R.id.iv_sound_menu_back);
		iv_sound_menu_back.setOnClickListener(this);
		View iv_light_menu_back = findViewById(R.id.iv_light_menu_back);
		iv_light_menu_back.setOnClickListener(this);

		View layout_more_set = findViewById(R.id.layout_more_set);
		layout_more_set.setOnClickListener(this);

		// Same "show_float" preference, default true, that FloatSettingActivity reads and writes.
		boolean show_float = Tools.getSprBoolean(this, "show_float",
				true);

		CheckBox cb_float_switch = (CheckBox) findViewById(R.id.cb_float_switch);
		cb_float_switch.setChecked(show_float);
		cb_float_switch.setOnClickListener(this);
		// System broadcasts whose state MobileSetReceiver reflects in the toggle icons.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.AIRPLANE_MODE");
		filter.addAction("android.location.PROVIDERS_CHANGED");
		filter.addAction("android.media.VIBRATE_SETTING_CHANGED");
		try {
			filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		} catch (Exception e) {

		}
		if (mobileSetReceiver == null) {
			mobileSetReceiver = new MobileSetReceiver();
		}
		// Registered on every creation and unregistered in onDestroy, so each activity instance
		// holds one registration.
		registerReceiver(mobileSetReceiver, filter);

		// Auto-rotation is watched through its Settings URI; the Handler created here makes
		// onChange run on this thread.
		screenObserver = new ScreenObserver(new Handler());
		Uri screenRotation = Settings.System
				.getUriFor("accelerometer_rotation");
		getContentResolver().registerContentObserver(screenRotation, true,
				screenObserver);
	}

	/**
	 * Binds the five toggles and paints each one's on/off icon from the current system state;
	 * later changes are repainted by MobileSetReceiver and ScreenObserver, while sync is repainted
	 * by onClick itself.
	 */
	private void setMoreStatus() {
		btn_set_bluetools = (Button) findViewById(R.id.btn_set_bluetools);
		btn_set_bluetools.setOnClickListener(this);

		btn_set_syn = (Button) findViewById(R.id.btn_set_syn);
		btn_set_syn.setOnClickListener(this);

		btn_set_air = (Button) findViewById(R.id.btn_set_air);
		btn_set_air.setOnClickListener(this);

		btn_set_gps = (Button) findViewById(R.id.btn_set_gps);
		btn_set_gps.setOnClickListener(this);

		btn_set_autoscreen = (Button) findViewById(R.id.btn_set_autoscreen);
		btn_set_autoscreen.setOnClickListener(this);

		// The airplane setting is read as a string; "0" shows the off icon and any other value the
		// on icon.
		if (Settings.System.getString(getContentResolver(), "airplane_mode_on")
				.equals("0")) {
			btn_set_air.setBackgroundResource(R.drawable.float_set_air_off);
		} else {
			btn_set_air.setBackgroundResource(R.drawable.float_set_air_on);
		}

		int flag = Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		if (flag == 0) {
			btn_set_autoscreen
					.setBackgroundResource(R.drawable.float_set_autoscreen_off);
		} else {
			btn_set_autoscreen
					.setBackgroundResource(R.drawable.float_set_autoscreen_on);
		}

		boolean isOpenGps = Tools.isOpenGps(getApplicationContext());
		if (isOpenGps) {
			btn_set_gps.setBackgroundResource(R.drawable.float_set_gps_on);
		} else {
			btn_set_gps.setBackgroundResource(R.drawable.float_set_gps_off);
		}

		boolean isOpenBluetooth = Tools.isOpenBluetooth();
		if (isOpenBluetooth) {
			btn_set_bluetools.setBackgroundResource(R.drawable.float_set_blue_on);
		} else {
			btn_set_bluetools
					.setBackgroundResource(R.drawable.float_set_blue_off);
		}

		boolean isOpenSyn = Tools.isOpenSyn(getApplicationContext());
		if (isOpenSyn) {
			btn_set_syn.setBackgroundResource(R.drawable.float_set_syn_on);
		} else {
			btn_set_syn.setBackgroundResource(R.drawable.float_set_syn_off);
		}

	}

	/**
	 * 铃声设置状态
	 */
	private void setSoundStatus() {
		// A mode of 1 shows vibrate on and 0 shows it off; any other value leaves the current
		// background unchanged.
		int ringMode = Tools.getVibrateMode(getApplicationContext());
		if (ringMode == 1) {
			if (btn_sound_view != null) {
				btn_sound_view.setBackgroundResource(R.drawable.btn_vibrate_on);
			}
		} else if (ringMode == 0) {
			if (btn_sound_view != null) {
				btn_sound_view
						.setBackgroundResource(R.drawable.btn_vibrate_off);
			}
		}
	}

	/**
	 * 亮度设置状态
	 */
	private void setLightStatus() {
		// Buckets match the brightness cycle in onClick: exactly 1 shows the auto icon (tested
		// before the range), 2–84 low, 85–159 medium, 160 and up full; 0 or below changes nothing.
		int _value = Tools.getBrightness(getApplicationContext());
		if (_value == 1) {
			if (btn_light_view != null) {
				btn_light_view.setBackgroundResource(R.drawable.btn_light_auto);
			}
		} else if (_value > 0 && _value < 85) {
			if (btn_light_view != null) {
				btn_light_view.setBackgroundResource(R.drawable.btn_light_1);
			}
		} else if (_value >= 85 && _value < 160) {
			if (btn_light_view != null) {
				btn_light_view.setBackgroundResource(R.drawable.btn_light_50);
			}
		} else if (_value >= 160) {
			if (btn_light_view != null) {
				btn_light_view.setBackgroundResource(R.drawable.btn_light_100);
			}
		}
	}

	/**
	 * Builds the grid from up to 42 recent tasks, turning each task's package into an AppMessage
	 * with package name, icon and label; tasks whose package cannot be resolved are skipped.
	 */
	private void setUsedApp() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = getPackageManager();

		List<AppMessage> usedApps = new ArrayList<AppMessage>();

		List<RecentTaskInfo> list = am.getRecentTasks(42, 0);
		for (RecentTaskInfo info : list) {
			// 防止intent等是空的情况
			if (info == null || info.baseIntent == null
					|| info.baseIntent.getComponent() == null)
				continue;

			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = pm.getApplicationInfo(info.baseIntent
						.getComponent().getPackageName(), 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			if (applicationInfo != null) {
				AppMessage appMessage = new AppMessage();
				appMessage.setPkgName(applicationInfo.packageName);
				appMessage.setIcon(applicationInfo.loadIcon(pm));
				appMessage.setLabel(applicationInfo.loadLabel(pm).toString());
				// Several tasks can share a package; whether they collapse here depends on
				// AppMessage's equals.
				if (!usedApps.contains(appMessage)) {
					usedApps.add(appMessage);
				}
			}
		}

		GridView usedapp_grid = (GridView) findViewById(R.id.usedapp_grid);
		final UsedAppAdapter usedAppAdapter = new UsedAppAdapter(this);
		usedAppAdapter.setData(usedApps);
		usedapp_grid.setAdapter(usedAppAdapter);
		usedapp_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The item is read back through the grid's adapter, so the position indexes
					// the same list given to setData.
					UsedAppAdapter appAdapter = (UsedAppAdapter) parent
							.getAdapter();
					Intent mainIntent = getPackageManager()
							.getLaunchIntentForPackage(
									appAdapter.getItem(position).getPkgName());
					// NEW_TASK starts the app in its own task; a package with no launch intent
					// returns null, and the resulting exception is caught so the tap does nothing.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mainIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in onCreate.
		if (mobileSetReceiver != null) {
			unregisterReceiver(mobileSetReceiver);
		}
		if (screenObserver != null) {
			getContentResolver().unregisterContentObserver(screenObserver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_autoscreen:
			Tools.setScreenRotation(getApplicationContext());
			break;
		case R.id.btn_set_gps:
			Tools.setLocationProviderEnabled(getApplicationContext());
			break;
		case R.id.btn_set_air:
			try {
				Tools.setAirPlantMode(getApplicationContext());
			} catch (Exception e) {
			}

			break;
		case R.id.btn_set_syn:
			// State is read before toggling, so the icon shows the value about to be set: sync off
			// now gives the on icon, then setSynStatus flips it.
			boolean isOpenSyn = Tools.isOpenSyn(getApplicationContext());
			if (!isOpenSyn) {
				btn_set_syn.setBackgroundResource(R.drawable.float_set_syn_on);
			} else {
				btn_set_syn.setBackgroundResource(R.drawable.float_set_syn_off);
			}

			Tools.setSynStatus(getApplicationContext());
			break;
		case R.id.btn_set_bluetools:
			Tools.setBlueToothSwitch();
			break;
		case R.id.btn_sound_view:
			Tools.setVibrateMode(getApplicationContext());
			break;
		case R.id.btn_light_view:
			// Each tap steps brightness through a cycle: 1 → 5, 2–84 → 125, 85–159 → 250, 160 and
			// up → automatic mode; e.g. 5 → 125 → 250 → automatic.
			int _value = Tools.getBrightness(getApplicationContext());
			if (_value == 1) {
				Tools.setBrightness(this, 5);
			} else if (_value > 0 && _value < 85) {
				Tools.setBrightness(this, 125);
			} else if (_value >= 85 && _value < 160) {
				Tools.setBrightness(this, 250);
			} else if (_value >= 160) {
				Tools.setScreenMode(this,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			}
			break;
		case R.id.btn_usedapp_back:
		case R.id.btn_setting_back:
		case R.id.iv_float_set_back:
		case R.id.iv_sound_menu_back:
		case R.id.iv_light_menu_back:
			onBackPressed();
			break;
		case R.id.cb_float_switch:
			MobclickAgent.onEvent(getApplicationContext(), "zhuomianxuanfuchuang-kaiguan");
			try {
				// The checkbox has already toggled itself when onClick runs, so isChecked is the
				// new value; it is saved before WorkService is started.
				CheckBox cb_float_switch = (CheckBox) v;
				boolean isChecked = cb_float_switch.isChecked();
				Tools.saveSprBoolean(getApplicationContext(),
						"show_float", isChecked);
				Intent floatServiceIntent = new Intent(
						getApplicationContext(), WorkService.class);
				startService(floatServiceIntent);
			} catch (Exception e) {
			}
			break;
		case R.id.layout_more_set:
			Intent intent = new Intent(getApplicationContext(),
					SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChange(OvalSeekBar view, int newProgress, int max) {
		// Only positive progress is applied, so dragging to 0 never sends brightness 0 or volume
		// 0.
		if (view != null && light_seekbar != null && view == light_seekbar) {
			if (newProgress > 0) {
				mHandler.sendMessage(mHandler.obtainMessage(
						MSG_CHANGE_SCREEN_LIGHT, newProgress));
			}
		} else if (view != null && sound_seekbar != null
				&& view == sound_seekbar) {
			if (newProgress > 0) {
				mHandler.sendMessage(mHandler.obtainMessage(
						MSG_CHANGE_SOUND_VALUE, newProgress));
			}
		}
	}

	/**
	 * 系统状态改变
	 * 
	 */
	class MobileSetReceiver extends BroadcastReceiver {

		/**
		 * Each broadcast repaints only its own toggle; the null checks skip buttons that
		 * setMoreStatus never bound.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 飞行模式
			if (intent != null
					&& intent.getAction().equals(
							"android.intent.action.AIRPLANE_MODE")) {
				if (btn_set_air != null) {
					if (Settings.System.getString(getContentResolver(),
							"airplane_mode_on").equals("0")) {
						btn_set_air
								.setBackgroundResource(R.drawable.float_set_air_off);
					} else {
						btn_set_air
								.setBackgroundResource(R.drawable.float_set_air_on);
					}
				}
			}
			// gps定位
			if (intent != null
					&& intent.getAction().equals(
							"android.location.PROVIDERS_CHANGED")) {
				if (btn_set_gps != null) {
					boolean isOpenGps = Tools
							.isOpenGps(getApplicationContext());
					if (isOpenGps) {
						btn_set_gps
								.setBackgroundResource(R.drawable.float_set_gps_on);
					} else {
						btn_set_gps
								.setBackgroundResource(R.drawable.float_set_gps_off);
					}
				}
			}

			// 蓝牙状态

			if (intent != null
					&& intent.getAction().equals(
							"android.bluetooth.adapter.action.STATE_CHANGED")) {
				if (btn_set_bluetools != null) {
					boolean isOpenBluetooth = Tools.isOpenBluetooth();
					if (isOpenBluetooth) {
						btn_set_bluetools
								.setBackgroundResource(R.drawable.float_set_blue_on);
					} else {
						btn_set_bluetools
								.setBackgroundResource(R.drawable.float_set_blue_off);
					}
				}
			}

			// 铃声变化时reset铃声状态
			if (intent != null
					&& intent.getAction().equals(
							"android.media.VIBRATE_SETTING_CHANGED")) {
				// setSoundStatus repeats its own null check on btn_sound_view, so this is harmless
				// outside the sound panel.
				setSoundStatus();
			}
		}
	}

	/**
	 * Watches the accelerometer_rotation setting, including descendant URIs, and repaints the
	 * rotation toggle; a stored 0 shows the off icon.
	 */
	public class ScreenObserver extends ContentObserver {

		public ScreenObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Null unless the more-settings panel was shown.
			if (btn_set_autoscreen != null) {
				int flag = Settings.System.getInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
				if (flag == 0) {
					btn_set_autoscreen
							.setBackgroundResource(R.drawable.float_set_autoscreen_off);
				} else {
					btn_set_autoscreen
							.setBackgroundResource(R.drawable.float_set_autoscreen_on);
				}
			}
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}
	}
}
