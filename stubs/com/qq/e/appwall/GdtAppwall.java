// Stand-in for the GDT (Tencent) app wall ad SDK (com.qq.e.appwall.GdtAppwall): shows no wall.
package com.qq.e.appwall;

import android.content.Context;

public class GdtAppwall {
	public static void init(Context context, String appId, String positionId, boolean testAd) {
	}

	public static void showAppwall() {
	}
}
