package com.brarelix.SystemOptimizer;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 桌面开关修改亮度后，把新亮度应用到窗口上使其立即生效，然后关闭
 */
public class ScreenBrightNessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int brightness = getIntent().getIntExtra("shortcut_screen_brightness", 125);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness / 255.0f;
		getWindow().setAttributes(lp);
		finish();
	}
}
