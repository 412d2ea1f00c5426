/*
 * Drives a three-page software manager screen for uninstalling installed apps, moving apps between
 * internal storage and the SD card, and installing or deleting local APK files. Subclasses supply
 * the three data loaders. Their worker threads feed results back through the shared handler, which
 * runs on the main thread and refreshes the adapters and labels. The selection lists hold the
 * user's choices. Without root, uninstalls and installs open the system screens one item at a
 * time, and the package broadcast receivers move on to the next item when one completes. With
 * root, uninstalls and moves become Tools calls on background threads, framed by start and end
 * messages that show and hide the progress dialog.
 */
package com.brarelix.SystemOptimizer.set;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.SystemOptimizer.R;
import com.brarelix.SystemOptimizer.adapter.SoftwareInstallAdapter;
import com.brarelix.SystemOptimizer.adapter.SoftwareSDAdapter;
import com.brarelix.SystemOptimizer.adapter.UninstallAdapter;
import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.SystemOptimizer.tool.Tools;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 软件管理辅助类
 * 
 * 
 */
public abstract class SoftwareAuxiliaryActivity extends Activity implements View.OnClickListener, ScrollLayout.ScrollLayoutChange {
	private static final String TAG = "SoftwareAuxiliaryActivity";
	/**
	 * Message codes read by the handler's switch; the values only need to differ from one another.
	 * UNINSTALL_PAGE carries one AppMessage in obj for the uninstall list.
	 */
	protected static final int UNINSTALL_PAGE = 0x63;
	// 卸载页面开始
	protected static final int UNINSTALL_PAGE_START = 0x69;
	// 卸载页面结束
	protected static final int UNINSTALL_PAGE_END = 0x7b;
	// 软件转移页面
	protected static final int SOFTWARE_MOVE_PAGE = 0x66;
	// 软件转移页面开始
	protected static final int SOFTWARE_MOVE_PAGE_START = 0x6c;
	// 软件转移开始
	public static final int SOFTWARE_MOVE_START = 0x75;
	// 软件转移结束
	public static final int SOFTWARE_MOVE_END = 0x78;
	// 软件转移页面结束
	protected static final int SOFTWARE_MOVE_PAGE_END = 0x7e;
	// 软件安装页面开始
	protected static final int SOFTWARE_INSTALL_PAGE_START = 0x6f;
	// 软件安装页面主线程运行中
	protected static final int SOFTWARE_INSTALL_PAGE_RUNNING = 0x81;
	// 软件安装页面结束
	protected static final int SOFTWARE_INSTALL_PAGE_END = 0x72;
	/**
	 * Sent after local APK files are deleted, to redraw the install page from installList and
	 * uninstallList without adding any entry.
	 */
	public static final int REFRESH_LOCAL_APKS = 0x87;
	public static final int SOFTWARE_NOT_MOVE = 0x84;
	protected ScrollLayout scrolllayout;
	protected Button software_uninstall,software_move,software_install;
	protected TextView uninstall_list_apps,uninstall_list_allsizes;
	//uninstall
	protected ListView uninstallListView;
	/**
	 * Every app shown on the uninstall page. The selection methods read apps.get(position), so an
	 * AppMessage's position must be a valid index into this list.
	 */
	protected ArrayList<AppMessage> apps;
	protected UninstallAdapter uninstallAdapter;
	protected Button uninstall_btn;
	
	//安装
	protected TextView software_uninstall_apps,software_uninstall_sizes;
	/**
	 * Count shown on the uninstall page, copied from apps.size() each time an app arrives.
	 */
	protected int uninstallListApps;
	/**
	 * Size total for the uninstall page; the handler displays half of it through getAppSize, and
	 * nothing in this class adds to it.
	 */
	protected long uninstallListAllsizes;
	
	//Software_Move
	protected ListView softwaremove_memory_list,softwaremove_sd_list;
	/**
	 * Apps on internal storage and on the SD card for the move page. addSoftwareMemorys and
	 * addSoftwareSDS create them on first use and skip duplicate package names.
	 */
	public ArrayList<AppMessage> software_memorys,software_sds;
	/**
	 * Adapters stay null until a subclass sets them; onViewChange loads a page's data while that
	 * page's adapter is null.
	 */
	protected SoftwareSDAdapter softwareMemoryAdapter,softwareSDAdapter;
	protected Button softwaremove_memory_btn,softwaremove_sd_btn;
	protected ProgressDialog pd;
	//Software_Install
	protected ListView software_install_list;
	protected Button sofwware_install_btn,sofwware_install_delete_btn;
	protected SoftwareInstallAdapter softwareInstallAdapter;
	//标签，空间
	protected TextView mobile_sd_sizes,mobile_memory_sizes,tv_noapp_lable1,tv_noapp_lable2,uninstall_internal_rom_lable,uninstall_sd_card_label;
	
	/**
	 * Count of local APKs on the install page, recomputed as uninstallList size plus installList
	 * size.
	 */
	public int software_uninstallApps;
	/**
	 * Running byte total of local APK files: addApksList adds each file size, and the delete path
	 * subtracts it once the file is removed.
	 */
	protected long software_uninstallSizes;
	//apk list
	protected ArrayList<ApkMessage> installList;
	/**
	 * Local APKs are split by ApkMessage.isInstall: installList holds packages already installed
	 * and uninstallList those not yet installed. A package moves from the second list to the first
	 * when the install broadcast reports it.
	 */
	protected ArrayList<ApkMessage> uninstallList;

	//选中的应用
	protected ArrayList<AppMessage> selectedApps = new ArrayList<AppMessage>();
	
	/**
	 * APKs picked on the install page. toInstall and the install receiver both act on index 0, so
	 * the order of this list is the install order.
	 */
	protected ArrayList<ApkMessage> selectedApks = new ArrayList<ApkMessage>();
	/*
	 * 广播
	 */
	protected PackageUninstalledReceiver uninstalledReceiver;
	/**
	 * Registered in onCreate whatever the root state and unregistered in onDestroy.
	 */
	private PackageInstalledReceiver installedReceiver;
	/**
	 * The uninstall, install and move paths set these flags. onRestart then reloads the matching
	 * page once the user returns from a system screen, and clears the flag.
	 */
	protected boolean isUninstalled;
	protected boolean isinstalled;
	public boolean ismoved = false;
	protected int software_memorySize = 0;//软空间
	protected int software_sdSize = 0;//sd空间
	public boolean isRootMoved = false;
	/**
	 * Set in onCreate when Tools.hasRootAccess succeeds. It selects the root paths for
	 * uninstalling and for moving to SD, and it stops the root guide dialog from appearing.
	 */
	public boolean haveRoot = false;
	/**
	 * toUninstall stores the first visible position plus one here, and UNINSTALL_PAGE_END scrolls
	 * back to it after the list is rebuilt.
	 */
	public int lastSelect = 0;// 记录删除应用程序之前所记录的位置
	/**
	 * Starts true and turns false for good when the root guide dialog is dismissed, so that dialog
	 * is not shown again in this activity instance.
	 */
	private boolean isShowDialog = true;//记录对话框是否是主动消失，还是被动消失的
	/**
	 * 处理事件
	 */
	public Handler handler = new Handler() {
		// Runs on the looper of the thread that built the activity, the main thread, so every view
		// and adapter update below happens there; worker threads only send messages or post
		// runnables. Messages and posts are handled in the order they were queued, and the move
		// and delete paths rely on that.
		@Override
		public void handleMessage(Message msg) {
			//获取卸载数据
			switch (msg.what) {
			// Adds one app and re-sorts the whole list on every message, so user apps stay ahead
			// of system apps while results stream in.
			case UNINSTALL_PAGE:
				AppMessage appMessage = (AppMessage) msg.obj; 
				if (uninstallListView != null && uninstallAdapter != null && apps != null && appMessage != null) {
					apps.add(appMessage);
					sortSystemApp(apps);
					uninstallAdapter.setData(apps);
					uninstallAdapter.notifyDataSetChanged();
					uninstallListApps = apps.size();
				}
				//设置文本提示
				if (uninstall_list_apps != null) {
					uninstall_list_apps.setText(getResources().getString(R.string.uninstall_application_counts)+uninstallListApps);
				}
				if (uninstall_list_allsizes != null) {
					// Passes half of uninstallListAllsizes; for 4096 stored bytes this shows
					// getAppSize(2048), which is 2.0KB.
					String appSizes = getAppSize(uninstallListAllsizes / 2);
					uninstall_list_allsizes.setText(getResources().getString(R.string.uninstall_memorys)+appSizes);
				}
				break;
			//开始卸载
			case UNINSTALL_PAGE_START:
				// The isShowing check keeps a repeated start message from showing the dialog again
				// while it is already open.
				if (pd != null && !pd.isShowing()) {
					pd.setMessage(getString(R.string.uninstall_task_start));
					pd.show();
				}
				break;
				//卸载结束
			case UNINSTALL_PAGE_END:
				if (pd != null) {
					pd.dismiss();
				}
				// Resetting the adapter rebuilds the list from apps, and setSelection then
				// restores the scroll position saved in lastSelect.
				if (uninstallAdapter != null && uninstallListView != null) {
					uninstallListView.setAdapter(uninstallAdapter);
					uninstallAdapter.setData(apps);
					uninstallAdapter.notifyDataSetChanged();
					uninstallListView.setSelection(lastSelect);
				}
				break;
				
			case SOFTWARE_MOVE_PAGE:
				int memoryApps=0;
				int sdApps=0;
				AppMessage appMessage1 = (AppMessage) msg.obj; 
				// Routes the app by its isSD flag. The add methods ignore a package name already
				// present in the target list, so repeated results do not duplicate rows.
				if (appMessage1.isSD) {
					addSoftwareSDS(appMessage1);
				}else{
					addSoftwareMemorys(appMessage1);
				}
				// Only the internal list is sorted, which puts entries whose isMoved() is true
				// first; the SD list keeps its arrival order.
				sortList(software_memorys);
				// Each list falls back to its empty label when its view or adapter is not yet set
				// up.
				if (softwaremove_memory_list != null
						&& softwareMemoryAdapter != null
						&& appMessage1 != null) {
					softwaremove_memory_list.setVisibility(View.VISIBLE);
					tv_noapp_lable1.setVisibility(View.GONE);
					softwaremove_memory_list.setAdapter(softwareMemoryAdapter);
					softwareMemoryAdapter.setData(software_memorys);
					softwareMemoryAdapter.notifyDataSetChanged();
					memoryApps = software_memorys.size();
				}else{
					softwaremove_memory_list.setVisibility(View.GONE);
					tv_noapp_lable1.setVisibility(View.VISIBLE);
				}

				if (softwaremove_sd_list != null && softwareSDAdapter != null
						&& software_sds != null && appMessage1 != null) {
					
					softwaremove_sd_list.setVisibility(View.VISIBLE);
					tv_noapp_lable2.setVisibility(View.GONE);
					softwaremove_sd_list.setAdapter(softwareSDAdapter);
					softwareSDAdapter.setData(software_sds);
					softwareSDAdapter.notifyDataSetChanged();
					sdApps = software_sds.size();
				}else{
					softwaremove_sd_list.setVisibility(View.GONE);
					tv_noapp_lable2.setVisibility(View.VISIBLE);
				}
				// Free SD space comes from Tools.getAvailaleSize() formatted by getAppSize. Free
				// memory comes from Tools.getNowAvailMemory and is shown as whole MB.
				if (mobile_sd_sizes !=null) {
					String size = getAppSize(Tools.getAvailaleSize());
					mobile_sd_sizes.setText(size);
				}
				if (mobile_memory_sizes != null) {
					ActivityManager am = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					int nowmemory = Tools.getNowAvailMemory(am);
					mobile_memory_sizes.setText(nowmemory + "MB");
				}
				// The tab labels carry the counts taken above, for example the internal label text
				// followed by (12): when twelve apps are on internal storage. A count stays 0 when
				// its list was not shown.
				if (uninstall_internal_rom_lable != null) {
					String label = getResources().getString(R.string.uninstall_internal_rom)+"("+memoryApps+"): ";
					uninstall_internal_rom_lable.setText(label);
				}
				if (uninstall_sd_card_label != null) {
					String label = getResources().getString(R.string.uninstall_sd_card)+"("+sdApps+"): ";
					uninstall_sd_card_label.setText(label);
				}
				break;
			//软件转移页面开始
			case SOFTWARE_MOVE_PAGE_START:
				if (pd != null) {
					pd.setMessage(getString(R.string.uninstall_task_start));
					pd.show();
				}
				break;
			//软件转移页面结束
			case SOFTWARE_MOVE_PAGE_END:
				if (pd != null) {
					pd.dismiss();
				}
				// The root guide appears only for users without root, and only until they have
				// dismissed it once.
				if (!haveRoot && isShowDialog) {
					showRootGuideDialog();
				}
				break;
			//软件转移开始
			case SOFTWARE_MOVE_START:
				if (pd != null) {
					pd.setMessage(getResources().getString(R.string.uninstall_movint));
					pd.show();
				}
				break;
			//软件转移结束
			case SOFTWARE_MOVE_END:
				// After a batch move this refreshes the free-space readouts and counts, then
				// re-sorts and redraws both lists; the progress dialog is dismissed last.
				if (mobile_sd_sizes !=null) {
					String size = getAppSize(Tools.getAvailaleSize());
					mobile_sd_sizes.setText(size);
				}
				if (mobile_memory_sizes != null) {
					ActivityManager am = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					int nowmemory = Tools.getNowAvailMemory(am);
					mobile_memory_sizes.setText(nowmemory + "MB");
				}
				if (uninstall_internal_rom_lable != null && software_memorys != null) {
					String label = getResources().getString(R.string.uninstall_internal_rom)+"("+software_memorys.size()+"): ";
					uninstall_internal_rom_lable.setText(label);
				}
				if (uninstall_sd_card_label != null && software_sds != null) {
					String label = getResources().getString(R.string.uninstall_sd_card)+"("+software_sds.size()+"): ";
					uninstall_sd_card_label.setText(label);
				}
				sortList(software_memorys);
				if (softwareMemoryAdapter != null) {
					softwareMemoryAdapter.setData(software_memorys);
					softwareMemoryAdapter.notifyDataSetChanged();
				}
				if (softwareSDAdapter != null) {
					softwareSDAdapter.setData(software_sds);
					softwareSDAdapter.notifyDataSetChanged();
				}
				
				if (pd != null) {
					pd.dismiss();
				}
				break;
			//软件安装
			case SOFTWARE_INSTALL_PAGE_START:
				if (pd != null) {
					pd.setMessage(getString(R.string.uninstall_task_start));
					pd.show();
				}
				break;
			//获取数据中
			case SOFTWARE_INSTALL_PAGE_RUNNING:
				ApkMessage apkMessage = (ApkMessage) msg.obj; 
				if (software_install_list != null
						&& softwareInstallAdapter != null
						&& (uninstallList != null || installList!=null)
						&&apkMessage != null) {
					// The isInstall flag picks the target list, and the count then sums both
					// lists; 3 not installed plus 2 installed shows 5.
					if (apkMessage.isInstall) {
						installList.add(apkMessage);
					}else{
						uninstallList.add(apkMessage);
					}
					software_install_list.setAdapter(softwareInstallAdapter);
					softwareInstallAdapter.setData(uninstallList,installList);
					softwareInstallAdapter.notifyDataSetChanged();
					if (uninstallList !=null) {
						software_uninstallApps = uninstallList.size();
					}
					if (installList != null) {
						software_uninstallApps+= installList.size();
					}
				}
				if (software_uninstall_apps != null) {
					software_uninstall_apps.setText(getResources().getString(R.string.uninstall_application_counts)+software_uninstallApps);
				}
				if (software_uninstall_sizes != null) {
					String size = getAppSize(software_uninstallSizes);
					software_uninstall_sizes.setText(getResources().getString(R.string.uninstall_memorys)+size);
				}
				break;
			//软件安装结束
			case SOFTWARE_INSTALL_PAGE_END:
				if (pd != null) {
					pd.dismiss();
				}
				
				if (softwareInstallAdapter != null) {
					softwareInstallAdapter.notifyDataSetChanged();
				}
				break;
			//刷新文件软件安装管理
			case REFRESH_LOCAL_APKS:
				// Same refresh as the running case but with no new entry; the delete path uses it
				// after files leave the lists.
				if (software_install_list != null
						&& softwareInstallAdapter != null
						&& (uninstallList != null || installList!=null)) {
					softwareInstallAdapter.setData(uninstallList,installList);
					softwareInstallAdapter.notifyDataSetChanged();
					if (uninstallList !=null) {
						software_uninstallApps = uninstallList.size();
					}
					if (installList != null) {
						software_uninstallApps+= installList.size();
					}
				}
				if (software_uninstall_apps != null) {
					software_uninstall_apps.setText(getResources().getString(R.string.uninstall_application_counts)+software_uninstallApps);
				}
				if (software_uninstall_sizes != null) {
					String size = getAppSize(software_uninstallSizes);
					software_uninstall_sizes.setText(getResources().getString(R.string.uninstall_memorys)+size);
				}
				break;
			case SOFTWARE_NOT_MOVE:
				CharSequence toastText = getResources().getString(R.string.uninstall_interdict_move);
				Toast.makeText(getApplicationContext(), toastText,Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

		
	};
	
	/**
	 * 创建对话框
	 */
	private void showRootGuideDialog() {
		// Builds the no-root guide into the three rows of norootdialog_old: an image in the first,
		// the guide text in the second and one confirm button in the third. The side padding is 40
		// units scaled by Tools.getScale.
		final float scale=Tools.getScale(this);
		final Dialog dialog = new Dialog(this);
		// Any dismissal, the confirm button included, clears isShowDialog so
		// SOFTWARE_MOVE_PAGE_END stops showing this dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShowDialog =false;
			}
		});
		// The no-title feature has to be requested before setContentView. Clearing the decor
		// background leaves only the layout's own drawables visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);//全局背景透明
		dialog.setContentView(R.layout.norootdialog_old);
		//control layout
		LinearLayout line1 = (LinearLayout) dialog.findViewById(R.id.noroot_lin1);
		LinearLayout line2 = (LinearLayout) dialog.findViewById(R.id.noroot_lin2);
		LinearLayout line3 = (LinearLayout) dialog.findViewById(R.id.noroot_lin3);
		//set image
		ImageView image = new ImageView(this);
		image.setBackgroundResource(R.drawable.norootimg);
		
		//set text
		TextView text = new TextView(this);
		text.setTextColor(Color.BLACK);
		text.setPadding((int)(40*scale), 0, (int)(40*scale), 0);
		text.setText(getString(R.string.root_guide));
		
		LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		//set button1
		flp.gravity = Gravity.BOTTOM;
		flp.setMargins(0, 0, 10, 0);
		
		LinearLayout.LayoutParams imagelp = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		TextView confirmbutton = new TextView(this);
		confirmbutton.setGravity(Gravity.CENTER);
		confirmbutton.setTextColor(Color.BLACK);
		confirmbutton.setBackgroundResource(R.drawable.confirmbg);
		confirmbutton.setText(R.string.iknow);
		confirmbutton.setLayoutParams(flp);
		// The image gets new params copied from imagelp as MarginLayoutParams, while the text uses
		// imagelp itself.
		line1.addView(image,new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) imagelp));
		line2.addView(text,imagelp);
		line3.addView(confirmbutton);
		
		/**
		 * addListener
		 */
		confirmbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sets up the window, the progress dialog used by every start and end message, and the three
	 * pages, then registers the package receivers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_manager);
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key cannot close the dialog; only the handler's end messages dismiss it.
		pd.setCancelable(false);
		//初始化控件对象
		init();
		//初始化卸载广播
		if(!com.brarelix.MobileAcceleration_V5.tool.Tools.hasRootAccess(this)){
			uninstalledReceiver = new PackageUninstalledReceiver();
			IntentFilter uninstalledFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
			uninstalledFilter.addDataScheme("package");
			registerReceiver(uninstalledReceiver, uninstalledFilter);
		}else{
			haveRoot=true;
		}
		// The install receiver is registered in both cases because local APKs always go through
		// the system installer.
		installedReceiver = new PackageInstalledReceiver();
		IntentFilter installedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		installedFilter.addDataScheme("package");
		registerReceiver(installedReceiver, installedFilter);
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// Each view is looked up, and its listener wired, only when it exists with the expected
		// type. A layout without one leaves that field null, and later code checks for null.
		View v_u = findViewById(R.id.software_uninstall);
		if (v_u !=null && v_u instanceof Button) {
			software_uninstall = (Button) v_u;
			software_uninstall.setOnClickListener(this);
		}
		View v_m = findViewById(R.id.software_move);
		if (v_m !=null && v_m instanceof Button) {
			software_move = (Button) v_m;
			software_move.setOnClickListener(this);
		}
		View v_i = findViewById(R.id.software_install);
		if (v_i!=null && v_i instanceof Button) {
			software_install = (Button) v_i;
			software_install.setOnClickListener(this);
		}
		View v_l = findViewById(R.id.scrolllayout);
		if (v_l!=null && v_l instanceof ScrollLayout) {
			scrolllayout = (ScrollLayout) v_l;
			scrolllayout.setOnViewChangeListener(this);
		}
		// Pages are added in the order uninstall, move, install, which gives them screen indexes
		// 0, 1 and 2 as used by snapToScreen in onClick and by onViewChange.
		View v_pu = getLayoutInflater().inflate(R.layout.uninstall_list, null);
		if (v_pu != null && scrolllayout != null) {
			scrolllayout.addView(v_pu);
			View v_ul = v_pu.findViewById(R.id.apps_list);
			if (v_ul != null && v_ul instanceof ListView) {
				uninstallListView = (ListView) v_ul;
				uninstallListView.setFastScrollEnabled(true);
			}
			View v_ub = v_pu.findViewById(R.id.uninstall_btn);
			if (v_ub != null && v_ub instanceof Button) {
				uninstall_btn = (Button) v_ub;
				uninstall_btn.setOnClickListener(this);
			}
			View v_up = v_pu.findViewById(R.id.uninstall_list_apps);
			if (v_up != null && v_up instanceof TextView) {
				uninstall_list_apps = (TextView) v_up;
			}
			View v_usa = v_pu.findViewById(R.id.uninstall_list_allsizes);
			if (v_usa != null && v_usa instanceof TextView) {
				uninstall_list_allsizes = (TextView) v_usa;
			}
		}
		
		
		View v_sf = getLayoutInflater().inflate(R.layout.software_move, null);
		if (v_sf != null && scrolllayout != null) {
			//add view
			scrolllayout.addView(v_sf);
			tv_noapp_lable1 = (TextView) v_sf.findViewById(R.id.tv_noapp_lable1);
			tv_noapp_lable2 = (TextView) v_sf.findViewById(R.id.tv_noapp_lable2);
			//linst view
			
			View v_sml = v_sf.findViewById(R.id.softwaremove_memory_list);
			if (v_sml != null && v_sml instanceof ListView) {
				softwaremove_memory_list = (ListView) v_sml;
			}
			View v_ssl = v_sf.findViewById(R.id.softwaremove_sd_list);
			if (v_ssl != null && v_ssl instanceof ListView) {
				softwaremove_sd_list = (ListView) v_ssl;
			}
			//btn view
			View v_smb = v_sf.findViewById(R.id.softwaremove_memory_btn);
			if (v_smb != null && v_smb instanceof Button) {
				softwaremove_memory_btn = (Button) v_smb;
				softwaremove_memory_btn.setOnClickListener(this);
			}
			View v_ssb = v_sf.findViewById(R.id.softwaremove_sd_btn);
			if (v_ssb != null && v_ssb instanceof Button) {
				softwaremove_sd_btn = (Button) v_ssb;
				softwaremove_sd_btn.setOnClickListener(this);
			}
			View v_mms = v_sf.findViewById(R.id.mobile_memory_sizes);
			if (v_mms != null && v_mms instanceof TextView) {
				mobile_memory_sizes = (TextView) v_mms;
			} 
			View v_ssizes = v_sf.findViewById(R.id.mobile_sd_sizes);
			if (v_ssizes != null && v_ssizes instanceof TextView) {
				mobile_sd_sizes = (TextView) v_ssizes;
			}
			View v_ulr = v_sf.findViewById(R.id.uninstall_internal_rom_lable);
			if (v_ulr != null && v_ulr instanceof TextView) {
				uninstall_internal_rom_lable = (TextView) v_ulr;
			}
			View v_sc = v_sf.findViewById(R.id.uninstall_sd_card_label);
			if (v_sc != null && v_sc instanceof TextView) {
				uninstall_sd_card_label = (TextView) v_sc;
			}
		}
			 
		
		View v_is = getLayoutInflater().inflate(R.layout.software_install, null);
		if (v_is != null && scrolllayout != null) {
			//add view
			scrolllayout.addView(v_is);
			
			View v_sil = v_is.findViewById(R.id.software_install_list);
			if (v_sil != null && v_sil instanceof ListView) {
				software_install_list = (ListView) v_sil;
			}
			
			View v_sb= v_is.findViewById(R.id.sofwware_install_btn);
			if (v_sb != null && v_sb instanceof Button) {
				sofwware_install_btn = (Button) v_sb;
				sofwware_install_btn.setOnClickListener(this);
			}
			View v_sdb= v_is.findViewById(R.id.sofwware_install_delete_btn);
			if (v_sdb != null && v_sdb instanceof Button) {
				sofwware_install_delete_btn = (Button) v_sdb;
				sofwware_install_delete_btn.setOnClickListener(this);
			}
			View v_sa = v_is.findViewById(R.id.software_uninstall_apps);
			if (v_sa != null && v_sa instanceof TextView) {
				software_uninstall_apps = (TextView) v_sa;
			} 
			View v_ss = v_is.findViewById(R.id.software_uninstall_sizes);
			if (v_ss != null && v_ss instanceof TextView) {
				software_uninstall_sizes = (TextView) v_ss;
			} 
		}
		// Opens on the uninstall page.
		if (scrolllayout != null) {
			scrolllayout.snapToScreen(0);
		}
	}
	/**
	 * 排序系统软件
	 * @param list
	 */
	public void sortSystemApp(List<AppMessage> list) {
		// Puts user apps before system apps. Collections.sort is stable, so apps of the same kind
		// keep their relative order: [sysA, userB, sysC, userD] becomes [userB, userD, sysA,
		// sysC].
		Collections.sort(list, new Comparator<AppMessage>() {

			@Override
			public int compare(AppMessage object1, AppMessage object2) {
				int result = 0;
				if (object1.isSystemApp() && !object2.isSystemApp()) {
					result = 1;
				}else if (!object1.isSystemApp() && object2.isSystemApp()) {
					result = -1;
				}
				return result;
			}
		});
	}
	
	/**
	 * sd卡软件
	 * @param appMessage
	 */
	public synchronized void addSoftwareSDS(AppMessage appMessage){
		// Synchronized on the activity like the other list mutators. A null app is ignored and the
		// list is created on first use. An app whose package name is already present is dropped,
		// so the first entry for a package wins.
		if (appMessage != null) {
			if (software_sds ==null) {
				software_sds = new ArrayList<AppMessage>();
			}
			boolean flag = false;
			for (AppMessage sa : software_sds) {
				if (sa.getPkgName().equals(appMessage.getPkgName())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				software_sds.add(appMessage);
			}
		}
	}
	
	/**
	 * add install list(local apk)
	 */
	protected synchronized void addApksList(ApkMessage apkMessage){
		// Adds the file size to the running total at once but leaves the list insert to the
		// handler's running case, which does it on the main thread. It does not check for
		// duplicates, unlike addInstallList and addUninstallList.
		if (apkMessage != null) {
			software_uninstallSizes+=apkMessage.getFileSize();
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = SOFTWARE_INSTALL_PAGE_RUNNING;
				msg.obj = apkMessage;
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * 添加卸载应用
	 */
	protected synchronized void addUninstallList(ApkMessage apkMessage){
		// Creates uninstallList on first use and appends the APK unless one with the same package
		// name is already there; null is ignored.
		if (apkMessage != null) {
			if (uninstallList ==null) {
				uninstallList = new ArrayList<ApkMessage>();
			}
			boolean flag = false;
			for (ApkMessage sa : uninstallList) {
				if (sa.getPackageName().equals(apkMessage.getPackageName())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				uninstallList.add(apkMessage);
			}
		}
	}
	/**
	 * 添加安装应用
	 */
	protected synchronized void addInstallList(ApkMessage apkMessage){
		// Same rule as addUninstallList, applied to installList.
		if (apkMessage != null) {
			if (installList ==null) {
				installList = new ArrayList<ApkMessage>();
			}
			boolean flag = false;
			for (ApkMessage sa : installList) {
				if (sa.getPackageName().equals(apkMessage.getPackageName())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				installList.add(apkMessage);
			}
		}
	}

	/**
	 * remove sd软件
	 * @param appMessage
	 */
	public synchronized void removeSoftwareSDS(AppMessage appMessage){
		// Removes by equals and skips a null list. The 100 ms pause happens while the activity's
		// monitor is still held, so other synchronized list methods wait for it.
		if (software_sds != null ) {
			software_sds.remove(appMessage);
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 内存软件
	 * @param appMessage
	 */
	public synchronized void addSoftwareMemorys(AppMessage appMessage){
		// Mirror of addSoftwareSDS for the internal list: null is ignored, the list is created on
		// first use and duplicate package names are skipped.
		if (appMessage != null) {
			if (software_memorys ==null) {
				software_memorys = new ArrayList<AppMessage>();
			}
			boolean flag = false;
			for (AppMessage mmemory: software_memorys) {
				if (mmemory.getPkgName().equals(appMessage.getPkgName())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				software_memorys.add(appMessage);
			}
		}
	}
	/**
	 * sort
	 * @param list
	 */
	public void sortList(List<AppMessage> list) {
		// Puts apps whose isMoved() is true ahead of the rest. Equal pairs return 0 and the stable
		// sort keeps their order, so [a, B, c, D] with B and D moved becomes [B, D, a, c]. Null or
		// empty lists are left alone.
		if (list != null && !list.isEmpty()) {
			Collections.sort(list, new Comparator<AppMessage>() {
				@Override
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
	}
	/**
	 * remove 内存软件
	 * @param appMessage
	 */
	public synchronized void removeSoftwareMemorys(AppMessage appMessage){
		// Unlike removeSoftwareSDS there is no null check, so software_memorys must already exist.
		// It also pauses 100 ms while holding the monitor.
		software_memorys.remove(appMessage);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * The tab buttons snap the scroll layout to pages 0, 1 and 2; the action buttons start
	 * installing, deleting, uninstalling or moving.
	 */
	@Override
	public void onClick(View v) {
		if (v != null)
			switch (v.getId()) {
			case R.id.sofwware_install_btn:
				toInstall();
				break;
				//delete
			case R.id.sofwware_install_delete_btn:
				// 所选在界面线程复制，工作线程只删文件，列表在界面线程改动
				final List<ApkMessage> deleting = new ArrayList<ApkMessage>(selectedApks);
				// File deletion runs off the main thread, and each list change and size decrement
				// is posted back so the lists are only touched there. REFRESH_LOCAL_APKS is sent
				// after all those posts, and the queue runs them in order, so the redraw sees
				// every removal. For two files of 1 MB and 3 MB, software_uninstallSizes drops by
				// 4 MB before the refresh.
				new Thread(){
					public void run() {
						if (!deleting.isEmpty()) {
							for(final ApkMessage apk : deleting){
								File apkfile = new File(apk.getApkPath());
								apkfile.delete();
								handler.post(new Runnable() {
									public void run() {
										software_uninstallSizes  = software_uninstallSizes-apk.getFileSize();
										if (apk.isInstall) {
											installList.remove(apk);
										}else{
											uninstallList.remove(apk);
										}
									}
								});
							}
							//通知界面
							handler.sendEmptyMessage(REFRESH_LOCAL_APKS);
						}
						// Clearing the selection is posted as well, so it runs on the main thread
						// after the refresh, even when nothing was selected.
						handler.post(new Runnable() {
							public void run() {
								selectedApks.clear();
							}
						});
					};
				}.start();
				break;
			case R.id.software_uninstall:
				if (scrolllayout != null) {
					scrolllayout.snapToScreen(0);
				}
				break;
			case R.id.software_move:
				if (scrolllayout != null) {
					scrolllayout.snapToScreen(1);
				}
				break;
			case R.id.software_install:
				if (scrolllayout != null) {
					scrolllayout.snapToScreen(2);
				}
				break;
				//卸载应用
			case R.id.uninstall_btn:
				toUninstall();
				break;
				//应用转移移动到SD卡
			case R.id.softwaremove_memory_btn:
				moveSoftwaretoSD();
				break;
				//应用转移SD卡到内存
			case R.id.softwaremove_sd_btn:
				moveSDtoSoftware();
				break;
			default:
				break;
			}
	}
	
	
	/**
	 * 安装软件
	 */
	private void toInstall() {
		// Opens the system installer for the first selected APK only; the install receiver starts
		// the next one when the package-added broadcast arrives. An empty selection does nothing.
		if (selectedApks != null && !selectedApks.isEmpty()) {
			ApkMessage apk = selectedApks.get(0);
			if (apk != null) {
				String filename = apk.getApkPath();
				Intent intent = new Intent("android.intent.action.VIEW");
				// application/vnd.android.package-archive is the standard APK MIME type, which
				// routes the view intent to the package installer.
				intent.setDataAndType(Uri.fromFile(new File(filename)),"application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	}
	/**
	 * 警告提示对话框
	 * @param ctx
	 * @param doType true 移动应用false 卸载应用
	 */
	private void showWarningDialog(Context ctx,final boolean doType) {
		// Confirmation dialog shown before a root action: doType true leads to moveSoftwareThread,
		// false to doRootUninstall. Padding uses the display density, so 40 becomes 120 pixels at
		// density 3.0.
		float scale = ctx.getResources().getDisplayMetrics().density;
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);// 全局背景透明
		dialog.setContentView(R.layout.norootdialog_old);
		// control layout
		LinearLayout line1 = (LinearLayout) dialog
				.findViewById(R.id.noroot_lin1);
		LinearLayout line2 = (LinearLayout) dialog
				.findViewById(R.id.noroot_lin2);
		LinearLayout line3 = (LinearLayout) dialog
				.findViewById(R.id.noroot_lin3);
		// set image
		ImageView image = new ImageView(ctx);
		image.setBackgroundResource(R.drawable.norootimg);

		//setText
		String lable ;
		if (doType)
			lable = ctx.getString(R.string.dialog_move_info);
		else {
			lable = ctx.getString(R.string.dialog_uninstall_info);
		}
		SpannableString ss = new SpannableString(lable);
		try {
			// Under a Chinese locale, characters 3 to 7 of the message turn red because the span
			// end 8 is exclusive. If the string is shorter, setSpan throws and the empty catch
			// leaves the text uncolored.
			String localeCode = Locale.getDefault().getLanguage();
			if (localeCode.equals("zh")) {
				ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置前景色为红色   
			}
		} catch (Exception e) {
		}
		
		//设置文字
		TextView text = new TextView(ctx);
		text.setTextColor(Color.BLACK);
		text.setPadding((int) (40 * scale), 0, (int) (40 * scale), 0);
		text.setText(ss);

		//设置边界
		LinearLayout.LayoutParams imagelp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		TextView howImageView = new TextView(ctx);
		howImageView.setGravity(Gravity.CENTER);
		howImageView.setTextColor(Color.BLACK);
		howImageView.setBackgroundResource(R.drawable.howrootbg);
		// next
		howImageView.setText(R.string.next);
		LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// set button1
		flp.gravity = Gravity.BOTTOM;
		flp.setMargins(0, 0, 10, 0);
		// Both buttons share flp: aligned to the bottom with a 10 pixel right margin.
		howImageView.setLayoutParams(flp);

		TextView confirmbutton = new TextView(ctx);
		confirmbutton.setGravity(Gravity.CENTER);
		confirmbutton.setTextColor(Color.BLACK);
		confirmbutton.setBackgroundResource(R.drawable.confirmbg);
		confirmbutton.setText(R.string.back);
		confirmbutton.setLayoutParams(flp);
		line1.addView(image, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) imagelp));
		line2.addView(text, imagelp);

		line3.addView(howImageView);
		line3.addView(confirmbutton);

		/**
		 * addListener
		 */
		howImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next closes the dialog before the action starts, while Back only closes it.
				dialog.dismiss();
				if (doType) {
					// 移动
					moveSoftwareThread();
				} else {
					// 删除
					doRootUninstall();
				}
			}
		});
		confirmbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * 移动线程
	 */
	protected void moveSoftwareThread(){
		// With root, each internal app is moved to SD through Tools.onMoveApp with -movesd, 100 ms
		// apart. Successes are marked moved and on SD, and their addition to the SD list is
		// posted. The removeAll post follows all the add posts, so it strips exactly the moved
		// apps from the internal list by equals, and SOFTWARE_MOVE_END then redraws. Without root,
		// it walks the list backward, opens the system details screen for each entry whose
		// isMoved() is true and sets ismoved so onRestart reloads the page.
		new Thread(){
        	public void run() {
        		if (haveRoot) {
					if (software_memorys != null) {
						if (handler!= null) {
							handler.sendEmptyMessage(SOFTWARE_MOVE_START);
						}
						for (final AppMessage appMessage : software_memorys) {
							// An app whose move fails stays on the internal list, since only
							// successes reach software_sds before the removeAll.
							boolean result = Tools.onMoveApp(SoftwareAuxiliaryActivity.this, appMessage.getPkgName(), "-movesd");
							try {
								if (result) {
									appMessage.setMoved(true);
									appMessage.setSD(true);
									// 显示中的列表只在界面线程改动
									handler.post(new Runnable() {
										public void run() {
											addSoftwareSDS(appMessage);
										}
									});
								}
								Thread.sleep(100);
							} catch (Exception e) {}
						}
						handler.post(new Runnable() {
							public void run() {
								if (software_memorys!=null && software_sds!=null) {
									software_memorys.removeAll(software_sds);
								}
							}
						});
						if (handler!= null) {
							handler.sendEmptyMessage(SOFTWARE_MOVE_END);
						}
					}
					
				}else{
					if (software_memorys !=null && software_memorys.size()>0) {
						for (int i = software_memorys.size()-1; i >=0; i--) {
							AppMessage information = software_memorys.get(i);
							if (information.isMoved()) {
								Tools.showInstalledAppDetails(SoftwareAuxiliaryActivity.this, information.getPkgName());
								SoftwareAuxiliaryActivity.this.ismoved=true;
							}
						}
					}
				}
        	};
        }.start();
		
	}
	/**
	 * 移动到SD卡
	 */
	protected void moveSoftwaretoSD() {
		// The warning is needed only with root, and only when at least one internal app is neither
		// on SD nor marked moved. Without root, is stays false and moveSoftwareThread runs at
		// once. An empty or null list does nothing.
		if (software_memorys != null && !software_memorys.isEmpty()) {
			boolean is = false;
			for (AppMessage appMessage : software_memorys) {
				if (appMessage != null) {
					if (haveRoot) {
						if (!appMessage.isSD() && !appMessage.isMoved()) {
							is = true;
						}
					}
				}
			}
			if (is){
				showWarningDialog(this, true);
			}else {
				moveSoftwareThread();
			}
		}
	}
	/**
	 * 移动到内存
	 */
	protected void moveSDtoSoftware() {
		// Reverse of moveSoftwareThread for SD apps, using -movemem and no warning dialog. Root is
		// tested here with Tools.isRooted() when the thread runs, not with the haveRoot field. The
		// non-root branch opens the details screen for every SD app, not only moved ones.
		new Thread(){
        	public void run() {
        		if (Tools.isRooted()) {
					if (software_sds != null) {
						if (handler!= null) {
							handler.sendEmptyMessage(SOFTWARE_MOVE_START);
						}
						for (final AppMessage appMessage : software_sds) {
							boolean result = Tools.onMoveApp(SoftwareAuxiliaryActivity.this, appMessage.getPkgName(), "-movemem");
							try {
								if (result)
									handler.post(new Runnable() {
										public void run() {
											addSoftwareMemorys(appMessage);
										}
									});
								Thread.sleep(100);
							} catch (Exception e) {}
						}
						handler.post(new Runnable() {
							public void run() {
								if (software_sds!=null && software_memorys!=null) {
									software_sds.removeAll(software_memorys);
								}
							}
						});
						if (handler!= null) {
							handler.sendEmptyMessage(SOFTWARE_MOVE_END);
						}
					}
					
				}else{
					if (software_sds !=null && software_sds.size()>0) {
						for (int i = software_sds.size()-1; i >=0; i--) {
							AppMessage information = software_sds.get(i);
							Tools.showInstalledAppDetails(SoftwareAuxiliaryActivity.this, information.getPkgName());
							SoftwareAuxiliaryActivity.this.ismoved=true;
						}
					}
				}
        	};
        }.start();
	}

	/**
	 * ScrollLayout calls this when the visible page changes. It highlights the matching tab with
	 * software_topbtn_bg and dark text and clears the other two. It loads the page data only while
	 * that page's adapter field is null, so returning to a loaded page does not reload it; the
	 * move page reloads if either of its two adapters is missing.
	 */
	@Override
	public void onViewChange(int curScreen) {
		switch (curScreen) {
		case 0:
			if (software_uninstall != null) {
				software_uninstall.setBackgroundResource(R.drawable.software_topbtn_bg);
				software_uninstall.setTextColor(Color.parseColor("#515151"));
			}
			if (software_move != null) {
				software_move.setBackgroundDrawable(null);
				software_move.setTextColor(Color.WHITE);
			}
			if (software_install != null) {
				software_install.setBackgroundDrawable(null);
				software_install.setTextColor(Color.WHITE);
			}
			if (uninstallAdapter == null) {
				getUninstallData();
			}
			
			break;
		case 1:
			if (software_uninstall != null) {
				software_uninstall.setBackgroundDrawable(null);
				software_uninstall.setTextColor(Color.WHITE);
			}
			if (software_move != null) {
				software_move.setBackgroundResource(R.drawable.software_topbtn_bg);
				software_move.setTextColor(Color.parseColor("#515151"));
			}
			if (software_install != null) {
				software_install.setBackgroundDrawable(null);
				software_install.setTextColor(Color.WHITE);
			}
			if (softwareSDAdapter == null ||
					softwareMemoryAdapter== null) {
				getSoftwareMove();
			}
			break;
		case 2:
			if (software_uninstall != null) {
				software_uninstall.setBackgroundDrawable(null);
				software_uninstall.setTextColor(Color.WHITE);
			}
			if (software_move != null) {
				software_move.setBackgroundDrawable(null);
				software_move.setTextColor(Color.WHITE);
			}
			if (software_install != null) {
				software_install.setBackgroundResource(R.drawable.software_topbtn_bg);
				software_install.setTextColor(Color.parseColor("#515151"));
			}
			if (softwareInstallAdapter == null) {
				getSoftwareInstall();
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * remove 当前先择的item
	 * @param appInfo
	 */
	protected synchronized void removeList(AppMessage appInfo) {
		// Removes one selection and then pauses 2 seconds while holding the activity's monitor,
		// which blocks every other synchronized method here for that time.
		if (selectedApps != null) {
			selectedApps.remove(appInfo);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否应用是否存在
	 * 
	 * @param packageName
	 * @return
	 */
	protected boolean isAppExist(String packageName) {
		// A null or empty name counts as missing; otherwise the PackageManager lookup decides, and
		// NameNotFoundException means the package is not installed.
		boolean result = true;
		if (packageName == null || packageName.equals("")) {
			result = false;
		} else {
			try {
				getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Truncates rather than rounds, cutting the float's string form two characters past the dot.
	 * Bytes are divided by 1024 until the value is at most 1024: 1536 gives 1.5KB, and 2,500,000
	 * gives 2441.4 KB, then 2.3841858 MB, cut to 2.38MB. Above 1024 MB the GB branch divides once
	 * more.
	 */
	protected String getAppSize(long totalSize) {
		String appSize;
		float tem = totalSize / 1024f;
		if (tem <= 1024) {
			String text = tem + "";
			int position = text.indexOf(".");
			if (position != -1) {
				int length = text.length();
				if (length <= position + 3) {
					appSize = text.substring(0, length) + "KB";
				} else {
					appSize = text.substring(0, position + 3) + "KB";
				}
			} else {
				appSize = tem + "KB";
			}

		} else {
			tem = tem / 1024f;
			if (tem <= 1024) {
				String text = tem + "";
				int position = text.indexOf(".");
				int length = text.length();
				if (length <= position + 3) {
					appSize = text.substring(0, length) + "MB";
				} else {
					appSize = text.substring(0, position + 3) + "MB";
				}
			} else {
				String text = tem / 1024f + "";
				int position = text.indexOf(".");
				int length = text.length();
				if (length <= position + 3) {
					appSize = text.substring(0, length) + "GB";
				} else {
					appSize = text.substring(0, position + 3) + "GB";
				}
			}
		}
		return appSize;
	}
	
	/**
	 * 去掉选择应用程序
	 */
	public synchronized void removeAppItemSelected(
			AppMessage appMessage) {
		// Clears the selection mark on both the passed app and the apps entry at its position, so
		// appMessage.position must be a valid index into apps. Returns early for a null or
		// uninstalled app. A selected entry is matched by position, but the removal itself uses
		// equals on the passed object.
		if (selectedApps == null) {
			selectedApps = new ArrayList<AppMessage>();
		}
		if (appMessage == null || !isAppExist(appMessage.pkgName)) {
			return;
		}
		for (AppMessage app : selectedApps) {
			if (app.position == appMessage.position) {
				appMessage.isSelected = false;
				if (selectedApps.contains(appMessage)) {
					selectedApps.remove(appMessage);
				}
				break;
			}
		}
		AppMessage srcAppMessage = apps.get(appMessage.position);
		if (srcAppMessage != null) {
			apps.get(appMessage.position).isSelected = false;
		}
	}
	
	/**
	 * 添加选择的应用程序
	 */
	public synchronized void addAppItemSelected(
			AppMessage appMessage) {
		// Marks and records the app without checking whether it is already selected, so calling it
		// twice stores it twice. It also needs a valid position into apps.
		if (appMessage == null || !isAppExist(appMessage.pkgName)) {
			return;
		}
		appMessage.isSelected = true;
		selectedApps.add(appMessage);
		AppMessage app = apps.get(appMessage.position);
		if (app != null) {
			apps.get(appMessage.position).isSelected = true;
		}
	}
	/**
	 * 添加安装app列表
	 */
	public synchronized void addSelectedApks(ApkMessage apkMessage) {
		// Appends without a duplicate check; a null APK is ignored.
		if (apkMessage == null || selectedApks == null) {
			return;
		}
		selectedApks.add(apkMessage);
	}
	/**
	 * 移除安装app列表
	 */
	public synchronized void removeSelectedApks(ApkMessage apkMessage) {
		// Removes every selected APK with the same package name, not just the passed object.
		// iterator.remove lets the loop delete without a ConcurrentModificationException.
		if (apkMessage == null || selectedApks.isEmpty()) {
			return;
		}
		for (Iterator<ApkMessage> iterator = selectedApks.iterator(); iterator
				.hasNext();) {
			ApkMessage mge = iterator.next();
			if (mge.getPackageName().equals(apkMessage.getPackageName())) {
				iterator.remove();
			}
		}

	}

	/**
	 * root权限下卸载选中的应用
	 */
	private void doRootUninstall() {
		// Runs the root uninstall of every selected app on a worker thread. The start message
		// shows progress, Tools.onUninstallApp removes each package and the app leaves apps by
		// equals. The selection is then cleared and the subclass loader is called from this same
		// worker thread. isUninstalled is set so onRestart also reloads the page.
		new Thread(){
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(UNINSTALL_PAGE_START);
				}
				isUninstalled = true;
				for (AppMessage appMessage : selectedApps) {
					Tools.onUninstallApp(getApplicationContext(), appMessage.getPkgName());
					try {
						if (apps != null && !apps.isEmpty()) {
							apps.remove(appMessage);
						}
					} catch (Exception e) {}
				}
				selectedApps.clear();
				getUninstallData();
			};
		}.start();
	}

	/**
	 * 卸载选中的应用，没有root时调用系统卸载界面
	 */
	protected void toUninstall() {
		if (selectedApps != null && !selectedApps.isEmpty()) {
			// Remembers the scroll position so UNINSTALL_PAGE_END can return to it;
			// uninstallListView has to be set before this line runs.
			lastSelect = uninstallListView.getFirstVisiblePosition() + 1;
			// Without root, only the first selected app that is still installed goes to the system
			// uninstall screen; the removal receiver starts the others one by one.
			if (!haveRoot) {
				String packageName = null;
				for (AppMessage appMessage : selectedApps) {
					if (appMessage != null && isAppExist(appMessage.pkgName)) {
						packageName = appMessage.pkgName;
						break;
					}
				}
				Uri packageURI = Uri.parse("package:" + packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				startActivity(uninstallIntent);
				return;
			}
			// With root, any system app in the selection brings up the warning dialog first, while
			// user apps alone are uninstalled at once.
			boolean haveSystemApp = false;
			for (AppMessage appMessage : selectedApps) {
				if (appMessage != null && appMessage.isSystemApp()) {
					haveSystemApp = true;
				}
			}
			if (haveSystemApp) {
				showWarningDialog(this, false);
			} else {
				doRootUninstall();
			}
		}
	}

	/**
	 * 卸载结束之后的广播
	 */
	private class PackageUninstalledReceiver extends BroadcastReceiver {
		/**
		 * Chains non-root uninstalls. Each removal broadcast drops the matching app from apps and
		 * selectedApps and marks the page for reload. It then opens the system uninstall screen
		 * for the new first selected app, and repeats until the selection is empty.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) {
				return;
			}
			// The data string has the form package:<name>, which deleteSelectedApp compares
			// against.
			final String packageUninstalledName = intent.getDataString();
			String action = intent.getAction();
			// 监听到卸载广播之后，从选中列表中删除该应用，并开始下一个卸载
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// 没有选中要卸载的程序，则退出方法
				if (selectedApps == null || selectedApps.isEmpty()) {
					return;
				}
				deleteSelectedApp(packageUninstalledName);
				isUninstalled = true;
				try {
					if (selectedApps.size() > 0) {
						AppMessage appMessage = selectedApps.get(0);
						if (appMessage != null) {
							String packageName = appMessage.pkgName;
							Uri packageURI = Uri.parse("package:" + packageName);
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
							startActivity(uninstallIntent);
						}
					}
				} catch (Exception e) {
				}
			}

		}

		/**
		 * Only the first match is removed; the break right after the removal means the iterator is
		 * not advanced on the changed list.
		 */
		private void deleteSelectedApp(String packageUninstalledName) {
			if (selectedApps == null || selectedApps.isEmpty()) {
				return;
			}

			for (Iterator<AppMessage> iterator = selectedApps.iterator(); iterator
					.hasNext();) {
				AppMessage appMessage = iterator.next();
				String name = "package:" + appMessage.pkgName;
				if (name.equals(packageUninstalledName)) {
					if (apps != null && !apps.isEmpty()) {
						// 按对象删除，位置在前一次删除后已改变
						apps.remove(appMessage);
					}
					selectedApps.remove(appMessage);
					break;
				}
			}
		}
	}

	/**
	 * 安装软件
	 */
	private class PackageInstalledReceiver extends BroadcastReceiver {
		/**
		 * Chains installs: after each package-added broadcast it drops the finished APK from the
		 * selection and opens the installer for the new first entry.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) {
				return;
			}
			final String packageInstalledName = intent.getDataString();
			String action = intent.getAction();
			// 监听到安装广播之后，从选中列表中去掉该安装包，并开始下一个安装
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// 没有选中要安装的安装包，则退出方法
				if (selectedApks == null || selectedApks.isEmpty()) {
					return;
				}
				isinstalled =true;
				deleteSelectedApp(packageInstalledName);
				// The new first entry is the next APK, since deleteSelectedApp has just removed
				// one.
				if (selectedApks.size()>0) {
					ApkMessage apk = selectedApks.get(0);
					String filename = apk.getApkPath();
					Intent intent1 = new Intent("android.intent.action.VIEW");
					intent1.setDataAndType(Uri.fromFile(new File(filename)),
							"application/vnd.android.package-archive");
					startActivity(intent1);
				}
			}
		}

		/**
		 * Returns at once for an empty selection or a missing data string; the prefix strip turns
		 * package:com.x.y into com.x.y.
		 */
		private void deleteSelectedApp(String packageInstalledName) {
			if (selectedApks == null 
					|| selectedApks.isEmpty() 
					|| TextUtils.isEmpty(packageInstalledName)) {
				return;
			}
			//去掉package: 前缀
			String pkgName = packageInstalledName.substring("package:".length());
			// 只处理第一个非空的选中安装包
			for (Iterator<ApkMessage> iterator = selectedApks.iterator(); iterator
					.hasNext();) {
				ApkMessage apkMessage = iterator.next();
				if (apkMessage == null) {
					continue;
				}
				// Whether or not the package matches, the entry is unselected and removed below,
				// and the break stops the loop before the iterator sees the changed list.
				if (pkgName.equals(apkMessage.getPackageName())) {
					// An APK that was listed as not installed moves from uninstallList to
					// installList.
					if (apkMessage.isInstall == false) {
						try {
							uninstallList.remove(apkMessage);
							installList.add(apkMessage);
						} catch (Exception e) {
						}
					} 
				}
				apkMessage.setSelected(false);
				removeSelectedApks(apkMessage);
				break;
			}
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returning from the system installer, uninstaller or details screens restarts the activity.
	 * Each flag set by those paths triggers its page loader once and is then reset.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isinstalled) {
			getSoftwareInstall();
			isinstalled =false;
		}
		if (isUninstalled) {
			isUninstalled = false;
			getUninstallData();
		}
		if (ismoved) {
			ismoved =false;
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
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
	 * and the catch absorbs it. The null check skips the uninstall receiver, which is not created
	 * when root was found.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			//取消广播响应
			if (uninstalledReceiver != null) {
				unregisterReceiver(uninstalledReceiver);
			}
			if (installedReceiver != null) {
				unregisterReceiver(installedReceiver);
			}
		} catch (Exception e) {
		}
	}


	

	
	/**
	 * 获取安装包
	 */
	abstract void getSoftwareInstall();
	/**
	 * 获取转移应用
	 */
	abstract  void getSoftwareMove();
	/**
	 * 获取卸载应用
	 */
	abstract  void getUninstallData();
	
	
	
}
