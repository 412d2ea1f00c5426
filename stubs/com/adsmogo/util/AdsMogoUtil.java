// Stand-in for the AdsMogo SDK's settings: whether Adwo's splash material is kept on the SD card.
package com.adsmogo.util;

public class AdsMogoUtil {
	public static boolean isAdwoSplashSD = true;
}
