package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;

/**
 * 主界面：内存状态、一键加速和各功能入口
 */
public class MainToolActivity extends Activity {
	/** 从通知栏等处打开时，Intent 中说明来源的键 */
	public static final String OPEN_FROM = "open_from";
}
