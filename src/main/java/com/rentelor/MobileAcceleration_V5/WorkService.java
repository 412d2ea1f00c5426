package com.rentelor.MobileAcceleration_V5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.brarelix.MobileAcceleration_V5.model.AppWatcher;
import com.brarelix.MobileAcceleration_V5.model.MatchHelper;
import com.brarelix.MobileAcceleration_V5.model.RecordReceiver;
import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.model.SmsOutReceiver;
import com.brarelix.MobileAcceleration_V5.tool.MsgManager;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.view.FloatView;
import com.brarelix.MobileAcceleration_V5.view.FlowView;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class WorkService extends Service {

	private static final int MSG_CHANGE_WIFI_STATUS = 22;
	private static final int MSG_CHANGE_NET_STATUS = 23;
	private static final int MSG_CHANGE_SCREEN_STATUS = 24;
	private static final int MSG_CHANGE_RING_STATUS = 25;
	private static final int MSG_CHANGE_BATTER_STATUS = 26;
	private static final int MSG_CHANGE_FLOAT_STATUS = 27;
	private static final int MSG_CHANGE_FLOAT_VISIABLE = 28;
	private static final int MSG_CHANGE_FLOAT_GONE = 29;
	private static final int MSG_CHANGE_BLOW_STATUS = 30;

	private static final int MSG_SHOW_FLOW_DAY_DIALOG = 31;
	private static final int MSG_SHOW_FLOW_MONTH_DIALOG = 32;

	public static boolean mIsAccRecently = false;
	public static long lastClickTime = 0;
	public static boolean mAtHomePage = false;
	NotificationManager mNotiManager;
	private int mBlue = 0x00;
	private Object mNotiLock = new Object();
	private static MemoryWatchingThread memoryWatchingThread;
	private ActivityManager mActivityManager;
	private boolean screenOn = true;
	private int checkCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Tools.LogD("WorkService onCreate");

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Tools.LogD("WorkService onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, Service.START_STICKY, startId);
		Tools.LogD("WorkService onStartCommand");

		mBlue = this.getResources().getColor(R.color.color_blue);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mMsgs = MsgManager.getInstance(this);
		mMsgs.registHandler(mHandler);

		if (screenBroadCast == null) {
			screenBroadCast = new ScreenBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenBroadCast, filter);
		}

		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		addRunnigWatcher();

		addNotiTask();

		addFloatView();

		addBlowTask();

		addFlowWindow();

		if (netReceiver == null) {
			netReceiver = new NetStatusReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(netReceiver, filter);
		}

		if (smsOb == null) {
			smsOb = new SmsOutReceiver(new Handler(), this);

			getContentResolver().registerContentObserver(
					Uri.parse("content://sms"), true, smsOb);
		}

		if (recOb == null) {
			recOb = new RecordReceiver(new Handler(), this);
			getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
					true, recOb);
		}

		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		Tools.LogD("WorkService onDestroy");
		super.onDestroy();
		if (mMsgs != null) {
			mMsgs.unregistHandler(mHandler);
			mMsgs = null;
		}
		try {
			if (mSignalWatcher != null) {
				mSignalWatcher.unregistObserver(mHandler);
			}
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
			if (netReceiver != null) {
				unregisterReceiver(netReceiver);
				netReceiver = null;
			}
			if (screenBroadCast != null) {
				unregisterReceiver(screenBroadCast);
				screenBroadCast = null;
			}

			if (screenObserver != null) {
				getContentResolver().unregisterContentObserver(screenObserver);
				screenObserver = null;
			}

			if (screenBroadCast != null) {
				unregisterReceiver(screenBroadCast);
				screenBroadCast = null;
			}

			if (isRegisterListener && sel != null && accSensor != null
					&& sm != null) {
				sm.unregisterListener(sel, accSensor);
				isRegisterListener = false;
				sm = null;
				sel = null;
				accSensor = null;
			}

			mHandler.removeMessages(MSG_CHANGE_BLOW_STATUS);
			mHandler.removeMessages(MSG_CHANGE_FLOAT_STATUS);

			if (smsOb != null) {
				getContentResolver().unregisterContentObserver(smsOb);
				smsOb = null;
			}
			if (recOb != null) {
				getContentResolver().unregisterContentObserver(recOb);
				recOb = null;
			}

			if (myFV != null) {
				myFV.setVisibility(View.GONE);
				if (wm != null) {
					wm.removeView(myFV);
				}
				myFV = null;
				Tools.saveSprInt(this, "floatview_x", wmParams.x);
				Tools.saveSprInt(this, "floatview_y", wmParams.y);
			}

			if (flowView != null && wm != null) {
				wm.removeView(flowView);
				flowView = null;
			}

			if (memoryWatchingThread != null) {
				memoryWatchingThread.interrupt();
				memoryWatchingThread = null;
			}

			lastPer = -1f;
			stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Tools.saveSprLong(this, "show_refresh_time", 0);
		startService(new Intent(this, WorkService.class));
	}


	private class MemoryWatchingThread extends Thread {
		private int notiCount = 0;

		@Override
		public void run() {
			super.run();
			while (true) {
				if (mActivityManager != null) {
					int avail = Tools.getNowAvailMemory(mActivityManager);
					float percent = Math.abs(totalMemory - avail);
					float usedPercent = (percent / totalMemory);

					Intent perIntent = new Intent("UserPercentAction");
					perIntent.putExtra("usedPercent", usedPercent);
					sendBroadcast(perIntent);

					if (myFV != null
							&& Tools.getSprBoolean(WorkService.this,
									"show_float", true)) {
						if (usedPercent >= 0.1 && usedPercent <= 0.9) {
							myFV.setCurPaintColor(mBlue, usedPercent);
						} else if (usedPercent > 0.9 && usedPercent <= 0.95) {
							myFV.setCurPaintColor(Color.parseColor("#ff842a"),
									usedPercent);
						} else if (usedPercent > 0.95 && usedPercent <= 1.0) {
							myFV.setCurPaintColor(Color.parseColor("#ff451e"),
									usedPercent);
						} else {
							myFV.setCurPaintColor(Color.parseColor("#6bd1ee"),
									usedPercent);
						}
					}

					Tools.LogD("MemoryWatchingThread runing usedPercent : "
							+ usedPercent);
					Tools.LogD("MemoryWatchingThread runing lastPer : "
							+ lastPer);

					mRunningModel.checkRunningApp();
					mRunningModel.updateDailyInfo();
					checkUninstallNoti(7);

					long[] r;
					r = mSignalWatcher.sendFlowDataCheck();

					notiCount--;
					boolean notiChange = false;
					if (Tools.getSprBoolean(WorkService.this, "show_noti", true)
							&& screenOn && notiCount <= 0) {
						notiCount = 3;

						if (r[0] >= 0 && r[1] >= 0
								&& (lastFlow[0] != r[0] || lastFlow[1] != r[1])) {
							lastFlow[0] = r[0];
							lastFlow[1] = r[1];
							if (noti != null) {
								boolean b = Tools.getSprBoolean(
										getApplicationContext(),
										"Flow_User_INIT", false);
								long meal = Tools.getSprLong(
										WorkService.this,
										"Flow_Month_Meal",
										31457280L);
								String msgF;
								notiChange = true;
								if (b) {
									msgF = String
											.format(getString(R.string.noti_flow_set),
													Tools.getFlow(r[0], 1),
													Tools.getFlow(
															meal - r[1]
																	- r[0],
															1));
									noti.contentView
											.setProgressBar(
													R.id.noti_progress_flow,
													(int) (meal),
													(int) (r[1] + r[0]), false);
								} else {
									msgF = String
											.format(getString(R.string.noti_flow_unset),
													Tools.getFlow(r[0], 1));
									noti.contentView.setProgressBar(
											R.id.noti_progress_flow, 100, 0,
											false);
								}
								noti.contentView.setTextViewText(
										R.id.tv_noti_flow, msgF);
							}

							checkFlowWrong(r);
						}

						if (usedPercent >= 0
								&& usedPercent <= 0.083
								&& (!(lastPer > 0) || !(lastPer <= 0.083))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView
										.setImageViewResource(
												R.id.iv_oval_status,
												R.drawable.noti_oval_8_3);
								notiChange = true;
							}
						} else if (usedPercent > 0.083
								&& usedPercent <= 0.165
								&& (!(lastPer > 0.083) || !(lastPer <= 0.165))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView
										.setImageViewResource(
												R.id.iv_oval_status,
												R.drawable.noti_oval_16_5);
								notiChange = true;
							}
						} else if (usedPercent > 0.165 && usedPercent <= 0.25
								&& (!(lastPer > 0.165) || !(lastPer <= 0.25))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setImageViewResource(
										R.id.iv_oval_status,
										R.drawable.noti_oval_25);
								notiChange = true;
							}
						} else if (usedPercent > 0.25
								&& usedPercent <= 0.333
								&& (!(lastPer > 0.25) || !(lastPer <= 0.333))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView
										.setImageViewResource(
												R.id.iv_oval_status,
												R.drawable.noti_oval_33_3);
								notiChange = true;
							}
						} else if (usedPercent > 0.333
								&& usedPercent <= 0.415
								&& (!(lastPer > 0.33) || !(lastPer <= 0.415))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView
										.setImageViewResource(
												R.id.iv_oval_status,
												R.drawable.noti_oval_41_5);
								notiChange = true;
							}
						} else if (usedPercent > 0.415 && usedPercent <= 0.5
								&& (!(lastPer > 0.415) || !(lastPer <= 0.5))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setImageViewResource(
										R.id.iv_oval_status,
										R.drawable.noti_oval_50);
								notiChange = true;
							}
						} else if (usedPercent > 0.5
								&& usedPercent <= 0.583
								&& (!(lastPer > 0.5) || !(lastPer <= 0.583))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView
										.setImageViewResource(
												R.id.iv_oval_status,
												R.drawable.noti_oval_58_3);
								notiChange = true;
							}
						} else if (usedPercent > 0.583
								&& usedPercent <= 0.665
								&& (!(lastPer > 0.583) || !(lastPer <= 0.665))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView
										.setImageViewResource(
												R.id.iv_oval_status,
												R.drawable.noti_oval_66_5);
								notiChange = true;
							}
						} else if (usedPercent > 0.665 && usedPercent <= 0.74
								&& (!(lastPer > 0.665) || !(lastPer <= 0.74))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setImageViewResource(
										R.id.iv_oval_status,
										R.drawable.noti_oval_74);
								notiChange = true;
							}
						} else if (usedPercent > 0.74 && usedPercent <= 0.75
								&& (!(lastPer > 0.74) || !(lastPer <= 0.75))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setImageViewResource(
										R.id.iv_oval_status,
										R.drawable.noti_oval_75);
								notiChange = true;
							}
						} else if (usedPercent > 0.75 && usedPercent <= 0.8
								&& (!(lastPer > 0.75) || !(lastPer <= 0.8))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setImageViewResource(
										R.id.iv_oval_status,
										R.drawable.noti_oval_77);
								notiChange = true;
							}
						} else if (usedPercent > 0.8 && usedPercent <= 0.9
								&& (!(lastPer > 0.8) || !(lastPer <= 0.9))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView
										.setImageViewResource(
												R.id.iv_oval_status,
												R.drawable.noti_oval_83_3);
								notiChange = true;
							}
						} else if (usedPercent > 0.9 && usedPercent <= 0.93
								&& (!(lastPer > 0.9) || !(lastPer <= 0.93))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView
										.setImageViewResource(
												R.id.iv_oval_status,
												R.drawable.noti_oval_91_5);
								notiChange = true;
							}
						} else if (usedPercent > 0.93 && usedPercent <= 0.99
								&& (!(lastPer > 0.93) || !(lastPer <= 0.99))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setImageViewResource(
										R.id.iv_oval_status,
										R.drawable.noti_oval_95);
								notiChange = true;
							}
						} else if (usedPercent > 0.99 && usedPercent <= 1
								&& (!(lastPer > 0.99) || !(lastPer <= 1))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setImageViewResource(
										R.id.iv_oval_status,
										R.drawable.noti_oval_100);
								notiChange = true;
							}
						}

						if (usedPercent >= 0
								&& usedPercent <= 0.7
								&& (!(lastPer >= 0) || !(lastPer <= 0.7))) {

							if (noti != null && noti.contentView != null) {
								noti.contentView.setTextViewText(
										R.id.tv_memory_status,
										getString(R.string.status_excellent));
								notiChange = true;
							}
						} else if (usedPercent > 0.7
								&& usedPercent <= 0.8
								&& (!(lastPer > 0.7) || !(lastPer <= 0.8))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setTextViewText(
										R.id.tv_memory_status,
										getString(R.string.status_fine));
								notiChange = true;
							}
						} else if (usedPercent > 0.8
								&& usedPercent <= 0.9
								&& (!(lastPer > 0.8) || !(lastPer <= 0.9))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setTextViewText(
										R.id.tv_memory_status,
										getString(R.string.status_normal));
								notiChange = true;
							}
						} else if (usedPercent > 0.9
								&& usedPercent <= 0.95
								&& (!(lastPer > 0.9) || !(lastPer <= 0.95))) {
							if (noti != null && noti.contentView != null) {
								noti.contentView.setTextViewText(
										R.id.tv_memory_status,
										getString(R.string.status_nogood));
								notiChange = true;
							}
						} else if (usedPercent > 0.95 && !(lastPer > 0.95)) {
							if (noti != null && noti.contentView != null) {
								noti.contentView
										.setTextViewText(
												R.id.tv_memory_status,
												getString(R.string.status_bad));
								notiChange = true;
							}
						}

						if (notiChange) {
							synchronized (mNotiLock) {
								mNotiManager.notify(6530, noti);
							}
						}
					} else if (!(Tools.getSprBoolean(WorkService.this,
							"show_noti", true) && screenOn)) {
						mNotiManager.cancel(6530);
					}
					lastPer = usedPercent;

					if (checkCount % 1200 == 1) {
						mHandler.sendEmptyMessage(1200);
						checkCount = 1;
					}
					checkCount++;

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
	}

	private void checkFlowWrong(long[] r) {
		if (r == null || r.length < 2) {
			return;
		}
		int flowDays = Tools.getSprInt(getApplicationContext(),
				"Flow_Day_Noti_Value", 0);
		boolean flowDaySwitch = Tools.getSprBoolean(
				getApplicationContext(), "Flow_Day_Noti_Switch", false);
		Calendar now = Calendar.getInstance();
		int nowDay = now.get(Calendar.DATE);
		int nowMonth = now.get(Calendar.MONTH) + 1;
		int dayCache = Tools.getSprInt(getApplicationContext(),
				"Flow_Wrong_Noti_Day", 0);
		int monthCache = Tools.getSprInt(getApplicationContext(),
				"Flow_Wrong_Noti_Month", 0);

		if (flowDaySwitch && flowDays > 0) {

			try {
				long dayLimit = flowDays * 1024 * 1024;
				if (r[0] >= dayLimit && nowDay != dayCache) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_SHOW_FLOW_DAY_DIALOG);
					}
					Tools.saveSprInt(getApplicationContext(),
							"Flow_Wrong_Noti_Day", nowDay);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		boolean MonthSwitch = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Month_Noti_Switch", false);
		int flowProgress = Tools.getSprInt(getApplicationContext(),
				"Flow_Month_Noti_Value", 80);
		long meal = Tools.getSprLong(getApplicationContext(),
				"Flow_Month_Meal", 0);

		if (MonthSwitch && flowProgress >= 0) {

			try {
				if (r[1] > 0) {
					if (flowView != null) {
						flowView.setCurMonthFlow(r[1]);
					}
				}
				if (r[1] > 0 && r[1] >= (long) ((flowProgress / 100f) * meal)
						&& nowMonth != monthCache) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_SHOW_FLOW_MONTH_DIALOG);
					}
					Tools.saveSprInt(getApplicationContext(),
							"Flow_Wrong_Noti_Month", nowMonth);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void checkUninstallNoti(int days) {
		Date now = new Date();
		int hour = now.getHours();
		if (hour <= 8) {
			return;
		}

		boolean bUninstallSwitch = Tools.getSprBoolean(WorkService.this,
				"b_switch_of_uninstall_noti", true);
		long lTimeUninstall = Tools.getSprLong(WorkService.this,
				"l_date_of_uninstall_noti", 0l);
		Date tTime = new Date(lTimeUninstall + 1000l * 60 * 60 * 24 * 7);
		if (lTimeUninstall == 0
				|| (bUninstallSwitch && now.after(tTime))) {
			if (mRunningModel == null) {
				mRunningModel = AppWatcher.getInstance(getApplicationContext());
			}
			Map<String, Integer> runInfo = mRunningModel.getRunInfo();
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> packageInfos = pm
					.getInstalledApplications(0);

			int count = 0;

			String strPname = getPackageName();
			if (packageInfos != null && packageInfos.size() > 0
					&& runInfo != null) {

				for (ApplicationInfo packageInfo : packageInfos) {
					if (AppWatcher.mHasRoot
							&& !packageInfo.packageName.equals(strPname)) {
						if (runInfo.containsKey(packageInfo.packageName)
								&& runInfo.get(packageInfo.packageName) >= days) {
							count++;
						}
					} else {
						if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
								&& !packageInfo.packageName.equals(strPname)) {
							if (runInfo.containsKey(packageInfo.packageName)
									&& runInfo.get(packageInfo.packageName) >= days) {
								count++;
							}
						}
					}
				}

				if (count > 0) {
					NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					String strNotiMsg = String.format(
							getString(R.string.uninstall_noti_msg), count);
					Notification notiApp = new Notification(
							R.drawable.ic_launcher, strNotiMsg,
							System.currentTimeMillis());
					notiApp.flags = Notification.FLAG_AUTO_CANCEL;
					RemoteViews contentView = new RemoteViews(getPackageName(),
							R.layout.uninstall_notification);
					notiApp.contentView = contentView;
					notiApp.contentView.setTextViewText(
							R.id.uninstall_noti_count, strNotiMsg);
					Intent notificationIntent = new Intent(
							getApplicationContext(), UninstallActivity.class);
					notificationIntent.putExtra("set_uninstall_apps", count);
					PendingIntent contentIntent = PendingIntent.getActivity(
							getApplicationContext(), 205, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notiApp.contentIntent = contentIntent;
					mNM.notify(104584, notiApp);
					Tools.saveSprLong(WorkService.this,
							"l_date_of_uninstall_noti", now.getTime());
					mRunningModel.setUninstallShow(true);
				}

			}
		}

	}

	private NetStatusReceiver netReceiver;
	private SmsOutReceiver smsOb;
	private RecordReceiver recOb;
	private MobileStatusChangedReceiver receiver;
	private AppWatcher mRunningModel;
	private SignalWatcher mSignalWatcher;
	private ScreenObserver screenObserver;
	private BroadcastReceiver screenBroadCast;
	private SensorManager sm;
	private Sensor accSensor;
	private SensorEventListener sel;
	private volatile int setToshow = 0;
	private int showTimes = 0;
	private List<String> homeList;
	private List<String> bhomeList;
	private boolean notiSeting = false;
	private int totalMemory;

	private boolean isOwnApp = false;

	private void showNoti(String tag) {
		boolean b = Tools.getSprBoolean(this, "show_noti", true);
		if (b
				&& screenOn
				&& setToshow <= 0
				&& !notiSeting) {
			setToshow++;
			synchronized (mNotiLock) {
				try {
					startForeground(6530, noti);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setToshow = 0;
				Log.d("show noti", "noti place=" + tag
						+ " num:" + (showTimes++));
			}
		}
	}

	private void getNoti() {
		synchronized (mNotiLock) {
			long saveTime = Tools.getSprLong(this, "show_refresh_time", 0);
			long nowTime = System.currentTimeMillis();
			lastPer = -1f;
			// Rebuild the notification when the refresh time has passed or none exists yet
			if ((saveTime >= 0 && nowTime > saveTime && screenOn)
					|| noti == null) {
				notiSeting = true;
				noti = null;
				noti = new Notification(R.drawable.ic_launcher,
						getString(com.weibo.android.R.string.app_name),
						System.currentTimeMillis());
				RemoteViews contentView = new RemoteViews(getPackageName(),
						R.layout.layout_noti);

				noti.contentView = contentView;
				Intent notificationIntent = new Intent(this,
						MainToolActivity.class);
				notificationIntent.putExtra(MainToolActivity.OPEN_FROM,
						"zhuomiantongzhilan");
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						300, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				noti.contentIntent = contentIntent;

				if (memoryWatchingThread == null
						|| !memoryWatchingThread.isAlive()) {
					memoryWatchingThread = new MemoryWatchingThread();
					memoryWatchingThread.start();
				}

				mHandler.sendEmptyMessage(MSG_CHANGE_SCREEN_STATUS);
				mHandler.sendEmptyMessage(MSG_CHANGE_RING_STATUS);
				mHandler.sendEmptyMessage(MSG_CHANGE_BATTER_STATUS);
				mHandler.sendEmptyMessage(MSG_CHANGE_WIFI_STATUS);
				mHandler.sendEmptyMessage(MSG_CHANGE_NET_STATUS);
				long nextTime = nowTime + 1200000L;
				Tools.saveSprLong(this, "show_refresh_time", nextTime);
				notiSeting = false;
			}
		}
	}

	private void addRunnigWatcher() {
		mRunningModel = AppWatcher.getInstance(getApplicationContext());
		mSignalWatcher = SignalWatcher.getInstance(getApplication());

	}

	class ScreenBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) {
				return;
			}
			boolean autoRun = Tools.getSprBoolean(context, "autorun_blow",
					false);
			if (intent.getAction() != null) {
				if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					if (isRegisterListener && autoRun) {
						if (sm != null && sel != null && accSensor != null) {
							sm.unregisterListener(sel, accSensor);
						}
						isRegisterListener = false;
						mHandler.removeMessages(MSG_CHANGE_BLOW_STATUS);
					}
					screenOn = false;
				} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

					if (autoRun) {
						mHandler.sendEmptyMessageDelayed(MSG_CHANGE_BLOW_STATUS,
								3000);
					}
					screenOn = true;
				}
			}
		}
	}

	private FloatView.MovementListener mFloatListenter = new FloatView.MovementListener() {

		@Override
		public void onStartMove() {
			matcher.onStartMove();
			mPlaceAct = true;
			Intent i = new Intent(getApplicationContext(), MatchActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

		@Override
		public boolean onRelease(int x, int y) {
			Log.d("anim", "anim: sw=" + screenWidth + " sh=" + screenHeight);
			mPlaceAct = false;

			return matcher.onRelease(new int[] {
					screenWidth / 2 - x + myFV.getWidth(),
					screenHeight - y });
		}

		@Override
		public boolean onMove(float x, float y) {
			return matcher.onViewMove(x, y);
		}
	};

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			getNoti();

			switch (msg.what) {
			case MSG_CHANGE_WIFI_STATUS:
				if (noti != null) {
					if (noti.contentView != null) {
						boolean enable = mWifiEnable;
						if (enable) {
							noti.contentView.setImageViewResource(
									R.id.iv_wifi_status, R.drawable.ic_wifi_on);

						} else {
							noti.contentView
									.setImageViewResource(R.id.iv_wifi_status,
											R.drawable.ic_wifi_off);
						}
						showNoti("wifi");
					}
				}
				break;
			case MSG_CHANGE_NET_STATUS:
				boolean dataenable = Tools
						.getMobileDataEnabled(getApplicationContext());
				Tools.LogD("dataenable : " + dataenable);
				if (dataenable) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_mobiledata_status,
									R.drawable.ic_gprs_on);
						}
					}
				} else {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_mobiledata_status,
									R.drawable.ic_gprs_off);
						}
					}
				}

				boolean b1 = Tools.getSprBoolean(getApplicationContext(),
						"Flow_User_INIT", false);
				long meal1 = Tools.getSprLong(WorkService.this,
						"Flow_Month_Meal", 31457280L);
				String msgF;
				if (b1) {
					msgF = String.format(getString(R.string.noti_flow_set),
							Tools.getFlow(lastFlow[0], 1),
							Tools.getFlow(meal1 - lastFlow[1] - lastFlow[0],
									1));

					noti.contentView.setProgressBar(R.id.noti_progress_flow,
							(int) (meal1), (int) (lastFlow[1] + lastFlow[0]),
							false);
				} else {
					msgF = String.format(getString(R.string.noti_flow_unset),
							Tools.getFlow(lastFlow[0], 1));
					noti.contentView.setProgressBar(R.id.noti_progress_flow,
							(int) (meal1), 0, false);
				}
				noti.contentView.setTextViewText(R.id.tv_noti_flow, msgF);

				showNoti("net");
				break;
			case MSG_CHANGE_SCREEN_STATUS:
				int brightness = Tools.getBrightness(getApplicationContext());
				Tools.LogD("brightness : " + brightness);
				if (brightness == 1) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_scren_status,
									R.drawable.ic_scren_light_auto);
						}
					}
				} else if (brightness >= 0 && brightness < 85) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_scren_status,
									R.drawable.ic_scren_light_off);
						}
					}
				} else if (brightness >= 85 && brightness < 120) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_scren_status,
									R.drawable.ic_scren_light_smallon);
						}
					}
				} else if (brightness >= 120 && brightness < 200) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_scren_status,
									R.drawable.ic_scren_light_banon);
						}
					}
				} else {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_scren_status,
									R.drawable.ic_scren_light_allon);
						}
					}
				}
				showNoti("screen");
				break;
			case MSG_CHANGE_RING_STATUS:
				int flag = Tools.getRingerMode(getApplicationContext());
				if (flag == 0) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_ring_status,
									R.drawable.ic_ring_off);
						}
					}
				} else if (flag == 1) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_ring_status,
									R.drawable.ic_ring_vibrate);
						}
					}
				} else if (flag == 2) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_ring_status, R.drawable.ic_ring_on);
						}
					}
				}
				showNoti("ring");
				break;
			case MSG_CHANGE_BATTER_STATUS:
				if (noti != null) {
					if (noti.contentView != null) {
						noti.contentView.setTextViewText(
								R.id.tv_batter_used, mBatterylevel + "%");
					}
				}

				if (mBatterylevel >= 0 && mBatterylevel <= 10) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_1);
						}
					}
				} else if (mBatterylevel > 10 && mBatterylevel <= 20) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_2);
						}
					}
				}
				else if (mBatterylevel > 20 && mBatterylevel <= 30) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_3);
						}
					}
				}
				else if (mBatterylevel > 30 && mBatterylevel <= 40) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_4);
						}
					}
				}
				else if (mBatterylevel > 40 && mBatterylevel <= 50) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_5);
						}
					}
				}
				else if (mBatterylevel > 50 && mBatterylevel <= 60) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_6);
						}
					}
				}
				else if (mBatterylevel > 60 && mBatterylevel <= 70) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_7);
						}
					}
				}
				else if (mBatterylevel > 70 && mBatterylevel <= 80) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_8);
						}
					}
				}
				else if (mBatterylevel > 80 && mBatterylevel <= 90) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_9);
						}
					}
				}
				else if (mBatterylevel > 90 && mBatterylevel <= 100) {
					if (noti != null) {
						if (noti.contentView != null) {
							noti.contentView.setImageViewResource(
									R.id.iv_batter_status,
									R.drawable.ic_batter_10);
						}
					}
				}
				if ((mBatteryType == BatteryManager.BATTERY_PLUGGED_AC
						|| mBatteryType == BatteryManager.BATTERY_PLUGGED_USB)
						&& noti != null) {
					if (noti.contentView != null) {
						noti.contentView.setImageViewResource(
								R.id.iv_batter_status,
								R.drawable.ic_batter_plug);
					}
				}

				showNoti("battery");
				break;

			case MSG_CHANGE_FLOAT_STATUS:
				boolean isFollow = Tools.getSprBoolean(WorkService.this,
						"show_float", true);
				if (isFollow) {
					if (Tools.getSprBoolean(WorkService.this, "desk_float",
							true)) {
						if (isHome() || mPlaceAct) {
							mAtHomePage = true;
							mHandler.sendEmptyMessage(MSG_CHANGE_FLOAT_VISIABLE);
						} else {
							mAtHomePage = false;
							mHandler.sendEmptyMessage(MSG_CHANGE_FLOAT_GONE);
						}
						if (!mPlaceAct && !matcher.isGo()) {
							matcher.onRelease(null);
						}
					} else {
						if (matcher.isGo()) {
							myFV.setVisibility(View.INVISIBLE);
						} else {
							myFV.setVisibility(View.VISIBLE);
						}
					}
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_FLOAT_STATUS,
							1000);
				} else {
					mHandler.sendEmptyMessage((MSG_CHANGE_FLOAT_GONE));
				}
				break;

			case MSG_CHANGE_FLOAT_VISIABLE:
				if (myFV != null) {
					myFV.setVisibility(View.VISIBLE);
				}
				break;

			case MSG_CHANGE_FLOAT_GONE:
				if (myFV != null) {
					myFV.setVisibility(View.GONE);
					Tools.saveSprInt(WorkService.this, "floatview_x",
							wmParams.x);
					Tools.saveSprInt(WorkService.this, "floatview_y",
							wmParams.y);
				}
				break;

			case MSG_CHANGE_BLOW_STATUS:
				if (isBlowHome()) {
					if (!isRegisterListener && sm != null && sel != null
							&& accSensor != null) {
						sm.registerListener(sel, accSensor,
								SensorManager.SENSOR_DELAY_UI);
						isRegisterListener = true;
					}
				} else {
					if (isRegisterListener && sm != null && sel != null
							&& accSensor != null) {
						sm.unregisterListener(sel, accSensor);
						isRegisterListener = false;
					}
				}

				if (!isOwnApp ) {
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_BLOW_STATUS,
							3000);
				}
				break;

			case MSG_SHOW_FLOW_DAY_DIALOG:
				Intent flowIntent = new Intent(WorkService.this,
						FlowUsedWrongDialogActivity.class);
				flowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				flowIntent.putExtra("FLOW_WRONG_TYPE", true);
				startActivity(flowIntent);

				break;

			case MSG_SHOW_FLOW_MONTH_DIALOG:
				Intent intent = new Intent(WorkService.this,
						FlowUsedWrongDialogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("FLOW_WRONG_TYPE", false);
				startActivity(intent);

				break;

			case 1200:
				MobclickAgent.updateOnlineConfig(getApplicationContext());
				mHandler.sendEmptyMessageDelayed(1201,
						1000 * 30);

				break;
			case 9001:
				mHandler.sendEmptyMessageDelayed(MSG_CHANGE_FLOAT_STATUS, 100);
				isOwnApp = false;
				break;
			default:
				break;
			}
		}
	};

	public void notifyActClose(int type) {
		if (mHandler != null) {
			mHandler.removeMessages(type);
			mHandler.sendEmptyMessage(type);
		}

	}

	public class NetStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null
					&& intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
				Tools.LogD("onReceive : CONNECTIVITY_ACTION");
				uMengUpdate();
				addFlowTask();
			}
		}

	}

	public class MobileStatusChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null
					&& intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
				mHandler.removeMessages(MSG_CHANGE_NET_STATUS);
				mHandler.sendEmptyMessage(MSG_CHANGE_NET_STATUS);
				Tools.LogD("onReceive : CONNECTIVITY_ACTION");
			}
			if (intent.getAction() != null
					&& intent.getAction().equals(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
				mHandler.removeMessages(MSG_CHANGE_NET_STATUS);
				mHandler.sendEmptyMessage(MSG_CHANGE_NET_STATUS);
				Tools.LogD("onReceive : EXTRA_NO_CONNECTIVITY");
			}
			if (intent.getAction() != null
					&& intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				Tools.LogD("onReceive : ACTION_LOCALE_CHANGED");
				mHandler.sendEmptyMessage(MSG_CHANGE_NET_STATUS);
			}
			if (intent.getAction() != null
					&& intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				mHandler.sendEmptyMessage(MSG_CHANGE_NET_STATUS);
				Tools.LogD("onReceive : SCREEN_ON");
			}
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int wifiState = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					mWifiEnable = false;
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					mWifiEnable = true;
					break;
				default:
					break;
				}
				mHandler.sendEmptyMessage(MSG_CHANGE_WIFI_STATUS);
				mHandler.removeMessages(MSG_CHANGE_NET_STATUS);
				mHandler.sendEmptyMessage(MSG_CHANGE_NET_STATUS);
			}
			if (intent.getAction() != null
					&& intent.getAction().equals(
							AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				mHandler.removeMessages(MSG_CHANGE_RING_STATUS);
				mHandler.sendEmptyMessage(MSG_CHANGE_RING_STATUS);
			}

			if (intent.getAction() != null
					&& intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int plugType = intent.getIntExtra("plugged", 0);
				int level = mBatterylevel;
				if (rawlevel > 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}
				if (level != mBatterylevel || plugType != mBatteryType) {
					mBatterylevel = level;
					mBatteryType = plugType;
					mHandler.sendEmptyMessage(MSG_CHANGE_BATTER_STATUS);
				}
			}
		}
	}

	private Notification noti;
	private MatchHelper matcher;
	private WindowManager.LayoutParams wmParams;
	private FloatView myFV;
	private ViewManager wm;
	private int screenWidth;
	private int screenHeight;

	public class ScreenObserver extends ContentObserver {

		public ScreenObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mHandler.sendEmptyMessage(MSG_CHANGE_SCREEN_STATUS);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

	}

	private long xstartTime1 = -1;
	private long xstartTime0 = -1;
	private long xendTime1 = -1;
	private long xendTime0 = -1;
	private boolean isRegisterListener;

	public boolean isHome() {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		if (homeList == null) {
			homeList = getHomes();
		}
		String FirstApp = rti.get(0).topActivity.getPackageName();

		if (FirstApp.equals(getPackageName())) {
			isOwnApp = true;
		}

		return homeList.contains(FirstApp);
	}

	public boolean isBlowHome() {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		if (bhomeList == null) {
			bhomeList = getHomes();
			bhomeList.add(getPackageName());
		}
		return bhomeList.contains(rti.get(0).topActivity.getPackageName());
	}

	@SuppressLint("InlinedApi")
	private void addNotiTask() {
		boolean show = Tools.getSprBoolean(this, "show_noti", true);
		if (!show) {
			stopForeground(true);
			lastPer = -1f;
			noti = null;
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}

			if (screenObserver != null) {
				getContentResolver().unregisterContentObserver(screenObserver);
				screenObserver = null;
			}
		} else {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_LOCALE_CHANGED);
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
			if (receiver == null) {
				receiver = new MobileStatusChangedReceiver();
			}
			registerReceiver(receiver, filter);

			if (screenObserver == null) {
				screenObserver = new ScreenObserver(new Handler());
			}
			Uri uri = Settings.System
					.getUriFor(Settings.System.SCREEN_BRIGHTNESS);

			Uri screenModeUri = Settings.System
					.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);


			getContentResolver()
					.registerContentObserver(uri, true, screenObserver);
			getContentResolver().registerContentObserver(screenModeUri, true,
					screenObserver);

			if (mActivityManager == null) {
				mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			}

			if (totalMemory <= 0) {
				totalMemory = (int) Tools.getTotalMemory(mActivityManager);
			}
			getNoti();
			showNoti("add");
		}
	}

	private void addFloatView() {
		matcher = MatchHelper.getInstance(getApplicationContext());
		boolean show = Tools.getSprBoolean(this, "show_float", true);
		if (!show) {
			if (myFV != null && wm != null) {
				myFV.setVisibility(View.GONE);
				wm.removeView(myFV);
				myFV = null;
			}
			mHandler.removeMessages(MSG_CHANGE_FLOAT_STATUS);
		} else {
			if (mActivityManager == null) {
				mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			}

			if (totalMemory <= 0) {
				totalMemory = (int) Tools.getTotalMemory(mActivityManager);
			}

			if (wm == null) {
				wm = (ViewManager) getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
			}
			wmParams = new WindowManager.LayoutParams();
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.LEFT | Gravity.TOP;
			int savex = Tools.getSprInt(this, "floatview_x", screenWidth);
			int savey = Tools.getSprInt(this, "floatview_y", screenHeight / 3);
			if (savex == -1)
				savex = 0;
			if (savey == -1)
				savey = 0;
			wmParams.x = savex;
			wmParams.y = savey;

			DisplayMetrics dm = getResources().getDisplayMetrics();

			wmParams.width = (int) (40 * dm.scaledDensity);
			wmParams.height = wmParams.width;

			if (myFV == null) {
				myFV = new FloatView(getApplicationContext(), wmParams);

				myFV.setMoveListener(mFloatListenter);
				myFV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startClear();
					}
				});

				wm.addView(myFV, wmParams);
			}
			if (memoryWatchingThread == null) {
				memoryWatchingThread = new MemoryWatchingThread();
				memoryWatchingThread.start();
			}
			matcher.setFv(myFV);
			mHandler.sendEmptyMessage(MSG_CHANGE_FLOAT_STATUS);
		}
	}

	@TargetApi(8)
	private void addFlowTask() {
		boolean flowEnable = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Listen_Switch", true);

		if (flowEnable) {
			String sdkLevel = Build.VERSION.SDK;
			try {
				int ref_flow_enable = Integer.parseInt(sdkLevel);

				if (ref_flow_enable < 8) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean FF = Tools.getSprBoolean(getApplicationContext(),
					"Flow_First_Used", true);

			if (FF) {
				long g3_down_total = 0;
				long g3_up_total = 0;
				try {
					if (TrafficStats.getMobileRxBytes() != (long) TrafficStats.UNSUPPORTED) {
						g3_down_total = TrafficStats.getMobileRxBytes();
					}
					if (TrafficStats.getMobileTxBytes() != (long) TrafficStats.UNSUPPORTED) {
						g3_up_total = TrafficStats.getMobileTxBytes();
					}
					Tools.saveSprLong(getApplicationContext(),
							"Flow_First_3G_FLOW_TOTAL_RX", g3_down_total);
					Tools.saveSprLong(getApplicationContext(),
							"Flow_First_3G_FLOW_TOTAL_TX", g3_up_total);
					Tools.saveSprBoolean(getApplicationContext(),
							"Flow_First_Used", false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void addBlowTask() {
		boolean autorun_blow = Tools.getSprBoolean(this, "autorun_blow", false);

		if (!autorun_blow) {
			if (isRegisterListener && sel != null && accSensor != null
					&& sm != null) {
				sm.unregisterListener(sel, accSensor);
				isRegisterListener = false;
				sm = null;
				sel = null;
				accSensor = null;
			}

			mHandler.removeMessages(MSG_CHANGE_BLOW_STATUS);
		} else {
			isRegisterListener = false;
			if (sm == null) {
				sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			}
			if (sel == null) {
				// A quick swing along the x axis (strong peak, then back near rest within 150 ms) opens the blow screen
				sel = new SensorEventListener() {
					@Override
					public void onSensorChanged(SensorEvent event) {

						if (event.values[0] > 16) {
							xstartTime0 = (new Date()).getTime();
						} else if (xstartTime0 != -1 && event.values[0] <= 4
								&& event.values[0] >= -4) {
							xendTime0 = (new Date()).getTime();
						}
						if (event.values[0] < -16) {
							xstartTime1 = (new Date()).getTime();
						} else if (xstartTime1 != -1 && event.values[0] >= -5
								&& event.values[0] <= 1) {
							xendTime1 = (new Date()).getTime();
						}

						if (xendTime0 != -1 && xstartTime0 != -1) {
							if ((xendTime0 - xstartTime0) < 150) {
								startBlowActivity();

								xstartTime0 = -1;
								xendTime0 = -1;
							}
							if ((xendTime0 - xstartTime0) >= 150) {
								xstartTime0 = -1;
								xendTime0 = -1;
							}
						}
						if (xendTime1 != -1 && xstartTime1 != -1) {
							if ((xendTime1 - xstartTime1) < 150) {
								startBlowActivity();

								xstartTime1 = -1;
								xendTime1 = -1;
							}
							if ((xendTime1 - xstartTime1) >= 150) {
								xstartTime1 = -1;
								xendTime1 = -1;
							}
						}
					}

					private void startBlowActivity() {
						Intent blowIntent;
						blowIntent = new Intent(WorkService.this,
								BlowActivity.class);
						blowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(blowIntent);
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {

					}
				};
			}

			if (accSensor == null) {
				accSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}

			if (mActivityManager == null) {
				mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			}

			if (screenOn) {
				mHandler.sendEmptyMessageDelayed(MSG_CHANGE_BLOW_STATUS, 3000);
			}
		}
	}

	private void uMengUpdate() {
		Date dateUM = new Date();
		int nowDay = dateUM.getDate();
		int saveDay = Tools.getSprInt(this, "showupdate", 0);
	}

	private void addFlowWindow() {
		boolean flowwindow = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Window_Switch", true);
		boolean flowSwitch = Tools.getSprBoolean(getApplicationContext(),
				"Flow_Listen_Switch", true);
		if (!flowwindow) {
			if (flowView != null && wm != null) {
				flowView.setVisibility(View.GONE);
				wm.removeView(flowView);
				flowView = null;
			}
			return;
		} else {
			if (!flowSwitch) {
				if (flowView != null && wm != null) {
					flowView.setVisibility(View.GONE);
					wm.removeView(flowView);
					flowView = null;
				}
				return;
			}
		}
		String sdkLevel = Build.VERSION.SDK;
		try {
			int ref_flow_enable = Integer.parseInt(sdkLevel);

			if (ref_flow_enable < 8) {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (wm == null) {
			wm = (ViewManager) getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
		}
		flowwmParams = new WindowManager.LayoutParams();
		flowwmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		flowwmParams.format = PixelFormat.RGBA_8888;
		flowwmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		flowwmParams.gravity = Gravity.LEFT | Gravity.TOP;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.scaledDensity;
		flowwmParams.x = (int) (screenWidth - density * 70) / 2;
		flowwmParams.y = 0;

		flowwmParams.width = (int) (density * 70);

		flowwmParams.height = (int) (density * 30);

		if (flowView == null) {
			flowView = new FlowView(getApplicationContext(), flowwmParams,
					new FlowView.MyClickListener() {

						@Override
						public void myOnclick() {
							Tools.saveSprBoolean(getApplicationContext(),
									"Flow_Window_Switch", false);
							Intent flowServiceIntent = new Intent(
									getApplicationContext(), WorkService.class);
							startService(flowServiceIntent);
						}

					});
			wm.addView(flowView, flowwmParams);

		}
	}

	private void startClear() {
		Intent imBox = new Intent(WorkService.this,
				FloatMenuActivity.class);

		imBox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(imBox);

	}

	private MsgManager mMsgs;


	private int mBatterylevel = 0;
	private int mBatteryType = 0;

	private boolean mWifiEnable = false;

	private float lastPer = -1f;

	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	private boolean mPlaceAct = false;
	private FlowView flowView;
	private WindowManager.LayoutParams flowwmParams;
	private long[] lastFlow = new long[2];

}
