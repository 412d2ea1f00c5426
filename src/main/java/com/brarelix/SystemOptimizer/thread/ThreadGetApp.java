/*
 * Collects the packages behind up to 64 recent tasks, then walks the launcher activities sorted by
 * display name. Each activity that passes the filters becomes a TaskMessage with a 75 by 75 icon
 * and a shortened label. The list goes out as msg.obj with 1186 after a 1180 start message; 1183
 * is sent when the context is null.
 */
package com.brarelix.SystemOptimizer.thread;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.brarelix.SystemOptimizer.data.TaskMessage;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

//返回非系统程序,排除系统应用及其更新版本,以及最近任务中已有的程序
public class ThreadGetApp extends Thread {
	private Context context;
	private Handler handler;
	private ArrayList<TaskMessage> taskList;

	public ThreadGetApp(Context context, Handler handler) {
		this.context = context.getApplicationContext();
		this.handler = handler;
	}

	@Override
	public void run() {
		if (handler != null) {
			handler.sendEmptyMessage(1180);
		}
		if (context != null) {

			taskList = new ArrayList<TaskMessage>();
			// Holds the packages of recent tasks, not launchers; it is the exclusion set checked
			// below.
			HashSet<String> defaultLauncher = new HashSet<String>();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			List<ActivityManager.RecentTaskInfo> list = am.getRecentTasks(64, 0);
			for (ActivityManager.RecentTaskInfo recentInfo : list) {
				Intent intent = recentInfo.baseIntent;
				// A recent intent that no longer resolves to an activity adds nothing to the set.
				ResolveInfo resInfo = pm.resolveActivity(intent, 0);
				if (resInfo != null) {
					defaultLauncher.add(resInfo.activityInfo.packageName);
				}
			}

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> resolveList = pm.queryIntentActivities(mainIntent,0);
			// Sorting by label first makes the sent list alphabetical by display name.
			Collections.sort(resolveList,new ResolveInfo.DisplayNameComparator(pm));
			if (resolveList != null) {
				for (ResolveInfo resInfo : resolveList) {
					//筛选出非系统程序
					if(((resInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
							&& ((resInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)){
						String packageName = resInfo.activityInfo.packageName;
						//跳过最近任务中已有的程序
						if(!defaultLauncher.contains(packageName)){
							// intent is left null here; only icon, label and packageName are set.
							TaskMessage task = new TaskMessage();
							Drawable drawable = resInfo.loadIcon(pm);
							String taskLabel = resInfo.loadLabel(pm).toString();
							task.icon = Tools.zoomDrawable(context, drawable,
									75, 75);
							task.label = Tools.cutString(taskLabel);
							task.packageName = packageName;
							taskList.add(task);
						}
					}
				}
			}
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.obj = taskList;
				msg.what = 1186;
				handler.sendMessage(msg);
			}

		} else {
			if (handler != null) {
				handler.sendEmptyMessage(1183);
			}
		}
	}
}
