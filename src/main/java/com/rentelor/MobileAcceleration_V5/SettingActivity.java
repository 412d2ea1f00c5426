/*
 * Shows the settings screen: it restores four checkboxes from stored flags, saves each flag again
 * when its box is clicked, and opens the whitelist, floating-window and auto-acceleration screens.
 * A single onClick switch on the view id serves every clickable row and checkbox, so a new control
 * needs both a setOnClickListener call in onCreate and a case in that switch. The blow and
 * notification toggles start WorkService after saving. Turning blow on may also add a launcher
 * shortcut once and then show a help dialog. Umeng analytics events are sent when the screen
 * opens, on navigation and on each of these two toggles.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Desktop;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.view.BannerAd;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity implements OnClickListener {
    /**
     * Checkboxes are looked up in onCreate and read again in onClick; each one mirrors a single
     * stored boolean key.
     */
    private CheckBox checkbox_noti;
    private CheckBox checkbox_blow;
    private CheckBox check_unused_app;
    private CheckBox check_nosignal;
    /**
     * This guide view shows until the blow checkbox has been clicked once; both onCreate and the
     * blow case change its visibility.
     */
    private View blow_guide;
    BannerAd mNewBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate. The custom title must be requested before
        // setContentView and filled by setFeatureInt after it, because Android rejects a feature
        // request once content has been added.
        setTheme(R.style.title_bar);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.layout_setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
        MobclickAgent.onEvent(getApplicationContext(), "settingopen");
        View btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		SettingActivity.this.finish();
        	}
        });
        
        TextView tv_title = (TextView) findViewById(R.id.tv_title); 
        tv_title.setText(getString(R.string.setting));
        View btn_whitelist = findViewById(R.id.btn_whitelist);
        btn_whitelist.setOnClickListener(this);
        View btn_floatset = findViewById(R.id.setting_float_main);
        btn_floatset.setOnClickListener(this);
        View layout_autoacceler = findViewById(R.id.layout_autoacceler); 
        layout_autoacceler.setOnClickListener(this);
        
        // Each flag falls back to its default when nothing is stored: blow starts off, and the
        // three notification options start on.
        boolean autorun_blow=Tools.getSprBoolean(this,"autorun_blow",false);
        Tools.getSprBoolean(this, "show_float", true);
        boolean show_noti = Tools.getSprBoolean(this,"show_noti",true);
        boolean show_unusedapp=Tools.getSprBoolean(this,"b_switch_of_uninstall_noti",true);
        boolean show_nosignal=Tools.getSprBoolean(this,"b_notify_no_signal",true);
        checkbox_blow=(CheckBox)findViewById(R.id.checkbox_blow);
        checkbox_noti = (CheckBox)findViewById(R.id.checkbox_noti);
        check_unused_app=(CheckBox)findViewById(R.id.checkbox_unused_app_noti);
        check_nosignal=(CheckBox)findViewById(R.id.checkbox_nosignal_noti);
        // These are click listeners, not checked-change listeners, so the setChecked calls below
        // restore state without saving it again or starting the service.
        checkbox_noti.setOnClickListener(this);
        checkbox_blow.setOnClickListener(this);
        check_unused_app.setOnClickListener(this);
        check_nosignal.setOnClickListener(this);
        if (checkbox_blow != null){
           checkbox_blow.setChecked(autorun_blow);
        }
        
        if (checkbox_noti != null){
            checkbox_noti.setChecked(show_noti);
        }
        
        if(check_unused_app!=null){
        	check_unused_app.setChecked(show_unusedapp);
        }
        if(check_nosignal!=null){
        	check_nosignal.setChecked(show_nosignal);
        }
        blow_guide=findViewById(R.id.setting_blow_guide);
        // Blow_set_guide is saved as true the first time the blow checkbox is clicked, so after
        // that the guide stays hidden.
        if(Tools.getSprBoolean(this,"Blow_set_guide",false)){
        	blow_guide.setVisibility(View.INVISIBLE);
        }else{
        	blow_guide.setVisibility(View.VISIBLE);
        }
        FrameLayout layout=(FrameLayout)findViewById(R.id.ads_set);
    }

    private void toShowWhiteList() {
    	MobclickAgent.onEvent(getApplicationContext(), "baimingdan");
        Intent intent = new Intent(SettingActivity.this, WhitelistActivity.class);
        startActivity(intent);
    }
    private void toShowAutoAcceleration() {
    	MobclickAgent.onEvent(getApplicationContext(), "zidongjiasu");
        Intent intent = new Intent(SettingActivity.this, SettingAutoAcceleration.class);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The ids are those of the views registered in onCreate; an id with no case here falls to
        // default and does nothing.
        switch (v.getId()) {
        case R.id.btn_whitelist:
            toShowWhiteList();
            break;
        case R.id.layout_autoacceler:
        	toShowAutoAcceleration();
        	break;
        // A checkbox's click listener runs after the box has toggled, so isChecked already gives
        // the new state.
        case R.id.checkbox_blow:
        	if(checkbox_blow != null){
        		
            	boolean bck = checkbox_blow.isChecked();
                // The guide flag is saved whether blow was turned on or off, so turning it off
                // also hides the guide.
                Tools.saveSprBoolean(getApplicationContext(), "Blow_set_guide", true);
            	if(blow_guide!=null){
            		blow_guide.setVisibility(View.INVISIBLE);
            	}
            	 Tools.saveSprBoolean(getApplicationContext(),"autorun_blow", bck);
            	// WorkService is started in both states, and only after the new autorun_blow value
            	// has been saved.
            	Intent blowServiceIntent = new Intent(SettingActivity.this, WorkService.class);
            	startService(blowServiceIntent);
            	   if (bck) {
            		
            		 	MobclickAgent.onEvent(getApplicationContext(), "chuiqijiasu-kai");
            		 	MobclickAgent.onEvent(getApplicationContext(), "blowon");
            		 	
            	        // The blow_shortcut flag makes the shortcut a one-time step: the first
            	        // enable creates it and sets the flag, and later enables go straight to
            	        // the help dialog.
            	        if (!Tools.getSprBoolean(getApplicationContext(),"blow_shortcut",false)) {
            	        		Intent intent =new Intent(getApplicationContext(),BlowActivity.class);
            	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	        	Desktop.createShortcut(getApplicationContext(),
            	            getString(R.string.setting_blow), intent, 
            	            R.drawable.blow_launcher);  
            	        	Tools.saveSprBoolean(getApplicationContext(),"blow_shortcut",true);
            	        }
            	        showBlowHelp();
            	        
            	   }else{
            	   		MobclickAgent.onEvent(getApplicationContext(), "chuiqijiasu-guan");
            	   		MobclickAgent.onEvent(getApplicationContext(), "blowoff");
            	   }
            }
        	
        	break;
        case R.id.setting_float_main:
        	Intent floatIntent = new Intent(SettingActivity.this, FloatSettingActivity.class);
            startActivity(floatIntent);
        	break;
        // This case follows the blow case: it saves the new state, starts WorkService, then logs
        // an on or off event.
        case R.id.checkbox_noti:
            if (checkbox_noti != null){
            	boolean bck = checkbox_noti.isChecked();
                Tools.saveSprBoolean(getApplicationContext(), "show_noti", bck);
                Intent WorkServiceIntent = new Intent(SettingActivity.this, WorkService.class);
                startService(WorkServiceIntent);
                if (bck) {
                	MobclickAgent.onEvent(getApplicationContext(), "tongzhilan-kai");
                	MobclickAgent.onEvent(getApplicationContext(), "notificationbarOn");
                } else {
                	MobclickAgent.onEvent(getApplicationContext(), "tongzhilan-guan");
                	MobclickAgent.onEvent(getApplicationContext(), "notificationbarOff");
				}
            }
            break;
        // These two options only store their flag; no service is started for them.
        case R.id.checkbox_unused_app_noti:
        	if(check_unused_app!=null){
        		boolean bck=check_unused_app.isChecked();
        		Tools.saveSprBoolean(getApplicationContext(),"b_switch_of_uninstall_noti",bck);
        	}
        	break;
        case R.id.checkbox_nosignal_noti:
        	if(check_nosignal!=null){
        		boolean bck=check_nosignal.isChecked();
        		Tools.saveSprBoolean(getApplicationContext(),"b_notify_no_signal",bck);
        	}
        	break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        if (mNewBanner != null) {
            mNewBanner.onResume();
        }
        super.onResume();

        // MobclickAgent.onResume and onPause are paired in each activity for Umeng session
        // tracking.
        MobclickAgent.onResume(this);
    }


	@Override
    protected void onPause() {
        if (mNewBanner != null) {
            mNewBanner.onPause();
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * The help dialog is shown after blow is turned on, and tapping iv_blow_help closes it.
     */
    private void showBlowHelp(){
    	final Dialog alertDialog=new Dialog(SettingActivity.this);
    	// Clearing the decor background removes the window's default frame, so only the layout's
    	// own drawing shows.
    	alertDialog.getWindow().getDecorView().setBackgroundDrawable(null);
    	alertDialog.setContentView(R.layout.blowhelpdialog);
    	View iv_blow_help=alertDialog.findViewById(R.id.iv_blow_help);
    	
    	iv_blow_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
    	alertDialog.show();
    }
}
