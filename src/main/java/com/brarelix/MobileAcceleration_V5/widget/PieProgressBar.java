/*
 * A circular progress ring, drawn as an arc over an ImageView, animates toward a target value and
 * mirrors each step as a size label in two TextViews. startFrontAnimation, startBackAnimation or
 * invalidateCurProgress spawns a worker thread that steps mScale one unit at a time through
 * setBarProgress. setBarProgress posts the number to mHandler for the label and asks for a redraw,
 * which onDraw turns into a sweep angle. A counter in mAnimation and the attached flag end older
 * or orphaned threads. Call setCurProgress before starting an animation, because every loop reads
 * curProgress as its target.
 */
package com.brarelix.MobileAcceleration_V5.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

public class PieProgressBar extends ImageView {
    /**
     * Sweep angle in degrees, recomputed from mScale on every onDraw.
     */
    private float mLastDu = 0;
    
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint mfPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    private RectF mRectF = new RectF();

    // 动画线程写、UI 线程读
    private volatile int mScale = 0;

    private int mMaxProgress = 100;

    private TextView mTextView = null;
    private TextView mTextUnit = null;

    private int frontAnimationTime = 1100;

    private int backAnimationTime = 1100;

    private int curProgress = 0;


    private volatile boolean mIsRefresh = false;

    // 最新一次动画的编号，旧的动画线程见到新编号即停
    private volatile int mAnimation = 0;

    private boolean mAttached = false;

    private int curPaintColor = Color.parseColor("#39acf6");

    private int mPaintWidth = 100;

    public PieProgressBar(Context context) {
        super(context);
    }

    /**
     * Only this constructor styles both paints and reads the screen size. The other two leave the
     * paints at their defaults and screenWidth and screenHeight at 0.
     */
    public PieProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(curPaintColor);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mRectF = new RectF();
        
        mfPaint.setXfermode(null);
        mfPaint.setDither(true);
        mfPaint.setColor(curPaintColor);
        mfPaint.setStyle(Paint.Style.STROKE);
        mfPaint.setStrokeWidth(mPaintWidth);
        
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public PieProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * When false, onDraw still recomputes the rectangle and angle but draws no arcs.
     */
    private boolean canDraw = true;
    public void setOnDraw(boolean ondraw){
    	this.canDraw = ondraw;
    }

    /**
     * The screen size picks which dimen becomes the ring inset. On a 320x480 screen both ifs
     * match, so change ends at 6 while the inset comes from main_s_top_width.
     */
    public void setCurPaintWidth(int widht) {
    	  change = 0;
    			 // 320x480 screens get an extra inset applied in onDraw
    			 if(screenWidth == 320 && screenHeight == 480){
      				mPaint.setStrokeWidth(widht);
      		        mfPaint.setStrokeWidth(widht);
    	        	 mPaintWidthScale =(int)getResources().getDimension(R.dimen.main_top_width);
    	        	 
    	        	 change = 6;
    	         }
    		if (screenHeight <= 480) {
    			mPaint.setStrokeWidth(widht);
    			mfPaint.setStrokeWidth(widht);
        		 mPaintWidthScale =  (int) getResources().getDimension(R.dimen.main_s_top_width);
        		 
             } else {
            	  mPaint.setStrokeWidth(widht);
            	  mfPaint.setStrokeWidth(widht);
            	
            	  
            	 mPaintWidthScale =  (int) getResources().getDimension(R.dimen.main_top_width);
            	 
             }
          
        invalidate();
    }
    
    private boolean mIsResult = false;
    /**
     * Sets result mode, which onMeasure checks for the 18-pixel shrink on 320x480 screens.
     */
    public void setCurRPaintWidth(int widht) {
    	mIsResult = true;
    	mPaint.setStrokeWidth(widht);
    	mfPaint.setStrokeWidth(widht);
   	 	mPaintWidthScale =  (int) getResources().getDimension(R.dimen.result_top_width);
        invalidate();
    }
    
    
    private int screenHeight = 0,screenWidth = 0;

    public void setCurPaintColor(int color) {
        curPaintColor = color;
        mPaint.setColor(curPaintColor);
        mfPaint.setColor(curPaintColor);
        // Taller screens get a shadow on the main arc only, not on the cap arc.
        if(screenHeight > 480){
        	mPaint.setShadowLayer(2f, 3, 3, curPaintColor);
        }
        
        invalidate();
    }
    
    
    public void setCurRPaintColor(int color) {
        curPaintColor = color;
        mPaint.setColor(curPaintColor);
        mfPaint.setColor(curPaintColor);
        invalidate();
    }

    public void setFrontAnimationTime(int millis) {
        frontAnimationTime = millis;
    }

    public void setBackAnimationTime(int millis) {
        backAnimationTime = millis;
    }

   private int mPaintWidthScale = 0;
   

    private void setBarProgress(int progress) {
        // mScale is written before the redraw request so that onDraw picks up this step.
        mScale = progress;
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = progress;
        // 文字每步都更新，重绘在上一帧画完前不重复请求
        mHandler.sendMessageDelayed(msg, 9);
        if (!mIsRefresh) {
            mIsRefresh = true;
            postInvalidate();
        }

    }

    public final void setTextView(TextView TextView,TextView unit) {
        if (TextView != null) {
            mTextView = TextView;
            mTextUnit = unit;
        }
    }

    private void startBackAnimation(final boolean toClear) {
        // Each new animation takes a fresh number, so any thread still running sees a mismatch and
        // stops at its next check.
        final int animation = ++mAnimation;
        new Thread() {
            public void run() {
                int end = 0;
                if (!toClear) {
                    end = curProgress;
                }
                // Counts down to curProgress, or to 0 when clearing, and includes the end value.
                for (int i = mScale; i >= end && mAttached && animation == mAnimation; i--) {
                    setBarProgress(i);
                    try {
                        // The step delay spreads twice backAnimationTime over curProgress steps.
                        // For example, 1100 * 2 / 50 = 44 ms per step.
                        Thread.sleep(backAnimationTime * 2 / curProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void startFrontAnimation(final boolean clearCurrent) {
        if (clearCurrent) {
            mScale = 0;
        }
        final int animation = ++mAnimation;
        new Thread() {
            public void run() {
                // Counts up from the current scale and stops one short of curProgress.
                for (int i = mScale; i < curProgress && mAttached && animation == mAnimation; i++) {
                    setBarProgress(i);
                    try {
                        Thread.sleep(backAnimationTime * 2 / curProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The comparison uses the argument, but both animations run toward curProgress, so the two
     * should match.
     */
    public void invalidateCurProgress(int progress) {
        if (mScale > progress) {
            startBackAnimation(false);
        } else {
            startFrontAnimation(false);
        }

    }

    public final void setMaxProgress(int progress) {
        mMaxProgress = progress;
    }

    public final void setCurProgress(int progress) {
        curProgress = progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        
        if(mIsResult && (screenWidth == 320 && screenHeight == 480)){
        	width -= 18;
        	height -= 18;
        }
        
        // Raises the height to the width, so the view is never wider than tall and the ring keeps
        // room to be round.
        if (width > height) {
            height = width;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so label
     * updates from worker threads run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mTextView != null) {
                if(msg.arg1 == 0){
                	mTextView.setText(" ");
                }else if (msg.arg1 > 1024) {
                	mTextView.setText(Tools.getFlow(msg.arg1 * 1024L * 1024L, 2).replace("G", " "));
                	mTextUnit.setText("GB");
                } else {
                	mTextView.setText(msg.arg1 + "");
                	mTextUnit.setText("MB");
                }
            }
        }

    };
    
    private int change = 0;
    @Override
    protected void onDraw(Canvas paramCanvas) {
        // 先清标志再读 mScale，画时之后的进度会再请求一次重绘
        mIsRefresh = false;

        // Each edge is inset by the scaled width plus change, so the thick stroke stays inside the
        // view. The horizontal edges get one extra pixel.
        mRectF.left = mPaintWidthScale + change + 1;
        mRectF.top = mPaintWidthScale + change;
        mRectF.right = getWidth() - mPaintWidthScale - change - 1;
        mRectF.bottom = getHeight() - mPaintWidthScale - change;
        // Integer arithmetic is used. With mScale 25 and mMaxProgress 100, 25 * 360 / 100 gives 90
        // degrees.
        mLastDu = mScale * 360 / mMaxProgress;
        if(canDraw){
	        // The main arc starts 8 degrees past the top. The second paint fills the gap from the
	        // top, capped at 10 degrees once the sweep passes 20.
	        paramCanvas.drawArc(mRectF, -82, mLastDu, false, mPaint);
	        if(mLastDu > 20){
	        	paramCanvas.drawArc(mRectF, -90, 10, false, mfPaint);
	        }else{
	        	paramCanvas.drawArc(mRectF, -90, mLastDu, false, mfPaint);
	        }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Running animation threads test this flag on each step and end once the view is detached.
        mAttached = false;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;

    }
}
