/*
 * Draws a 270-degree arc gauge with a draggable ball and reports drag positions as progress
 * values. onLayout calls init, which derives the centre, radius, inset and ball size from the view
 * size and places the ball from currentPos. onDraw then strokes the arc for currentPos and paints
 * the ball over it. setCurrentProgrees moves the ball and redraws, while doTouchEvent maps a touch
 * angle to progress, moves the ball and notifies the listener.
 */
package com.brarelix.MobileAcceleration_V5.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brarelix.MobileAcceleration_V5.tool.MathEx;
import com.brarelix.SystemOptimizer.R;

public class OvalSeekBar extends ImageView {

	/** 绘制圆弧矩形  **/
	private Paint mOpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	/**
	 * Replaced by R.color.color_blue in each constructor; init copies it into mOpaint.
	 */
	private int curPaintColor = Color.parseColor("#6bd1ee");
	/** 圆心坐标，圆外切矩形中点坐标 **/
	private int circleCx, circleCy;
	/** 圆外切矩正方形边界线 的间距**/
	private int lineMargin;

	/** 圆半径 **/
	private int circleRadius;
	/** 小球半径 **/
	private int ballRadius;
	/** 小球圆心坐标 **/
	private int ballCx, ballCy;
	/**
	 * Lower bound in pixels for ballRadius on small views.
	 */
	private static final int MIN_BALL_RADIUS = 20;



	/**度数 **/
	private float angle = 1;


	/* 初始化绘制画笔 */
	private Paint paint = new Paint();
	/**
	 * Pixel band around the vertical centre line, width / 30, within which a dragged ball snaps to
	 * the top or bottom of the circle.
	 */
	private int reviseXInstance;


	/** 进度 **/
	private int currentPos = 1;
	/** 最大进度，告诉控件当前的进度是最大的几份之一 **/
	private int max = 100;




	public OvalSeekBar(Context context) {
		super(context);

		curPaintColor = context.getResources().getColor(R.color.color_blue);
	}

	public OvalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		curPaintColor = context.getResources().getColor(R.color.color_blue);
	}

	public OvalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		curPaintColor = context.getResources().getColor(R.color.color_blue);
	}

	/** 改变当前进度的回调监听器 **/
	private OnSeekChangeListener mListener;

	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 设置最大进度
	 */
	public void setProgreesMax(int max) {
		// Only passed through to the listener; drawing and touch mapping stay on a 0-100 scale.
		this.max = max;
	}

	/**
	 * 设置当前进度（1 到 100）
	 */
	public void setCurrentProgrees(int currentPos) {
		if (currentPos <= 0 || currentPos > 100)
			return;
		this.currentPos = currentPos;

		// Example: currentPos 50 gives -225 + 135 = -90, the arc's end angle. Before the first
		// layout the radius is 0, but init recomputes the ball from currentPos.
		int _angle = (int)(-225 - (-(270 * currentPos / 100.0f)));//画圆弧部分的角度
		ballCx = MathEx.calXBallOnCircleAndAngle(circleCx, circleRadius, _angle);
		ballCy = MathEx.calYBallOnCircleAndAngle(circleCy, circleRadius, _angle);
		postInvalidate();
	}

	private void init() {
		mOpaint.setColor(curPaintColor);
		mOpaint.setStyle(Paint.Style.STROKE);
		mOpaint.setStrokeJoin(Paint.Join.ROUND);
		mOpaint.setStrokeCap(Paint.Cap.ROUND);
		mOpaint.setDither(true);//设置防抖动
		mOpaint.setStrokeWidth(getResources().getDimension(R.dimen.float_meun_seekbar_line_width));

		//圆心坐标为从左到右的中点
		circleCx = getWidth() >> 1;//宽 2分之一
		circleCy = getHeight() >> 1;//高 2分之一

		//圆半径 
		circleRadius = (int) (getWidth() / 2.5);

		// Example: width 500 gives centre x 250 and radius 200, so lineMargin becomes 50 and the
		// arc's box is inset 50 px on every side.
		ballCx = circleCx - circleRadius;
		ballCy = circleCy;

		lineMargin = ballCx;//边界偏移量，用于画线
		int _angle = (int)(-225 - (-(270 * currentPos / 100.0f)));//画圆弧部分的角度

		//计算出小球的坐标  
		ballCx = MathEx.calXBallOnCircleAndAngle(circleCx, circleRadius, _angle);
		ballCy = MathEx.calYBallOnCircleAndAngle(circleCy, circleRadius, _angle);
		// With radius 200 the ball radius is 28; radii under 140 fall back to the 20 px minimum.
		ballRadius = circleRadius / 7; //小球半径
		if (ballRadius < MIN_BALL_RADIUS) ballRadius = MIN_BALL_RADIUS;

		reviseXInstance = getWidth() / 30;

	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		doTouchEvent(event);
		// Always consumes the event, so the view keeps receiving moves after the press.
		return true;
	}

	public void doTouchEvent(MotionEvent event) {
		int nAction = event.getAction();
		//滑动事件  
		if (nAction == MotionEvent.ACTION_MOVE || nAction == MotionEvent.ACTION_DOWN) {
			//触摸点的X坐标
			int touchX = (int) event.getX();
			//触摸点的Y坐标
			int touchY = (int) event.getY();

			/* 触摸点相对圆心的角度：12点位置为0度，顺时针增大 */
			float degrees = (float) ((float) (Math.toDegrees(Math.atan2(touchX - circleCx, circleCy - touchY)) + 360.0) % 360.0);
			if (degrees < 0)
				degrees += 2 * Math.PI;
			// Rounded so the gap bounds compare whole degrees; the ignored range 134-226 lies
			// under the arc, which is drawn from -225 with a 270-degree sweep.
			degrees = Math.round(degrees);
			if (degrees > 133 && degrees < 227)//圆弧底部的缺口不响应拖动
				return;
			//忽略最外圈偏移的事件
			if (!isValideTouchXY(touchX, touchY))
				return;
			//X坐标和中点相同的时候
			if (touchX == circleCx) {
				ballCx = circleCx;
				ballCy = touchY > circleCy ? (circleCy + circleRadius) : (circleCy - circleRadius);
			} else if (touchY == circleCy) {
				//Y坐标和中点相同的时候
				ballCy = circleCy;
				ballCx = touchX > circleCx ? (circleCx + circleRadius) : (circleCx - circleRadius);
			} else {
				ballCx = MathEx.calXBothOnLineAndCircle(circleCx, circleCy, circleRadius, touchX, touchY);
				//靠近竖直中线时吸附到圆的最上或最下点
				if (isReviseTouchX(ballCx)) {
					ballCx = circleCx;
					ballCy = touchY > circleCy ? (circleCy + circleRadius) : (circleCy - circleRadius);
				} else {
					//由直线上的X坐标求Y坐标
					ballCy = MathEx.calYFromXOnLine(circleCx, circleCy, touchX, touchY, ballCx);
				}

			}

			/*
			 * 由于提供给UI的角度是从12点钟方向开始，顺时针递增，到12点方向360
			 * 所以，我们要将计算出来的角度进行近一步的处理，重新设定其左右边界即可
			 */
			angle = degrees > 227 ? (degrees - 227)/2.66f : (degrees/2.66f + 50);


			//判断变化
			if(mListener != null){
				// The left side, 227-359 degrees, maps to about 0-50 and the right side, 0-133, to
				// 50-100: 300 degrees gives 73 / 2.66 ≈ 27.4, and 90 degrees gives 83.8. The float
				// is compared with the int currentPos, so a fractional value notifies on nearly
				// every move, passing the truncated value.
				if(currentPos != angle )
					mListener.onProgressChange(this, (int) angle, max);
			}

			// Truncation can give 0 just past 227 degrees; drawCircle then draws no arc, only the
			// ball.
			currentPos = (int)angle;

			postInvalidate(); // 刷新
		}
	}

	private boolean isValideTouchXY(int rawTouchX, int rawTouchY) {
		// Accepts touches within 100 px of the ring, inside or outside it.
		double dRtn = Math.sqrt((rawTouchX - circleCx) * (rawTouchX - circleCx) + (rawTouchY - circleCy) * (rawTouchY - circleCy));
		double distince =  Math.abs(dRtn - circleRadius);
		return (distince <= 100);
	}

	private boolean isReviseTouchX(int ballcx) {
		return (Math.abs(ballcx - circleCx) < reviseXInstance);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		//==画圆
		drawCircle(canvas);
		//==画小球
		drawBall(canvas);

	}


	private void drawCircle(Canvas canvas) {
		//圆弧外切矩形，四边距ImageView边界各 lineMargin
		mOval.top = lineMargin;
		mOval.left = lineMargin;//根据圆心坐标 与 圆半径 也可以得到圆外切正方形 左上右下 
		// Using lineMargin on both axes makes the box square only when the view is square.
		mOval.right = getWidth() - lineMargin;
		mOval.bottom = getHeight() - lineMargin;

		//读条用到的圆弧长度
		if (currentPos <= 100 && currentPos >= 1)
			canvas.drawArc(mOval, -225, 270 * currentPos / 100.0f, false, mOpaint);
	}


	private void drawBall(Canvas canvas) {
		//绘制小球
		paint.reset();

		//小球阴影
		paint.setShadowLayer(2, 3, 3, Color.parseColor("#80000000"));

		paint.setColor(Color.parseColor("#D7D6D6"));
		paint.setStyle(Paint.Style.FILL);

		// Drawn after the arc, so the ball covers the arc's end.
		canvas.drawCircle(ballCx, ballCy, ballRadius, paint);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		init();
	}

	// ----------------------------------------------------------
	// Listener
	// 按下或拖动滑块使进度发生改变时触发该方法。
	public interface OnSeekChangeListener {
		/**
		 * Called from doTouchEvent on ACTION_DOWN and ACTION_MOVE with the progress truncated to
		 * int and the value last given to setProgreesMax.
		 */
		void onProgressChange(OvalSeekBar seekView, int curProgress, int maxProgress);
	}



}
