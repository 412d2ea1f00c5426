package com.brarelix.SystemOptimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;


import org.robolectric.RuntimeEnvironment;

/** The host's part for the old version's tests: installed apps, running processes, waiting for the app's threads. */
public class OldHost {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A user app with an icon: its process is its package name. */
	public static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
		shadowOf(context().getPackageManager()).installPackage(info);
		shadowOf(context().getPackageManager()).setApplicationIcon(pkg,
				new BitmapDrawable(context().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	/** A running background process of one package. */
	public static RunningAppProcessInfo process(String pkg, int pid) {
		RunningAppProcessInfo p = new RunningAppProcessInfo(pkg, pid, new String[] { pkg });
		p.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		return p;
	}
}
