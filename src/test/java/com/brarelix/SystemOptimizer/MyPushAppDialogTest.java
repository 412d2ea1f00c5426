package com.brarelix.SystemOptimizer;

import static com.brarelix.SystemOptimizer.OldHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPushAppDialogTest {

	@Test
	public void remembersTodaysOfferAndCloses() {
		MyPushAppDialog dialog = Robolectric.buildActivity(MyPushAppDialog.class).setup().get();
		assertEquals(new Date().getDay(), Tools.getSprInt(context(), "config", "showappdialogday"));

		dialog.findViewById(R.id.view_close_dialog).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void downloadKeepsTheApkNameAsGiven() {
		MyPushAppDialog dialog = Robolectric.buildActivity(MyPushAppDialog.class).setup().get();
		dialog.findViewById(R.id.view_download_app).performClick();
		assertEquals("安卓系统管家.apk", Tools.getSprStr(context(), "config", "local_apk", null));
		assertTrue(dialog.isFinishing());
	}
}
