package com.brarelix.SystemOptimizer;

import static com.brarelix.SystemOptimizer.OldHost.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.brarelix.SystemOptimizer.data.DBReadHistory;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import com.rentelor.MobileAcceleration_V5.Host;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowProcessMemory.class)
public class WhitelistActivityTest {

	@Test
	public void whitelistedProcessSurvivesTheAccelerate() throws Exception {
		OldHost.install("com.example.game");
		OldHost.install("com.example.chat");
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		// the chat process comes last: were it killed, it would be the last package killed
		shadowOf(am).setProcesses(Arrays.asList(OldHost.process("com.example.game", 101),
				OldHost.process("com.example.chat", 102)));
		ActivityController<WhitelistActivity> controller = Robolectric.buildActivity(WhitelistActivity.class).setup();
		final ExpandableListView list = controller.get().findViewById(R.id.whitelist_list);
		Host.waitFor(() -> list.getChildCount() >= 3);
		View chat = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View cb = list.getChildAt(i).findViewById(R.id.whitelist_item_cb);
			if (cb != null && "com.example.chat".equals(((WhitelistActivity.AppItem) cb.getTag()).pkgName)) {
				chat = cb;
			}
		}
		chat.performClick();
		Host.waitFor(() -> "1".equals(Tools.getSprStr(context(), WhitelistActivity.SHARED_NAME_WHITELIST, "com.example.chat", "0")));
		controller.pause().stop().destroy();

		SystemOptimizerActivity main = Robolectric.buildActivity(SystemOptimizerActivity.class).setup().get();
		main.findViewById(R.id.acceleration).performClick();
		Host.waitFor(() -> new DBReadHistory(context()).getAllData() != null);
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
	}
}
