package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.domain.StationList;
import com.brarelix.MobileAcceleration_V5.tool.ThreadKillProcess;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.widget.BlowerRotateView;
import com.brarelix.MobileAcceleration_V5.widget.WheelRotateView;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 吹气加速：对着话筒吹气，风扇和车轮随音量转动，按吹气的等级加速并前进
 */
public class BlowActivity extends Activity implements View.OnClickListener {

	private static final int MSG_BLOW_LEVEL = 1;
	private static final int MSG_BLOW_END = 2;
	private static final int MSG_KILL_END = 100;

	private static final int SAMPLE_RATE = 8000;
	private static final int READ_SIZE = SAMPLE_RATE / 10; // 每次读0.1秒
	private static final int READ_TIMES = 30; // 吹气3秒

	private BlowerRotateView blower;
	private WheelRotateView wheelLeft;
	private WheelRotateView wheelRight;
	private TextView tv_blow_level;
	private TextView tv_blow_words;
	private TextView tv_blow_line;
	private TextView tv_blow_result;
	private View btn_blow_again;

	private AudioRecord mRecord;
	private volatile boolean blowing = false;
	private int lastLevel = 0;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BLOW_LEVEL:
				int level = msg.arg1;
				tv_blow_level.setText(level + "%");
				blower.setVolumeLevel(lastLevel / 20, level / 20);
				if (level > 0) {
					wheelLeft.startRotate();
					wheelRight.startRotate();
				} else {
					wheelLeft.pause();
					wheelRight.pause();
				}
				lastLevel = level;
				break;
			case MSG_BLOW_END:
				int finalBlowLevel = msg.arg1;
				blower.setVolumeLevel(lastLevel / 20, 0);
				wheelLeft.pause();
				wheelRight.pause();
				lastLevel = 0;
				if (finalBlowLevel > 0) {
					Tools.addOffLineBlowInfo(getApplicationContext(), finalBlowLevel);
					new ThreadKillProcess(BlowActivity.this, mHandler).start();
					tv_blow_words.setText(StationList.getRandomStringByLevel(BlowActivity.this, finalBlowLevel));
					showLine();
				} else {
					tv_blow_words.setText(getString(R.string.blow_none));
				}
				btn_blow_again.setVisibility(View.VISIBLE);
				break;
			case MSG_KILL_END:
				tv_blow_result.setText(getString(R.string.clear_progress) + msg.arg2 + getString(R.string.clear_num)
						+ "  " + getString(R.string.clear_memory) + msg.arg1 + "M");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_blow);
		MobclickAgent.onEvent(getApplicationContext(), "blowopen");

		blower = new BlowerRotateView(this, BitmapFactory.decodeResource(getResources(), R.drawable.blow_fan));
		((FrameLayout) findViewById(R.id.fl_blow_blower)).addView(blower);
		wheelLeft = new WheelRotateView(this, BitmapFactory.decodeResource(getResources(), R.drawable.blow_wheel), 6);
		((FrameLayout) findViewById(R.id.fl_blow_wheel_left)).addView(wheelLeft);
		wheelRight = new WheelRotateView(this, BitmapFactory.decodeResource(getResources(), R.drawable.blow_wheel), 6);
		((FrameLayout) findViewById(R.id.fl_blow_wheel_right)).addView(wheelRight);

		tv_blow_level = (TextView) findViewById(R.id.tv_blow_level);
		tv_blow_words = (TextView) findViewById(R.id.tv_blow_words);
		tv_blow_line = (TextView) findViewById(R.id.tv_blow_line);
		tv_blow_result = (TextView) findViewById(R.id.tv_blow_result);
		btn_blow_again = findViewById(R.id.btn_blow_again);
		btn_blow_again.setOnClickListener(this);

		showLine();
		startBlow();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_blow_again) {
			startBlow();
		}
	}

	private void startBlow() {
		if (blowing) {
			return;
		}
		btn_blow_again.setVisibility(View.GONE);
		tv_blow_words.setText("");
		tv_blow_result.setText("");
		tv_blow_level.setText(getString(R.string.blow_start));
		try {
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (mRecord == null) {
				mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, READ_SIZE * 2));
			}
			blowing = true;
			new BlowThread().start();
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(MSG_BLOW_END, 0, 0).sendToTarget();
		}
	}

	/**
	 * 显示吹气累计的行程：第几次、哪条线路、下一站
	 */
	private void showLine() {
		long[] info = Tools.getOffLineBlowInfo(this);
		if (info[0] <= 0) {
			tv_blow_line.setText("");
			return;
		}
		float[] line = StationList.getWhichLine(info[1]);
		StationList.Station next = StationList.getNextStationName(line[1], (int) line[0]);
		String nextName = next != null ? next.getStationName() : getString(R.string.blow_line_end);
		tv_blow_line.setText(getString(R.string.blow_line, info[0], StationList.getLineName((int) line[0]),
				(int) line[1], nextName));
	}

	/**
	 * 读取话筒音量：每0.1秒算一次分贝，40分贝以下为0级，90分贝为100级
	 */
	class BlowThread extends Thread {
		@Override
		public void run() {
			short[] buffer = new short[READ_SIZE];
			int maxLevel = 0;
			try {
				mRecord.startRecording();
				for (int i = 0; i < READ_TIMES && blowing; i++) {
					int r = mRecord.read(buffer, 0, READ_SIZE);
					long v = 0;
					for (int j = 0; j < r; j++) {
						v += buffer[j] * buffer[j];
					}
					int level = 0;
					if (r > 0 && v > 0) {
						double volume = 10 * Math.log10(v / (double) r);
						level = (int) ((volume - 40) * 2);
						level = Math.max(0, Math.min(100, level));
					}
					if (level > maxLevel) {
						maxLevel = level;
					}
					mHandler.obtainMessage(MSG_BLOW_LEVEL, level, 0).sendToTarget();
				}
				mRecord.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (blowing) {
				blowing = false;
				mHandler.obtainMessage(MSG_BLOW_END, maxLevel, 0).sendToTarget();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		blowing = false;
		mHandler.removeMessages(MSG_BLOW_LEVEL);
		mHandler.removeMessages(MSG_BLOW_END);
		blower.endRotate();
		wheelLeft.endRotate();
		wheelRight.endRotate();
		if (mRecord != null) {
			mRecord.release();
			mRecord = null;
		}
		super.onDestroy();
	}
}
