package com.brarelix.SystemOptimizer;

import static com.brarelix.SystemOptimizer.OldHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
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
import org.robolectric.util.ReflectionHelpers;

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

	private static void bootApp(String pkg) {
		OldHost.install(pkg);
		ShadowPackageManager pm = shadowOf(context().getPackageManager());
		ComponentName boot = new ComponentName(pkg, pkg + ".BootReceiver");
		pm.addReceiverIfNotPresent(boot);
		pm.addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
	}

	/** Waits until the worker has queued refresh_data_end for the UI thread. */
	private static void waitForEnd(AccelerateBootActivity activity) throws Exception {
		Handler handler = ReflectionHelpers.getField(activity, "refreshHandler");
		int end = ReflectionHelpers.getStaticField(AccelerateBootActivity.class, "refresh_data_end");
		for (int i = 0; i < 500 && !handler.hasMessages(end); i++) {
			Thread.sleep(20);
		}
		assertTrue(handler.hasMessages(end));
	}

	@Test
	public void listsBootAppsAndSaysThereIsNoRoot() throws Exception {
		bootApp("com.example.news");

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

	@Test
	public void refreshChangesTheListOnlyOnTheUiThread() throws Exception {
		bootApp("com.example.news");
		AccelerateBootActivity activity = Robolectric.buildActivity(AccelerateBootActivity.class).setup().get();
		final ExpandableListView list = activity.findViewById(R.id.list);
		Host.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);

		bootApp("com.example.mail");
		activity.findViewById(R.id.boot_refresh_list).performClick();
		waitForEnd(activity);
		// the worker is done, but the list the adapter shows changes only when the UI thread runs
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void rowButtonMovesTheAppOnlyOnTheUiThread() throws Exception {
		bootApp("com.example.news");
		AccelerateBootActivity activity = Robolectric.buildActivity(AccelerateBootActivity.class).setup().get();
		final ExpandableListView list = activity.findViewById(R.id.list);
		Host.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
		ShadowLooper.idleMainLooper();

		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.button).performClick();
		waitForEnd(activity);
		assertEquals(activity.getString(R.string.boot_title_allow_list), list.getExpandableListAdapter().getGroup(0));
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.boot_title_ban_list), list.getExpandableListAdapter().getGroup(0));
	}
}
