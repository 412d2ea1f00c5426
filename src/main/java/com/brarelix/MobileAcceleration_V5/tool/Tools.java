package com.brarelix.MobileAcceleration_V5.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.rentelor.MobileAcceleration_V5.AutoAccelerateService;
import com.rentelor.MobileAcceleration_V5.ShareWeiboActivity;
import com.rentelor.MobileAcceleration_V5.WorkService;
import com.brarelix.MobileAcceleration_V5.domain.Oauth;
import com.brarelix.MobileAcceleration_V5.model.PkgSizeObserver;
import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.model.SimDataManager;
import com.brarelix.SystemOptimizer.R;
import com.tencent.weibo.beans.OAuth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the two nested value classes are static too. Shared mutable state
 * lives in the static lastProgress and total fields and in WorkService's static fields, so callers
 * on different threads see the same values.
 */
public class Tools {
	/**
	 * When false, every LogD call is a no-op.
	 */
	public static boolean DEBUG = false;
	public static boolean SUMSUNG_VERSION = false;
	public static boolean SHOW_DELETE_MSG = false;
	/**
	 * Marker words that getData looks for before the used amount; saveCheckMsg passes them when it
	 * parses a message offline.
	 */
	private static String[] mUseds = { "使用", "消耗", "已用", "消费" };
	/**
	 * Marker words for the remaining amount, scanned in array order, so the first marker whose
	 * number parses wins.
	 */
	private static String[] mRests = { "剩余", "剩", "余", "可用" };
	/**
	 * Logs under the tag "MobileAcceleration" only while DEBUG is true.
	 */
	public static void LogD(String msg) {
		if (DEBUG)
			Log.d("MobileAcceleration", msg);
	}
	/**
	 * Does nothing unless the "check send" preference is nonzero and msg is non-empty. Because
	 * only 0 stops it, a stored -1 (nothing found last time) lets the next message be checked
	 * again, while a successful read stores 0 and ends further checks. The request JSON combines
	 * msg with the stored SIM country, city, operator and meal numbers. With a network the server
	 * answer is processed on a new thread; without one the message text is parsed here on the
	 * caller's thread.
	 */
	public static void saveCheckMsg(final Context context, final String msg) {
		if (getSprLong(context, "check send", 0) != 0) {
			if (!TextUtils.isEmpty(msg)) {
				int n = getSprInt(context, SimDataManager.SIM_COUNTRY_NUM, 0);
				int c = getSprInt(context, SimDataManager.SIM_CITY_NUM, 0);
				int o = getSprInt(context, SimDataManager.SIM_OPERATOR_NUM, 0);
				int t = getSprInt(context, SimDataManager.SIM_MEAL_TYPE, 0);
				// The operator text built from the stored numbers is sent along as the "sms"
				// field.
				String text = new SimDataManager(context).getOpText(n, o, t);
				JSONObject obj = new JSONObject();
				try {
					obj.put("msg", msg);
					obj.put("country", n);
					obj.put("city", c);
					obj.put("operator", o);
					obj.put("meal", t);
					obj.put("sms", text);
				} catch (JSONException e1) {
					// A failed put only gets logged, and the request is still built from whatever
					// fields went in.
					e1.printStackTrace();
				}
				// Kept final so that the anonymous thread below can read it after this method
				// returns.
				final String rq = obj.toString();
				if (HttpHelper.isNetworkAvailable(context)) {
					// The preference writes inside run() happen on this thread, after saveCheckMsg
					// has already returned.
					new Thread() {
						public void run() {
							String result = HttpHelper.getFlowCheckResult(rq);
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject retobj = new JSONObject(result);
									String errid = retobj.getString("error");
									// Only an "error" value of "0" counts as an answer. A missing
									// key throws JSONException, which is caught below, and in that
									// case nothing is stored.
									if (errid.equals("0")) {
										String use = retobj.getString("used");
										String left = retobj.getString("left");
										float usedata = 0;
										float rest = 0;
										if (!TextUtils.isEmpty(use)) {
											usedata = Float.parseFloat(use);
										}
										if (!TextUtils.isEmpty(left)) {
											rest = Float.parseFloat(left);
										}
										// Either figure being positive counts as a successful
										// check.
										if ((usedata > 0) || (rest > 0)) {
											saveSprLong(context, "check send", 0);
										} else {
											saveSprLong(context, "check send", -1);
										}
										// curFlows is the amount SignalWatcher has counted itself,
										// and the server figures are compared against it.
										long curFlows = SignalWatcher
												.getInstance(context).getCurFlow();
										// If the server reports more use than was counted locally,
										// the gap becomes the earlier usage, e.g. used 500 and
										// counted 300 stores 200, and today's date is recorded
										// with it. The int cast applies only to usedata.
										if (usedata > curFlows) {
											saveSprLong(context,
													"Flow_User_Old_Used_Flow",
													(int) usedata - curFlows);
											saveSprStr(
													context,
													"Flow_Month_Add_Day",
													new MyDate().toString());
										}
										// When the remaining amount is known and no plan size is
										// stored yet, the plan becomes used + left, e.g. 300 + 700
										// = 1000.
										if (rest > 0) {
											long meal = getSprLong(context,
													"Flow_Month_Meal", 0);
											if (meal == 0 && usedata > 0) {
												saveSprLong(context,
														"Flow_Month_Meal",
														(int) usedata
																+ (int) rest);
											} else if (meal > curFlows + rest) {
												// With a plan stored and plan > counted + left, the
												// missing part is stored as earlier usage, e.g. plan
												// 1000, left 600, counted 300 stores 100.
												saveSprLong(
														context,
														"Flow_User_Old_Used_Flow",
														meal - (int) rest - curFlows);
												saveSprStr(
														context,
														"Flow_Month_Add_Day",
														new MyDate()
																.toString());
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
					}.start();
				} else {
					// Offline path: getData returns the first number after a marker, scaled to
					// bytes by its B/K/M unit letter, or 0 when no marker and number are found.
					float used = Tools.getData(msg, mUseds);
					float rest = Tools.getData(msg, mRests);
					long curFlows = SignalWatcher.getInstance(context)
							.getCurFlow();
					// Same success rule as the server path, so "check send" gets 0 or -1 here too.
					if ((used > 0) || (rest > 0)) {
						saveSprLong(context, "check send", 0);
					} else {
						saveSprLong(context, "check send", -1);
					}
					if (used > curFlows) {
						saveSprLong(context, "Flow_User_Old_Used_Flow",
								(int) used - curFlows);
						saveSprStr(context, "Flow_Month_Add_Day",
								new MyDate().toString());
					}
					// Unlike the server path, this branch never fills in an unset Flow_Month_Meal.
					// It only reconciles against a plan that already exists.
					if (rest > 0) {
						long meal = getSprLong(context, "Flow_Month_Meal", 0);
						if (meal > curFlows + rest) {
							saveSprLong(context, "Flow_User_Old_Used_Flow",
									meal - (int) rest - curFlows);
							saveSprStr(context, "Flow_Month_Add_Day",
									new MyDate().toString());
						}
					}
					// Only the offline path keeps the request JSON, under "check sms".
					saveSprStr(context, "check sms", rq);
				}
			}
		}
	}
	/**
	 * Divides by 1024 step by step and stops at G. A count of 1 gives one decimal and any other
	 * count gives two, so 1536 becomes "1.5K" or "1.50K". Values from 1 to 1023 print as whole
	 * bytes, and zero or negative values print "0B".
	 */
	public static String getFlow(long flow, int count) {
		String s;
		DecimalFormat fnum = new DecimalFormat("##0.00");
		if (count == 1) {
			fnum = new DecimalFormat("##0.0");
		}
		if (flow >= 1024) {
			float f = flow / 1024f;
			if (f >= 1024) {
				f = f / 1024f;
				if (f >= 1024) {
					f = f / 1024f;
					s = fnum.format(f) + "G";
				} else {
					s = fnum.format(f) + "M";
				}
			} else {
				s = fnum.format(f) + "K";
			}
		} else {
			if (flow > 0)
				s = "" + flow + "B";
			else
				s = "0B";
		}
		return s;
	}
	/**
	 * Reports the global auto-sync switch, not any per-account setting. Returns false for a null
	 * context or when the read throws.
	 */
	public static boolean isOpenSyn(final Context context) {
		boolean result = false;
		if (context != null) {
			try {
				ContentResolver resolver = context.getContentResolver();
				result = ContentResolver.getMasterSyncAutomatically();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Flips the global auto-sync switch. Exceptions are only logged, so the caller can't tell
	 * whether the change took effect.
	 */
	public static void setSynStatus(final Context context) {
		if (context != null) {
			try {
				ContentResolver resolver = context.getContentResolver();
				boolean flag = ContentResolver.getMasterSyncAutomatically();
				ContentResolver.setMasterSyncAutomatically(!flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only the GPS provider is checked, so network-based location being on still returns false.
	 */
	public static final boolean isOpenGps(final Context context) {
		if (context == null) {
			return false;
		}
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return true;
		}
		return false;
	}
	/**
	 * Toggles accelerometer_rotation: 1 becomes 0, and any other value, including a missing one
	 * read as 0, becomes 1. Failures are ignored silently.
	 */
	public static void setScreenRotation(Context context) {
		try {
			int flag = Settings.System.getInt(context.getContentResolver(),
					"accelerometer_rotation", 0);
			Settings.System.putInt(context.getContentResolver(),
					"accelerometer_rotation", flag == 1 ? 0 : 1);
		} catch (Exception e) {
		}
	}
	/**
	 * Returns true only when SDK_INT is 8 or lower. setLocationProviderEnabled uses this to choose
	 * the widget broadcast over opening the settings screen.
	 */
	public static final boolean isAfter2_3() {
		if (Build.VERSION.SDK_INT <= 8) {
			return true;
		}
		return false;
	}
	/**
	 * getDefaultAdapter returns null on devices without Bluetooth; the resulting exception is
	 * caught and the method reports false.
	 */
	public static boolean isOpenBluetooth() {
		try {
			BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
			if (blueAdapter.isEnabled()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * Picks enable or disable from the current state. Both calls return before the adapter has
	 * finished switching.
	 */
	public static void setBlueToothSwitch() {
		try {
			BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!isOpenBluetooth()) {
				blueAdapter.enable();
			} else {
				blueAdapter.disable();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * On SDK 8 and lower it fires the settings app's widget provider through a PendingIntent
	 * broadcast, and send failures are ignored. On later versions it opens the location-source
	 * settings screen, with NEW_TASK so that a non-Activity context can start it.
	 */
	public static void setLocationProviderEnabled(Context context) {
		if (isAfter2_3()) {
			Intent gpsIntent = new Intent();
			gpsIntent
					.setClassName("com.android.settings",
							"com.android.settings.widget.SettingsAppWidgetProvider");
			gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
			gpsIntent.setData(Uri.parse("custom:3"));
			try {
				PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
			} catch (Exception e) {
			}
		} else {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	/**
	 * Any stored value other than "0" is treated as on and switched to "0". The AIRPLANE_MODE
	 * broadcast follows the write so listeners notice the change.
	 */
	public static void setAirPlantMode(final Context context) {
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			if (Settings.System.getString(cr, Settings.System.AIRPLANE_MODE_ON)
					.equals("0")) {
				Settings.System.putString(cr,
						Settings.System.AIRPLANE_MODE_ON, "1");
				Intent intent = new Intent(
						"android.intent.action.AIRPLANE_MODE");
				context.sendBroadcast(intent);
			} else {
				Settings.System.putString(cr,
						Settings.System.AIRPLANE_MODE_ON, "0");
				Intent intent = new Intent(
						"android.intent.action.AIRPLANE_MODE");
				context.sendBroadcast(intent);
			}
		}
	}
	/**
	 * Calls the ConnectivityManager's declared setMobileDataEnabled through reflection. Returns
	 * true only when the invoke returned normally; any exception is swallowed and gives false.
	 */
	public static final boolean setMobileDataEnabled(final Context context,
			boolean enabled) {
		boolean result = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				Method method = cm.getClass().getDeclaredMethod(
						"setMobileDataEnabled", boolean.class);
				method.invoke(cm, enabled);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}
	/**
	 * Unlike getFlow, zero or negative input yields "0M", K values are rounded to whole numbers,
	 * and M and G values get one decimal. For example 1536 gives 1.5 K, which "%.0f" rounds to
	 * "2K", and 3145728 gives "3.0M". String.format uses the default locale, so the decimal
	 * separator can vary.
	 */
	public static String formatTrafficInfoData(long flow) {
		String data = "0";
		String lable = "M";
		if ((flow < 1024) && (flow > 0)) {
			data = String.valueOf(flow);
			lable = "B";
		} else if (flow > 0) {
			if ((flow / 1024) < 1024) {
				data = String.format("%.0f", flow / 1024f);
				lable = "K";
			} else if ((flow / 1024 / 1024) < 1024) {
				data = String.format("%.1f", flow / 1024f / 1024f);
				lable = "M";
			} else {
				data = String.format("%.1f", flow / 1024f / 1024f / 1024f);
				lable = "G";
			}
		}
		return data + lable;
	}
	/**
	 * appName is used as a package name. NameNotFoundException is logged and yields false.
	 */
	public static final boolean isAppInstall(final Context context,
			final String appName) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(appName)) {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInf = null;
			try {
				appInf = pm.getApplicationInfo(appName,
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (appInf != null) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * Returns 0 if the app's own package info can't be found.
	 */
	public static int getVersionCode(final Context ctx) {
		int versionCode = 0;
		try {
			versionCode = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * Looks at no more than 30 running services. Matching is an exact comparison with the
	 * component's class name, so className must be fully qualified.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		Tools.LogD(className);
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	/**
	 * Last ring-volume step that setSoundValue applied. A later call that maps to the same step
	 * skips all AudioManager calls.
	 */
	public static int lastProgress = 0;
	/**
	 * curValue is a percentage that is scaled by the SYSTEM stream's maximum plus one and then
	 * applied to the RING stream. With a maximum of 7 the factor is 0.08, so curValue 50 gives
	 * step 4. Step 0 switches the ringer to silent instead of setting a volume.
	 */
	public static final void setSoundValue(final Context context, int curValue) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		int i = (int) (curValue * ((max + 1) / 100f));
		if (i != lastProgress) {
			lastProgress = i;
			if (i == 0) {
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} else {
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				System.out.println("set sound value : " + i);
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING, i,
						AudioManager.FLAG_PLAY_SOUND);
			}
		}
	}
	public static final int getCurSoundValue(final Context context) {
		int current = 0;
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Reads the RING stream, the same stream setSoundValue writes.
		current = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		return current;
	}
	public static final int getMaxSoundValue(final Context context) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// This is the RING stream maximum, while setSoundValue scales by the SYSTEM stream
		// maximum.
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		return max;
	}
	/**
	 * Cycles the ringer vibrate setting. OFF and ONLY_SILENT both go to ON with a 500 ms buzz as
	 * feedback, ON goes to OFF, and any other value is left as it is.
	 */
	public static final void setVibrateMode(final Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int mode = audioManager
				.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		switch (mode) {
		case AudioManager.VIBRATE_SETTING_OFF:
			Vibrate(context, 500);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_ON);
			break;
		case AudioManager.VIBRATE_SETTING_ON:
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_OFF);
			break;
		case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
			Vibrate(context, 500);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_ON);
			break;
		}
	}
	public static void Vibrate(Context ctx, long milliseconds) {
		Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
	/**
	 * A null context yields 0, which equals VIBRATE_SETTING_OFF.
	 */
	public static final int getVibrateMode(final Context context) {
		int i = 0;
		if (context != null) {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			i = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		}
		return i;
	}
	/**
	 * A null context yields 0, which equals RINGER_MODE_SILENT.
	 */
	public static final int getRingerMode(final Context context) {
		if (context == null) {
			return 0;
		}
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int i = audioManager.getRingerMode();
		return i;
	}
	/**
	 * A null context gives 125, automatic brightness mode (value 1) gives 1, and manual mode gives
	 * the stored screen_brightness, or 0 when that setting is missing.
	 */
	public static final int getBrightness(final Context context) {
		int i = 1;
		if (context == null) {
			i = 125;
		} else if (Settings.System.getInt(context.getContentResolver(),
				"screen_brightness_mode", 0) != 1) {
			i = 0;
			try {
				i = Settings.System.getInt(context.getContentResolver(),
						"screen_brightness");
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	/**
	 * Writes the mode, resets the stored brightness to 125 and notifies observers of that URI. The
	 * current window is also set to 125/255, about 0.49, so the activity shows the change at once.
	 */
	public static final void setScreenMode(Activity activity, int mode) {
		ContentResolver resolver = activity.getContentResolver();
		Settings.System.putInt(resolver, "screen_brightness_mode", mode);
		Uri uri = Settings.System.getUriFor("screen_brightness");
		Settings.System.putInt(resolver, "screen_brightness", 125);
		resolver.notifyChange(uri, null);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Float.valueOf(125) * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}
	/**
	 * Switches to manual mode before writing the level, and the window gets paramInt/255. paramInt
	 * is therefore expected in 0-255; for example 255 gives 1.0.
	 */
	public static final void setBrightness(Activity activity, int paramInt) {
		ContentResolver resolver = activity.getContentResolver();
		Settings.System.putInt(resolver, "screen_brightness_mode", 0);
		Uri uri = Settings.System.getUriFor("screen_brightness");
		Settings.System.putInt(resolver, "screen_brightness", paramInt);
		resolver.notifyChange(uri, null);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Float.valueOf(paramInt) * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}
	/**
	 * Reflective counterpart of setMobileDataEnabled. Returns false when the call fails or the
	 * context is null.
	 */
	public static final boolean getMobileDataEnabled(final Context context) {
		boolean result = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				Method m = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
				boolean mobile = (Boolean) m.invoke(cm);
				result = mobile;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6.
	 * Returns null when there is none or when enumeration throws.
	 */
	public static String GetHostIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr
						.hasMoreElements();) {
					InetAddress inetAddress = ipAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * Writes the four token fields to the "QQ_OAUTH" file, which getQQOauth1 reads back with the
	 * same mode.
	 */
	public static void saveQQOauth(Oauth oauth, Context mcontext) {
		SharedPreferences sp = mcontext.getSharedPreferences("QQ_OAUTH",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("oauth_consumer_key", oauth.oauth_consumer_key);
		edit.putString("oauth_token", oauth.oauth_token);
		edit.putString("oauth_consumer_secret", oauth.oauth_consumer_secret);
		edit.putString("oauth_token_secret", oauth.oauth_token_secret);
		edit.commit();
	}
	/**
	 * The OAuth object starts from constant key strings and the share activity's callback URL, and
	 * each stored field then replaces the matching value. A field that was never saved reads as
	 * "-1".
	 */
	public static OAuth getQQOauth1(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("QQ_OAUTH",
				Context.MODE_APPEND);
		OAuth qqoauth = new OAuth("YOUR_QQ_APP_KEY",
				"YOUR_QQ_APP_SECRET",
				ShareWeiboActivity.sinaCallBackUrl);
		qqoauth.setOauth_consumer_key(sp.getString("oauth_consumer_key", "-1"));
		qqoauth.setOauth_consumer_secret(sp.getString("oauth_consumer_secret",
				"-1"));
		qqoauth.setOauth_token(sp.getString("oauth_token", "-1"));
		qqoauth.setOauth_token_secret(sp.getString("oauth_token_secret", "-1"));
		return qqoauth;
	}
	/**
	 * The expiry time in milliseconds is kept as a string in "config". The default "0" makes this
	 * false, and a non-numeric value throws NumberFormatException.
	 */
	public static boolean isSinaAvailable(Context context) {
		String sprStr = getSprStr(context,
				"ShareWeibo_SINA_EXPIRES", "0");
		return new Date().getTime() < Long.valueOf(sprStr);
	}
	/**
	 * Each token lives in its own preference file, separate from "config".
	 */
	public static void saveSinaAccessToken(String sinaAccessToken,
			Context mcontext) {
		SharedPreferences sp = mcontext.getSharedPreferences("Sina_AccessToken",
				Context.MODE_PRIVATE);
		sp.edit().putString("sinaAccessToken", sinaAccessToken).commit();
	}

	/**
	 * Returns "" when no token has been saved.
	 */
	public static String getSinaAccessToken(Context mcontext) {
		SharedPreferences sp = mcontext.getSharedPreferences("Sina_AccessToken",
				Context.MODE_PRIVATE);
		return sp.getString("sinaAccessToken", "");
	}

	public static void saveqqAccessToken(String accessToken, Context mcontext) {
		SharedPreferences sp = mcontext.getSharedPreferences("QQ_AccessToken",
				Context.MODE_PRIVATE);
		sp.edit().putString("qqAccessToken", accessToken).commit();
	}

	public static String getqqAccessToken(Context mcontext) {
		SharedPreferences sp = mcontext.getSharedPreferences("QQ_AccessToken",
				Context.MODE_PRIVATE);
		return sp.getString("qqAccessToken", "");
	}

	/**
	 * Keeps a running count and a sum of levels. For example, calls with levels 3 and 5 leave a
	 * count of 2 and a level of 8. getOffLineBlowInfo reads the pair back and clearOffLineBlowInfo
	 * resets it.
	 */
	public static void addOffLineBlowInfo(Context ctx, int finalBlowLevel) {
		long sprLong = getSprLong(ctx, "Blow_Offline_count", 0);
		long saveBlowLevel = getSprLong(ctx, "Blow_Offline_blowlevel", 0);
		sprLong++;
		saveSprLong(ctx, "Blow_Offline_count", sprLong);
		saveSprLong(ctx, "Blow_Offline_blowlevel", finalBlowLevel
				+ saveBlowLevel);
	}

	/**
	 * Returns true when external storage is not mounted. Otherwise it creates the <external>/check
	 * folder if needed and reports whether a file called name exists inside it.
	 */
	public static boolean hasPermit(String name, String check) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		path += File.separator + check;
		File out = new File(path);
		if (!out.exists()) {
			out.mkdirs();
		}
		File dis = new File(out, name);
		if (dis.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * res[0] is the offline count and res[1] is the summed level.
	 */
	public static long[] getOffLineBlowInfo(Context ctx) {
		long[] res = new long[2];
		res[0] = getSprLong(ctx, "Blow_Offline_count", 0);
		res[1] = getSprLong(ctx, "Blow_Offline_blowlevel", 0);
		return res;
	}

	public static void clearOffLineBlowInfo(Context ctx) {
		saveSprLong(ctx, "Blow_Offline_count", 0);
		saveSprLong(ctx, "Blow_Offline_blowlevel", 0);
	}

	public static void saveOnLineBlowCount(Context mctx, String blowCount) {
		saveSprStr(mctx, "Blow_online_count", blowCount);
	}

	/**
	 * Every saveSpr* method writes to "config" and commits synchronously. The result is false for
	 * a null context or a failed commit.
	 */
	public static final boolean saveSprLong(Context context, String name,
			long value) {
		boolean result = false;
		if (context != null) {
			final SharedPreferences.Editor edit = getEditor(context);
			if (edit != null) {
				edit.putLong(name, value);
				result = edit.commit();
			}
		}
		return result;
	}
	/**
	 * Returns defaultValue for a null context. A key stored with a different type makes getLong
	 * throw ClassCastException, which is not caught here.
	 */
	public static final long getSprLong(Context context, String name,
			long defaultValue) {
		if (context != null) {
			final SharedPreferences sp = getSpr(context);
			if (sp != null) {
				defaultValue = sp.getLong(name, defaultValue);
			}
		}
		return defaultValue;
	}
	public static String getAppVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = packInfo.versionName;
		return version;
	}
	public static final void startAutoAccelerate(final Context context,
			int hour, int min) {
		if (context != null) {
			// The period in minutes comes from hours alone (hour*60) or from minutes alone.
			// Setting both, or neither, leaves 0.
			int repeatTime = 0;
			if ((hour > 0) && (min <= 0)) {// 仅设置小时数
				repeatTime = hour * 60;
			} else if ((hour <= 0) && (min > 0)) {// 仅设置了分钟数
				repeatTime = min;
			}
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi = PendingIntent.getService(
					context.getApplicationContext(), 0, new Intent(context
							.getApplicationContext(),
							AutoAccelerateService.class),
					Intent.FLAG_ACTIVITY_NEW_TASK);
			// The first alarm fires one period from now and then repeats. For example, hour 2
			// gives 120 minutes, so 7,200,000 ms. RTC_WAKEUP wakes the device to start
			// AutoAccelerateService.
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					(System.currentTimeMillis() + (repeatTime * 60 * 1000)),
					(repeatTime * 60 * 1000), pi);
		}
	}
	/**
	 * Builds a PendingIntent for the same service with request code 0 so that it matches the one
	 * startAutoAccelerate set and can be cancelled.
	 */
	public static final void stopAutoAccelerate(final Context context) {
		if (context != null) {
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi = PendingIntent.getService(context, 0, new Intent(
					context, AutoAccelerateService.class),
					Intent.FLAG_ACTIVITY_NEW_TASK);
			am.cancel(pi);
		}
	}
	/**
	 * 获取SD卡可用空间
	 */
	public static final long getAvailaleSize() {
		// Free space is available blocks times block size, in bytes. It is 0 when external storage
		// isn't mounted.
		long size = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 获取可用容量
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			size = availableBlocks * blockSize;
		}
		return size;
	}
	/**
	 * 获取手机可用空间
	 */
	public static final long getAvailaleRomSize() {
		// When all four StatFs figures match, external storage is the same filesystem as the data
		// partition, and 0 is returned instead of its free space.
		String path = Environment.getDataDirectory().getPath();// 获取手机内置存储空间
		StatFs statFs = new StatFs(path);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 获取sd卡存储空间
			String pathSd = Environment.getExternalStorageDirectory().getPath();
			StatFs statFsSd = new StatFs(pathSd);
			if ((statFsSd.getAvailableBlocks() == statFs.getAvailableBlocks())
					&& (statFsSd.getBlockSize() == statFs.getBlockSize())
					&& (statFsSd.getBlockCount() == statFs.getBlockCount())
					&& (statFsSd.getFreeBlocks() == statFs.getFreeBlocks())) {// 内置存储跟sd存储相同
				return 0;
			}
		}
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	/**
	 * Total memory in MB, as recorded by setAccRecentLy and read by getNowAvailMemory.
	 */
	private static long total = 0;
	/**
	 * Marks a recent acceleration and its time in WorkService's static fields, which
	 * getNowAvailMemory checks.
	 */
	public static final void setAccRecentLy(boolean accelerate, long totalmem) {
		WorkService.mIsAccRecently = accelerate;
		WorkService.lastClickTime = System.currentTimeMillis();
		total = totalmem;
	}
	/**
	 * Returns available memory in MB. Within two minutes of setAccRecentLy(true, total), if the
	 * real figure is below 31% of total, it reports total*(31 + lastClickTime%5)/100 instead. For
	 * example, total 2000 with a time ending in 3 gives 680. After two minutes the shared flag is
	 * cleared and the real figure is returned.
	 */
	public static final int getNowAvailMemory(final ActivityManager am) {
		int i = 0;
		if (am != null) {
			if (System.currentTimeMillis() - WorkService.lastClickTime > 1000 * 60 * 2) {
				WorkService.mIsAccRecently = false;
			}
			ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memory);
			// Shifting right by 20 converts bytes to MB.
			long realMem = memory.availMem >> 20;
			long limit = (long) (0.31 * total);
			if (WorkService.mIsAccRecently && (total > 0) && (realMem < limit)) {
				i = (int) (total * (WorkService.lastClickTime % 5 + 31) / 100);
			} else {
				i = (int) realMem;
			}
		}
		return i;
	}
	/**
	 * SDK 17 and later read MemoryInfo.totalMem. Older versions parse /proc/meminfo through
	 * getTotalMemory2.
	 */
	public static final long getTotalMemory(final ActivityManager am) {
		long size = 0;
		if (am == null) {
			return 0;
		}
		if (Build.VERSION.SDK_INT < 17) {
			size = getTotalMemory2(am);
		} else {
			ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memory);
			size = memory.totalMem >> 20;
		}
		return size;
	}
	/**
	 * Reads only the first line and takes its second whitespace-separated token as kB. For example
	 * 2048000 kB × 1024 = 2,097,152,000 bytes, which >> 20 gives 2000 MB. Any failure returns 0.
	 */
	public static final long getTotalMemory2(final ActivityManager am) {
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(fr,
					1024 * 1024);
			String line = localBufferedReader.readLine();
			String[] arrayOfString = line.split("\\s+");
			initial_memory = Long.valueOf(arrayOfString[1]).longValue() * 1024;
			localBufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return initial_memory >> 20;
	}
	/**
	 * Both this method and onUninstallApp are static synchronized, so moves and uninstalls through
	 * them run one at a time on the class lock.
	 */
	public synchronized static boolean onMoveApp(Context ctx, String pkgName, String whereFlag) {
		return doRootProcess(ctx, pkgName, whereFlag);
	}
	public synchronized static boolean onUninstallApp(Context ctx, String packageName) {
		return doRootProcess(ctx, packageName, "-uninstall");
	}
	/**
	 * The script sets the classpath first, so the app_process line can load the exported jar. It
	 * always runs as root.
	 */
	public static boolean doRootProcess(Context ctx, String paramString,
			String flag) {
		String cmd1 = exportForceStopJar(ctx);
		String cmd2 = appProssBat(paramString, flag);
		StringBuffer buffer = new StringBuffer();
		buffer.append(cmd1).append("\n");
		buffer.append(cmd2).append("\n");
		String shbuffer = buffer.toString();
		StringBuilder res = new StringBuilder();
		boolean ret = false;
		try {
			// Only exit code 0 counts as success. A timed-out run leaves -1 and yields false.
			int res1 = runScript(ctx, shbuffer, res, true);
			if (res1 == 0) {
				ret = true;
			}
		} catch (Exception localException) {
		}
		return ret;
	}
	/**
	 * Builds "/system/bin/app_process /system/bin com.brarelix.mobile.LFS <flag> <paramString>".
	 * flag selects the operation, such as "-uninstall".
	 */
	public static String appProssBat(String paramString, String flag) {
		String str = String.format(
				"%s/%s %s %s %s\n",
				new Object[] { "/system/bin", "app_process", "/system/bin",
						"com.brarelix.mobile.LFS", flag + " " + paramString });

		return str;
	}
	public static String exportForceStopJar(Context ctx) {
		File nbFile = ctx.getFileStreamPath("op2.jar");
		// The raw resource is copied to the app's files folder only when op2.jar is missing, so an
		// existing file is reused as it is.
		if ((nbFile != null) && (!nbFile.exists())) {
			try {
				nbFile.createNewFile();
				FileOutputStream out = new FileOutputStream(nbFile);
				InputStream is = ctx.getResources().openRawResource(
						R.raw.op2);
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = is.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The export line points at the absolute path of the copied jar.
		String exportstrs = String.format("export CLASSPATH=%s\n",
				nbFile.getAbsolutePath());
		return exportstrs;
	}
	/**
	 * Keys and components used on SDK levels below 9, where there is no details-settings action.
	 */
	private static final String SCHEME = "package";
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	private static final String APP_PKG_NAME_22 = "pkg";
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
	public static void showInstalledAppDetails(Context context,
			String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// SDK 9 and later use the details-settings action with a package: URI.
		if (apiLevel >= 9) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else {
			// SDK 8 passes the package under "pkg", and earlier levels use the longer settings
			// key.
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		// No NEW_TASK flag is added, so the context should be an Activity.
		context.startActivity(intent);
	}
	/**
	 * Returns the width relative to a 540-pixel baseline, e.g. 1080 gives 2.0.
	 */
	public static float getScale(Activity context) {
		int screenWidth = 0;
		int screenHeight = 0;
		Display display = context.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		float widthScale = screenWidth / 540.0f;
		float heightScale = screenHeight / 960.0f;
		return widthScale;
	}
	/**
	 * Opens the target package's compiled manifest and reads installLocation from the root tag.
	 * auto or preferExternal give true, while other values or no attribute give false. Any
	 * exception is logged and gives false.
	 */
	public static final boolean isSoftwareMove(Context context, String packageName) {
		boolean result = false;
		try {
			XmlResourceParser xml = context
					.createPackageContext(packageName, 0).getAssets()
					.openXmlResourceParser("AndroidManifest.xml");
			int eventType;
			eventType = xml.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlResourceParser.START_TAG:
					// The root element comes first, so the next start tag that is not manifest
					// ends the scan with the answer already known.
					if (xml.getName().matches("manifest")) {
						for (int j = 0; j < xml.getAttributeCount(); j++) {
							if (xml.getAttributeName(j).matches(
									"installLocation")) {
								// Integer.parseInt can throw on a non-numeric value, which the
								// outer catch turns into false.
								switch (Integer.parseInt(xml
										.getAttributeValue(j))) {
								case PackageInfo.INSTALL_LOCATION_AUTO:
									result = true;
									break;
								case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
									result = true;
									break;
								}
								break;
							}
						}
					} else {
						return result;
					}
					break;
				case XmlResourceParser.END_DOCUMENT:
					return result;
				default:
					break;
				}
				eventType = xml.nextToken();
			}
		} catch (Exception e) {
			Log.w("Tools", e);
		}
		return result;
	}
	/**
	 * Calls getPackageSizeInfo(String, IPackageStatsObserver) through reflection. Sizes arrive
	 * later through pbserver's callback, not as a return value. A null pkgName does nothing.
	 */
	public static final void queryPacakgeSize(final String pkgName,
			final PackageManager pm, PkgSizeObserver pbserver) {
		if (pkgName != null) {
			try {
				Method getForceStop = pm.getClass().getMethod(
						"getPackageSizeInfo", String.class,
						IPackageStatsObserver.class);
				getForceStop.invoke(pm, pkgName, pbserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Calls freeStorageAndNotify through reflection and asks for the whole data partition minus
	 * one byte to be freed. Returns true once the invoke returns without one of the three caught
	 * exceptions. The completion callback is empty, so true does not mean the freeing has
	 * finished.
	 */
	public static final boolean clearAllAppCache(Context context) {
		boolean result = false;
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			Method mCacheMethod = null;
			try {
				mCacheMethod = pm.getClass().getMethod("freeStorageAndNotify",
						new Class[] { Long.TYPE, IPackageDataObserver.class });
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			}
			// The size is the total bytes of the data filesystem from getEnvironmentSize.
			Long mCacheSize = getEnvironmentSize() - 1;
			Object[] mArgs = new Object[] { mCacheSize };
			if (mCacheMethod != null) {
				try {
					mCacheMethod.invoke(pm,
							new Object[] { mCacheSize,
									new IPackageDataObserver.Stub() {
										public void onRemoveCompleted(
												String s, boolean ss)
												throws RemoteException {
										}
									} });
					result = true;
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
			}
		}
		return result;
	}
	/**
	 * Total size is block count times block size, in bytes. Returns 0 when the data directory is
	 * null.
	 */
	public static long getEnvironmentSize() {
		File dataDir = Environment.getDataDirectory();
		long totalSize = 0;
		if (dataDir == null) {
			return 0;
		}
		String path = dataDir.getPath();
		if (path != null) {
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			long totalBlocks = statFs.getBlockCount();
			totalSize = totalBlocks * blockSize;
		}
		return totalSize;
	}
	/**
	 * Stays true until hadFirstLauncher stores false. It is also true for a null context.
	 */
	public static final boolean isFirstLauncher(final Context context) {
		SharedPreferences sp = getSpr(context);
		if (sp != null) {
			return sp.getBoolean("firstLauncher", true);
		}
		return true;
	}
	public static final boolean hadFirstLauncher(final Context context) {
		boolean result = false;
		final SharedPreferences.Editor edit = getEditor(context);
		if (edit != null) {
			edit.putBoolean("firstLauncher", false);
			result = edit.commit();
		}
		return result;
	}
	public static final boolean saveSprStr(final Context context,
			final String key, final String value) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(key)) {
			final SharedPreferences.Editor edit = getEditor(context);
			if (edit != null) {
				edit.putString(key, value);
				result = edit.commit();
			}
		}
		return result;
	}
	public static final boolean saveSprBoolean(final Context context,
			final String key, final boolean value) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(key)) {
			final SharedPreferences.Editor edit = getEditor(context);
			if (edit != null) {
				edit.putBoolean(key, value);
				result = edit.commit();
			}
		}
		return result;
	}
	public static final boolean saveSprInt(final Context context,
			final String key, final int value) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(key)) {
			final SharedPreferences.Editor edit = getEditor(context);
			if (edit != null) {
				edit.putInt(key, value);
				result = edit.commit();
			}
		}
		return result;
	}
	/**
	 * Returns null for a null context, so callers skip the write.
	 */
	private static final SharedPreferences.Editor getEditor(Context context) {
		SharedPreferences sp = getSpr(context);
		return sp != null ? sp.edit() : null;
	}
	/**
	 * Returns null for an empty key or a null context, the stored or default value otherwise, and
	 * "" when getString throws, e.g. when the key holds another type.
	 */
	public static final String getSprStr(final Context context,
			final String name, String defaultValue) {
		String result = null;
		if (!TextUtils.isEmpty(name)) {
			final SharedPreferences sp = getSpr(context);
			if (sp != null) {
				result = "";
				try {
					result = sp.getString(name, defaultValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * Returns false, not defValue, for an empty key, a null context, or a key stored with another
	 * type.
	 */
	public static final boolean getSprBoolean(final Context context,
			final String key, final boolean defValue) {
		boolean result = false;
		if (!TextUtils.isEmpty(key)) {
			final SharedPreferences sp = getSpr(context);
			if (sp != null) {
				result = false;
				try {
					result = sp.getBoolean(key, defValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * Unlike getSprBoolean, every failure case returns defValue.
	 */
	public static final int getSprInt(final Context context, final String key,
			int defValue) {
		int result = defValue;
		if (!TextUtils.isEmpty(key)) {
			final SharedPreferences sp = getSpr(context);
			if (sp != null) {
				try {
					result = sp.getInt(key, defValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * The one private "config" file behind all the Spr helpers, isFirstLauncher and the offline
	 * counters.
	 */
	private static final SharedPreferences getSpr(Context context) {
		return context == null ? null : context.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
	}
	/**
	 * Appends non-null arguments in order and skips nulls, so string("a", null, 3) gives "a3". A
	 * null array gives "".
	 */
	public static final String string(Object... strings) {
		if (strings != null) {
			StringBuffer sb = new StringBuffer();
			for (Object obj : strings) {
				if (obj != null) {
					if (obj instanceof String) {
						sb.append((String) obj);
					} else {
						sb.append(String.valueOf(obj));
					}
				}
			}
			return sb.toString();
		}
		return "";
	}
	/**
	 * Runs "exit 0" through su. Exit code 0 stores and returns true. Any other code keeps the
	 * previously stored value, and an exception gives false.
	 */
	public static boolean hasRootAccess(Context ctx) {
		boolean lastroot = getSprBoolean(ctx, "has root", false);
		StringBuilder res = new StringBuilder();
		try {
			if ((runScript(ctx, "exit 0", res, true)) == 0) {
				lastroot = true;
			}
		} catch (Exception ex) {
			lastroot = false;
		}
		saveSprBoolean(ctx, "has root", lastroot);
		return lastroot;
	}
	/**
	 * Writes the script to i.sh in the app's private "bin" folder; every call reuses that same
	 * file. The script runs on a ScriptRunner thread, and the caller waits up to 3000 ms. Returns
	 * the runner's exitcode, which stays -1 if the process hadn't exited.
	 */
	public static int runScript(Context ctx, String script, StringBuilder res,
			boolean asroot) {
		int timeout = 3000;
		File file = new File(ctx.getDir("bin", Context.MODE_PRIVATE), "i.sh");
		ScriptRunner runner = new ScriptRunner(file, script, res, asroot);
		runner.start();
		try {
			if (timeout > 0) {
				runner.join(timeout);
			} else {
				runner.join();
			}
			// On timeout the thread is interrupted, destroy() then kills the process and clears
			// exec, and the short joins let run() finish.
			if (runner.isAlive()) {
				runner.interrupt();
				runner.join(150);
				runner.destroy();
				runner.join(50);
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return runner.exitcode;
	}
	/**
	 * Worker thread that writes the script, starts it, and polls until an exit code appears.
	 * exitcode is -1 until then, and runScript reads it after join.
	 */
	private static final class ScriptRunner extends Thread {
		private final File file;
		private final String script;
		private final StringBuilder res;
		private final boolean asroot;
		public int exitcode = -1;
		/**
		 * The running process. destroy() may clear it from either thread, and the poll loop checks
		 * it on every pass.
		 */
		private Process exec;
		public ScriptRunner(File file, String script, StringBuilder res,
				boolean asroot) {
			this.file = file;
			this.script = script;
			this.res = res;
			this.asroot = asroot;
		}
		public void run() {
			try {
				file.createNewFile();
				final String abspath = file.getAbsolutePath();
				// Makes i.sh world-executable before it is written, and waits for chmod so the
				// permission is set before the script runs.
				Runtime.getRuntime().exec("chmod 777 " + abspath).waitFor();
				OutputStreamWriter out = new OutputStreamWriter(
						new FileOutputStream(file));
				// Adds a shebang only when /system/bin/sh exists. An explicit exit line always
				// follows the script, after a newline is ensured.
				if (new File("/system/bin/sh").exists()) {
					out.write("#!/system/bin/sh\n");
				}
				out.write(script);
				if (!script.endsWith("\n"))
					out.write("\n");
				out.write("exit\n");
				out.flush();
				out.close();
				// A root run starts "su -c <path>", and a normal run starts "sh <path>".
				if (this.asroot)
					exec = Runtime.getRuntime().exec("su -c " + abspath);
				else {
					exec = Runtime.getRuntime().exec("sh " + abspath);
				}
				final InputStream stdout = exec.getInputStream();
				final InputStream stderr = exec.getErrorStream();
				final byte[] buf = new byte[8192];
				int read = 0;
				// Polls every 50 ms. On each pass it drains whatever stdout and stderr have
				// buffered into res and stops once exitValue stops throwing
				// IllegalThreadStateException.
				while (true) {
					// destroy() may clear exec from another thread
					final Process localexec = exec;
					if (localexec == null)
						break;
					try {
						exitcode = localexec.exitValue();
					} catch (IllegalThreadStateException ex) {
					}
					if (stdout.available() > 0) {
						read = stdout.read(buf);
						if (res != null)
							res.append(new String(buf, 0, read));
					}
					if (stderr.available() > 0) {
						read = stderr.read(buf);
						if (res != null)
							res.append(new String(buf, 0, read));
					}
					// -1 doubles as the "still running" marker.
					if (exitcode != -1)
						break;
					sleep(50);
				}
			} catch (InterruptedException ex) {
				// This is the interrupt from runScript's timeout, usually raised inside sleep.
				if (res != null)
					res.append("\nOperation timed-out");
			} catch (Exception ex) {
				if (res != null)
					res.append("\n" + ex);
			} finally {
				// Always kills the process and clears exec, even after a normal exit or an error.
				destroy();
			}
		}
		/**
		 * Synchronized so that runScript's call and run()'s finally block cannot interleave on
		 * exec.
		 */
		public synchronized void destroy() {
			if (exec != null)
				exec.destroy();
			exec = null;
		}
	}
    /**
     * 处理流量的字符串给出流量的文件大小类型。
     */
    public static String getFlowString(long flow ){
       // Inputs 1-999 print as whole bytes, and zero or negative inputs print "0M". Larger values
       // go through MyFlowData, whose getString may move to the next unit, so the suffix is read
       // from mScaleFormat after getString runs. For example 1,030,000 bytes is 1005.86 K, which
       // getString shows as 0.98 with scale 1, giving "0.98M".
       String s ;
       if(flow > 0 ) {
           if(flow < 1000) {
               s = String.valueOf(flow) + "B";
           } else {
        	   MyFlowData f = new MyFlowData(flow) ;
         	   String s1 = f.getString() ;
               switch(f.mScaleFormat) {
                   case 1:
                       s = s1 + "M" ;
                       break ;
                   case 2:
                       s = s1 + "G" ;
                       break ;
                   default:
                       s =  s1 + "K"  ;
                       break ;
               }
           }
       } else {
           s = "0M" ;
       }
       return s ;
    }
	/**
	 * 通过字符串获取数据，如很多电信在发短信后会收到类似于本月使用：xx.xxM，剩余：xx.xxM之类的短信息，就是通过这个方法得到使用和剩余的流量；
	 */
    public static float getData(String s ,String[] marks ){
        // Returns a byte count, or 0 when no marker is followed by a number and a unit. Spaces are
        // removed first, so "12.5 M" reads like "12.5M". For each marker, in order, it scans
        // forward from the marker for a digit run that ends in B, K or M.
        float f ;
        if(TextUtils.isEmpty(s)){
            f = 0 ; 
        } else {
            String s1 = s.replace(" ", "") ;  
             
     		if (marks != null) {
     			for (String a : marks) {
     				String div = s1;
     				int h = div.indexOf(a);
     				System.out.print(a + "=" + h + "\n");
     				// For example, marker "used" in "used:12.5M": the letters and colon before the
     				// digits are skipped, and 12.5 × 1024 × 1024 returns 13,107,200.
     				while (h > -1) {
     					div = div.substring(h);
     					final int n = div.length();
     					boolean hasData = false;
     					int f1 = 0;
     					for (int i = 0; i < n; i++) {
     						char c = div.charAt(i);
     						// f1 marks the first digit. Dots after that stay part of the number.
     						if ((c >= '0') && (c <= '9')) {
     							if (!hasData) {
     								f1 = i;
     								hasData = true;
     							}
     						} else if ((c == '.') && hasData) {

     						} else if ((c == 'b') || (c == 'B')) {
     							// The unit letters return immediately with the number scaled to
     							// bytes: B × 1, K × 1024, M × 1024².
     							if (hasData) {
     								s = div.substring(f1, i);
     								if (!TextUtils.isEmpty(s)) {
     									f = Float.valueOf(s);
     									return f;
     								}
     								hasData = false;
     							}
     						} else if ((c == 'k') || (c == 'K')) {
     							if (hasData) {
     								s = div.substring(f1, i);
     								if (!TextUtils.isEmpty(s)) {
     									f = Float.valueOf(s);
     									return f * 1024;
     								}
     								hasData = false;
     							}
     						} else if ((c == 'm') || (c == 'M')) {
     							if (hasData) {
     								s = div.substring(f1, i);

     								if (!TextUtils.isEmpty(s)) {
     									f = Float.valueOf(s);
     									return f * 1024 * 1024;
     								}
     								hasData = false;
     							}
     						} else if (hasData) {
     							// Digits followed by a non-unit character, as in "3days", are not
     							// an amount. The scan moves to the next occurrence of the marker
     							// in the remaining text, or ends when there is none.
     							div = div.substring(i);
     							h = div.indexOf(a);
     							System.out.print(div + "\n" + h + "\n");
     							break;
     						} else {
     							// A non-digit before any number clears h, so the while loop ends
     							// once this pass finishes unless a match returns first.
     							h = -1;
     						}
     					}
     				}
     			}
     		}
     		// Reached only when no marker produced a value.
     		f = 0 ;
     	}
     	return f ; 
    }
    /**
     * 内部类。计算流量和格式化输出
     */
    public static class MyFlowData {
        /**
         * mFlowL holds the raw bytes when the object was built from a long. mFlowB holds the value
         * in the unit given by mFlowScale (0 K, 1 M, 2 G). mScaleFormat is the display scale,
         * which getString may raise.
         */
        private long mFlowL;
        private double mFlowB;
        private int mFlowScale;
        private int mScaleFormat;
        public MyFlowData() {
            mFlowL = 0;
            mFlowB = 0 ;
            mFlowScale = 0;
            mScaleFormat = mFlowScale ;
        }
        /**
         * Keeps dividing by 1024 while the value is at least 1024, up to G. For example 5,242,880
         * gives 5120 K, which becomes 5 M at scale 1. Zero or negative input leaves everything at
         * 0.
         */
        public MyFlowData(long lFlow) {
            if (lFlow > 0) {
                mFlowL = lFlow;
                mFlowScale = 0;
                mFlowB = lFlow / 1024.0;
                if (mFlowB >= 1024) {
                    mFlowScale = 1;
                    mFlowB = mFlowB / 1024;
                    if (mFlowB >= 1024) {
                        mFlowScale = 2;
                        mFlowB /= 1024;
                    }
                }
            }
            mScaleFormat = mFlowScale ;
        }

        /**
         * A scale outside 1-2 becomes 0 (K), and a negative flow becomes 0.
         */
        public MyFlowData(double flow, int scale) {
            if ( scale <= 0 ) {
                mFlowScale  = 0 ;
            } else if ( scale < 3 ) {
                mFlowScale = scale ;
            } else {
                mFlowScale = 0 ;
            }
            mScaleFormat = mFlowScale ;
            mFlowB = (flow > 0 ) ? flow : 0 ;
        }
        /**
         * An empty flow or a negative scale leaves every field at 0. A number that doesn't parse
         * gives mFlowB 0.
         */
        public MyFlowData(String flow , int scale) {
            if (!TextUtils.isEmpty(flow)) {
                if (scale >= 0) {
                    if ( scale <= 0 ) {
                        mFlowScale  = 0 ;
                    } else if ( scale < 3 ) {
                        mFlowScale = scale ;
                    } else {
                        mFlowScale = 0 ;
                    }
                    mScaleFormat = mFlowScale ;
                    try {
                        mFlowB = Double.valueOf(flow) ;
                    } catch (NumberFormatException e) {
                        mFlowB = 0 ;
                    }
                }
            }
        }
        /**
         * Returns the raw bytes when they are known. Otherwise it converts back: the switch falls
         * through, multiplying by 1024 per level, and a final × 1024 turns K into bytes, so 1.5 at
         * scale 1 gives 1,572,864.
         */
        public long getBit() {
            long result = 0 ;
            if ( mFlowL > 0 ) {
                result = mFlowL  ;
            } else if ( mFlowB > 0  ) {
                double bits = mFlowB ;
           	 switch (mFlowScale) {
                    case 2:
               		 bits *= 1024 ;
                    case 1:
               		 bits *= 1024 ;
                    default :
               		 break ;
           	 }
           	 result = (long)(bits * 1024) ;
            } 
            return result ;
        }
        public int getScale() {
       	 return mScaleFormat ;
        }
        /**
         * Formats mFlowB with two decimals, using HALF_EVEN rounding. Below G, a value of 1000 or
         * more is shown in the next unit with 0.005 subtracted first, and mScaleFormat goes up by
         * one on every such call.
         */
        public String getString() {
       	 String s ;
       	 if ( mFlowB <= 0 ) {
       		 s = "0" ;
       	 } else {
       		 double flow = mFlowB ;
       		 if (mScaleFormat < 2 ) {
       			 if ( flow >= 1000) {
       				 flow = flow / 1024 - 0.005  ;
       				 mScaleFormat++ ;
       			 } 
       		 } 
       		 DecimalFormat df = new DecimalFormat("0.00");
       		 s = df.format(flow) ;
       	 }
       	 return s ;
        }
    }
    /**
     * 自定义的MyDate类。无效的年月用0表示，日期超出当前月份的天数时取当前月份的最大天数
     */
    public static class MyDate {
       	 /**
       	  * 0 marks an invalid or unset year, month or day.
       	  */
       	 private int mYear = 0 ;
       	 private int mMonth = 0 ;
       	 private int mDay = 0 ;
       	 public MyDate() {
       		 Calendar c = Calendar.getInstance();
       		 mYear = c.get(Calendar.YEAR);
       		 mMonth = c.get(Calendar.MONTH) + 1; // 0-11
       		 mDay = c.get(Calendar.DAY_OF_MONTH) ; //当前月日
       	 }
       	 /**
       	  * A year of 0 or less, or a month outside 1-12, leaves year, month and day at 0. Days of
       	  * 0 or less become 1. Larger days are capped at the length of the current calendar month,
       	  * not month m, so day 31 becomes 30 when the current month has 30 days.
       	  */
       	 public MyDate(int y, int m, int d) {
       		 if ( y > 0) {
       			 mYear = y ;
       			 if ( m > 0 && m < 13 ) {
       				 mMonth = m ;
       				 Calendar c = Calendar.getInstance();
       				 int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
       				 if ( d > 0  ) {
       					 if ( d < days ) {
       						 mDay = d ;
       					 } else {
       						 mDay = days ;
       					 }
       				 } else {
       					 mDay = 1  ;
       				 }
       			 } else {//month is invalid
       				 mYear = 0 ;
       			 }
       		 }
       	 }
       	 /**
       	  * Parses the "y-m-d" form that toString writes, assigning fields directly, so no range
       	  * check or cap applies. Without a second dash only the year is set. Non-numeric parts
       	  * throw NumberFormatException.
       	  */
       	 public MyDate(String sDate) {
       		 this(0, 0, 0);
       		 if (!TextUtils.isEmpty(sDate)) {
       			 int firstDash = sDate.indexOf('-');
       			 if (firstDash > 0) {
       				 mYear = Integer.valueOf(sDate.substring(0, firstDash));
       				 int secondDash = sDate.indexOf('-', firstDash + 1);
       				 if (secondDash > firstDash) {
       					 mMonth = Integer.valueOf(sDate.substring(firstDash + 1,
       							 secondDash));
       					 mDay = Integer.valueOf(sDate.substring(
       							 secondDash + 1, sDate.length()));
       				 }
       			 }
       		 }
       	 }
       	 /**
       	  * No zero padding, so month 3 day 7 prints as "<year>-3-7", which the string constructor
       	  * reads back.
       	  */
       	 public String toString() {
       		 return new StringBuilder(String.valueOf(mYear)).append("-")
       				 .append(mMonth).append("-").append(mDay).toString();
       	 }
       
       	 /**
       	  * 以startDay为开始日期，获取当前日期的开始日期
       	  */
       	 public MyDate getCurStartDate(int startDay) {
       		 // Returns the start of the period that contains this date. For example, with day 10
       		 // and startDay 15 in month 1, it returns month 12 of the previous year, day 15. The
       		 // constructor's cap still applies.
       		 if (mDay >= startDay) {// 同一个月
       			 return new MyDate(mYear, mMonth, startDay);
       		 } else {// 需要取上一个月m-1
       			 if (mMonth == 1) {
       				 return new MyDate(mYear - 1, 12, startDay);
       			 } else {
       				 return new MyDate(mYear, mMonth - 1, startDay);
       			 }
       		 }
       	 }
       	 /**
       	  * 检测当前日期是否不晚于day日期
       	  */
       	 public boolean isAfter(MyDate day) {
       		 // Returns true when this date is on or before day, comparing year, then month, then
       		 // day; equal dates give true.
       		 if (mYear < day.mYear) {
       			 return true;
       		 } else if (mYear == day.mYear) {
       			 if (mMonth < day.mMonth) {
       				 return true;
       			 } else if (mMonth == day.mMonth) {
       				 if (mDay > day.mDay) {
       					 return false;
       				 } else {
       					 return true;
       				 }
       			 } else {
       				 return false;
       			 }
       		 }
       		 return false;
       	 }
       	 /**
       	  * 计算从当前日期到下一个startDay之前剩余的天数
       	  */
       	 public int getFutureDays(int startDay) {
       		 // For example, day 10 with startDay 15 gives 4 days.
       		 if (mDay < startDay) {
       			 return startDay - 1 - mDay;
       		 } else {
       			 // The month length comes from today's calendar, so day 20 with startDay 15 in a
       			 // 31-day month gives 31 - 20 + 15 - 1 = 25.
       			 Calendar c = Calendar.getInstance();
       			 int days = c.getActualMaximum(Calendar.DAY_OF_MONTH)
       					 - mDay + startDay - 1;
       			 return days;
       		 }
       	 }

       	 /**
       	  * 检测当前日期d是否在startday,endday区间
       	  */
       	 public boolean betweenMonthDate(MyDate startDay, MyDate endDay) {
       		 // Inclusive range check. A start year after the end year gives false. Same-year
       		 // ranges and ranges spanning several years are handled in separate branches, and any
       		 // case no branch accepts falls through to false.
       		 if (startDay.mYear <= endDay.mYear) {
       			 if (startDay.mYear == endDay.mYear) {
       				 if ((mYear == startDay.mYear)) {
       					 if (startDay.mMonth <= endDay.mMonth) {
       						 if (startDay.mMonth == endDay.mMonth) {
       							 if (startDay.mDay <= mDay && mDay <= endDay.mDay) {
       								 return true;
       							 }
       						 } else if (startDay.mMonth < endDay.mMonth) {// 跨月
       							 // A range spanning months within one year: the start month needs
       							 // day ≥ start day, the end month needs day ≤ end day, and months
       							 // strictly between are inside.
       							 if (startDay.mMonth == mMonth) {
       								 if (startDay.mDay <= mDay) {
       									 return true;
       								 } else {
       									 return false;
       								 }
       							 } else if (mMonth == endDay.mMonth) {
       								 if (mDay <= endDay.mDay) {
       									 return true;
       								 } else {
       									 return false;
       								 }
       							 } else if (startDay.mMonth < mMonth
       									 && mMonth < endDay.mMonth) {
       								 return true;
       							 }
       						 }
       					 } else {
       						 return false;
       					 }
       				 } else {
       					 return false;
       				 }
       			 } else {// 跨年
       				 // In a range spanning years, the start year and end year are checked against
       				 // their own boundary month and day, and any year strictly between counts
       				 // entirely.
       				 if (startDay.mYear == mYear) {
       					 if (startDay.mMonth <= mMonth) {
       						 if (startDay.mMonth == mMonth) {
       							 if (startDay.mDay <= mDay) {
       								 return true;
       							 } else {
       								 return false;
       							 }
       						 } else if (mMonth < endDay.mMonth) {
       							 return true;
       						 } else {
       							 return false;
       						 }
       					 } else {
       						 return false;
       					 }
       				 } else if (mYear == endDay.mYear) {
       					 if (mMonth <= endDay.mMonth) {
       						 if (endDay.mMonth == mMonth) {
       							 if (mDay <= endDay.mDay) {
       								 return true;
       							 } else {
       								 return false;
       							 }
       						 } else {
       							 return true;
       						 }
       					 } else {
       						 return false;
       					 }
       				 } else if (startDay.mYear < mYear && mYear < endDay.mYear) {
       					 // Any year strictly between the start and end years lies inside the range
       					 // whatever its month and day.
       					 return true;
       				 }
       			 }
       		 } else {
       			 return false;
       		 }
       		 return false;
       	 }
    }
}
