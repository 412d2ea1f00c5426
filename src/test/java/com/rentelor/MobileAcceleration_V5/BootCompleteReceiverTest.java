package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void bootArmsTheAlarmNotifiesAndStartsTheService() {
		ShadowAlarmManager alarms = boot();
		assertEquals(3 * 60 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1098479371));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WorkService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void bootKeepsTheStoredInterval() {
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("auto_acceleration_value", 30).commit();
		assertEquals(30 * 60 * 1000L, boot().getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void bootWithAutoAccelerateOffSetsNoAlarm() {
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("auto_acceleration_value", 0).commit();
		assertTrue(boot().getScheduledAlarms().isEmpty());
	}
}
