/*
 * Lets the user choose how often auto acceleration runs and whether its notification is shown.
 * onCreate reads the stored interval under auto_acceleration_value, which defaults to 3, and shows
 * the matching label. Tapping the row opens a dialog of five choices, with their checkboxes set
 * from the same stored value. Picking a choice saves the value, updates the boxes and the label,
 * calls Tools.stopAutoAccelerate for off or Tools.startAutoAccelerate with hours and minutes, then
 * closes the dialog. The notification checkbox saves show_acceleration_noti through
 * onCheckedChanged.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

public class SettingAutoAcceleration extends Activity implements OnCheckedChangeListener{
    /**
     * Bound to show_acceleration_noti. Unlike the main settings screen, this one uses a
     * checked-change listener instead of a click listener.
     */
    private CheckBox checkbox_noti;
    /**
     * Label for the current interval. onCreate writes it, and each dialog choice writes it again,
     * so it stays in step without reopening the screen.
     */
    private TextView tv_autoacceleration_value;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.title_bar);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.layout_setting_autoacceleration);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);

        View btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		SettingAutoAcceleration.this.finish();
        	}
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title); 
        tv_title.setText(getString(R.string.auto_acceleration));
        
        // Defaults to false when nothing is stored, so the notification starts off.
        boolean show_noti = Tools.getSprBoolean(getApplicationContext(),"show_acceleration_noti",false);
        checkbox_noti = (CheckBox)findViewById(R.id.checkbox_noti);
        if (checkbox_noti != null){
        	// setChecked runs before the listener is attached, so restoring the state neither
        	// calls onCheckedChanged nor saves anything.
        	checkbox_noti.setChecked(show_noti);
        	checkbox_noti.setOnCheckedChangeListener(this);
        }
        tv_autoacceleration_value=(TextView)findViewById(R.id.tv_autoacceleration_value);
        View layout_autoacceler = findViewById(R.id.layout_autoacceler); 
        layout_autoacceler.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showChoseAccelerValue();
			}
		});
        // stored interval: 0 = off, 1/3/6 = hours, 30 = minutes
        int acceleration_value=Tools.getSprInt(getApplicationContext(), "auto_acceleration_value", 3);
        // Any value other than 0, 1, 3, 6 or 30 falls to the last branch and shows as off. When
        // nothing is stored, the default 3 shows the three-hour label.
        if(acceleration_value==0){
        	if(tv_autoacceleration_value!=null)
			tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_off));
        }else if(acceleration_value==1){
        	if(tv_autoacceleration_value!=null)
    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_1_hour));
        }else if(acceleration_value==3){
        	if(tv_autoacceleration_value!=null)
    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_3_hour));
        }else if(acceleration_value==6){
        	if(tv_autoacceleration_value!=null)
    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_6_hour));
        }else if(acceleration_value==30){
        	if(tv_autoacceleration_value!=null)
    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_30_min));
        }else{
        	if(tv_autoacceleration_value!=null)
    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_off));
        }
    }

	/**
	 * A new dialog is built on each tap. Its five rows act as a single-choice list, kept exclusive
	 * by setting all five checkboxes on every change rather than by using a RadioGroup.
	 */
	private void showChoseAccelerValue() {
		final Dialog dialog=new Dialog(SettingAutoAcceleration.this);
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		// The no-title feature has to be requested before setContentView is called on the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
    	dialog.setContentView(R.layout.selectaccelerationdialog);
    	 Button btn_dialog_cancel=(Button)dialog.findViewById(R.id.btn_dialog_cancel);
    	final View layout_dialog_acceleration_0_h=dialog.findViewById(R.id.layout_dialog_acceleration_0_h);
    	final View layout_dialog_acceleration_1_h=dialog.findViewById(R.id.layout_dialog_acceleration_1_h);
    	final View layout_dialog_acceleration_3_h=dialog.findViewById(R.id.layout_dialog_acceleration_3_h);
    	final View layout_dialog_acceleration_6_h=dialog.findViewById(R.id.layout_dialog_acceleration_6_h);
    	final View layout_dialog_acceleration_30_m=dialog.findViewById(R.id.layout_dialog_acceleration_30_m);
    	final CheckBox cb_dialog_acceleration_0_h=(CheckBox) dialog.findViewById(R.id.cb_dialog_acceleration_0_h);
    	final CheckBox cb_dialog_acceleration_1_h=(CheckBox) dialog.findViewById(R.id.cb_dialog_acceleration_1_h);
    	final CheckBox cb_dialog_acceleration_3_h=(CheckBox) dialog.findViewById(R.id.cb_dialog_acceleration_3_h);
    	final CheckBox cb_dialog_acceleration_6_h=(CheckBox) dialog.findViewById(R.id.cb_dialog_acceleration_6_h);
    	final CheckBox cb_dialog_acceleration_30_m=(CheckBox) dialog.findViewById(R.id.cb_dialog_acceleration_30_m);
    	// The value is read from storage again rather than from the label. An analytics event
    	// named for the current choice is sent each time the dialog opens.
    	int acceleration_value=Tools.getSprInt(getApplicationContext(), "auto_acceleration_value", 3);
    	if(acceleration_value==0){
    		MobclickAgent.onEvent(getApplicationContext(), "yongbu");
    		cb_dialog_acceleration_0_h.setChecked(true);
    		cb_dialog_acceleration_1_h.setChecked(false);
    		cb_dialog_acceleration_3_h.setChecked(false);
    		cb_dialog_acceleration_6_h.setChecked(false);
    		cb_dialog_acceleration_30_m.setChecked(false);
    	}else if(acceleration_value==1){
    		MobclickAgent.onEvent(getApplicationContext(), "mei1xiaoshi");
    		cb_dialog_acceleration_0_h.setChecked(false);
    		cb_dialog_acceleration_1_h.setChecked(true);
    		cb_dialog_acceleration_3_h.setChecked(false);
    		cb_dialog_acceleration_6_h.setChecked(false);
    		cb_dialog_acceleration_30_m.setChecked(false);
    	}else if(acceleration_value==3){
    		MobclickAgent.onEvent(getApplicationContext(), "mei3xiaoshi");
    		cb_dialog_acceleration_0_h.setChecked(false);
    		cb_dialog_acceleration_1_h.setChecked(false);
    		cb_dialog_acceleration_3_h.setChecked(true);
    		cb_dialog_acceleration_6_h.setChecked(false);
    		cb_dialog_acceleration_30_m.setChecked(false);
    	}else if(acceleration_value==6){
    		MobclickAgent.onEvent(getApplicationContext(), "mei6xiaoshi");
    		cb_dialog_acceleration_0_h.setChecked(false);
    		cb_dialog_acceleration_1_h.setChecked(false);
    		cb_dialog_acceleration_3_h.setChecked(false);
    		cb_dialog_acceleration_6_h.setChecked(true);
    		cb_dialog_acceleration_30_m.setChecked(false);
    	}else if(acceleration_value==30){
    		MobclickAgent.onEvent(getApplicationContext(), "mei30fenzhong");
    		cb_dialog_acceleration_0_h.setChecked(false);
    		cb_dialog_acceleration_1_h.setChecked(false);
    		cb_dialog_acceleration_3_h.setChecked(false);
    		cb_dialog_acceleration_6_h.setChecked(false);
    		cb_dialog_acceleration_30_m.setChecked(true);
    	}else{
    		MobclickAgent.onEvent(getApplicationContext(), "yongbu");
    		cb_dialog_acceleration_0_h.setChecked(true);
    		cb_dialog_acceleration_1_h.setChecked(false);
    		cb_dialog_acceleration_3_h.setChecked(false);
    		cb_dialog_acceleration_6_h.setChecked(false);
    		cb_dialog_acceleration_30_m.setChecked(false);
    	}
    	
    	 // Attaching the listeners after show() still works: clicks are handled on the same UI
    	 // thread, so none can arrive before this method returns.
    	 dialog.show();
    	 btn_dialog_cancel.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				if(dialog!=null){
 					dialog.dismiss();
 				}
 			}
 		});
    	 // A local class, so it can use the dialog, rows and checkboxes declared final above. Rows
    	 // are matched by reference, not by id.
    	 class dialogClick implements OnClickListener{

			@Override
			public void onClick(View v) {
				if(v==layout_dialog_acceleration_0_h){
					// Every branch follows the same order: save the value, set the boxes, set the
					// label, start or stop the schedule, then dismiss. For example, the off row
					// stores 0 and calls stopAutoAccelerate instead of starting a schedule.
					Tools.saveSprInt(getApplicationContext(), "auto_acceleration_value", 0);
					cb_dialog_acceleration_0_h.setChecked(true);
		    		cb_dialog_acceleration_1_h.setChecked(false);
		    		cb_dialog_acceleration_3_h.setChecked(false);
		    		cb_dialog_acceleration_6_h.setChecked(false);
		    		cb_dialog_acceleration_30_m.setChecked(false);
		    		if(tv_autoacceleration_value!=null)
		    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_off));
		    		Tools.stopAutoAccelerate(getApplicationContext());
					if(dialog!=null){
		 				dialog.dismiss();
		 			}
				}else if(v==layout_dialog_acceleration_1_h){
					Tools.saveSprInt(getApplicationContext(), "auto_acceleration_value", 1);
					cb_dialog_acceleration_0_h.setChecked(false);
		    		cb_dialog_acceleration_1_h.setChecked(true);
		    		cb_dialog_acceleration_3_h.setChecked(false);
		    		cb_dialog_acceleration_6_h.setChecked(false);
		    		cb_dialog_acceleration_30_m.setChecked(false);
		    		if(tv_autoacceleration_value!=null)
		    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_1_hour));
		    		// startAutoAccelerate takes hours first and minutes second, so one hour is
		    		// passed as (1, 0).
		    		Tools.startAutoAccelerate(getApplicationContext(), 1, 0);
					if(dialog!=null){
		 				dialog.dismiss();
		 			}
				}else if(v==layout_dialog_acceleration_3_h){
					Tools.saveSprInt(getApplicationContext(), "auto_acceleration_value", 3);
					cb_dialog_acceleration_0_h.setChecked(false);
		    		cb_dialog_acceleration_1_h.setChecked(false);
		    		cb_dialog_acceleration_3_h.setChecked(true);
		    		cb_dialog_acceleration_6_h.setChecked(false);
		    		cb_dialog_acceleration_30_m.setChecked(false);
		    		if(tv_autoacceleration_value!=null)
		    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_3_hour));
		    		Tools.startAutoAccelerate(getApplicationContext(), 3, 0);
					if(dialog!=null){
		 				dialog.dismiss();
		 			}
				}else if(v==layout_dialog_acceleration_6_h){
					Tools.saveSprInt(getApplicationContext(), "auto_acceleration_value", 6);
					cb_dialog_acceleration_0_h.setChecked(false);
		    		cb_dialog_acceleration_1_h.setChecked(false);
		    		cb_dialog_acceleration_3_h.setChecked(false);
		    		cb_dialog_acceleration_6_h.setChecked(true);
		    		cb_dialog_acceleration_30_m.setChecked(false);
		    		if(tv_autoacceleration_value!=null)
		    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_6_hour));
		    		Tools.startAutoAccelerate(getApplicationContext(), 6, 0);
					if(dialog!=null){
		 				dialog.dismiss();
		 			}
				}else if(v==layout_dialog_acceleration_30_m){
					Tools.saveSprInt(getApplicationContext(), "auto_acceleration_value", 30);
					cb_dialog_acceleration_0_h.setChecked(false);
		    		cb_dialog_acceleration_1_h.setChecked(false);
		    		cb_dialog_acceleration_3_h.setChecked(false);
		    		cb_dialog_acceleration_6_h.setChecked(false);
		    		cb_dialog_acceleration_30_m.setChecked(true);
		    		if(tv_autoacceleration_value!=null)
		    		tv_autoacceleration_value.setText(getString(R.string.autoaccelerat_30_min));
		    		// The 30-minute choice stores 30 but passes (0, 30). It is the only choice
		    		// where the stored number differs from the hours argument.
		    		Tools.startAutoAccelerate(getApplicationContext(), 0, 30);
					if(dialog!=null){
						dialog.dismiss();
		 			}
				}
			}
    		 
    	 }
    	 // One shared instance handles all five rows. A new row would need both a listener here
    	 // and a branch in dialogClick.
    	 dialogClick mdialogClick=new dialogClick();
    	 layout_dialog_acceleration_0_h.setOnClickListener(mdialogClick);
    	 layout_dialog_acceleration_1_h.setOnClickListener(mdialogClick);
    	 layout_dialog_acceleration_3_h.setOnClickListener(mdialogClick);
    	 layout_dialog_acceleration_6_h.setOnClickListener(mdialogClick);
    	 layout_dialog_acceleration_30_m.setOnClickListener(mdialogClick);
	}
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This event is sent on every change, whether on or off. The extra event below marks only
		// the change to off.
		MobclickAgent.onEvent(getApplicationContext(), "tongzhilantixing-kaiguan");
		if (checkbox_noti != null && checkbox_noti == buttonView){
	        Tools.saveSprBoolean(getApplicationContext(), "show_acceleration_noti", isChecked);
	        if(!isChecked){
	        	MobclickAgent.onEvent(getApplicationContext(), "autoaccelerationpushoff");
	        }
	    }
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be paired in every activity.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
