package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.widget.OvalSeekBar;
import com.brarelix.SystemOptimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuSetActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private FloatMenuSetActivity open(int viewType) {
		Intent intent = new Intent(app, FloatMenuSetActivity.class).putExtra("view_type", viewType);
		return Robolectric.buildActivity(FloatMenuSetActivity.class, intent).setup().get();
	}

	@Test
	public void soundDialSetsTheRingVolume() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		FloatMenuSetActivity set = open(FloatMenuSetActivity.SHOW_VIEW_TYPE_SOUND);
		OvalSeekBar dial = (OvalSeekBar) set.findViewById(R.id.sound_seekbar);
		// the top of the dial is its middle: 50 of 100
		float x = dial.getWidth() / 2;
		float y = dial.getHeight() / 2 - (int) (dial.getWidth() / 2.5);
		long now = SystemClock.uptimeMillis();
		dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		int max = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals((int) (50 * ((max + 1) / 100f)), audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void rotationButtonTogglesAutoRotation() {
		Settings.System.putString(app.getContentResolver(), "airplane_mode_on", "0");
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		FloatMenuSetActivity set = open(FloatMenuSetActivity.SHOW_VIEW_TYPE_SET);
		set.findViewById(R.id.btn_set_autoscreen).performClick();
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
	}

	@Test
	public void recentAppsAreListedAndOpen() {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.nonLocalizedLabel = "Game";
		shadowOf(app.getPackageManager()).installPackage(game);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(game.packageName, "Main"));
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(game.packageName, "Main"),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {
					{
						addCategory(Intent.CATEGORY_LAUNCHER);
					}
				});
		ActivityManager.RecentTaskInfo recent = new ActivityManager.RecentTaskInfo();
		recent.baseIntent = new Intent().setComponent(new ComponentName(game.packageName, "Main"));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(recent));

		FloatMenuSetActivity set = open(FloatMenuSetActivity.SHOW_VIEW_TYPE_USEDAPP);
		GridView grid = (GridView) set.findViewById(R.id.usedapp_grid);
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("Game", ((TextView) item.findViewById(R.id.tv_appname)).getText().toString());
		grid.performItemClick(item, 0, 0);
		assertEquals(game.packageName, shadowOf(set).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void floatSwitchTurnsTheBallOff() {
		FloatMenuSetActivity set = open(FloatMenuSetActivity.SHOW_VIEW_TYPE_FLOATSET);
		set.findViewById(R.id.cb_float_switch).performClick();
		assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("show_float", true));
		assertEquals(WorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		set.findViewById(R.id.layout_more_set).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}
}
