/*
 * Watches mobile service state and mobile data usage from one shared instance that getInstance
 * creates. While the phone is out of service and not in airplane mode, the phone-state listener
 * schedules a delayed message on mHandler, which vibrates and adds a banner overlay; a tap on the
 * banner's clear view, or a return to service, removes it. sendFlowDataCheck adds TrafficStats
 * byte counts since a saved baseline to the day and month totals stored by DataDBManager. It
 * caches the results and posts them to every registered Handler. close releases the database and
 * observers and clears the instance, so the next getInstance builds a new one.
 */
package com.brarelix.MobileAcceleration_V5.model;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.brarelix.MobileAcceleration_V5.domain.FlowStatis;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignalWatcher {

	/**
	 * Message code for posted usage updates; msg.obj carries a long[2] of {today's total bytes,
	 * month bytes}.
	 */
	public static final int DATA_CHANGE = 1772;

	private Context mContext;
	private ArrayList<Handler> mObs;

	private TelephonyManager tm;

	private View showNoSignal;
	/**
	 * Set only while the banner is attached, so showMsg never adds the same view to the
	 * WindowManager twice.
	 */
	private boolean mShowNosignalMsg = false;
	/**
	 * Stays false until the first service-state callback arrives.
	 */
	private boolean mHasSignal = false;
	private boolean mIsNetConnect = false;

	private DataDBManager mDm;

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile SignalWatcher singleton = null;

	public long[] sendFlowDataCheck() {
		// Persist to the database on every fourth check
		countSize %= 4;
		// countSize runs 0,1,2,3,0…, so calls 1, 5, 9… write to the database and the other calls
		// only read.
		long[] flows = checkData(countSize == 0);
		Dayflow = flows[0];
		MonthUsed = flows[1];
		for (Handler ob : mObs) {
			if (ob != null) {
				Message msg = ob.obtainMessage();
				msg.obj = flows;
				msg.what = DATA_CHANGE;
				ob.sendMessage(msg);
			}
		}
		countSize++;
		return flows;
	}

	/**
	 * Runs on the delayed message 0. mHasSignal is checked again because service may have come
	 * back during the delay, and the b_notify_no_signal preference (default true) can turn the
	 * alert off.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!mHasSignal
						&& Tools.getSprBoolean(mContext, "b_notify_no_signal",
								true)) {

					Vibrator vib = (Vibrator) mContext
							.getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrator pattern: wait 200 ms, vibrate 500 ms; -1 means no repeat.
					vib.vibrate(new long[] { 200, 500 }, -1);

					showMsg();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static, so the write cadence carries over across close and a new instance.
	 */
	private static int countSize = 0;

	private SignalWatcher(Context context) {
		// The application context is kept so the long-lived instance does not hold an Activity.
		this.mContext = context.getApplicationContext();
		mDm = new DataDBManager(mContext);
		mObs = new ArrayList<Handler>();
		initDb();
	}

	/**
	 * Registers the service-state listener and inflates the banner once. The banner starts
	 * INVISIBLE, and hideMsg removes the view only when it is VISIBLE, so removeView never runs
	 * before addView.
	 */
	private void initDb() {
		if (tm == null) {
			tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		tm.listen(new MyPhoneStateListener(),
				PhoneStateListener.LISTEN_SERVICE_STATE);

		showNoSignal = LayoutInflater.from(mContext).inflate(
				R.layout.nosignal_noti_bar, null);
		View clearView = showNoSignal.findViewById(R.id.nosignal_clear);
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMsg();
			}
		});
		showNoSignal.setVisibility(View.INVISIBLE);

	}

	public void close() {
		if (mDm != null) {
			mDm.closeDB();
			mDm = null;
		}
		if (mObs != null) {
			mObs.clear();
			mObs = null;
		}
		if (singleton != null) {
			singleton = null;
		}
	}

	public static SignalWatcher getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (singleton == null) {
			synchronized (SignalWatcher.class) {
				if (singleton == null) {
					singleton = new SignalWatcher(context);
				}
			}
		}
		return singleton;
	}

	/**
	 * A SIM that is not ready counts as airplane mode, which suppresses the banner. If the setting
	 * is missing, the value stays 0 and the method returns false.
	 */
	private boolean isAirPlane() {
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			int isAirplaneOpen = 0;
			try {
				isAirplaneOpen = Settings.System.getInt(
						mContext.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			if (isAirplaneOpen == 0) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	// Returns true when the phone is in service
	public boolean hasSignal() {
		return mHasSignal;
	}

	/**
	 * Records l_nosignal_time, which the listener uses to space out later alerts.
	 */
	private void showMsg() {
		if (mShowNosignalMsg) {
			return;
		}
		Date curDate = new Date();
		WindowManager wm = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		KeyguardManager mKeyguardManager = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		boolean mflag = mKeyguardManager.inKeyguardRestrictedInputMode();
		// On the lock screen, the banner uses an error-type window that shows when locked and
		// turns the screen on. Otherwise it uses a non-focusable alert window, so touches outside
		// it reach other windows.
		if (mflag) {
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			wmParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.gravity = Gravity.TOP;
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wm.addView(showNoSignal, wmParams);
		mShowNosignalMsg = true;
		showNoSignal.setVisibility(View.VISIBLE);
		Tools.saveSprLong(mContext, "l_nosignal_time", curDate.getTime());
	}

	private void hideMsg() {
		mShowNosignalMsg = false;
		if (showNoSignal != null
				&& showNoSignal.getVisibility() == View.VISIBLE) {
			showNoSignal.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) mContext
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			wm.removeView(showNoSignal);
		}
	}

	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			switch (serviceState.getState()) {
			case ServiceState.STATE_IN_SERVICE:
				hideMsg();
				mHasSignal = true;
				break;
			default:
				mHasSignal = false;
				if (isAirPlane()) {
					hideMsg();
				} else {
					long lasttime = Tools.getSprLong(mContext,
							"l_nosignal_time", 0);
					Date curDate = new Date();
					if (lasttime > 0) {
						Date lastDate = new Date(lasttime + 1000 * 60 * 10);
						if (!mShowNosignalMsg && curDate.after(lastDate)) {
							mHandler.removeMessages(0);
							mHandler.sendEmptyMessageDelayed(0, 1000 * 60 * 10);
						}
					} else {
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessageDelayed(0, 1000 * 60 * 1);
					}
				}
				break;
			}
		}

	}

	public void registObserver(Handler ob) {
		mObs.add(ob);
	}

	/**
	 * Flushes the bytes counted since the baseline to the database after the observer is removed.
	 */
	public void unregistObserver(Handler ob) {
		if (mObs.contains(ob)) {
			mObs.remove(ob);
		}
		checkData(true);
	}

	/**
	 * Cached by sendFlowDataCheck and read by the getters and getSugDayFlow.
	 */
	long Dayflow = 0;
	long MonthUsed = 0;

	/**
	 * -1 means no baseline yet. TrafficStats counters are cumulative, so usage is the current
	 * value minus these.
	 */
	long lastTx = -1;
	long lastRx = -1;
	long lastTime = 0;

	/**
	 * The first call only sets the baseline. Later calls add the delta when both counters are
	 * positive, and an update call also writes it and moves the baseline so it is not counted
	 * twice. Example: stored tx 100, rx 200; baseline 1000 and 5000; now 1300 and 5600 gives a day
	 * total of 1200 and writes tx 400, rx 800. A counter reporting -1 stays 0, which skips the
	 * delta. An exception returns the stored totals only.
	 */
	private long[] checkData(boolean update) {
		mIsNetConnect = tm.getDataState() == TelephonyManager.DATA_CONNECTED;
		Date curDate = new Date();
		long[] flows = mDm.getDayFlow(curDate.getTime());
		long[] result = new long[2];
		result[0] = flows[0] + flows[1];
		result[1] = mDm.getMonthFlow(curDate.getTime());
		long rx = 0;
		long tx = 0;
		try {
			if (TrafficStats.getMobileRxBytes() != -1) {
				rx = TrafficStats.getMobileRxBytes();
			}
			if (TrafficStats.getMobileTxBytes() != -1) {
				tx = TrafficStats.getMobileTxBytes();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (lastTx < 0 && lastRx < 0) {
			lastTx = tx;
			lastRx = rx;
		} else if (rx > 0 && tx > 0) {
			result[0] = flows[0] + flows[1] + tx + rx - lastTx - lastRx;
			if (update) {
				mDm.update(curDate.getTime(), tx - lastTx + flows[0], rx
						- lastRx + flows[1]);
				lastTx = tx;
				lastRx = rx;
			}
		}
		Tools.LogD("check flow:day=" + result[0] + " month=" + result[1]
				+ "time:" + curDate.getTime());
		return result;
	}

	public List<FlowStatis> getMonthDailyData() {
		long time = new Date().getTime();
		return mDm.getStatisFrom(time);
	}


	public long getCurFlow() {
		return Dayflow;
	}

	public long getMonthUsedFlow() {
		return MonthUsed;
	}

	/**
	 * Spreads the remaining plan over the days left. Example: plan 3000, MonthUsed 1000, Dayflow
	 * 100, 10 days left gives (3000-1000-100)/10 = 190. With no days left it returns 2000. It
	 * returns 0 when usage meets the plan, or when no plan is saved (default 0).
	 */
	public long getSugDayFlow() {
		int monthDay = Tools.getSprInt(mContext,
				"Flow_Month_Start_Day", 1);
		long flowMeal = Tools.getSprLong(mContext, "Flow_Month_Meal",
				0);
		Tools.MyDate today = new Tools.MyDate();
		int days = today.getFutureDays(monthDay);
		long leave = flowMeal > MonthUsed ? (days > 0 ? (flowMeal
				- MonthUsed - Dayflow) / days : (flowMeal - MonthUsed)) : 0;

		return leave;
	}

}
