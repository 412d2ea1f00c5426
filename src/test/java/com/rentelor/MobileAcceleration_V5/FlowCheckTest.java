package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.model.SmsMng;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.brarelix.flowcheck.FlowCheckServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/** FlowActivity's operator check: query SMS out, the reply through the stand-in flow-check server. */
@RunWith(RobolectricTestRunner.class)
public class FlowCheckTest {

	/** The phone's SMS store. */
	public static class SmsProvider extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key autoincrement, address text, body text, date integer, type integer)");
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
			return db.query("sms", p, s, a, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues v) {
			long id = db.insert("sms", null, v);
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		public int delete(Uri uri, String s, String[] a) {
			return db.delete("sms", s, a);
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		java.lang.reflect.Field f = SmsMng.class.getDeclaredField("singleton");
		f.setAccessible(true);
		f.set(null, null);
		server = FlowCheckServer.start(0);
		System.setProperty("flowcheck.url", "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/android/v1/androidsms/check_sms/?n=");
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(inService);
		Tools.saveSprLong(app, "Flow_Month_Meal", 100L << 20);
		Tools.saveSprBoolean(app, "Flow_User_INIT", true);
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("flowcheck.url");
		SignalWatcher.getInstance(app).close();
	}

	/** Sends the check from FlowActivity, then the operator answers with reply. */
	private Activity checkWithReply(String reply) throws Exception {
		Activity a = Robolectric.buildActivity(FlowActivity.class).setup().get();
		a.findViewById(R.id.btn_flow_checked).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.meal_btn_next).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sms.getDestinationAddress());
		assertEquals("CXLL", sms.getText());

		ContentValues v = new ContentValues();
		v.put("address", "10086");
		v.put("body", reply);
		v.put("date", System.currentTimeMillis());
		v.put("type", 1);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		for (int i = 0; i < 300 && Tools.getSprLong(app, "check send", 0) > 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static String shown(Activity a, int value, int label) {
		return ((TextView) a.findViewById(value)).getText() + "" + ((TextView) a.findViewById(label)).getText();
	}

	@Test
	public void operatorReplyEndsInUsedAndLeft() throws Exception {
		Activity a = checkWithReply("尊敬的客户，您本月已使用GPRS流量35.20MB，剩余套餐内流量64.80MB。");
		for (int i = 0; i < 300 && Tools.getSprLong(app, "Flow_User_Old_Used_Flow", 0) == 0; i++) {
			Thread.sleep(10);
		}
		SignalWatcher.getInstance(app).sendFlowDataCheck();
		ShadowLooper.idleMainLooper();
		assertEquals("35.20M", shown(a, R.id.tv_month_flow, R.id.tv_month_flow_lable));
		assertEquals("64.80M", shown(a, R.id.tv_surplus_flow, R.id.tv_surplus_flow_lable));
	}

	@Test
	public void aCheckLeftByBackInManualModeOpensAgainInAutoMode() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		Activity a = Robolectric.buildActivity(FlowActivity.class).setup().get();
		a.findViewById(R.id.btn_flow_checked).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.meal_set_auto_btn).performClick();
		d.cancel();
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.btn_flow_checked).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.meal_btn_next).performClick();
		assertEquals("CXLL", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void unreadableReplyGivesTheFailureMessage() throws Exception {
		checkWithReply("您好，您的查询请求已受理，请稍候。");
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.meal_set_used_title);
		assertEquals(app.getString(R.string.flow_check_search_failed), msg.getText().toString());
	}
}
