package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.MobileAcceleration_V5.model.AppWatcher;
import com.brarelix.MobileAcceleration_V5.model.DBManager;
import com.brarelix.MobileAcceleration_V5.model.FilesManager;
import com.brarelix.SystemOptimizer.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(AppWatcher.class, "singleton", null);
		ReflectionHelpers.setStaticField(FilesManager.class, "singleton", null);
	}

	private void install(String pkg, String label, int flags, long codeSize) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(pkg);
		stats.codeSize = codeSize;
		shadowOf(app.getPackageManager()).addPackage(info, stats);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** the row of the list (list mode) that shows the label */
	private static View row(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (label.equals(text(row, R.id.uninstall_label))) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void uninstallTabListsAppsWithSizesAndUninstallsTheSelectedOne() throws Exception {
		install("com.example.notes", "记事本", 0, 2 * 1024 * 1024);
		install("com.example.game", "游戏", 0, 512 * 1024);
		install("com.example.map", "地图", 0, 1024 * 1024);
		install("com.example.system", "系统服务", ApplicationInfo.FLAG_SYSTEM, 1024);
		final DBManager db = new DBManager(app);
		db.updateUsedInfo("com.example.notes", 12); // unused for 12 days before the app (re)starts
		AppWatcher.getInstance(app); // records the installed apps it doesn't know yet
		Host.waitFor(() -> db.query().containsKey("com.example.game"));
		final UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		Host.waitFor(() -> text(activity, R.id.uninstall_list_allsizes).equals("3.50M"));
		assertEquals(" 3", text(activity, R.id.uninstall_list_apps));

		activity.findViewById(R.id.btn_flow_setting).performClick(); // grid -> list
		ListView list = (ListView) activity.findViewById(R.id.apps_list);
		assertEquals(3, list.getAdapter().getCount());
		View notes = row(list, "记事本");
		assertEquals(Formatter.formatFileSize(app, 2 * 1024 * 1024), text(notes, R.id.uninstall_size));
		assertEquals("12天", text(notes, R.id.uninstall_usedays_days));
		assertEquals("未使用", text(notes, R.id.uninstall_usedays_r));

		notes.performClick();
		row(list, "游戏").performClick();
		activity.findViewById(R.id.uninstall_btn).performClick();
		// the system removes each in turn: the list and its count follow
		for (String pkg : new String[] { "com.example.notes", "com.example.game" }) {
			Intent delete = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_DELETE, delete.getAction());
			assertEquals("package:" + pkg, delete.getDataString());
			shadowOf(app.getPackageManager()).removePackage(pkg);
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		assertNull(row(list, "记事本"));
		assertNotNull(row(list, "地图"));
		assertEquals(" 1", text(activity, R.id.uninstall_list_apps));
	}

	@Test
	public void uninstallTabWithNoAppsUninstallsNothing() throws Exception {
		final UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		Host.waitFor(() -> text(activity, R.id.uninstall_list_apps).equals(" 0"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_flow_setting).getVisibility());
		activity.findViewById(R.id.uninstall_btn).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void moveTabSortsPhoneAndSdApps() throws Exception {
		install("com.example.notes", "记事本", 0, 1024);
		install("com.example.map", "地图", ApplicationInfo.FLAG_EXTERNAL_STORAGE, 1024);
		String sdk = Build.VERSION.SDK;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "10"); // apps move before Android 4.1
		try {
			final UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
			activity.findViewById(R.id.software_move).performClick();
			Host.waitFor(() -> text(activity, R.id.uninstall_sd_card_label).equals("SD卡中的软件(1): "));
			assertEquals("手机内存中的软件(1): ", text(activity, R.id.uninstall_internal_rom_lable));
			ListView phone = (ListView) activity.findViewById(R.id.softwaremove_memory_list);
			ListView sd = (ListView) activity.findViewById(R.id.softwaremove_sd_list);
			assertEquals("记事本", text(phone.getAdapter().getView(0, null, phone), R.id.move_uninstall_label));
			View map = sd.getAdapter().getView(0, null, sd);
			assertEquals("地图", text(map, R.id.move_uninstall_label));

			// without root an app moves through the system's app details screen
			map.performClick();
			Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent details = shadowOf(activity).getNextStartedActivity();
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
			assertEquals("package:com.example.map", details.getDataString());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
		}
	}

	@Test
	public void apkTabListsSdCardApksInstallsAndDeletesTheSelectedOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		File big = new File(sd, "Download/big.apk");
		File small = new File(sd, "small.apk");
		big.getParentFile().mkdirs();
		write(big, 4096);
		write(small, 1024);
		write(new File(sd, "readme.txt"), 10);
		final UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		activity.findViewById(R.id.software_install).performClick();
		Host.waitFor(() -> text(activity, R.id.software_uninstall_apps).equals("2"));
		assertEquals("5.00K", text(activity, R.id.software_uninstall_sizes));

		ListView list = (ListView) activity.findViewById(R.id.software_install_list);
		activity.findViewById(R.id.btn_flow_setting).performClick(); // grid -> list
		BaseAdapter rows = (BaseAdapter) list.getAdapter();
		// an apk row scrolled back as the header: a tap on the header selects nothing
		rows.getView(0, rows.getView(1, null, list), list).performClick();
		assertFalse(((ApkMessage) rows.getItem(1)).isSelected());
		activity.findViewById(R.id.btn_flow_setting).performClick(); // list -> grid
		View line = list.getAdapter().getView(0, null, list);
		assertEquals("big.apk", text(line, R.id.tv_app_name_0));
		assertEquals("small.apk", text(line, R.id.tv_app_name_1));
		line.findViewById(R.id.item_grid_0).performClick();

		activity.findViewById(R.id.sofwware_install_btn).performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(big), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		activity.findViewById(R.id.sofwware_install_delete_btn).performClick();
		for (int i = 0; i < 500 && !activity.handler.hasMessages(UninstallActivity.REFRESH_LOCAL_APKS); i++) {
			Thread.sleep(20);
		}
		// the worker has deleted the file; the list the adapter shows changes only on the UI thread
		assertFalse(big.exists());
		assertEquals(2, activity.uninstallList.size());
		Host.waitFor(() -> text(activity, R.id.software_uninstall_apps).equals("1"));
		assertFalse(big.exists());
		assertTrue(small.exists());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void apkTabWithoutSdCardSaysThereIsNoApk() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		final UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		activity.findViewById(R.id.software_install).performClick();
		Host.waitFor(() -> activity.findViewById(R.id.tv_not_install).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.ly_install_content).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.install_loading_progressBar).getVisibility());
	}

	@Test
	public void backReturnsToTheMainScreenUnlessOpenedFromTheResult() {
		UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainToolActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		Intent fromResult = new Intent(app, UninstallActivity.class).putExtra("from result", true);
		activity = Robolectric.buildActivity(UninstallActivity.class, fromResult).setup().get();
		activity.findViewById(R.id.btn_back).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	private static void write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}
}
