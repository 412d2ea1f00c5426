/*
 * Draws a circular progress arc over an image, inset by a padding dimension and starting at the
 * top. The changed flag chooses the mode. When it is true, setCurPos animates the arc one step at
 * a time on a background thread toward a target. When it is false, setCurrProgress jumps straight
 * to a value. Both paths redraw through postInvalidate, and onDraw turns curPos and maxPos into
 * the sweep angle.
 */
package com.brarelix.MobileAcceleration_V5.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rentelor.MobileAcceleration_V5.FloatMenuActivity;
import com.brarelix.SystemOptimizer.R;

public class FloatMenuOvalView extends ImageView {

	private Paint mOpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	private int curPaintColor = Color.parseColor("#6bd1ee");
	private int curPaintWidth = 20;

	private long lastCurPos = 1; // 最后的进度
	private long curPos = 1; // 当前进度
	private long setPos = 1; // 最后设置进度
	private long maxPos = 100; // 最大进度

	private boolean changed = true;

	public FloatMenuOvalView(Context context) {
		super(context);
		init(context);
	}

	public FloatMenuOvalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FloatMenuOvalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setChanged(boolean change) {
		this.changed = change;
	}

	public void setCurPos(final long curPos) {
		if (changed) {
			this.setPos = curPos;
			// Each step moves the curPos field by one, then sleeps 2000 divided by the target
			// parameter rather than the field; a target of 50 gives 40 ms per step. When the loop
			// ends, FloatMenuActivity.isCleanning is cleared and curPos is set to the target.
			new Thread() {
				public void run() {
					try {
						if (setPos > FloatMenuOvalView.this.curPos) {
							for (int i = (int) FloatMenuOvalView.this.curPos; i < FloatMenuOvalView.this.setPos; i++) {
								FloatMenuOvalView.this.curPos = i;
								postInvalidate();
								Thread.sleep(2000 / curPos);
							}
						} else {
							for (int i = (int) FloatMenuOvalView.this.curPos; i > FloatMenuOvalView.this.setPos; i--) {
								FloatMenuOvalView.this.curPos = i;
								postInvalidate();
								Thread.sleep(2000 / curPos);
							}
						}
						FloatMenuActivity.isCleanning = false;
						FloatMenuOvalView.this.curPos = setPos;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public void setCurrProgress(long currPos) {
		if (!changed) {
			this.curPos = currPos;
			this.lastCurPos = currPos;
			postInvalidate();
		}
	}

	/**
	 * Zero and negative values are ignored, and maxPos starts at 100, so onDraw never divides by
	 * zero.
	 */
	public void setMaxPos(long m) {
		if (m > 0)
			maxPos = m;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int floatMenuPadding = (int) getResources().getDimension(R.dimen.float_meun_padding);

		mOval.top = floatMenuPadding;
		mOval.left = floatMenuPadding;
		mOval.right = getWidth() - floatMenuPadding;
		mOval.bottom = getHeight() - floatMenuPadding;

		if (maxPos > 0) {
			// Integer math runs before the float conversion: curPos 25 of maxPos 100 gives 90
			// degrees, drawn clockwise from -90, which is twelve o'clock.
			float sweepAngle = 360 * curPos / maxPos;
			canvas.drawArc(mOval, -90, sweepAngle, false, mOpaint);
		}
	}

	private void init(Context context) {
		// The resource color and dimension replace the field defaults before the stroke paint is
		// set up.
		curPaintColor = context.getResources().getColor(R.color.color_blue);
		curPaintWidth = (int) getResources().getDimension(R.dimen.flow_paint_width);
		mOpaint.setStyle(Style.STROKE);
		mOpaint.setColor(curPaintColor);
		mOpaint.setDither(true);
		mOpaint.setStrokeWidth(curPaintWidth);
		mOpaint.setStrokeJoin(Join.ROUND);
	}
}
