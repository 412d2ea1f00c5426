package com.brarelix.SystemOptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.config.Config;
import com.brarelix.SystemOptimizer.data.AccelerationHistory;
import com.brarelix.SystemOptimizer.data.DBReadHistory;
import com.brarelix.SystemOptimizer.tool.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShortcutServiceTest {
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// a phone's settings: airplane mode off, dim manual brightness
		Settings.System.putString(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, "0");
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 60);
	}

	@Test
	public void widgetUpdateStartsTheServiceWhichDrawsTheStoredButtons() throws Exception {
		// HomeShortcutActivity stored the ringer for the first button; the others keep their defaults
		Tools.saveSprInt(app, "shortcut_list", "shortcut_button1", AppWidgetProviderOptimizer.TYPE_RING);
		int id = widgets.createWidget(AppWidgetProviderOptimizer.class, R.layout.appwidget_provider_inital);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(ShortcutService.class.getName(), update.getComponent().getClassName());
		run(update);

		View widget = widgets.getViewFor(id);
		assertEquals(R.drawable.appwidget_ring_normal, drawableOf(widget, R.id.appwidget_image1));
		assertEquals(R.drawable.appwidget_mobile_close, drawableOf(widget, R.id.appwidget_image2));
		// each button shows by its image alone: the word under it names what it switches
		assertEquals("铃声", ((TextView) widget.findViewById(R.id.appwidget_text1)).getText().toString());
		assertEquals("数据流量", ((TextView) widget.findViewById(R.id.appwidget_text2)).getText().toString());

		app.sendBroadcast(new Intent("com.brarelix.SystemOptimizer.APPWIDGET_BROADCAST"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShortcutService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void wifiButtonSwitchesWifiOn() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		press(addWidget(), R.id.appwidget_image1);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(Config.getWifiState(app));
	}

	@Test
	public void mobileButtonBefore2_2SaysItCannotSwitch() throws Exception {
		View widget = addWidget();
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR_MR1);
		try {
			press(widget, R.id.appwidget_image2);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(app.getString(R.string.mobile_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringerButtonCyclesSilentVibrateNormal() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int[] expected = { AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
				AudioManager.RINGER_MODE_NORMAL };
		for (int mode : expected) {
			press(addWidget(), R.id.appwidget_image3);
			assertEquals(mode, audio.getRingerMode());
		}
	}

	@Test
	public void brightnessButtonSetsTheWindowBrightness() throws Exception {
		press(addWidget(), R.id.appwidget_image4);
		assertEquals(125, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenBrightNessActivity.class.getName(), started.getComponent().getClassName());
		ScreenBrightNessActivity activity = Robolectric.buildActivity(ScreenBrightNessActivity.class, started)
				.setup().get();
		assertEquals(125 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optimizerButtonKillsBackgroundProcessesAndAddsHistoryRow() throws Exception {
		Tools.saveSprInt(app, "shortcut_list", "shortcut_button7", AppWidgetProviderOptimizer.TYPE_OPTIMIZER);
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.processName = game.packageName;
		shadowOf(app.getPackageManager()).installPackage(game);
		RunningAppProcessInfo process = new RunningAppProcessInfo(game.packageName, 4321,
				new String[] { game.packageName });
		process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process));

		press(addWidget(), R.id.appwidget_image7);

		assertEquals(game.packageName, shadowOf(am).getBackgroundPackage());
		List<AccelerationHistory> rows = new DBReadHistory(app).getAllData();
		assertEquals(1, rows.size());
		assertEquals(1 + 5, rows.get(0).acceleration);
	}

	/** The launcher adds the widget; its update runs ShortcutService, which draws the buttons. */
	private View addWidget() throws InterruptedException {
		int id = widgets.createWidget(AppWidgetProviderOptimizer.class, R.layout.appwidget_provider_inital);
		run(shadowOf(app).getNextStartedService());
		return widgets.getViewFor(id);
	}

	/** Clicks a widget button and runs the service intent that its PendingIntent sends. */
	private void press(View widget, int button) throws InterruptedException {
		widget.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		run(shadowOf(app).getNextStartedService());
	}

	/** Starts the service and waits for the threads it starts (its worker, the optimizer's). */
	private static void run(Intent intent) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildService(ShortcutService.class, intent).create().startCommand(0, 1);
		for (boolean waited = true; waited;) {
			waited = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.isAlive() && t.getName().startsWith("Thread-")) {
					t.join(10000);
					assertFalse(t.isAlive());
					waited = true;
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int drawableOf(View widget, int id) {
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
