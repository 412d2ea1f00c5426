package com.brarelix.SystemOptimizer;

import static com.brarelix.SystemOptimizer.OldHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TimePicker;

import com.rentelor.MobileAcceleration_V5.AutoAccelerateService;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingAutoAccelerateActivityTest {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void switchingOnArmsTheAlarmAndOffCancelsIt() {
		SettingAutoAccelerateActivity activity = Robolectric.buildActivity(SettingAutoAccelerateActivity.class).setup().get();
		TimePicker picker = activity.findViewById(R.id.timePicker);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(25);

		activity.findViewById(R.id.check).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(4 * 60 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(AutoAccelerateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// from 7:25, every 4 hours
		Date at = new Date(alarm.getTriggerAtMs());
		assertEquals(25, at.getMinutes());
		assertEquals(7 % 4, at.getHours() % 4);

		activity.findViewById(R.id.check).performClick();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void aNewIntervalReArmsTheAlarmOnLeaving() {
		ActivityController<SettingAutoAccelerateActivity> controller = Robolectric.buildActivity(SettingAutoAccelerateActivity.class).setup();
		controller.get().findViewById(R.id.check).performClick();
		controller.get().findViewById(R.id.increment).performClick();
		controller.pause().stop();
		assertEquals(12 * 60 * 60 * 1000L, alarms().peekNextScheduledAlarm().getIntervalMs());
	}
}
