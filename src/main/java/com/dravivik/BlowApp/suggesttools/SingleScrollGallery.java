/*
 * A Gallery that moves exactly one item per fling by turning the fling into a D-pad left or right
 * key press rather than a free scroll. onInterceptTouchEvent keeps a touch state across events, so
 * that once a gesture moves sideways the gallery takes it over from its child views.
 */
package com.dravivik.BlowApp.suggesttools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class SingleScrollGallery extends Gallery {

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mLastMotionY;

	public SingleScrollGallery(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;

		// With both events, direction comes from their positions; otherwise from the velocity
		// sign, where a speed between -1 and 1 returns false and leaves the fling unhandled.
		if (e1 != null && e2 != null) {
			if (isScrollingLeft(e1, e2, velocityX)) {
				// Check if scrolling left
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				// Otherwise scrolling right
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
		} else if (velocityX > 1) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else if (velocityX < -1) {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		} else {
			return false;
		}
		// The D-pad key makes Gallery change the selection by one item, which limits each fling to
		// a single step.
		onKeyDown(kEvent, null);

		return true;
	}

	boolean lastR = false;

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2,
			float velocityX) {
		// True when the finger ended further right, for example from x 100 to 180, which maps to
		// DPAD_LEFT.
		lastR = e2.getX() > e1.getX();
		return lastR;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onTouchEvent will be called and we do the actual
		 * scrolling there.
		 */

		final int action = ev.getAction();
		// Once scrolling has started, every later move is intercepted without checking the
		// distance again.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mTouchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_MOVE:
			// The cast truncates, so any horizontal move of at least one whole pixel starts
			// scrolling, while a move of 0.6 pixels does not.
			final int xDiff = (int) Math.abs(mLastMotionX - x);

			if (xDiff > 0) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// Returning true sends the rest of the gesture to this view's onTouchEvent rather than to
		// the child.
		return mTouchState != TOUCH_STATE_REST;
	}
}
