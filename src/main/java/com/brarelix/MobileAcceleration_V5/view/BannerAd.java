/*
 * Builds a three-image rotating banner in a ScrollLayout and adds it to the parent view. All three
 * images share one click listener. A main-looper handler moves the banner to the next page every
 * three seconds between onResume and onPause.
 */
package com.brarelix.MobileAcceleration_V5.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.SystemOptimizer.R;

public class BannerAd {

	private Context mContext;
	private ScrollLayout bars;
	private int count = 0;

	public BannerAd(Context context, ViewGroup parentView, OnClickListener onClickListener) {
		this.mContext = context;
		initView(parentView, onClickListener);
	}

	private void initView(ViewGroup parentView, OnClickListener mOnClickListener) {
		bars = new ScrollLayout(mContext);
		ImageView img0 = new ImageView(mContext);
		img0.setImageResource(R.drawable.ic_ad_0);
		ImageView img1 = new ImageView(mContext);
		img1.setImageResource(R.drawable.ic_ad_1);
		ImageView img2 = new ImageView(mContext);
		img2.setImageResource(R.drawable.ic_ad_2);
		bars.addView(img0);
		bars.addView(img1);
		bars.addView(img2);
		img0.setOnClickListener(mOnClickListener);
		img1.setOnClickListener(mOnClickListener);
		img2.setOnClickListener(mOnClickListener);

		Drawable adDrawable0 = mContext.getResources().getDrawable(R.drawable.ic_ad_0);
		BitmapDrawable bd = (BitmapDrawable) adDrawable0;
		// The banner height is the ic_ad_0 bitmap height plus 5 pixels; with a null parent the
		// banner is built but never added to a layout.
		if (parentView != null)
			parentView.addView(bars, new LayoutParams(LayoutParams.MATCH_PARENT, bd.getBitmap().getHeight() + 5));
	}

	public void onResume() {
		// Restarts the rotation from the first image; onPause must remove message 0 to stop the
		// loop again.
		count = 0;
		mHandler.sendEmptyMessage(0);
	}

	public void onPause() {
		mHandler.removeMessages(0);
	}

	// 每3秒轮播下一张广告图
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (bars != null)
				bars.setToScreen(count);
			// Each tick schedules the next one, so the rotation runs until removeMessages(0);
			// count cycles 0, 1, 2, 0.
			sendEmptyMessageDelayed(0, 3000);
			count++;
			count = count % 3;
		};
	};

}
