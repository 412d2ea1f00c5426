package com.rentelor.MobileAcceleration_V5;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.brarelix.MobileAcceleration_V5.adapter.ApkGridAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.GridAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.SoftwareInstallAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.SoftwareSDAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.UninstallAdapter;
import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.model.AppWatcher;
import com.brarelix.MobileAcceleration_V5.model.FilesManager;
import com.brarelix.MobileAcceleration_V5.tool.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 软件管理：软件卸载、软件搬家、安装包管理三个页面的数据加载
 */
public class UninstallActivity extends SoftwareAuxiliaryActivity {

	/** 已安装的用户软件(有root时包括系统软件)，不含本软件 */
	private List<ApplicationInfo> getApps() {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			if (info.packageName.equals(getPackageName())) {
				continue;
			}
			if (haveRoot || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(info);
			}
		}
		return list;
	}

	private AppMessage toAppMessage(ApplicationInfo info) {
		PackageManager pm = getPackageManager();
		AppMessage app = new AppMessage();
		app.setPkgName(info.packageName);
		app.setLabel(info.loadLabel(pm).toString());
		app.setIcon(info.loadIcon(pm));
		app.setSD((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
		app.systemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		return app;
	}

	@Override
	void getUninstallData() {
		if (uninstallAdapter == null) {
			uninstallAdapter = new UninstallAdapter(this);
			uninstallGridAdapter = new GridAdapter(this);
		}
		handler.sendEmptyMessage(UNINSTALL_PAGE_START);
		new Thread() {
			public void run() {
				Map<String, Integer> runInfo = AppWatcher.getInstance(
						UninstallActivity.this).getRunInfo();
				ArrayList<AppMessage> list = new ArrayList<AppMessage>();
				for (ApplicationInfo info : getApps()) {
					AppMessage app = toAppMessage(info);
					Integer days = runInfo.get(info.packageName);
					app.unUsedDays = days == null ? -1 : days;
					list.add(app);
				}
				sortSystemApp(list);
				apps = list;
				handler.sendEmptyMessage(UNINSTALL_PAGE_END);
			}
		}.start();
	}

	@Override
	void getSoftwareMove() {
		if (softwareMemoryAdapter == null) {
			softwareMemoryAdapter = new SoftwareSDAdapter(this, haveRoot, handler);
			softwareSDAdapter = new SoftwareSDAdapter(this, haveRoot, handler);
		}
		handler.sendEmptyMessage(SOFTWARE_MOVE_PAGE_START);
		new Thread() {
			public void run() {
				software_memorys = new ArrayList<AppMessage>();
				software_sds = new ArrayList<AppMessage>();
				for (ApplicationInfo info : getApps()) {
					AppMessage app = toAppMessage(info);
					app.setMoved(Tools.isSoftwareMove(UninstallActivity.this,
							info.packageName));
					if (app.isSD()) {
						addSoftwareSDS(app);
					} else {
						addSoftwareMemorys(app);
					}
				}
				sortList(software_memorys);
				handler.sendEmptyMessage(SOFTWARE_MOVE_PAGE_END);
			}
		}.start();
	}

	@Override
	void getSoftwareInstall() {
		if (softwareInstallAdapter == null) {
			softwareInstallAdapter = new SoftwareInstallAdapter(this);
			apkAdapter = new ApkGridAdapter(this);
		}
		uninstallList = new ArrayList<ApkMessage>();
		installList = new ArrayList<ApkMessage>();
		software_uninstallSizes = 0;
		handler.sendEmptyMessage(SOFTWARE_INSTALL_PAGE_START);
		final FilesManager fm = FilesManager.getInstance(this);
		fm.registOb(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == FilesManager.SEARCH_SD_APKS) {
					readApks(new ArrayList<ApkMessage>(fm.getApks()));
				}
			}
		});
		fm.getSoftwareInstall();
	}

	/** 读出每个安装包的名称、图标、版本和包名，是否已安装 */
	private void readApks(final List<ApkMessage> list) {
		new Thread() {
			public void run() {
				PackageManager pm = getPackageManager();
				for (ApkMessage apk : list) {
					String path = apk.getApkPath();
					PackageInfo info = pm.getPackageArchiveInfo(path, 0);
					if (info != null && info.applicationInfo != null) {
						info.applicationInfo.sourceDir = path;
						info.applicationInfo.publicSourceDir = path;
						apk.apkLabel = info.applicationInfo.loadLabel(pm).toString();
						apk.icon = info.applicationInfo.loadIcon(pm);
						apk.versionName = info.versionName;
						apk.packageName = info.packageName;
						apk.isInstall = isAppExist(info.packageName);
					} else {
						apk.apkLabel = new File(path).getName();
						apk.packageName = path;
						apk.versionName = "";
					}
					addApksList(apk);
				}
				handler.sendEmptyMessage(SOFTWARE_INSTALL_PAGE_END);
			}
		}.start();
	}
}
