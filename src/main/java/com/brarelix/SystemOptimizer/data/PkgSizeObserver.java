/*
 * Receives a package-size result from the system package-stats callback and copies its cache, data
 * and code sizes into the AppSize given through setApp, then has that AppSize compute its total.
 */
package com.brarelix.SystemOptimizer.data;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.brarelix.MobileAcceleration_V5.domain.AppSize;

public class PkgSizeObserver extends IPackageStatsObserver.Stub{

	private AppSize app;
	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
			throws RemoteException {
		// A result that arrives before setApp is called is dropped.
		if(app!=null){
			app.setCachesize(pStats.cacheSize);
			app.setDatasize(pStats.dataSize);
			app.setCodesize(pStats.codeSize);
			app.setTotalsize();
		}
	}

	public AppSize getApp() {
		return app;
	}

	public void setApp(AppSize app) {
		this.app = app;
	}

}
