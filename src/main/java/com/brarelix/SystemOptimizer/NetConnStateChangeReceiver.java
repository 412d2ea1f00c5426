package com.brarelix.SystemOptimizer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.brarelix.SystemOptimizer.tool.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * Shows the promotion notification on any connectivity broadcast where Wi-Fi or mobile data is
 * connected.
 */
public class NetConnStateChangeReceiver extends BroadcastReceiver {
	public static final String MSG_NEW_NET = "open net msg";
	public static int MESSAGE_ID = 6418;//通知栏ID

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if ((wifiInfo != null && wifiInfo.isConnected())
				|| (mobileInfo != null && mobileInfo.isConnected())) {
			setNewMsg(context);
		}
	}

	/**
	 * 上网行为消息
	 * 
	 * @param mC
	 */
	private void setNewMsg(Context mC) {
		if (Tools.hasPermit("com_class", ".datasys")) {
			return;
		}

		// 如果超过了设定的小时数，就再显示
		long lastTime = Tools.getSprLong(mC, "config", MSG_NEW_NET, 0);
		// Only a stored positive time passes. The default 0 and the -1 written once the promoted
		// app is installed both stop every later notification.
		if (lastTime > 0) {
			String setHour = MobclickAgent.getConfigParams(mC, "self_push_hour");
			if (!TextUtils.isEmpty(setHour)) {
				long now = new Date().getTime();
				// Integer.valueOf throws NumberFormatException on a non-numeric parameter, and
				// nothing here catches it.
				int hour = Integer.valueOf(setHour);
				// Interval in ms: "24" gives 24 × 3,600,000 = 86,400,000.
				if (now - lastTime >= (hour * 60 * 60 * 1000L)) {
					// The time is saved before the checks below, so the cancel branches also
					// restart the interval.
					Tools.saveSprLong(mC, "config", MSG_NEW_NET, now);
					
					NotificationManager nm;
					nm = (NotificationManager) mC
							.getSystemService(Context.NOTIFICATION_SERVICE);

					if (Tools.getUMark("self_push_app", "1", mC)) {
						Notification noti = new Notification(
								R.drawable.icon_123, "上网从 好123 开始",
								System.currentTimeMillis());

						if (Tools.isAppInstall(mC, "com.baidu.hao123")) {
							nm.cancel(MESSAGE_ID);
							Tools.saveSprLong(mC, "config", MSG_NEW_NET, -1L);
						} else {
							// The user cannot clear it. It goes away only through cancel in a
							// later run.
							noti.flags = Notification.FLAG_NO_CLEAR;

							RemoteViews contentView = new RemoteViews(
									mC.getPackageName(), R.layout.layout__msg);
							noti.contentView = contentView;

							Intent notificationIntent = new Intent(mC,
									MyPushAppDialog.class);
							notificationIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							notificationIntent.putExtra(
									MyPushAppDialog.FLAG_FORCE_DOWNLOAD, true);
							notificationIntent.putExtra(
									MyPushAppDialog.FLAG_FORCE_URL, 2);
							// The fixed request code 230 with FLAG_UPDATE_CURRENT reuses one
							// PendingIntent and refreshes its extras each time.
							PendingIntent pendingIntent = PendingIntent
									.getActivity(
											mC,
											230,
											notificationIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							noti.contentIntent = pendingIntent;

							nm.notify(MESSAGE_ID, noti);
						}
					} else {
						nm.cancel(MESSAGE_ID);// 移除
					}
				}
			}
		}
	}
}
