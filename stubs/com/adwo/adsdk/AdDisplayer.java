// Stand-in for the Adwo ad SDK's full-screen ad displayer: there is no ad server, so every request
// fails with "no ad" (code 0) to its listener.
package com.adwo.adsdk;

import android.content.Context;
import android.view.ViewGroup;

public class AdDisplayer {
	private FullScreenAdListener listener;

	public static AdDisplayer getInstance(Context context) {
		return new AdDisplayer();
	}

	public void initParems(String key, boolean testMode, FullScreenAdListener listener) {
		this.listener = listener;
	}

	public void setDesireAdForm(byte form) {
	}

	public void setDesireAdType(byte type) {
	}

	public void requestFullScreenAd() {
		listener.onFailedToReceiveAd(new ErrorCode(0));
	}

	public void preLoadFullScreenAd() {
	}

	public void displayFullScreenAd(ViewGroup view) {
	}

	public void dismissDisplayer() {
	}
}
