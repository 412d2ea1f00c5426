/*
 * Keeps a small overlay button on screen while a home-screen launcher is in front, and runs a
 * process-cleaning thread when it is tapped. onStartCommand finds the launcher packages, registers
 * mHandler with MsgManager, adds the overlay and starts a check that runs every 3 seconds, looks
 * at the front task, and shows or hides the button through messages 0 and 8. The check stops once
 * this app's own package is found in front, and message 9001 starts it again. The cleaning thread
 * reports back through the second handler, which fills an AcceleratResault and shows it as a
 * toast.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.domain.AcceleratResault;
import com.brarelix.MobileAcceleration_V5.tool.MsgManager;
import com.brarelix.MobileAcceleration_V5.tool.ThreadKillProcess;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.view.FloatView;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FloatAccelerateService extends Service {

	public static final String FLOATVIEW_X = "floatview_x";
	public static final String FLOATVIEW_Y = "floatview_y";
	private List<String> homeList;// 桌面应用表
	private ActivityManager mActivityManager;// 类似任务管理器
	/**
	 * Static so other classes can read it; it is set true when a cleaning thread starts and false
	 * when its result is shown.
	 */
	public static boolean isCleanning = false;
	private WindowManager.LayoutParams wmParams;
	private ViewManager wm;
	private FloatView myFV;
	private MsgManager mMsgs;
	public Context context;
	private AcceleratResault resault;
	private static final int HANDLE_CHECK_ACTIVITY = 100;
	/**
	 * Set by isHome when this app's own package is the front task; while true, the check does not
	 * schedule itself again.
	 */
	private boolean isOwnApp = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (myFV != null) {
					myFV.setVisibility(View.VISIBLE);
				}
				break;
			// Hiding also saves the overlay's current x and y, so the next addFloatView puts the
			// button back in the same place.
			case 8:
				if (myFV != null) {
					myFV.setVisibility(View.GONE);
				}
				if (context != null) {
					Tools.saveSprInt(context, FLOATVIEW_X, wmParams.x);
					Tools.saveSprInt(context, FLOATVIEW_Y, wmParams.y);
				}
				break;
			case HANDLE_CHECK_ACTIVITY:
				if (isHome()) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(8);
				}
				// The check schedules itself again after 3000 ms, so it repeats until isHome has
				// seen this app in front.
				if (!isOwnApp) {
					mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 3000);
				}
				break;
			case 9001:// 来自MsgManager的消息，重新开始检测
				// Both steps run on the handler's thread, so isOwnApp is already false when the
				// delayed check arrives 100 ms later.
				mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 100);
				isOwnApp = false;
				break;
			default:
				break;
			}
		};
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY is passed only as the flags argument here; the value returned below is the
		// one the system uses when it restarts the service.
		super.onStartCommand(intent, Service.START_STICKY, startId);
		context = this;
		homeList = getHomeList();
		mMsgs = MsgManager.getInstance(this);
		mMsgs.registHandler(mHandler);
		addFloatView();
		// Each start command registers the handler again and queues another check; the overlay
		// itself is added only while myFV is null.
		mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 3000);
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		super.onDestroy();
		if (mMsgs != null) {
			mMsgs.unregistHandler(mHandler);
			mMsgs = null;
		}
		try {
			stopForeground(true);
		} catch (Exception e) {
		}
		// Pending checks are removed so the loop ends, and the button's position is saved before
		// the view is dropped.
		mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
		if (myFV != null) {
			myFV.setVisibility(View.GONE);
			wm.removeView(myFV);
			myFV = null;
			if (context != null) {
				Tools.saveSprInt(context, FLOATVIEW_X, wmParams.x);
				Tools.saveSprInt(context, FLOATVIEW_Y, wmParams.y);
			}
		}
	}

	private void startClear() {
		isCleanning = true;
		ThreadKillProcess tkp = new ThreadKillProcess(getApplicationContext(),
				handler);
		tkp.start();
	}

	private void showResult(AcceleratResault ar) {
		isCleanning = false;
		String proText = getString(R.string.clear_progress) + ar.clearProcess
				+ getString(R.string.clear_num);
		String m = getString(R.string.clear_memory) + ar.clearMemory + "M";
		String ar_memory = getString(R.string.now_menory) + ar.availMemory + "M";
		Toast.makeText(this, proText + "\n" + m + "\n" + ar_memory, Toast.LENGTH_LONG).show();
	}

	/**
	 * 添加悬浮窗口
	 */
	private void addFloatView() {
		wmParams = new WindowManager.LayoutParams();
		// 获取的是全局的WindowManager(使用全局变量)
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 调整悬浮窗口至左上角
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值
		int x = Tools.getSprInt(this, FLOATVIEW_X, 0);
		int y = Tools.getSprInt(this, FLOATVIEW_Y, 0);
		// A missing value reads as 0, and a stored -1 is also turned into 0, the top-left corner.
		if (x == -1) {
			x = 0;
		}
		if (y == -1) {
			y = 0;
		}
		wmParams.x = x;
		wmParams.y = y;

		// 设置悬浮窗口长宽数据     
		float density = getResources().getDisplayMetrics().scaledDensity;
		// 40 scaled pixels; for example, a scaledDensity of 2.0 gives an 80 by 80 pixel square.
		wmParams.width = (int) (40 * density);
		wmParams.height = (int) (40 * density);

		if (myFV == null) {
			myFV = new FloatView(getApplicationContext(), wmParams);
			myFV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startClear();
				}
			});
			wm.addView(myFV, wmParams);
		}
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 * 
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomeList() {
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

	/**
	 * 判断当前界面是否是桌面
	 */
	public boolean isHome() {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		}
		// Asking for one task gives only the front task, and its top activity's package decides
		// the result.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		if (rti.get(0).topActivity.getPackageName().equals(getPackageName())) {
			isOwnApp = true;
		}
		return homeList.contains(rti.get(0).topActivity.getPackageName());
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:// 清理线程返回的结果
				int totalCleanAppMemory = msg.arg1;// 一键清理软件清理的缓存
				int totalCleanCount = msg.arg2;// 一键清理软件清理的进程总个数

				if (mActivityManager == null) {
					mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				}
				int totalMemory = (int) Tools.getTotalMemory(mActivityManager);
				// Integer division; for example, 150 cleaned out of 2000 total gives 7, and any
				// value of 30 or less then gains a random 5 to 10, so 7 becomes 12 to 17.
				int tempPercent = totalCleanAppMemory * 100 / totalMemory;
				tempPercent = tempPercent > 30 ? tempPercent : tempPercent
						+ new Random().nextInt(6) + 5;
				// 获得现有多少RAM可以使用
				int availMemory = Tools
						.getNowAvailMemory(mActivityManager);
				// Math.abs keeps the used amount non-negative even if the available figure is
				// larger than the total.
				int usedMemory = Math.abs(totalMemory - availMemory);

				resault = new AcceleratResault();

				resault.clearAcceleration = tempPercent;
				resault.clearMemory = totalCleanAppMemory;
				resault.clearProcess = totalCleanCount;
				resault.usedMemory = usedMemory;
				resault.availMemory = availMemory;
				// The toast shows the number of processes cleared, the memory cleared and the
				// memory now available, with an "M" after each amount.
				showResult(resault);

				break;
			default:
				break;
			}
		};
	};
}
