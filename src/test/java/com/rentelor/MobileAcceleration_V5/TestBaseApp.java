package com.rentelor.MobileAcceleration_V5;

import java.io.File;

/**
 * The test host's application (Robolectric takes it in place of BaseApp): the phone it stands in for has no root.
 * Root scripts are written to the app's bin/i.sh and run with su; a folder in that place keeps them from running
 * on the machine that runs the tests.
 */
public class TestBaseApp extends BaseApp {
	@Override
	public void onCreate() {
		super.onCreate();
		new File(getDir("bin", 0), "i.sh").mkdirs();
	}
}
