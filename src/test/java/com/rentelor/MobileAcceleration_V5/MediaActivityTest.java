package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.SystemOptimizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
	private Application app;
	private File dir;
	private File pic;
	private MediaActivity media;

	/** a picture on the SD card, known to the media store, opened from the privacy space */
	@Before
	public void setUp() throws Exception {
		PrivacyHost.setUp();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		pic = new File(dir, "a.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		ContentValues v = new ContentValues();
		v.put("_id", 7);
		v.put("_data", pic.getPath());
		v.put("_size", 3);
		v.put("date_added", 1000);
		v.put("_display_name", "a.jpg");
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);

		SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
		final ListView kinds = (ListView) ((ScrollLayout) secret.findViewById(R.id.secret_scrolllayout)).getChildAt(0);
		Host.waitFor(() -> kinds.getAdapter().getCount() == 2);
		TextView label = (TextView) kinds.getAdapter().getView(0, null, kinds).findViewById(R.id.item_his_label);
		assertEquals("图片(1)", label.getText().toString());
		kinds.performItemClick(null, 0, 0);
		Intent i = shadowOf(secret).getNextStartedActivity();
		media = Robolectric.buildActivity(MediaActivity.class, i).setup().get();
	}

	/** selects the first file of the page's list */
	private void selectFirst(int page) {
		ExpandableListView list = (ExpandableListView) ((ScrollLayout) media.findViewById(R.id.media_scrolllayout))
				.getChildAt(page).findViewById(R.id.media_exp_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(1, a.getGroupCount());
		a.getChildView(0, 0, true, null, list).findViewById(R.id.item_m_select).performClick();
	}

	private int stored() {
		return PrivacyHost.count(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), null);
	}

	@Test
	public void hidesAPictureAndShowsItAgain() throws Exception {
		selectFirst(0);
		media.findViewById(R.id.hide_btn).performClick();
		File hidden = new File(dir, ".a.jpgs");
		assertFalse(pic.exists());
		assertTrue(hidden.exists());
		Host.waitFor(() -> stored() == 0);
		assertEquals("已隐藏图片(1)", ((TextView) media.findViewById(R.id.media_hide_btn)).getText().toString());

		media.findViewById(R.id.media_hide_btn).performClick();
		selectFirst(1);
		media.findViewById(R.id.hide_btn).performClick();
		assertTrue(pic.exists());
		assertFalse(hidden.exists());
		Host.waitFor(() -> stored() == 1);
		assertEquals("未隐藏图片(1)", ((TextView) media.findViewById(R.id.media_show_btn)).getText().toString());
	}

	@Test
	public void deletesASelectedPicture() throws Exception {
		media.findViewById(R.id.delete_btn).performClick();
		assertEquals(null, ShadowDialog.getLatestDialog());
		selectFirst(0);
		media.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_secret_dialog_ok).performClick();
		assertFalse(pic.exists());
		Host.waitFor(() -> stored() == 0);
	}
}
