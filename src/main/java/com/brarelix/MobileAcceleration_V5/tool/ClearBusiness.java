/*
 * Runs a one-shot phone cleanup on a worker thread and fills a single AcceleratResault. The
 * cleanup kills background processes, clears app caches, disables event receivers of non-system
 * apps when root is available, wipes browser data, search history and the clipboard. After each
 * stage the worker sends a message code to handler, whose handleMessage turns it into one
 * CleanOver callback. The worker sleeps between stages so each step stays visible in the UI for a
 * while. doClear sets hasRoot before doClearProcess reads it, and that flag chooses between a
 * batched shell force-stop and ActivityManager.restartPackage.
 */
package com.brarelix.MobileAcceleration_V5.tool;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.SearchRecentSuggestions;

import com.brarelix.MobileAcceleration_V5.domain.AcceleratResault;
import com.brarelix.SystemOptimizer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class ClearBusiness {

	private Context context;
	/**
	 * Written by the worker thread in doClear and read in doClearProcess. It stays false, so the
	 * non-root path is used, until the first root check.
	 */
	private boolean hasRoot = false;
	/**
	 * Environment size before and after cache clearing. doClearCache resets both on every run.
	 */
	private long oldSize = 0;
	private long newSize = 0;

	/**
	 * Message codes sent from the worker thread to handler. Each code maps to exactly one
	 * CleanOver callback.
	 */
	public static final int CLEAR_MEMORY_FINISH = 100;
	public static final int CLEAR_PROCESS_FINISH = 101;
	public static final int CLEAR_CACHE_FINISH = 102;
	public static final int CLEAR_AUTOBOOT_FINISH = 103;
	public static final int CLEAR_HISTORY_FINISH = 104;
	public static final int CLEAR_AUTOBOOT_UNROOT = 105;
	public static final int CLEAR_ACCELERAT_FINISH = 106;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * CleanOver callbacks run on that thread. Building it on a thread without a Looper throws a
	 * RuntimeException.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_MEMORY_FINISH:
				if (co != null)
					co.showClearMemory();
				break;
			case CLEAR_PROCESS_FINISH:
				if (co != null)
					co.showClearProcess();
				break;
			case CLEAR_CACHE_FINISH:
				if (co != null)
					co.showClearCache();
				break;
			case CLEAR_AUTOBOOT_FINISH:
				if (co != null)
					co.showClearAutoBoot();
				break;
			case CLEAR_HISTORY_FINISH:
				if (co != null)
					co.showClearHistory();
				break;
			case CLEAR_AUTOBOOT_UNROOT:
				if (co != null)
					co.showUnClearAutoBoot();
				break;
			case CLEAR_ACCELERAT_FINISH:
				if (co != null && resault != null)
					co.showAcceleration(resault);
				break;
			}
		}
	};

	private ActivityManager mActivityManager = null;

	/**
	 * Callbacks arrive in this order: memory, process, cache, autoboot, then showUnClearAutoBoot
	 * only when root is absent, then history and acceleration. showClearAutoBoot fires before the
	 * root check is made.
	 */
	public interface CleanOver {
		public void showClearMemory();

		public void showClearProcess();

		public void showClearCache();

		public void showClearAutoBoot();

		public void showClearHistory();

		public void showUnClearAutoBoot();

		public void showAcceleration(AcceleratResault resault);
	}

	private CleanOver co;

	/**
	 * The constructor creates one result object and reuses it on every doClear call. Two
	 * overlapping runs would write into the same fields.
	 */
	private AcceleratResault resault;

	public ClearBusiness(Context activity, CleanOver co) {
		this.context = activity;
		this.mActivityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		this.co = co;

		resault = new AcceleratResault();
	}

	/**
	 * Each stage measures its own duration to shorten the pause that follows. For example, if the
	 * first stage took 1200 ms, the wait before CLEAR_MEMORY_FINISH drops from 1500 ms to 200 ms.
	 */
	public void doClear() {
		new Thread() {
			@Override
			public void run() {
				long sTime = System.currentTimeMillis();
				try {
					Tools.setAccRecentLy(true, Tools
							.getTotalMemory(mActivityManager));
					sleep(500);
					// This check must come before doClearProcess, because that method reads
					// hasRoot to choose how to kill processes.
					hasRoot = Tools.hasRootAccess(context);
					doClearProcess(context, resault);
					long cTime = System.currentTimeMillis();
					long dTime = 1500;
					if (cTime - sTime > 1000) {
						dTime = 200;
						cTime = System.currentTimeMillis();
					}
					sleep(dTime);
					dTime = 1000;

					if (handler != null) {
						handler.sendEmptyMessage(CLEAR_MEMORY_FINISH);
					}

					// The 1000 ms sleep below is fixed. The process-finished message simply
					// follows the memory-finished message one second later.
					sTime = System.currentTimeMillis();
					sleep(1000);
					if (handler != null) {
						handler.sendEmptyMessage(CLEAR_PROCESS_FINISH);
					}

					sTime = System.currentTimeMillis();
					doClearCache(context, resault);
					cTime = System.currentTimeMillis();
					// Same shortening rule for the cache stage: if doClearCache ran for more than
					// a second, the pause drops to 100 ms.
					if (cTime - sTime > 1000) {
						dTime = 100;
						cTime = System.currentTimeMillis();
					}

					sleep(dTime);
					dTime = 1000;
					if (handler != null) {
						handler.sendEmptyMessage(CLEAR_CACHE_FINISH);
					}

					sTime = System.currentTimeMillis();
					// sTime was set after cTime, so this difference is never positive. This
					// autoboot pause therefore always stays at 1000 ms.
					if (cTime - sTime > 1000) {
						dTime = 100;
						cTime = System.currentTimeMillis();
					}

					sleep(dTime);
					dTime = 1000;
					if (handler != null) {
						handler.sendEmptyMessage(CLEAR_AUTOBOOT_FINISH);
					}

					sTime = System.currentTimeMillis();
					// Root is checked again. Without root, the 1000 ms pause and the UNROOT
					// message take the place of the autoboot clearing.
					hasRoot = Tools.hasRootAccess(context);
					if (hasRoot) {

						doClearAutoBoot(context, resault);

					} else {

						sleep(1000);
						if (handler != null) {
							handler.sendEmptyMessage(CLEAR_AUTOBOOT_UNROOT);
						}
						// Resetting sTime after the pause means the history timing covers only
						// doClearHistory. On the root path, sTime still dates from before
						// doClearAutoBoot.
						sTime = System.currentTimeMillis();

					}

					doClearHistory(context, resault);
					cTime = System.currentTimeMillis();
					if (cTime - sTime > 1000) {
						dTime = 100;
						cTime = System.currentTimeMillis();
					}

					sleep(dTime);
					if (handler != null) {
						handler.sendEmptyMessage(CLEAR_HISTORY_FINISH);
					}
					sTime = System.currentTimeMillis();
					sleep(1000);
					if (handler != null) {
						handler.sendEmptyMessage(CLEAR_ACCELERAT_FINISH);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * The method builds a set of process names that may be killed, then walks the running
	 * processes. For each running process in that set, it adds up the memory, counts the process
	 * and kills its packages.
	 */
	private void doClearProcess(Context context, AcceleratResault resault) {
		if (context == null || resault == null)
			return;

		int totalCleanAppMemory = 0;
		int totalCleanCount = 0;

		List<String> pkgNames = new ArrayList<String>();

		HashSet<String> set = new HashSet<String>();

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		String selfProcessName = context.getApplicationInfo().processName;

		List<PackageInfo> paklist = pm.getInstalledPackages(0);
		if (paklist != null) {
			for (PackageInfo info : paklist) {

				String pName = info.applicationInfo.processName;

				// A value of "1" in either preference store marks the package as whitelisted.
				// Whitelisted packages are never added to the kill set.
				String sprStr = Tools.getSprStr(context, info.packageName, "0");
				// 旧版白名单界面保存在 shared_name_whitelist 中
				String oldStr = context.getSharedPreferences("shared_name_whitelist",
						Context.MODE_PRIVATE).getString(info.packageName, "0");
				// Process names that match these exact names, prefixes or substrings are
				// protected, and so is this app's own process.
				if (sprStr.equals("1") || oldStr.equals("1") || pName.equals(selfProcessName)
						|| pName.equals("system")
						|| pName.equals("com.android.phone")
						|| pName.equals("android.process.acore")
						|| pName.equals("com.android.systemui")
						|| pName.equals("com.android.launcher")
						|| pName.equals("com.android.launcher")
						|| pName.equals("com.android.wallpaper")
						|| pName.equals("com.android.wallpaper.livepicker")
						|| pName.equals("com.android.inputmethod")
						|| pName.equals("com.android.bluetooth")
						|| pName.equals("com.android.alarmclock")
						|| pName.equals("eu.chainfire.supersu")
						|| pName.startsWith("com.htc")
						|| pName.startsWith("com.android")
						|| pName.startsWith("com.google.process")
						|| pName.contains("clock")
						|| pName.contains("launcher")) {
					continue;
				}
				// The set holds process names, not package names. Several packages that share one
				// process collapse into one entry.
				set.add(pName);
			}
		}

		List<RunningAppProcessInfo> runningProList = am
				.getRunningAppProcesses();
		if (runningProList != null) {
			for (RunningAppProcessInfo process : runningProList) {
				if (process == null || !set.contains(process.processName)
						|| process.importance <= RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					continue;
				}

				// Debug.MemoryInfo reports PSS in kilobytes, so this running total is in kB until
				// it is divided below.
				totalCleanAppMemory += am
						.getProcessMemoryInfo(new int[] { process.pid })[0].otherPss;
				totalCleanCount++;
				// Every package hosted by the process is handled. On the root path, names are
				// collected for one batched script; otherwise each package is stopped right away.
				for (String str : process.pkgList) {
					if (hasRoot) {
						if (pkgNames != null) {
							pkgNames.add(str);
						}
						Tools.LogD("root kill process name : " + str);
					} else {
						am.restartPackage(str);
					}
				}
			}
			if (hasRoot) {
				// The "-fs " flag ends up as the first argument after the class name in every
				// app_process command.
				doRootKillProcess(pkgNames, "-fs ");
			}
		}
		totalCleanAppMemory = totalCleanAppMemory / 1024;
		int totalMemory = (int) Tools.getTotalMemory(mActivityManager);
		// Example: 300 MB cleaned out of 2000 MB total gives 15. A total memory of zero would
		// throw an ArithmeticException here.
		int tempPercent = totalCleanAppMemory * 100 / totalMemory;

		Random r = new Random();
		// nextInt(6) returns a value from 0 to 5, so rInt is tempPercent plus 5 to 10.
		int rInt = tempPercent + (5 + r.nextInt(6));
		int freeMemory = Tools.getNowAvailMemory(am);
		// Used memory is total minus available. Math.abs keeps it non-negative.
		int usedMemory = Math.abs(totalMemory - freeMemory);
		// Percentages above 30 are reported as they are. Otherwise the randomized rInt is
		// reported, so 15 becomes a value from 20 to 25.
		resault.clearAcceleration = (tempPercent > 30 ? tempPercent : rInt);
		resault.clearMemory = totalCleanAppMemory;
		resault.clearProcess = totalCleanCount;
		resault.usedMemory = (usedMemory);
		resault.availMemory = (freeMemory);
	}

	private void doClearCache(Context context, AcceleratResault resault) {
		if (resault == null)
			return;

		oldSize = 0;
		newSize = 0;
		// Subtracting 1 from both readings cancels out. Only the before-minus-after difference is
		// stored.
		oldSize = (Tools.getEnvironmentSize() - 1);
		Tools.clearAllAppCache(context);
		newSize = Tools.getEnvironmentSize() - 1;
		int cSize = (int) (oldSize - newSize);
		resault.clearCache = cSize;

	}

	private void doClearAutoBoot(Context context, AcceleratResault resault) {
		if (resault == null)
			return;
		// Without root, clearAutoBoot is left at whatever value it already had.
		if (Tools.hasRootAccess(context)) {
			List<ResolveInfo> mResolveInfos = getAutoBootList(context);
			int banSize = banBackgroundReceive(context, mResolveInfos);
			resault.clearAutoBoot = banSize;
		}
	}

	private void doClearHistory(Context context, AcceleratResault resault) {
		if (resault == null)
			return;

		// Each clearing step catches its own reflective or provider errors, so a failure in one
		// step does not stop the steps after it.
		clearBrowserHistory(context);
		clearEmailHistory(context);
		clearMarketHistory(context);
		clearMapHistory(context);
		clearClipboard(context);

		Random r = new Random();
		// The reported history count is a random value from 0 to 29. It is not derived from the
		// clearing steps above.
		int rr = r.nextInt(30);
		resault.clearHistory = (rr);
	}

	// 清除浏览器历史
	public void clearBrowserHistory(Context context) {
		// For each installed browser, clearHistoryOfPackage wipes all of that app's user data, not
		// only its history.
		List<String> installBrowser = getInstallBrowser(context);
		for (String pname : installBrowser) {
			clearHistoryOfPackage(context, pname);
		}

	}

	// 清除邮件历史
	public void clearEmailHistory(Context context) {
		try {
			// Mode 1 matches SearchRecentSuggestions.DATABASE_MODE_QUERIES. clearHistory deletes
			// the stored queries under this authority, and any failure is caught and printed.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					context, "com.google.android.gmail.SuggestionProvider", 1);
			suggestions.clearHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 清除市场历史
	public void clearMarketHistory(Context context) {
		try {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					context, "com.android.vending.SuggestionsProvider", 1);
			suggestions.clearHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 清除地图历史
	public void clearMapHistory(Context context) {
		try {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					context, "com.google.android.maps.SearchHistoryProvider", 1);
			suggestions.clearHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 清除剪贴板
	public void clearClipboard(Context context) {
		try {
			// This uses the older android.text.ClipboardManager API. The clipboard is overwritten
			// with an empty string only when it currently holds text.
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.hasText()) {
				clipboard.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 清除应用缓存
	private void clearCacheByPackageName(Context context, String pkgName) {
		// The hidden two-argument deleteApplicationCacheFiles method is found and called by
		// reflection. The observer ignores the outcome, so the call starts the delete and does not
		// wait for it.
		PackageManager packageManager = context.getPackageManager();
		Class pmClass = packageManager.getClass();
		try {
			Method method = pmClass.getMethod("deleteApplicationCacheFiles",
					String.class, IPackageDataObserver.class);

			method.invoke(packageManager, pkgName,
					new IPackageDataObserver.Stub() {
						@Override
						public void onRemoveCompleted(String packageName,
								boolean succeeded) throws RemoteException {

						}
					});

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// 清除指定应用的用户数据
	private void clearHistoryOfPackage(Context context, String pkgName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The hidden clearApplicationUserData(String, IPackageDataObserver) method is called by
		// reflection. Reflection or permission failures are only printed, and the app's data then
		// stays in place.
		Class amClass = manager.getClass();
		try {
			Method method = amClass.getMethod("clearApplicationUserData",
					String.class, IPackageDataObserver.class);

			method.invoke(manager, pkgName, new IPackageDataObserver.Stub() {
				@Override
				public void onRemoveCompleted(String packageName,
						boolean succeeded) throws RemoteException {

				}
			});
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the installed package names that also appear in the browsers_package array resource.
	 * A name listed twice in that array would be added twice.
	 */
	private List<String> getInstallBrowser(Context context) {
		List<String> tempList = new ArrayList<String>();
		String[] browsers = context.getResources().getStringArray(
				R.array.browsers_package);
		List<PackageInfo> installList = context.getPackageManager()
				.getInstalledPackages(0);
		// The installed list is compared against every browser name, giving a cost of installed
		// count times array length.
		for (int i = 0; i < installList.size(); i++) {
			PackageInfo packageInfo = installList.get(i);
			String pName = packageInfo.packageName;

			for (String browserName : browsers) {
				if (browserName.equals(pName)) {
					tempList.add(pName);
				}
			}
		}
		return tempList;
	}

	// 获得自启动列表
	private List<ResolveInfo> getAutoBootList(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> backgroundReceive = new ArrayList<ResolveInfo>();

		// GET_DISABLED_COMPONENTS also returns receivers that are already disabled. A receiver
		// registered for several of these actions appears once for each action.
		List<ResolveInfo> bootReceiverList = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_BOOT_COMPLETED),
				PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(bootReceiverList);

		List<ResolveInfo> userPresentReceiverList = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_USER_PRESENT),
				PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(userPresentReceiverList);

		List<ResolveInfo> screenOnReceiverList = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_SCREEN_ON),
				PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(screenOnReceiverList);

		List<ResolveInfo> screenOffReceiverList = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_SCREEN_OFF),
				PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(screenOffReceiverList);

		List<ResolveInfo> closeDialogReceiverList = pm
				.queryBroadcastReceivers(new Intent(
						Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
						PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(closeDialogReceiverList);

		List<ResolveInfo> netReceiverList = pm
				.queryBroadcastReceivers(new Intent(
						ConnectivityManager.CONNECTIVITY_ACTION),
						PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(netReceiverList);

		List<ResolveInfo> pkgReplacedReceiverList = pm
				.queryBroadcastReceivers(new Intent(
						Intent.ACTION_PACKAGE_REPLACED),
						PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(pkgReplacedReceiverList);

		List<ResolveInfo> pkgRemovedReceiverList = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_PACKAGE_REMOVED),
				PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(pkgRemovedReceiverList);

		List<ResolveInfo> pkgInstallReceiverList = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_PACKAGE_INSTALL),
				PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(pkgInstallReceiverList);

		List<ResolveInfo> pkgAddedReceiverList = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_PACKAGE_ADDED),
				PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(pkgAddedReceiverList);

		List<ResolveInfo> pkgChangeReceiverList = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_PACKAGE_CHANGED),
				PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(pkgChangeReceiverList);

		List<ResolveInfo> batteryChangeReceiverList = pm
				.queryBroadcastReceivers(new Intent(
						Intent.ACTION_BATTERY_CHANGED),
						PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(batteryChangeReceiverList);
		List<ResolveInfo> airChangeReceiverList = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED),
				PackageManager.GET_DISABLED_COMPONENTS);
		backgroundReceive.addAll(airChangeReceiverList);

		return backgroundReceive;
	}

	// 自启动限制
	private int banBackgroundReceive(Context context,
			List<ResolveInfo> mResolveInfos) {
		// Builds one shell script with a "pm disable" line for each receiver that is still
		// enabled, runs it, and returns the number of lines written.
		if (mResolveInfos == null)
			return 0;

		int size = 0;
		StringBuilder sb = new StringBuilder();
		PackageManager pm = context.getPackageManager();

		for (ResolveInfo mResolveInfo : mResolveInfos) {
			ApplicationInfo app = null;
			try {
				app = pm.getApplicationInfo(
						mResolveInfo.activityInfo.packageName, 0);
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// Unresolvable packages, system apps and this app itself are skipped.
			if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| app.packageName.equals(context.getPackageName())) {
				continue;
			}
			ComponentName mComponentName = new ComponentName(
					mResolveInfo.activityInfo.packageName,
					mResolveInfo.activityInfo.name);
			int componentStatus = pm
					.getComponentEnabledSetting(mComponentName);
			// Receivers that are already disabled produce no command. A receiver listed under
			// several actions is counted and disabled once for each listing.
			if (componentStatus == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
					|| componentStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				try {

					String className = mResolveInfo.activityInfo.name;
					// Inside single quotes, each ' becomes '\'' so the shell argument stays
					// intact. For example, class a'b gives 'pkg/a'\''b'.
					if (className.indexOf("'") >= 0) {
						className = className.replace("'", "'\\''");
					}
					String pkgName = mResolveInfo.activityInfo.packageName;

					size++;
					sb.append("pm disable '" + pkgName + "/" + className + "'\n");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		Tools.LogD("autoboot bat :" + sb.toString());
		// The whole batch runs as a single Tools.runScript call. The script still runs when no
		// command was added.
		Tools.runScript(context, sb.toString(), new StringBuilder(), true);
		return size;
	}

	// 生成通过 app_process 强制停止应用的命令
	private String appProssBat(String pkgName, String flag) {
		// With flag "-fs " and package p, this yields "/system/bin/app_process /system/bin
		// com.brarelix.mobile.LFS -fs  p" plus a newline. The flag's trailing space leaves two
		// spaces before p.
		String str = String
				.format("%s/%s %s %s %s\n",
						new Object[] { "/system/bin", "app_process",
								"/system/bin", "com.brarelix.mobile.LFS",
								flag + " " + pkgName });
		return str;
	}

	// 释放 op2.jar 到私有目录并返回设置 CLASSPATH 的命令
	private String exportForceStopJar(Context context) {

		// The jar in the app's private files directory is reused when it exists. Otherwise it is
		// copied from the raw resource in chunks of 1024 bytes.
		File nbFile = context.getFileStreamPath("op2.jar");
		if (nbFile != null && nbFile.exists()) {
			String path = nbFile.getAbsolutePath();
			String str = String.format("export CLASSPATH=%s\n", path);
			return str;
		} else {
			try {
				nbFile.createNewFile();

				FileOutputStream out = new FileOutputStream(nbFile);
				InputStream is = context.getResources().openRawResource(R.raw.op2);
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = is.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The CLASSPATH export line is returned even when the copy above threw.
			String path = nbFile.getAbsolutePath();
			String str = String.format("export CLASSPATH=%s\n", path);
			return str;
		}

	}

	/**
	 * The script starts with the CLASSPATH export, followed by one app_process line per package.
	 * Each generated line already ends in a newline, so the extra append leaves blank lines.
	 */
	private boolean doRootKillProcess(List<String> pkgNames, String flag) {
		boolean isOk = false;
		if (pkgNames == null) {
			return isOk;
		}

		StringBuffer buffer = new StringBuffer();

		String cmd1 = exportForceStopJar(context);
		buffer.append(cmd1).append("\n");
		for (String pkgName : pkgNames) {
			String cmd2 = appProssBat(pkgName, flag);
			buffer.append(cmd2).append("\n");
		}
		String shbuffer = buffer.toString();
		Tools.LogD("root kill bat str :  " + shbuffer);
		try {
			int res = Tools.runScript(context, shbuffer, new StringBuilder(),
					true);
			// The method returns true only when runScript returns 0. Exceptions are swallowed, and
			// the result is then false.
			if (res == 0) {
				isOk = true;
			}
		} catch (Exception e) {

		}
		return isOk;
	}

}
