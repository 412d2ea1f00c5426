package com.brarelix.MobileAcceleration_V5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的容器：每个子View占一屏，可滑动或调用 snapToScreen/setToScreen 切换，
 * 每次切换都通过 ScrollLayoutChange 告诉监听者当前是第几屏
 */
public class ScrollLayout extends ViewGroup {

	public interface ScrollLayoutChange {
		void onViewChange(int curScreen);
	}

	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private ScrollLayoutChange mListener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setOnViewChangeListener(ScrollLayoutChange listener) {
		mListener = listener;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + (r - l), b - t);
				left += r - l;
			}
		}
		scrollTo(mCurScreen * (r - l), 0);
	}

	/** 动画滑到第 whichScreen 屏 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		mCurScreen = whichScreen;
		if (mListener != null) {
			mListener.onViewChange(mCurScreen);
		}
	}

	/** 直接切到第 whichScreen 屏 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
		if (mListener != null) {
			mListener.onViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else if (getWidth() > 0) {
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
