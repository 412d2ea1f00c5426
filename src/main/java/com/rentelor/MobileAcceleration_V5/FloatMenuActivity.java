/*
 * Shows a floating quick-settings panel with a memory gauge, a one-tap memory clean, and toggles
 * for Wi-Fi, mobile data and brightness. onCreate wires every button to onClick and registers a
 * broadcast receiver for used-memory percentages, connectivity, screen-on and Wi-Fi state. It also
 * registers a content observer on the brightness settings; together these keep the gauge and
 * button states current, and onDestroy unregisters both. A clean starts ThreadKillProcess with
 * mHandler while a second thread animates the gauge, and message 100 on mHandler turns the cleaned
 * amounts into an AcceleratResault and a toast. The static isCleanning flag and lastClickTime gate
 * repeat cleans and pause gauge updates from broadcasts.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.domain.AcceleratResault;
import com.brarelix.MobileAcceleration_V5.tool.MsgManager;
import com.brarelix.MobileAcceleration_V5.tool.ThreadKillProcess;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.view.FloatMenuOvalView;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class FloatMenuActivity extends Activity implements OnClickListener {

	/**
	 * Action the receiver listens for; the broadcast is read for a float extra named usedPercent,
	 * treated as a fraction from 0 to 1.
	 */
	public final static String UserPercentAction = "UserPercentAction";
	private View flayout_menu_bg;
	/**
	 * Set when the gauge animation starts; startClear refuses a new clean within 30 seconds of it.
	 */
	private long lastClickTime = 0;
	/**
	 * Static, so it is shared across instances. It is true from the start of a clean until the
	 * gauge animation ends or the activity resumes, and while true the receiver ignores percentage
	 * broadcasts.
	 */
	public static boolean isCleanning = false;
	private Button btn_float_menu_data;
	private Button btn_float_menu_wifi;
	private TextView tv_float_usedmem;
	private Button btn_float_menu_light;
	private FloatMenuOvalView float_menu_oval;
	private View frame_startclear;
	private UserPercentReceiver receiver;
	private ScreenObserver screenObserver;
	private AcceleratResault resault;

	ActivityManager mActivityManager;

	@Override
	protected void onResume() {
		super.onResume();
		// Clears a flag that may have been left set, and shows the background again after a
		// navigation method hid it.
		isCleanning = false;
		if (flayout_menu_bg != null)
			flayout_menu_bg.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both were registered in onCreate; unregistering here stops callbacks into a destroyed
		// activity.
		if (receiver != null)
			unregisterReceiver(receiver);
		if (screenObserver != null)
			getContentResolver().unregisterContentObserver(screenObserver);
		MsgManager.getInstance(this).sendMsg(9001);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_parent_menu);
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		flayout_menu_bg = findViewById(R.id.flayout_menu_bg);
		flayout_menu_bg.setOnClickListener(this);
		View flayout_menu_content = findViewById(R.id.flayout_menu_content);
		// Made clickable so taps inside the panel are consumed and reach the no-op default branch
		// of onClick, rather than the background, which closes the menu.
		flayout_menu_content.setOnClickListener(this);
		btn_float_menu_light = (Button) findViewById(R.id.btn_float_menu_light);
		btn_float_menu_light.setOnClickListener(this);
		btn_float_menu_wifi = (Button) findViewById(R.id.btn_float_menu_wifi);
		btn_float_menu_wifi.setOnClickListener(this);
		btn_float_menu_data = (Button) findViewById(R.id.btn_float_menu_data);
		btn_float_menu_data.setOnClickListener(this);
		Button btn_float_menu_app = (Button) findViewById(R.id.btn_float_menu_app);
		btn_float_menu_app.setOnClickListener(this);
		Button btn_float_menu_sound = (Button) findViewById(R.id.btn_float_menu_sound);
		btn_float_menu_sound.setOnClickListener(this);
		Button btn_float_menu_more = (Button) findViewById(R.id.btn_float_menu_more);
		btn_float_menu_more.setOnClickListener(this);
		Button btn_float_menu_ok = (Button) findViewById(R.id.btn_float_menu_ok);
		btn_float_menu_ok.setOnClickListener(this);
		Button btn_float_menu_set = (Button) findViewById(R.id.btn_float_menu_set);
		btn_float_menu_set.setOnClickListener(this);
		tv_float_usedmem = (TextView) findViewById(R.id.tv_float_usedmem);
		float_menu_oval = (FloatMenuOvalView) findViewById(R.id.float_menu_oval);
		frame_startclear = findViewById(R.id.frame_startclear);
		frame_startclear.setOnClickListener(this);
		screenObserver = new ScreenObserver(new Handler());
		Uri lightUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Uri lightModeUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
		// The observer's Handler is created on the main thread, so setLightStatus can touch the
		// button directly.
		getContentResolver().registerContentObserver(lightUri, true,
				screenObserver);
		getContentResolver().registerContentObserver(lightModeUri, true,
				screenObserver);
		IntentFilter filter = new IntentFilter();
		filter.addAction(UserPercentAction);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		if (receiver == null) {
			receiver = new UserPercentReceiver();
		}
		registerReceiver(receiver, filter);
		// Sets the brightness icon once at start; later changes arrive through screenObserver.
		setLightStatus();
	}

	/**
	 * Last fraction received in a UserPercentAction broadcast; it is also the starting point of
	 * the clean animation.
	 */
	private float usedPercent = 0;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 100 carries cleaned memory in arg1 and cleaned process count in arg2.
			case 100:
				int totalCleanAppMemory = msg.arg1;
				int totalCleanCount = msg.arg2;
				int totalMemory = (int) Tools.getTotalMemory(mActivityManager);
				// Cleaned memory as a whole percentage of total memory: 300 of 2000 gives 15.
				int tempPercent = (totalCleanAppMemory * 100) / totalMemory;
				Random rnd = new Random();
				// nextInt(6) returns 0 to 5, so this adds 5 to 10; with 15 the figure becomes 20
				// to 25.
				int rInt = rnd.nextInt(6) + 5;
				int clearAcceleration = tempPercent + rInt;
				ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				int freeMemory = Tools.getNowAvailMemory(mActivityManager);
				int usedMemory = Math.abs(totalMemory - freeMemory);
				// Above 30 the plain percentage is kept and the random bonus dropped, so 40 stays
				// 40.
				clearAcceleration = (tempPercent > 30) ? tempPercent
						: clearAcceleration;
				resault = new AcceleratResault();
				resault.clearAcceleration = clearAcceleration;
				resault.clearMemory = totalCleanAppMemory;
				resault.clearProcess = totalCleanCount;
				resault.usedMemory = usedMemory;
				resault.availMemory = freeMemory;
				float_menu_oval
						.setCurPos(usedMemory * 100 / totalMemory);
				showResult(resault);
				break;
			}
		}

	};

	/**
	 * Builds a three-line toast of processes cleaned, memory freed and memory now available,
	 * appending M to both memory figures; a null result shows nothing.
	 */
	private void showResult(AcceleratResault result) {
		if (result != null) {
			String cacheStr = getString(R.string.clear_progress);
			cacheStr = cacheStr + result.clearProcess
					+ getString(R.string.clear_num);
			String memoryStr = getString(R.string.clear_memory);
			memoryStr = memoryStr + result.clearMemory + "M";
			String availMemoryStr = getString(R.string.now_menory);
			availMemoryStr = availMemoryStr + result.availMemory + "M";
			String showToastStr = cacheStr + "\n" + memoryStr + "\n"
					+ availMemoryStr;
			Toast.makeText(FloatMenuActivity.this, showToastStr,
					Toast.LENGTH_LONG).show();
		}
	}

	class UserPercentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// While a clean is running, a UserPercentAction broadcast matches none of the
			// branches, so it cannot overwrite the gauge animation.
			if (!isCleanning && intent != null
					&& intent.getAction().equals(UserPercentAction)) {
				// A missing extra defaults to 1, which shows 100%; a value of 0.42 shows 42%.
				usedPercent = intent.getFloatExtra("usedPercent", 1);
				if (tv_float_usedmem != null)
					tv_float_usedmem.setText((int) (usedPercent * 100) + "%");
				if (float_menu_oval != null)
					float_menu_oval.setCurPos((int) (usedPercent * 100));
			} else if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// The data button is refreshed here on connectivity changes and again below on
				// screen-on, from the same Tools query.
				boolean dataenable = Tools
						.getMobileDataEnabled(getApplicationContext());
				if (btn_float_menu_data != null)
					if (dataenable)
						btn_float_menu_data.setSelected(true);
					else
						btn_float_menu_data.setSelected(false);
			}else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				boolean dataenable = Tools
						.getMobileDataEnabled(getApplicationContext());
				if (btn_float_menu_data != null)
					if (dataenable)
						btn_float_menu_data.setSelected(true);
					else
						btn_float_menu_data.setSelected(false);
			}else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
				// Only the settled disabled and enabled states change the button; transitional
				// states fall to default.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					if (btn_float_menu_wifi != null)
						btn_float_menu_wifi.setSelected(false);
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					if (btn_float_menu_wifi != null)
						btn_float_menu_wifi.setSelected(true);
					break;

				default:
					break;
				}
			}
		}
	}

	private void startClear() {
		// Any click within 30 seconds of the last animation start only shows a toast.
		if (System.currentTimeMillis() - lastClickTime < 30 * 1000) {
			Toast.makeText(this, getResources().getString(R.string.clear_times),
					Toast.LENGTH_SHORT).show();
		} else if (!isCleanning) {
			isCleanning = true;
			Tools.setAccRecentLy(true, Tools.getTotalMemory(mActivityManager));
			// The kill work runs off the main thread, and its results are handled as message 100
			// on mHandler.
			new ThreadKillProcess(this, mHandler).start();
			// Animates the gauge down from the current usage over about one second
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (float_menu_oval != null) {
						float_menu_oval.setChanged(false);
						lastClickTime = System.currentTimeMillis();
						// Steps the gauge down one point per iteration from the current percentage
						// to 1, sleeping 1000 divided by the start value each time; at 50 it
						// sleeps 20 ms fifty times. Below 1% the loop body never runs.
						for (int i = (int) (usedPercent * 100); i > 0; i--) {
							float_menu_oval.setCurrProgress(i);
							try {
								Thread.sleep(1000 / (int) (usedPercent * 100));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						float_menu_oval.setChanged(true);
						// Ends the clean state, which lets percentage broadcasts update the gauge
						// again.
						isCleanning = false;
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flayout_menu_bg:
			onBackPressed();
			break;
		case R.id.frame_startclear:
			startClear();
			break;
		case R.id.btn_float_menu_light:
			toLightActivity();
			break;
		case R.id.btn_float_menu_wifi:
			try {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				// The button is set to the state being switched to before the change takes effect,
				// and the WIFI_STATE_CHANGED broadcast later updates it again. An exception is
				// swallowed and leaves the button as already set.
				if (!wifiManager.isWifiEnabled()) {
					btn_float_menu_wifi.setSelected(true);
				} else {
					btn_float_menu_wifi.setSelected(false);
				}
				wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
			} catch (Exception e) {
			}
			break;
		case R.id.btn_float_menu_data:
			// The same pattern as Wi-Fi: the button shows the target state at once, and a later
			// CONNECTIVITY_ACTION broadcast refreshes it from the real setting.
			boolean dataenable = Tools
					.getMobileDataEnabled(getApplicationContext());
				if(!dataenable){
					btn_float_menu_data.setSelected(true);
				}else{
					btn_float_menu_data.setSelected(false);
				}
			Tools.setMobileDataEnabled(getApplicationContext(), !dataenable);
			break;
		case R.id.btn_float_menu_app:
			toUsedAppActivity();
			break;
		case R.id.btn_float_menu_sound:
			toSoundActivity();
			break;
		case R.id.btn_float_menu_more:
			toMoreActivity();
			break;
		case R.id.btn_float_menu_ok:
			toMainActivity();
			break;
		case R.id.btn_float_menu_set:
			toFloatSetActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Each navigation method opens a screen with FLAG_ACTIVITY_NEW_TASK: FloatMenuSetActivity with
	 * a view_type code (104 here, then 103, 101 and 100 below) or MainToolActivity. Each one hides
	 * the background until onResume shows it again.
	 */
	private void toFloatSetActivity() {
		Intent intent = new Intent(this, FloatMenuSetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("view_type", 104);
		startActivity(intent);
		if (flayout_menu_bg != null)
			flayout_menu_bg.setVisibility(View.INVISIBLE);
	}

	private void toUsedAppActivity() {
		Intent intent = new Intent(this, FloatMenuSetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("view_type", 103);
		startActivity(intent);
		if (flayout_menu_bg != null)
			flayout_menu_bg.setVisibility(View.INVISIBLE);
	}

	/**
	 * Steps brightness up one level. 1 goes to 5, other values below 65 go to 65, and values below
	 * 125, 180 and 250 go to 125, 180 and 254. 250 or more switches to automatic mode; for example
	 * 100 becomes 125.
	 */
	private void toLightActivity() {
		int lightMode = Tools.getBrightness(getApplicationContext());
		if (lightMode == 1) {
			Tools.setBrightness(this, 5);
		} else if (lightMode >= 0 && lightMode < 65) {
			Tools.setBrightness(this, 65);
		} else if 		(lightMode >= 65 && lightMode < 125) {
			Tools.setBrightness(this, 125);
		} else if (lightMode >= 125 && lightMode < 180) {
			Tools.setBrightness(this, 180);
		} else if (lightMode >= 180 && lightMode < 250) {
			Tools.setBrightness(this, 254);
		} else if (lightMode >= 180) {
			Tools.setScreenMode(this, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}
	}

	private void toSoundActivity() {
		Intent intent = new Intent(this, FloatMenuSetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("view_type", 101);
		startActivity(intent);
		if (flayout_menu_bg != null)
			flayout_menu_bg.setVisibility(View.INVISIBLE);
	}

	private void toMoreActivity() {
		Intent intent = new Intent(this, FloatMenuSetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("view_type", 100);
		startActivity(intent);
		if (flayout_menu_bg != null)
			flayout_menu_bg.setVisibility(View.INVISIBLE);
	}

	private void toMainActivity() {
		// Records an analytics event before opening the main tool screen.
		MobclickAgent.onEvent(getApplicationContext(), "zhuomianxuanfuchuang");
		Intent intent = new Intent(this, MainToolActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		if (flayout_menu_bg != null)
			flayout_menu_bg.setVisibility(View.INVISIBLE);
	}

	/**
	 * Registered on both the brightness and brightness-mode settings; each change refreshes the
	 * light icon.
	 */
	public class ScreenObserver extends ContentObserver {

		public ScreenObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			setLightStatus();
		}

	}

	/**
	 * Maps the current brightness to an icon. 1 shows btn_light_auto, 2 to 5 btn_light_1, up to 65
	 * btn_light_25, up to 125 btn_light_50, up to 180 btn_light_75 and up to 254 btn_light_100. 0
	 * and values above 254 leave the icon unchanged.
	 */
	private void setLightStatus() {
		int lightMode = Tools.getBrightness(getApplicationContext());
		if (lightMode == 1) {
			if (btn_float_menu_light != null)
				btn_float_menu_light
						.setBackgroundResource(R.drawable.btn_light_auto);
		} else if (lightMode > 0 && lightMode <= 5) {
			if (btn_float_menu_light != null)
				btn_float_menu_light
						.setBackgroundResource(R.drawable.btn_light_1);
		} else if (lightMode > 5 && lightMode <= 65) {
			if (btn_float_menu_light != null)
				btn_float_menu_light
						.setBackgroundResource(R.drawable.btn_light_25);
		} else if (lightMode > 65 && lightMode <= 125) {
			if (btn_float_menu_light != null)
				btn_float_menu_light
						.setBackgroundResource(R.drawable.btn_light_50);
		} else if (lightMode > 125 && lightMode <= 180) {
			if (btn_float_menu_light != null)
				btn_float_menu_light
						.setBackgroundResource(R.drawable.btn_light_75);
		} else if (lightMode > 180 && lightMode <= 254) {
			if (btn_float_menu_light != null)
				btn_float_menu_light
						.setBackgroundResource(R.drawable.btn_light_100);
		}
	}

}
