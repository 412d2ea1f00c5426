package com.brarelix.MobileAcceleration_V5.domain;

/**
 * 一个应用占用的空间：缓存、数据、代码和总和；isGet 表示已经取到
 */
public class AppSize {
	private long cachesize;
	private long datasize;
	private long codesize;
	private long totalsize;
	private boolean get;

	public void setCachesize(long cachesize) {
		this.cachesize = cachesize;
	}

	public void setDatasize(long datasize) {
		this.datasize = datasize;
	}

	public void setCodesize(long codesize) {
		this.codesize = codesize;
	}

	/** 总大小为缓存、数据、代码之和，算出后即为已取到 */
	public void setTotalsize() {
		totalsize = cachesize + datasize + codesize;
		get = true;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public long getCachesize() {
		return cachesize;
	}

	public boolean isGet() {
		return get;
	}
}
