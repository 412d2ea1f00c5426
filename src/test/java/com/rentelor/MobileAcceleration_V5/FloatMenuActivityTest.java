package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowProcessMemory.class)
public class FloatMenuActivityTest {

	private Application app;
	private ActivityManager am;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		am = Host.memory(app);
	}

	private FloatMenuActivity clickClear() throws Exception {
		FloatMenuActivity menu = Robolectric.buildActivity(FloatMenuActivity.class).setup().get();
		menu.findViewById(R.id.frame_startclear).performClick();
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		return menu;
	}

	@Test
	public void killEndsTheBackgroundProcesses() throws Exception {
		Host.runningApps(app, "com.example.game");
		FloatMenuActivity menu = clickClear();
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.clear_progress) + "1"));

		// again within 30 seconds: only a word that it was just done
		menu.findViewById(R.id.frame_startclear).performClick();
		assertEquals(app.getString(R.string.clear_times), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whitelistedAppSurvivesTheKill() throws Exception {
		Host.runningApps(app, "com.example.keep");
		WhitelistActivity white = Robolectric.buildActivity(WhitelistActivity.class).setup().get();
		ListView list = (ListView) white.findViewById(R.id.whitelist_list);
		Host.waitFor(() -> row(list, "com.example.keep") != null);
		row(list, "com.example.keep").findViewById(R.id.whitelist_item_cb).performClick();
		Host.waitFor(() -> "1".equals(app.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("com.example.keep", "0")));

		clickClear();
		assertNull(shadowOf(am).getBackgroundPackage());
	}

	private static View row(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.pkgname);
			if (label.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void wifiButtonTogglesWifi() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		FloatMenuActivity menu = Robolectric.buildActivity(FloatMenuActivity.class).setup().get();
		menu.findViewById(R.id.btn_float_menu_wifi).performClick();
		assertTrue(wifi.isWifiEnabled());
		menu.findViewById(R.id.btn_float_menu_wifi).performClick();
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void okOpensTheApp() {
		FloatMenuActivity menu = Robolectric.buildActivity(FloatMenuActivity.class).setup().get();
		menu.findViewById(R.id.btn_float_menu_ok).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainToolActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void setButtonOpensTheFloatSettings() {
		FloatMenuActivity menu = Robolectric.buildActivity(FloatMenuActivity.class).setup().get();
		menu.findViewById(R.id.btn_float_menu_set).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(FloatMenuSetActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(FloatMenuSetActivity.SHOW_VIEW_TYPE_FLOATSET, next.getIntExtra("view_type", 0));
	}
}
