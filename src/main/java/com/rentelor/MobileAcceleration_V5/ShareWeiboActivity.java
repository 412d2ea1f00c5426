package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;

/**
 * 分享到微博的页面；这里只有 Tools 授权时读取的回调地址
 */
public class ShareWeiboActivity extends Activity {
	public static final String sinaCallBackUrl = "oob";
}
