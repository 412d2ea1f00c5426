/*
 * Mutable bean that pairs a date string with two long flow amounts, a maximum and a used value,
 * reachable only through getters and setters that do no checking.
 */
package com.brarelix.MobileAcceleration_V5.domain;

public class FlowStatis {
	private long maxFlow;//最大流量
	private String date;//日期
	private long usedFlow;//使用的流量
	public long getMaxFlow() {
		return maxFlow;
	}
	public void setMaxFlow(long maxFlow) {
		this.maxFlow = maxFlow;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public long getUsedFlow() {
		return usedFlow;
	}
	public void setUsedFlow(long usedFlow) {
		this.usedFlow = usedFlow;
	}
}
