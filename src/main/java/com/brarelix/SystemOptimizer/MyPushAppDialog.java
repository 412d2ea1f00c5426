package com.brarelix.SystemOptimizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.brarelix.MobileAcceleration_V5.tool.Download;
import com.brarelix.SystemOptimizer.tool.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class MyPushAppDialog extends Activity {
	public static String FLAG_FORCE_DOWNLOAD = "download app";
	public static String PUSH_APP_PACKAGENAME = "com.brarelix.MobileAcceleration_V5";
	public static String FLAG_FORCE_URL = "download url";
	public static int NOTI_ID = 6402;
	private String MANAGER_URL = "https://ads.example/apps/downloadCount/135";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否下载推荐程序
		Intent msgInt = getIntent();
		if (msgInt != null
				&& msgInt.getBooleanExtra(FLAG_FORCE_DOWNLOAD, false)) {
			MobclickAgent.onEvent(this, "huituixiazai");

			int select = msgInt.getIntExtra(FLAG_FORCE_URL, 0);
			switch (select) {
			case 1:
				testload();
				break;

			case 2:
				msgload();
				break;
			default:
				downloadApp();
				break;
			}

			finish();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myappdialog);
		MobclickAgent.onEvent(this, "hutuitanchuangtongji");

		View fl_myappcontent = findViewById(R.id.fl_myappcontent);
		View view_close_dialog = findViewById(R.id.view_close_dialog);
		view_close_dialog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View view_download_app = findViewById(R.id.view_download_app);
		view_download_app.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				

				MobclickAgent.onEvent(MyPushAppDialog.this, "huituixiazai");
				downloadApp();

				finish();
			}
		});

		fl_myappcontent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				downloadApp();
				finish();
			}
		});
		
		//记录今天已经弹出了提示框
		int curDay = new Date().getDay();
		Tools.saveSprInt(this, "config", "showappdialogday", curDay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 下载推广应用
	 */
	private void downloadApp() {
		// 设置标志已经显示了推广框
		Tools.saveSprBoolean(getApplicationContext(), "config",
				"showmyappdialog", true);
		// 下载推广应用
		new Download(getApplicationContext(), "安卓系统管家.apk", 6530)
				.execute(MANAGER_URL);

	}
	
	/**
	 * 下载推广应用
	 */
	private void testload() {
		// 下载推广应用
		new Download(getApplicationContext(), "ok.apk", NOTI_ID)
				.execute("https://ugame.uc.cn/index.php?action=Public&method=download&cid=7051&pid=2416");
	}
	/**
	 * 下载推广应用
	 */
	private void msgload() {
		// 下载推广应用
		new Download(getApplicationContext(), "123.apk", NetConnStateChangeReceiver.MESSAGE_ID)
				.execute("https://ads.example/apps/downloadCount/247");
	}
}
