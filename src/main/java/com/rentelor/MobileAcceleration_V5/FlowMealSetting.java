/*
 * Screen for entering the monthly data plan size and the day the monthly cycle starts. onCreate
 * loads "Flow_Month_Meal" (long, 0 if absent) and "Flow_Month_Start_Day" (default 1) into the
 * fields. The confirm button saves both through doSaveMeal and then closes the screen. Saving a
 * positive plan also sets "Flow_User_INIT", which FlowDayNotiSetting checks before allowing the
 * daily limit to be edited.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

public class FlowMealSetting extends Activity implements OnClickListener{
	
	private EditText edit_meal;
	private EditText edit_flow_start_day;
	private Spinner spinner_flow_meal_value_lable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.flow_meal_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				FlowMealSetting.this.finish();
			}});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.flow_setting_flow_meal));
		edit_meal = (EditText) findViewById(R.id.edit_meal);
		edit_flow_start_day = (EditText) findViewById(R.id.edit_flow_start_day);
		spinner_flow_meal_value_lable = (Spinner) findViewById(R.id.spinner_flow_meal_value_lable);
		// 0 means no plan is stored, in which case the amount field and spinner keep their layout
		// defaults.
		long flow_meal_value =
			Tools.getSprLong(getApplicationContext(),"Flow_Month_Meal",0L);
		int flow_start_day = Tools.getSprInt(getApplicationContext(),
				"Flow_Month_Start_Day",1);
		if(flow_meal_value > 0){
			// Tools.MyFlowData turns the stored long into display text plus a unit scale. The
			// catch lets the screen still open if the conversion or selection throws.
			Tools.MyFlowData flowMeal = new Tools.MyFlowData(flow_meal_value);
			edit_meal.setText(flowMeal.getString());
			try{
				// spinner positions map to unit scales starting at 1
				spinner_flow_meal_value_lable.setSelection(flowMeal.getScale()-1);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		edit_flow_start_day.setText(""+flow_start_day);
		View btn_succ = findViewById(R.id.btn_succ);
		btn_succ.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_succ:
			// Saving happens before finish. Invalid input is skipped without any message, and the
			// screen closes anyway.
			doSaveMeal();
			this.finish();
			break;
		}
	}
	private void doSaveMeal(){
		if(spinner_flow_meal_value_lable != null){
			// Position plus one gives the unit scale, the inverse of the mapping in onCreate. For
			// example, position 0 becomes scale 1.
			int pos = spinner_flow_meal_value_lable.getSelectedItemPosition();
			if(edit_meal!=null){
				try{
					String smeal = edit_meal.getText().toString();
					Tools.MyFlowData meal = new Tools.MyFlowData(smeal,pos+1);
					// Only a positive result is stored. Anything else leaves the previous plan and
					// the init flag untouched.
					if(meal.getBit() > 0){
						Tools.saveSprLong(getApplicationContext(),
								"Flow_Month_Meal",meal.getBit());
						Tools.saveSprBoolean(getApplicationContext(),
								"Flow_User_INIT",true);
					}
				}catch(Exception e){
					e.printStackTrace();}
			}
		}
		if(edit_flow_start_day != null){
			try{
				String sday = edit_flow_start_day.getText().toString();
				int iday = Integer.valueOf(sday);
				// A day above 31 is discarded, so "15" is saved and "32" is not. An empty field
				// throws NumberFormatException, which is caught here.
				if(iday <= 31){
					Tools.saveSprInt(getApplicationContext(),
							"Flow_Month_Start_Day",iday);
				}
			}catch(Exception e){
				e.printStackTrace();}
		}
	}
}
