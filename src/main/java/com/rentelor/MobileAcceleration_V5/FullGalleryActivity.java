/*
 * Full-screen, swipeable gallery of remote images. The URL list comes from the intent extra
 * "urls", and "location" gives the index shown first. Up to five ImageView dots under the gallery
 * mark the current image. CoverAdapter.getView posts each position it builds to mHandler, and the
 * handler lights that dot with ic_gallery_show and sets the others to ic_gallery_show_n. mImageNum
 * is set in onCreate and read by the handler, so it bounds which positions can light a dot.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.brarelix.MobileAcceleration_V5.widget.RemoteImageView;
import com.brarelix.MobileAcceleration_V5.widget.SingleScrollGallery;
import com.brarelix.SystemOptimizer.R;

import java.util.List;

public class FullGalleryActivity extends Activity {

	/**
	 * Indicator dots; the array is always five long, whatever the number of URLs.
	 */
	private ImageView[] mViewNums ;
	/**
	 * Intent extra keys that callers use to pass the URL list and the starting index.
	 */
	public static String GALLERY_URL_LIST="urls";
	public static String GALLERY_POSITION_LIST ="location";
	
	/**
	 * Number of URLs received. It stays 0 when the list is missing or empty, and then the handler
	 * ignores every message.
	 */
	private int mImageNum=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		setContentView(R.layout.app_big_gallary);

		SingleScrollGallery imggallery = (SingleScrollGallery) findViewById(R.id.app_big_gallery);
		
		mViewNums = new ImageView[5];
		mViewNums[0] = (ImageView)findViewById(R.id.full_view_0);
		mViewNums[1] = (ImageView)findViewById(R.id.full_view_1);
		mViewNums[2] = (ImageView)findViewById(R.id.full_view_2);
		mViewNums[3] = (ImageView)findViewById(R.id.full_view_3);
		mViewNums[4] = (ImageView)findViewById(R.id.full_view_4);
		List<String> coverUrls = getIntent().getStringArrayListExtra(GALLERY_URL_LIST);
		int position = getIntent().getIntExtra(GALLERY_POSITION_LIST, 0);
		// With a null or empty list no adapter is set, so the gallery stays empty and the loop
		// below hides all five dots.
		if(coverUrls!=null && !coverUrls.isEmpty()){
			mImageNum = coverUrls.size();
			CoverAdapter coverAdapter = new CoverAdapter(getApplicationContext());
			coverAdapter.setData(coverUrls);
			imggallery.setAdapter(coverAdapter);
			imggallery.setSelection(position);
			
			// This guards the array index. For example, position 6 with 8 URLs lights no dot at
			// start, because only five dots exist.
			if(position < mImageNum && position < mViewNums.length){
				mViewNums[position].setImageResource(R.drawable.ic_gallery_show);
			}
		}
		
		// One dot is shown per URL, up to five. With 3 URLs, dots 0–2 are visible and dots 3–4 are
		// GONE.
		for(int i=0;i<5;i++){
			if(coverUrls!=null && i<coverUrls.size()){
				mViewNums[i].setVisibility(View.VISIBLE);
			}else{
				mViewNums[i].setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * msg.what carries an adapter position, posted from getView.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// A position at or past the image count is dropped. The loop is bounded by both
			// counts, so with 8 images position 6 leaves all five dots unselected.
			if(msg.what < mImageNum){
				for(int i=0;i<mImageNum && i<mViewNums.length;i++){
					if(i==msg.what){
						mViewNums[i].setImageResource(R.drawable.ic_gallery_show);
					}else{
						mViewNums[i].setImageResource(R.drawable.ic_gallery_show_n);
					}
				}
			}
		}
		
	};
	/**
	 * setData must be given a non-null list before the gallery calls getCount or getItem, because
	 * both dereference coverUrls.
	 */
	public class CoverAdapter extends BaseAdapter {

		private List<String> coverUrls;

		public CoverAdapter(Context context) {
			mContext = context;
		}

		public void setData(List<String> coverUrls) {
			this.coverUrls = coverUrls;
		}

		private Context mContext;

		@Override
		public int getCount() {
			// An empty list reports 0 items; otherwise the count is the list size.
			return !coverUrls.isEmpty() ? coverUrls.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return !coverUrls.isEmpty() ? coverUrls.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every view the gallery builds, including neighbours of the selected one, posts its
			// position here after 50 ms. Whichever message is handled last decides which dot is
			// lit.
			mHandler.sendEmptyMessageDelayed(position, 50);
			// A recycled view is reused; only a fresh one is inflated from coveritem.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.coveritem, null);
			}
			String coverUrl = getItem(position);
			if (coverUrl != null) {
				// Gallery.LayoutParams makes each item fill the gallery, so one image shows at a
				// time.
				LayoutParams layoutParams = new Gallery.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(layoutParams);
				final RemoteImageView coverImgView = (RemoteImageView) convertView
						.findViewById(R.id.img_topapp_cover);
				if (coverImgView != null) {
					coverImgView.setImageUrl(coverUrl);
					coverImgView.setScaleType(ScaleType.FIT_XY);
					coverImgView
							.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			}
			return convertView;
		}
	}

}
