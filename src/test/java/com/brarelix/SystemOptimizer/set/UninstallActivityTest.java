package com.brarelix.SystemOptimizer.set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.OldHost;
import com.brarelix.SystemOptimizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.rentelor.MobileAcceleration_V5.Host;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {
	private UninstallActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// two apps of 10 MB each
		for (String pkg : new String[] { "com.example.game", "com.example.chat" }) {
			OldHost.install(pkg);
			PackageStats stats = new PackageStats(pkg);
			stats.codeSize = 10 << 20;
			shadowOf(OldHost.context().getPackageManager()).addPackage(
					OldHost.context().getPackageManager().getPackageInfo(pkg, 0), stats);
		}
		activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		list = activity.findViewById(R.id.apps_list);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}

	@Test
	public void listsTheInstalledApps() {
		assertEquals(activity.getString(R.string.uninstall_application_counts) + 2,
				((TextView) activity.findViewById(R.id.uninstall_list_apps)).getText().toString());
		assertEquals(activity.getString(R.string.uninstall_memorys) + "20.0MB",
				((TextView) activity.findViewById(R.id.uninstall_list_allsizes)).getText().toString());
	}

	@Test
	public void uninstallWithoutRootAsksTheSystem() throws Exception {
		Host.waitFor(() -> list.getChildCount() == 2);
		// both selected: the system removes each in turn
		String[] pkgs = new String[2];
		for (int n = 0; n < 2; n++) {
			pkgs[n] = ((com.brarelix.MobileAcceleration_V5.domain.AppMessage)
					list.getChildAt(n).findViewById(R.id.uninstall_item_cb).getTag()).pkgName;
			list.getChildAt(n).performClick();
		}
		activity.findViewById(R.id.uninstall_btn).performClick();
		for (String pkg : pkgs) {
			Intent delete = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_DELETE, delete.getAction());
			assertEquals("package:" + pkg, delete.getDataString());
			shadowOf(activity.getPackageManager()).removePackage(pkg);
			activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, delete.getData()));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, list.getAdapter().getCount());
	}
}
