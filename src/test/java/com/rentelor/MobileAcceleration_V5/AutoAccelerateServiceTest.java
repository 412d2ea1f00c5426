package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowProcessMemory.class)
public class AutoAccelerateServiceTest {

	private Application app;
	private ActivityManager am;
	private ShadowNotificationManager notes;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.runningApps(app, "com.example.game");
		am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void alarmServiceAcceleratesAndNotifies() throws Exception {
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("show_acceleration_noti", true)
				.commit();
		AutoAccelerateService service = Robolectric.buildService(AutoAccelerateService.class).create().startCommand(0, 1)
				.get();
		Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		assertNotNull(notes.getNotification(1098479370));
	}
}
