package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.domain.AcceleratResault;
import com.brarelix.MobileAcceleration_V5.tool.ClearBusiness;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.widget.HorizontalViewNew;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：内存状态、一键加速和各功能入口
 */
public class MainToolActivity extends Activity implements OnClickListener,
		ClearBusiness.CleanOver {

	/** 从通知栏等处打开时，Intent 中说明来源的键 */
	public static final String OPEN_FROM = "open_from";

	private ActivityManager am;
	private TextView mMemUsedTxt, mMemTotalTxt;
	private HorizontalViewNew mClearSteps;
	private View mSecretNew;

	private boolean isClearing = false;
	private boolean autoBootHasRoot = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_main_tool);
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		String from = getIntent().getStringExtra(OPEN_FROM);
		if (from != null) {
			MobclickAgent.onEvent(this, from);
		}

		// 与开机广播相同：按用户保存的值开启自动一键加速
		int acceleration_value = Tools.getSprInt(this, "auto_acceleration_value", 3);
		if (acceleration_value == 0) {
			Tools.stopAutoAccelerate(this);
		} else if (acceleration_value == 30) {
			Tools.startAutoAccelerate(this, 0, acceleration_value);
		} else {
			Tools.startAutoAccelerate(this, acceleration_value, 0);
		}

		if (!Tools.isServiceRunning(this, WorkService.class.getName())) {
			startService(new Intent(this, WorkService.class));
		}

		mMemUsedTxt = (TextView) findViewById(R.id.main_mem_used);
		mMemTotalTxt = (TextView) findViewById(R.id.main_mem_total);
		mClearSteps = (HorizontalViewNew) findViewById(R.id.main_clear_steps);
		mSecretNew = findViewById(R.id.main_secret_new);

		findViewById(R.id.main_accelerate).setOnClickListener(this);
		findViewById(R.id.main_uninstall).setOnClickListener(this);
		findViewById(R.id.main_flow).setOnClickListener(this);
		findViewById(R.id.main_secret).setOnClickListener(this);
		findViewById(R.id.main_setting).setOnClickListener(this);
		findViewById(R.id.main_more).setOnClickListener(this);

		showMemory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 私密联系人有新消息时在入口上标记
		mSecretNew.setVisibility(Tools.getSprBoolean(this, "receive message",
				false) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showMemory() {
		int totalMemory = (int) Tools.getTotalMemory(am);
		int usedMemory = totalMemory - Tools.getNowAvailMemory(am);
		mMemUsedTxt.setText(getString(R.string.main_mem_used, usedMemory));
		mMemTotalTxt.setText(getString(R.string.main_mem_total, totalMemory));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_accelerate:
			if (!isClearing) {
				isClearing = true;
				autoBootHasRoot = true;
				mClearSteps.initPosition(0);
				new ClearBusiness(this, this).doClear();
			}
			break;
		case R.id.main_uninstall:
			startActivity(new Intent(this, UninstallActivity.class));
			break;
		case R.id.main_flow:
			startActivity(new Intent(this, FlowActivity.class));
			break;
		case R.id.main_secret:
			startActivity(new Intent(this, SecretActivity.class));
			break;
		case R.id.main_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.main_more:
			startActivity(new Intent(this, MoreActivity.class));
			break;
		}
	}

	@Override
	public void showClearMemory() {
		mClearSteps.scrollToPosition(0);
	}

	@Override
	public void showClearProcess() {
		mClearSteps.scrollToPosition(1);
	}

	@Override
	public void showClearCache() {
		mClearSteps.scrollToPosition(2);
	}

	@Override
	public void showClearAutoBoot() {
		mClearSteps.scrollToPosition(3);
	}

	@Override
	public void showUnClearAutoBoot() {
		// 没有root权限，自启动项未能清理
		autoBootHasRoot = false;
		mClearSteps.scrollToPosition(3, autoBootHasRoot);
	}

	@Override
	public void showClearHistory() {
		mClearSteps.scrollToPosition(5);
	}

	@Override
	public void showAcceleration(AcceleratResault resault) {
		isClearing = false;
		showMemory();
		Intent i = new Intent(this, MainResultActivity.class);
		i.putExtra("acceleratResult", resault);
		i.putExtra("autoBootHasRoot", autoBootHasRoot);
		startActivity(i);
	}
}
