/*
 * A vertical sliding panel that holds one content view in a full-size FrameLayout. It scrolls up
 * and down against a separate menu view whose height sets the travel. Drags set the scroll
 * position directly, and a release settles it with a Scroller, fully closed at 0 or fully open at
 * minus the menu height. computeScroll steps that Scroller each frame. Handler messages queue
 * canned scroll and translate animations, which showMenuView uses for its entry effect.
 */
package com.brarelix.MobileAcceleration_V5.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingView extends ViewGroup {
	/**
	 * Pixels per second, matching computeCurrentVelocity(1000), compared with velocityY when a
	 * release settles.
	 */
	private final static int SNAP_VELOCITY = 1000;
	
	private FrameLayout mContainer;
	private View mMenuView;
	/**
	 * Screen height in pixels, read once in init and used to scale the smoothScrollTo durations.
	 */
	private int mScreenHeight = 0;
	
	private float mLastMotionY;
	private VelocityTracker mVelocityTracker;
	/**
	 * Private and never reassigned, so every move and up event is handled as a drag.
	 */
	private boolean mIsBeingDragged = true;
	private Scroller mScroller;
	
	/**
	 * Messages 0 to 4 start Scroller moves sized from the menu's height; 11 and 12 play translate
	 * animations; 13 only shows the view.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int menuHeight = mMenuView.getHeight();
			
			switch (msg.what) {
			case 0:
				smoothScrollTo(menuHeight, 1000);
				break;
			case 1:
				// Steps 1 to 4 chain themselves, and each delay equals the current step's
				// duration, so the next bounce starts as the last ends, each smaller: a third,
				// then a quarter of the height.
				smoothScrollTo(-menuHeight / 3, 300);
				mHandler.sendEmptyMessageDelayed(2, 300);
				break;
			case 2:
				smoothScrollTo(menuHeight / 3, 200);
				mHandler.sendEmptyMessageDelayed(3, 200);
				break;
			case 3:
				smoothScrollTo(-menuHeight / 4, 200);
				mHandler.sendEmptyMessageDelayed(4, 200);
				break;
			case 4:
				smoothScrollTo(menuHeight / 4, 100);
				break;
			case 11:
				setVisibility(View.VISIBLE);
				// Slides in from one menu height below its final spot; a 300 px menu starts 300 px
				// lower and rises over 600 ms.
				TranslateAnimation barAnim = new TranslateAnimation(0, 0, menuHeight, 0);
				barAnim.setDuration(600);
				startAnimation(barAnim);
				break;
			case 12:
				TranslateAnimation barAnim1 = new TranslateAnimation(0, 0, menuHeight * 53 / 52, 0);
				barAnim1.setDuration(1300);
				startAnimation(barAnim1);
				break;
			case 13:
				setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	public SlidingView(Context context) {
		super(context);
		init(context);
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The container gets the same specs, so it is measured to this view's full size.
		mContainer.measure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		// The only child fills the whole view, offset by the scroll position.
		mContainer.layout(0, 0, width, height);
	}
	
	private void init(Context context) {
		mContainer = new FrameLayout(getContext());
		mScroller = new Scroller(getContext());
		super.addView(mContainer);
		
		WindowManager systemService = (WindowManager) 
				context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		systemService.getDefaultDisplay().getMetrics(displayMetrics);
		mScreenHeight = displayMetrics.heightPixels;
	}

	public void setView(View v) {
		if (mContainer.getChildCount() > 0)
			mContainer.removeAllViews();

		mContainer.addView(v);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Keeps the scroll in the range from minus the menu height up to 0; with a 300 px menu,
		// -450 becomes -300 and 20 becomes 0.
		if (y > 0)
			y = 0;
		int menuHeight = getMenuViewHeight();
		super.scrollTo(x, (menuHeight > 0 && y < -menuHeight) ? -menuHeight : y);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called on each redraw; while the Scroller runs it applies the next position and asks for
		// another frame, and once it ends it turns the drawing cache off.
		if (!mScroller.isFinished()) {
			if (mScroller.computeScrollOffset()) {
				int oldX = getScrollX();
				int oldY = getScrollY();
				int x = mScroller.getCurrX();
				int y = mScroller.getCurrY();

				if (oldX != x || oldY != y) {
					scrollTo(x, y);
				}
				invalidate();
			} else {
				clearChildrenCache();
			}
		} else {
			clearChildrenCache();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (!mScroller.isFinished())
				mScroller.abortAnimation();

			mLastMotionY = y;

			// When fully open, a press inside the menu's band returns false, so this view declines
			// the gesture.
			if (getScrollY() == -getMenuViewHeight()) {
				if (mLastMotionY < getMenuViewHeight()) {
					return false;
				}
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (mIsBeingDragged) {
				enableChildrenCache();

				// Moving the finger down makes deltaY negative, which lowers scrollY and pulls the
				// content down to show the menu.
				float deltaY = mLastMotionY - y;
				mLastMotionY = y;
				float oldScrollY = getScrollY();
				float scrollY = oldScrollY + deltaY;

				if (deltaY < 0 && oldScrollY < 0) {
					final float ButtonBound = -getMenuViewHeight();
					if (scrollY > 0) {
						scrollY = 0;
					} else if (scrollY < ButtonBound) {
						scrollY = ButtonBound;
					}
				} else if (deltaY > 0 && oldScrollY >= 0) {
					// Dragging up from the closed state asks for 1, which scrollTo clamps back to
					// 0.
					scrollY = 1;
				}
				scrollTo(getScrollX(), (int) scrollY);
			}

			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (mIsBeingDragged) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				int initialVelocity = (int) velocityTracker.getYVelocity();

				int velocityY = 0;
				int oldScrollY = getScrollY();
				// With velocityY at 0 and a 300 px menu, a release at -100 scrolls by 100 back to
				// 0, and a release at -200 scrolls by -100 to -300, fully open.
				if (oldScrollY < 0) {
					int dy;
					if (oldScrollY >= -getMenuViewHeight() / 2 && velocityY <= SNAP_VELOCITY) {
						if (oldScrollY < -getMenuViewHeight() / 2 && velocityY >= -SNAP_VELOCITY) {
							scrollTo(getScrollX(), 0);
						} else {
							dy = -oldScrollY;
							smoothScrollTo(dy);
						}
					} else {
						dy = (-getMenuViewHeight() - oldScrollY);
						smoothScrollTo(dy);
					}
				} else {
					scrollTo(getScrollX(), 0);
				}

				clearChildrenCache();
			}
			break;
		}
		}

		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}

		return true;
	}

	private int getMenuViewHeight() {
		return (mMenuView == null) ? 0 : mMenuView.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public View getMenuView() {
		return mMenuView;
	}

	public void setMenuView(View mMenuView) {
		this.mMenuView = mMenuView;
	}

	void toggle() {
		int menuWidth = mMenuView.getWidth();
		int oldScrollX = getScrollX();
		if (oldScrollX == 0) {
			smoothScrollTo(-menuWidth);
		} else if (oldScrollX == -menuWidth) {
			smoothScrollTo(menuWidth);
		}
	}

	public void showMenuView() {
		int menuHeight = mMenuView.getHeight();
		if (menuHeight > 0) {
			int oldScrollY = getScrollY();
			if (oldScrollY == 0) {
				// Only when measured and closed: a 200 ms nudge from 120/119 of the menu height to
				// the height itself, e.g. 240 to 238 px; its end posts message 11 for the full
				// slide-in.
				TranslateAnimation barAnim = new TranslateAnimation(0, 0, menuHeight * 120 / 119, menuHeight);
				barAnim.setDuration(200);
				startAnimation(barAnim);
				setVisibility(View.VISIBLE);
				invalidate();
				barAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						mHandler.sendEmptyMessageDelayed(13, 80);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.sendEmptyMessage(11);
					}
				});
			}
		}
	}

	void smoothScrollTo(int dx) {
		final int oldScrollY = getScrollY();
		// The time grows with distance and screen height: a 1920 px screen and a move of 100 px
		// give 1920*100/290 = 662 ms.
		int duration = (mScreenHeight * Math.abs(dx)) / 290;

		mScroller.startScroll(getScrollX(), oldScrollY, getScrollX(), dx, duration);
		invalidate();
	}

	void smoothScrollTo(int dx, int dur) {
		final int oldScrollY = getScrollY();
		mScroller.startScroll(getScrollX(), oldScrollY, getScrollX(), dx, dur);
		invalidate();
	}

	/**
	 * The cache is on for the length of a drag and is cleared on release or when scrolling ends.
	 */
	void enableChildrenCache() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View layout = getChildAt(i);
			layout.setDrawingCacheEnabled(true);
		}
	}

	void clearChildrenCache() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View layout = getChildAt(i);
			layout.setDrawingCacheEnabled(false);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
}
