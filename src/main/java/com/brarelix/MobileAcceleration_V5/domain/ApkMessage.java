package com.brarelix.MobileAcceleration_V5.domain;

import android.graphics.drawable.Drawable;

/**
 * SD卡上一个APK文件的信息：路径、大小、名称、图标、版本、包名、是否已安装、选中状态
 */
public class ApkMessage {
	public String apkLabel;
	public Drawable icon;
	public String versionName;
	public String packageName;
	public boolean isInstall;
	public boolean isSelected;
	public long fileSize;
	private String akpFileSize;
	private String apkPath;

	public String getApkLabel() {
		return apkLabel;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** 大小的显示文字 */
	public String getAkpFileSize() {
		return akpFileSize;
	}

	public void setAkpFileSize(String akpFileSize) {
		this.akpFileSize = akpFileSize;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}
}
