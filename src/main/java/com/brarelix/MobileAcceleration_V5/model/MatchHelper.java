/*
 * Drives a drag-to-target gesture on a floating view: onViewMove reports whether the view has
 * crossed a top boundary, and onRelease decides whether to launch a memory cleanup. State changes
 * go to a registered Handler as START_HOLD, MATCH_READY, MATCH_OUT, MATCH_GO, MATCH_GO_DELAY or
 * RELEASE, with vibration when the sound_float preference is on. Calls are expected in this order:
 * registOb and setReadyRecent, then onStartMove, repeated onViewMove, onRelease, and finally
 * clearData, which toasts the last cleanup result. A single instance is shared through
 * getInstance.
 */
package com.brarelix.MobileAcceleration_V5.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.domain.AcceleratResault;
import com.brarelix.MobileAcceleration_V5.tool.ThreadKillProcess;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.view.FloatView;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class MatchHelper {
	
	public static final int START_HOLD = 10500;
	public static final int MATCH_READY = 10501;
	public static final int MATCH_GO = 10502;
	public static final int MATCH_OUT = 10504;
	public static final int MATCH_GO_DELAY = 10505;
	public static final int RELEASE = 10506;

	private Handler mOb = null;
	private Context mContext;
	private FloatView mFv ;
	/**
	 * Only the top edge mRectT is read in this class, and a value of 0 disables the ready zone.
	 */
	private float mRectL = 0, mRectT = 0, mRectR = 0;
	private boolean mReady = false;
	private long startTime = 0;
	private Vibrator vibrator;
	private boolean mSoundOn = true;
	/**
	 * Set whenever a cleanup starts; releases within 30 seconds of it do not start another.
	 */
	private long lastClickTime = 0;

	private static volatile MatchHelper singleton;
	
	private MatchHelper(Context c){
		mContext = c;
		vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	}
	/** 提示清理的结果 */
	private AcceleratResault resault;
	/**
	 * Receives message 100 from the cleanup thread, with freed memory in arg1 and the
	 * killed-process count in arg2, and turns them into the result that showResult displays. The
	 * reported percentage is the real share when it is above 30, otherwise the share plus a random
	 * 5 to 10. For example, freeing 200 of 2000 gives 10, which is reported as 15 to 20.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				int totalCleanAppMemory = msg.arg1;
				int totalCleanCount = msg.arg2;
				int totalMemory = (int) Tools.getTotalMemory(mActivityManager);

				// 清理内存占总内存的百分比
				int tempPercent = totalCleanAppMemory * 100 / totalMemory;

				Random mRandom = new Random();
				int rInt = mRandom.nextInt(6) + tempPercent + 5;

				int freeMemory = Tools.getNowAvailMemory(mActivityManager);
				int usedMemory = Math.abs(totalMemory - freeMemory);

				int i = tempPercent > 30 ? tempPercent : rInt;
				// 设置到acceleratResault中去
				resault = new AcceleratResault();
				resault.clearAcceleration = i;
				resault.clearMemory = totalCleanAppMemory;
				resault.clearProcess = totalCleanCount;
				resault.usedMemory = usedMemory;
				resault.availMemory = freeMemory;
				
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * A null result means the release fell inside the 30-second window or no reply has arrived
	 * yet, so a fixed message is shown instead of counts.
	 */
	private void showResult(){
		if(resault == null){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.clear_times), Toast.LENGTH_SHORT).show();
			return;
		}
			
		String cacheStr = mContext.getString(R.string.clear_progress) + resault.clearProcess + mContext.getString(R.string.clear_num);
		String memoryStr = mContext.getString(R.string.clear_memory) + resault.clearMemory + "M";
		String availMemoryStr = mContext.getString(R.string.now_menory) + resault.availMemory + "M";
		String str = cacheStr + "\n" + memoryStr + "\n" + availMemoryStr ;
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
	}
	
	public static MatchHelper getInstance(Context context) {
		if(context ==null)
			return null;
		
        if (singleton == null) {
        	synchronized (MatchHelper.class) {
        		if (singleton == null) {
        			singleton = new MatchHelper(context);
        		}
        	}
        }
        return singleton;
    }
	
	/**
	 * Shows the result only when the drag is still marked ready, which onRelease leaves set. It
	 * then resets the state and drops the Handler, so registOb must be called again before the
	 * next drag.
	 */
	public void clearData(){
		if(mReady)
			showResult();
		
		mReady = false;
		vibrator.cancel();
		mOb = null;
	}
	
	public void registOb(Handler ob){
		mOb = ob;
	}
	
	public void setFv(FloatView v){
		mFv = v;
	}

	public void setReadyRecent(float l, float t, float r){
		mRectL = l;
		mRectT = t;
		mRectR = r;
	}
	
	/**
	 * Returns true while y is beyond the top edge. MATCH_READY is sent only on the first crossing
	 * and only when a Handler is registered. Repeat index 0 loops the 10/90 ms vibration until it
	 * is cancelled, and leaving the zone sends MATCH_OUT once.
	 */
	public boolean onViewMove(float x, float y){
		if(mRectT > 0 && y > mRectT){//越过上边界
			if(!mReady && mOb != null){
				mReady = true;
				mOb.sendEmptyMessage(MATCH_READY);
				if(mSoundOn)
					vibrator.vibrate(new long[]{10, 90}, 0);// 启动产生震动效果
			}
			return true;
		}else{
			if(mReady){
				mReady = false;
				if(mOb != null)
					mOb.sendEmptyMessage(MATCH_OUT);
			}
			
			stopVib();
			
			return false;
		}
	}
	
	public void onStartMove(){
		startTime = System.currentTimeMillis();
		if(mOb != null)
			mOb.sendEmptyMessage(START_HOLD);
		// Read at every drag start, so a changed setting applies from the next drag.
		mSoundOn = Tools.getSprBoolean(mContext, "sound_float", true);
	}
	
	ActivityManager mActivityManager;
	/**
	 * Without a Handler, nothing happens and false is returned. In the ready zone, a release less
	 * than 30 seconds after the last cleanup only clears the old result; otherwise it starts
	 * ThreadKillProcess, whose reply arrives in mHandler. A drag held under 400 ms is sent as
	 * MATCH_GO_DELAY, a longer one as MATCH_GO, with position in msg.obj.
	 */
	public boolean onRelease(int[] position){
		long now = System.currentTimeMillis();
		if(mOb != null){
			if(mReady){
				if(mSoundOn){
					vibrator.cancel();
					vibrator.vibrate(new long[]{550, 200, 20, 200}, -1);
				}
				if(now - lastClickTime < 30000){
					resault = null;
				}else{
					lastClickTime = System.currentTimeMillis();
					ThreadKillProcess tkp = new ThreadKillProcess(mContext, mHandler);
					tkp.start();
					Tools.setAccRecentLy(true, Tools.getTotalMemory(mActivityManager));
				}
				
				MobclickAgent.onEvent(mContext, "car_act");
				Message msg = mOb.obtainMessage();
				msg.obj = position;
				if(now - startTime < 400){
					Log.d("match", "match delay");
					msg.what = MATCH_GO_DELAY;
				}else{
					Log.d("match", "match go");
					msg.what = MATCH_GO;
				}
				mOb.sendMessage(msg);
				return true;
			}else{
				stopVib();
				mOb.sendEmptyMessage(RELEASE);
			}
		}
		return false;
	}
	
	public void start(){
		if(mFv != null)
			mFv.setActPosition();
	}
	
	/**
	 * Stays true after a successful release until clearData runs or the view leaves the zone.
	 */
	public boolean isGo(){
		return mReady;
	}
	
	public void stopVib(){
		vibrator.cancel();
	}
}
