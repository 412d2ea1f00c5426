package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowUsedWrongDialogActivityTest {

	@Test
	public void dayOverLimitIsToldAndOkCloses() {
		Activity a = Robolectric.buildActivity(FlowUsedWrongDialogActivity.class,
				new Intent().putExtra("FLOW_WRONG_TYPE", true)).setup().get();
		assertEquals(a.getString(R.string.flow_day_execed_lable),
				((TextView) a.findViewById(R.id.tv_dialog_content)).getText().toString());
		a.findViewById(R.id.btn_dialog_ok).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void monthOverLimitIsTheDefault() {
		Activity a = Robolectric.buildActivity(FlowUsedWrongDialogActivity.class).setup().get();
		assertEquals(a.getString(R.string.flow_month_execed_lable),
				((TextView) a.findViewById(R.id.tv_dialog_content)).getText().toString());
	}
}
