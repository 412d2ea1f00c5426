package com.brarelix.SystemOptimizer;

import static com.brarelix.SystemOptimizer.OldHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.brarelix.SystemOptimizer.tool.Tools;
import com.rentelor.MobileAcceleration_V5.AutoAccelerateService;
import com.rentelor.MobileAcceleration_V5.Host;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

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
	@Config(shadows = Host.ShadowProcessMemory.class)
	public void theAlarmKeepsTheOldWhitelistAndFollowsTheOldNoticeSwitch() throws Exception {
		OldHost.install("com.example.game");
		OldHost.install("com.example.chat");
		ActivityManager am = Host.memory(context());
		// the chat process comes last: were it killed, it would be the last package killed
		shadowOf(am).setProcesses(Arrays.asList(OldHost.process("com.example.game", 101),
				OldHost.process("com.example.chat", 102)));
		Tools.saveSprStr(context(), WhitelistActivity.SHARED_NAME_WHITELIST, "com.example.chat", "1");
		SettingAutoAccelerateActivity activity = Robolectric.buildActivity(SettingAutoAccelerateActivity.class).setup().get();
		assertTrue(((CheckBox) activity.findViewById(R.id.noti_check)).isChecked());
		activity.findViewById(R.id.check).performClick();
		Intent alarm = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notes = shadowOf(nm);

		AutoAccelerateService service = Robolectric.buildService(AutoAccelerateService.class, alarm).create().startCommand(0, 1).get();
		Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		assertNotNull(notes.getNotification(1098479370));

		// switched off in the old screen: no notice
		activity.findViewById(R.id.noti_check).performClick();
		nm.cancelAll();
		AutoAccelerateService again = Robolectric.buildService(AutoAccelerateService.class, alarm).create().startCommand(0, 2).get();
		Host.waitFor(() -> shadowOf(again).isStoppedBySelf());
		assertNull(notes.getNotification(1098479370));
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
