/*
 * Runs widget shortcut taps in a background service: each tap starts it with the icon's drawable
 * id, which picks a system setting to change before the widget is redrawn. onStart hands the work
 * to a new thread, which calls operSystemSetting and then rebuilds the RemoteViews through
 * createRemoteViews. createRemoteViews gives each of the seven icons a PendingIntent back to this
 * service, carrying that icon's drawable id, so every tap comes back here. The optimizer shortcut
 * starts ThreadKillProcess with the main-thread handler, whose message 1117 fills the memory and
 * process fields that showResult displays and stores.
 */
package com.brarelix.SystemOptimizer;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.brarelix.SystemOptimizer.config.Config;
import com.brarelix.SystemOptimizer.data.AccelerationHistory;
import com.brarelix.SystemOptimizer.data.DBReadHistory;
import com.brarelix.SystemOptimizer.thread.ThreadKillProcess;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShortcutService extends Service {
	
	private static final String tag = ShortcutService.class.getSimpleName();

	/* 唯一的key值 */
	public static final String UPDATE_WIDGET_ID_ARRAY = "updateWidgetIdArray";
	
	/**
	 * Written only by the handler's 1117 case and read right after by showResult, both on the
	 * thread that owns the handler.
	 */
	private int memory = 0;
	private int process = 0;
	private int nowmemory = 0;

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the service, the
	 * main thread. Toasts posted from worker threads therefore show on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1117:
				ActivityManager activityManager = (ActivityManager) getApplicationContext()
						.getSystemService(Context.ACTIVITY_SERVICE);
				nowmemory = Tools.getNowAvailMemory(activityManager);
				// The freed amount is the current free-memory reading minus the reading passed in
				// arg1. For example, 320 now and 300 before gives 20.
				memory = nowmemory - msg.arg1;
				process = msg.arg2;
				
				// Zero or negative results, such as when free memory fell during the run, are
				// raised to 1 so the report never shows a non-positive number.
				if (memory<=0) {
					memory = 1;
				}
				if (process<=0) {
					process = 1;
				}
				showResult();
				break;
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Only intents with the action that createRemoteViews puts on its PendingIntents are
		// handled, and a null intent from a system restart is ignored.
		if(null == intent || !intent.getAction().equals("com.brarelix.SystemOptimizer.SHORTCUT_SERVICE")){
			return;
		}
		final int drawableId = intent.getIntExtra("imageId", 0);
		final int[] widgetIds = intent.getIntArrayExtra(UPDATE_WIDGET_ID_ARRAY);
		
		
		// Settings writes, starting activities and widget updates run off the main thread. Work
		// that must show UI from here goes through the handler.
		new Thread(){
			@Override
			public void run() {
				if(0 != drawableId){
					Log.d(tag, "处理的图片ID="+drawableId);
					operSystemSetting(drawableId);
				}
				// With no id list, every widget instance of AppWidgetProviderOptimizer is
				// refreshed, which is the path taken by widget taps because createRemoteViews adds
				// no id extra.
				if(null == widgetIds){
					updateWidget(getApplicationContext());
				} else {
					updateWidget(getApplicationContext(),widgetIds);
				}
			}
		}.start();
		
	}

	
	
	/** 更新Widget中View的显示图片 */
	public static final void updateWidget(Context context){
		// Pushes one shared RemoteViews to all instances found through the provider's
		// ComponentName. A null context does nothing.
		if(null != context){
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			RemoteViews appWidgetView = createRemoteViews(context);
			ComponentName componentName = new ComponentName(context, AppWidgetProviderOptimizer.class);
			awm.updateAppWidget(componentName, appWidgetView);
		}
	}
	
	
	/** 更新Widget中View的显示图片 */
	public static final void updateWidget(Context context,int[] widgetIds){
		// Builds a fresh RemoteViews for each listed id. A null or empty array, or a null context,
		// does nothing.
		if(null != context && null != widgetIds && 0 != widgetIds.length){
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			for (int appWidgetId : widgetIds) {
				RemoteViews appWidgetView = createRemoteViews(context);
				awm.updateAppWidget(appWidgetId, appWidgetView);
			}
		}
	}
	
	
	/**
	 * 根据背景图片ID和Shortcut的值获取RemoteViews对象
	 */
	public static final synchronized RemoteViews createRemoteViews(Context context) {
		// Reads the chosen background layout from the shortcut_list preferences. The missing value
		// -1 falls back to layout 0, and only the values 0, 1 and 2 select a layout. The method is
		// static synchronized, so concurrent worker threads build views one at a time.
		int shortcut_bj = Tools.getSprInt(context,"shortcut_list", "shortcut_bj");
		if(-1 == shortcut_bj){
			shortcut_bj = 0;
		}
		RemoteViews appWidgetView = null;
		switch (shortcut_bj) {
		case 0:
			appWidgetView = new RemoteViews(context.getPackageName(),R.layout.appwidget_provider_inital);
			break;
		case 1:
			appWidgetView =  new RemoteViews(context.getPackageName(),R.layout.appwidget_provider_inital_1);
			break;
		case 2:
			appWidgetView =  new RemoteViews(context.getPackageName(),R.layout.appwidget_provider_inital_2);
			break;
		}
		
		for(int i=0;i<7;i++){
			// Each of the seven positions takes its icon from preferences. That drawable id is
			// both the click payload and the request code, so icons with different drawables get
			// separate PendingIntents.
			int drawableId = AppWidgetProviderOptimizer.getDrawableIdByPositionTypeFromSpr(context,i);
			
			appWidgetView.setImageViewResource(AppWidgetProviderOptimizer.appImageDrawableId[i], drawableId);
			// A stored button type selects the label from shortcut_array. When the type is missing
			// (-1), the position index itself is used, so position 2 shows entry 2.
			int type = Tools.getSprInt(context, "shortcut_list", "shortcut_button" + (i + 1));
			appWidgetView.setTextViewText(AppWidgetProviderOptimizer.appTextId[i],
					context.getResources().getStringArray(R.array.shortcut_array)[type == -1 ? i : type]);
			
	        Intent intentService = new Intent("com.brarelix.SystemOptimizer.SHORTCUT_SERVICE");  
	        intentService.setClass(context, ShortcutService.class);
	        intentService.putExtra("imageId", drawableId);
	        
	        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code,
	        // so the imageId extra always matches the icon just drawn.
	        PendingIntent pendingIntent = PendingIntent.getService(context, drawableId, intentService, PendingIntent.FLAG_CANCEL_CURRENT);
	        
	        appWidgetView.setOnClickPendingIntent(AppWidgetProviderOptimizer.appImageDrawableId[i], pendingIntent);
	        
	        
		}
		
		return appWidgetView;
	}
	
	
	
	
	
/**
 * The tapped drawable shows the current state, so an "open" icon switches the feature off and a
 * "close" icon switches it on. Toggle features (airplane, ringer, rotation) ignore which variant
 * was tapped. Brightness icons map to levels 125, 245 and 5 out of 255, or to automatic mode 1 for
 * brightness_2. Ids outside these cases do nothing.
 */
private void operSystemSetting(int drawableId) {
		
		switch (drawableId) {
		case R.drawable.appwidget_gps_open:
			setLocationProviderEnabled(false);
			break;
		case R.drawable.appwidget_gps_open_blue:
			setLocationProviderEnabled(false);
			break;
		case R.drawable.appwidget_gps_close:
			setLocationProviderEnabled(true);
			break;
			
		case R.drawable.appwidget_wifi_open:
			// The requested Wi-Fi state is saved through Config before WifiManager is called.
			Config.saveWifiState(getApplicationContext(),false);
			setWifiOff();
			break;
		case R.drawable.appwidget_wifi_open_blue:
			Config.saveWifiState(getApplicationContext(),false);
			setWifiOff();
			break;
		case R.drawable.appwidget_wifi_close:
			Config.saveWifiState(getApplicationContext(),true);
			setWifiOn();
			break;
			
		
		case R.drawable.appwidget_airplane_open:
			setAirPlantMode();
			break;
		case R.drawable.appwidget_airplane_open_blue:
			setAirPlantMode();
			break;
		case R.drawable.appwidget_airplane_close:
			setAirPlantMode();
			break;
		
		case R.drawable.appwidget_ring_vibrate:
			setRingerMode();
			break;
		case R.drawable.appwidget_ring_vibrate_blue:
			setRingerMode();
			break;
		case R.drawable.appwidget_ring_open:
			setRingerMode();
			break;
		case R.drawable.appwidget_ring_normal:
			setRingerMode();
			break;
		case R.drawable.appwidget_ring_normal_blue:
			setRingerMode();
			break;
		case R.drawable.appwidget_ring_slient:
			setRingerMode();
			break;
		case R.drawable.appwidget_ring_close:
			setRingerMode();
			break;
			
		case R.drawable.appwidget_brightness_0:
			setScreenBrightness(125);
			break;			
		case R.drawable.appwidget_brightness_1:
			setScreenBrightness(245);
			break;
		case R.drawable.appwidget_brightness_1_blue:
			
			setScreenBrightness(245);
			break;
		case R.drawable.appwidget_brightness_2:
			setScreenMode(1);
			break;
			
		case R.drawable.appwidget_brightness_2_blue:
			setScreenMode(1);
			break;
		
		case R.drawable.appwidget_brightness_3:
			setScreenBrightness(5);
			break;	
		case R.drawable.appwidget_brightness_3_blue:
			setScreenBrightness(5);
			break;
			
		case R.drawable.appwidget_mobile_open:
			closeMobile();
			break;
		case R.drawable.appwidget_mobile_open_blue:
			closeMobile();
			break;
		case R.drawable.appwidget_mobile_close:
			openMobile();
			break;
			
		case R.drawable.appwidget_rotation_open:
			setRotation();
			break;
		case R.drawable.appwidget_rotation_open_blue:
			setRotation();
			break;
		case R.drawable.appwidget_rotation_close:
			setRotation();
			break;
			
		case R.drawable.appwidget_optimizer_open:
			startOptimizer();
			break;
		case R.drawable.appwidget_optimizer_open_blue:
			startOptimizer();
			break;
			
		}
		
	}
	private void openMobile(){
		if(Tools.isAfter2_2()){
			Tools.setMobileDataEnabled(getApplicationContext(), true);
		} else {
			showMobileMessage();
		}
	}
	/** 在工作线程里调用，提示交给主线程显示 */
	private void showMobileMessage(){
		// This runs on the worker thread from onStart, and a Toast needs a Looper thread, so it is
		// posted to the main-thread handler.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.mobile_message),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void closeMobile(){
		if(Tools.isAfter2_2()){
			Tools.setMobileDataEnabled(getApplicationContext(), false);
		} else {
			showMobileMessage();
		}
	}
	/**
	 * 通过svc命令开关移动数据，并打印命令的输出
	 */
	private void setNetWorkEnable(String cmd) {

		// Runs the shell command "svc data <cmd>" as a child process.
		String[] args = { "svc", "data", cmd };
		try {
			Process svcProcess = Runtime.getRuntime().exec(args);

			InputStream errorStream = svcProcess.getErrorStream();
			InputStreamReader errorStreamReader = new InputStreamReader(
					errorStream);
			BufferedReader errorReader = new BufferedReader(
					errorStreamReader);

			InputStream outputStream = svcProcess.getInputStream();
			InputStreamReader outputStreamReader = new InputStreamReader(
					outputStream);
			BufferedReader outputReader = new BufferedReader(
					outputStreamReader);

			String result = "";
			String line;

			// Standard error is read to its end before standard output. The stdout loop starts
			// only after the child closes stderr.
			while ((line = errorReader.readLine()) != null) {
				result = result + line;
				result = result + "\n";
			}

			if (result != "") {
				System.out.println("the error outcome is ___" + result);
			}
			result = "";

			while ((line = outputReader.readLine()) != null) {
				result = result + line;
				result = result + "\n";
			}
			if (result != "") {
				System.out.println("the outcome is ___" + result);
			}

			// Only a "disable" command returns at once. Any other command waits two seconds before
			// returning.
			if (cmd.equalsIgnoreCase("disable"))
				return;
				
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return;

		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	

	
	/**
	 * 设置自动旋转
	 */
	private void setRotation(){
		// The value is flipped between 0 and 1. A missing setting reads as 0, so the first tap
		// writes 1.
		int flag = Settings.System.getInt(getContentResolver(), "accelerometer_rotation",0);
		Settings.System.putInt(getContentResolver(),"accelerometer_rotation",  (flag==1)?0:1);
		Log.d(tag, "修改屏幕旋转模式");
	}
	/**
	 * 设置屏幕亮度模式
	 */
	private void setScreenMode(int flag){
		// Mode 1 is the platform's automatic brightness mode. A manual level of 245 is written as
		// well, and notifyChange tells observers of screen_brightness about it.
		ContentResolver resolver = getContentResolver();
		Settings.System.putInt(resolver, "screen_brightness_mode", flag);
		//设置其效果，亮度值范围从0-255
		Uri uri = Settings.System.getUriFor("screen_brightness");
		Settings.System.putInt(resolver, "screen_brightness",245);
		//通知此次设置已经修改
		resolver.notifyChange(uri, null);
	}
	
	
	/**
	 * Writes manual mode 0 and the given level, where 0 to 255 is the valid range.
	 */
	private void setScreenBrightness(int brightness){
		ContentResolver resolver = getContentResolver();
		Settings.System.putInt(resolver, "screen_brightness_mode", 0);
		//设置其效果，亮度值范围从0-255
		Uri uri = Settings.System.getUriFor("screen_brightness");
		Settings.System.putInt(resolver, "screen_brightness",brightness);
		//通知此次设置已经修改
		resolver.notifyChange(uri, null);
		
		Log.d(tag, "设置屏幕亮度");
		// The level is also passed to ScreenBrightNessActivity. FLAG_ACTIVITY_NEW_TASK is required
		// because a service has no task to start an activity in.
		Intent i = new Intent();
		i.setClassName(getApplicationContext(), ScreenBrightNessActivity.class.getName());
		i.putExtra("shortcut_screen_brightness", brightness);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(i);
	}

	/**
	 * 
	 * 依次切换铃声模式：静音 -> 震动 -> 正常 -> 静音
	 */
	private void setRingerMode() {
		// A ringer mode outside the three cases is left unchanged.
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int val = audioManager.getRingerMode();

		switch (val) {
		case AudioManager.RINGER_MODE_SILENT:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		}

		Log.d(tag, "修改铃声模式.....");
	}
	
	
	
	
	/**
	 * 点击开关进入gps的系统设置界面
	 */
	private void toggleGPS() {  
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			Log.d(tag, "进入gps设置界面...");
	}
	
	
	
	private void setWifiOn() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		wifiManager.setWifiEnabled(true);
		Log.d(tag, "开启WIFI");
	}

	private void setWifiOff() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		wifiManager.setWifiEnabled(false);
		Log.d(tag, "关闭WIFI");
        // Reads this setting only to log it, with 0 as the default when it is absent.
        Long gprs_state = Settings.System.getLong(getContentResolver(),"gprs_connection_sim_setting", 0L);
        Log.d(tag, "***********gprs_state="+gprs_state);
	}
	
	

	private void setAirPlantMode() {
		ContentResolver cr = getContentResolver();
		String AIRPLANE_MODE_ON = Settings.System.AIRPLANE_MODE_ON;
		// A stored "0" switches the mode on, and any other value switches it off. Both branches
		// send the AIRPLANE_MODE broadcast after writing the setting.
		if (Settings.System.getString(cr, AIRPLANE_MODE_ON).equals("0")) {
			Settings.System.putString(cr,AIRPLANE_MODE_ON, "1");
			Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
			sendBroadcast(intent);
		} else {
			Settings.System.putString(cr,AIRPLANE_MODE_ON, "0");
			Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
			sendBroadcast(intent);
		}
		Log.d(tag, "修改飞行模式");
	}
	/**
	 * 打开/关闭GPS
	 */
	private void setLocationProviderEnabled(boolean enabled) {
		// When Tools.isAfter2_3() is true, an ALTERNATIVE-category broadcast with the data Uri
		// "custom:3" goes to the system settings widget provider, and a failed send is only
		// logged. Otherwise the user is sent to the location settings screen.
		if(Tools.isAfter2_3()){
			Intent gpsIntent = new Intent();
			gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
			gpsIntent.setData(Uri.parse("custom:3"));
			try {
				PendingIntent.getBroadcast(this, 0, gpsIntent, 0).send();
				Log.d(tag, "修改gps状态成功......");
			} catch (Exception e) {
				Log.w(tag, e);
				Log.d(tag, "修改gps状态失败......");
			}
		} else {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			Log.d(tag, "进入gps设置界面...");
		}
		
		//发送一个广播 广播gps的状态发生变化
		Intent sendBroadcast = new Intent();
		// Sent in both branches so that listeners for this action see a GPS change after every
		// tap.
		sendBroadcast.setAction("com.brarelix.SystemOptimizer.GPSSTATE_CHANGE");
		sendBroadcast(sendBroadcast);
	}
	
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
	
	private void showResult() {
		// The toast shows the process count plus 5 and the freed memory plus 10 MB, along with the
		// current free memory. For example, 4 processes and 20 freed become 9 and 30M.
		String resultInfo = getString(R.string.clean_up_process) + (process + 5) + getString(R.string.unit_process) + "\n"
				+ getString(R.string.release_memory) + (memory + 10) + "M\n" + getString(R.string.memory_now)+ nowmemory + "M";
		Toast.makeText(getApplicationContext(), resultInfo, Toast.LENGTH_SHORT).show();
		
		
		// A history row is saved with the same adjusted figures as the toast and the time
		// formatted by the time_format string, with cache and bookmark set to 0. Failures while
		// closing the database are only printed.
		AccelerationHistory curHistory = new AccelerationHistory();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.time_format));
		String timeStr = sdf.format(date);
		curHistory.time = timeStr;
		curHistory.memory = memory + 10;
		curHistory.cache = 0;
		curHistory.bookmark = 0;
		curHistory.acceleration = process + 5;
		if (curHistory != null) {
			DBReadHistory db = new DBReadHistory(getApplicationContext());
			db.insert(curHistory);
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void startOptimizer() {
		// Gets the application context and the main-thread handler, which receives message 1117
		// when the thread reports.
		new ThreadKillProcess(getApplicationContext(), handler).start();
	}
	
	
}
