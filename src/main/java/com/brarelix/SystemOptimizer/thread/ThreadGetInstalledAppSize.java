/*
 * Builds, on a background thread, a list of the user-installed packages with a formatted size for
 * each, and posts it to the handler. run walks the installed applications and skips any flagged as
 * a system app or an updated system app. For each remaining package it starts a size query with a
 * PkgSizeObserver that holds a fresh AppSize. It then waits until that AppSize reports isGet, so
 * sizes are gathered one package at a time, and formats the total with getAppSize. The list goes
 * out as obj under code 1228, and it is sent empty when context is null.
 */
package com.brarelix.SystemOptimizer.thread;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.domain.AppSize;
import com.brarelix.SystemOptimizer.data.PkgSizeObserver;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class ThreadGetInstalledAppSize extends Thread {
	private Context context;
	private Handler handler;
	private int iconSize;
	private ArrayList<AppMessage> listApp;

	public ThreadGetInstalledAppSize(Context context, Handler handler,
			int iconSize) {
		this.context = context;
		this.handler = handler;
		this.iconSize = iconSize;
	}

	@Override
	public void run() {
		listApp = new ArrayList<AppMessage>();
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ApplicationInfo> list = packageManager
					.getInstalledApplications(0);

			if (list != null) {
				for (ApplicationInfo app : list) {
					// Each masked flag is nonzero only when its bit is set, so a package passes
					// only when neither bit is set.
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
							&& (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0) {
						String packageName = app.packageName;
						AppSize appsize = new AppSize();
						PkgSizeObserver pbserver = new PkgSizeObserver();
						pbserver.setApp(appsize);
						Tools.queryPacakgeSize(packageName, packageManager,pbserver);

						// There is no time limit: the thread checks every 100 ms until isGet is
						// true, and an interrupt is only printed while the wait goes on.
						while (!appsize.isGet()) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						AppMessage appinfo = new AppMessage();
						appinfo.pkgName = packageName;
						if (iconSize <= 0)
							iconSize = 48;
						appinfo.size = getAppSize(appsize.getTotalsize());
						listApp.add(appinfo);
					}
				}
			}
		}
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1228;
			msg.obj = listApp;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Up to 1024 KB the size is shown in KB, otherwise in MB cut (not rounded) to one digit after
	 * the point: 5,000,000 bytes is 4882.8125 KB, then 4.7683716 MB, kept as "4.7MB", and 512,000
	 * bytes gives "500.0KB".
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
			// A string that already ends within one digit after the point, such as "3.0", is used
			// whole.
			if (leng <= temp + 2) {
				filesize = a1.substring(0, leng) + "MB";
			} else {
				filesize = a1.substring(0, temp + 2) + "MB";
			}
		}
		return filesize;
	}
}
