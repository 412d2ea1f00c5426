package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlowActivityTest.UidTraffic.class)
public class FlowActivityTest {

	/** The host's per-app counters: uid 10123 has used 3M. */
	@Implements(TrafficStats.class)
	public static class UidTraffic extends ShadowTrafficStats {
		@Implementation
		protected static long getUidRxBytes(int uid) {
			return uid == 10123 ? 2 << 20 : -1;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return uid == 10123 ? 1 << 20 : -1;
		}
	}

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		SignalWatcher.getInstance(app).close();
	}

	private static String shown(Activity a, int value, int label) {
		return ((TextView) a.findViewById(value)).getText() + "" + ((TextView) a.findViewById(label)).getText();
	}

	/** WorkService's tick: the mobile counters grow from 1M+1M to 4M+2M. */
	private void useMobileData() {
		ShadowTrafficStats.setMobileRxBytes(1 << 20);
		ShadowTrafficStats.setMobileTxBytes(1 << 20);
		SignalWatcher.getInstance(app).sendFlowDataCheck();
		ShadowTrafficStats.setMobileRxBytes(4 << 20);
		ShadowTrafficStats.setMobileTxBytes(2 << 20);
		SignalWatcher.getInstance(app).sendFlowDataCheck();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mobileCountersShowAsUsedAndLeft() {
		Tools.saveSprLong(app, "Flow_Month_Meal", 100L << 20);
		Tools.saveSprBoolean(app, "Flow_User_INIT", true);
		Activity a = Robolectric.buildActivity(FlowActivity.class).setup().get();
		useMobileData();
		assertEquals("4.00M", shown(a, R.id.tv_day_flow, R.id.tv_day_flow_lable));
		assertEquals("4.00M", shown(a, R.id.tv_month_flow, R.id.tv_month_flow_lable));
		assertEquals("96.00M", shown(a, R.id.tv_surplus_flow, R.id.tv_surplus_flow_lable));
	}

	@Test
	public void appTabListsAppsThatUsedTheNetwork() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.example.browser";
		p.requestedPermissions = new String[] { "android.permission.INTERNET" };
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		p.applicationInfo.uid = 10123;
		p.applicationInfo.nonLocalizedLabel = "浏览器";
		shadowOf(app.getPackageManager()).installPackage(p);
		Activity a = Robolectric.buildActivity(FlowActivity.class).setup().get();
		a.findViewById(R.id.btn_flow_app).performClick();
		waitFor(a, R.id.app_flow_list);
		ListView list = (ListView) a.findViewById(R.id.app_flow_list);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View item = list.getAdapter().getView(0, null, list);
		assertEquals("浏览器", ((TextView) item.findViewById(R.id.tv_flow_app_name)).getText().toString());
		assertEquals("3.1 MB", ((TextView) item.findViewById(R.id.tv_flow_app_flowused)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_online_app_count)).getText().toString());
	}

	@Test
	public void dayTabShowsTodaysStoredUse() {
		ActivityController<FlowActivity> c = Robolectric.buildActivity(FlowActivity.class).setup();
		useMobileData();
		c.pause().stop().destroy();
		Activity a = Robolectric.buildActivity(FlowActivity.class).setup().get();
		a.findViewById(R.id.btn_flow_day).performClick();
		waitFor(a, R.id.flow_statis_list);
		ListView list = (ListView) a.findViewById(R.id.flow_statis_list);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View item = list.getAdapter().getView(0, null, list);
		assertEquals("4.00M", ((TextView) item.findViewById(R.id.tv_used_flow)).getText().toString());
	}

	@Test
	public void titleSettingButtonOpensFlowSetting() {
		Activity a = Robolectric.buildActivity(FlowActivity.class).setup().get();
		a.findViewById(R.id.btn_flow_setting).performClick();
		assertEquals(FlowSetting.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fromResultScreenAsksForThePlan() {
		Activity a = Robolectric.buildActivity(FlowActivity.class,
				new Intent().putExtra("from result", true)).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.sim_setting_meal_title),
				((TextView) d.findViewById(R.id.meal_set_title)).getText().toString());
		((EditText) d.findViewById(R.id.meal_edit_month)).setText("50");
		d.findViewById(R.id.meal_btn_next).performClick();
		assertEquals(50L << 20, Tools.getSprLong(app, "Flow_Month_Meal", 0));
		assertEquals(90, Tools.getSprInt(app, "Flow_Month_Noti_Value", 0));
	}

	/** The tabs load on a thread and post the list back. */
	private static void waitFor(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
