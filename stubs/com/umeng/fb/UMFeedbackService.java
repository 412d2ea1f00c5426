// Stand-in for the umeng feedback SDK (com.umeng.fb.UMFeedbackService): there is no feedback service here.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
	}
}
