package com.brarelix.MobileAcceleration_V5.model;

import android.app.Activity;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.text.format.Formatter;

import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.tool.Tools;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 查询应用大小的回调：把结果写入列表中对应包名的 AppMessage，每个结果计数减一
 */
public class PkgSizeObserver extends IPackageStatsObserver.Stub {
	private CountDownLatch count;
	private Activity ac;
	private List<AppMessage> apps;

	public PkgSizeObserver(CountDownLatch count, Activity ac, List<AppMessage> apps) {
		this.count = count;
		this.ac = ac;
		this.apps = apps;
	}

	public void invokeGetPkgSize(String pkgName, PackageManager pm) {
		Tools.queryPacakgeSize(pkgName, pm, this);
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		if (succeeded && pStats != null) {
			long total = pStats.cacheSize + pStats.dataSize + pStats.codeSize;
			synchronized (apps) {
				for (AppMessage app : apps) {
					if (pStats.packageName.equals(app.getPkgName())) {
						app.setAppSize(total);
						app.size = Formatter.formatFileSize(ac, total);
					}
				}
			}
		}
		count.countDown();
	}
}
