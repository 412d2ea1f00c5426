package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The phone's part of the service area's tests: what Robolectric leaves out, put in place. */
public final class Host {

	static final String HOME = "com.android.launcher";

	private Host() {
	}

	/** 1024 MB of memory, 512 MB free. */
	public static ActivityManager memory(Context c) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.totalMem = 1024L << 20;
		mi.availMem = 512L << 20;
		shadowOf(am).setMemoryInfo(mi);
		return am;
	}

	/** Installed apps, each with a process running in the background. */
	static void runningApps(Context c, String... pkgs) {
		List<RunningAppProcessInfo> procs = new ArrayList<RunningAppProcessInfo>();
		int pid = 2000;
		for (String pkg : pkgs) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = pkg;
			pi.applicationInfo = new ApplicationInfo();
			pi.applicationInfo.packageName = pkg;
			pi.applicationInfo.processName = pkg;
			pi.applicationInfo.nonLocalizedLabel = pkg;
			shadowOf(c.getPackageManager()).installPackage(pi);
			RunningAppProcessInfo p = new RunningAppProcessInfo(pkg, pid++, new String[] { pkg });
			p.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			procs.add(p);
		}
		shadowOf(memory(c)).setProcesses(procs);
	}

	/** The home screen (a launcher app) is on top. */
	static void atHome(Context c) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = HOME;
		ri.activityInfo.name = HOME + ".Launcher";
		shadowOf(c.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), ri);
		onTop(c, HOME);
	}

	static void onTop(Context c, String pkg) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(memory(c)).setTasks(Arrays.asList(top));
	}

	/** Runs the main looper (its clock going with real time) until the app's background threads have done what is awaited (10 s at most). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The sizes of running processes, which Robolectric's ActivityManager doesn't give: 50 MB each. */
	@Implements(ActivityManager.class)
	public static class ShadowProcessMemory extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].otherPss = 50 * 1024;
			}
			return infos;
		}
	}
}
