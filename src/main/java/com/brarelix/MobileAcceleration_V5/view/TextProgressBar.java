/*
 * A bar drawn by hand that fills in blue in proportion to cur over max and labels the fill with
 * cur shown as a traffic amount. The setters and onDraw are synchronized, so a value cannot change
 * while a frame is being drawn. Callers must invalidate it to redraw.
 */
package com.brarelix.MobileAcceleration_V5.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

public class TextProgressBar extends View
{
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text;
	private float textSize = 20;
	private float max = 0f;
	private float cur = 0f;
	private int mBlue = 0;

	public TextProgressBar(Context context)
	{
		super(context);
		initText(context);
	}

	public TextProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initText(context);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initText(context);
	}

	public synchronized void setMax(float _max)
	{
		max = _max;
	}

	public synchronized void setCur(float _cur)
	{
		cur = _cur;
	}

	private String formatTrafficInfoData(long data)
	{
		// Positive values go through Tools.getFlowString; zero or below print as the number with
		// B, so 0 shows as 0B.
		return data > 0 ? Tools.getFlowString(data) : String.valueOf(data) + "B";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		text = formatTrafficInfoData((long) cur);
		int y;
		float x;

		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		y = (getHeight() / 2) - rect.centerY();

		float tmpx = 0;
		if (max > 0)
			tmpx = (getWidth() / max) * cur;
		x = tmpx;
		if (x > 0)
		{
			// The fill stops short of the label: with x 100 and text centerX 30, the fill ends at
			// 32 and the text starts at 40.
			canvas.drawRect(0, 0, x - rect.centerX() * 2 - 2 *  4, getHeight(), colorPaint);
			if (x - rect.centerX() * 2 > 0)
				canvas.drawText(text, x - rect.centerX() * 2, y, mPaint);
			else
				canvas.drawText(text, 2 *  4, y, mPaint);
		}
		else
		{
			// With no progress only the label is drawn, at an 8 px inset.
			canvas.drawText(text, 2 *  4, y, mPaint);
		}
	}

	private void initText(Context c)
	{
		mBlue = c.getResources().getColor(R.color.color_blue);
		textSize = getResources().getDimension(R.dimen.flow_item_text_size);
		mPaint.setAntiAlias(true);
		mPaint.setColor(mBlue);
		mPaint.setTextSize(textSize);
		
		colorPaint.setAntiAlias(true);
		colorPaint.setColor(mBlue);
	}
}
