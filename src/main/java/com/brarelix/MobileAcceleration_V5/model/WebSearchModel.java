package com.brarelix.MobileAcceleration_V5.model;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 留有用户痕迹的应用：搜索记录（网页搜索应用）、账号（已登录账号的应用）和浏览记录（浏览器）。
 */
public class WebSearchModel {
	public static final int REFRESH_HIS_LIST = 10104;

	private Context mContext;
	private Handler mOb = null;
	private List<HisDetail> mHisList = new ArrayList<HisDetail>();

	public WebSearchModel(Context c) {
		mContext = c.getApplicationContext();
	}

	public void registOb(Handler ob) {
		mOb = ob;
	}

	public List<HisDetail> getHisList() {
		return mHisList;
	}

	public void clearData() {
		mHisList = new ArrayList<HisDetail>();
		mOb = null;
	}

	/** 重新查找这些应用，然后通知观察者（10104） */
	public void refreshHisList() {
		new Thread() {
			public void run() {
				PackageManager pm = mContext.getPackageManager();
				List<HisDetail> list = new ArrayList<HisDetail>();
				for (ResolveInfo r : pm.queryIntentActivities(new Intent(Intent.ACTION_WEB_SEARCH), 0)) {
					add(list, r.activityInfo.packageName, 2);
				}
				AccountManager am = AccountManager.get(mContext);
				for (AuthenticatorDescription d : am.getAuthenticatorTypes()) {
					if (am.getAccountsByType(d.type).length > 0) {
						add(list, d.packageName, 1);
					}
				}
				Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
				for (ResolveInfo r : pm.queryIntentActivities(web, 0)) {
					add(list, r.activityInfo.packageName, 0);
				}
				mHisList = list;
				Handler h = mOb;
				if (h != null) {
					h.sendEmptyMessage(REFRESH_HIS_LIST);
				}
			}
		}.start();
	}

	private void add(List<HisDetail> list, String pkg, int type) {
		for (HisDetail h : list) {
			if (h.mPkgName.equals(pkg)) {
				return;
			}
		}
		try {
			PackageManager pm = mContext.getPackageManager();
			HisDetail h = new HisDetail();
			h.mPkgName = pkg;
			h.mName = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
			h.mIcon = pm.getApplicationIcon(pkg);
			h.mType = type;
			list.add(h);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public static class HisDetail {
		public String mPkgName;
		public String mName;
		public Drawable mIcon;
		/** 2 搜索记录，1 账号，其他为浏览记录 */
		public int mType;
	}
}
