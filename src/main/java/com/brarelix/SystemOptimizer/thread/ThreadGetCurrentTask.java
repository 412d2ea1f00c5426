/*
 * Background thread that turns up to 64 recent tasks into TaskMessages and hands the list to the
 * handler. Each task's base intent is resolved to an activity for its label and icon, and tasks
 * that no longer resolve are dropped. It sends 1165 at start, then 1171 with the list in msg.obj,
 * or 1168 if the context is null.
 */
package com.brarelix.SystemOptimizer.thread;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.brarelix.SystemOptimizer.data.TaskMessage;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class ThreadGetCurrentTask extends Thread{
	private Context context;
	private Handler handler;
	private ArrayList<TaskMessage> taskList;
	public ThreadGetCurrentTask(Context context,Handler handler){
		this.context = context.getApplicationContext();
		this.handler = handler;
	}
	@Override
	public void run() {
		if(handler!=null){
			handler.sendEmptyMessage(1165);
		}
		if(context!=null){

			taskList = new ArrayList<TaskMessage>();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			List<ActivityManager.RecentTaskInfo> list = am.getRecentTasks(64,0);
			for (ActivityManager.RecentTaskInfo recentInfo : list) {
				Intent intent = recentInfo.baseIntent;
				ResolveInfo resInfo = pm.resolveActivity(intent, 0);
				if (resInfo != null) {
					ActivityInfo activityInfo = resInfo.activityInfo;
					String taskLabel = resInfo.loadLabel(pm).toString();
					String packageName = activityInfo.packageName;
					Drawable drawable = resInfo.loadIcon(pm);
					TaskMessage task = new TaskMessage();
					// The icon is scaled to 75 by 75 and the label shortened through Tools, the
					// same way as in ThreadGetApp.
					task.icon = Tools.zoomDrawable(context, drawable, 75, 75);
					task.label = Tools.cutString(taskLabel);
					task.packageName = packageName;
					// Unlike ThreadGetApp, this keeps the base intent with each task.
					task.intent = intent;
					taskList.add(task);
				}			 
			}
			if(handler!=null){
				Message msg = handler.obtainMessage();
				msg.obj = taskList;
				msg.what = 1171;
				handler.sendMessage(msg);
			}
		}
		else{
			if(handler!=null){
				handler.sendEmptyMessage(1168);
			}
		}
	}
}
