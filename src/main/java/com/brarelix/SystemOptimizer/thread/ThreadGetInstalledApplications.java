/*
 * Collects, on a background thread, the label and a scaled icon for each user-installed
 * application and posts the list to the handler. run first sends an empty message with code 1216.
 * It then keeps only packages flagged as neither a system app nor an updated system app and loads
 * each one's icon and label through the PackageManager. Each icon is scaled with
 * Tools.zoomDrawable to iconSize on both sides. The list goes out under code 1222, with listApp in
 * obj and its count in arg1, and it is sent empty with count 0 when context is null.
 */
package com.brarelix.SystemOptimizer.thread;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class ThreadGetInstalledApplications extends Thread {
	private Context context;
	private Handler handler;
	private int iconSize;
	private ArrayList<AppMessage> listApp;

	public ThreadGetInstalledApplications(Context context, Handler handler,
			int iconSize) {
		this.context = context;
		this.handler = handler;
		this.iconSize = iconSize;
	}

	@Override
	public void run() {
		if (handler != null)
			handler.sendEmptyMessage(1216);
		listApp = new ArrayList<AppMessage>();
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ApplicationInfo> list = packageManager
					.getInstalledApplications(0);
			if (list != null) {
				for (ApplicationInfo app : list) {
					// A package passes only when neither the system bit nor the updated-system bit
					// is set in its flags.
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
							&& (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0) {
						String packageName = app.packageName;
						Drawable icon = app.loadIcon(packageManager);
						String label = app.loadLabel(packageManager).toString();
						AppMessage appinfo = new AppMessage();
						appinfo.pkgName = packageName;
						// A non-positive iconSize is replaced by 48, and the field keeps that
						// value for every later package.
						if (iconSize <= 0)
							iconSize = 48;
						appinfo.icon = Tools.zoomDrawable(context, icon,
								iconSize, iconSize);
						appinfo.label = label;
						listApp.add(appinfo);
					}
				}
			}
			
		}
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1222;
			msg.obj = listApp;
			// arg1 gives the receiver the count without casting obj.
			msg.arg1 = listApp.size();
			handler.sendMessage(msg);
			Log.d("ThreadGetInstalledApplications", "获取安装列表****"+listApp.size());
		} else {
			if (handler != null)
				handler.sendEmptyMessage(1219);
		}
	}

	/**
	 * Same KB/MB conversion as elsewhere, but it keeps two digits after the point: 5,000,000 bytes
	 * becomes 4.7683716 MB, shown as "4.76MB", while a shorter string such as "3.0" is used whole.
	 */
	private String getAppSize(long total) {
		String filesize = "";
		float tem = total / 1024f;
		if (tem <= 1024) {
			filesize = tem + "KB";
		} else {
			tem = tem / 1024f;
			String a1 = "" + tem;
			int temp = a1.indexOf(".");
			int leng = a1.length();
			if (leng <= temp + 3) {
				filesize = a1.substring(0, leng) + "MB";
			} else {
				filesize = a1.substring(0, temp + 3) + "MB";
			}
		}
		return filesize;
	}
}
