/*
 * Shows an about screen inside a custom title bar. onCreate sets the theme, requests the
 * custom-title window feature, inflates the content and title layouts, then wires the back button
 * and title text, shows the app version name, and makes this activity the click listener for two
 * link buttons. onClick opens the matching web profile with an ACTION_VIEW intent. onResume and
 * onPause report the screen to the analytics agent.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

public class AboutUs extends Activity implements View.OnClickListener{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the window is built.
		setTheme(com.brarelix.SystemOptimizer.R.style.title_bar);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if a feature is
		// requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(com.brarelix.SystemOptimizer.R.layout.layout_aboutus);
		Window w = this.getWindow();
		// The title layout is inflated here, so btn_back and tv_title can only be found after this
		// call.
		w.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,com.brarelix.SystemOptimizer.R.layout.layout_title);
		
		//返回键监听
		View btn_back = findViewById(com.brarelix.SystemOptimizer.R.id.btn_back);
		// The button is made visible here and only finishes this activity, returning to whichever
		// screen started it.
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUs.this.finish();
			}
		});
		//标题设计
		TextView tv_title = (TextView) findViewById(com.brarelix.SystemOptimizer.R.id.tv_title);
		tv_title.setText(getString(com.brarelix.SystemOptimizer.R.string.about));
		
		//应用程序版本显示
		String appVersion = Tools.getAppVersionName(this);
		TextView tv_appvname = (TextView) findViewById(com.brarelix.SystemOptimizer.R.id.tv_appvname);
		tv_appvname.setText(appVersion);
		
		//初始化按钮点击事件
		View btn_tosinaweibo = findViewById(com.brarelix.SystemOptimizer.R.id.btn_tosinaweibo);
		View btn_totencentweibo = findViewById(com.brarelix.SystemOptimizer.R.id.btn_totencentweibo);
		btn_tosinaweibo.setOnClickListener(this);
		btn_totencentweibo.setOnClickListener(this);
		
		//获取底部布局
		FrameLayout layout = (FrameLayout) findViewById(com.brarelix.SystemOptimizer.R.id.rl_about_bottom);
	}

	
	@Override
	public void onClick(View v) {
		// Dispatch goes by view id, and clicks from any other view fall through with no effect.
		switch (v.getId()) {
			case com.brarelix.SystemOptimizer.R.id.btn_tosinaweibo:
			{
				Uri sinaUri = Uri.parse("http://microblog-one.example/u/1000000001");
				Intent sinaIntent = new Intent(Intent.ACTION_VIEW,sinaUri);
				startActivity(sinaIntent);
				break;
			}
			case com.brarelix.SystemOptimizer.R.id.btn_totencentweibo:
			{
				Uri tencentUri = Uri.parse("http://microblog-two.example/sampleuser");
				Intent tencentIntent = new Intent(Intent.ACTION_VIEW,tencentUri);
				startActivity(tencentIntent);
				break;
			}
		}
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onResume() {
		super.onResume();
		// Each analytics resume here pairs with the pause in onPause, so the session stays
		// balanced.
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
