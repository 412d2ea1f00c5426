package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brarelix.MobileAcceleration_V5.view.FloatView;
import com.brarelix.MobileAcceleration_V5.view.FlowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowProcessMemory.class)
public class WorkServiceTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.atHome(app);
		// the ball is a window of its own: Robolectric's stand-in animation runner can't step a window's root view
		ShadowView.setUseRealViewAnimations(true);
	}

	@After
	public void tearDown() {
		ShadowView.setUseRealViewAnimations(false);
	}

	private WorkService start() {
		WorkService service = Robolectric.buildService(WorkService.class).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private <T extends View> T window(Class<T> type) {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		return null;
	}

	private FloatView ball() {
		return window(FloatView.class);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void statusNotificationOpensTheApp() {
		WorkService service = start();
		Notification noti = shadowOf(service).getLastForegroundNotification();
		assertNotNull(noti);
		Intent open = shadowOf(noti.contentIntent).getSavedIntent();
		assertEquals(MainToolActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("zhuomiantongzhilan", open.getStringExtra(MainToolActivity.OPEN_FROM));
	}

	@Test
	public void noStatusNotificationWhenSwitchedOff() {
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("show_noti", false).commit();
		assertNull(shadowOf(start()).getLastForegroundNotification());
	}

	@Test
	public void tapOnTheBallOpensTheFloatMenu() {
		start();
		FloatView ball = ball();
		assertEquals(View.VISIBLE, ball.getVisibility());
		touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
		touch(ball, MotionEvent.ACTION_UP, 100, 100);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(FloatMenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void ballOnlyOnTheHomeScreen() {
		start();
		Host.onTop(app, "com.example.game");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, ball().getVisibility());
	}

	@Test
	public void ballAndFlowWindowFollowTheirSwitches() {
		ServiceController<WorkService> service = Robolectric.buildService(WorkService.class).create().startCommand(0, 1);
		assertNotNull(window(FlowView.class));
		// as the settings switch them off and restart the service
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("show_float", false)
				.putBoolean("Flow_Window_Switch", false).commit();
		service.startCommand(0, 2);
		assertNull(ball());
		assertNull(window(FlowView.class));
	}

	@Test
	public void aRestartKeepsOneSmsObserverAndItsWindowsGoWithIt() {
		ServiceController<WorkService> service = Robolectric.buildService(WorkService.class).create().startCommand(0, 1);
		service.startCommand(0, 2);
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).size());
		service.destroy();
		assertNull(ball());
		assertNull(window(FlowView.class));
	}

	@Test
	public void aShakeAtHomeOpensBlow() {
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("autorun_blow", true).commit();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(acc);
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 20, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
		assertEquals(BlowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void draggingTheBallToTheStartLineRunsTheCarAndAccelerates() throws Exception {
		Host.runningApps(app, "com.example.game");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		start();
		FloatView ball = ball();
		touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
		touch(ball, MotionEvent.ACTION_MOVE, 100, 300);
		Intent match = shadowOf(app).getNextStartedActivity();
		assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());

		Robolectric.buildActivity(MatchActivity.class, match).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int bottom = app.getResources().getDisplayMetrics().heightPixels - 10;
		touch(ball, MotionEvent.ACTION_MOVE, 100, bottom);
		touch(ball, MotionEvent.ACTION_UP, 100, bottom);
		Host.waitFor(() -> am.getRunningAppProcesses() != null
				&& "com.example.game".equals(shadowOf(am).getBackgroundPackage()));
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		assertTrue(WorkService.mIsAccRecently);
	}
}
