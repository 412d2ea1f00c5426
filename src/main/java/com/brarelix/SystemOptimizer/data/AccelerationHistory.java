/*
 * Plain record of one acceleration-history row, read and written by DBReadHistory.
 */
package com.brarelix.SystemOptimizer.data;

public class AccelerationHistory {
	public String time;
	public int memory;
	public int acceleration;
	public int cache;
	public int bookmark;
}
