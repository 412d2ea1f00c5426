package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.model.RecordManager;
import com.brarelix.MobileAcceleration_V5.model.SmsMng;
import com.brarelix.MobileAcceleration_V5.model.SmsOutReceiver;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.SystemOptimizer.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		PrivacyHost.setUp();
		app = RuntimeEnvironment.getApplication();
		SecretActivityTest.addContact(app, 5, "Alice", "13800000001");
		SecretActivityTest.makePrivate(app, 5, "Alice", "13800000001");
	}

	private void sms(String address, String body, long date, int type) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("type", type);
		app.getContentResolver().insert(SmsMng.SMS_URI, v);
	}

	private PersonalActivity open(Intent i) {
		i.setClass(app, PersonalActivity.class);
		i.putExtra(PersonalActivity.ADDR_ID, 5L);
		return Robolectric.buildActivity(PersonalActivity.class, i).setup().get();
	}

	private ListView list(Activity a, int page) {
		View v = ((ScrollLayout) a.findViewById(R.id.media_scrolllayout)).getChildAt(page);
		return (ListView) v.findViewById(R.id.person_sms_list);
	}

	@Test
	public void showsTheContactsSmsAndCallsTakenFromThePublicStores() throws Exception {
		sms("13800000001", "在吗", 1000, 1);
		sms("13800000001", "在", 2000, 2);
		sms("13900000002", "别人的", 3000, 1);
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, "13800000001");
		v.put(CallLog.Calls.DATE, 4000L);
		v.put(CallLog.Calls.DURATION, 30);
		v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);

		PersonalActivity p = open(new Intent());
		final ListView sms = list(p, 0);
		final ListView rec = list(p, 1);
		Host.waitFor(() -> sms.getAdapter().getCount() == 2 && rec.getAdapter().getCount() == 1);
		assertEquals("短信记录(2)", ((TextView) p.findViewById(R.id.media_show_btn)).getText().toString());
		assertEquals("通话记录(1)", ((TextView) p.findViewById(R.id.media_hide_btn)).getText().toString());
		View first = sms.getAdapter().getView(0, null, sms);
		assertEquals("Alice:", ((TextView) first.findViewById(R.id.item_sms_adr)).getText().toString());
		assertEquals("在吗", ((TextView) first.findViewById(R.id.item_sms_context)).getText().toString());
		assertEquals("呼入", ((TextView) rec.getAdapter().getView(0, null, rec).findViewById(R.id.item_rec_status)).getText().toString());
		assertEquals(1, PrivacyHost.count(app, "content://sms", null));
		assertEquals(0, PrivacyHost.count(app, "content://call_log/calls", null));
	}

	private void sentResult(int code) {
		TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		Intent i = shadowOf(sent.getSentIntent()).getSavedIntent();
		app.sendOrderedBroadcast(i, null, null, null, code, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsAnSmsAndKeepsItOnlyWhenSent() throws Exception {
		PersonalActivity p = open(new Intent());
		final ListView sms = list(p, 0);
		final View loading = p.findViewById(R.id.person_sms_progressBar);
		Host.waitFor(() -> loading.getVisibility() != View.VISIBLE);
		EditText text = (EditText) p.findViewById(R.id.person_sms_send_text);

		text.setText("晚上见");
		p.findViewById(R.id.person_sms_send_btn).performClick();
		TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000001", sent.getDestinationAddress());
		assertEquals("晚上见", sent.getText());
		sentResult(Activity.RESULT_OK);
		assertEquals(1, sms.getAdapter().getCount());
		assertEquals("", text.getText().toString());

		text.setText("收到吗");
		p.findViewById(R.id.person_sms_send_btn).performClick();
		sentResult(SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, sms.getAdapter().getCount());
		assertEquals("收到吗", text.getText().toString());
	}

	@Test
	public void deletesTheSelectedSms() throws Exception {
		sms("13800000001", "在吗", 1000, 1);
		PersonalActivity p = open(new Intent());
		final ListView sms = list(p, 0);
		Host.waitFor(() -> sms.getAdapter().getCount() == 1);
		p.findViewById(R.id.btn_secret_edit).performClick();
		sms.getAdapter().getView(0, null, sms).findViewById(R.id.item_sms_select).performClick();
		((View) sms.getParent().getParent()).findViewById(R.id.person_sms_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_secret_dialog_ok).performClick();
		assertEquals(0, sms.getAdapter().getCount());

		final PersonalActivity again = open(new Intent());
		final View loading = again.findViewById(R.id.person_sms_progressBar);
		Host.waitFor(() -> loading.getVisibility() != View.VISIBLE);
		assertEquals(0, list(again, 0).getAdapter().getCount());
	}

	@Test
	public void closedItLeavesNeitherManagerHoldingItsHandler() throws Exception {
		Intent i = new Intent(app, PersonalActivity.class).putExtra(PersonalActivity.ADDR_ID, 5L);
		ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class, i).setup();
		final View loading = c.get().findViewById(R.id.person_sms_progressBar);
		Host.waitFor(() -> loading.getVisibility() != View.VISIBLE);
		c.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(SmsMng.getInstance(app), "mOb"));
		assertNull(ReflectionHelpers.getField(RecordManager.getInstance(app), "mOb"));
	}

	@Test
	public void callsTheContactBackFromTheCallList() throws Exception {
		PersonalActivity p = open(new Intent().putExtra(PersonalActivity.FROM_NOTI_SMS, false));
		final ListView rec = list(p, 1);
		final View loading = ((View) rec.getParent()).findViewById(R.id.person_sms_progressBar);
		Host.waitFor(() -> loading.getVisibility() != View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		((View) rec.getParent().getParent()).findViewById(R.id.person_sms_delete_btn).performClick();
		Intent call = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void aNewSmsFromAPrivateContactIsTakenAndNotified() throws Exception {
		app.getContentResolver().registerContentObserver(SmsMng.SMS_URI, true,
				new SmsOutReceiver(new Handler(Looper.getMainLooper()), app));
		sms("13800000001", "新消息", 5000, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, PrivacyHost.count(app, "content://sms", null));
		assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("receive message", false));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent noti = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PasswordActivity.class.getName(), noti.getComponent().getClassName());

		PasswordActivity pass = Robolectric.buildActivity(PasswordActivity.class, noti).setup().get();
		Intent next = shadowOf(pass).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5L, next.getLongExtra(PersonalActivity.ADDR_ID, 0));
		assertTrue(next.getBooleanExtra(PersonalActivity.FROM_NOTI_SMS, false));
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, next).setup().get();
		final ListView sms = list(p, 0);
		Host.waitFor(() -> sms.getAdapter().getCount() == 1);
	}
}
