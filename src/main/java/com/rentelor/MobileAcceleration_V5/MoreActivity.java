/*
 * Shows a "More" screen with a custom title bar, the app's version name, and buttons to check for
 * updates, open this app's store page and open the about screen. It logs an open event and
 * forwards resume and pause to the analytics agent and to the banner if one is set. A remote
 * config parameter is compared with the channel name declared in the manifest meta-data through
 * checkGoApk and isChannelStatus. The handler sets the new-version marker's visibility from
 * haveNewVersion.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.SpaceApi;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.view.BannerAd;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends Activity implements View.OnClickListener {
	private boolean haveNewVersion = false;
	FrameLayout adLayout;
	private View iv_new_app;
	BannerAd mNewBanner;
	/**
	 * The message content is ignored; every message just applies haveNewVersion to the marker
	 * view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (haveNewVersion) {
					iv_new_app.setVisibility(View.VISIBLE);
				} else {
					iv_new_app.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window being created.
		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; setFeatureInt then fills it
		// with the title layout after content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_more);
		MobclickAgent.onEvent(getApplicationContext(), "moreopen");
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.more));
		TextView tv_app_vname = (TextView) findViewById(R.id.tv_app_vname);
		String appVersion = Tools.getAppVersionName(this);
		tv_app_vname.setText(appVersion);
		iv_new_app = findViewById(R.id.iv_new_app);
		View btn_feedback = findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(this);
		View btn_update = findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		View btn_appcommon = findViewById(R.id.btn_appcommon);
		btn_appcommon.setOnClickListener(this);
		View btn_about = findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);

		// ad
		String adstutas = MobclickAgent.getConfigParams(this, "disapp");
		// 先判断ad参数
		if (adstutas.equals("0")) {
		} else {
			if (!checkGoApk(adstutas)) {
			}
		}

		adLayout = (FrameLayout) findViewById(R.id.ads_about);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the UMENG_CHANNEL manifest meta-data and lower-cases it before comparing. With no
	 * channel it returns true only when the parameter is "0". Missing package info or meta-data
	 * gives false.
	 */
	private boolean checkGoApk(String adstutas) {
		ApplicationInfo app;
		try {
			app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (app != null && app.metaData != null) {
				Bundle metaData = app.metaData;
				Object channel = null;
				try {
					channel = metaData.get("UMENG_CHANNEL");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (channel != null) {
					String channelName = channel.toString().toLowerCase();
					return isChannelStatus(channelName, adstutas);
				}
				if (adstutas.equals("0")) {
					return true;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Returns true only when the channel is one of the five listed names and the parameter string
	 * does not contain it. Because contains matches substrings, a parameter of "x,y" gives false
	 * for channel "x", while "y" alone gives true. An empty or unlisted channel gives false.
	 */
	public boolean isChannelStatus(String channelName, String adstutas) {
		boolean result = false;
		if (!TextUtils.isEmpty(channelName)) {
			if (channelName.equals("baidu")) {
				if (adstutas.contains("baidu")) {
					result = false;
				} else {
					result = true;
				}
			} else if (channelName.equals("360")) {
				if (adstutas.contains("360")) {
					result = false;
				} else {
					result = true;
				}
			} else if (channelName.equals("huawei")) {
				if (adstutas.contains("huawei")) {
					result = false;
				} else {
					result = true;
				}
			} else if (channelName.equals("gfan")) {
				if (adstutas.contains("gfan")) {
					result = false;
				} else {
					result = true;
				}
			} else if (channelName.equals("oppo")) {
				if (adstutas.contains("oppo")) {
					result = false;
				} else {
					result = true;
				}
			}
		}

		return result;

	}

	private void toUmengFeedBack() {
	}

	private void toUmengUpdate() {
	}

	/**
	 * Any failure here, such as no app handling the market URI, is swallowed, so the tap simply
	 * does nothing.
	 */
	private void toAppMarket() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void toAboutUs() {
		Intent intent = new Intent(this, AboutUs.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The feedback button is also routed here but falls to default.
		switch (v.getId()) {
		case R.id.btn_update:
			SpaceApi.checkRun(this, true);
			break;
		case R.id.btn_appcommon:
			toAppMarket();
			break;
		case R.id.btn_about:
			toAboutUs();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// The banner resumes before super.onResume and pauses after super.onPause.
		if (mNewBanner != null) {
			mNewBanner.onResume();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (mNewBanner != null) {
			mNewBanner.onPause();
		}
		MobclickAgent.onPause(this);
	};

	/**
	 * checkChannel returns false when the manifest channel equals one of these names, and true
	 * otherwise, including when the meta-data is missing.
	 */
	private String[] mStrList = new String[] { "hiapk", "3gqq", "goapk", "goapk", "wandoujia", "waptw" };

	private boolean checkChannel() {
		ApplicationInfo app;
		try {
			app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (app != null && app.metaData != null) {
				Bundle metaData = app.metaData;

				// 从AndroidManifest.xml中获取app的渠道
				Object channelObj = null;
				try {
					channelObj = metaData.get("UMENG_CHANNEL");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (channelObj != null) {
					String channel = channelObj.toString().toLowerCase();
					for (String s : mStrList) {
						if (s.equals(channel)) {
							return false;
						}
					}
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
}
