package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

	@Test
	public void showsVersionAndLinksOpenTheWeiboPages() {
		AboutUs activity = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("5.0", ((TextView) activity.findViewById(R.id.tv_appvname)).getText().toString());

		activity.findViewById(R.id.btn_tosinaweibo).performClick();
		Intent sina = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sina.getAction());
		assertEquals("http://microblog-one.example/u/1000000001", sina.getDataString());

		activity.findViewById(R.id.btn_totencentweibo).performClick();
		Intent tencent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tencent.getAction());
		assertEquals("http://microblog-two.example/sampleuser", tencent.getDataString());
	}
}
