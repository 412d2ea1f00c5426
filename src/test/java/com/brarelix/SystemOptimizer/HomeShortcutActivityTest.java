package com.brarelix.SystemOptimizer;

import static com.brarelix.SystemOptimizer.OldHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.brarelix.SystemOptimizer.config.Config;
import com.brarelix.SystemOptimizer.tool.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeShortcutActivityTest {

	@Test
	public void beforeAWidgetItOnlyTellsHowToAddOne() {
		HomeShortcutActivity activity = Robolectric.buildActivity(HomeShortcutActivity.class).setup().get();
		assertNull(activity.findViewById(R.id.shortcut_spinner1));
	}

	@Test
	public void aChosenButtonIsStoredAndTheWidgetRedrawn() {
		Config.hadFirstShortcut(context());
		HomeShortcutActivity activity = Robolectric.buildActivity(HomeShortcutActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		while (shadowOf(activity).getNextStartedService() != null) {
		}

		((Spinner) activity.findViewById(R.id.shortcut_spinner1)).setSelection(7);
		ShadowLooper.idleMainLooper();
		assertEquals(7, Tools.getSprInt(context(), "shortcut_list", "shortcut_button1"));
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(ShortcutService.class.getName(), service.getComponent().getClassName());
	}
}
