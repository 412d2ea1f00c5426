/*
 * Runs a three-page app manager inside one ScrollLayout: installed apps to uninstall, two lists
 * for moving apps between phone storage and SD card, and local APK files to install or delete.
 * Subclasses load each page's data through the three abstract loaders. Worker threads in this
 * class report page, progress and result updates to the shared handler, which refreshes the page
 * views on the UI thread. The move and delete threads post their list changes to the handler
 * before sending the matching end message, so those changes run first in queue order. Two package
 * broadcast receivers chain system install and uninstall prompts through the selection lists, and
 * onRestart reloads a page when a flag shows a system screen changed its data.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.adapter.SoftwareInstallAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.SoftwareSDAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.UninstallAdapter;
import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.model.PkgSizeUpdaterThread;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for every button that init registers and as the ScrollLayout
 * page-change listener; page indexes 0, 1 and 2 follow the order in which init adds the uninstall,
 * move and install pages.
 */
public abstract class AppManagerActivity extends Activity implements
		OnClickListener, ScrollLayout.ScrollLayoutChange {

	protected ScrollLayout scrolllayout;
	protected Button software_uninstall;
	protected Button software_move;
	protected Button software_install;

	protected Button uninstall_btn;
	protected ListView uninstallListView;
	/**
	 * Set by the install receiver once a selected APK's package appears; onRestart then reloads
	 * the install page and clears it.
	 */
	protected boolean isinstalled;

	protected ListView softwaremove_memory_list;
	protected ListView softwaremove_sd_list;
	protected TextView mobile_memory_sizes;
	protected TextView mobile_sd_sizes;
	protected Button softwaremove_sd_btn;
	protected Button softwaremove_memory_btn;

	protected ListView software_install_list;
	protected Button sofwware_install_btn;
	protected Button sofwware_install_delete_btn;

	protected TextView uninstall_list_apps;
	protected TextView uninstall_list_allsizes;

	protected TextView software_uninstall_apps;
	protected TextView software_uninstall_sizes;

	protected View appmove_loading_progressBar;
	protected View install_loading_progressBar;
	protected View uninstall_loading_progressBar;

	protected View ly_install_content;
	protected View ly_install_bottom;
	protected View tv_not_install;
	protected View frame_move_content;
	private View tv_not_move;

	/**
	 * Apps on the uninstall page; addAppItemSelected and removeAppItemSelected index it by
	 * AppMessage.position, while uninstalls remove entries by object.
	 */
	protected ArrayList<AppMessage> apps;
	/**
	 * Holds local APKs whose isInstall flag is false, and installList holds those where it is
	 * true; both are created lazily by addUninstallList and addInstallList, appended to by the
	 * RUNNING handler case and shrunk by the delete button.
	 */
	protected ArrayList<ApkMessage> uninstallList;
	protected ArrayList<ApkMessage> installList;

	/**
	 * Order matters: the system uninstall screen opens for the first selected app that is still
	 * installed, and the uninstall receiver opens it for whatever comes first after dropping the
	 * finished app.
	 */
	protected ArrayList<AppMessage> selectedApps = new ArrayList<AppMessage>();
	/**
	 * The installer opens for entry 0 in toInstall, and again in the install receiver after it
	 * drops a finished entry, so APKs are installed in selection order.
	 */
	protected ArrayList<ApkMessage> selectedApks = new ArrayList<ApkMessage>();

	protected TextView tv_noapp_lable1;
	protected TextView tv_noapp_lable2;
	
	protected TextView uninstall_internal_rom_lable;
	protected TextView uninstall_sd_card_label;
	
	protected UninstallAdapter uninstallAdapter;
	protected SoftwareSDAdapter softwareMemoryAdapter;
	protected SoftwareSDAdapter softwareSDAdapter;
	protected SoftwareInstallAdapter softwareInstallAdapter;

	/**
	 * Set when an uninstall happened, by the uninstall receiver or by doRootUninstall when none of
	 * its uninstalls failed; onRestart reloads the uninstall page and clears it.
	 */
	protected boolean isUninstalled;
	/**
	 * Apps on phone storage and on SD card for the move page; a move thread appends each moved app
	 * to the target list and removes all moved ones from the source list, both through handler
	 * posts.
	 */
	public ArrayList<AppMessage> software_memorys;
	public ArrayList<AppMessage> software_sds;

	/**
	 * Running byte total of the listed APK files: addApksList adds each file size before sending
	 * its RUNNING message, and the delete button subtracts each deleted file on the UI thread.
	 */
	protected long software_uninstallSizes;
	/**
	 * APK count shown on the install page, recomputed as uninstallList size plus installList size,
	 * e.g. 2 plus 3 gives 5.
	 */
	public int software_uninstallApps;

	/**
	 * Set when a move opens Tools.showInstalledAppDetails instead of moving; onRestart then
	 * reloads the move page.
	 */
	public boolean ismoved = false;

	/**
	 * Message codes for the handler; its switch needs every handled code to be distinct, and the
	 * CHANGE_* codes are handed to the size updater threads as the code for this handler.
	 */
	protected static final int UNINSTALL_PAGE_START = 105;
	protected static final int UNINSTALL_PAGE_END = 123;

	protected static final int SOFTWARE_MOVE_PAGE_START = 108;
	protected static final int SOFTWARE_MOVE_PAGE_END = 126;

	protected static final int SOFTWARE_INSTALL_PAGE_START = 111;
	protected static final int SOFTWARE_INSTALL_PAGE_END = 114;
	protected static final int SOFTWARE_INSTALL_PAGE_RUNNING = 129;

	public static final int SOFTWARE_MOVE_START = 117;
	public static final int SOFTWARE_MOVE_END = 120;

	public static final int SOFTWARE_NOT_MOVE = 132;

	public static final int REFRESH_LOCAL_APKS = 135;

	protected static final int SOFTWARE_MOVE_PAGE = 102;

	protected static final int CHANGE_MEMORY_APP_SIZE = 141;
	protected static final int CHANGE_SDCARD_APP_SIZE = 144;
	protected static final int CHANGE_UNINSTALL_APP_SIZE = 99;
	
	protected static final int SOFTWARE_MOVE_ING = 147;
	public static final int SHOW_NOT_MOVE_DIALOG = 138;

	protected int software_memorySize = 0;
	protected int software_sdSize = 0;

	/**
	 * Registered in onCreate only on devices without root, so it stays null otherwise and
	 * onDestroy skips it.
	 */
	protected PackageUninstalledReceiver uninstalledReceiver;
	/**
	 * Registered unconditionally in onCreate and unregistered in onDestroy.
	 */
	private PackageInstalledReceiver installedReceiver;
	public boolean isRootMoved=false;

	private RelativeLayout rl_move_view;
	private View move_view;
	private int screenWidth;
	private View layout_move_list;
	/**
	 * Set in onCreate when the stored "has root" preference or a live root check is true;
	 * moveSoftwareThread then moves through Tools.onMoveApp instead of opening detail screens, and
	 * the move page's end handling skips the root guide dialog.
	 */
	public boolean haveRoot=false;
	public int lastSelect=0;
	private boolean isShowDialog = true;
	boolean refresh = false;

	/**
	 * Shows the move guide dialog in one of two modes. With true it shows the move note plus a
	 * don't-show-again checkbox, but only while the "showappmovedialog" preference is true
	 * (default true); with false it shows the cannot-move text without the checkbox row. Only the
	 * cancel button saves the preference, as the inverse of the checkbox: ticking it saves false,
	 * so the next call with true shows nothing.
	 */
	public void showRootGuideDialog(boolean isShowSettingButton){
		
		boolean isshowdialog=Tools.getSprBoolean(getApplicationContext(),"showappmovedialog",true);
		
		final Dialog dialog = new Dialog(AppManagerActivity.this);
		dialog.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
			}
		});
		// The no-title feature has to be requested before setContentView, and clearing the decor
		// background leaves only the layout's own background visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.appmovedialog);

		TextView tv_dialog_content = (TextView) dialog.findViewById(R.id.tv_dialog_content);
		View layout_noti=dialog.findViewById(R.id.layout_noti);
		
		final CheckBox cb_dialog_item_checkd=(CheckBox) dialog.findViewById(R.id.cb_dialog_item_checkd);
		// Starts as the inverse of the preference, so pressing cancel without touching the box
		// writes back the stored value; this keeps the mode with the hidden checkbox row from
		// changing the setting.
		cb_dialog_item_checkd.setChecked(isshowdialog?false:true);
		
		View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
		
		btn_dialog_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				Tools.saveSprBoolean(getApplicationContext(), "showappmovedialog", cb_dialog_item_checkd.isChecked()?false:true);
				
				if (dialog != null)
					dialog.dismiss();
			}
		});
		
		if(isShowSettingButton){
			if(isshowdialog){
				tv_dialog_content.setText(R.string.move_noti);
				layout_noti.setVisibility(View.VISIBLE);
				dialog.show();
			}
		}else{
			
			tv_dialog_content.setText(R.string.notmove);
			layout_noti.setVisibility(View.GONE);
			dialog.show();
		}
		
		
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity; worker threads in this class send their page, progress and result updates
	 * here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNINSTALL_PAGE_START:
				if (null != uninstall_loading_progressBar)
					uninstall_loading_progressBar.setVisibility(View.VISIBLE);
				if (null != uninstallListView)
					uninstallListView.setVisibility(View.INVISIBLE);
				break;
			// Binds the loaded apps to the uninstall list and shows their count, then starts a
			// size updater for the same list whose CHANGE_UNINSTALL_APP_SIZE code leads to the
			// total-size case below; the spinner is hidden in every outcome.
			case UNINSTALL_PAGE_END:
				if (uninstallAdapter != null && uninstallListView != null
						&& apps != null) {
					uninstallListView.setAdapter(uninstallAdapter);
					uninstallAdapter.setData(apps);
					uninstallAdapter.notifyDataSetChanged();
					if (uninstall_list_apps != null)
							uninstall_list_apps.setText(" " + apps.size());
				}
				new PkgSizeUpdaterThread(AppManagerActivity.this,apps,handler,CHANGE_UNINSTALL_APP_SIZE).start();
				if (null != uninstall_loading_progressBar)
					uninstall_loading_progressBar.setVisibility(View.INVISIBLE);
				if (null != uninstallListView)
					uninstallListView.setVisibility(View.VISIBLE);
				break;
			case SOFTWARE_MOVE_PAGE_START:
				if (null != appmove_loading_progressBar)
					appmove_loading_progressBar.setVisibility(View.VISIBLE);
				if (null != frame_move_content)
					frame_move_content.setVisibility(View.INVISIBLE);
				
				break;
			case SHOW_NOT_MOVE_DIALOG:
				showRootGuideDialog(false);
					break;
			// Attaches both adapters first, then shows each list only when its view, adapter and
			// data all exist, otherwise its no-app label; a list that falls to the label
			// contributes 0 to its count label, e.g. "(0): ".
			case SOFTWARE_MOVE_PAGE_END:
				int memoryApps = 0;
				int sdApps = 0;
				
				if (softwaremove_memory_list != null && softwareMemoryAdapter != null) {
					softwaremove_memory_list.setAdapter(softwareMemoryAdapter);
				}
				
				if (softwaremove_sd_list != null && softwareSDAdapter != null) {
					softwaremove_sd_list.setAdapter(softwareSDAdapter);
				}

				if (softwaremove_memory_list != null && softwareMemoryAdapter != null
						&& software_memorys != null) {
					softwaremove_memory_list.setVisibility(View.VISIBLE);
					if (tv_noapp_lable1 != null)
						tv_noapp_lable1.setVisibility(View.GONE);
					softwareMemoryAdapter.setData(software_memorys);
					softwareMemoryAdapter.notifyDataSetChanged();
					memoryApps = software_memorys.size();
				} else {
					if (softwaremove_memory_list != null)
						softwaremove_memory_list.setVisibility(View.GONE);
					if (tv_noapp_lable1 != null)
						tv_noapp_lable1.setVisibility(View.VISIBLE);
				}

				if (softwaremove_sd_list != null && softwareSDAdapter != null
						&& software_sds != null) {
					softwaremove_sd_list.setVisibility(View.VISIBLE);
					if (tv_noapp_lable2 != null)
						tv_noapp_lable2.setVisibility(View.GONE);
					softwareSDAdapter.setData(software_sds);
					softwareSDAdapter.notifyDataSetChanged();
					sdApps = software_sds.size();
				} else {
					if (softwaremove_sd_list != null)
						softwaremove_sd_list.setVisibility(View.GONE);
					if (tv_noapp_lable2 != null)
						tv_noapp_lable2.setVisibility(View.VISIBLE);
				}
				// Free SD space is formatted by getAppSize, and free RAM is shown as whole
				// megabytes with an M suffix, for example 512M.
				if (mobile_sd_sizes != null) {
					String size = getAppSize(Tools.getAvailaleSize());
					mobile_sd_sizes.setText(size);
				}

				if (mobile_memory_sizes != null) {
					ActivityManager myActivityManager = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					int nowmemory = Tools
							.getNowAvailMemory(myActivityManager);

					mobile_memory_sizes.setText(nowmemory + "M");
				}

				if(uninstall_internal_rom_lable != null){
					String label = getResources().getString(R.string.uninstall_internal_rom) + "(" + memoryApps + "): ";
					uninstall_internal_rom_lable.setText(label);
				}
				
				if(uninstall_sd_card_label != null){
					String label = getResources().getString(R.string.uninstall_sd_card) + "(" + sdApps + "): ";
					uninstall_sd_card_label.setText(label);
				}
				
				// Each move list gets its own size updater with its own code, so only the matching
				// adapter is redrawn when that updater reports.
				new PkgSizeUpdaterThread(AppManagerActivity.this,software_memorys,handler,CHANGE_MEMORY_APP_SIZE).start();
				new PkgSizeUpdaterThread(AppManagerActivity.this,software_sds,handler,CHANGE_SDCARD_APP_SIZE).start();

				if (null != appmove_loading_progressBar)
					appmove_loading_progressBar.setVisibility(View.INVISIBLE);
				if (null != frame_move_content)
					frame_move_content.setVisibility(View.VISIBLE);
				
				//弹出framework未移动提示框
				if(!haveRoot){
					if(AppManagerActivity.this.isShowDialog){
						showRootGuideDialog(true);
					}
				}
						
				break;
			// arg1 is the number of apps to move. workCancel is reset here because the dialog's
			// dismiss listener set it on the previous run, and the total becomes both the label
			// text and the progress maximum before the dialog is shown; a failure to show is
			// ignored.
			case SOFTWARE_MOVE_START:
				int max = msg.arg1;
				if(pbdialog != null && pb_move != null){
					workCancel=false;
					try{
						tv_dialog_bottom_total.setText(new StringBuilder(max + "").toString());
						pb_move.setMax(max);
						pbdialog.show();
					}catch(Exception e){}
				}
				break;
			// Runs after the move thread's removeAll post, because that post is queued before this
			// message, so the counts below already exclude the moved apps. The memory list is
			// sorted moved-first and both adapters are rebound; dismissing the dialog also sets
			// workCancel through its listener.
			case SOFTWARE_MOVE_END:
				if (mobile_sd_sizes != null) {
					String size = getAppSize(Tools.getAvailaleSize());
					mobile_sd_sizes.setText(size);
				}

				if (mobile_memory_sizes != null) {
					ActivityManager myActivityManager = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					int nowmemory = Tools
							.getNowAvailMemory(myActivityManager);

					mobile_memory_sizes.setText(nowmemory + "M");
				}

				if(uninstall_internal_rom_lable != null && software_memorys != null){
					String label = getResources().getString(R.string.uninstall_internal_rom) + "(" + software_memorys.size() + "): ";
					uninstall_internal_rom_lable.setText(label);
				}
				
				if(uninstall_sd_card_label != null && software_sds != null){
					String label = getResources().getString(R.string.uninstall_sd_card) + "(" + software_sds.size() + "): ";
					uninstall_sd_card_label.setText(label);
				}

				sortList(software_memorys);
				if (softwareMemoryAdapter != null && software_memorys != null) {
					softwareMemoryAdapter.setData(software_memorys);
					softwareMemoryAdapter.notifyDataSetChanged();
				}
				if (softwareSDAdapter != null && software_sds != null) {
					softwareSDAdapter.setData(software_sds);
					softwareSDAdapter.notifyDataSetChanged();
				}

				if (null != appmove_loading_progressBar)
					appmove_loading_progressBar.setVisibility(View.INVISIBLE);
				if (null != frame_move_content)
					frame_move_content.setVisibility(View.VISIBLE);
				
				if(pbdialog != null && pbdialog.isShowing()){
					pbdialog.dismiss();
					pbdialog.cancel();
				}
				
				// arg1 gives the direction, 0 for to-SD and anything else for to-phone, and arg2
				// gives the number moved; e.g. arg1 0 with arg2 3 toasts 3 followed by
				// movetosd_ok, while 0 moved shows no toast.
				int msg_type = msg.arg1;
				if(msg.arg2>0){
					if(msg_type ==0){
						Toast.makeText(AppManagerActivity.this.getApplicationContext(), msg.arg2+getString(R.string.movetosd_ok), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(AppManagerActivity.this.getApplicationContext(), msg.arg2+getString(R.string.movetophone_ok), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case SOFTWARE_INSTALL_PAGE_START:
				if (null != software_install_list)
					software_install_list.setVisibility(View.INVISIBLE);
				if (null != install_loading_progressBar)
					install_loading_progressBar.setVisibility(View.VISIBLE);

				break;
			// The condition reads as (uninstallList non-empty) or (installList non-empty), since
			// && binds tighter than ||. When there is content, the views are shown and the adapter
			// notified, then both lists are sorted largest file first; any sort exception is only
			// printed.
			case SOFTWARE_INSTALL_PAGE_END:

				if (uninstallList != null && uninstallList.size() > 0
						|| (installList != null && installList.size() > 0)) {
					if (null != ly_install_content
							&& null != tv_not_install
							&& null != ly_install_bottom) {
						ly_install_content.setVisibility(View.VISIBLE);
						ly_install_bottom.setVisibility(View.VISIBLE);
						tv_not_install.setVisibility(View.GONE);
					}
					if (null != software_install_list)
						software_install_list.setVisibility(View.VISIBLE);
					if (null != install_loading_progressBar)
						install_loading_progressBar
								.setVisibility(View.INVISIBLE);
					if (softwareInstallAdapter != null) {
						softwareInstallAdapter.notifyDataSetChanged();
					}
					try {
						sortListBySize(uninstallList);
						sortListBySize(installList);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					if (null != ly_install_content
							&& null != tv_not_install
							&& null != ly_install_bottom) {
						ly_install_content.setVisibility(View.GONE);
						ly_install_bottom.setVisibility(View.GONE);
						tv_not_install.setVisibility(View.VISIBLE);
					}
				}
				
				break;
			// Sent by the delete thread after all its removal posts, so when it runs both lists
			// already lack the deleted APKs. It rebinds them, recounts, shows the remaining byte
			// total and clears the selection, whose entries are gone; the success toast shows
			// whether or not anything remains.
			case REFRESH_LOCAL_APKS:
				if (uninstallList != null && uninstallList.size() > 0
						|| (installList != null && installList.size() > 0)) {
					if (null != ly_install_content
							&& null != tv_not_install
							&& null != ly_install_bottom) {
						ly_install_content.setVisibility(View.VISIBLE);
						ly_install_bottom.setVisibility(View.VISIBLE);
						tv_not_install.setVisibility(View.GONE);
					}
					if (null != software_install_list)
						software_install_list.setVisibility(View.VISIBLE);
					if (null != install_loading_progressBar)
						install_loading_progressBar
								.setVisibility(View.INVISIBLE);
					if (software_install_list != null && softwareInstallAdapter != null
							&& (uninstallList != null || installList != null)) {
						softwareInstallAdapter.setData(uninstallList,installList);
						softwareInstallAdapter.notifyDataSetChanged();
						if(uninstallList != null){
							software_uninstallApps = uninstallList.size();
						}
						if(installList != null){
							software_uninstallApps += installList.size();
						}
					}
					
					if (software_uninstall_apps != null) {
						software_uninstall_apps.setText("" + software_uninstallApps);
					}
					if (software_uninstall_sizes != null) {
						String size = getAppSize(software_uninstallSizes);
						software_uninstall_sizes.setText(size + "");
					}
					try{
						selectedApks.clear();
					}catch(Exception e){
						
					}
				}else{
					if (null != ly_install_content
							&& null != tv_not_install
							&& null != ly_install_bottom) {
						ly_install_content.setVisibility(View.GONE);
						ly_install_bottom.setVisibility(View.GONE);
						tv_not_install.setVisibility(View.VISIBLE);
					}
				}
				Toast.makeText(getApplicationContext(), R.string.delete_suc, Toast.LENGTH_SHORT).show();
				break;
			// obj is the ApkMessage sent by addApksList, which has already added its file size to
			// the total. It is appended here, on the UI thread, to installList or uninstallList by
			// isInstall; the adapter is re-attached with both lists, and the count becomes the sum
			// of the two sizes.
			case SOFTWARE_INSTALL_PAGE_RUNNING:
				ApkMessage apk = (ApkMessage) msg.obj;
				if (software_install_list != null && softwareInstallAdapter != null
						&& (uninstallList != null || installList != null)
						&& apk != null) {
					if(apk.isInstall){
						installList.add(apk);
					}else{
						uninstallList.add(apk);
					}
					software_install_list.setAdapter(softwareInstallAdapter);
					softwareInstallAdapter.setData(uninstallList,installList);
					softwareInstallAdapter.notifyDataSetChanged();
					if(uninstallList != null){
						software_uninstallApps = uninstallList.size();
					}
					if(installList != null){
						software_uninstallApps += installList.size();
					}
				}
				if (software_uninstall_apps != null) {
					software_uninstall_apps.setText("" + software_uninstallApps);
				}
				if (software_uninstall_sizes != null) {
					String size = getAppSize(software_uninstallSizes);
					software_uninstall_sizes.setText(size + "");
				}
				break;
			case SOFTWARE_NOT_MOVE:
				CharSequence text = (CharSequence) getResources().getString(R.string.uninstall_interdict_move);
				Toast.makeText(getApplicationContext(), text,Toast.LENGTH_SHORT).show();
				break;
			//*********************加载数据完回调***********************
			case CHANGE_MEMORY_APP_SIZE:
				//内存转软件sd
               	if(softwareMemoryAdapter != null){
               		softwareMemoryAdapter.notifyDataSetChanged();
               	}
				break;
			case CHANGE_SDCARD_APP_SIZE:
				//sd转软件内存
				if(softwareSDAdapter != null){
                	softwareSDAdapter.notifyDataSetChanged();
                }
				break;
			// Redraws the list and totals appSize over all apps; e.g. 1048576 plus 2097152 plus 0
			// bytes is 3145728, which getAppSize shows as 3.00M.
			case CHANGE_UNINSTALL_APP_SIZE:
				if(uninstallAdapter != null){
					uninstallAdapter.notifyDataSetChanged();
                }
				
				if(uninstall_list_allsizes != null && apps != null){
					long totalSize=0;
					for(AppMessage app:apps){
						totalSize = totalSize + app.appSize;
					}
					uninstall_list_allsizes.setText(getAppSize(totalSize));
				}
				break;
			// arg1 is the 1-based index of the app being moved and obj is the app; the progress
			// and its labels change only while the dialog is showing, so updates arriving after a
			// cancel are dropped.
			case SOFTWARE_MOVE_ING:
				AppMessage rapp = (AppMessage) msg.obj;
				int cur = msg.arg1;
				if(pbdialog != null && pbdialog.isShowing() && pb_move != null){
					try{
						tv_dialog_bottom_curr.setText(new StringBuilder(cur + "").toString());
						if(rapp != null){
							tv_dialog_content.setText(rapp.getLabel()+"");
						}
					}catch(Exception e){}
					pb_move.setProgress(cur);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * startX is the left edge of the tab button highlighted last, and it is where the next
	 * indicator slide begins.
	 */
	int startX, endX;
	/**
	 * Progress dialog built once in onCreate and reused by every move run; the views below are its
	 * children.
	 */
	private Dialog pbdialog;
	private ProgressBar pb_move;
	private TextView tv_dialog_bottom_curr;
	private TextView tv_dialog_bottom_total;
	private TextView tv_dialog_content;
	/**
	 * Checked at the top of each move loop pass. Once the dialog is dismissed or cancelled it is
	 * true, and the remaining passes only continue, so the loop still ends and sends
	 * SOFTWARE_MOVE_END.
	 */
	private boolean workCancel=false;
	/*
	 * 动画
	 */
	public static void moveFrontBg(View v, int startX, int endX,
			int startY, int endY) {
		TranslateAnimation anim = new TranslateAnimation(startX, endX, startY,
				endY);
		anim.setDuration(180);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	/**
	 * Read from the "from result" intent extra; when true, back only finishes instead of also
	 * opening MainToolActivity.
	 */
	private boolean mIsFromResult = false;
	private int mBlue = 0;
	private int mGray = 0;
	
	/**
	 * Android requires this order: the theme is set before super.onCreate, the custom title
	 * feature is requested before setContentView, and setFeatureInt comes after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.software_manager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
		mBlue = this.getResources().getColor(R.color.color_result_blue);
		mGray = this.getResources().getColor(R.color.color_gray_label);
		
		MobclickAgent.onEvent(getApplicationContext(), "softwaremanagementopen"); 
		mIsFromResult = getIntent().getBooleanExtra("from result", false);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				backToMain();
			}
		});
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.appmanager));
		
		pbdialog = new Dialog(this);
		pbdialog.setOnDismissListener(new OnDismissListener(){

			// Both dismiss and cancel end up here, so any way of closing the dialog, including the
			// dismiss in SOFTWARE_MOVE_END, stops a running move loop.
			public void onDismiss(DialogInterface dialog) {
				workCancel=true;
			}
		
		});
		pbdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pbdialog.getWindow().getDecorView().setBackgroundDrawable(null);
		pbdialog.setContentView(R.layout.progressdialog);
		pb_move = (ProgressBar)pbdialog.findViewById(R.id.pb_move);
		tv_dialog_bottom_curr=(TextView) pbdialog.findViewById(R.id.tv_dialog_bottom_curr);
		tv_dialog_bottom_total=(TextView) pbdialog.findViewById(R.id.tv_dialog_bottom_total);
		tv_dialog_content=(TextView) pbdialog.findViewById(R.id.tv_dialog_content);
		
		View btn_dialog_cancel=pbdialog.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(pbdialog != null)
					pbdialog.cancel();
			}
		});
		
		// The stored root flag is read first, so the live check runs only when it is false.
		// Without root, an uninstall receiver is registered to chain system uninstall prompts;
		// with root, haveRoot is set and no such receiver exists.
		boolean hasRoot = Tools.getSprBoolean(this, "has root", false);
		if (!hasRoot && !Tools.hasRootAccess(this)) {
			uninstalledReceiver = new PackageUninstalledReceiver();
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_PACKAGE_REMOVED);
			intentFilter.addDataScheme("package");
			registerReceiver(uninstalledReceiver, intentFilter);
		}else{
			haveRoot = true;
		}

		installedReceiver = new PackageInstalledReceiver();
		IntentFilter intentFilter1 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter1.addDataScheme("package");
		registerReceiver(installedReceiver, intentFilter1);
		init();
	}
	
	/**
	 * Adds a tab indicator one third of the screen wide and 10 pixels high at the bottom of
	 * rl_move_view, e.g. 240 pixels on a 720-pixel screen, and wires the tab buttons. It then
	 * inflates the pages in the order uninstall, move, install, which fixes page indexes 0, 1 and
	 * 2. A view is kept only if it is found and has the expected type, so a missing view leaves
	 * its field null, which the handler checks.
	 */
	private void init() {
		
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		rl_move_view = (RelativeLayout) findViewById(R.id.rl_move_view);
		move_view = new View(this);
		move_view.setBackgroundColor(mBlue);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth/3,10);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rl_move_view.addView(move_view,param);

		View viewTemp = findViewById(R.id.software_uninstall);
		if (null != viewTemp) {
			if (viewTemp instanceof Button) {
				software_uninstall = (Button) viewTemp;
				software_uninstall.setOnClickListener(this);
			}
		}

		viewTemp = findViewById(R.id.software_move);
		if (null != viewTemp) {
			if (viewTemp instanceof Button) {
				software_move = (Button) viewTemp;
				software_move.setOnClickListener(this);
			}
		}

		viewTemp = findViewById(R.id.software_install);
		if (null != viewTemp) {
			if (viewTemp instanceof Button) {
				software_install = (Button) viewTemp;
				software_install.setOnClickListener(this);
			}
		}

		viewTemp = findViewById(R.id.scrolllayout);
		if (null != viewTemp) {
			if (viewTemp instanceof ScrollLayout) {
				scrolllayout = (ScrollLayout) viewTemp;
				scrolllayout.setOnViewChangeListener(this);
			}
		}
		// 软件卸载
		View uninstall = getLayoutInflater().inflate(R.layout.uninstall_list,
				null);
		// Pages are added only when the ScrollLayout was found; without it every page field stays
		// null.
		if (null != uninstall && null != scrolllayout) {
			scrolllayout.addView(uninstall);
			uninstall_loading_progressBar = uninstall
					.findViewById(R.id.uninstall_loading_progressBar);
			viewTemp = uninstall.findViewById(R.id.apps_list);
			if (null != viewTemp) {
				if (viewTemp instanceof ListView)
					uninstallListView = (ListView) viewTemp;
			}
			viewTemp = uninstall.findViewById(R.id.uninstall_btn);
			if (null != viewTemp) {
				if (viewTemp instanceof Button) {
					uninstall_btn = (Button) viewTemp;
					uninstall_btn.setOnClickListener(this);
				}
			}
			viewTemp = uninstall.findViewById(R.id.uninstall_list_apps);
			if (null != viewTemp) {
				if (viewTemp instanceof TextView)
					uninstall_list_apps = (TextView) viewTemp;
			}
			viewTemp = uninstall.findViewById(R.id.uninstall_list_allsizes);
			if (null != viewTemp) {
				if (viewTemp instanceof TextView)
					uninstall_list_allsizes = (TextView) viewTemp;
			}

		}
		// 软件搬家
		View move = getLayoutInflater()
				.inflate(R.layout.software_move, null);
		if (null != move && null != scrolllayout) {
			scrolllayout.addView(move);
			appmove_loading_progressBar = move
					.findViewById(R.id.appmove_loading_progressBar);
			frame_move_content = move
					.findViewById(R.id.frame_move_content);
			tv_not_move = move.findViewById(R.id.tv_not_move);
			
			layout_move_list=move.findViewById(R.id.layout_move_list);
			// Stays hidden until onViewChange picks between this list and the not-move text by SDK
			// level.
			layout_move_list.setVisibility(View.GONE);
			
			tv_noapp_lable1 = (TextView) move
					.findViewById(R.id.tv_noapp_lable1);
			tv_noapp_lable2 = (TextView) move
					.findViewById(R.id.tv_noapp_lable2);
			viewTemp = move.findViewById(R.id.softwaremove_memory_list);
			if (null != viewTemp) {
				if (viewTemp instanceof ListView)
					softwaremove_memory_list = (ListView) viewTemp;
			}
			viewTemp = move.findViewById(R.id.softwaremove_sd_list);
			if (null != viewTemp) {
				if (viewTemp instanceof ListView)
					softwaremove_sd_list = (ListView) viewTemp;
			}
			viewTemp = move.findViewById(R.id.softwaremove_memory_btn);
			if (null != viewTemp) {
				if (viewTemp instanceof Button) {
					softwaremove_memory_btn = (Button) viewTemp;
					softwaremove_memory_btn.setOnClickListener(this);
				}
			}
			viewTemp = move.findViewById(R.id.softwaremove_sd_btn);
			if (null != viewTemp) {
				if (viewTemp instanceof Button) {
					softwaremove_sd_btn = (Button) viewTemp;
					softwaremove_sd_btn.setOnClickListener(this);
				}
			}
			viewTemp = move.findViewById(R.id.mobile_memory_sizes);
			if (null != viewTemp) {
				if (viewTemp instanceof TextView)
					mobile_memory_sizes = (TextView) viewTemp;
			}
			viewTemp = move.findViewById(R.id.mobile_sd_sizes);
			if (null != viewTemp) {
				if (viewTemp instanceof TextView)
					mobile_sd_sizes = (TextView) viewTemp;
			}
			viewTemp = move.findViewById(R.id.uninstall_internal_rom_lable);
			if (null != viewTemp) {
				if (viewTemp instanceof TextView)
					uninstall_internal_rom_lable = (TextView) viewTemp;
			}
			viewTemp = move.findViewById(R.id.uninstall_sd_card_label);
			if (null != viewTemp) {
				if (viewTemp instanceof TextView)
					uninstall_sd_card_label = (TextView) viewTemp;
			}
		}
		// 软件安装
		View install = getLayoutInflater().inflate(R.layout.software_install,
				null);
		if (null != install && null != scrolllayout) {
			scrolllayout.addView(install);
			install_loading_progressBar = install
					.findViewById(R.id.install_loading_progressBar);
			ly_install_content = install
					.findViewById(R.id.ly_install_content);
			tv_not_install = install.findViewById(R.id.tv_not_install);
			ly_install_bottom = install
					.findViewById(R.id.ly_install_bottom);
			viewTemp = install.findViewById(R.id.software_install_list);
			if (null != viewTemp) {
				if (viewTemp instanceof ListView)
					software_install_list = (ListView) viewTemp;
			}
			viewTemp = install.findViewById(R.id.sofwware_install_btn);
			if (null != viewTemp) {
				if (viewTemp instanceof Button) {
					sofwware_install_btn = (Button) viewTemp;
					sofwware_install_btn.setOnClickListener(this);
				}
			}
			viewTemp = install.findViewById(R.id.sofwware_install_delete_btn);
			if (null != viewTemp) {
				if (viewTemp instanceof Button) {
					sofwware_install_delete_btn = (Button) viewTemp;
					sofwware_install_delete_btn.setOnClickListener(this);
				}
			}
			viewTemp = install.findViewById(R.id.software_uninstall_apps);
			if (null != viewTemp) {
				if (viewTemp instanceof TextView)
					software_uninstall_apps = (TextView) viewTemp;
			}
			viewTemp = install.findViewById(R.id.software_uninstall_sizes);
			if (null != viewTemp) {
				if (viewTemp instanceof TextView)
					software_uninstall_sizes = (TextView) viewTemp;
			}
		}
		if(scrolllayout != null){
			scrolllayout.snapToScreen(0);
		}
	}

	/**
	 * Sorts by unUsedDays from largest to smallest, with zero values placed last, e.g. 5, 0, 12
	 * becomes 12, 5, 0.
	 */
	protected void sortSystemApp(List<AppMessage> apps) {
		Collections.sort(apps, new Comparator<AppMessage>() {
			public int compare(AppMessage object1, AppMessage object2) {
				int result = object1.unUsedDays == 0 ? 0 : -1;
				if (object2.unUsedDays != 0) {
					if (object1.unUsedDays == 0) {
						result = 1;
					} else if (object1.unUsedDays < object2.unUsedDays) {
						result = 1;
					} else if (object1.unUsedDays > object2.unUsedDays) {
						result = -1;
					} else {
						result = 0;
					}
				}
				return result;
			}
		});
	}

	/**
	 * Can be called from a loader thread: the byte total is updated under the activity lock, but
	 * the list append is left to the RUNNING handler case on the UI thread. A null apk is ignored.
	 */
	protected synchronized void addApksList(ApkMessage apk) {
		if (null != apk) {
			software_uninstallSizes += apk.getFileSize();
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = SOFTWARE_INSTALL_PAGE_RUNNING;
				message.obj = apk;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Creates the list on first use and appends the APK only if no entry shares its package name;
	 * unlike addApksList it changes the list directly and sends no message.
	 */
	protected synchronized void addUninstallList(ApkMessage apk) {
		if (apk != null) {
			if (uninstallList == null)
				uninstallList = new ArrayList<ApkMessage>();
			boolean dont_have = false;
			for (ApkMessage mApkMessage : uninstallList) {
				if (mApkMessage.getPackageName().equals(apk.getPackageName())) {
					dont_have = true;
					break;
				}
			}
			if (!dont_have) {
				uninstallList.add(apk);
			}
		}
	}

	/**
	 * Follows the same rule as addUninstallList, for installList: lazy creation and one entry per
	 * package name.
	 */
	protected synchronized void addInstallList(ApkMessage apk) {
		if (apk != null) {
			if (installList == null)
				installList = new ArrayList<ApkMessage>();
			boolean dont_have = false;
			for (ApkMessage mApkMessage : installList) {
				if (mApkMessage.getPackageName().equals(apk.getPackageName())) {
					dont_have = true;
					break;
				}
			}
			if (!dont_have) {
				if (installList != null) {
					installList.add(apk);
				}
			}
		}
	}

	/**
	 * Removes the app by equals, then sleeps 100 ms while still holding the activity lock, so the
	 * other synchronized methods of this class wait that long too.
	 */
	public synchronized void removeSoftwareSDS(AppMessage appMessage) {
		if (software_sds != null) {
			software_sds.remove(appMessage);
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends only when no entry has the same package name; software_memorys must already exist,
	 * since it is iterated without a null check.
	 */
	public synchronized void addSoftwareMemorys(AppMessage app) {
		if (null != app) {
			boolean dont_have = false;
			for (AppMessage mAppMessage : software_memorys) {
				if (mAppMessage.getPkgName().equals(app.getPkgName())) {
					dont_have = true;
					break;
				}
			}
			if (!dont_have) {
				software_memorys.add(app);
			}
		}
	}

	/**
	 * Puts moved apps before unmoved ones; Collections.sort is stable, so each group keeps its
	 * previous order, e.g. A, B(moved), C becomes B, A, C.
	 */
	public void sortList(List<AppMessage> list) {
		if (list == null || list.isEmpty())
			return;
		Collections.sort(list, new Comparator<AppMessage>() {
			public int compare(AppMessage object1, AppMessage object2) {
				int result = 0;
				if (object1.isMoved() && !object2.isMoved()) {
					result = -1;
				}
				if (object1.isMoved() && object2.isMoved()) {
					result = 0;
				}
				if (!object1.isMoved() && object2.isMoved()) {
					result = 1;
				}
				return result;
			}
		});
	}

	/**
	 * Sorts by fileSize from largest to smallest, e.g. 10, 30, 20 becomes 30, 20, 10; null or
	 * empty lists are left alone.
	 */
	public void sortListBySize(ArrayList<ApkMessage> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		Collections.sort(list, new Comparator<ApkMessage>() {
			public int compare(ApkMessage object1,ApkMessage object2) {
				int result = -1;
				if (object2.fileSize > object1.fileSize) {
					result = 1;
				}
				if (object2.fileSize == object1.fileSize) {
					result = 0;
				}
				return result;
			}
		});
	}
	

	/**
	 * Uses the same descending order as sortListBySize, keyed on appSize.
	 */
	public void sortAppMessageBySize(ArrayList<AppMessage> list) {
		if(list == null || list.isEmpty()){
			return;
		}
		Collections.sort(list, new Comparator<AppMessage>() {  
			public int compare(AppMessage object1, AppMessage object2) {
				int result = -1;
				if (object2.appSize > object1.appSize) {
					result = 1;
				}
				if(object2.appSize == object1.appSize){
					result = 0;
				}
				return result;
			}
		});
	}

	/**
	 * software_memorys must be non-null; the 100 ms sleep is taken while holding the activity
	 * lock.
	 */
	public synchronized void removeSoftwareMemorys(AppMessage appMessage) {
		try {
			software_memorys.remove(appMessage);
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tab buttons log an event and snap the ScrollLayout to page 0, 1 or 2; action buttons log an
	 * event and start their operation.
	 */
	public void onClick(View v) {
		if (null != v) {
			switch (v.getId()) {
			case R.id.software_uninstall:
				MobclickAgent.onEvent(getApplicationContext(), "ruanjianxiezai"); 
				if(scrolllayout != null){
					scrolllayout.snapToScreen(0);	
				}
				break;
			case R.id.software_move:
				MobclickAgent.onEvent(getApplicationContext(), "ruanjianbanjia"); 
				if(scrolllayout != null){
					scrolllayout.snapToScreen(1);
				}
				break;
			case R.id.software_install:
				MobclickAgent.onEvent(getApplicationContext(), "ruanjiananzhuang"); 
				if(scrolllayout != null){
					scrolllayout.snapToScreen(2);
				}
				break;
			case R.id.uninstall_btn:
				MobclickAgent.onEvent(getApplicationContext(), "xiezai-anniu"); 
				toUninstall();
				break;
			case R.id.softwaremove_memory_btn:
				MobclickAgent.onEvent(getApplicationContext(), "quanbuyizhiSD-anniu"); 
				moveSoftwaretoSD();
				break;
			case R.id.softwaremove_sd_btn:
				MobclickAgent.onEvent(getApplicationContext(), "quanbuyizhishouji-anniu"); 
				moveSDtoSoftware();
				break;
			case R.id.sofwware_install_btn:
				MobclickAgent.onEvent(getApplicationContext(), "anzhuang-anniu"); 
				toInstall();
				break;
			case R.id.sofwware_install_delete_btn:
				MobclickAgent.onEvent(getApplicationContext(), "shanchu-anniu"); 
				// 所选在界面线程复制，工作线程只删文件，列表在界面线程改动
				final List<ApkMessage> deleting = new ArrayList<ApkMessage>(selectedApks);
				// REFRESH_LOCAL_APKS is sent after the last removal post, so it runs after every
				// removal in queue order. An entry leaves its list whether or not delete returned
				// true, and an empty selection posts nothing and shows no toast.
				new Thread() {
					@Override
					public void run() {
						if (!deleting.isEmpty()) {
							for (final ApkMessage apk : deleting) {
								File file = new File(apk.getApkPath());
								file.delete();
								handler.post(new Runnable() {
									public void run() {
										software_uninstallSizes -= apk.getFileSize();
										if(apk.isInstall){
											installList.remove(apk);
										}else{
											uninstallList.remove(apk);
										}
									}
								});
							}
							handler.sendEmptyMessage(REFRESH_LOCAL_APKS);
						}
					}
				}.start();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the system installer for the first selected APK only; the install receiver moves on to
	 * the next one after each package is added.
	 */
	private void toInstall() {
		if (selectedApks != null && !selectedApks.isEmpty()) {
			ApkMessage apk = selectedApks.get(0);
			if (apk != null) {
				String filePath = apk.getApkPath();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filePath)),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	}

	/**
	 * Shows a confirmation dialog. With doType true it confirms a root move and then runs
	 * moveSoftwareThread; with false it confirms an uninstall that includes system apps and runs
	 * doRootUninstall. Characters 3 to 8 of the message are coloured red; if the text is shorter
	 * than that, setSpan throws and the text is shown uncoloured.
	 */
	private void showWarningDialog(Context ctx,final boolean doType) {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.norootdialog);
		
		final TextView tv_dialog_content = (TextView) dialog.findViewById(R.id.tv_dialog_content);
		
		
		String lable= doType?ctx.getString(R.string.dialog_move_info):ctx.getString(R.string.dialog_uninstall_info);
		
		final SpannableString ss = new SpannableString(lable);
		try{
		ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}catch(Exception e){
			
		}
		tv_dialog_content.setText(ss);
		
		View btn_dialog_ok = dialog.findViewById(R.id.btn_dialog_ok);
		View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				if(doType){
					moveSoftwareThread();
				}else{
					doRootUninstall();
				}
			}
		});
		btn_dialog_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	/**
	 * Moves phone-storage apps to SD on a worker thread when haveRoot is set, and otherwise opens
	 * detail screens. The root path sends START, then for each app sends ING, calls
	 * Tools.onMoveApp with -movesd, posts an add to software_sds and pauses. It ends with a posted
	 * removeAll and an END message carrying arg1 0 and arg2 as the number moved; four apps with
	 * one failed move and no cancel give arg2 3.
	 */
	protected void moveSoftwareThread() {
		new Thread(){
			public void run() {
				if (AppManagerActivity.this.haveRoot) {
					if (software_memorys != null && software_memorys.size() > 0){
						if (handler != null) {
							workCancel=false;
							Message message = new Message();
							message.what = SOFTWARE_MOVE_START;
							message.arg1 = software_memorys.size();
							handler.sendMessage(message);
						}
						
						
						List<AppMessage> moveCache=new ArrayList<AppMessage>();
					
						for (int i = 0; i < software_memorys.size(); i++) {
							if(workCancel)
								continue;
							final AppMessage app = software_memorys.get(i);
							// An app enters moveCache before its move and leaves it on failure, so
							// moveCache ends holding exactly the apps that moved.
							moveCache.add(app);
							
							if (handler != null) {
								Message message = new Message();
								message.what = SOFTWARE_MOVE_ING;
								message.obj = app;
								message.arg1 = i + 1;
								handler.sendMessage(message);
							}
							
							Tools.LogD("move pkgname : " + app.getLabel());
							if (!Tools.onMoveApp(AppManagerActivity.this, app.getPkgName(), "-movesd")) {
								moveCache.remove(app);
								continue;
							}

							try {
								app.setMoved(true);
								app.setSD(true);
								// 显示中的列表只在界面线程改动
								handler.post(new Runnable() {
									public void run() {
										if(software_sds != null){
											software_sds.add(app);
										}
									}
								});
								Thread.sleep(1500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						int moveNum=moveCache.size();
						try{
						// Posted before the END message, so the handler removes the moved apps
						// before it recounts; moveCache is complete here because the loop has
						// ended.
						handler.post(new Runnable() {
							public void run() {
								if(software_memorys != null){
									software_memorys.removeAll(moveCache);
								}
							}
						});
						}catch(Exception e){
							e.printStackTrace();
						}
						
						if (handler != null) {
							Message message = new Message();
							message.what = SOFTWARE_MOVE_END;
							message.arg1 = 0;
							message.arg2=moveNum;
							handler.sendMessage(message);
						}
					}
				}else{
					// Without root, walks the list from the end and opens
					// Tools.showInstalledAppDetails for each app already flagged as moved, setting
					// ismoved so onRestart reloads the page.
					if(software_memorys != null && software_memorys.size() > 0){
						int memorysSize = software_memorys.size();
						for(int i = memorysSize - 1;i >= 0; i--){
							AppMessage app = software_memorys.get(i);
							if(app.isMoved()){
								Tools.showInstalledAppDetails(AppManagerActivity.this, app.getPkgName());
								ismoved = true;
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * On SDK 16 or higher, only the cannot-move dialog is shown. Below that, the first app that is
	 * neither on SD nor moved decides: with root the warning dialog asks before moving, and
	 * without root a toast refuses and nothing else happens. If no such app exists, the move
	 * thread starts directly. A null or empty list returns, and any exception, including a
	 * non-numeric SDK string, is swallowed.
	 */
	protected void moveSoftwaretoSD() {
		String sdkLevel = android.os.Build.VERSION.SDK;
		try {
			if (Integer.parseInt(sdkLevel) >= 16) {
				showRootGuideDialog(false);
			} else {
				
				boolean isOnlyToRootMoved=false;
				
				if(software_memorys != null && !software_memorys.isEmpty()){
				
				for(AppMessage app: software_memorys){
					if(app==null)
						continue;
					
					if(Tools.hasRootAccess(AppManagerActivity.this) && !app.isSD() && !app.isMoved()){
						isOnlyToRootMoved=true;
						break;
					}else if(!app.isSD() && !app.isMoved()){
						Toast.makeText(getApplicationContext(), getString(R.string.uninstall_interdict_move), Toast.LENGTH_LONG).show();
						return;
					}
				}
				}else{
					return;
				}
				
				if(isOnlyToRootMoved){
					showWarningDialog(this,true);	
				}else
				moveSoftwareThread();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Mirrors moveSoftwareThread in the other direction, with the root check made on the worker
	 * thread: Tools.onMoveApp gets -movemem, each moved app is posted into software_memorys, and
	 * END carries arg1 1. Without root, it opens the detail screen for every SD app, last first,
	 * without checking the moved flag.
	 */
	protected void moveSDtoSoftware() {
		String sdkLevel = android.os.Build.VERSION.SDK;
		try {
			if (Integer.parseInt(sdkLevel) >= 16) {
				showRootGuideDialog(false);

			} else {
				new Thread() {
					public void run() {
						if (Tools.hasRootAccess(AppManagerActivity.this)) {
							if (software_sds != null
									&& software_sds.size() > 0) {
								if (handler != null) {
									workCancel=false;
									Message message = new Message();
									message.what = SOFTWARE_MOVE_START;
									message.arg1 = software_sds.size();
									handler.sendMessage(message);
								}
								
								List<AppMessage> moveCache=new ArrayList<AppMessage>();
								
								for (int i = 0; i < software_sds.size(); i++) {
									if(workCancel)
										continue;
									final AppMessage app = software_sds.get(i);
									
									moveCache.add(app);
									
									if (handler != null) {
										Message msg = new Message();
										msg.obj = app;
										msg.what = SOFTWARE_MOVE_ING;
										msg.arg1 = i + 1;
										handler.sendMessage(msg);
									}
									
									if (!Tools.onMoveApp(AppManagerActivity.this, app.getPkgName(), "-movemem")) {
										moveCache.remove(app);
										continue;
									}
									// 显示中的列表只在界面线程改动
									handler.post(new Runnable() {
										public void run() {
											if(software_memorys != null){
												software_memorys.add(app);
											}
										}
									});
									try {
										Thread.sleep(2000);
									} catch (Exception e) {
									}
								}
								int num=moveCache.size();
								try{
									handler.post(new Runnable() {
										public void run() {
											if(software_sds != null){
												software_sds.removeAll(moveCache);
											}
										}
									});
								}catch(Exception e){
									e.printStackTrace();
								}
								
								if (handler != null) {
									Message message = new Message();
									message.what = SOFTWARE_MOVE_END;
									message.arg1 = 1;
									message.arg2=num;
									handler.sendMessage(message);
								}
							}
						}else{
							if(software_sds != null&& software_sds.size() > 0){
								int sdsSize = software_sds.size();
								for(int i = sdsSize - 1;i >= 0;i--){
									AppMessage app = software_sds.get(i);
									
									Tools.showInstalledAppDetails(AppManagerActivity.this, app.getPkgName());
									ismoved = true;
								}
							}
						}
					}
				}.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Slides the indicator from startX to the chosen tab, recolours the tabs, then stores the new
	 * startX. Page 0 loads data while uninstallAdapter is null. Page 1 shows the not-move text on
	 * SDK 16 or higher, and otherwise the lists, loading while either move adapter is null. Page 2
	 * reloads on every visit, but only once softwareInstallAdapter exists.
	 */
	@Override
	public void onViewChange(int curScreen) {
		switch (curScreen) {
		case 0:
			moveFrontBg(move_view,startX, software_uninstall.getLeft(), 0, 0);
			if (null != software_uninstall)
				software_uninstall.setTextColor(mBlue);
			if (null != software_move)
				software_move.setTextColor(mGray);
			if (null != software_install)
				software_install.setTextColor(mGray);
			startX = software_uninstall.getLeft();
			if(uninstallAdapter == null ){
				getUninstallData();
			}
			break;
		case 1:
			moveFrontBg(move_view, startX, software_move.getLeft(),0, 0);
			if (null != software_uninstall)
				software_uninstall.setTextColor(mGray);
			if (null != software_move)
				software_move.setTextColor(mBlue);
			if (null != software_install)
				software_install.setTextColor(mGray);
			startX = software_move.getLeft();
			String sdkLevel = android.os.Build.VERSION.SDK;
			try {
				if (Integer.parseInt(sdkLevel) >= 16) {
					tv_not_move.setVisibility(View.VISIBLE);
					layout_move_list.setVisibility(View.GONE);
				}else{
					layout_move_list.setVisibility(View.VISIBLE);
					tv_not_move.setVisibility(View.GONE);
					if(softwareSDAdapter == null || softwareMemoryAdapter == null)
						getSoftwareMove();
				}
			} catch (Exception e) {
			}
			break;
		case 2:
			moveFrontBg(move_view, startX,software_install.getLeft(), 0, 0);
			if (null != software_uninstall)
				software_uninstall.setTextColor(mGray);
			if (null != software_move)
				software_move.setTextColor(mGray);
			if (null != software_install)
				software_install.setTextColor(mBlue);
			startX = software_install.getLeft();
			if (softwareInstallAdapter != null) {
				getSoftwareInstall();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * onViewChange calls getUninstallData and getSoftwareMove again while their adapters stay
	 * null, and calls getSoftwareInstall only after its adapter exists.
	 */
	abstract void getSoftwareInstall();

	abstract void getUninstallData();

	abstract void getSoftwareMove();


	/**
	 * Deletes a path recursively: each child is handled with deleteThisPath true, files are
	 * deleted, and a directory is deleted only if it is empty afterwards. With false the top path
	 * itself is kept; e.g. for directory a holding file b and directory c with file d, the call
	 * removes d, c and b but leaves a.
	 */
	final private void deleteFolderFile(String filePath,
			boolean deleteThisPath) throws IOException {
		if (!TextUtils.isEmpty(filePath)) {
			File file;
			file = new File(filePath);
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
			if (deleteThisPath) {
				if (!file.isDirectory()) {
					file.delete();
				} else {
					if (file.listFiles().length == 0) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Removes the app from the selection, then sleeps 2 seconds while holding the activity lock.
	 */
	protected synchronized void removeList(AppMessage appMessage) {
		if (null != selectedApps)
			selectedApps.remove(appMessage);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for a null or empty name or when PackageManager throws NameNotFoundException,
	 * and true when the package is found.
	 */
	protected boolean isAppExist(String packageName) {
		boolean result = true;
		if (null != packageName && !packageName.equals(""))
			try {
				getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_ACTIVITIES);
			} catch (NameNotFoundException e) {
				result = false;
			}
		else
			result = false;
		return result;
	}

	/**
	 * Converts bytes to K, M or G with two decimals. A unit is promoted only when the value is
	 * strictly above 1024, so 1048576 bytes gives 1024.00K while 1572864 gives 1.50M. The decimal
	 * separator follows the default locale.
	 */
	protected String getAppSize(long size) {
		String result = "";
		float tem = size / 1024f;
		java.text.DecimalFormat fnum = new java.text.DecimalFormat("##0.00");
		if (tem > 1024) {
			tem = tem / 1024f;
			if (tem > 1024) {
				tem = tem / 1024f;
				result += fnum.format(tem) + "G";
			} else
				result += fnum.format(tem) + "M";
		} else
			result += fnum.format(tem) + "K";
		return result;
	}

	/**
	 * Acts only while the package is still installed. When a selected entry has the same position,
	 * it clears the flag and removes the app from the selection, stopping right after so the loop
	 * never continues over a changed list. It then clears the flag on apps at that position, which
	 * must be a valid index.
	 */
	public synchronized void removeAppItemSelected(AppMessage appMessage) {

		if (null == selectedApps)
			selectedApps = new ArrayList<AppMessage>();

		if (null != appMessage && isAppExist(appMessage.pkgName)) {
			for (AppMessage app : selectedApps) {
				if (app.position == appMessage.position) {
					appMessage.isSelected = false;
					if (selectedApps.contains(appMessage))
						selectedApps.remove(appMessage);
					break;
				}
			}
			AppMessage app = apps.get(appMessage.position);
			if (null != app)
				apps.get(appMessage.position).isSelected = false;
		}
	}

	/**
	 * Adds without a duplicate check, so selecting the same app twice leaves two entries; position
	 * must be a valid index into apps.
	 */
	public synchronized void addAppItemSelected(AppMessage appMessage) {

		if (null != appMessage && isAppExist(appMessage.pkgName)) {
			appMessage.isSelected = true;
			selectedApps.add(appMessage);

			AppMessage app = apps.get(appMessage.position);
			if (null != app)
				apps.get(appMessage.position).isSelected = true;
		}
	}

	/**
	 * Appends without a duplicate check; removeSelectedApks later drops every entry with that
	 * package name.
	 */
	public synchronized void addSelectedApks(ApkMessage apk) {
		if (null != apk && null != selectedApks) {
			selectedApks.add(apk);
		}
	}

	/**
	 * Removes every entry with the same package name through the iterator, which allows removal
	 * mid-loop; any exception, such as from a null package name, is ignored.
	 */
	public synchronized void removeSelectedApks(ApkMessage apk) {
		try {
			if (null != apk && !selectedApks.isEmpty()) {
				for (Iterator iterator = selectedApks.iterator(); iterator.hasNext();) {
					ApkMessage mge = (ApkMessage) iterator.next();
					if (mge.getPackageName().equals(apk.getPackageName())) {
						iterator.remove();
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Chains APK installs. Each time a package is added while APKs are selected, it sets
	 * isinstalled, drops the finished selection entry and opens the installer for the new first
	 * entry, until the selection is empty.
	 */
	private class PackageInstalledReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (null != context && null != intent) {

				String packageInstalledName = intent.getDataString();
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					if (null != selectedApks && !selectedApks.isEmpty()
							) {
						isinstalled = true;
							deleteSelectedApp(packageInstalledName);
						if (selectedApks.size() > 0) {
							ApkMessage apk = selectedApks.get(0);
							String filePath = apk.getApkPath();
							Intent intent2 = new Intent(Intent.ACTION_VIEW);
							intent2.setDataAndType(
									Uri.fromFile(new File(filePath)),
									"application/vnd.android.package-archive");
							AppManagerActivity.this.startActivity(intent2);
						}
					}
				}
			}
		}

		private void deleteSelectedApp(String packageName) {
			if (null != selectedApks && !selectedApks.isEmpty()
					&& !TextUtils.isEmpty(packageName)) {
				// getDataString has the form package:name, and "package:" is 8 characters, so this
				// leaves the bare name.
				String pN = packageName.substring(8);
				// The entry taken is always deselected and removed, whether or not its name
				// matches, so the chain advances on every broadcast. A matching entry that was not
				// yet installed also moves from uninstallList to installList. Breaking right after
				// the removal keeps the for-each from iterating the changed list.
				for (ApkMessage apkMessage : selectedApks) {
					if (null != apkMessage) {
						if (pN.equals(apkMessage.getPackageName())) {
							if(!apkMessage.isInstall){
								try {
									uninstallList.remove(apkMessage);
									installList.add(apkMessage);
								} catch (Exception e) {
								}
							}
						}
						apkMessage.setSelected(false);
						removeSelectedApks(apkMessage);
						// only the first non-null entry is handled
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Runs when returning from the system installer, uninstaller or detail screens; each set flag
	 * reloads its page once and is then cleared.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isinstalled) {
			getSoftwareInstall();
			isinstalled = false;
		}
		if (isUninstalled) {
			isUninstalled = false;
			getUninstallData();
		}
		if (ismoved) {
			ismoved = false;
			getSoftwareMove();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Unregisters whichever receivers were registered; errors from unregistering are ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (null != uninstalledReceiver) {
				unregisterReceiver(uninstalledReceiver);
			}
			if(null != installedReceiver){
				unregisterReceiver(installedReceiver);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Registered only without root. When a package is removed while apps are selected, it drops
	 * the matching app from apps and the selection, sets isUninstalled, and opens the system
	 * uninstall screen for the new first selected app, chaining through the selection. With
	 * nothing selected, it returns before touching the flag.
	 */
	private class PackageUninstalledReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (null != context && null != intent) {
				String packageUninstalledName = intent.getDataString();

				if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					try {
						if (null == selectedApps || selectedApps.isEmpty())
							return;
						deleteSelectedApp(packageUninstalledName);
					} catch (Exception e) {
						e.printStackTrace();
					}

					isUninstalled = true;
					try {
						if (selectedApps.size() > 0) {
							AppMessage appMessage = selectedApps.get(0);
							if (appMessage != null) {

								String packageName = appMessage.pkgName;
								Uri packageUri = Uri.parse("package:"
										+ packageName);

								Intent uninstallIntent = new Intent(
										Intent.ACTION_DELETE, packageUri);
								AppManagerActivity.this
										.startActivity(uninstallIntent);

							}
						}
					} catch (Exception e) {
					}
				}
			}
		}

		/**
		 * Compares "package:" plus pkgName with the broadcast's data string and removes the first
		 * match from both lists, breaking at once so the for-each does not continue over the
		 * changed selection.
		 */
		private void deleteSelectedApp(String packageName) {
			if (null != selectedApps && !selectedApps.isEmpty()) {

				for (AppMessage appMessage : selectedApps) {
					String pkgN = "package:" + appMessage.pkgName;
					if (pkgN.equals(packageName)) {
						try {
							appMessage.getLabel();
							// 按对象删除，位置在前一次删除后已改变
							apps.remove(appMessage);
							selectedApps.remove(appMessage);
						} catch (Exception e) {
						}
						break;
					}
				}

			}
		}
	}

	/**
	 * Uninstalls every selected app on a worker thread with Tools.onUninstallApp, removing each
	 * success from apps with a 200 ms pause. isUninstalled stays true only if no uninstall failed.
	 * Afterwards, if the fresh root check passed, the system uninstall screen opens for the first
	 * selected app still installed. Finally the selection is cleared and getUninstallData is
	 * called on this worker thread.
	 */
	private void doRootUninstall(){
		new Thread() {
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(UNINSTALL_PAGE_START);
				}
				isUninstalled = true;
				boolean root = Tools.hasRootAccess(AppManagerActivity.this);
				for (AppMessage app : selectedApps) {
					boolean result = Tools.onUninstallApp(getApplicationContext(),
							app.getPkgName());
					if (result) {
						try {
							if (null != apps && !apps.isEmpty()) {
								apps.remove(app);
							}
							Thread.sleep(200);
						} catch (Exception e) {
						}
					} else {
						isUninstalled = false;
					}
				}
				// 全部卸载完后，只为第一个仍在的应用打开一次系统卸载界面
				String packageName = null;
				for (AppMessage appMessage : selectedApps) {
					if (appMessage != null && isAppExist(appMessage.pkgName)) {
						packageName = appMessage.pkgName;
						break;
					}
				}
				if (root) {
					Uri packageUri = Uri.parse("package:" + packageName);
					if (!TextUtils.isEmpty(packageName)) {
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
								packageUri);
						AppManagerActivity.this
								.startActivity(uninstallIntent);
					}
				}
				selectedApps.clear();
				getUninstallData();
			}

		}.start();
		
	}
	
	/**
	 * With root, a selection that contains any system app goes through the warning dialog first;
	 * otherwise it goes straight to doRootUninstall. Without root, the system uninstall screen
	 * opens for the first still-installed selected app and the uninstall receiver continues with
	 * the rest; if none is installed, nothing opens.
	 */
	protected void toUninstall() {
		if (selectedApps != null && !selectedApps.isEmpty()) {
			if (Tools.hasRootAccess(AppManagerActivity.this)) {
				boolean haveSystemApp = false;
				for (AppMessage appMessage : selectedApps) {
					if (appMessage != null) {
						if (appMessage.isSystemApp()) {
							haveSystemApp = true;
						}
					}
				}
				if (haveSystemApp) {
					showWarningDialog(this,false);
				} else {
					doRootUninstall();
				}
			} else {
				String packageName = null;
				for (AppMessage appMessage : selectedApps) {
					if (appMessage != null && isAppExist(appMessage.pkgName)) {
						packageName = appMessage.pkgName;
						break;
					}
				}

				Uri packageUri = Uri.parse("package:" + packageName);
				if (TextUtils.isEmpty(packageName))
					return;
				Intent uninstallIntent = new Intent(
						Intent.ACTION_DELETE, packageUri);
				startActivity(uninstallIntent);
			}
		}
	}
	
	/**
	 * Back is consumed and routed to backToMain; other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
			switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	backToMain();
	        	result = true;
	            break;
	        default:
	        	result = super.onKeyDown(keyCode, event);
	            break;
	        }
	        return result;
	}
	
	/**
	 * Opens MainToolActivity unless the activity was started from a result screen, then finishes
	 * this activity in both cases.
	 */
	private void backToMain(){
		if (!mIsFromResult) {
			Intent i = new Intent(this, MainToolActivity.class);
			startActivity(i);
		}
		finish();
	}
}
