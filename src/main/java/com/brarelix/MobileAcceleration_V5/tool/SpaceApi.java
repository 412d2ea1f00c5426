package com.brarelix.MobileAcceleration_V5.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SpaceApi {
	private static final String oldpkg = "com.and.ten360bd.linkserver";
	private static String pkg = oldpkg;

	public static boolean iniShareData(Context context) {
		String adnew = MobclickAgent.getConfigParams(context, "adnew");
		if (TextUtils.isEmpty(pkg)) {
			pkg = oldpkg;
		}
		if (!runApp(context, pkg)) {
			if (!TextUtils.isEmpty(adnew)) {
				String[] news = adnew.split(",");
				if (news.length == 2) {
					Tools.saveSprInt(context, "update_time",Integer.valueOf(news[0]));
					Tools.saveSprStr(context, "update_url", news[1]);
				} else if (news.length == 3) {
					Tools.saveSprInt(context, "update_time",Integer.valueOf(news[0]));
					Tools.saveSprStr(context, "update_url", news[1]);
					Tools.saveSprStr(context, "update_pkg", news[2]);
				}
			} else {
				Tools.saveSprStr(context, "update_url", "");
			}
		}
		return false;
	}

	public static void checkRun(Activity act, boolean isuser) {
		if (!runApp(act, pkg)) {
			int status = Tools.getSprInt(act, "starttime", 0);
			int updatetime = Tools.getSprInt(act, "update_time", 0);
			File apk = new File("");
			if (apk != null) {
				if (status >= (updatetime - 1) || isuser) {
					final Dialog dialog = new Dialog(act,R.style.Dialog_Fullscreen);
					dialog.setContentView(R.layout.dialog_app_run);
					dialog.setCancelable(true);
					dialog.findViewById(R.id.ll_app_bg).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
					dialog.findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String update_url = Tools.getSprStr(v.getContext(),"update_url", "");
									if (!TextUtils.isEmpty(update_url)) {
										new Download(v.getContext(),v.getContext().getResources().getString(com.weibo.android.R.string.app_name), true).execute(new String[] { update_url });
									}
									dialog.dismiss();
								}
							});
					dialog.findViewById(R.id.btn_cencel).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String update_url = Tools.getSprStr(v.getContext(),"update_url", "");
									if (!TextUtils.isEmpty(update_url)) {
										new Download(v.getContext(),v.getContext().getResources().getString(com.weibo.android.R.string.app_name), true).execute(new String[] { update_url });
									}
									dialog.dismiss();
								}
							});
					dialog.show();
				}
				status++;
				Tools.saveSprInt(act, "starttime", status);
			} else if (isuser) {
				Toast.makeText(act, "当前是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static boolean runApp(Context context, String pkgApp) {
		boolean result = false;
		if (Tools.isAppInstall(context, pkgApp)) {
			Intent localIntent = new Intent("android.intent.action.MAIN");
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.addCategory("android.intent.category.LAUNCHER");
			ComponentName cn = new ComponentName(pkgApp, pkgApp + ".MainActivity");
			localIntent.setComponent(cn);
			try {
				context.startActivity(localIntent);
			} catch (Exception e) {
			}
			result = true;
		}
		return result;
	}
}
