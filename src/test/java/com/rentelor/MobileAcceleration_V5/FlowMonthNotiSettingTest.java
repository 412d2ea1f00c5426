package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlowMonthNotiSettingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		SignalWatcher.getInstance(app).close();
	}

	@Test
	public void warningPercentIsStoredAndReadBack() {
		Tools.saveSprBoolean(app, "Flow_User_INIT", true);
		Tools.saveSprLong(app, "Flow_Month_Meal", 100L << 20);
		Activity result = Robolectric.buildActivity(MainResultActivity.class).setup().get();
		result.findViewById(R.id.result_data_noti_set).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(result).getNextStartedActivityForResult();
		Activity a = Robolectric.buildActivity(FlowMonthNotiSetting.class, sent.intent).setup().get();
		((CheckBox) a.findViewById(R.id.cb_flow_month_noti_switch)).setChecked(true);
		a.findViewById(R.id.layout_month_noti_value).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) d.findViewById(R.id.seekbar_flow_month_noti);
		bar.setProgress(bar.getMax() * 3 / 4);
		d.findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals(75, Tools.getSprInt(app, "Flow_Month_Noti_Value", 0));
		shadowOf(result).receiveResult(sent.intent, shadowOf(a).getResultCode(), null);
		assertEquals(result.getString(R.string.result_main_flow_open), ShadowToast.getTextOfLatestToast());

		Activity setting = Robolectric.buildActivity(FlowSetting.class).setup().get();
		assertEquals("75%", ((TextView) setting.findViewById(R.id.tv_flow_month_noti_value)).getText().toString());

		// opened again, OK without moving the slider keeps the stored warning
		Activity again = Robolectric.buildActivity(FlowMonthNotiSetting.class).setup().get();
		again.findViewById(R.id.layout_month_noti_value).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals(75, Tools.getSprInt(app, "Flow_Month_Noti_Value", 0));
	}

	@Test
	public void aPlanOfThreeGigabytesShowsItsWarningAmount() {
		Tools.saveSprBoolean(app, "Flow_User_INIT", true);
		Tools.saveSprLong(app, "Flow_Month_Meal", 3L << 30);
		Tools.saveSprInt(app, "Flow_Month_Noti_Value", 50);
		Activity a = Robolectric.buildActivity(FlowMonthNotiSetting.class).setup().get();
		((CheckBox) a.findViewById(R.id.cb_flow_month_noti_switch)).setChecked(true);
		a.findViewById(R.id.layout_month_noti_value).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TextView amount = (TextView) d.findViewById(R.id.tv_flow_month_noti_meal);
		assertEquals("(1.5G)", amount.getText().toString());
		SeekBar bar = (SeekBar) d.findViewById(R.id.seekbar_flow_month_noti);
		bar.setProgress(bar.getMax());
		assertEquals("(3.0G)", amount.getText().toString());
	}

	@Test
	public void withoutAPlanTheSwitchAsksForOne() {
		Activity a = Robolectric.buildActivity(FlowMonthNotiSetting.class).setup().get();
		((CheckBox) a.findViewById(R.id.cb_flow_month_noti_switch)).setChecked(true);
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.flow_check_first), ShadowToast.getTextOfLatestToast());
		assertEquals(false, Tools.getSprBoolean(app, "Flow_Month_Noti_Switch", false));
	}
}
