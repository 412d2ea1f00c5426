package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.model.AppWatcher;
import com.brarelix.MobileAcceleration_V5.model.DBManager;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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

	@Test
	public void aRemovedAppsLeftoverFilesAreFoundOffTheMainThread() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File left = new File(Environment.getExternalStorageDirectory(), "data/com.example.notes");
		left.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(left, "notes.db"));
		out.write(new byte[2048]);
		out.close();
		Tools.saveSprStr(app, "com.example.notes", "记事本");
		Tools.SHOW_DELETE_MSG = true;
		try {
			new MyAppControlReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
			// onReceive returns before the storage is walked; the dialog comes on the main thread after
			assertNull(ShadowDialog.getLatestDialog());
			Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		} finally {
			Tools.SHOW_DELETE_MSG = false;
		}
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_delete_msg);
		assertEquals(String.format(app.getString(R.string.uninstall_delete_msg), "记事本", "2K"), msg.getText().toString());
	}
}
