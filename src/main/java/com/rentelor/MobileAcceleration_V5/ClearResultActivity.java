/*
 * Shows the outcome of a cleanup run passed in through the launching Intent. onCreate inflates the
 * layout and caches its views in setView, then setData copies the counts from the Intent, computes
 * the used-memory ratio and posts a delayed message to mHandler. From there each step is driven by
 * timed messages: showResult colors and animates the pie chart and fills the row texts, then a
 * status message and a chain of five row reveals follow, each row animated in 500 ms after the
 * previous one.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.domain.AcceleratResault;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.widget.PieProgressBar;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;

public class ClearResultActivity extends Activity{
	private PieProgressBar pieProgressBar;
	private TextView tv_result_memory_status,tv_result_acceleration;
	private TextView tv_result_clearmem,tv_result_clearprocess,tv_result_clearcache,tv_result_clearautoboot,tv_result_clearhistory;
	private TextView tv_result_mem_lable,tv_result_process_lable,tv_result_cache_lable,tv_result_history_lable;
	private View img_result_line1,img_result_line2,img_result_line3,img_result_line4;
	private View layout_result_review,layout_result1,layout_result2,layout_result3,layout_result4,layout_result5;
	private Animation result_out_ani;
	private ImageView img_not_autoboot;
	private TextView tv_not_autoboot_lable1;
	private View linear_root_autoboot,tv_not_autoboot_lable2;
	private ActivityManager am;
	
	/**
	 * Memory figures come from the Intent (used) and from Tools (total); usedPercent is their
	 * ratio and picks both the pie color and the status text.
	 */
	private int totalMemory=0;
	private int usedMemory=0;
	private float usedPercent=0;
	
	//acceleration value
	private int clearMemory=0,clearProcess=0,clearCache=0,clearAutoBoot=0,clearHistory=0,clearAcceleration=0;
	
	/**
	 * Read from the Intent; selects which of the three auto-boot row layouts showResult builds.
	 */
	private boolean autoBootHasRoot=false;
	
	/**
	 * Message codes handled by mHandler; only the what value matters, no message carries extra
	 * data.
	 */
	private static final int MSG_DELAY_SHOWDATA=123,MSG_SHOW_STATUS=124;
	private static final int MSG_SHOW_RESULT1=125,MSG_SHOW_RESULT2=126,MSG_SHOW_RESULT3=127,
							 MSG_SHOW_RESULT4=128,MSG_SHOW_RESULT5=129;
	
	/**
	 * setTheme runs before super.onCreate, and requestWindowFeature before setContentView, because
	 * the window features must be set before content is attached; setFeatureInt then fills the
	 * custom title area.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_result);
		am=(ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
		setView();
		// setView must run first because setData ends by scheduling showResult, which writes to
		// the cached views.
		setData();
	}
	
	private void setView(){
		// The shared title layout is reused here with its text hidden and only the back button
		// shown.
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		Button btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		
		pieProgressBar=(PieProgressBar)findViewById(R.id.pieProgressBar);
		int panelWidth=(int)getResources().getDimension(R.dimen.result_panel_width);
		pieProgressBar.setCurRPaintWidth(panelWidth);
		
		tv_result_memory_status=(TextView)findViewById(R.id.tv_result_memory_status);
		tv_result_acceleration=(TextView)findViewById(R.id.tv_result_acceleration);
		tv_result_clearmem=(TextView)findViewById(R.id.tv_result_clearmem);
		tv_result_clearprocess=(TextView)findViewById(R.id.tv_result_clearprocess);
		tv_result_clearcache=(TextView)findViewById(R.id.tv_result_clearcache);
		tv_result_clearautoboot=(TextView)findViewById(R.id.tv_result_clearautoboot);
		tv_result_clearhistory=(TextView)findViewById(R.id.tv_result_clearhistory);
		
		tv_result_mem_lable=(TextView)findViewById(R.id.tv_result_mem_lable);
		tv_result_process_lable=(TextView)findViewById(R.id.tv_result_process_lable);
		tv_result_cache_lable=(TextView)findViewById(R.id.tv_result_cache_lable);
		tv_result_history_lable=(TextView)findViewById(R.id.tv_result_history_lable);
		
		layout_result_review=findViewById(R.id.layout_result_review);
		// Kept invisible, not gone, so it still takes its space until the status message reveals
		// it.
		layout_result_review.setVisibility(View.INVISIBLE);
		
		img_not_autoboot=(ImageView)findViewById(R.id.img_not_autoboot);
		linear_root_autoboot=findViewById(R.id.linear_root_autoboot);
		tv_not_autoboot_lable1=(TextView)findViewById(R.id.tv_not_autoboot_lable1);
		// This one is kept as a plain View, since only its visibility is changed.
		tv_not_autoboot_lable2=findViewById(R.id.tv_not_autoboot_lable2);
		
		result_out_ani=AnimationUtils.loadAnimation(this, R.anim.result_out_ani);
		layout_result1=findViewById(R.id.layout_result1);
		layout_result2=findViewById(R.id.layout_result2);
		layout_result3=findViewById(R.id.layout_result3);
		layout_result4=findViewById(R.id.layout_result4);
		layout_result5=findViewById(R.id.layout_result5);
		img_result_line1=findViewById(R.id.img_result_line1);
		img_result_line2=findViewById(R.id.img_result_line2);
		img_result_line3=findViewById(R.id.img_result_line3);
		img_result_line4=findViewById(R.id.img_result_line4);
	}
	
	/**
	 * With no result extra every count stays 0, so each row later shows the not-cleared text.
	 */
	private void setData(){
		autoBootHasRoot=getIntent().getBooleanExtra("autoBootHasRoot", false);
		AcceleratResault acceleratResult=(AcceleratResault)getIntent().getSerializableExtra("acceleratResult");
		if(acceleratResult!=null){
			clearMemory=acceleratResult.clearMemory;
			clearProcess=acceleratResult.clearProcess;
			clearCache=acceleratResult.clearCache;
			clearAutoBoot=acceleratResult.clearAutoBoot;
			clearHistory=acceleratResult.clearHistory;
			clearAcceleration=acceleratResult.clearAcceleration;
			usedMemory=acceleratResult.usedMemory;
		}
		totalMemory=(int)Tools.getTotalMemory(am);
		// Float division, so a totalMemory of 0 gives Infinity or NaN instead of throwing; e.g.
		// 700 used of 1000 gives 0.7.
		usedPercent=(float)usedMemory/(float)totalMemory;
		// The 500 ms delay hands control to mHandler, which calls showResult.
		mHandler.sendEmptyMessageDelayed(ClearResultActivity.MSG_DELAY_SHOWDATA, 500);
	}
	
	/**
	 * Runs once from MSG_DELAY_SHOWDATA; fills every row before the reveal chain makes them
	 * visible, so the texts are final when each row appears.
	 */
	private void showResult(){
		//设置内存使用百分比颜色
		if(pieProgressBar!=null){
			// Bands: 0.1 to 0.8 and anything outside 0.1 to 1 (including NaN) share the first
			// color, above 0.8 to 0.9 the second, above 0.9 to 1 the third; 0.7 lands in the first
			// band.
			if(usedPercent>=0.1&&usedPercent<=0.8){
				pieProgressBar.setCurRPaintColor(Color.parseColor("#6bd1ee"));
				tv_result_acceleration.setTextColor(Color.parseColor("#6bd1ee"));
				tv_result_memory_status.setTextColor(Color.parseColor("#6bd1ee"));
			}else if(usedPercent>0.8&&usedPercent<=0.9){
				pieProgressBar.setCurRPaintColor(Color.parseColor("#ff842a"));
				tv_result_acceleration.setTextColor(Color.parseColor("#ff842a"));
				tv_result_memory_status.setTextColor(Color.parseColor("#ff842a"));
			}else if(usedPercent>0.9&&usedPercent<=1){
				pieProgressBar.setCurRPaintColor(Color.parseColor("#ff451e"));
				tv_result_acceleration.setTextColor(Color.parseColor("#ff451e"));
				tv_result_memory_status.setTextColor(Color.parseColor("#ff451e"));
			}else{
				pieProgressBar.setCurRPaintColor(Color.parseColor("#6bd1ee"));
				tv_result_acceleration.setTextColor(Color.parseColor("#6bd1ee"));
				tv_result_memory_status.setTextColor(Color.parseColor("#6bd1ee"));
			}
			// Both values use the same unit, so the pie fills in proportion to usedMemory over
			// totalMemory.
			pieProgressBar.setMaxProgress(totalMemory);
			pieProgressBar.setCurProgress(usedMemory);
			pieProgressBar.startFrontAnimation(true);
		}
		// Row 1 appears at 1000 ms and status at 1500 ms; counted from setData that is 1.5 s and 2
		// s, with rows 2 to 5 at 2, 2.5, 3 and 3.5 s.
		mHandler.sendEmptyMessageDelayed(ClearResultActivity.MSG_SHOW_STATUS, 1500);
		mHandler.sendEmptyMessageDelayed(ClearResultActivity.MSG_SHOW_RESULT1, 1000);
		// A zero or negative count swaps the row label for the not-cleared text and hides the
		// value; the value text is still set below but stays gone.
		if(clearMemory<=0){
			tv_result_mem_lable.setText(getString(R.string.notclearitem));
			tv_result_clearmem.setVisibility(View.GONE);
		}
		if(clearProcess<=0){
			tv_result_process_lable.setText(getString(R.string.notclearitem));
			tv_result_clearprocess.setVisibility(View.GONE);
		}
		if(clearCache<=0){
			tv_result_cache_lable.setText(getString(R.string.notclearitem));
			tv_result_clearcache.setVisibility(View.GONE);
		}
		if(clearHistory<=0){
			tv_result_history_lable.setText(getString(R.string.notclearitem));
			tv_result_clearhistory.setVisibility(View.GONE);
		}
		// Three layouts: a positive count shows the count row, a zero count shows only the first
		// label with the not-cleared text, and without the flag both labels show and the row and
		// image are hidden.
		if(autoBootHasRoot){
			if(clearAutoBoot<=0){
				if(linear_root_autoboot!=null){
					linear_root_autoboot.setVisibility(View.GONE);
				}
				if(tv_not_autoboot_lable1!=null){
					tv_not_autoboot_lable1.setVisibility(View.VISIBLE);
					tv_not_autoboot_lable1.setText(getString(R.string.notclearitem));
				}
			}else{
				if(linear_root_autoboot!=null){
					linear_root_autoboot.setVisibility(View.VISIBLE);
				}
				if(img_not_autoboot!=null){
					img_not_autoboot.setVisibility(View.VISIBLE);
				}
				if(tv_not_autoboot_lable1!=null){
					tv_not_autoboot_lable1.setVisibility(View.GONE);
				}
				if(tv_not_autoboot_lable2!=null){
					tv_not_autoboot_lable2.setVisibility(View.GONE);
				}
				if(tv_result_clearautoboot!=null){
					tv_result_clearautoboot.setText(clearAutoBoot+getString(R.string.clear_num));
				}
			}
		}else{
			if(linear_root_autoboot!=null){
				linear_root_autoboot.setVisibility(View.GONE);
			}
			if(img_not_autoboot!=null){
				img_not_autoboot.setVisibility(View.GONE);
			}
			if(tv_not_autoboot_lable1!=null){
				tv_not_autoboot_lable1.setVisibility(View.VISIBLE);
			}
			if(tv_not_autoboot_lable2!=null){
				tv_not_autoboot_lable2.setVisibility(View.VISIBLE);
			}
		}
		if(tv_result_clearmem!=null){
			tv_result_clearmem.setText(clearMemory+"M");
		}
		if(tv_result_clearprocess!=null){
			tv_result_clearprocess.setText(clearProcess+getString(R.string.process_unit));
		}
		if(tv_result_clearcache!=null){
			NumberFormat numFormat=NumberFormat.getNumberInstance();
			numFormat.setMaximumFractionDigits(2);
			// clearCache is divided by 1024 and formatted with at most two decimals, e.g. 1536
			// gives 1.5 and 2048 gives 2.
			float nCache=clearCache/1024f;
			String sCache=numFormat.format(nCache);
			// A positive count small enough to round to zero, e.g. 3 giving 0.0029, is treated
			// like nothing cleared, overriding the check made above.
			if(!sCache.equals("0")){
				tv_result_clearcache.setText(sCache+"M");
			}else{
				tv_result_cache_lable.setText(getString(R.string.notclearitem));
				tv_result_clearcache.setVisibility(View.GONE);
			}
		}
		if(tv_result_clearhistory!=null){
			tv_result_clearhistory.setText(clearHistory+"B");
		}
	}
	
	/**
	 * Runs on the thread that created the activity, so every case may touch views directly.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DELAY_SHOWDATA:
				showResult();
				break;
			case MSG_SHOW_STATUS:
				if(tv_result_memory_status!=null){
					layout_result_review.setVisibility(View.VISIBLE);
					tv_result_memory_status.setVisibility(View.VISIBLE);
					// Status bands: up to 0.6 excellent, then fine to 0.7, normal to 0.8, not good
					// to 0.9, bad above; e.g. 0.65 gives fine. NaN or a negative ratio matches
					// none and leaves the layout's text.
					if(usedPercent>=0&&usedPercent<=0.6){
						if(tv_result_memory_status!=null){
							tv_result_memory_status.setText(R.string.status_excellent);
						}
					}else if(usedPercent>0.6&&usedPercent<=0.7){
						if(tv_result_memory_status!=null){
							tv_result_memory_status.setText(R.string.status_fine);
						}
					}else if(usedPercent>0.7&&usedPercent<=0.8){
						if(tv_result_memory_status!=null){
							tv_result_memory_status.setText(R.string.status_normal);
						}
					}else if(usedPercent>0.8&&usedPercent<=0.9){
						if(tv_result_memory_status!=null){
							tv_result_memory_status.setText(R.string.status_nogood);
						}
					}else if(usedPercent>0.9){
						if(tv_result_memory_status!=null){
							tv_result_memory_status.setText(R.string.status_bad);
						}
					}
					// Appending an empty string turns the int into its decimal text, avoiding the
					// setText overload that treats an int as a resource id.
					tv_result_acceleration.setText(clearAcceleration+"");
				}
				break;
			case MSG_SHOW_RESULT1:
				// A fresh Animation is loaded for each row so each view runs its own instance
				// instead of sharing the one started on the previous row.
				result_out_ani=AnimationUtils.loadAnimation(ClearResultActivity.this, R.anim.result_out_ani);
				layout_result1.setVisibility(View.VISIBLE);
				layout_result1.startAnimation(result_out_ani);
				// Each row case schedules the next 500 ms later, so the rows always appear in
				// order 1 to 5.
				mHandler.sendEmptyMessageDelayed(ClearResultActivity.MSG_SHOW_RESULT2, 500);
				break;
			case MSG_SHOW_RESULT2:
				result_out_ani=AnimationUtils.loadAnimation(ClearResultActivity.this, R.anim.result_out_ani);
				layout_result2.setVisibility(View.VISIBLE);
				// Divider n is revealed together with row n+1, so a divider only shows once the
				// row below it appears.
				img_result_line1.setVisibility(View.VISIBLE);
				layout_result2.startAnimation(result_out_ani);
				mHandler.sendEmptyMessageDelayed(ClearResultActivity.MSG_SHOW_RESULT3, 500);
				break;
			case MSG_SHOW_RESULT3:
				result_out_ani=AnimationUtils.loadAnimation(ClearResultActivity.this, R.anim.result_out_ani);
				layout_result3.setVisibility(View.VISIBLE);
				img_result_line2.setVisibility(View.VISIBLE);
				layout_result3.startAnimation(result_out_ani);
				mHandler.sendEmptyMessageDelayed(ClearResultActivity.MSG_SHOW_RESULT4, 500);
				break;
			case MSG_SHOW_RESULT4:
				result_out_ani=AnimationUtils.loadAnimation(ClearResultActivity.this, R.anim.result_out_ani);
				layout_result4.setVisibility(View.VISIBLE);
				img_result_line3.setVisibility(View.VISIBLE);
				layout_result4.startAnimation(result_out_ani);
				mHandler.sendEmptyMessageDelayed(ClearResultActivity.MSG_SHOW_RESULT5, 500);
				break;
			case MSG_SHOW_RESULT5:
				result_out_ani=AnimationUtils.loadAnimation(ClearResultActivity.this, R.anim.result_out_ani);
				layout_result5.setVisibility(View.VISIBLE);
				img_result_line4.setVisibility(View.VISIBLE);
				// Last row: nothing further is scheduled, ending the chain.
				layout_result5.startAnimation(result_out_ani);
				break;
			default:
				break;
			}
		};
	};
	
	protected void onResume() {
		super.onResume();
		// The analytics calls are paired with the lifecycle so each visible period is recorded as
		// one session.
		MobclickAgent.onResume(this);
	}
	
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
