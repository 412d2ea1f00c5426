/*
 * Draws its bitmap rotated about the bitmap's centre, while a background RotateThread adds one
 * degree per tick and sleeps between ticks for an interval set by a current and a target level.
 * setVolumeLevel starts that thread, or re-enables it if one exists. endRotate stops and
 * interrupts it. The thread and draw share _degree, rotating and sleepTime. The thread calls
 * postInvalidate because it runs off the UI thread.
 */
package com.brarelix.MobileAcceleration_V5.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;
import android.widget.ImageView;

/**
 * 风扇旋转
 */
public class BlowerRotateView extends ImageView {

	private Bitmap _bitmap; // bitmap
	private float _degree = 0;
	private float _x;
	private float _y;

	public BlowerRotateView(Context context, Bitmap bitmap) {
		super(context);
		_bitmap = bitmap;

		// The pivot used by draw is computed once, here, from the constructor's bitmap.
		cx = _bitmap.getWidth() / 2.0f;
		cy = _bitmap.getHeight() / 2.0f;
		paint = new Paint();
		paint.setAntiAlias(true);

	}

	float cx;
	float cy;
	Paint paint;

	public Bitmap get_bitmap() {
		return _bitmap;
	}

	public void set_bitmap(Bitmap _bitmap) {
		this._bitmap = _bitmap;
	}

	public void setDegree(float d) {
		_degree = d;
		invalidate();
	}

	/**
	 * x and y are only stored for getRotateX/getRotateY; draw always pivots on cx, cy.
	 */
	public void setDegree(float d, float x, float y) {
		_degree = d;
		_x = x;
		_y = y;
		invalidate();
	}

	public float getDegree() {
		return _degree;
	}

	public float getRotateX() {
		return _x;
	}

	public float getRotateY() {
		return _y;
	}

	public void setVolumeLevel(int current, int dest) {
		currentVolumeLevel = current;
		destVolumeLevel = dest;
		// At most one thread is created here; later calls only change the levels, which the loop
		// reads on its next pass.
		if (rt == null) {
			rt = new RotateThread();
			rotating = true;
			rt.start();
			Log.i("BlowerView", "rotate thread new");
		} else {
			rotating = true;
		}
	}

	public void endRotate() {
		rotating = false;
		if (rt != null) {
			rt.interrupt();
			rt = null;
		}
	}

	public boolean rotating;
	public RotateThread rt;
	public long sleepTime = 60;
	int currentVolumeLevel, destVolumeLevel;

	class RotateThread extends Thread {

		@Override
		public void run() {
			while (rotating) {

				// level 0: slow down until the rotation stops
				if (destVolumeLevel == 0) {
					// Starting from the initial 60 ms, the next tick clamps to 40 and stops at
					// once. After level 3 (5 ms), the interval grows 6, 7 … 40, giving 35 slowing
					// ticks.
					sleepTime++;
					if (sleepTime >= 40) {
						sleepTime = 40;
						rotating = false;
					}
				} else {
					if (currentVolumeLevel <= destVolumeLevel) {
						// Integer division: target 3 gives 20/4 = 5 ms and target 1 gives 10 ms.
						sleepTime = 20 / (destVolumeLevel + 1);
					} else if (currentVolumeLevel >= destVolumeLevel) {
						sleepTime++;
						if (sleepTime >= 20 / (destVolumeLevel + 1))
							sleepTime = 20 / (destVolumeLevel + 1);
					}
				}

				if (_degree >= 360) {
					_degree -= 360;
				}

				_degree += 1;

				postInvalidate();
				try {
					currentThread();
					sleep(sleepTime);
				} catch (InterruptedException e) {
				}
			}
			// Clearing the reference lets the next setVolumeLevel create a new thread, because a
			// finished Thread cannot be started again.
			rt = null;
			super.run();
		}

	}

	@Override
	public void draw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// 根据传入角度值，绕中心点进行旋转
		canvas.rotate(_degree, cx, cy);

		canvas.drawBitmap(_bitmap, 0, 0, paint);

	}

}
