/*
 * Floating-window settings screen with a main switch and two sub-switches, each mirrored by a
 * boolean field and stored as a preference ("show_float", "desk_float", "sound_float", all
 * defaulting to true). onCreate loads the three preferences and shows the sub-options only while
 * the main switch is on. onClick flips the field, reapplies it to the checkbox, writes the
 * preference and logs an analytics event; turning the main switch on also resets both sub-options
 * to on and starts WorkService.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

public class FloatSettingActivity extends Activity implements OnClickListener{
 
	/**
	 * These fields, not the checkbox states, decide the new value in onClick.
	 */
	boolean show_float = false;
	boolean desk_float = false;
	boolean sound_float = false;
	
	private View float_detail;
	private CheckBox checkbox_main;
	private CheckBox checkbox_desktop;
	private CheckBox checkbox_sound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and the custom title requested before
		// setContentView; setFeatureInt then loads the title layout that supplies btn_back and
		// tv_title.
		super.setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.layout_setting_float);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
		
		MobclickAgent.onEvent(getApplicationContext(), "settingfloat");
		
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FloatSettingActivity.this.finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.setting_float));
		
		
		// 三个可显示的功能开关
		show_float = Tools.getSprBoolean(this, "show_float", true);
		desk_float = Tools.getSprBoolean(this, "desk_float", true);
		sound_float = Tools.getSprBoolean(this, "sound_float", true);
		
		checkbox_main = (CheckBox) findViewById(R.id.checkbox_float_setting);
		float_detail = findViewById(R.id.ll_float_detail);
		checkbox_desktop = (CheckBox) findViewById(R.id.checkbox_float_desktop);
		checkbox_sound = (CheckBox) findViewById(R.id.checkbox_float_sound);
		
		checkbox_main.setOnClickListener(this);
		checkbox_desktop.setOnClickListener(this);
		checkbox_sound.setOnClickListener(this);
		
		checkbox_main.setChecked(show_float);
		
		// While the main switch is off, the sub-checkboxes keep their layout state, though the
		// fields still hold the stored values.
		if (show_float) {
			float_detail.setVisibility(View.VISIBLE);
			checkbox_desktop.setChecked(desk_float);
			checkbox_sound.setChecked(sound_float);
		} else {
			float_detail.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox_float_setting:
			// The new value comes from the field, e.g. true becomes false; setChecked afterwards
			// makes the checkbox agree with it.
			if (show_float) {
				show_float = false;
				float_detail.setVisibility(View.INVISIBLE);
				MobclickAgent.onEvent(getApplicationContext(), "floatoff");
			} else {
				show_float = true;
				float_detail.setVisibility(View.VISIBLE);
				// 悬浮窗打开后默认显示全部功能
				checkbox_desktop.setChecked(true);
				// Both sub-preferences are written as true before the main preference is saved
				// below.
				Tools.saveSprBoolean(this, "desk_float", true); 
				checkbox_sound.setChecked(true);
				Tools.saveSprBoolean(this, "sound_float", true); 
				
				// Only the switch-on path starts WorkService; switching off only writes the
				// preference.
				Intent floatServiceIntent = new Intent(this, WorkService.class);
				startService(floatServiceIntent);
				
				MobclickAgent.onEvent(getApplicationContext(), "floaton");
			}
			checkbox_main.setChecked(show_float);
			Tools.saveSprBoolean(this, "show_float", show_float); 
			break;
		case R.id.checkbox_float_desktop:
			if (desk_float) {
				desk_float = false;
				MobclickAgent.onEvent(getApplicationContext(), "float_deskonly_off");
			} else {
				desk_float = true;
				MobclickAgent.onEvent(getApplicationContext(), "float_deskonly_on");
			}
			checkbox_desktop.setChecked(desk_float);
			Tools.saveSprBoolean(this, "desk_float", desk_float);
			break;
		case R.id.checkbox_float_sound:
			if (sound_float) {
				sound_float = false;
				MobclickAgent.onEvent(getApplicationContext(), "float_sound_off");
			} else {
				sound_float = true;
				MobclickAgent.onEvent(getApplicationContext(), "float_sound_on");
			}
			checkbox_sound.setChecked(sound_float);
			Tools.saveSprBoolean(this, "sound_float", sound_float);
			break;
		}
	}
	

	@Override
	protected void onResume() {

		super.onResume();

		// Paired with MobclickAgent.onPause so analytics sessions open and close with the screen.
		MobclickAgent.onResume(this);

	}
	

	@Override
	protected void onPause() {

		super.onPause();

		MobclickAgent.onPause(this);

	}
}
