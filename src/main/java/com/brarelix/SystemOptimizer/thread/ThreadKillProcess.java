/*
 * Stops the background processes of installed apps that are not whitelisted and not among a fixed
 * set of system names, then reports to the handler. run sends code 1111, records the available
 * memory and builds a set of eligible process names from the installed packages. Only running
 * processes in that set with less than foreground importance are handled. With root, their
 * packages are gathered into pkgNames and passed in one call to Tools.doRootKillProcess, and
 * without root each package goes to ActivityManager.restartPackage. In waitProcess, a helper
 * thread waits five seconds; if run has not set isClearEnd by then, it kills through
 * doNormalKillProcess and interrupts this thread.
 */
package com.brarelix.SystemOptimizer.thread;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 结束后台进程线程
 */
public class ThreadKillProcess extends Thread {
	private Handler handler;
	private Context context;
	/**
	 * Refers to this thread, so the helper started by waitProcess can interrupt it.
	 */
	private Thread killProcess;
	private boolean isClearEnd = false;
	/**
	 * Adds up otherPss in kilobytes, as Debug.MemoryInfo reports it, across doNormalKillProcess
	 * calls and is never reset.
	 */
	private int totalCleanAppMemory = 0;
	private List<String> pkgNames;
	private boolean hasRoot = false;

	public ThreadKillProcess(Context context, Handler handler) {
		this.handler = handler;
		this.context = context.getApplicationContext();
		killProcess = this;
		pkgNames = new ArrayList<String>();
	}

	@Override
	public void run() {
		if (handler != null) {
			handler.sendEmptyMessage(1111);
		}
		if (context != null) {
			ActivityManager actManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Available memory before cleaning travels as arg1 of the final message, so the
			// receiver can compare it with a later reading.
			int oldMemory = Tools.getNowAvailMemory(actManager);
			HashSet<String> list = new HashSet<String>();
			int count = 0;
			PackageManager pm = context.getPackageManager();

			String selfProcess = context.getApplicationInfo().processName;
			List<PackageInfo> packageinfos = pm.getInstalledPackages(0);
			if (packageinfos != null) {
				for (PackageInfo packinfo : packageinfos) {
					String procName = packinfo.applicationInfo.processName;
					// A package whose entry in the "shared_name_whitelist" preferences reads "1"
					// is never added, and the default "0" leaves it eligible.
					String isLock = Tools.getSprStr(context,
							"shared_name_whitelist", packinfo.packageName,
							"0");
					// Excludes this app's own process, the exact system names, and any name
					// starting with com.android, com.htc or com.google.process or containing clock
					// or launcher; being a set, the result holds each process name once even when
					// several packages share it.
					if (!isLock.equals("1") && !procName.equals(selfProcess)
							&& !procName.equals("system")
							&& !procName.equals("com.android.phone")
							&& !procName.equals("android.process.acore")
							&& !procName.equals("com.android.systemui")
							&& !procName.equals("com.android.launcher")
							&& !procName.equals("com.android.launcher")
							&& !procName.equals("com.android.wallpaper")
							&& !procName
									.equals("com.android.wallpaper.livepicker")
							&& !procName.equals("com.android.inputmethod")
							&& !procName.equals("com.android.bluetooth")
							&& !procName.equals("com.android.alarmclock")
							&& !procName.startsWith("com.htc")
							&& !procName.startsWith("com.android")
							&& !procName.startsWith("com.google.process")
							&& !procName.contains("clock")
							&& !procName.contains("launcher")) {
						list.add(procName);
					}
				}
			}

			// Fully qualified because the imported Tools is the SystemOptimizer one, while the
			// root check lives in a different Tools class.
			hasRoot = com.brarelix.MobileAcceleration_V5.tool.Tools.hasRootAccess(context);
			List<RunningAppProcessInfo> pkginfos = actManager
					.getRunningAppProcesses();
			if (pkginfos != null) {
				for (int i = 0; i < pkginfos.size(); ++i) {
					RunningAppProcessInfo appProcess = pkginfos
							.get(i);
					if (appProcess != null && list.contains(appProcess.processName)
							&& appProcess.importance > RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

						// count counts processes, not packages: a process listing three packages
						// adds one.
						count++;
						for (String pkgname : appProcess.pkgList) {
							if (hasRoot) {
								if (pkgNames != null)
									pkgNames.add(pkgname);
							} else
								actManager.restartPackage(pkgname);
						}
					}
				}
				if (hasRoot) {
					// Runs only when the running-process list was non-null, and the "-fs "
					// argument is passed on as it stands.
					Tools.doRootKillProcess(context, pkgNames, "-fs ");
				}
			}
			// Marks the work done, so a helper started by waitProcess will not begin its own kill.
			isClearEnd = true;
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1117;
				msg.arg1 = oldMemory;
				msg.arg2 = count;
				handler.sendMessage(msg);
			}
		} else {
			if (handler != null)
				handler.sendEmptyMessage(1114);
		}
	}

	/**
	 * 普通杀死后台进程
	 */
	void doNormalKillProcess(HashSet<String> list) {
		int count = 0;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> rapis = am.getRunningAppProcesses();
		if (rapis != null) {
			for (RunningAppProcessInfo rapi : rapis) {
				if (rapi != null && list.contains(rapi.processName)) {
					Debug.MemoryInfo[] memoryInfo = am
							.getProcessMemoryInfo(new int[] { rapi.pid });
					// Each query covers a single pid, so index 0 is that process: otherPss values
					// of 20480 and 10240 kB total 30720, sent as 30 in arg1.
					totalCleanAppMemory += memoryInfo[0].otherPss;
					count++;
					for (String processName : rapi.pkgList) {
						Log.d("ThreadKillProcess", "on  restartPackage processName "+processName);
						am.restartPackage(processName);
					}
				}
			}
		}
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1117;
			// Here arg1 holds megabytes of PSS freed, while run puts the available memory in arg1
			// under the same code 1117.
			msg.arg1 = totalCleanAppMemory / 1024;
			msg.arg2 = count;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 启动倒计时
	 */
	void waitProcess(final HashSet<String> list) {
		new Thread() {
			public void run() {
				try {
					// Five-second grace period before the helper checks whether run has finished.
					Thread.sleep(5000);
					if (!isClearEnd) {
						doNormalKillProcess(list);
						if (killProcess != null) {
							killProcess.interrupt();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.start();
	}
}
