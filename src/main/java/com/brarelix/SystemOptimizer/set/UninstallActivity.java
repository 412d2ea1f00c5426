package com.brarelix.SystemOptimizer.set;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Message;

import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.model.PkgSizeObserver;
import com.brarelix.SystemOptimizer.adapter.SoftwareInstallAdapter;
import com.brarelix.SystemOptimizer.adapter.SoftwareSDAdapter;
import com.brarelix.SystemOptimizer.adapter.UninstallAdapter;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 应用管理器：读取卸载、软件转移、安装包三页的数据
 */
public class UninstallActivity extends SoftwareAuxiliaryActivity {

	/**
	 * 获取卸载应用：已安装的应用及其大小
	 */
	@Override
	void getUninstallData() {
		if (uninstallAdapter == null) {
			uninstallAdapter = new UninstallAdapter(this);
		}
		handler.sendEmptyMessage(UNINSTALL_PAGE_START);
		new Thread() {
			public void run() {
				List<AppMessage> list = getInstalledApps(false);
				apps = new ArrayList<AppMessage>();
				uninstallListAllsizes = 0;
				for (AppMessage app : list) {
					// 基类显示的是 uninstallListAllsizes / 2
					uninstallListAllsizes += app.getAppSize() * 2;
					Message msg = handler.obtainMessage(UNINSTALL_PAGE, app);
					handler.sendMessage(msg);
				}
				handler.sendEmptyMessage(UNINSTALL_PAGE_END);
			}
		}.start();
	}

	/**
	 * 获取转移应用：用户应用，分为手机内存和SD卡上的
	 */
	@Override
	void getSoftwareMove() {
		if (softwareMemoryAdapter == null) {
			softwareMemoryAdapter = new SoftwareSDAdapter(this, handler);
			softwareSDAdapter = new SoftwareSDAdapter(this, handler);
		}
		handler.sendEmptyMessage(SOFTWARE_MOVE_PAGE_START);
		new Thread() {
			public void run() {
				List<AppMessage> list = getInstalledApps(true);
				software_memorys = new ArrayList<AppMessage>();
				software_sds = new ArrayList<AppMessage>();
				for (AppMessage app : list) {
					app.setMoved(Tools.isSoftwareMove(UninstallActivity.this, app.getPkgName()));
					Message msg = handler.obtainMessage(SOFTWARE_MOVE_PAGE, app);
					handler.sendMessage(msg);
				}
				handler.sendEmptyMessage(SOFTWARE_MOVE_PAGE_END);
			}
		}.start();
	}

	/**
	 * 获取安装包：SD卡上的apk文件
	 */
	@Override
	void getSoftwareInstall() {
		if (softwareInstallAdapter == null) {
			softwareInstallAdapter = new SoftwareInstallAdapter(this);
		}
		installList = new ArrayList<ApkMessage>();
		uninstallList = new ArrayList<ApkMessage>();
		software_uninstallSizes = 0;
		handler.sendEmptyMessage(SOFTWARE_INSTALL_PAGE_START);
		new Thread() {
			public void run() {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					findApks(Environment.getExternalStorageDirectory());
				}
				handler.sendEmptyMessage(SOFTWARE_INSTALL_PAGE_END);
			}
		}.start();
	}

	private List<AppMessage> getInstalledApps(boolean userOnly) {
		PackageManager pm = getPackageManager();
		List<AppMessage> list = new ArrayList<AppMessage>();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (info.packageName.equals(getPackageName()) || (userOnly && system)) {
				continue;
			}
			AppMessage app = new AppMessage();
			app.pkgName = info.packageName;
			app.label = info.loadLabel(pm).toString();
			app.icon = info.loadIcon(pm);
			app.systemApp = system;
			app.isSD = (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
			list.add(app);
		}
		// 查询大小，最多等3秒
		CountDownLatch count = new CountDownLatch(list.size());
		PkgSizeObserver observer = new PkgSizeObserver(count, this, list);
		for (AppMessage app : list) {
			observer.invokeGetPkgSize(app.pkgName, pm);
		}
		try {
			count.await(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void findApks(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		PackageManager pm = getPackageManager();
		for (File f : files) {
			if (f.isDirectory()) {
				findApks(f);
			} else if (f.getName().endsWith(".apk")) {
				PackageInfo info = pm.getPackageArchiveInfo(f.getAbsolutePath(), 0);
				if (info == null) {
					continue;
				}
				ApkMessage apk = new ApkMessage();
				apk.setApkPath(f.getAbsolutePath());
				apk.setFileSize(f.length());
				apk.setAkpFileSize(getAppSize(f.length()));
				apk.packageName = info.packageName;
				apk.versionName = info.versionName;
				if (info.applicationInfo != null) {
					info.applicationInfo.sourceDir = f.getAbsolutePath();
					info.applicationInfo.publicSourceDir = f.getAbsolutePath();
					apk.apkLabel = info.applicationInfo.loadLabel(pm).toString();
					apk.icon = info.applicationInfo.loadIcon(pm);
				}
				apk.isInstall = isAppExist(info.packageName);
				addApksList(apk);
			}
		}
	}
}
