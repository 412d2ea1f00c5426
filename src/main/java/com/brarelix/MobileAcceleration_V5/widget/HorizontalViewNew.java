/*
 * Shows a row of step labels in a horizontal scroller and marks a clean-up run's progress across
 * them. After the view is attached, init sizes each label to one third of the usable width, finds
 * five label texts and five badge images, and picks a font size from the language.
 * scrollToPosition posts the step index to mHandler and smoothly scrolls that step to the left
 * edge. The handler enlarges that step's label and resets badges to the small image, then 600 ms
 * later shows one large badge. initPosition jumps without animation and resets sizes and badges.
 */
package com.brarelix.MobileAcceleration_V5.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.R;

import java.util.Locale;

public class HorizontalViewNew extends HorizontalScrollView{

	public HorizontalViewNew(Context context) {  
		super(context);
	}

	public HorizontalViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Width of the scroller in pixels once its left and right margins are removed; each label is
	 * one third of it, and scroll offsets are multiples of that third.
	 */
	private int screenWidth;
	/**
	 * Number of labels in the first child; it stays 0 until init runs, so the scroll methods move
	 * nothing before the view is attached.
	 */
	private int childCount;

	/**
	 * Base label size in sp; this default is kept only when the language code is empty, and the
	 * current step is drawn 2 sp larger.
	 */
	private int fontSize = 20;
	private TextView tv_clear_mem;
	private TextView tv_clear_process;
	private TextView tv_clear_cache;
	private TextView tv_clear_autoboot;
	private TextView tv_clear_history;

	private ImageView iv_clear_mem;
	private ImageView iv_clear_process;
	private ImageView iv_clear_cache;
	private ImageView iv_clear_autoboot;
	private ImageView iv_clear_history;

	private void init() {

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Precondition: the parent must supply FrameLayout.LayoutParams, because this cast sits
		// outside the try block below.
		FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams)getLayoutParams();

		int m1 = lparams.leftMargin;
		int m2 = lparams.rightMargin;
		// Example: a 1080 px display with 30 px margins on each side leaves 1020 px, so each label
		// becomes 340 px wide.
		screenWidth = screenWidth - m1 - m2;


		try {

			//获取第一个子控件，并把它的每个子项宽度设为可用宽度的三分之一
			LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
			childCount = linearLayout.getChildCount();

			for (int i = 0; i < childCount; i++) {
				LinearLayout lable = (LinearLayout) linearLayout.getChildAt(i);
				ViewGroup.LayoutParams params = lable.getLayoutParams();
				//默认3个title一屏幕
				params.width = screenWidth / 3;
				lable.setLayoutParams(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_clear_mem = (TextView)findViewById(R.id.tv_clear_mem);
		tv_clear_process = (TextView)findViewById(R.id.tv_clear_process);
		tv_clear_cache = (TextView)findViewById(R.id.tv_clear_cache);
		tv_clear_autoboot = (TextView)findViewById(R.id.tv_clear_autoboot);
		tv_clear_history = (TextView)findViewById(R.id.tv_clear_history);

		iv_clear_mem = (ImageView)findViewById(R.id.iv_clear_mem);
		iv_clear_process = (ImageView)findViewById(R.id.iv_clear_process);
		iv_clear_cache= (ImageView)findViewById(R.id.iv_clear_cache);
		iv_clear_autoboot = (ImageView)findViewById(R.id.iv_clear_autoboot);
		iv_clear_history = (ImageView)findViewById(R.id.iv_clear_history);

		// Spanish and English get 14 sp, and every other non-empty language gets 18 sp.
		String localeCode = Locale.getDefault().getLanguage();
		if(!TextUtils.isEmpty(localeCode)){
			if(localeCode.equals("es")){
				fontSize = 14;
			}else if(localeCode.equals("en")){
				fontSize = 14;
			}else if(localeCode.equals("zh")){
				fontSize = 18;
			}else{
				fontSize = 18;
			}
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs init here rather than in a constructor because it needs the layout params and
		// inflated children; each re-attach repeats it.
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This view does no touch scrolling of its own; the scroll methods below set the position.
		return false;
	}

	//arg1 = 1 时，自启动项完成后隐藏其标记
	public void scrollToPosition(int position,boolean hasRoot) {

		Message msg = new Message();
		msg.arg1 = 1;
		msg.what = position;
		// The message is posted even when no scroll follows, for example for position 5 or before
		// init, so label and badge updates still run.
		mHandler.sendMessage(msg);

		if (position >= 0 && position != 5) {
			if (position < childCount) {
				//默认3个title一屏
				int x = screenWidth / 3 * position;
				// Division happens first, matching the label width set in init: with screenWidth
				// 1020 and position 2 the offset is 340 * 2 = 680 px.
				smoothScrollTo(x, getScrollY());
			}
		}
	}

	public void scrollToPosition(int position) {
		// Unlike the two-argument form, arg1 stays 0, so step 3 ends with the large autoboot badge
		// shown.
		mHandler.sendEmptyMessage(position);

		if (position >= 0 && position != 5) {

			if (position < childCount) {
				//默认3个title一屏
				int x = screenWidth / 3 * position;
				smoothScrollTo(x, getScrollY());
			}
		}
	}

	//直接定位到指定item，并重置字号与完成标记
	public void initPosition(int position) {
		// Position 5, negative positions and positions at or past childCount are not scrolled to.
		if (position >= 0 && position != 5) {
			if (position < childCount) {
				//默认3个title一屏
				int x = screenWidth / 3 * position;
				// scrollTo jumps at once and posts nothing to mHandler, so no delayed badge update
				// follows.
				scrollTo(x, getScrollY());

				// Restores the first step's look: the memory label is enlarged, the rest use the
				// base size and every badge is hidden; exceptions from views that were not found
				// are swallowed, leaving only the scroll.
				try {
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize+2);
					tv_clear_process.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

					iv_clear_mem.setVisibility(View.INVISIBLE);
					iv_clear_process.setVisibility(View.INVISIBLE);
					iv_clear_cache.setVisibility(View.INVISIBLE);
					iv_clear_autoboot.setVisibility(View.INVISIBLE);
					iv_clear_history.setVisibility(View.INVISIBLE);

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the view, so messages run there in order;
	 * codes 0-5 restyle the labels and codes 10-15 show single badges.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			// Step 0 enlarges only the memory label and leaves the other labels' sizes as they
			// were.
			if(what == 0){
				try {
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
				}
				// Each step posts its own code plus 10 after 600 ms; that message makes one badge
				// visible with the large image, so the badge appears shortly after the highlight.
				mHandler.sendEmptyMessageDelayed(10, 600);
			}else if(what == 1){
				try {
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_process.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

					// Only this step sets a badge's visibility together with the small images; the
					// other steps change backgrounds without touching visibility.
					iv_clear_mem.setVisibility(View.VISIBLE);
					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(11, 600);
			}else if(what == 2){
				try {
					tv_clear_process.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(12, 600);
			}else if(what == 3){
				try {
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
					tv_clear_process.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The caller's arg1 travels with the delayed message, so message 13 can choose
				// between showing and hiding the autoboot badge.
				int count_enable = msg.arg1;
				Message msg3 = new Message();
				msg3.what = 13;
				msg3.arg1=count_enable;
				mHandler.sendMessageDelayed(msg3, 600);
			}else if(what == 4){
				try {
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					// Step 4 enlarges the process label and later shows the process badge, the
					// same targets as step 1.
					tv_clear_process.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(14, 600);
			}else if(what == 5){
				try {
					tv_clear_process.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(15, 600);

			}else if(what == 10){
				// Codes 10-15 check for null because they can arrive before init has found the
				// views.
				if(iv_clear_mem != null ){
					iv_clear_mem.setVisibility(View.VISIBLE);
					iv_clear_mem.setBackgroundResource(R.drawable.finish_big);
				}
			}else if(what == 11){
				if(iv_clear_process != null ){
					iv_clear_process.setVisibility(View.VISIBLE);
					iv_clear_process.setBackgroundResource(R.drawable.finish_big);
				}
			}else if(what == 12){
				if(iv_clear_cache != null ){
					iv_clear_cache.setVisibility(View.VISIBLE);
					iv_clear_cache.setBackgroundResource(R.drawable.finish_big);
				}
			}else if(what == 13){
				if(iv_clear_autoboot != null ){
					int count_enable =  msg.arg1;
					iv_clear_autoboot.setVisibility(View.VISIBLE);
					// With arg1 1, from scrollToPosition(int, boolean), the badge ends hidden;
					// with 0, from scrollToPosition(int), it shows the large image.
					if(count_enable == 1){
						iv_clear_autoboot.setVisibility(View.INVISIBLE);
					}else{
						iv_clear_autoboot.setBackgroundResource(R.drawable.finish_big);
					}
				}
			}else if(what == 14){
				if(iv_clear_process != null ){
					iv_clear_process.setVisibility(View.VISIBLE);
					iv_clear_process.setBackgroundResource(R.drawable.finish_big);
				}
			}
			else if(what == 15){
				if(iv_clear_history != null ){
					iv_clear_history.setVisibility(View.VISIBLE);
					iv_clear_history.setBackgroundResource(R.drawable.finish_big);
				}
			}


		};
	};


}
