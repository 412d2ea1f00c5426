package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.brarelix.MobileAcceleration_V5.model.AppWatcher;
import com.brarelix.MobileAcceleration_V5.model.DBManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyAppControlReceiverTest {

	@Test
	public void aNewAppIsRecordedInTheAppsTable() {
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(AppWatcher.class, "singleton", null);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
		// the manifest's receiver (Robolectric drops the filter's data scheme, so it is called directly)
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(added);
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof MyAppControlReceiver);
		receivers.get(0).onReceive(app, added);
		assertEquals(Integer.valueOf(0), new DBManager(app).query().get("com.example.notes"));
	}
}
