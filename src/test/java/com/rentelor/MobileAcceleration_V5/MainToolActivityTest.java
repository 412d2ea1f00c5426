package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowProcessMemory.class)
public class MainToolActivityTest {

	private Application app;
	private ActivityManager am;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 1024L << 20;
		memory.availMem = 400L << 20;
		shadowOf(am).setMemoryInfo(memory);
	}

	@Test
	public void startShowsMemoryAndArmsAutoAccelerate() {
		MainToolActivity activity = Robolectric.buildActivity(MainToolActivity.class).setup().get();

		assertEquals("已用内存 624M", text(activity.findViewById(R.id.main_mem_used)));
		assertEquals("总内存 1024M", text(activity.findViewById(R.id.main_mem_total)));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void accelerateKillsAllButTheWhitelistAndShowsTheResult() throws Exception {
		List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>();
		running.add(runningApp("com.example.game", 2001));
		running.add(runningApp("com.example.chat", 2002));
		shadowOf(am).setProcesses(running);
		Tools.saveSprStr(app, "com.example.chat", "1");
		MainToolActivity activity = Robolectric.buildActivity(MainToolActivity.class).setup().get();

		activity.findViewById(R.id.main_accelerate).performClick();
		ShadowActivity shadow = shadowOf(activity);
		for (int i = 0; i < 400 && shadow.peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent result = shadow.getNextStartedActivity();

		assertEquals(MainResultActivity.class.getName(), result.getComponent().getClassName());
		// the whitelisted chat, after the game in the list, is not the last one killed
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		MainResultActivity screen = Robolectric.buildActivity(MainResultActivity.class, result).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("50M", text(screen.findViewById(R.id.result_mem_data)));
		assertEquals("1个", text(screen.findViewById(R.id.result_process_data)));
	}

	@Test
	public void entriesOpenTheirScreensAndPrivacyShowsNewMessages() {
		Tools.saveSprBoolean(app, "receive message", true);
		MainToolActivity activity = Robolectric.buildActivity(MainToolActivity.class).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_secret_new).getVisibility());
		activity.findViewById(R.id.main_secret).performClick();
		assertEquals(SecretActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.main_more).performClick();
		assertEquals(MoreActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private RunningAppProcessInfo runningApp(String pkg, int pid) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, pid, new String[] { pkg });
		process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		return process;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
