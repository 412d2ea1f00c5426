package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.model.AddressHelper;
import com.brarelix.MobileAcceleration_V5.model.AddressHelper.AdrItem;
import com.brarelix.MobileAcceleration_V5.model.RecordManager;
import com.brarelix.MobileAcceleration_V5.model.SmsMng;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.SystemOptimizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecretActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		PrivacyHost.setUp();
		app = RuntimeEnvironment.getApplication();
		addContact(app, 5, "Alice", "13800000001");
		addContact(app, 6, "Bob", "13900000002");
	}

	static void addContact(Application app, long id, String name, String phone) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("display_name", name);
		v.put("sort_key", name);
		v.put("contact_id", id);
		v.put("data1", phone);
		app.getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), v);
	}

	/** makes the contact private as SecretSearchActivity does */
	static AddressHelper makePrivate(Application app, long id, String name, String phone) throws Exception {
		final AddressHelper adrs = AddressHelper.getInstance(app);
		List<AdrItem> l = new ArrayList<AdrItem>();
		l.add(new AdrItem(id, name, name));
		// stored, and the contact's SMS and calls moved, once the observers hear of it
		final boolean[] stored = { false };
		Handler ob = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				stored[0] |= msg.what == AddressHelper.GET_SELECTED_LSIT;
			}
		};
		adrs.registOb(ob);
		adrs.addSelectAdrs(l);
		Host.waitFor(() -> stored[0]);
		adrs.unregistOb(ob);
		return adrs;
	}

	/** one received SMS and one incoming call of the number in the phone's stores */
	static void smsAndCall(Application app, String phone) {
		ContentValues v = new ContentValues();
		v.put("address", phone);
		v.put("body", "在吗");
		v.put("date", 1000L);
		v.put("type", 1);
		app.getContentResolver().insert(SmsMng.SMS_URI, v);
		v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, phone);
		v.put(CallLog.Calls.DATE, 2000L);
		v.put(CallLog.Calls.DURATION, 30);
		v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	@Test
	public void addingAContactFromTheSearchMakesItPrivate() throws Exception {
		smsAndCall(app, "13800000001");
		smsAndCall(app, "13900000002");
		SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
		secret.findViewById(R.id.secret_friend_delete_btn).performClick();
		Intent i = shadowOf(secret).getNextStartedActivity();
		assertEquals(SecretSearchActivity.class.getName(), i.getComponent().getClassName());

		SecretSearchActivity search = Robolectric.buildActivity(SecretSearchActivity.class, i).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.secret_search_list);
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		((EditText) search.findViewById(R.id.secret_search_text)).setText("bo");
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		search.findViewById(R.id.secret_search_add).performClick();

		final ListView friends = (ListView) secret.findViewById(R.id.secret_friend_list);
		Host.waitFor(() -> friends.getAdapter().getCount() == 1);
		TextView name = (TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.item_friend_name);
		assertEquals("Bob", name.getText().toString());
		// Bob's SMS and call leave the phone's stores at once; Alice's stay
		assertEquals(0, PrivacyHost.count(app, "content://sms", "address = '13900000002'"));
		assertEquals(0, PrivacyHost.count(app, "content://call_log/calls", "number = '13900000002'"));
		assertEquals(1, PrivacyHost.count(app, "content://sms", null));
		assertEquals(1, PrivacyHost.count(app, "content://call_log/calls", null));
	}

	@Test
	public void cancellingPrivacyPutsSmsAndCallsBack() throws Exception {
		AddressHelper adrs = makePrivate(app, 5, "Alice", "13800000001");
		smsAndCall(app, "13800000001");
		SmsMng.getInstance(app).hideSms();
		RecordManager.getInstance(app).hideRec();
		assertEquals(0, PrivacyHost.count(app, "content://sms", null));
		assertEquals(0, PrivacyHost.count(app, "content://call_log/calls", null));

		SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
		final ListView friends = (ListView) secret.findViewById(R.id.secret_friend_list);
		Host.waitFor(() -> friends.getAdapter().getCount() == 1);
		secret.findViewById(R.id.btn_secret_edit).performClick();
		friends.getAdapter().getView(0, null, friends).performClick();
		secret.findViewById(R.id.secret_friend_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_secret_dialog_ok).performClick();

		assertEquals(0, friends.getAdapter().getCount());
		assertEquals(1, PrivacyHost.count(app, "content://sms", "address = '13800000001' AND body = '在吗'"));
		assertEquals(1, PrivacyHost.count(app, "content://call_log/calls", "number = '13800000001' AND duration = 30"));
		assertNull(adrs.getAdr("13800000001"));
	}

	private void install(String pkg, String label, Intent handles) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(p);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
		if (handles != null) {
			ResolveInfo r = new ResolveInfo();
			r.activityInfo = new ActivityInfo();
			r.activityInfo.packageName = pkg;
			r.activityInfo.name = pkg + ".Main";
			r.activityInfo.applicationInfo = p.applicationInfo;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(handles, r);
		}
	}

	@Test
	public void listsAppsWithTracesAndOpensTheirDetails() throws Exception {
		install("com.example.search", "搜索", new Intent(Intent.ACTION_WEB_SEARCH));
		install("com.example.account", "微博", null);
		install("com.example.browser", "浏览器", new Intent(Intent.ACTION_VIEW, Uri.parse("http://")));
		AccountManager am = AccountManager.get(app);
		shadowOf(am).addAuthenticator(new AuthenticatorDescription("com.example.account", "com.example.account", 0, 0, 0, 0));
		shadowOf(am).addAccount(new Account("me", "com.example.account"));

		ActivityController<SecretActivity> controller = Robolectric.buildActivity(SecretActivity.class).setup();
		SecretActivity secret = controller.get();
		final ListView his = (ListView) ((ScrollLayout) secret.findViewById(R.id.secret_scrolllayout)).getChildAt(1);
		Host.waitFor(() -> his.getAdapter().getCount() == 3);
		String[] want = { "搜索 搜索记录", "微博 账号记录", "浏览器 浏览记录" };
		for (int n = 0; n < 3; n++) {
			android.view.View item = his.getAdapter().getView(n, null, his);
			assertEquals(want[n], ((TextView) item.findViewById(R.id.item_his_label)).getText() + " "
					+ ((TextView) item.findViewById(R.id.item_his_content)).getText());
		}

		secret.findViewById(R.id.secret_history_btn).performClick();
		his.performItemClick(null, 2, 0);
		Intent i = shadowOf(secret).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
		assertEquals("package:com.example.browser", i.getDataString());

		// back within a second: the guide is not shown, nor taken off a screen it never reached
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (android.view.View v : wm.getViews()) {
			assertFalse(v instanceof TextView);
		}
	}
}
