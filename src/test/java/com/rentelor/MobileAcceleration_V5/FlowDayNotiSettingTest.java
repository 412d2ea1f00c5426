package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FlowDayNotiSettingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void enter(Activity a, String value) {
		a.findViewById(R.id.layout_day_noti_value).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_flow_day_noti_value)).setText(value);
		d.findViewById(R.id.btn_dialog_ok).performClick();
	}

	@Test
	public void dailyLimitIsStoredWithinOneToThousandMegabytes() {
		Tools.saveSprBoolean(app, "Flow_User_INIT", true);
		Activity a = Robolectric.buildActivity(FlowDayNotiSetting.class).setup().get();
		enter(a, "30");
		enter(a, "2000");
		assertEquals(30, Tools.getSprInt(app, "Flow_Day_Noti_Value", 0));
		assertEquals("30M", ((TextView) a.findViewById(R.id.tv_day_noti_value)).getText().toString());
	}
}
