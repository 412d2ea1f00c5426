package com.brarelix.SystemOptimizer;

import static com.brarelix.SystemOptimizer.OldHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import com.rentelor.MobileAcceleration_V5.Host;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AccelerateBootActivityTest {

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void listsBootAppsAndSaysThereIsNoRoot() throws Exception {
		OldHost.install("com.example.news");
		ShadowPackageManager pm = shadowOf(context().getPackageManager());
		ComponentName boot = new ComponentName("com.example.news", "com.example.news.BootReceiver");
		pm.addReceiverIfNotPresent(boot);
		pm.addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));

		final AccelerateBootActivity activity = Robolectric.buildActivity(AccelerateBootActivity.class).setup().get();
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.root_lable2)) != null);
		ExpandableListView list = activity.findViewById(R.id.list);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(activity.getString(R.string.boot_title_allow_list), list.getExpandableListAdapter().getGroup(0));
		// the row button shows by its image alone: its word says what a tap does
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals(activity.getString(R.string.boot_ban), ((TextView) row.findViewById(R.id.button)).getText().toString());

		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog.getWindow().getDecorView(), activity.getString(R.string.iknow)).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
