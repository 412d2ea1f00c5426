/*
 * Draws the same floating usage ring as a WindowManager overlay, but decides drags by event count
 * and elapsed time instead of touch slop. The window follows the finger on every move event, and
 * once a drag starts it shows the car image and reports moves to the optional MovementListener.
 * Release always ends the drag, restores the resting size and snaps to the nearest side edge
 * before the listener's onRelease is asked. A press shorter than 100 milliseconds also counts as a
 * tap.
 */
package com.brarelix.MobileAcceleration_V5.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.rentelor.MobileAcceleration_V5.FloatAccelerateService;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.util.Date;

public class FloatViewNew extends ImageView {
	public interface MovementListener {
		public boolean onRelease(int x, int y);

		public boolean onMove(float x, float y);

		public void onStartMove();
	}

	public boolean isCleanning = false;

	private boolean mMove = false;

	private Paint mOpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int curPaintColor = Color.parseColor("#6bd1ee");
	private float usedPercent = 0f;
	private int mOPaintWidth = 4;

	private RectF mRect = new RectF();
	private RectF mOval = new RectF();

	private int aniPos = 0;
	private WindowManager wm = (WindowManager) getContext()
			.getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);

	private int w = 0;
	private int h = 0;
	private int screenWidth;
	private int screenHeight;
	private WindowManager.LayoutParams wmParams;

	private MovementListener mTouch;

	/**
	 * Wall-clock times in milliseconds and a move-event count for the current press, used for the
	 * drag and tap thresholds.
	 */
	long downTime = 0;
	long uptime = 0;
	long movetime = 0;
	int movepoint = 0;
	private AnimationDrawable mFram;
	long lastClickTime = 0;
	
	public FloatViewNew(Context context, WindowManager.LayoutParams wmParams) {
		super(context);
		this.wmParams = wmParams;
		w = wmParams.width;
		h = wmParams.height;

		curPaintColor = context.getResources().getColor(R.color.color_blue);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getResources().getDimension(R.dimen.float_text_size));
		paint.setDither(true);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);

		mRect.top = 0;
		mRect.left = 0;

		mOPaintWidth = (int) getResources().getDimension(
				R.dimen.float_panel_width);
		mOval.top = 2 * mOPaintWidth;
		mOval.left = 2 * mOPaintWidth;
		
		mOpaint.setStyle(Paint.Style.STROKE);
		mOpaint.setColor(curPaintColor);
		mOpaint.setDither(true);
		mOpaint.setStrokeWidth(mOPaintWidth);
		mOpaint.setStrokeJoin(Paint.Join.ROUND);

		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;

		view_bg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.float_view_bg);

		mFram = new AnimationDrawable();
		mFram.addFrame(
				context.getResources().getDrawable(R.drawable.ic_car_mini_1),
				150);
		mFram.addFrame(
				context.getResources().getDrawable(R.drawable.ic_car_mini_0),
				100);
		mFram.setOneShot(false);
	}

	public void setMoveListener(MovementListener l) {
		mTouch = l;
	}

	public void setCurPaintColor(int color, float usage) {
		curPaintColor = color;
		mOpaint.setColor(curPaintColor);
		usedPercent = usage;
		postInvalidate();
	}

	float floatx = 0;
	float floaty = 0;
	private Bitmap view_bg;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float mTouchX = event.getRawX();
		float mTouchY = event.getRawY();
		float[] tmppt = new float[2];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTime = new Date().getTime();
		if (wmParams != null) {
				floatx = mTouchX;
				floaty = mTouchY;
			}
			movepoint=0;
			break;
		case MotionEvent.ACTION_MOVE:
			movetime = new Date().getTime();
			movepoint++;
			// Start dragging only after several move events and a short delay
			if (!mMove && movepoint>4 && 
					movetime-downTime>50) {
				if (mTouch != null) {
					mTouch.onStartMove();
				}
				mMove = true;
				wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				setLayoutParams(wmParams);
				setImageResource(R.drawable.ic_car_mini_0);
				invalidate();
			}
			if (mTouch != null && mMove) {
				// True from onMove restarts the two-frame car animation; false shows the still
				// car.
				if (mTouch.onMove(event.getRawX(), event.getRawY())) {
					setImageDrawable(mFram);
					mFram.stop();
					mFram.start();
				} else {
					setImageResource(R.drawable.ic_car_mini_0);
				}
			}
			// Runs on every move, so before a drag starts the view is centred on the finger one
			// height above it rather than clamped.
			updateViewPosition(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_UP:
			uptime = new Date().getTime();
			movepoint=0;
			mTouchX = event.getRawX();
			mTouchY = event.getRawY();
			tmppt[0] = mTouchX;
			tmppt[1] = mTouchY;

			// Drag state, resting size and edge snap are reset before the listener is asked, so a
			// true from onRelease returns with the view already at rest; the point it receives is
			// shifted right by the width and down by half the height.
			mMove = false;
		wmParams.width = w;
		wmParams.height = h;
		setLayoutParams(wmParams);
		setImageDrawable(null);
		this.invalidate();
		setPosition(0, 0);
		if (mTouch != null) {
				Log.d("anim",
						"anim:ex=" + mTouchX + " ey=" + mTouchY + " wX="
								+ wmParams.x + " wY=" + wmParams.y + "w="
								+ getWidth() + " h=" + getHeight());
				if (mTouch.onRelease((int) mTouchX + this.getWidth(),
						(int) mTouchY + this.getHeight() / 2)) {
					return true;
				}
			}
			// The tap test uses only the press duration: an 80 ms press counts even if the view
			// moved, while a 120 ms press with no movement does not.
			if ((uptime - downTime) < 100) {
				if (!FloatAccelerateService.isCleanning) {
					performClick();
					this.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void setVisibility(int visibility) {
		// Ignored during a drag; otherwise the view snaps to an edge before the change applies.
		if (mMove) {
		} else {
			setPosition(0, 0);
			super.setVisibility(visibility);
		}
	}

	/**
	 * During a drag, x and y change only when the finger is past half the width and below one
	 * height, so neither goes negative; otherwise the view centres horizontally on the point, one
	 * height above it.
	 */
	private void updateViewPosition(float mTouchX, float mTouchY) {
		if (mMove) {
			if (mTouchX > (this.getWidth() / 2)) {
				wmParams.x = (int) mTouchX - this.getWidth() / 2;
			}
			if (mTouchY > this.getHeight()) {
				wmParams.y = (int) mTouchY - this.getHeight() * 2 / 3;
			}
		} else {
			wmParams.x = (int) mTouchX - this.getWidth() / 2;
			wmParams.y = (int) mTouchY - this.getHeight();
		}
		wm.updateViewLayout(this, wmParams);
	}

	public void setActPosition() {
		// Moves the view to the last press point, one resting height above it; setVisibility then
		// snaps x to an edge before hiding when no drag is active.
		wmParams.x = (int) floatx;
		wmParams.y = (int) floaty - h;
		wm.updateViewLayout(this, wmParams);
		setVisibility(View.INVISIBLE);

		return;
	}

	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// The ring, background and percentage text are drawn only at rest, with usedPercent as a 0
		// to 1 fraction: 0.25 sweeps 90 degrees and prints "25%".
		if (!mMove) {
			mRect.right = this.getWidth();
			mRect.bottom = this.getHeight();
			canvas.drawBitmap(view_bg, null, mRect, paint);

			mOval.right = this.getWidth() - 2 * mOPaintWidth;
			mOval.bottom = this.getHeight() - 2 * mOPaintWidth;
			
			if (isCleanning) {
				canvas.drawArc(mOval, -90, aniPos * 360 / 100, false, mOpaint);
			} else {
				canvas.drawArc(mOval, -90, usedPercent * 100f * 360 / 100,
						false, mOpaint);
			}

			
			String text = (int) (usedPercent * 100) + "%";
			FontMetrics fm = paint.getFontMetrics();
			float textHeight = fm.bottom - fm.top;
			// Centres the text: height 100, fm.top -30 and fm.bottom 8 give textHeight 38 and
			// baseline 61.
			float baseline = this.getHeight() - (this.getHeight() - textHeight) / 2 - fm.bottom;
			
			canvas.drawText(text, this.getWidth() / 2, baseline, paint);
		}
	}

	private Paint paint;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			Tools.saveSprInt(getContext(), "floatview_x", wmParams.x);
			Tools.saveSprInt(getContext(), "floatview_y", wmParams.y);
		} catch (Exception e) {

		}
	}

	/**
	 * Only (0, 0) acts: the view is centred on the left or right screen edge, whichever half holds
	 * x, and slides in from its old spot; screen width 1080, view width 100 and x 700 give new x
	 * 1030 and a start offset of -330 pixels.
	 */
	private void setPosition(int x, int y) {
		if (x == 0 && y == 0) {
			// Snap to the nearest horizontal screen edge
			int dis = 0;
			if (wmParams.x < (screenWidth / 2)) {
				dis = 0;
			} else if (wmParams.x >= (screenWidth / 2)) {
				dis = screenWidth;
			}
			int fromX = wmParams.x;
			// Adding the height cancels the height subtracted by the non-drag branch, so y is
			// unchanged.
			updateViewPosition(dis, wmParams.y + this.getHeight());
			TranslateAnimation ta = new TranslateAnimation(fromX - wmParams.x,
					0, 0, 0);
			ta.setDuration(getResources().getInteger(
					android.R.integer.config_shortAnimTime));
			ta.setFillAfter(true);
			startAnimation(ta);
			return;
		}
	}
}
