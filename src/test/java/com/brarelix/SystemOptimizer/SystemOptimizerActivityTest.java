package com.brarelix.SystemOptimizer;

import static com.brarelix.SystemOptimizer.OldHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.data.DBReadHistory;
import com.brarelix.SystemOptimizer.set.UninstallActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import com.rentelor.MobileAcceleration_V5.Host;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SystemOptimizerActivityTest {
	private ActivityManager am;

	@Before
	public void setUp() {
		am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
	}

	private static int historyRows() {
		List<?> rows = new DBReadHistory(context()).getAllData();
		return rows == null ? 0 : rows.size();
	}

	@Test
	public void accelerateKillsProcessesAndTheHistoryShowsAndClearsIt() throws Exception {
		OldHost.install("com.example.game");
		shadowOf(am).setProcesses(Arrays.asList(OldHost.process("com.example.game", 101)));
		SystemOptimizerActivity activity = Robolectric.buildActivity(SystemOptimizerActivity.class).setup().get();

		activity.findViewById(R.id.acceleration).performClick();
		// the blue bar rises as the accelerate runs
		final View bar = activity.findViewById(R.id.vertical_column);
		Host.waitFor(() -> bar.getLayoutParams().height > 0);
		Host.waitFor(() -> historyRows() == 1);
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		assertEquals("1", ((TextView) activity.findViewById(R.id.kill_process)).getText().toString());

		AccelerateHistoryActivity history = Robolectric.buildActivity(AccelerateHistoryActivity.class).setup().get();
		final TextView total = history.findViewById(R.id.history_acceleration);
		Host.waitFor(() -> "1次".equals(total.getText().toString()));
		assertEquals(1, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());

		history.findViewById(R.id.btn_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Host.waitFor(() -> "0次".equals(total.getText().toString()));
		assertEquals(0, historyRows());
	}

	@Test
	public void firstStartPutsTheShortcutOnTheDesktopAndArmsAutoAccelerate() {
		Robolectric.buildActivity(SystemOptimizerActivity.class).setup();

		boolean shortcut = false;
		for (Intent sent : shadowOf((Application) context()).getBroadcastIntents()) {
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction());
		}
		assertTrue(shortcut);
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		assertEquals(4 * 60 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void entriesOpenTheirScreens() {
		SystemOptimizerActivity activity = Robolectric.buildActivity(SystemOptimizerActivity.class).setup().get();
		int[] ids = { R.id.white_list, R.id.accelerate_set, R.id.system_log_list, R.id.one_line_left,
				R.id.one_line_right, R.id.two_line_left, R.id.two_line_right };
		Class<?>[] screens = { WhitelistActivity.class, SettingAutoAccelerateActivity.class,
				AccelerateHistoryActivity.class, AccelerateBootActivity.class, UninstallActivity.class,
				HomeShortcutActivity.class, MyAppActivity.class };
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		ShadowLooper.idleMainLooper();
	}
}
