package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.brarelix.SystemOptimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatSettingActivityTest {

	@Test
	public void mainSwitchHidesTheDetailsAndBackTurnsThemAllOn() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		FloatSettingActivity screen = Robolectric.buildActivity(FloatSettingActivity.class).setup().get();
		screen.findViewById(R.id.checkbox_float_desktop).performClick();
		assertFalse(config.getBoolean("desk_float", true));

		screen.findViewById(R.id.checkbox_float_setting).performClick();
		assertFalse(config.getBoolean("show_float", true));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_float_detail).getVisibility());

		screen.findViewById(R.id.checkbox_float_setting).performClick();
		assertTrue(config.getBoolean("show_float", false));
		assertTrue(config.getBoolean("desk_float", false));
		assertEquals(WorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
