/*
 * A floating window that shows the bytes moved per second across the whole device, which network
 * (mobile or Wi-Fi) is up, and this month's usage against an allowance. The three-argument
 * constructor inflates the layout, reads the allowance and the month's usage, then starts a
 * Runnable that reposts itself on the handler every second. Each tick reads the total byte
 * counters, sets the rate text and icons, and refreshes the progress bar. Touches drag the window
 * through WindowManager, unless a preference pins it. A short tap shows a close button, which the
 * handler hides again four seconds later.
 */
package com.brarelix.MobileAcceleration_V5.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.model.SignalWatcher;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.util.Date;

@TargetApi(Build.VERSION_CODES.FROYO)
public class FlowView extends LinearLayout
{
	private TextView tv_cur_sec_flow;
	/**
	 * Counter total from the previous tick; the difference from totalFlow gives the bytes moved
	 * since then.
	 */
	private long old_totalFlow;
	private long totalFlow;
	private WindowManager.LayoutParams wmParams;
	private WindowManager wm = (WindowManager) getContext()
			.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	private View img_flow_window_mobile;
	private View img_flow_window_wifi;
	private ProgressBar pb_flow_used;
	private View btn_close_flow_window;
	/**
	 * Allowance from the Flow_Month_Meal preference (default 0), used as the progress bar maximum.
	 */
	private long flow_meal_value;
	private Context ctx;
	private long curMonthFlow;
	/**
	 * Message 200 hides the close button; onTouchEvent schedules it 4000 ms after a tap.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 200)
			{
				if (btn_close_flow_window != null)
					btn_close_flow_window.setVisibility(View.GONE);
			}
		}
	};
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			update();
			// Reposting from inside run keeps a one-second loop going until onDetachedFromWindow
			// removes the callback.
			handler.postDelayed(this, 1000);
			// Takes a fresh reading after the update, so the next delta covers roughly the one
			// second until the next tick.
			old_totalFlow = TrafficStats.getTotalRxBytes()
					+ TrafficStats.getTotalTxBytes();
		}

		void update()
		{
			totalFlow = TrafficStats.getTotalRxBytes()
					+ TrafficStats.getTotalTxBytes();
			// Example: totals of 10000 and then 12048 give mflow 2048, shown as the formatted
			// amount plus "/s".
			long mflow = totalFlow - old_totalFlow;
			old_totalFlow = totalFlow;
			if (tv_cur_sec_flow != null && mflow > 0)
			{
				setVisibility(View.VISIBLE);
				tv_cur_sec_flow.setText(Tools.formatTrafficInfoData(mflow)
						+ "/s");
			}
			else if (tv_cur_sec_flow != null && mflow <= 0)
			{
				// With no traffic the window can hide itself if Flow_Window_AUTO_GONE is set; a
				// later tick with traffic makes it visible again.
				tv_cur_sec_flow.setText("0k/s");
				if(ctx!=null){
					boolean window_auto_gone = Tools.getSprBoolean(ctx, "Flow_Window_AUTO_GONE",
							false);
					if(window_auto_gone){
						setVisibility(View.GONE);
					}
				}
			}
			// Any exception from the network lookup is dropped so the progress update and the loop
			// still run.
			try
			{
				checkNetworkType(ctx);
			}
			catch (Exception e)
			{
			}
			if (pb_flow_used != null)
			{
				if (ctx != null)
				{
					flow_meal_value = Tools.getSprLong(ctx, "Flow_Month_Meal",
							0);
					pb_flow_used.setMax((int) flow_meal_value);
					pb_flow_used.setProgress((int) curMonthFlow);
				}
			}
		}
	};
	private MyClickListener myClickListener;

	public FlowView(Context context)
	{
		super(context);
		this.ctx = context;
	}

	public FlowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.ctx = context;
	}

	/**
	 * Only this constructor inflates the layout, stores wmParams and starts the loop; the other
	 * two leave the child views null, which the null checks allow for.
	 */
	public FlowView(Context context, WindowManager.LayoutParams wmParams,MyClickListener myClickListener)
	{
		super(context);
		this.ctx = context;
		this.wmParams = wmParams;
		this.myClickListener = myClickListener;
		LayoutInflater l = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View flow_window = l.inflate(R.layout.flow_window, null);
		addView(flow_window);
		tv_cur_sec_flow = (TextView) findViewById(R.id.tv_cur_sec_flow);
		img_flow_window_mobile = this
				.findViewById(R.id.img_flow_window_mobile);
		img_flow_window_wifi = this
				.findViewById(R.id.img_flow_window_wifi);
		pb_flow_used = (ProgressBar) this.findViewById(R.id.pb_flow_used);
		btn_close_flow_window = this.findViewById(R.id.btn_close_flow_window);
		btn_close_flow_window.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				btn_close_flow_window.setVisibility(View.GONE);
				if(myClickListener!=null)
					myClickListener.myOnclick();
			}
		});
		flow_meal_value = Tools.getSprLong(context, "Flow_Month_Meal", 0);
		curMonthFlow = SignalWatcher.getInstance(ctx).getMonthUsedFlow();
		handler.postDelayed(runnable, 1000);
	}

	public void setCurMonthFlow(long curMonthFlow)
	{
		this.curMonthFlow = curMonthFlow;
	}

	private void checkNetworkType(Context context)
	{
		if (context != null)
		{
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// mobile data network
			NetworkInfo.State mobile = conMan.getNetworkInfo(0).getState();
			// wifi
			NetworkInfo.State wifi = conMan.getNetworkInfo(1).getState();
			// Wi-Fi is checked second, so when both networks report connected the Wi-Fi icon wins;
			// if neither does, the icons stay as they were.
			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING)
			{
				if (img_flow_window_mobile != null
						&& img_flow_window_wifi != null)
				{
					img_flow_window_mobile.setVisibility(View.VISIBLE);
					img_flow_window_wifi.setVisibility(View.GONE);
				}
			}

			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING)
			{
				if (img_flow_window_mobile != null
						&& img_flow_window_wifi != null)
				{
					img_flow_window_mobile.setVisibility(View.GONE);
					img_flow_window_wifi.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Wall-clock times of the last down and up events, used to tell a tap from a drag.
	 */
	long downTime = 0;
	long uptime = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean disMove = Tools.getSprBoolean(ctx, "Flow_Window_dismove", false);
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (btn_close_flow_window != null)
				btn_close_flow_window.setVisibility(View.GONE);
			downTime = new Date().getTime();
			break;
		case MotionEvent.ACTION_MOVE:
			invalidate();
			if (!disMove)
				updateViewPosition(event.getRawX(), event.getRawY());
			break;
		case MotionEvent.ACTION_UP:
			uptime = new Date().getTime();
			// Example: down at 1000 ms and up at 1150 ms is a tap of 150 ms, which shows the close
			// button; a 300 ms press does not.
			if ((uptime - downTime) <= 200)
			{
				if (btn_close_flow_window != null)
				{
					btn_close_flow_window.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(200, 4000);
				}
			}
			break;
		}
		return true;
	}

	private void updateViewPosition(float x, float y)
	{
		// Centres the window on the finger horizontally with its bottom edge at the finger; raw x
		// 500 with width 200 gives x 400. wmParams is set only by the three-argument constructor.
		wmParams.x = (int) x - this.getWidth() / 2;
		wmParams.y = (int) y - this.getHeight();
		// 刷新显示
		wm.updateViewLayout(this, wmParams);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		try
		{
			// Stops the one-second loop once the window is gone.
			handler.removeCallbacks(runnable);
		}
		catch (Exception e)
		{

		}
	}

	public static interface MyClickListener
	{
		public void myOnclick();
	}
}
