/*
 * Plain mutable holder for one app's network data: label, package, component and uid strings,
 * saved, total, gprs and wifi flow counts, icon, per-network disable flags and a white-list flag.
 */
package com.brarelix.SystemOptimizer.data;

import android.graphics.drawable.Drawable;

import com.brarelix.MobileAcceleration_V5.domain.AppSize;

public class NetAppItem {
	public String label;
	public String pkgName;
	public String cmpName;
	public String uid;
	public long savedFlow;
	public long totalFlow;
	public long gprsFlow;
	public long wifiFlow;
	public String time;
	public Drawable icon;
	public boolean gprs_disable;
	public boolean wifi_disable;
	public boolean isWhite;
	public AppSize as;
}
