/*
 * Result screen after an acceleration run. It reads the AcceleratResault extra and the device
 * total memory, then reveals its figures in stages. MSG_DELAY_SHOWDATA drives this: the first
 * message comes 500 ms after setData, and each stage reschedules the next 300 ms later. The last
 * stage waits, polling every 100 ms, until mSearchFinished is set, either at startup when
 * FilesManager has already finished scanning or later by message 2400. onResume redraws four
 * setting icons from shared preferences, and a tap on an icon that shows a setting as off switches
 * that setting on.
 */
package com.rentelor.MobileAcceleration_V5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.domain.AcceleratResault;
import com.brarelix.MobileAcceleration_V5.model.AppWatcher;
import com.brarelix.MobileAcceleration_V5.model.FilesManager;
import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class MainResultActivity extends Activity implements OnClickListener {

	/**
	 * Message code for the staged display; it is kept apart from 2400, which marks the end of the
	 * scan.
	 */
	private static final int MSG_DELAY_SHOWDATA = 2320;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_result_new);
		mActivityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		mDm = SignalWatcher.getInstance(this);
		mFm = FilesManager.getInstance(this);
		mAm = AppWatcher.getInstance(this);
		mRs = getResources();
		// If the scan is already done, the flag is set now. Otherwise the handler is registered
		// with FilesManager and the scan is started; the handler's 2400 case sets the flag later.
		if (mFm.finishScan()) {
			mSearchFinished = true;
		} else {
			mFm.registOb(mHandler);
			mFm.getSoftwareInstall();
		}
		// setView must run before onResume, which reads mSearching and the icon views, and before
		// the first staged message uses the text views.
		setView();
		setData();
		addBaidu();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private ActivityManager mActivityManager;
	private TextView mReleaseMemTxt, mKillTxt, mStartTxt;
	private TextView mStatusTxt, mAccScaleTxt, mDataTitle;
	private TextView mCurDataTxt, mMonDataTxt, mUnusedTxt, mOldApkTxt, mSdTxt;
	private View mAppGo;
	private ImageView mImgData, mImgAcc, mImgOld, mImgSig;
	private View mDataCheckBtn;

	private View mDataSet, mAccSet, mOldsSet, mSigSet;

	private View mBackBtn;
	private View mDoneBtn;
	private View mSearching;
	private SignalWatcher mDm;
	private FilesManager mFm;

	private AppWatcher mAm;

	private Resources mRs;
	/**
	 * This becomes true only at stage 2. Before then onResume leaves the flow figures blank; after
	 * it, returning to this screen refreshes them.
	 */
	private boolean isFlowShow = false;

	private void addBaidu() {
	}

	private int totalMemory = 0;
	private int usedMemory = 0;
	private float usedPercent = 0;

	/** 清理数据 **/
	private int clearMemory = 0, clearProcess = 0, clearCache = 0,
			clearAutoBoot = 0, clearHistory = 0, clearAcceleration = 0;

	private boolean autoBootHasRoot = false;

	/**
	 * 初始化数据
	 **/
	private void setData() {

		autoBootHasRoot = getIntent().getBooleanExtra("autoBootHasRoot", false);
		AcceleratResault acceleratResult = (AcceleratResault) getIntent()
				.getSerializableExtra("acceleratResult");

		// Without the extra, every counter stays 0.
		if (acceleratResult != null) {
			clearMemory = acceleratResult.clearMemory;
			clearProcess = acceleratResult.clearProcess;

			clearCache = acceleratResult.clearCache;
			clearAutoBoot = acceleratResult.clearAutoBoot;
			clearHistory = acceleratResult.clearHistory;
			clearAcceleration = acceleratResult.clearAcceleration;
			usedMemory = acceleratResult.usedMemory;
		}

		totalMemory = (int) Tools.getTotalMemory(mActivityManager);
		// This is a fraction of total memory. For example, 1200 used of 2000 gives 0.6, which
		// stage 0 reports as status_excellent. A total of 0 gives Infinity, which counts as bad,
		// or NaN when used is also 0, which matches no band.
		usedPercent = (float) usedMemory / totalMemory;
		mHandler.sendEmptyMessageDelayed(MSG_DELAY_SHOWDATA, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The searching indicator stays visible until stage 3 hides it after the scan.
		if (!mSearchFinished) {
			mSearching.setVisibility(View.VISIBLE);
		}
		if (mImgData != null) {
			// Each icon shows its "unset" drawable when the setting is already on, and the "btn"
			// drawable when it is off.
			if (Tools.getSprBoolean(this, "Flow_Month_Noti_Switch", false)) {
				mImgData.setImageResource(R.drawable.ic_result_data_unset);
			} else {
				mImgData.setImageResource(R.drawable.btn_result_data_set);
			}
		}
		if (mImgAcc != null) {
			// auto_acceleration_value defaults to 3; any value above 0 counts as on.
			if (Tools.getSprInt(this, "auto_acceleration_value", 3) > 0) {
				mImgAcc.setImageResource(R.drawable.ic_result_acc_unset);
			} else {
				mImgAcc.setImageResource(R.drawable.btn_result_acc_set);
			}
		}
		if (mImgOld != null) {
			if (Tools.getSprBoolean(this, "b_switch_of_uninstall_noti", true)) {
				mImgOld.setImageResource(R.drawable.ic_result_olds_unset);
			} else {
				mImgOld.setImageResource(R.drawable.btn_result_olds_set);
			}
		}
		if (mImgSig != null) {
			if (Tools.getSprBoolean(this, "b_notify_no_signal", true)) {
				mImgSig.setImageResource(R.drawable.ic_result_signal_unset);
			} else {
				mImgSig.setImageResource(R.drawable.btn_result_signal_set);
			}
		}
		if (isFlowShow) {
			setFlowMsg();
		}
	}

	/**
	 * Fills the data-usage card. The remainder is plan minus current minus month usage; for
	 * example 1000, 50 and 300 give 650. A negative remainder or a negative current value is shown
	 * as "0M".
	 */
	private void setFlowMsg() {
		long totalData = Tools.getSprLong(this, "Flow_Month_Meal", 0);
		long curData = mDm.getCurFlow();
		long monData = mDm.getMonthUsedFlow();
		long leftData = totalData - curData - monData;
		if (curData >= 0) {
			mCurDataTxt.setText(Tools.getFlow(curData, 2));
		} else {
			mCurDataTxt.setText("0M");
		}
		// Until Flow_User_INIT is set, the card shows the check button instead of the remainder.
		if (Tools.getSprBoolean(this, "Flow_User_INIT", false)) {
			mDataTitle.setText(mRs.getString(R.string.result_text_rest_data));
			mMonDataTxt.setVisibility(View.VISIBLE);
			mDataCheckBtn.setVisibility(View.GONE);
			if (leftData > 0) {
				mMonDataTxt.setText(Tools.getFlow(leftData, 2));
			} else {
				mMonDataTxt.setText("0M");
			}
		} else {
			mDataTitle.setText(mRs.getString(R.string.result_text_check_data));
			mMonDataTxt.setVisibility(View.GONE);
			mDataCheckBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is the view id used in startActivityForResult, and resultCode 0 equals
		// RESULT_CANCELED. The toast appears only if the switch is now on.
		if (requestCode == R.id.result_data_noti_set && resultCode == 0) {
			if (Tools.getSprBoolean(this, "Flow_Month_Noti_Switch", false)) {
				Toast.makeText(this, R.string.result_main_flow_open,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_back_btn:
		case R.id.result_done_btn:
			finish();
			break;
		case R.id.result_data_check: {
			Intent flowInt = new Intent(this, FlowActivity.class);
			flowInt.putExtra("from result", true);
			startActivity(flowInt);
		}
			break;
		case R.id.result_app_go: {
			Intent appInt = new Intent(this, UninstallActivity.class);
			appInt.putExtra("from result", true);
			startActivity(appInt);
		}
			break;
		case R.id.result_data_noti_set:
		case R.id.result_data_noti_icon:
			// This opens the setting screen only while the month notification is off; once it is
			// on, taps do nothing.
			if (!Tools.getSprBoolean(this, "Flow_Month_Noti_Switch", false)) {
				Intent i = new Intent(this, FlowMonthNotiSetting.class);
				i.putExtra("from result", true);
				startActivityForResult(i, R.id.result_data_noti_set);
			}
			break;
		case R.id.result_auto_noti_set:
		case R.id.result_auto_noti_icon:
			// 0 means off. A tap restores 3, the same default that onResume assumes.
			if (Tools.getSprInt(this, "auto_acceleration_value", 3) == 0) {
				Tools.saveSprInt(this, "auto_acceleration_value", 3);
				mImgAcc.setImageResource(R.drawable.ic_result_acc_unset);
				Toast.makeText(this, R.string.result_main_auto_open,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.result_olds_noti_set:
		case R.id.result_olds_noti_icon:
			if (!Tools.getSprBoolean(this, "b_switch_of_uninstall_noti", true)) {
				Tools.saveSprBoolean(this, "b_switch_of_uninstall_noti", true);
				mImgOld.setImageResource(R.drawable.ic_result_olds_unset);
				Toast.makeText(this, R.string.result_main_uninstall_open,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.result_signal_noti_set:
		case R.id.result_signal_noti_icon:
			if (!Tools.getSprBoolean(this, "b_notify_no_signal", true)) {
				Tools.saveSprBoolean(getApplicationContext(),
						"b_notify_no_signal", true);
				mImgSig.setImageResource(R.drawable.ic_result_signal_unset);
				Toast.makeText(this, R.string.result_main_nosignal_open,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// set once the installed-software scan has finished
	private boolean mSearchFinished = false;

	private void setView() {
		mBackBtn = findViewById(R.id.result_back_btn);
		mBackBtn.setOnClickListener(this);
		mDoneBtn = findViewById(R.id.result_done_btn);
		mDoneBtn.setOnClickListener(this);
		mStatusTxt = (TextView) findViewById(R.id.result_phone_status);
		mAccScaleTxt = (TextView) findViewById(R.id.result_acc_scale);
		mReleaseMemTxt = (TextView) findViewById(R.id.result_mem_data);
		mKillTxt = (TextView) findViewById(R.id.result_process_data);
		mStartTxt = (TextView) findViewById(R.id.result_start_data);
		mCurDataTxt = (TextView) findViewById(R.id.result_cur_data);
		mMonDataTxt = (TextView) findViewById(R.id.result_rest_data);
		mDataTitle = (TextView) findViewById(R.id.result_rest_data_title);
		mDataCheckBtn = findViewById(R.id.result_data_check);
		mDataCheckBtn.setOnClickListener(this);
		mUnusedTxt = (TextView) findViewById(R.id.result_app_data);
		mOldApkTxt = (TextView) findViewById(R.id.result_pkg_data);
		mSdTxt = (TextView) findViewById(R.id.result_rest_sd_data);
		mAppGo = findViewById(R.id.result_app_go);
		mAppGo.setOnClickListener(this);
		mSearching = findViewById(R.id.result_app_search);
		mDataSet = findViewById(R.id.result_data_noti_set);
		mDataSet.setOnClickListener(this);
		mImgData = (ImageView) findViewById(R.id.result_data_noti_icon);
		mImgData.setOnClickListener(this);
		mAccSet = findViewById(R.id.result_auto_noti_set);
		mAccSet.setOnClickListener(this);
		mImgAcc = (ImageView) findViewById(R.id.result_auto_noti_icon);
		mImgAcc.setOnClickListener(this);
		mOldsSet = findViewById(R.id.result_olds_noti_set);
		mOldsSet.setOnClickListener(this);
		mImgOld = (ImageView) findViewById(R.id.result_olds_noti_icon);
		mImgOld.setOnClickListener(this);
		mSigSet = findViewById(R.id.result_signal_noti_set);
		mSigSet.setOnClickListener(this);
		mImgSig = (ImageView) findViewById(R.id.result_signal_noti_icon);
		mImgSig.setOnClickListener(this);
	}

	/** Counts down the stored "MainResult" value; returns true when it was 0 */
	private boolean showInit() {
		boolean firstInit = false;

		int tabDig = Tools.getSprInt(this, "MainResult", 0);

		if (tabDig == 0) {
			tabDig = 2;
			firstInit = true;
		} else {
			tabDig -= 1;
		}

		Tools.saveSprInt(this, "MainResult", tabDig);
		return firstInit;
	}

	private Handler mHandler = new Handler() {
		// Stage counter, running 0 to 3. It is reset to 0 once stage 3 has shown the scan results.
		private int num = 0;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2400:
				mSearchFinished = true;
				break;
			case MSG_DELAY_SHOWDATA:
				switch (num) {
				case 0:
					// If the status view is missing, num is not advanced and nothing is
					// rescheduled, so the later stages never run.
					if (mStatusTxt != null) {
						String temp = mRs.getString(R.string.result_status);

						// The bands are inclusive at the top: 0.7 falls in status_fine and 0.8 in
						// status_normal.
						if (usedPercent >= 0 && usedPercent <= 0.6) {
							temp += mRs
									.getString(R.string.status_excellent);
						} else if (usedPercent > 0.6 && usedPercent <= 0.7) {
							temp += mRs.getString(R.string.status_fine);
						} else if (usedPercent > 0.7 && usedPercent <= 0.8) {
							temp += mRs.getString(R.string.status_normal);
						} else if (usedPercent > 0.8 && usedPercent <= 0.9) {
							temp += mRs.getString(R.string.status_nogood);
						} else if (usedPercent > 0.9) {
							temp += mRs.getString(R.string.status_bad);
						}

						mStatusTxt.setText(temp);
						mAccScaleTxt.setText(mRs
								.getString(R.string.result_acc_scale)
								+ clearAcceleration + "%");
						num++;
						mHandler.sendEmptyMessageDelayed(MSG_DELAY_SHOWDATA,
								300);
					}

					break;
				case 1:
					mReleaseMemTxt.setText(clearMemory + "M");
					mKillTxt.setText(String.format(
							getString(R.string.result_main_count), clearProcess));
					mStartTxt.setText(String.format(
							getString(R.string.result_main_count), clearAutoBoot));
					num++;
					mHandler.sendEmptyMessageDelayed(MSG_DELAY_SHOWDATA, 300);
					break;
				case 2:
					setFlowMsg();
					isFlowShow = true;
					num++;
					mHandler.sendEmptyMessageDelayed(MSG_DELAY_SHOWDATA, 300);
					break;
				case 3:
					// While the scan is unfinished, num stays at 3 and this stage retries every
					// 100 ms.
					if (mSearchFinished) {
						mSearching.setVisibility(View.INVISIBLE);
						mUnusedTxt.setText(mAm.getOldApp(7));
						mOldApkTxt.setText(mFm.getApksSize());
						mSdTxt.setText(mFm.getAvilableSd(Tools
								.getAvailaleRomSize()));
						num = 0;
						showInit();
					} else {
						mHandler.sendEmptyMessageDelayed(MSG_DELAY_SHOWDATA,
								100);
					}
					break;
				default:
					break;
				}
			// The inner switch's break leaves only that switch. Control then falls into this
			// default, which does nothing.
			default:
				break;
			}
		};
	};
}
