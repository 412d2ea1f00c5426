/*
 * Sums the cache size of every installed package on a background thread and passes the total,
 * shifted to KB, to a GetSizeListener. It starts one asynchronous size query per package, each
 * with its own PkgSizeObserver and AppSize. It then polls until every AppSize reports isGet before
 * summing.
 */
package com.brarelix.SystemOptimizer.thread;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brarelix.MobileAcceleration_V5.domain.AppSize;
import com.brarelix.SystemOptimizer.data.PkgSizeObserver;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//获取手机内所有应用程序缓存大小，获取成功后回调告诉监听器当前大小
public class ThreadGetAppSize extends Thread {
	private GetSizeListener listener;
	private Context context;
	/**
	 * Stays -1 when there is no context or no package, and the listener then receives -1.
	 */
	private long totalSize = -1;

	public ThreadGetAppSize(Context _context, GetSizeListener _listener) {
		listener = _listener;
		context = _context;
	}

	@Override
	public void run() {
		if (context != null) {
			PackageManager pManager = context.getPackageManager();
			List<PackageInfo> applications = pManager.getInstalledPackages(0);
			if (applications != null && applications.size() > 0) {
				HashMap<String, AppSize> appsizes = new HashMap<String, AppSize>();
				for (PackageInfo packageInfo : applications) {
					if (packageInfo != null) {
						AppSize app = new AppSize();
						PkgSizeObserver pbserver = new PkgSizeObserver();
						pbserver.setApp(app);
						Tools.queryPacakgeSize(packageInfo.packageName,
								context.getPackageManager(), pbserver);
						// Keyed by package name, so a repeated name keeps only the last AppSize.
						appsizes.put(packageInfo.packageName, app);
					}
				}
				//等待获取完成，每100毫秒检测一次
				while (!isAllSizeGetOver(appsizes)) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				totalSize = getTotalSizeKb(appsizes);
			}
		}
		if (listener != null) {
			// The cast applies before the shift, so the long is cut to int and then divided by
			// 1024: 5,242,880 bytes gives 5120, and -1 stays -1.
			listener.getTotalSize((int) totalSize >> 10);
		}
	}

	// 获取缓存总大小（字节）
	private int getTotalSizeKb(HashMap<String, AppSize> appsizes) {
		int totalSize = -1;
		if (appsizes != null) {
			long totalKB = 0;
			for (Map.Entry<String, AppSize> entry : appsizes.entrySet()) {
				if (entry != null) {
					AppSize temp = entry.getValue();
					if (temp != null) {
						totalKB += temp.getCachesize();
					}
				}
			}
			// A sum above Integer.MAX_VALUE wraps when cast to int.
			totalSize = (int) totalKB;
		}
		return totalSize;
	}

	// 检测是否获取完
	private boolean isAllSizeGetOver(HashMap<String, AppSize> appsizes) {
		boolean over = false;
		if (appsizes != null) {
			for (Map.Entry<String, AppSize> entry : appsizes.entrySet()) {
				if (entry != null) {
					AppSize temp = entry.getValue();
					if (temp != null) {
						// Returns false at the first unfinished entry, so true comes back only
						// when all entries have finished.
						if (!temp.isGet()) {
							return false;
						}
					}
				}
			}
			over = true;
		}
		return over;
	}

	public static interface GetSizeListener {
		public void getTotalSize(int totalSize);
	}
}
