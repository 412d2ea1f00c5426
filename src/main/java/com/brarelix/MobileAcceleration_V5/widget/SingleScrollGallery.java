/*
 * A Gallery that moves by exactly one item per fling instead of scrolling freely. onFling turns
 * the fling direction into a single left or right D-pad key press. onInterceptTouchEvent takes
 * over the gesture from child views once any horizontal movement is seen, and keeps it until the
 * finger lifts or the gesture is cancelled.
 */
package com.brarelix.MobileAcceleration_V5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class SingleScrollGallery extends Gallery {
    public SingleScrollGallery(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    // Turns a fling into a single-item step by simulating a D-pad key press
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean result = false;
        int kEvent = KeyEvent.KEYCODE_UNKNOWN;
        // With both events present, direction comes from finger positions; otherwise velocityX
        // must exceed 1 in magnitude, or the fling is not handled.
        if (e1 != null && e2 != null) {
            if (isScrollingLeft(e1, e2, velocityX)) {
                kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            } else {
                kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
        } else {
            if (velocityX > 1) {
                kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            } else if (velocityX < -1) {
                kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
            } else {
                return result;
            }
        }
        onKeyDown(kEvent, null);
        result = true;
        return result;
    }

    boolean lastR = false;

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2, float vX) {
        // True when the finger ended to the right of where it started, which maps to DPAD_LEFT,
        // the previous item; the result is also kept in lastR.
        return lastR= e2.getX() > e1.getX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ev = super.onTouchEvent(event);
        return ev;
    }

    private static final int TOUCH_STATE_REST = 0;

    private static final int TOUCH_STATE_SCROLLING = 1;

    private float mLastMotionX;

    private float mLastMotionY;

    private int mTouchState = TOUCH_STATE_REST;

    private int mTouchSlop = ViewConfiguration.get(getContext())
            .getScaledTouchSlop();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once a drag is detected, every later move is intercepted without further checks.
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
                // Truncation to int means movement of at least one whole pixel switches to
                // scrolling.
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
        // Returning true hands the rest of the gesture to the gallery's own onTouchEvent.
        return mTouchState != TOUCH_STATE_REST;
    }
}
