/*
 * Plays a race-start animation whose steps are driven by messages to one handler, which is also
 * registered with a shared MatchHelper. Message 0 passes the start line's bounds to the helper.
 * Message 10502 shows the car, starts the helper and runs an optional slide-in, then the upward
 * exit animation. The end of the exit posts 1, which plays the flag frames; 2 then fades the flag,
 * and 10506 stops vibration and closes the activity. Codes 10501, 10504 and 10505 are not posted
 * in this file; onStop clears the helper's data.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.model.MatchHelper;
import com.brarelix.SystemOptimizer.R;

public class MatchActivity extends Activity {

	private MatchHelper matcher;

	private View mGirl;
	private View mStartLine;
	private ImageView mFlag;
	private ImageView mCar;
	private TextView mGuide;

	private Resources mR;
	private TranslateAnimation mMove;
	private Animation mTran, mDown, mFade;
	private AnimationDrawable mFram;

	/**
	 * Created in a field initializer on the UI thread, so every case runs on the main looper and
	 * may touch views directly.
	 */
	private android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // set ready location
				// The bounds are the start line shrunk by one car width on each side: left 100,
				// right 700 and car width 80 give an x range of 180 to 620 at the line's top.
				matcher.setReadyRecent(mStartLine.getLeft() + mCar.getWidth(),
						mStartLine.getTop(), mStartLine.getRight()
								- mCar.getWidth());
				break;
			case 1: // flag anim start
				// Stopping first resets the one-shot frame animation, so start plays it again from
				// the first frame.
				mFram.stop();
				mFram.start();
				// The 700 ms delay lets the flag frames play before the fade begins.
				sendEmptyMessageDelayed(2, 700);
				break;
			case 2:// flag anim fade out
				mFlag.startAnimation(mFade);
				// The 250 ms delay lets the fade finish before the activity closes.
				sendEmptyMessageDelayed(10506, 250);
				break;
			case 10501:// ready
				mGuide.setTextColor(mR.getColor(R.color.color_car_guide));
				break;
			case 10502:// car anim one
				mGuide.setTextColor(mR.getColor(R.color.color_car_guide));
				mCar.setVisibility(View.VISIBLE);
				matcher.start();
				mCar.setImageResource(R.drawable.ic_car_mini_1);
				// msg.obj is an optional int[2] {x, y}; any other length is ignored.
				if (msg.obj != null) {
					int[] p = (int[]) msg.obj;
					if (p.length == 2) {
						Log.d("anim", "anim: x=" + p[0] + " y=" + p[1] + " w="
								+ mCar.getWidth() + " h=" + mCar.getHeight());
						// The car slides from (-x, -y) back to its layout position: {40, 120}
						// starts it 40 px left of and 120 px above where it ends.
						mMove = new TranslateAnimation(-p[0], 0, -p[1], 0);
						mMove.setDuration(500);
					}
				}
				// mMove persists across messages, so one built earlier by 10505 is reused when
				// this message carries no offset.
				if (mMove != null) {
					mMove.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// The upward exit is chained to start only after the slide-in ends.
							mCar.startAnimation(mTran);
							mTran.setFillAfter(true);
						}
					});
				}
				if (mMove != null) {
					mCar.startAnimation(mMove);
					mMove.setFillAfter(true);
				} else {
					// With no slide-in available, the exit animation starts at once.
					mCar.startAnimation(mTran);
					mTran.setFillAfter(true);
				}
				break;
			case 10504:// finish
				mGuide.setTextColor(mR.getColor(R.color.color_result_white));
				break;
			case 10505: // car anim two
				if (msg.obj != null) {
					int[] p = (int[]) msg.obj;
					if (p.length == 2) {
						Log.d("anim", "anim: x=" + p[0] + " y=" + p[1] + " w="
								+ mCar.getWidth() + " h=" + mCar.getHeight());
						mMove = new TranslateAnimation(-p[0], 0, -p[1], 0);
						mMove.setDuration(500);
					}
				}
				// The delayed 10502 carries no obj, so it picks up the mMove built just above.
				sendEmptyMessageDelayed(10502, 700);
				break;
			case 10506:
				matcher.stopVib();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_match);
		mR = this.getResources();
		matcher = MatchHelper.getInstance(this);
		matcher.registOb(mHandler);

		mFram = (AnimationDrawable) mR.getDrawable(R.drawable.flag_anim_list);
		// One-shot means the flag frames play once and stop on the last frame.
		mFram.setOneShot(true);

		mTran = AnimationUtils.loadAnimation(this, R.anim.move_up_out);
		mTran.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// mFade and mDown are assigned later in onCreate, but this listener only runs once
				// mTran starts, by which time both are set.
				mGirl.startAnimation(mFade);
				mStartLine.startAnimation(mDown);
				mStartLine.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The flag is revealed only after the car has left, and message 1 then animates
				// it.
				mFlag.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(1);
			}
		});
		mTran.setInterpolator(new AccelerateInterpolator(2f));
		mTran.setDuration(1200);
		// It is posted again 300 ms later at the end of onCreate; before layout, getWidth returns
		// 0, so only the later run sees real sizes.
		mHandler.sendEmptyMessage(0);

		mDown = AnimationUtils.loadAnimation(this, R.anim.move_down_out);
		mDown.setInterpolator(new AccelerateInterpolator(1f));

		mFade = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// The same fade is used for both the girl and the flag, so its end hides both.
		mFade.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mGirl.setVisibility(View.INVISIBLE);
				mFlag.setVisibility(View.INVISIBLE);
			}
		});

		mStartLine = findViewById(R.id.ll_car_start);
		mFlag = (ImageView) findViewById(R.id.ll_car_flag);
		mGirl = findViewById(R.id.iv_car_girl);
		mFlag.setImageDrawable(mFram);
		mGuide = (TextView) findViewById(R.id.ll_car_guide);
		mCar = (ImageView) findViewById(R.id.iv_car_pic);
		mHandler.sendEmptyMessageDelayed(0, 300);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Helper state is cleared whenever the screen stops being visible.
		matcher.clearData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
