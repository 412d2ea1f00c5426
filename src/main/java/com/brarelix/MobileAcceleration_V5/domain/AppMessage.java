package com.brarelix.MobileAcceleration_V5.domain;

import android.graphics.drawable.Drawable;

/**
 * 一个已安装应用的信息：名称、包名、图标、大小、位置(手机/SD卡)、未使用天数、列表中的选中状态
 */
public class AppMessage {
	public String label;
	public String pkgName;
	public Drawable icon;
	/** 应用总大小(字节) */
	public long appSize;
	/** 大小的显示文字 */
	public String size;
	/** 未使用的天数，-1 表示没有记录 */
	public int unUsedDays;
	public int position;
	public boolean isSelected;
	/** 安装在SD卡上 */
	public boolean isSD;
	public boolean systemApp;
	private boolean moved;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public boolean isSD() {
		return isSD;
	}

	public void setSD(boolean isSD) {
		this.isSD = isSD;
	}

	public boolean isMoved() {
		return moved;
	}

	public void setMoved(boolean moved) {
		this.moved = moved;
	}

	public boolean isSystemApp() {
		return systemApp;
	}
}
