/*
 * Application subclass with no startup work beyond the default.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Application;

public class BaseApp extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
