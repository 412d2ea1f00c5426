package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class FlowSettingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		SignalWatcher.getInstance(app).close();
	}

	@Test
	public void planRowOpensFlowMealSetting() {
		Activity a = Robolectric.buildActivity(FlowSetting.class).setup().get();
		a.findViewById(R.id.layout_setting_flow_meal).performClick();
		assertEquals(FlowMealSetting.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void flowWindowSwitchIsStoredAndRestartsWorkService() {
		Activity a = Robolectric.buildActivity(FlowSetting.class).setup().get();
		a.findViewById(R.id.cb_flow_window).performClick();
		assertFalse(Tools.getSprBoolean(app, "Flow_Window_Switch", true));
		assertEquals(WorkService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Picks item p of the SelectDialog the row opens. */
	private static void select(Dialog sim, int row, int p) {
		sim.findViewById(row).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_list);
		list.getAdapter().getView(p, null, list).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void simSetupPicksProvinceAndOperatorAndSendsTheQuerySms() {
		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(inService);
		Activity a = Robolectric.buildActivity(FlowSetting.class).setup().get();
		a.findViewById(R.id.flow_meal_sms_set).performClick();
		Dialog sim = ShadowDialog.getLatestDialog();
		select(sim, R.id.btn_sim_set_country, 7);
		select(sim, R.id.btn_sim_set_operator, 2);
		assertEquals("广东", ((TextView) sim.findViewById(R.id.sim_set_country)).getText().toString());
		assertEquals("广州", ((TextView) sim.findViewById(R.id.sim_set_city)).getText().toString());
		assertEquals("中国电信", ((TextView) sim.findViewById(R.id.sim_set_operator)).getText().toString());
		sim.findViewById(R.id.sim_btn_next).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10001", sms.getDestinationAddress());
		assertEquals("108", sms.getText());
		assertEquals("108", Tools.getSprStr(app, "check text", ""));
	}
}
