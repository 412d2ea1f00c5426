/*
 * Runs the main screen of a memory optimizer: it schedules automatic acceleration, shows the
 * memory results and progress bar, and hosts a settings panel that slides up and down by drag.
 * Touch listeners and worker threads never touch views directly; they post numbered messages to
 * the single handler, which resizes the panel, the progress bar and the result texts on the UI
 * thread. Drag state lives in shared fields (start position, distances, heights) that the
 * listeners write and the handler reads, and the flags isSet, isDRAG_UP and isDRAG_DOWN decide
 * what the back key does. Launcher and navigation entries each log an analytics event before
 * starting their activity.
 */
package com.brarelix.SystemOptimizer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;
import com.brarelix.MobileAcceleration_V5.tool.Desktop;
import com.brarelix.SystemOptimizer.config.Config;
import com.brarelix.SystemOptimizer.data.AccelerationHistory;
import com.brarelix.SystemOptimizer.data.DBReadHistory;
import com.brarelix.SystemOptimizer.set.SettingNewActivity;
import com.brarelix.SystemOptimizer.set.UninstallActivity;
import com.brarelix.SystemOptimizer.thread.ThreadKillProcess;
import com.brarelix.SystemOptimizer.tool.Accelerate;
import com.brarelix.SystemOptimizer.tool.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemOptimizerActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes for the handler; the values only have to differ from each other and from the
	 * literal codes 1117 and 1120 that the handler also accepts.
	 */
	private static final int DRAG_UP_START = 6;
	private static final int DRAG_UP_STARTING = 7;
	private static final int DRAG_UP_END = 8;
	private static final int DRAG_DOWN_START = 9;
	private static final int DRAG_DOWN_STARTING = 10;
	private static final int DRAG_DOWN_END = 11;
	private static final int PROGRESS_BAR = 12;
	private static final int DRAG_AUTO_DOWN = 13;
	private static final int MSG_SHOW_RESULT_VIEW = 14;
	/**
	 * Memory figures in MB shown in the result texts: nowmemory is the available memory after
	 * clearing, memory the amount gained; both start at zero until message 1117 fills them.
	 */
	private int memory, nowmemory;
	/**
	 * Process count from message 1117, forced to at least 1, shown with an optional unit suffix
	 * and stored in the history row plus 5.
	 */
	private int process;
	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private ImageView vertical_column_image_a1;
	private View vertical_column;
	/**
	 * Layout params of the vertical bar, reused on each PROGRESS_BAR message so only height and
	 * width change.
	 */
	private ViewGroup.LayoutParams bar_params;
	private FrameLayout mainView;
	private FrameLayout setMainView;
	private View set_main_content;
	private View set_main_down;
	private View switchView;
	private View acceleration;
	private View white_list;
	private View accelerate_set;
	private View system_log_list;
	private int eventUpRaw;// 获得向上移动的距离，并赋值于eventUpRaw
	private int eventDownRaw;
	private int switchHeight;// 开关的高度
	private int height_bar;
	private int width_bar;
	private int setMainToMargin; // 向下移动距离，此距離爲main_set的顶边到父view顶边的距離
	private int parentHeight;// 父view的高度
	/**
	 * Set to the main view's height on every touch; it is the full travel of the panel, and one
	 * eighth of it is the threshold that decides whether a released drag completes or springs
	 * back.
	 */
	private int maxHeight;
	private float drag_event;// 获取拖动前坐标变量
	private int screenHeight;// 屏幕高度

	final int[] location = new int[2]; // 位置，下标 0为x坐标，1为y坐标
	private boolean isSet = false;// 收/放文字是否按下了
	/**
	 * True once a downward drag has moved the panel; it stays true until a drag down completes,
	 * and while it is set the back key exits instead of animating the panel down.
	 */
	private boolean isDRAG_DOWN = false;
	/**
	 * True while the panel is being dragged up or has sprung back to the bottom, false once it is
	 * fully open; when true the back key kills the process.
	 */
	private boolean isDRAG_UP = false;
	/**
	 * Chooses between the layout with offers and the one without; read before the content view is
	 * set.
	 */
	private boolean showOffer = true;
	
	AdsMogoLayout adsMogoLayoutCode;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the value is ready when showResult picks the layout.
		showOffer = Tools.isShowOffer(this);
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		// Must run before any setContentView call, which is why showResult comes after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().getDecorView()
				.setBackgroundDrawable(null);
		
		// On the first launch a home-screen shortcut is made and the launch is recorded, so this
		// branch runs once.
		if( Config.isFirstLauncher(getApplicationContext()) ){
			Desktop.createShortcut(
					getApplicationContext(),
					(String) getApplicationInfo().loadLabel(getPackageManager()),
					getPackageManager().getLaunchIntentForPackage(getPackageName()),
					R.drawable.ic_launcher);
			Config.hadFirstLauncher(getApplicationContext());
			
			// 第一次启动时，设置自动优化：8:00起，每4小时一次
			Accelerate.startAutoAccelerate(getApplicationContext(), false,8,0,4*60);
		}else{
			// On later launches the schedule is restored only if the user turned auto acceleration
			// on in the shared preferences.
			boolean ret = Tools.getSprBoolean(getApplicationContext(), "config", "autoaccele", false);
			if(ret){
				int hour = Config.getAutoAccelerateHour(getApplicationContext());
				int minutes = Config.getAutoAccelerateMinutes(getApplicationContext());
				int intervalMinutes = Config.getAutoAccelerateTime(getApplicationContext());
				// A value of -1 from any of the three settings means it was never stored, and then
				// no schedule is started.
				if( -1 != hour && -1 != minutes && -1 != intervalMinutes )
					Accelerate.startAutoAccelerate(getApplicationContext(), false, hour, minutes, intervalMinutes);
			}
		}
		// Builds the main layout at once; the welcome image path is not taken here.
		showResult();
	}
	
	/**
	 * Shows a full-screen image, then a background thread waits 1.5 seconds and asks the handler
	 * to run showResult, which replaces the image on the UI thread.
	 */
	private void showWelcomeView() {
		// 显示欢迎界面图片
		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageResource(R.drawable.nduo);
		setContentView(img);
		// 线程睡眠,时间过后,显示实际界面
		new Thread() {
			public void run() {
				try {
					Thread.currentThread().sleep(1500);
				} catch (Exception e) {
				}
				// Posted through the handler because setContentView must run on the UI thread, not
				// on this worker thread.
				handler.sendEmptyMessage(MSG_SHOW_RESULT_VIEW);
			}
		}.start();
	}

	/**
	 * Inflates the main layout, binds every view and listener, and resets the progress bar;
	 * calling it again rebuilds all views and listeners.
	 */
	private void showResult() {
		if (showOffer) {
			setContentView(R.layout.main);

		} else {
			setContentView(R.layout.main_no_offer);
		}
		//首次启动帮助界面
		showLauncherHelp();
		//我的应用方块
		ImageView img_my_app = (ImageView)findViewById(R.id.img_my_app);
		img_my_app.setOnClickListener(this);
		// 进度条
		vertical_column_image_a1 = (ImageView) findViewById(R.id.vertical_column_image_a1);
		vertical_column = findViewById(R.id.vertical_column);
		bar_params = vertical_column.getLayoutParams();
		// The bar's full size comes from the a4 drawable, so a progress of 100 percent equals
		// height_bar pixels.
		width_bar = getResources().getDrawable(R.drawable.a4)
				.getIntrinsicWidth();
		height_bar = getResources().getDrawable(R.drawable.a4)
				.getMinimumHeight();

		// Posts one PROGRESS_BAR message with height 0 and arg2 of 1, which shows the empty bar
		// image before any acceleration.
		if (vertical_column != null) {
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = PROGRESS_BAR;
					msg.arg1 = 0;
					msg.arg2 = 1;
					SystemOptimizerActivity.this.handler.sendMessage(msg);
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		// 屏幕高度
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		mainView = (FrameLayout) findViewById(R.id.mainView);
		setMainView = (FrameLayout) findViewById(R.id.set_main);
		//广告区域
		adsMogoLayoutCode = new AdsMogoLayout(this, "YOUR_ADSMOGO_APP_ID");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	    setMainView.addView(adsMogoLayoutCode, lp);
	    adsMogoLayoutCode.setVisibility(View.INVISIBLE);
	    
		set_main_content = findViewById(R.id.set_main_content);
		set_main_down = findViewById(R.id.set_main_down);

		// Each lookup only runs if the previous one found a view, so a missing memory_now view
		// leaves all three texts null.
		View view = findViewById(R.id.memory_now);
		if (view instanceof TextView) {
			text1 = (TextView) view;
			text1.setText(Tools
					.string(" ", Integer.valueOf(nowmemory), "M"));
			text1.setVisibility(View.INVISIBLE);
		}
		if (view != null) {
			view = findViewById(R.id.memory_clear);
		}
		if (view instanceof TextView) {
			text2 = (TextView) view;
			text2.setText(Tools.string(" ", Integer.valueOf(memory), "M"));
			text2.setVisibility(View.INVISIBLE);
		}
		if (view != null) {
			view = findViewById(R.id.kill_process);
		}
		if (view instanceof TextView) {
			text3 = (TextView) view;
			text3.setVisibility(View.INVISIBLE);
		}
		acceleration = findViewById(R.id.acceleration);// 加速按钮
		if (acceleration != null) {
			// The worker gets the activity's handler so it can report back on the UI thread
			// instead of touching views itself.
			acceleration.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					ThreadKillProcess ThreadKillProcess = new ThreadKillProcess(
							getApplicationContext(), handler);
					ThreadKillProcess.start();
				}
			});
		}
		white_list = findViewById(R.id.white_list);// 白名单
		if (white_list != null) {
			white_list.setOnClickListener(this);
		}
		accelerate_set = findViewById(R.id.accelerate_set);// 加速设置
		if (accelerate_set != null) {
			accelerate_set.setOnClickListener(this);
		}
		system_log_list = findViewById(R.id.system_log_list);// 系统日志
		if (system_log_list != null) {
			system_log_list.setOnClickListener(this);
		}
		switchView = findViewById(R.id.switch_ui_button);// 大的“收/放”文字维度
		if (switchView != null) {
			switchView.setOnTouchListener(new android.view.View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// Heights are read on every event because the layout may not be measured yet
					// when the listener is attached.
					maxHeight = mainView.getHeight();
					parentHeight = mainView.getHeight();// 父控件的高度
					switchHeight = switchView.getHeight();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setMainToMargin = setMainView.getTop();
						drag_event = event.getRawY();
						handler.sendEmptyMessage(DRAG_UP_START);
						break;
					case MotionEvent.ACTION_MOVE:
						Message msg = handler.obtainMessage();
						msg.what = DRAG_UP_STARTING;
						// Start Y minus current Y, so moving the finger up gives a positive
						// distance that raises the panel.
						msg.arg1 = (int) (drag_event - event.getRawY());
						handler.sendMessage(msg);
						break;
					case MotionEvent.ACTION_UP:
						eventUpRaw = (int) (drag_event - event.getRawY());
						new Thread() {
							public void run() {
								// Example with maxHeight 800: the threshold is 100; a release
								// after 120 px animates 120, 135, ... up to 795 in 15 px steps
								// every 20 ms, then sends DRAG_UP_END with 800, which opens the
								// panel fully.
								if (eventUpRaw >= maxHeight / 8) {
									while (eventUpRaw < maxHeight) {
										Message msg = handler.obtainMessage();
										msg.what = DRAG_UP_STARTING;
										msg.arg1 = eventUpRaw;
										handler.sendMessage(msg);

										eventUpRaw += 15;

										try {
											Thread.sleep(20);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									Message msg = handler.obtainMessage();
									msg.what = DRAG_UP_END;
									msg.arg1 = maxHeight;
									handler.sendMessage(msg);
								} else {
									// Below the threshold the panel falls back 10 px every 20 ms
									// until the distance is zero or less.
									while (eventUpRaw > 0) {
										Message msg = handler.obtainMessage();
										msg.what = DRAG_UP_STARTING;
										msg.arg1 = eventUpRaw;
										handler.sendMessage(msg);

										eventUpRaw -= 10;

										try {
											Thread.sleep(20);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									Message msg = handler.obtainMessage();
									msg.what = DRAG_UP_END;
									// The final distance is zero or negative here, so DRAG_UP_END
									// takes its spring-back branch.
									msg.arg1 = eventUpRaw;
									handler.sendMessage(msg);
								}

							}
						}.start();
						break;
					}

					return true;
				}

			});
		}
		// 按钮区域
		View view1 = findViewById(R.id.home_ui_finish);// 结束
		if (view1 != null) {
			view1.setOnClickListener(this);
		}

		view1 = findViewById(R.id.one_line_left);//开机加速
		if (view1 != null) {
			view1.setOnClickListener(this);
		}
		view1 = findViewById(R.id.one_line_right);//应用管理器
		if (view1 != null) {
			view1.setOnClickListener(this);
		}
		view1 = findViewById(R.id.two_line_left);//桌面快捷方式
		if (view1 != null) {
			view1.setOnClickListener(this);
		}
		view1 = findViewById(R.id.two_line_right);//我的应用
		if (view1 != null) {
			view1.setOnClickListener(this);
		}
		view1 = findViewById(R.id.three_line_left);
		if (view1 != null) {
			view1.setOnClickListener(this);
		}
		view1 = findViewById(R.id.set_main_title);// 小的“收/放”文字维度
		if (view1 != null) {
			view1.setOnTouchListener(new android.view.View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					maxHeight = mainView.getHeight();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.sendEmptyMessage(DRAG_DOWN_START);
						drag_event = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						Message msg = handler.obtainMessage();
						msg.what = DRAG_DOWN_STARTING;
						// Current Y minus start Y, so moving the finger down gives a positive
						// distance, used as the panel's top margin.
						msg.arg1 = (int) (event.getRawY() - drag_event);
						handler.sendMessage(msg);
						break;
					case MotionEvent.ACTION_UP:
						eventDownRaw = (int) (event.getRawY() - drag_event);
						new Thread() {
							public void run() {
								// Same one-eighth rule as the upward drag, with 15 px steps to
								// finish and 10 px steps to spring back, each every 20 ms.
								if (eventDownRaw >= maxHeight / 8) {
									// 大于1/8向下
									while (eventDownRaw < maxHeight) {
										Message msg = handler.obtainMessage();
										msg.what = DRAG_DOWN_STARTING;
										msg.arg1 = eventDownRaw;
										handler.sendMessage(msg);

										eventDownRaw += 15;
										try {
											Thread.sleep(20);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									Message msg = handler.obtainMessage();
									msg.what = DRAG_DOWN_END;
									msg.arg1 = eventDownRaw;
									handler.sendMessage(msg);
								} else {// 小于1/8向上
									while (eventDownRaw > 0) {
										Message msg = handler.obtainMessage();
										msg.what = DRAG_DOWN_STARTING;
										msg.arg1 = eventDownRaw;
										handler.sendMessage(msg);

										eventDownRaw -= 10;

										try {
											Thread.sleep(20);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									Message msg = handler.obtainMessage();
									msg.what = DRAG_DOWN_END;
									msg.arg1 = eventDownRaw;
									handler.sendMessage(msg);
								}
							}
						}.start();
						break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * Disables the accelerate button, then a worker thread grows the bar to the used-memory
	 * percentage, reveals the result texts through message 1120 and writes one history row to the
	 * database.
	 */
	void changeProgressBar() {

		acceleration.setEnabled(false);
        MobclickAgent.onEvent(this,"onekeyoptimizeEvent");
		// 加速完成后写数据库
		int total = (int) (Tools.getTotalMemory() >> 20);// 手机总内存
		// Percentage of memory in use: with total 1024 MB and nowmemory 400 MB, (1024 - 400) * 100
		// / 1024 gives 60.
		final int process1 = (total - nowmemory) * 100 / total;
		new Thread() {
			public void run() {
				for (int i = 0; i < process1; i++) {
					Message msg = handler.obtainMessage();
					msg.what = PROGRESS_BAR;
					// Each step sets the bar to i percent of height_bar; 60 steps at 15 ms take
					// about 0.9 seconds, and arg2 stays 0, so the filled bar image is used.
					msg.arg1 = (height_bar * i / 100);
					handler.sendMessage(msg);
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				// Sent after the loop so the result texts appear only once the bar has finished
				// growing.
				handler.sendEmptyMessage(1120);	
				
				AccelerationHistory curHistory = new AccelerationHistory();
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.time_format));
				curHistory.time = sdf.format(date);
				// The stored row holds memory plus 10 and process plus 5, not the values shown on
				// screen, with cache and bookmark always 0.
				curHistory.memory = memory + 10;
				curHistory.cache = 0;
				curHistory.bookmark = 0;
				curHistory.acceleration = process + 5;
				
				if(null != curHistory){
					DBReadHistory db = new DBReadHistory(getApplicationContext());
					db.insert(curHistory);
					try {
						db.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Created on the thread that builds the activity, so every message below runs on the UI
	 * thread; worker threads only post messages here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_RESULT_VIEW:
				showResult();
				break;
			case DRAG_UP_STARTING:
				int eventRaw = msg.arg1;
				if (eventRaw < 0) {
					eventRaw = 0;
				}
				FrameLayout.LayoutParams fl3 = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				fl3.gravity = Gravity.TOP;
				// The panel's top edge rises by the drag distance: with parentHeight 800,
				// switchHeight 60 and distance 100, topMargin is 640, and it never goes below 0.
				fl3.topMargin = parentHeight - (switchHeight + eventRaw);
				if (fl3.topMargin < 0) {
					fl3.topMargin = 0;
				}
				fl3.height = maxHeight;
				setMainView.setLayoutParams(fl3);
				break;
			case DRAG_DOWN_STARTING:
				int eventRaw1 = msg.arg1;
				if (eventRaw1 < 0) {
					eventRaw1 = 0;
				}
				FrameLayout.LayoutParams fl31 = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				fl31.gravity = Gravity.TOP;
				// The top margin follows the finger, clamped between 0 and the panel top recorded
				// when the upward drag began.
				fl31.topMargin = (eventRaw1);
				if (fl31.topMargin > setMainToMargin) {
					fl31.topMargin = setMainToMargin;
				}
				fl31.height = maxHeight;
				setMainView.setLayoutParams(fl31);
				isDRAG_DOWN = true;
				break;
			case DRAG_UP_START:
				// Shows the panel content, fixes the main view at maxHeight and parks the panel at
				// the bottom with only the switch strip's height visible.
				set_main_content.setVisibility(View.VISIBLE);// 显示bottom缩略图
				FrameLayout.LayoutParams mainP = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, maxHeight);
				mainView.setLayoutParams(mainP);
				//全局setMainView
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				fl.gravity = Gravity.BOTTOM;
				fl.topMargin = (parentHeight - (switchHeight + 0));
				fl.height = switchHeight;
				setMainView.setLayoutParams(fl);
				isDRAG_UP = true;
				break;
			case DRAG_DOWN_END:
				// Finishes a downward drag: at or past one eighth of maxHeight the panel collapses
				// to the bottom and the switch returns; otherwise it stays at the top. Either way
				// the three panel entries become clickable again.
				adsMogoLayoutCode.setVisibility(View.INVISIBLE);
				if (msg.arg1 >= maxHeight / 8) {// 大于1/8向下滑动
					set_main_down.setVisibility(View.GONE);// 隐藏文字
					switchView.setVisibility(View.VISIBLE);
					set_main_content.setVisibility(View.GONE);// 隐藏bottom缩略图
					FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					fl1.gravity = Gravity.BOTTOM;
					setMainView.setLayoutParams(fl1);
					isSet = false;
					isDRAG_DOWN = false;
				} else {
					set_main_down.setVisibility(View.VISIBLE);// 显示文字
					switchView.setVisibility(View.GONE);
					FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					fl2.gravity = Gravity.TOP;
					setMainView.setLayoutParams(fl2);
				}
				if (white_list != null) {
					white_list.setClickable(true);
				}
				if (accelerate_set != null) {
					accelerate_set.setClickable(true);
				}
				if (system_log_list != null) {
					system_log_list.setClickable(true);
				}
				break;
			case DRAG_UP_END:
				// Finishes an upward drag: at or past one eighth the panel docks at the top with
				// the switch hidden, else it drops back to the bottom; isSet becomes true in both
				// cases.
				adsMogoLayoutCode.setVisibility(View.VISIBLE);
				if (msg.arg1 >= maxHeight / 8) {
					set_main_content.setVisibility(View.VISIBLE);
					set_main_down.setVisibility(View.VISIBLE);
					switchView.setVisibility(View.GONE);
					FrameLayout.LayoutParams flTop = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					flTop.gravity = Gravity.TOP;
					setMainView.setLayoutParams(flTop);
					isDRAG_UP = false;
				} else {
					set_main_content.setVisibility(View.GONE);// 隐藏bottom缩略图
					FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					fl2.gravity = Gravity.BOTTOM;
					setMainView.setLayoutParams(fl2);
					isDRAG_UP = true;
				}
				isSet = true;
				// When the panel is fully open the three entries stop taking clicks until a drag
				// down ends.
				if (!isDRAG_UP) {
					if (white_list != null) {// 白名单
						white_list.setClickable(false);
					}
					if (accelerate_set != null) {// 加速设置
						accelerate_set.setClickable(false);
					}
					if (system_log_list != null) {// 系统日志
						system_log_list.setClickable(false);
					}
				}
				break;
			// Computes the result: gained memory is the current available memory minus arg1, and
			// arg2 is the process count, both forced to at least 1 so the texts never show zero or
			// a negative value.
			case 1117:
				ActivityManager am = (ActivityManager) getApplicationContext()
						.getSystemService(ACTIVITY_SERVICE);
				nowmemory = Tools.getNowAvailMemory(am);// 清理后的内存
				memory = nowmemory - msg.arg1;
				process = msg.arg2;
				if (memory <= 0) {
					memory = 1;
				}
				if (process <= 0) {
					process = 1;
				}
				changeProgressBar();
				String months = "";
				Locale locale = Locale.getDefault();
				String country = locale.getCountry();
				// The process unit text is appended only for the CN locale; elsewhere the bare
				// number is shown.
				if (country.equals("CN")) {
					months = getString(R.string.unit_process);
				}
				text1.setText(nowmemory + "M");
				text2.setText(memory + "M");
				text3.setText(process + months);
				break;
			// arg2 of 1 selects the empty bar image and any other value the filled one; arg1 is
			// the bar height in pixels.
			case PROGRESS_BAR:
				if (msg.arg2 == 1) {
					vertical_column_image_a1
							.setImageResource(R.drawable.a1_none);
				} else {
					vertical_column_image_a1.setImageResource(R.drawable.a1);
				}
				bar_params.height = msg.arg1;
				bar_params.width = width_bar;
				vertical_column.setLayoutParams(bar_params);
				break;
			// Shows the three result texts that showResult created hidden; null checks cover a
			// layout without them.
			case 1120:
				if (text1 != null) {
					text1.setVisibility(View.VISIBLE);
				}
				if (text2 != null) {
					text2.setVisibility(View.VISIBLE);
				}
				if (text3 != null) {
					text3.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Routes clicks from all registered views by id; ids without a case, and a null view, do
	 * nothing.
	 */
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.home_ui_finish:
			finish();
			break;
		case R.id.white_list:
			toWhitelistActivity();
			break;
		case R.id.accelerate_set:
			toSettingAutoAccelerateActivity();
			break;
		case R.id.system_log_list:
			toAccelerateHistoryActivity();
			break;
		case R.id.one_line_left:
			toAccelerateBootActivity();//开机加速
			break;
		case R.id.one_line_right:
			toUninstallActivity();//应用管理器
			break;
		case R.id.two_line_left:
			toHomeShortcutActivity();//桌面快捷方式
			break;
		case R.id.two_line_right:
			toMyAppActivity();//我的应用
			break;
		case R.id.img_my_app:
			toMyAppActivity();//我的应用
			break;
		}
	}

	/**
	 * Opens the settings screen with request code 0.
	 */
	private void toSettingActivity() {
		Intent intent = new Intent(this, SettingNewActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * 加速设置
	 */
	private void toSettingAutoAccelerateActivity() {
		MobclickAgent.onEvent(this,"optimizesettingEvent");
		Intent intent = new Intent(this, SettingAutoAccelerateActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * 加入白名单
	 */
	private void toWhitelistActivity() {
		MobclickAgent.onEvent(this,"whiteEvent");
		Intent intent = new Intent(this, WhitelistActivity.class);
		startActivity(intent);
	}

	/**
	 * 系统日志
	 */
	private void toAccelerateHistoryActivity() {
		MobclickAgent.onEvent(this,"systemLogEvent");
		Intent intent = new Intent(this,AccelerateHistoryActivity.class);
		startActivity(intent);
	}
	/**
	 * 应用管理器
	 */
	private void toUninstallActivity() {
		MobclickAgent.onEvent(this,"appsmanagerEvnet");
		Intent intent = new Intent(this,UninstallActivity.class);
		startActivity(intent);
		}
	/**
	 * 桌面快捷方式
	 */
	private void toHomeShortcutActivity() {
		MobclickAgent.onEvent(this,"desktopshortcutsEvent");
		Intent intent = new Intent(this,HomeShortcutActivity.class);
		startActivity(intent);
	}
	/**
	 * 开机加速
	 */
	private void toAccelerateBootActivity() {
		MobclickAgent.onEvent(this,"bootmanagerEvent");
		Intent intent = new Intent(this,AccelerateBootActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 我的应用
	 */
	private void toMyAppActivity() {
		MobclickAgent.onEvent(this,"recommendedEvent");
		Intent intent = new Intent(this,MyAppActivity.class);
		startActivity(intent);
	}
	/**
	 * 用户反馈
	 */
	private void toFeedBackActivity() {
        // Reads the online parameter pushcontrol and the UMENG_CHANNEL manifest entry, both
        // compared in lower case.
        String showMsg = MobclickAgent.getConfigParams(this,"pushcontrol");
        if (!TextUtils.isEmpty(showMsg)) {
        	showMsg = showMsg.toLowerCase();
        }
        try {
	        ApplicationInfo app = this.getPackageManager().getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
	        if(app != null && app.metaData != null){
		        Bundle bundle=app.metaData;
		        Object obj = null;
		        try{
		        	obj = bundle.get("UMENG_CHANNEL");
		        }catch (Exception e) {
		        	e.printStackTrace();
				}
		        if (obj != null) {
		        	String channelName = obj.toString().toLowerCase();
			        // When the channel equals the parameter or is 3gqq the method returns without
			        // opening feedback; if reading the package info throws, feedback opens anyway.
			        if(!TextUtils.isEmpty(channelName) && (channelName.equals(showMsg) || channelName.equals("3gqq"))){
			        	return;
			        }
		        }
	        }
		} catch (Exception e) {
		}
		
		MobclickAgent.onEvent(SystemOptimizerActivity.this,"userfeedbackEvent");
		UMFeedbackService.openUmengFeedbackSDK(this);
    }

	/**
	 * With the panel dragged up or sprung back, back kills the process; with the panel open and no
	 * drag down under way, back animates it down and consumes the key; in every other state back
	 * kills the process.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isDRAG_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return super.onKeyDown(keyCode, event);
		} else if (isSet) {
			if (keyCode == KeyEvent.KEYCODE_BACK && !isDRAG_DOWN) {
				new Thread() {
					public void run() {
						// i grows by 80 and then by 1 after each post, so the margins sent are 80,
						// 161, 242 and so on until i reaches setMainToMargin, one step every 30
						// ms.
						for (int i = 0; i < setMainToMargin;) {
							i += 80;
							Message msg = handler.obtainMessage();
							msg.what = DRAG_DOWN_STARTING;
							msg.arg1 = i++;
							handler.sendMessage(msg);
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Ends with setMainToMargin as the distance, so DRAG_DOWN_END collapses
						// the panel whenever that margin is at least one eighth of maxHeight.
						Message msg = handler.obtainMessage();
						msg.what = DRAG_DOWN_END;
						msg.arg1 = setMainToMargin;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				return super.onKeyDown(keyCode, event);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return super.onKeyDown(keyCode, event);
		}
		return true;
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
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Marks the help screen as seen, so it will not appear on later launches even if it was never
	 * dismissed.
	 */
	protected void onDestroy() {
		Tools.saveSprBoolean(this, "config", "isshowhelp", true);//首次启动帮助界面。
		super.onDestroy();
		
	}
	
	/**
	 * Shows the full-screen help dialog only while the isshowhelp flag is false; tapping anywhere
	 * on it dismisses it.
	 */
	private void showLauncherHelp(){
		boolean hasShowHelpView = Tools.getSprBoolean(this, "config", "isshowhelp", false);
		if (!hasShowHelpView) {
			final Dialog alertDialog = new Dialog(this,R.style.Dialog_Fullscreen);
			View help_more = getLayoutInflater().inflate(R.layout.help_launcher, null);
			FrameLayout.LayoutParams lparams= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
			lparams.gravity=Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			alertDialog.setContentView(help_more, lparams);
			help_more.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Stored on dismiss, whether by a tap or any other way, so the help appears at
					// most once.
					Tools.saveSprBoolean(getApplicationContext(), "config", "isshowhelp", true);		
				}
			});
			alertDialog.show();
		}
	}

}
