package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingAutoAccelerationTest {

	private void choose(SettingAutoAcceleration screen, int row) {
		screen.findViewById(R.id.layout_autoacceler).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(row).performClick();
	}

	@Test
	public void intervalSetsTheAlarmAndOffCancelsIt() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		SettingAutoAcceleration screen = Robolectric.buildActivity(SettingAutoAcceleration.class).setup().get();

		choose(screen, R.id.layout_dialog_acceleration_30_m);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(AutoAccelerateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(app.getString(R.string.autoaccelerat_30_min),
				((TextView) screen.findViewById(R.id.tv_autoacceleration_value)).getText().toString());

		choose(screen, R.id.layout_dialog_acceleration_6_h);
		assertEquals(6 * 60 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());

		choose(screen, R.id.layout_dialog_acceleration_0_h);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("auto_acceleration_value", 3));
	}
}
