// Stand-in for the AdsMogo ad SDK's banner view (com.adsmogo.adview.AdsMogoLayout): an empty view, no ads.
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdsMogoLayout extends FrameLayout {
	public AdsMogoLayout(Activity activity, String appId) {
		super(activity);
	}
}
