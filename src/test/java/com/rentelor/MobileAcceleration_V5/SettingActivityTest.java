package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brarelix.SystemOptimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private String opens(SettingActivity setting, int id) {
		setting.findViewById(id).performClick();
		return shadowOf(setting).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreens() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(WhitelistActivity.class.getName(), opens(setting, R.id.btn_whitelist));
		assertEquals(SettingAutoAcceleration.class.getName(), opens(setting, R.id.layout_autoacceler));
		assertEquals(FloatSettingActivity.class.getName(), opens(setting, R.id.setting_float_main));
	}

	@Test
	public void blowSwitchPutsItsShortcutOnTheDesktop() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.checkbox_blow).performClick();

		assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("autorun_blow", false));
		assertEquals(WorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent shortcut = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				shortcut = sent;
			}
		}
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(BlowActivity.class.getName(), target.getComponent().getClassName());
	}
}
