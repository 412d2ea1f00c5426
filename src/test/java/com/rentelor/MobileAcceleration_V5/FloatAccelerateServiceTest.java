package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.brarelix.MobileAcceleration_V5.view.FloatView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowProcessMemory.class)
public class FloatAccelerateServiceTest {

	@After
	public void tearDown() {
		ShadowView.setUseRealViewAnimations(false);
	}

	@Test
	public void itsBallKillsOnATap() throws Exception {
		ShadowView.setUseRealViewAnimations(true);
		Application app = RuntimeEnvironment.getApplication();
		Host.runningApps(app, "com.example.game");
		Robolectric.buildService(FloatAccelerateService.class).create().startCommand(0, 1);

		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		View ball = null;
		for (View v : wm.getViews()) {
			if (v instanceof FloatView) {
				ball = v;
			}
		}
		ball.performClick();
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void itsBallGoesWithTheService() {
		ShadowView.setUseRealViewAnimations(true);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(FloatAccelerateService.class).create().startCommand(0, 1).destroy();
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		assertEquals(0, wm.getViews().size());
	}
}
