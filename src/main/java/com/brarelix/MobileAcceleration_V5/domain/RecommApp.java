package com.brarelix.MobileAcceleration_V5.domain;

import java.util.List;

/**
 * 推荐应用：服务器给出的名称、大小、说明、下载地址、图标、版本、截图、下载次数、等级
 */
public class RecommApp {
	public long id;
	public String downTimes;
	public String topUrl;
	public boolean suggested;
	/** 排名等级：0 前六个，1 前十四个，2 其余 */
	public int grade;
	private String appName;
	private String appSize;
	private String desc;
	private String apkUrl;
	private String iconUrl;
	private String appVersion;
	private List<String> tumbImgs;
	private int type;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public List<String> getTumbImgs() {
		return tumbImgs;
	}

	public void setTumbImgs(List<String> tumbImgs) {
		this.tumbImgs = tumbImgs;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
