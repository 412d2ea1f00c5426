package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowMealSettingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		SignalWatcher.getInstance(app).close();
	}

	@Test
	public void planAndStartDayChangeWhatIsLeft() {
		Calendar now = Calendar.getInstance();
		Activity set = Robolectric.buildActivity(FlowMealSetting.class).setup().get();
		((EditText) set.findViewById(R.id.edit_meal)).setText("1");
		((Spinner) set.findViewById(R.id.spinner_flow_meal_value_lable)).setSelection(1);
		((EditText) set.findViewById(R.id.edit_flow_start_day)).setText("" + now.get(Calendar.DAY_OF_MONTH));
		set.findViewById(R.id.btn_succ).performClick();
		assertEquals(1L << 30, Tools.getSprLong(app, "Flow_Month_Meal", 0));

		Activity a = Robolectric.buildActivity(FlowActivity.class).setup().get();
		TextView left = (TextView) a.findViewById(R.id.tv_surplus_flow);
		TextView leftUnit = (TextView) a.findViewById(R.id.tv_surplus_flow_lable);
		assertEquals("1.00G", left.getText() + "" + leftUnit.getText());
		// the rest of the plan spread over the days up to the next start day
		long perDay = (1L << 30) / (now.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
		TextView day = (TextView) a.findViewById(R.id.tv_auto_day_flow);
		TextView dayUnit = (TextView) a.findViewById(R.id.tv_auto_day_lable);
		assertEquals(Tools.getFlowString(perDay), day.getText() + "" + dayUnit.getText());
	}
}
