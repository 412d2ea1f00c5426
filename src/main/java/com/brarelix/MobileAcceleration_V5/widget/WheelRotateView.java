/*
 * Draws a bitmap rotated about its centre and spins it on a background thread. startRotate creates
 * the RotateThread, which adds dircetDegree to _degree every sleepTime milliseconds and posts a
 * redraw. pause, a later startRotate and endRotate change sleepTime or rotating and interrupt the
 * sleep. The thread and the UI share _degree and sleepTime without locking.
 */
package com.brarelix.MobileAcceleration_V5.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;
import android.widget.ImageView;

public class WheelRotateView extends ImageView {
	float cx, cy;
	int currentVolumeLevel ;
	int destVolumeLevel ;
	private float _degree = 0;
	private float _x, _y;
	private Bitmap _bitmap;
	Paint paint;
	public long sleepTime = 60;
	public RotateThread rt;
	public boolean rotating;
	public float dircetDegree;
	public WheelRotateView(Context context, Bitmap bitmap,int dircet) {
		super(context);
		_bitmap = bitmap;
		dircetDegree = dircet;
		// Pivot from the constructor's bitmap; setBitmap does not recompute it.
		cx = _bitmap.getWidth() / (float) 2.0;
		cy = _bitmap.getHeight() / (float) 2.0;
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void setBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
	}

	public void setDegree(float degree) {
		_degree = degree;
		invalidate();
	}

	public void setDegree(float degree, float x, float y) {
		_degree = degree;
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

	public void startRotate() {
		sleepTime = 20;
		// Later calls interrupt the sleeping thread, so a paused wheel wakes up and continues with
		// the 20 ms interval.
		if (rt == null) {
			rt = new RotateThread();
			this.rotating = true;
			rt.start();
			Log.i("BlowerView", "rotate thread new");
		} else {
			rt.interrupt();
		}
	}
	
	public void pause(){
		// Takes effect after the current sleep ends, and the next sleep then lasts until
		// startRotate interrupts it.
		sleepTime =Long.MAX_VALUE;
	}
	
	public void endRotate(){
		// Clearing rt lets a later startRotate create a fresh thread.
		this.rotating = false;
		if(rt != null){
			rt.interrupt();
			rt = null;
		}
	}
	
	
	@Override
	public void draw(Canvas canvas) {

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.HINTING_ON | Paint.FILTER_BITMAP_FLAG)); 
		canvas.rotate(_degree, cx, cy);
		canvas.drawBitmap(_bitmap, 0, 0, paint);
		
	}

	class RotateThread extends Thread {

		@Override
		public void run() {
			while (rotating) {
				try {
					Thread.currentThread();
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
				// Wraps before adding the step: from 358 with a step of 5 it draws 363, and on the
				// next tick it goes to 3 and then 8.
				if (_degree >= 360) {
					_degree -= 360;
				}
				_degree += dircetDegree;
				postInvalidate();
			}
			super.run();
		}

	}

}
