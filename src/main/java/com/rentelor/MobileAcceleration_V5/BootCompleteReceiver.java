/*
 * Reacts to system broadcasts. On boot it posts a notice with the device uptime, reschedules
 * automatic acceleration from the saved setting and starts WorkService. On screen-on, Wi-Fi state
 * changes or connectivity changes it only starts WorkService. startWorkService first checks
 * whether the service is already running, so repeated broadcasts send no extra start requests.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

/**
 * 开机启动广播接收
 */
public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with a missing context, intent or action are ignored.
		if (intent == null || context == null || intent.getAction() == null) {
			return;
		}

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// 开机广播通知
			long useTime = SystemClock.uptimeMillis() / 1000;
			String timeStr = "";
			// Uptime from 60 to 360 seconds inclusive is shown as minutes plus seconds; for
			// example, 125 becomes 2 minutes 5 seconds. Shorter or longer uptimes stay in plain
			// seconds, so 400 stays 400 seconds.
			if (useTime >= 60 && useTime <= 360) {
				timeStr = useTime / 60 + context.getString(R.string.minute)
						+ useTime % 60 + context.getString(R.string.second);
			} else {
				timeStr = useTime + context.getString(R.string.second);
			}

			Notification noti = new Notification();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			noti.contentIntent = PendingIntent.getActivity(context, 100,new Intent(context,MainToolActivity.class),Intent.FLAG_ACTIVITY_NEW_TASK);
			noti.icon = R.drawable.ic_launcher;
			noti.tickerText = context.getString(R.string.bootacc_noti) + timeStr;
			noti.setLatestEventInfo(context, context.getString(com.weibo.android.R.string.app_name),context.getString(R.string.bootacc_noti) + timeStr, noti.contentIntent);
			// This id differs from the one the acceleration service uses, so both notices can be
			// shown at once.
			nm.notify(1098479371, noti);
			
			//开机后开启自动一键加速
			//一键加速按照用户的保存的具体值进行设置
			int acceleration_value = Tools.getSprInt(context, "auto_acceleration_value",3);
			if(acceleration_value == 0){
				Tools.stopAutoAccelerate(context);
			}else{
				// A value of 30 is passed as the second argument with 0 first; any other nonzero
				// value, such as the default 3, is passed first with 0 second.
				if(acceleration_value==30){
					Tools.startAutoAccelerate(context,0,acceleration_value);
				}else{
					Tools.startAutoAccelerate(context,acceleration_value,0);
				}
			}
			
			//启动服务
			startWorkService(context);

		}
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			startWorkService(context);
		}
		else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			startWorkService(context);
		}
		else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			startWorkService(context);
		}
	}
	
	private void startWorkService(Context context) {
		// Running services are matched by class name, and a new start is sent only when no match
		// is found.
		boolean workRun = Tools.isServiceRunning(context, WorkService.class.getName());
		if(!workRun){
			Intent workService = new Intent(context,WorkService.class);
			context.startService(workService);
		}
	}
}
