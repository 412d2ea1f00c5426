/*
 * Draws a progress ring as a stroked arc that starts at the top and sweeps curPos out of maxPos of
 * a full circle. Measurement makes the view at least as tall as it is wide. The stroke width and
 * colour come from resources in init, which every constructor calls.
 */
package com.brarelix.MobileAcceleration_V5.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.brarelix.SystemOptimizer.R;

public class FlowOvalView extends ImageView {
	private int screenWidth;
	private int screenHeight;

	private Paint mOpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	
	private int curPaintColor = Color.parseColor("#6bd1ee");
	private int curPaintWidth = 20;
	
	private long curPos = 1L;
	private long maxPos = 100L;
	
	public FlowOvalView(Context context) {
		super(context);
		init(context);
	}

	public FlowOvalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlowOvalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The setters only store the value; the ring changes on the next draw.
	 */
	public void setCurPos(long curPos) {
		this.curPos = curPos;
	}
	public void setMaxPos(long maxPos) {
		this.maxPos = maxPos;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		
		// Slightly smaller on 320x480 screens
		if(screenWidth==320 && screenHeight==480){
			measuredWidth -= 12;
			measuredHeight -= 12;
		}
		
		// Height is raised to match a wider width; a taller view keeps its extra height.
		if (measuredWidth > measuredHeight) {
			measuredHeight = measuredWidth;
		}
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The oval is inset by flow_padding on every side and is recomputed on each draw from the
		// current size.
		int pad = (int)getResources().getDimension(R.dimen.flow_padding);
		mOval.top = pad;
		mOval.left = pad;
		mOval.right = this.getWidth() - pad;
		mOval.bottom = this.getHeight() - pad;
		
		// The sweep uses long integer division: curPos 25 of 100 gives 90 degrees, and 1 of 7
		// gives 51 rather than 51.4. A maxPos of 0 or below draws nothing, which avoids division
		// by zero.
		if (maxPos > 0) {
			canvas.drawArc(mOval, -90, curPos * 360 / maxPos, false, mOpaint);
		}
	}

	private void init(Context context){
		curPaintWidth = (int)getResources().getDimension(R.dimen.flow_paint_width);
		curPaintColor = context.getResources().getColor(R.color.color_blue);
		mOpaint.setStyle(Paint.Style.STROKE);
		mOpaint.setColor(curPaintColor);
		mOpaint.setDither(true);
		mOpaint.setStrokeWidth(curPaintWidth);
		mOpaint.setStrokeJoin(Paint.Join.ROUND);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}
}
