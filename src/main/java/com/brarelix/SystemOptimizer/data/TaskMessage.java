/*
 * Plain record for one listed app or task: id, package, label, icon and launch intent.
 */
package com.brarelix.SystemOptimizer.data;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class TaskMessage {
	public int taskId;
	public String packageName;
	public String label;
	public Drawable icon;
	public Intent intent;
}
