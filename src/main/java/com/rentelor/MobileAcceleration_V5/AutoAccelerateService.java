/*
 * Runs one background clean each time it is started and may post a summary notification. onStart
 * opens an analytics session, records an event and gives a ClearBusiness job this service as its
 * CleanOver callback. Only showAcceleration acts on a callback, passing the result to showResult,
 * which reads saved preferences to decide whether to notify and then stops the service. onDestroy
 * closes the analytics session opened in onStart.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brarelix.MobileAcceleration_V5.domain.AcceleratResault;
import com.brarelix.MobileAcceleration_V5.tool.ClearBusiness;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

public class AutoAccelerateService extends Service implements ClearBusiness.CleanOver{

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(getApplicationContext(), "autoacceleration");
		
		// Each start creates a new ClearBusiness, and its results come back through the callbacks
		// below.
		new ClearBusiness(getApplicationContext(), this).doClear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPause(this);
	}
	
	private void showResult(AcceleratResault ar) {
		//全部一键加速结束后，如果用户设置显示通知
		boolean autoaccelenotiShow = Tools.getSprBoolean(getApplicationContext(), "show_acceleration_noti", false)
				// 旧版开启的自动加速按旧版的通知开关（默认开启）
				|| (Tools.getSprBoolean(getApplicationContext(), "autoaccele", false)
						&& Tools.getSprBoolean(getApplicationContext(), "autonofi", true));
		// The notice shows if the new setting is on, or, for older setups, if legacy
		// auto-acceleration is on and its notice switch (default true) was never turned off. For
		// example, saving only autoaccele=true is enough. A null result never notifies.
		if(autoaccelenotiShow && ar!=null){
			Notification noti = new Notification();
			NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			noti.contentIntent = PendingIntent.getActivity(getApplicationContext(), 105, new Intent(this,MainToolActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK);
			noti.icon = R.drawable.ic_launcher;					
			// The text is built from the cleared memory amount and its unit, then the acceleration
			// percentage.
			String info = Tools.string(getString(R.string.clear_memory)+ar.clearMemory, getString(R.string.memory_unit));
			noti.setLatestEventInfo(getApplicationContext(), getString(com.weibo.android.R.string.app_name), info+"  "+Tools.string(getString(R.string.autosetting_done_info), ar.clearAcceleration, "%"), noti.contentIntent);
			// A fixed id makes each run replace the previous summary instead of adding another.
			nm.notify(1098479370, noti);
		}
		
		// This runs whether or not a notice was posted, so every delivered result ends the
		// service.
		stopSelf();
	}


	/**
	 * The progress callbacks do nothing here; the service only acts on the final result.
	 */
	@Override
	public void showClearMemory() {
	}


	@Override
	public void showClearProcess() {
	}


	@Override
	public void showClearCache() {
	}


	@Override
	public void showClearAutoBoot() {
	}


	@Override
	public void showClearHistory() {
	}


	@Override
	public void showUnClearAutoBoot() {
	}


	@Override
	public void showAcceleration(AcceleratResault result) {
		showResult(result);
	}

}
