package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private static final String COMPANION = "com.and.ten360bd.linkserver";

	@Test
	public void showsVersionAndUpdateDownloadsTheCompanionWhenMissing() throws Exception {
		final byte[] apk = "PK-apk".getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/companion.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			OutputStream os = ex.getResponseBody();
			os.write(apk);
			os.close();
		});
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
			TextView title = (TextView) activity.findViewById(R.id.tv_title);
			assertTrue(title.isShown());
			assertEquals("更多", title.getText().toString());
			assertEquals("5.0", ((TextView) activity.findViewById(R.id.tv_app_vname)).getText().toString());
			Tools.saveSprStr(activity, "update_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/companion.apk");

			activity.findViewById(R.id.btn_update).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.btn_install).performClick();

			Intent install = null;
			for (int i = 0; i < 100 && install == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				install = shadowOf(activity).getNextStartedActivity();
			}
			assertNotNull(install);
			assertEquals("application/vnd.android.package-archive", install.getType());
			File file = new File(Environment.getExternalStorageDirectory(), "brarelix/" + activity.getString(R.string.app_name) + ".apk");
			assertEquals(file.getAbsolutePath(), install.getData().getPath());
			assertEquals(apk.length, file.length());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void updateOpensTheCompanionWhenInstalled() {
		PackageInfo info = new PackageInfo();
		info.packageName = COMPANION;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = COMPANION;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		activity.findViewById(R.id.btn_update).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(COMPANION + ".MainActivity", started.getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateOpensTheMarketAndAboutOpensAboutUs() {
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		activity.findViewById(R.id.btn_appcommon).performClick();
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.btn_about).performClick();
		assertEquals(AboutUs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
