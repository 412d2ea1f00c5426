/*
 * Schedules recurring automatic acceleration. startAutoAccelerate saves the enabled flag, start
 * hour, minute and interval in Config. It then works out the first alarm time at or after now.
 * Finally it registers a repeating RTC_WAKEUP alarm that starts AutoAccelerateService every
 * intervalMinutes, with a toast when showTips is set.
 */
package com.brarelix.SystemOptimizer.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.rentelor.MobileAcceleration_V5.AutoAccelerateService;
import com.brarelix.SystemOptimizer.R;
import com.brarelix.SystemOptimizer.config.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 针对清理大师的一些操作 如开启定时清理
 */
public final class Accelerate {

	/**
	 * 開啟自动加速
	 * @param context
	 * @param showTips 是否显示开启定时清理提示
	 * @param hour 定时清理开始时间：小时
	 * @param minutes 定时清理开始时间：分钟
	 * @param intervalMinutes 定时清理间隔
	 */
	public final static void startAutoAccelerate(Context context,boolean showTips,int hour,int minutes,int intervalMinutes){
		Config.setAutoAccelerate(context.getApplicationContext(), true);
		Config.setAutoAccelerateHour(context.getApplicationContext(), hour);
		Config.setAutoAccelerateMinutes(context.getApplicationContext(), minutes);
		Config.setAutoAccelerateTime(context.getApplicationContext(), intervalMinutes);
		long systemTime=System.currentTimeMillis();
		Date nowDate=new Date(systemTime);
		Date alarmDate=new Date(systemTime);
		// The Date setters work in the device's default time zone, so the candidate start is
		// today's local hour:minutes:00.
		alarmDate.setHours(hour);
		alarmDate.setMinutes(minutes);
		alarmDate.setSeconds(0);
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.time_format));
		Log.v("time", sdf.format(nowDate)+" "+intervalMinutes);
		Log.v("time", sdf.format(alarmDate)+" "+intervalMinutes);
		// Steps forward one interval at a time until the time is no longer before now: with now at
		// 14:10, a start of 9:00 and an interval of 60 it becomes 15:00, while a start later today
		// is kept. intervalMinutes must be positive when the start has passed, or the loop cannot
		// advance.
		while(alarmDate.getTime()<nowDate.getTime()){
			alarmDate.setTime(alarmDate.getTime()+intervalMinutes*60*1000);
		}
		AlarmManager aManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service, so calling again
		// replaces the previous schedule instead of adding one.
		PendingIntent pi = PendingIntent.getService(context.getApplicationContext(), 0, new Intent(context.getApplicationContext(),AutoAccelerateService.class), PendingIntent.FLAG_CANCEL_CURRENT);
		aManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmDate.getTime() , intervalMinutes*60*1000, pi);
		if(showTips)
			Toast.makeText(context.getApplicationContext(), R.string.autosetting_start, Toast.LENGTH_SHORT).show();
	}
	
}
