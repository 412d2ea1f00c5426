package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowProcessMemory.class)
public class BlowActivityTest {

	private Application app;
	private ActivityManager am;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.runningApps(app, "com.example.game");
		am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** The microphone hears a tone of the given amplitude. */
	private static void microphone(final short amplitude) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
				}
				return size;
			}
		});
	}

	private static String text(BlowActivity blow, int id) {
		return ((TextView) blow.findViewById(id)).getText().toString();
	}

	@Test
	public void loudBlowAcceleratesAndSaysItsLevel() throws Exception {
		microphone((short) 32000);
		BlowActivity blow = Robolectric.buildActivity(BlowActivity.class).setup().get();
		Host.waitFor(() -> text(blow, R.id.tv_blow_result).length() > 0);

		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.blow_array_3))
				.contains(text(blow, R.id.tv_blow_words)));
		long[] info = Tools.getOffLineBlowInfo(app);
		assertEquals(1, info[0]);
		assertEquals(100, info[1]);
		assertTrue(text(blow, R.id.tv_blow_line).contains("长春"));
	}

	@Test
	public void silenceDoesNothing() throws Exception {
		microphone((short) 0);
		BlowActivity blow = Robolectric.buildActivity(BlowActivity.class).setup().get();
		Host.waitFor(() -> text(blow, R.id.tv_blow_words).length() > 0);

		assertEquals(app.getString(R.string.blow_none), text(blow, R.id.tv_blow_words));
		assertNull(shadowOf(am).getBackgroundPackage());
		assertEquals(0, Tools.getOffLineBlowInfo(app)[0]);
	}
}
