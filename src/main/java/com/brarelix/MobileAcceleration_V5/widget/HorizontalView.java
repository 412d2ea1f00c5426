/*
 * Lays out a horizontal strip of five entries, each a TextView and an ImageView (tv_clear_mem
 * through tv_clear_history and the matching iv_ ids), sized so three fit across the visible width.
 * On attach, init sizes the entries, looks up the views and picks a base font size from the
 * default language. scrollToPosition posts the step number to mHandler and scrolls to it. The
 * handler enlarges one label by 2 sp and sets every icon to finish_small, then 600 ms later
 * handles 10 plus the step to show a finish_big icon. initPosition jumps without animation, resets
 * the label sizes and hides all icons. Touches are ignored, so only these methods move the strip.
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

public class HorizontalView extends HorizontalScrollView {

	/**
	 * After init this is the display width minus this view's left and right margins. It is 0
	 * before init, so every computed offset is 0.
	 */
	private int screenWidth;
	/**
	 * Stays 0 if init has not run or its lookup failed, and then the bounds checks reject every
	 * position.
	 */
	private int childCount;

	/**
	 * Base size in sp. The highlighted entry uses fontSize + 2, and 20 remains only when the
	 * language code is empty.
	 */
	private int fontSize = 20;

	public HorizontalView(Context context) {
		super(context);
	}

	public HorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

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

		// This view's parent must supply FrameLayout.LayoutParams. This cast sits outside the try,
		// so any other type throws from onAttachedToWindow.
		FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) this
				.getLayoutParams();

		int left = lparams.leftMargin;
		int right = lparams.rightMargin;
		screenWidth = screenWidth - left - right;

		// each child takes a third of the visible width
		try {
			// The single child must be a LinearLayout whose children are all LinearLayouts; any
			// other shape is caught and printed. Example: a 1080 px display with 16 px margins
			// gives 1048, so each entry is 349 px.
			LinearLayout l = (LinearLayout) this.getChildAt(0);
			childCount = l.getChildCount();
			for (int i = 0; i < childCount; i++) {
				LinearLayout lable = (LinearLayout) l.getChildAt(i);
				ViewGroup.LayoutParams params = lable
						.getLayoutParams();
				params.width = screenWidth / 3;
				lable.setLayoutParams(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_clear_mem = (TextView) this.findViewById(R.id.tv_clear_mem);
		tv_clear_process = (TextView) this.findViewById(R.id.tv_clear_process);
		tv_clear_cache = (TextView) this.findViewById(R.id.tv_clear_cache);
		tv_clear_autoboot = (TextView) this
				.findViewById(R.id.tv_clear_autoboot);
		tv_clear_history = (TextView) this.findViewById(R.id.tv_clear_history);

		iv_clear_mem = (ImageView) this.findViewById(R.id.iv_clear_mem);
		iv_clear_process = (ImageView) this.findViewById(R.id.iv_clear_process);
		iv_clear_cache = (ImageView) this.findViewById(R.id.iv_clear_cache);
		iv_clear_autoboot = (ImageView) this
				.findViewById(R.id.iv_clear_autoboot);
		iv_clear_history = (ImageView) this.findViewById(R.id.iv_clear_history);

		// es and en use 14 sp and every other non-empty code uses 18.
		String localeCode = Locale.getDefault().getLanguage();
		if (!TextUtils.isEmpty(localeCode)) {
			if (localeCode.equals("es")) {
				fontSize = 14;
			} else if (localeCode.equals("en")) {
				fontSize = 14;
			} else if (localeCode.equals("zh")) {
				fontSize = 18;
			} else {
				// 其他语言与中文字号相同
				fontSize = 18;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * 滚动到指定位置，并以 arg1 = 1 标记对应的清理项
	 * 
	 * @param position
	 * @param hasRoot
	 */
	public void scrollToPosition(int position, boolean hasRoot) {
		// arg1 = 1 matters only to step 3, which forwards it to message 13 so that
		// iv_clear_autoboot is hidden. All other steps ignore arg1.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.what = position;
		mHandler.sendMessage(msg);

		// The message is sent before this check, so position 5 still updates the labels and icons
		// even though no scroll happens.
		if (position < 0 || position == 5 || position >= childCount) {
			return;
		}
		// The offset is a whole number of entry widths: 1048 / 3 = 349, so position 2 scrolls to
		// 698.
		int x = screenWidth / 3 * position;
		smoothScrollTo(x, getScrollY());
	}

	/**
	 * 滚动到指定位置，并标记对应的清理项
	 * 
	 * @param position
	 */
	public void scrollToPosition(int position) {
		// An empty message has arg1 0, so step 3 ends by showing finish_big on iv_clear_autoboot.
		mHandler.sendEmptyMessage(position);

		if (position < 0 || position == 5 || position >= childCount) {
			return;
		}
		int x = screenWidth / 3 * position;
		smoothScrollTo(x, getScrollY());
	}

	public void initPosition(int position) {
		if (position < 0 || position == 5 || position >= childCount) {
			return;
		}
		// Uses scrollTo rather than smoothScrollTo, so the strip jumps without animation.
		int x = screenWidth / 3 * position;
		scrollTo(x, getScrollY());
		// Puts the strip back in its starting look: tv_clear_mem is enlarged and all icons are
		// hidden. The empty catch skips the rest if a view is missing.
		try {
			tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
			tv_clear_process
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			tv_clear_autoboot
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			tv_clear_history
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

			iv_clear_mem.setVisibility(View.INVISIBLE);
			iv_clear_process.setVisibility(View.INVISIBLE);
			iv_clear_cache.setVisibility(View.INVISIBLE);
			iv_clear_autoboot.setVisibility(View.INVISIBLE);
			iv_clear_history.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Created without a Looper, this Handler binds to the thread that builds the view. Messages
	 * 0–5 mark a step as current, and 10–15 are the follow-ups each step posts 600 ms later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Step 0 enlarges tv_clear_mem but leaves the other label sizes as they were;
				// later steps reset the others to fontSize.
				try {
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize + 2);

					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history
							.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
				}
				mHandler.sendEmptyMessageDelayed(10, 600);
			} else if (msg.what == 1) {
				// iv_clear_mem becomes visible here with the small icon, before message 11 shows
				// the big icon on iv_clear_process.
				try {
					tv_clear_mem
							.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_process.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize + 2);
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);

					iv_clear_mem.setVisibility(View.VISIBLE);
					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history
							.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(11, 600);
			} else if (msg.what == 2) {
				// Step 2 moves the highlight to tv_clear_cache; its follow-up 12 shows finish_big
				// on iv_clear_cache.
				try {
					tv_clear_process
							.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize + 2);
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);

					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history
							.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(12, 600);
			} else if (msg.what == 3) {
				try {
					tv_clear_cache
							.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize + 2);
					tv_clear_process.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);

					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history
							.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Forwards arg1 to message 13, which decides whether iv_clear_autoboot gets the
				// big icon or stays hidden.
				int has_root = msg.arg1;
				Message message = new Message();
				message.what = 13;
				message.arg1 = has_root;
				mHandler.sendMessageDelayed(message, 600);
			} else if (msg.what == 4) {
				// Step 4 enlarges tv_clear_process, and its follow-up 14 shows iv_clear_process.
				try {
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_process.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize + 2);
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);

					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history
							.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(14, 600);
			} else if (msg.what == 5) {
				// The handler still handles step 5 even though scrollToPosition never scrolls for
				// it; it enlarges tv_clear_history, and message 15 shows its big icon.
				try {
					tv_clear_process
							.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
					tv_clear_history.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize + 2);
					tv_clear_mem.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);
					tv_clear_autoboot.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							fontSize);

					iv_clear_mem.setBackgroundResource(R.drawable.finish_small);
					iv_clear_process
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_cache
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_autoboot
							.setBackgroundResource(R.drawable.finish_small);
					iv_clear_history
							.setBackgroundResource(R.drawable.finish_small);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(15, 600);
			} else if (msg.what == 10) {
				// The follow-ups check for null because a step can be posted before init has found
				// the views.
				if (iv_clear_mem != null) {
					iv_clear_mem.setVisibility(View.VISIBLE);
					iv_clear_mem.setBackgroundResource(R.drawable.finish_big);
				}
			} else if (msg.what == 11) {
				if (iv_clear_process != null) {
					iv_clear_process.setVisibility(View.VISIBLE);
					iv_clear_process
							.setBackgroundResource(R.drawable.finish_big);
				}
			} else if (msg.what == 12) {
				if (iv_clear_cache != null) {
					iv_clear_cache.setVisibility(View.VISIBLE);
					iv_clear_cache.setBackgroundResource(R.drawable.finish_big);
				}
			} else if (msg.what == 13) {
				if (iv_clear_autoboot != null) {
					int has_root = msg.arg1;
					iv_clear_autoboot.setVisibility(View.VISIBLE);
					// With arg1 1 the icon is made visible and then immediately invisible, so it
					// ends hidden; otherwise it gets finish_big.
					if (has_root == 1) {
						iv_clear_autoboot.setVisibility(View.INVISIBLE);
					} else {
						iv_clear_autoboot
								.setBackgroundResource(R.drawable.finish_big);
					}
				}
			} else if (msg.what == 14) {
				if (iv_clear_process != null) {
					iv_clear_process.setVisibility(View.VISIBLE);
					iv_clear_process
							.setBackgroundResource(R.drawable.finish_big);
				}
			} else if (msg.what == 15) {
				if (iv_clear_history != null) {
					iv_clear_history.setVisibility(View.VISIBLE);
					iv_clear_history
							.setBackgroundResource(R.drawable.finish_big);
				}
			}
		}
	};
}
