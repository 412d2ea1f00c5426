/*
 * Hosts a three-page software manager: page 0 lists installed apps for uninstalling, page 1 lists
 * apps to move between internal storage and the SD card, and page 2 lists APK files to install or
 * delete. Subclasses supply the three loaders, which fill the shared lists (apps,
 * software_memorys, software_sds, uninstallList, installList) and post message codes to handler.
 * The handler runs on the main thread and rebinds adapters, labels and spinners. The selection
 * lists selectedApps and selectedApks drive the action buttons, and package added or removed
 * broadcasts move on to the next selected item one at a time. The root flag decides whether
 * uninstalls and moves run through Tools in background threads or through system screens, and
 * onRestart reloads whichever pages were flagged before leaving for those screens.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.adapter.ApkGridAdapterNew;
import com.brarelix.MobileAcceleration_V5.adapter.GridAdapterNew;
import com.brarelix.MobileAcceleration_V5.adapter.SoftwareInstallAdapterNew;
import com.brarelix.MobileAcceleration_V5.adapter.SoftwareSDAdapterNew;
import com.brarelix.MobileAcceleration_V5.adapter.UninstallAdapterNew;
import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.model.PkgSizeUpdaterThread;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout.ScrollLayoutChange;
import com.brarelix.SystemOptimizer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is the click listener for every tab and action button and the ScrollLayout
 * page-change callback, so both onClick and onViewChange use the page indices 0, 1 and 2 set by
 * the order in which initView inflates the pages.
 */
abstract public class SoftwareManagerActivityNew extends Activity implements OnClickListener, ScrollLayoutChange {
	/**
	 * Starts at 111, which equals SOFTWARE_INSTALL_PAGE_START (0x6f = 6*16+15). onViewChange
	 * reloads the install page only while this still holds that value, and the first
	 * SOFTWARE_INSTALL_PAGE_RUNNING message overwrites it, so the loader is retried on each visit
	 * until at least one APK has been reported.
	 */
	private int mGetApks = 111;
	/**
	 * Installed apps on the uninstall page; AppMessage.position is used as an index into this list
	 * by the selection methods, so positions must match list order.
	 */
	protected ArrayList<AppMessage> apps;
	/**
	 * Apps ticked for uninstall; toUninstall, doRootUninstallThread and PackageUninstalledReceiver
	 * consume it from the front.
	 */
	protected ArrayList<AppMessage> selectedApps = new ArrayList<AppMessage>();
	/**
	 * Ticked APK files; entry 0 is the one handed to the system installer next, by toInstall and
	 * by PackageInstalledReceiver.
	 */
	protected ArrayList<ApkMessage> selectedApks = new ArrayList<ApkMessage>();
	/**
	 * APKs whose isInstall flag is false go here and those with true go to installList; both are
	 * filled by the RUNNING handler case and the add methods, and trimmed by DeleteApkThread.
	 */
	protected ArrayList<ApkMessage> uninstallList;
	protected ArrayList<ApkMessage> installList;

	protected Button software_uninstall;
	protected Button software_move;
	protected Button software_install;
	protected Button uninstall_btn;
	protected TextView software_uninstall_apps;
	protected TextView software_uninstall_sizes;

	protected ScrollLayout scrolllayout;

	private View layout_move_list;
	private View tv_not_move;
	protected Button softwaremove_memory_btn;
	protected Button softwaremove_sd_btn;
	
	/**
	 * Each page has two adapters over the same data; the mUninstallGrid and mInstallGrid flags
	 * pick which one is bound to the page's ListView.
	 */
	protected GridAdapterNew uninstallGridAdapter;
	protected UninstallAdapterNew uninstallAdapter;
	protected ApkGridAdapterNew apkAdapter;
	protected SoftwareInstallAdapterNew softwareInstallAdapter;
	protected SoftwareSDAdapterNew softwareMemoryAdapter;
	protected SoftwareSDAdapterNew softwareSDAdapter;
	/**
	 * True means the grid adapter is bound; btn_setting flips it and onViewChange picks the
	 * matching icon from it.
	 */
	private boolean mUninstallGrid = true;
	private boolean mInstallGrid = true;

	protected ListView softwaremove_sd_list;
	protected ListView softwaremove_memory_list;
	protected ListView software_install_list;
	protected TextView mobile_sd_sizes;
	protected TextView mobile_memory_sizes;
	protected TextView uninstall_internal_rom_lable;
	protected TextView uninstall_sd_card_label;
	protected Button sofwware_install_btn;
	protected Button sofwware_install_delete_btn;
	/**
	 * Message codes for handler; only their distinctness matters, and the public ones can be
	 * posted from outside this class.
	 */
	protected static final int UNINSTALL_PAGE_START = 0x69;
	protected static final int CHANGE_UNINSTALL_APP_SIZE = 0x63;
	protected static final int UNINSTALL_PAGE_END = 0x7b;
	protected static final int SOFTWARE_MOVE_PAGE_START = 0x6c;
	protected static final int SOFTWARE_MOVE_PAGE = 0x66;
	public static final int SOFTWARE_MOVE_START = 0x75;
	protected static final int SOFTWARE_MOVE_ING = 0x93;
	public static final int SOFTWARE_MOVE_END = 0x78;
	public static final int REFRESH_INSTALL = 0x96;
	public static final int REFRESH_LOCAL_APKS = 0x87;
	protected static final int SOFTWARE_MOVE_PAGE_END = 0x7e;
	protected static final int SOFTWARE_INSTALL_PAGE_START = 0x6f;
	protected static final int SOFTWARE_INSTALL_PAGE_END = 0x72;
	public static final int REFRESH_UNINSTALL = 0x99;
	protected static final int SOFTWARE_INSTALL_PAGE_RUNNING = 0x81;
	protected static final int CHANGE_MEMORY_APP_SIZE = 0x8d;
	protected static final int CHANGE_SDCARD_APP_SIZE = 0x90;
	public static final int SHOW_NOT_MOVE_DIALOG = 0x8a;
	public static final int SOFTWARE_NOT_MOVE = 0x84;
	/**
	 * The removal receiver stays null on rooted devices, which is why onDestroy checks it before
	 * unregistering.
	 */
	protected PackageUninstalledReceiver uninstalledReceiver;
	protected PackageInstalledReceiver installedReceiver;
	private RelativeLayout rl_move_view;
	private View move_view;
	/**
	 * Used to size the tab indicator to a third of the screen width.
	 */
	private int screenWidth;
	/**
	 * Current left offset of the indicator; each page change animates from here to the new tab's
	 * left and then stores that left.
	 */
	int startX;
	int endX;
	/**
	 * These flags are set before handing control to a system screen; onRestart reads and clears
	 * them to decide which pages to reload.
	 */
	protected boolean isinstalled;
	protected boolean isUninstalled;
	protected View appmove_loading_progressBar;
	protected View install_loading_progressBar;
	protected View uninstall_loading_progressBar;
	protected TextView tv_noapp_lable1;
	protected TextView tv_noapp_lable2;
	protected View tv_not_install;
	protected View frame_move_content;
	protected View ly_install_content;
	protected View ly_install_bottom;
	/**
	 * Running byte total of listed APK files: raised by addApksList before each RUNNING message
	 * and lowered by DeleteApkThread, then shown through getAppSize.
	 */
	protected long software_uninstallSizes;
	protected TextView uninstall_list_apps;
	protected TextView uninstall_list_allsizes;
	protected ListView uninstallListView;
	public ArrayList<AppMessage> software_memorys;
	public ArrayList<AppMessage> software_sds;
	/**
	 * Count of APKs in both lists combined, recomputed in the RUNNING and REFRESH_LOCAL_APKS
	 * cases.
	 */
	public int software_uninstallApps;
	private Dialog pbdialog;
	private ProgressBar pb_move;
	/**
	 * Set by the progress dialog's dismiss listener; the move loops check it before each app, so
	 * closing the dialog skips the remaining moves.
	 */
	private boolean workCancel = false;
	public boolean ismoved = false;
	public boolean isRootMoved = false;
	/**
	 * Set once in onCreate from Tools.hasRootAccess and read by the move and uninstall paths.
	 */
	public boolean haveRoot = false;
	public int lastSelect = 0;
	private TextView tv_dialog_bottom_curr;
	private TextView tv_dialog_bottom_total;
	private TextView tv_dialog_content;
	private View btn_setting;
	private boolean isShowDialog = true;
	/**
	 * A new size updater is created each time the uninstall page finishes loading; this field
	 * holds the latest one.
	 */
	PkgSizeUpdaterThread mPkgSizeUpdaterThread = null;
	doRootUninstallThread mDoRootUninstallThread = null;

	/**
	 * setTheme comes before super.onCreate, and requestWindowFeature before setContentView,
	 * because Android only accepts window features before content is added; setFeatureInt then
	 * fills the custom title with layout_title.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.software_manager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_title);

		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title bar's extra button toggles grid and list view on pages 0 and 2; it stays
		// invisible until those pages have data.
		btn_setting = findViewById(R.id.btn_flow_setting);
		btn_setting.setBackgroundResource(R.drawable.btn_soft_list);
		btn_setting.setVisibility(View.INVISIBLE);
		btn_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On page 0 the adapter swap is followed by notifyDataSetChanged, and the icon is
				// set to match the mode now in use.
				if (scrolllayout.getCurScreen() == 0) {
					btn_setting.setVisibility(View.VISIBLE);
					if (mUninstallGrid) {
						mUninstallGrid = false;
						uninstallListView.setAdapter(uninstallAdapter);
						uninstallAdapter.notifyDataSetChanged();
						btn_setting
								.setBackgroundResource(R.drawable.btn_soft_list);
					} else {
						mUninstallGrid = true;
						uninstallListView.setAdapter(uninstallGridAdapter);
						uninstallGridAdapter.notifyDataSetChanged();
						btn_setting
								.setBackgroundResource(R.drawable.btn_soft_grid);
					}
				}
				if (scrolllayout.getCurScreen() == 1) {
					btn_setting.setVisibility(View.INVISIBLE);
				}
				// Page 2 toggles between apkAdapter (grid) and softwareInstallAdapter (list) the
				// same way.
				if (scrolllayout.getCurScreen() == 2) {
					btn_setting.setVisibility(View.VISIBLE);
					if (mInstallGrid) {
						mInstallGrid = false;
						software_install_list
								.setAdapter(softwareInstallAdapter);
						softwareInstallAdapter.notifyDataSetChanged();
						btn_setting
								.setBackgroundResource(R.drawable.btn_soft_list);
					} else {
						mInstallGrid = true;
						software_install_list.setAdapter(apkAdapter);
						apkAdapter.notifyDataSetChanged();
						btn_setting
								.setBackgroundResource(R.drawable.btn_soft_grid);
					}
				}
			}
		});
		// 进度框
		pbdialog = new Dialog(SoftwareManagerActivityNew.this);
		pbdialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				workCancel = true;
			}
		});
		// The title feature has to be dropped before setContentView, and the decor background is
		// cleared so the progressdialog layout draws its own frame.
		pbdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pbdialog.getWindow().getDecorView().setBackgroundDrawable(null);
		pbdialog.setContentView(R.layout.progressdialog);
		pb_move = (ProgressBar) pbdialog.findViewById(R.id.pb_move);
		tv_dialog_bottom_curr = (TextView) pbdialog
				.findViewById(R.id.tv_dialog_bottom_curr);
		tv_dialog_bottom_total = (TextView) pbdialog
				.findViewById(R.id.tv_dialog_bottom_total);
		tv_dialog_content = (TextView) pbdialog
				.findViewById(R.id.tv_dialog_content);
		// 进度框取消
		View btn_dialog_cancel = pbdialog.findViewById(R.id.btn_dialog_cancel);
		// Dialog.cancel also dismisses, so this button reaches the dismiss listener and stops the
		// running move loop.
		btn_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pbdialog != null) {
					pbdialog.cancel();
				}

			}
		});
		// Without root, uninstalls go through the system uninstaller one app at a time, so this
		// receiver is needed to launch the next one; with root the uninstall thread does all of
		// them and no receiver is registered.
		if (!Tools.hasRootAccess(SoftwareManagerActivityNew.this)) {
			uninstalledReceiver = new PackageUninstalledReceiver();
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry a "package:" URI, so the filter must declare that scheme or
			// it would match no such intent.
			intentFilter.addDataScheme("package");
			this.registerReceiver(uninstalledReceiver, intentFilter);
		} else {
			haveRoot = true;
		}
		// The install receiver is registered on every device because installs go through the
		// system installer whether or not root is available.
		installedReceiver = new PackageInstalledReceiver();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addDataScheme("package");
		this.registerReceiver(installedReceiver, intentFilter);
		// Views are built after the receivers exist, so a broadcast can arrive before any list is
		// loaded; the receivers return early while nothing is selected.
		initView();
	}

	/**
	 * Builds the tab indicator, wires the three tab buttons and inflates the uninstall, move and
	 * install pages into scrolllayout in that order, which fixes them as screens 0, 1 and 2. Each
	 * lookup is type-checked, so a missing view leaves its field null, and the handler checks most
	 * fields for null before using them.
	 */
	private void initView() {
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		rl_move_view = (RelativeLayout) findViewById(R.id.rl_move_view);
		move_view = new View(this);
		move_view.setBackgroundColor(Color.parseColor("#4ec9e1"));
		// The bar is a third of the screen wide and 10 px high, for example 240 px on a 720 px
		// screen; the rule value -1 is RelativeLayout.TRUE, pinning it to the bottom.
		LayoutParams param = new LayoutParams(screenWidth / 3, 10);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		rl_move_view.addView(move_view, param);
		View uninstallButtonView = findViewById(R.id.software_uninstall);

		if (uninstallButtonView != null && uninstallButtonView instanceof Button) {
			this.software_uninstall = (Button) uninstallButtonView;
			this.software_uninstall.setOnClickListener(this);
		}

		View moveButtonView = findViewById(R.id.software_move);
		if (moveButtonView != null && moveButtonView instanceof Button) {
			this.software_move = (Button) moveButtonView;
			this.software_move.setOnClickListener(this);
		}

		View installButtonView = findViewById(R.id.software_install);
		if (installButtonView != null && installButtonView instanceof Button) {
			this.software_install = (Button) installButtonView;
			this.software_install.setOnClickListener(this);
		}

		View scrollLayoutView = findViewById(R.id.scrolllayout);
		if (scrollLayoutView != null
				&& scrollLayoutView instanceof ScrollLayout) {
			this.scrolllayout = (ScrollLayout) scrollLayoutView;
			scrolllayout.setOnViewChangeListener(this);
		}

		// Inflated with a null parent because scrolllayout.addView attaches it; the same holds for
		// the other two pages.
		View uninstallLayout = getLayoutInflater().inflate(
				R.layout.uninstall_list, null);
		if (uninstallLayout != null && scrolllayout != null) {
			scrolllayout.addView(uninstallLayout);
			uninstall_loading_progressBar = uninstallLayout
					.findViewById(R.id.uninstall_loading_progressBar);
			View appsListView = uninstallLayout.findViewById(R.id.apps_list);
			if (appsListView != null && appsListView instanceof ListView) {
				uninstallListView = (ListView) appsListView;
			}

			View uninstallBtnView = uninstallLayout
					.findViewById(R.id.uninstall_btn);
			if (uninstallBtnView != null && uninstallBtnView instanceof Button) {
				uninstall_btn = (Button) uninstallBtnView;
				uninstall_btn.setOnClickListener(this);
			}

			View uninstallListAppsView = uninstallLayout
					.findViewById(R.id.uninstall_list_apps);
			if (uninstallListAppsView != null
					&& uninstallListAppsView instanceof TextView) {
				uninstall_list_apps = (TextView) uninstallListAppsView;
			}

			View uninstallListAllSizesView = uninstallLayout
					.findViewById(R.id.uninstall_list_allsizes);
			if (uninstallListAllSizesView != null
					&& uninstallListAllSizesView instanceof TextView) {
				uninstall_list_allsizes = (TextView) uninstallListAllSizesView;
			}
		}

		View moveLayout = getLayoutInflater()
				.inflate(R.layout.software_move, null);
		if (moveLayout != null && scrolllayout != null) {
			scrolllayout.addView(moveLayout);
			appmove_loading_progressBar = moveLayout
					.findViewById(R.id.appmove_loading_progressBar);
			frame_move_content = moveLayout
					.findViewById(R.id.frame_move_content);
			tv_not_move = moveLayout.findViewById(R.id.tv_not_move);
			layout_move_list = moveLayout.findViewById(R.id.layout_move_list);

			tv_noapp_lable1 = (TextView) moveLayout
					.findViewById(R.id.tv_noapp_lable1);
			tv_noapp_lable2 = (TextView) moveLayout
					.findViewById(R.id.tv_noapp_lable2);
			View moveMemoryListView = moveLayout
					.findViewById(R.id.softwaremove_memory_list);
			if (moveMemoryListView != null
					&& moveMemoryListView instanceof ListView) {
				softwaremove_memory_list = (ListView) moveMemoryListView;
			}

			View moveSdListView = moveLayout
					.findViewById(R.id.softwaremove_sd_list);
			if (moveSdListView != null && moveSdListView instanceof ListView) {
				softwaremove_sd_list = (ListView) moveSdListView;
			}

			View moveMemoryBtnView = moveLayout
					.findViewById(R.id.softwaremove_memory_btn);
			if (moveMemoryBtnView != null
					&& moveMemoryBtnView instanceof Button) {
				softwaremove_memory_btn = (Button) moveMemoryBtnView;
				softwaremove_memory_btn.setOnClickListener(this);
			}

			View moveSdBtnView = moveLayout
					.findViewById(R.id.softwaremove_sd_btn);
			if (moveSdBtnView != null && moveSdBtnView instanceof Button) {
				softwaremove_sd_btn = (Button) moveSdBtnView;
				softwaremove_sd_btn.setOnClickListener(this);
			}

			View mobileMemorySizesView = moveLayout
					.findViewById(R.id.mobile_memory_sizes);
			if (mobileMemorySizesView != null
					&& mobileMemorySizesView instanceof TextView) {
				mobile_memory_sizes = (TextView) mobileMemorySizesView;
			}

			View mobileSdSizesView = moveLayout
					.findViewById(R.id.mobile_sd_sizes);
			if (mobileSdSizesView != null
					&& mobileSdSizesView instanceof TextView) {
				mobile_sd_sizes = (TextView) mobileSdSizesView;
			}
			
			View internalRomLabelView = moveLayout.findViewById(R.id.uninstall_internal_rom_lable);
			if(internalRomLabelView != null && internalRomLabelView instanceof TextView) {
				uninstall_internal_rom_lable = (TextView) internalRomLabelView;
			}
			
			View sdCardLabelView = moveLayout.findViewById(R.id.uninstall_sd_card_label);
			if(sdCardLabelView != null && sdCardLabelView instanceof TextView) {
				uninstall_sd_card_label = (TextView) sdCardLabelView;
			}
		}

		View installLayout = getLayoutInflater().inflate(
				R.layout.software_install, null);

		if (installLayout != null && scrolllayout != null) {
			scrolllayout.addView(installLayout);
			install_loading_progressBar = installLayout
					.findViewById(R.id.install_loading_progressBar);
			ly_install_content = installLayout
					.findViewById(R.id.ly_install_content);
			tv_not_install = installLayout.findViewById(R.id.tv_not_install);
			ly_install_bottom = installLayout
					.findViewById(R.id.ly_install_bottom);
			View installListView = installLayout
					.findViewById(R.id.software_install_list);
			if (installListView != null && installListView instanceof ListView) {
				software_install_list = (ListView) installListView;
			}

			View installBtnView = installLayout
					.findViewById(R.id.sofwware_install_btn);
			if (installBtnView != null && installBtnView instanceof Button) {
				sofwware_install_btn = (Button) installBtnView;
				sofwware_install_btn.setOnClickListener(this);
			}

			View installDeleteBtnView = installLayout
					.findViewById(R.id.sofwware_install_delete_btn);
			if (installDeleteBtnView != null
					&& installDeleteBtnView instanceof Button) {
				sofwware_install_delete_btn = (Button) installDeleteBtnView;
				sofwware_install_delete_btn.setOnClickListener(this);
			}

			View uninstallAppsView = installLayout
					.findViewById(R.id.software_uninstall_apps);
			if (uninstallAppsView != null
					&& uninstallAppsView instanceof TextView) {
				software_uninstall_apps = (TextView) uninstallAppsView;
			}

			View uninstallSizesView = installLayout
					.findViewById(R.id.software_uninstall_sizes);
			if (uninstallSizesView != null
					&& uninstallSizesView instanceof TextView) {
				software_uninstall_sizes = (TextView) uninstallSizesView;
			}
		}

		// Opens on the uninstall page.
		if (scrolllayout != null) {
			scrolllayout.snapToScreen(0);
		}
	}

	/**
	 * Puts user apps before system apps and returns 0 for any two apps of the same kind;
	 * Collections.sort is stable, so [sysA, userB, userC] becomes [userB, userC, sysA].
	 */
	public void sortSystemApp(List<AppMessage> list) {
		Collections.sort(list, new Comparator<AppMessage>() {

			@Override
			public int compare(AppMessage object1, AppMessage object2) {
				int result = 0;

				if (object1.isSystemApp() && !object2.isSystemApp()) {
					result = 1;
				}

				if (object1.isSystemApp() && object2.isSystemApp()) {
					result = 0;
				}

				if (!object1.isSystemApp() && object2.isSystemApp()) {
					result = -1;
				}

				return result;
			}
		});
	}

	/**
	 * Created without a Looper argument at field initialisation, so it is bound to the main
	 * thread; every view change made for background work goes through here.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String title = null;
			String temp;
			switch (msg.what) {
			// Posted by the size updater thread as sizes arrive; the total is re-summed over apps
			// each time, e.g. 1,048,576 + 2,097,152 + 524,288 bytes gives 3,670,016 bytes before
			// the system Formatter renders it.
			case CHANGE_UNINSTALL_APP_SIZE:
				if (uninstallAdapter != null) {
					uninstallAdapter.notifyDataSetChanged();
				}

				if (uninstall_list_allsizes != null && apps != null) {
					long totalSize = 0;
					for (AppMessage app : apps) {
						totalSize += app.appSize;
					}
					uninstall_list_allsizes.setText(Formatter.formatFileSize(
							getApplicationContext(), totalSize));
				}
				break;
			// Hides the list behind the spinner while the uninstall data is reloaded.
			case UNINSTALL_PAGE_START:
				if (uninstall_loading_progressBar != null) {
					uninstall_loading_progressBar.setVisibility(View.VISIBLE);
				}
				
				if(uninstallListView != null){
					uninstallListView.setVisibility(View.INVISIBLE);
				}
				break;
			// Both adapters get the new list so the toggle can switch views without reloading. A
			// size thread is then started that reports back through CHANGE_UNINSTALL_APP_SIZE, and
			// the adapter for the current mode is rebound.
			case UNINSTALL_PAGE_END:
				if (uninstall_list_apps != null && apps != null) {
					uninstall_list_apps.setText(" " + apps.size());
				}
				
				if (uninstallAdapter != null) {
					uninstallAdapter.setData(apps);
				}

				if (uninstallGridAdapter != null) {
					uninstallGridAdapter.setData(apps);
				}
				
				mPkgSizeUpdaterThread = new PkgSizeUpdaterThread(
						SoftwareManagerActivityNew.this, apps, handler,
						CHANGE_UNINSTALL_APP_SIZE);
				mPkgSizeUpdaterThread.start();
				if (uninstall_loading_progressBar != null) {
					uninstall_loading_progressBar.setVisibility(View.INVISIBLE);
				}
                uninstallListView.setVisibility(View.VISIBLE);
				if (mUninstallGrid) {
					if (uninstallGridAdapter != null) {
						uninstallGridAdapter.setData(apps);
					}

					uninstallListView.setAdapter(uninstallGridAdapter);
					uninstallGridAdapter.notifyDataSetChanged();
				} else {
					if (uninstallAdapter != null) {
						uninstallAdapter.setData(apps);
					}

					uninstallListView.setAdapter(uninstallAdapter);
					uninstallAdapter.notifyDataSetChanged();
				}
				// The toggle is shown only if page 0 is on screen and there is at least one app.
				if(scrolllayout.getCurScreen() == 0 && apps.size() > 0){
					btn_setting.setVisibility(View.VISIBLE);
				}
				break;
			case SOFTWARE_MOVE_PAGE_START:
				if (appmove_loading_progressBar != null) {
					appmove_loading_progressBar.setVisibility(View.VISIBLE);
				}
				
				if (frame_move_content != null) {
					frame_move_content.setVisibility(View.INVISIBLE);
				}
				break;
			// Each side shows its list whenever its data list is non-null, even when empty, and
			// otherwise shows its "no app" label; a null list leaves its count at 0.
			case SOFTWARE_MOVE_PAGE_END:
				if (softwaremove_memory_list != null && softwareMemoryAdapter != null) {
					softwaremove_memory_list.setAdapter(softwareMemoryAdapter);
				}

				if (softwaremove_sd_list != null && softwareSDAdapter != null) {
					softwaremove_sd_list.setAdapter(softwareSDAdapter);
				}
				int memoryApps = 0, sdApps = 0;
				if (softwaremove_memory_list != null && softwareMemoryAdapter != null  && software_memorys != null) {
					softwaremove_memory_list.setVisibility(View.VISIBLE);
					if(tv_noapp_lable1 != null){
						tv_noapp_lable1.setVisibility(View.GONE);
					}
					softwareMemoryAdapter.setData(software_memorys);
					softwareMemoryAdapter.notifyDataSetChanged();
					memoryApps = software_memorys.size();
				} else {
					if(softwaremove_memory_list != null){
						softwaremove_memory_list.setVisibility(View.GONE);
					}
					if(tv_noapp_lable1 != null){
						tv_noapp_lable1.setVisibility(View.VISIBLE);
					}
				}

				if (softwaremove_sd_list != null && softwareSDAdapter != null
						&& software_sds != null) {
					softwaremove_sd_list.setVisibility(View.VISIBLE);
					if(tv_noapp_lable2 != null){
						tv_noapp_lable2.setVisibility(View.GONE);
					}	
					softwareSDAdapter.setData(software_sds);
					softwareSDAdapter.notifyDataSetChanged();
					sdApps = software_sds.size();
				} else {
					if(softwaremove_sd_list != null){
						softwaremove_sd_list.setVisibility(View.GONE);
					}
					if(tv_noapp_lable2 != null){
						tv_noapp_lable2.setVisibility(View.VISIBLE);
					}
				}

				// Free SD space comes from Tools and is formatted by getAppSize; free memory is
				// taken from Tools in megabytes.
				if (mobile_sd_sizes != null) {
					String size = getAppSize(Tools.getAvailaleSize());
					mobile_sd_sizes.setText(size);
				}

				if (mobile_memory_sizes != null) {
					ActivityManager am = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					int nowmemory = Tools.getNowAvailMemory(am);
					mobile_memory_sizes.setText(nowmemory + "M");
				}

				// Labels read "title(count): ", e.g. 4 internal apps gives "title(4): ".
				if (uninstall_internal_rom_lable != null) {
					title = getResources().getString(
							R.string.uninstall_internal_rom);
					temp = title + "(" + memoryApps + "): ";
					uninstall_internal_rom_lable.setText(temp);
				}

				if (uninstall_sd_card_label != null) {
					title = getResources()
							.getString(R.string.uninstall_sd_card);
					temp = title + "(" + sdApps + "): ";
					uninstall_sd_card_label.setText(temp);
				}

				// Separate size threads for the two lists post different codes, so only the
				// matching adapter is refreshed.
				PkgSizeUpdaterThread mPkgSizeUpdaterThread1 = new PkgSizeUpdaterThread(
						SoftwareManagerActivityNew.this, software_memorys,
						handler, CHANGE_MEMORY_APP_SIZE);
				mPkgSizeUpdaterThread1.start();

				PkgSizeUpdaterThread mPkgSizeUpdaterThread2 = new PkgSizeUpdaterThread(
						SoftwareManagerActivityNew.this, software_sds,
						handler, CHANGE_SDCARD_APP_SIZE);
				mPkgSizeUpdaterThread2.start();

				if (appmove_loading_progressBar != null) {
					appmove_loading_progressBar.setVisibility(View.INVISIBLE);
				}

				if (frame_move_content != null) {
					frame_move_content.setVisibility(View.VISIBLE);
				}

				// Without root, the guide dialog is offered after each load; showRootGuideDialog
				// still hides it if the user opted out.
				if (!haveRoot && isShowDialog) {
					showRootGuideDialog(true);
				}
				break;
			// Both adapters receive the two lists before any APK arrives, and the list view stays
			// hidden until the first RUNNING message.
			case SOFTWARE_INSTALL_PAGE_START:
				software_install_list.setVisibility(View.INVISIBLE);
				if(softwareInstallAdapter != null){
					softwareInstallAdapter.setData(uninstallList, installList);
				}
				if(apkAdapter != null){
					apkAdapter.setData(uninstallList, installList);
				}
				if(install_loading_progressBar != null){
				    install_loading_progressBar.setVisibility(View.VISIBLE);
				}
				break;
			// One message per APK from addApksList, with the APK in obj. It is added to the list
			// matching isInstall unless an equal entry is already there. The count is the sum of
			// both lists, e.g. 3 not installed plus 2 installed shows 5.
			case SOFTWARE_INSTALL_PAGE_RUNNING:
				mGetApks = SOFTWARE_INSTALL_PAGE_RUNNING;
				ApkMessage apk = (ApkMessage) msg.obj;
				if (software_install_list != null
						&& softwareInstallAdapter != null) {
					if ((uninstallList != null || installList != null)
							&& apk != null) {
					    if(apk.isInstall){
					        if(!installList.contains(apk)){
					            installList.add(apk);
					        }
					    }else{
					        if(!uninstallList.contains(apk)){
					            uninstallList.add(apk);
					        }
					    }
						
						if(mInstallGrid){
							software_install_list.setAdapter(apkAdapter);
							apkAdapter.notifyDataSetChanged();
						}else{
							software_install_list.setAdapter(softwareInstallAdapter);
							softwareInstallAdapter.notifyDataSetChanged();
						}
						if(uninstallList != null){
							software_uninstallApps = uninstallList.size();
						}
						if(installList != null){
							software_uninstallApps += installList.size();
						}
					}
				}
				if(software_uninstall_apps != null){
					software_uninstall_apps.setText("" + software_uninstallApps);
				}
				
				if(software_uninstall_sizes != null){
					// software_uninstallSizes was already raised by addApksList before this
					// message was posted, so the label includes this APK.
					temp = getAppSize(software_uninstallSizes);
					software_uninstall_sizes.setText(temp+"");
					if(scrolllayout.getCurScreen() == 2){
						btn_setting.setVisibility(View.VISIBLE);
					}
				}
				software_install_list.setVisibility(View.VISIBLE);
				break;
			// With both lists null or empty, the content and bottom bar are replaced by the "not
			// install" view; otherwise the list is shown and each list is sorted largest file
			// first.
			case SOFTWARE_INSTALL_PAGE_END:
				if(((uninstallList == null || uninstallList.size() <= 0) && (installList == null || installList.size() <= 0))){
				if(ly_install_content != null && tv_not_install != null&& ly_install_bottom != null){
					ly_install_content.setVisibility(View.GONE);
					ly_install_bottom.setVisibility(View.GONE);
					tv_not_install.setVisibility(View.VISIBLE);
				}
				}else{
					if(ly_install_content != null && tv_not_install != null&& ly_install_bottom != null){
						ly_install_content.setVisibility(View.VISIBLE);
						ly_install_bottom.setVisibility(View.VISIBLE);
						tv_not_install.setVisibility(View.GONE);
					}
					if (software_install_list != null) {
						software_install_list.setVisibility(View.VISIBLE);
					}

					if (install_loading_progressBar != null) {
						install_loading_progressBar.setVisibility(View.INVISIBLE);
					}

					if (softwareInstallAdapter != null) {
						softwareInstallAdapter.notifyDataSetChanged();
					}
					try {
						sortListBySize(uninstallList);
						sortListBySize(installList);
					} catch (Exception e) {
						e.printStackTrace();}
				}
				break;
			// Rebinds the install page's adapter for the current mode; callers outside this class
			// can post it.
			case REFRESH_INSTALL:
				if(mInstallGrid){
					software_install_list.setAdapter(apkAdapter);
				    apkAdapter.notifyDataSetChanged();
				}else{
					software_install_list.setAdapter(softwareInstallAdapter);
					softwareInstallAdapter.notifyDataSetChanged();
				}
				break;
			// Posted by DeleteApkThread after files are removed. It recounts and relabels, and
			// clears selectedApks on the main thread, where the adapters read it; the success
			// toast is shown in both branches.
			case REFRESH_LOCAL_APKS:
				if((uninstallList == null || uninstallList.size() <= 0) && (installList ==null || installList.size() <= 0)){
					if(ly_install_content != null && tv_not_install != null && ly_install_bottom != null){
						ly_install_content.setVisibility(View.GONE);
						ly_install_bottom.setVisibility(View.GONE);
						tv_not_install.setVisibility(View.VISIBLE);
					}
				}else{
					if(ly_install_content != null && tv_not_install != null&& ly_install_bottom != null){
						ly_install_content.setVisibility(View.VISIBLE);
						ly_install_bottom.setVisibility(View.VISIBLE);
						tv_not_install.setVisibility(View.GONE);
					}
					if (software_install_list != null) {
						software_install_list.setVisibility(View.VISIBLE);
					}

					if (install_loading_progressBar != null) {
						install_loading_progressBar.setVisibility(View.INVISIBLE);
					}

					if (mInstallGrid) {
						apkAdapter.notifyDataSetChanged();
					} else {
						softwareInstallAdapter.notifyDataSetChanged();
					}
					if (software_install_list != null && softwareInstallAdapter != null && (uninstallList != null || installList != null)){
						if(uninstallList != null){
							software_uninstallApps = uninstallList.size();
						}
						if(installList != null){
							software_uninstallApps += installList.size();
						}
					}
					
					if(software_uninstall_apps != null){
						software_uninstall_apps.setText("" + software_uninstallApps);
					}
					
					if(software_uninstall_sizes != null){
						temp = getAppSize(software_uninstallSizes);
						software_uninstall_sizes.setText(temp+"");
					}
					try{
						selectedApks.clear();
					} catch (Exception e) {
						e.printStackTrace();}
				}
				
				Toast.makeText(getApplicationContext(), R.string.delete_suc, Toast.LENGTH_SHORT).show();
				break;
			// arg1 is the number of apps about to be moved; workCancel is reset because an earlier
			// dismissal of the same dialog will have set it.
			case SOFTWARE_MOVE_START:
				int max = msg.arg1;
				if (pbdialog != null && pb_move != null) {
					workCancel = false;
					try {
					    // The try block keeps a failed show, for example when the activity's
					    // window is already gone, from escaping the handler.
					    tv_dialog_bottom_total.setText(""+max);
						pb_move.setMax(max);
						pbdialog.show();
					} catch (Exception e) {
						//do nothing
					}
				}
				break;
			// Posted once a move loop has finished. It refreshes free space and per-side counts,
			// re-sorts the internal list moved-first and rebinds both adapters. The dismiss here
			// sets workCancel, which is harmless because the loop is already done.
			case SOFTWARE_MOVE_END:
				if (mobile_sd_sizes != null) {
					String size = getAppSize(Tools.getAvailaleSize());
					mobile_sd_sizes.setText(size);
				}

				if (mobile_memory_sizes != null) {
					ActivityManager am = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					int nowmemory = Tools.getNowAvailMemory(am);
					mobile_memory_sizes.setText(nowmemory + "M");
				}

				if (uninstall_internal_rom_lable != null && software_memorys != null) {
					title = getResources().getString(
							R.string.uninstall_internal_rom);
					temp = title + "(" + software_memorys.size() + "): ";
					uninstall_internal_rom_lable.setText(temp);
				}

				if (uninstall_sd_card_label != null && software_sds != null) {
					title = getResources()
							.getString(R.string.uninstall_sd_card);
					temp = title + "(" + software_sds.size() + "): ";
					uninstall_sd_card_label.setText(temp);
				}
				
				sortList(software_memorys);
				if (softwareMemoryAdapter != null
						&& software_memorys != null) {
					softwareMemoryAdapter.setData(software_memorys);
					softwareMemoryAdapter.notifyDataSetChanged();
				}

				if (softwareSDAdapter != null && software_sds != null) {
					softwareSDAdapter.setData(software_sds);
					softwareSDAdapter.notifyDataSetChanged();
				}
				
				if(appmove_loading_progressBar != null){
					appmove_loading_progressBar.setVisibility(View.INVISIBLE);
				}
				
				if(frame_move_content != null){
					frame_move_content.setVisibility(View.VISIBLE);
				}
				
				if (pbdialog != null && pbdialog.isShowing()) {
					pbdialog.dismiss();
					pbdialog.cancel();
				}
				int msg_type = msg.arg1;// 0软件从手机移动到SD卡
				// 1软件从SD卡移动到手机
				if (msg_type == 0) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.movetosd_ok),
							Toast.LENGTH_SHORT).show();
				} else {
					 Toast.makeText(getApplicationContext(),
								getString(R.string.movetophone_ok),
								Toast.LENGTH_SHORT).show();
				}
				break;
			// These two codes come from the per-side size threads started in
			// SOFTWARE_MOVE_PAGE_END.
			case CHANGE_MEMORY_APP_SIZE:
				if (softwareMemoryAdapter != null) {
					softwareMemoryAdapter.notifyDataSetChanged();
				}
				break;
			case CHANGE_SDCARD_APP_SIZE:
				if (softwareSDAdapter != null) {
					softwareSDAdapter.notifyDataSetChanged();
				}
				break;
			case SHOW_NOT_MOVE_DIALOG:
				showRootGuideDialog(false);
				break;
			case SOFTWARE_NOT_MOVE:
				title = getResources().getString(
						R.string.uninstall_interdict_move);
				Toast.makeText(getApplicationContext(), title,
						Toast.LENGTH_SHORT).show();
				break;
			// arg1 is the 1-based index of the app being moved and obj is the app, so moving the
			// 3rd of 7 shows 3 against the maximum of 7 set in SOFTWARE_MOVE_START; updates are
			// dropped once the dialog has been closed.
			case SOFTWARE_MOVE_ING:
				AppMessage rapp = (AppMessage) msg.obj;
				int cur = msg.arg1;
				if (pbdialog != null && pbdialog.isShowing() && pb_move != null) {
				       try {
				            tv_dialog_bottom_curr.setText(""+cur);
				            if(rapp != null){
				                tv_dialog_content.setText(""+rapp.getLabel());
				            }
				        } catch (Exception e) {
				            //do nothing
				        }
					pb_move.setProgress(cur);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Synchronized on the activity, like the other list add and remove methods, so worker threads
	 * do not interleave on the same list. The list is created on first use, a null app is ignored,
	 * and duplicates are detected by package name, so the first entry for a package wins.
	 */
	public synchronized void addSoftwareSDS(AppMessage app) {
		if (app != null) {
			if(software_sds==null){
				software_sds=new ArrayList<AppMessage>();
			 }
			boolean flag = false;
			for (AppMessage mAppMessage : software_sds) {
				if (mAppMessage.getPkgName().equals(app.getPkgName())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				software_sds.add(app);	
			}
		}
	}
	
	/**
	 * The byte total is raised here on the calling thread, but the list insertion happens later on
	 * the main thread in the RUNNING case.
	 */
	protected synchronized void addApksList(ApkMessage apk){
		if(apk != null){
			software_uninstallSizes+= apk.getFileSize();
			if(handler != null){
				android.os.Message msg = handler.obtainMessage();
				msg.what = SOFTWARE_INSTALL_PAGE_RUNNING;
				msg.obj = apk;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Deduplicates by package name, whereas the RUNNING case checks with contains, which relies on
	 * ApkMessage equality.
	 */
	protected synchronized void addUninstallList(ApkMessage apk){
	    if(apk != null){
	        if(uninstallList==null){
	            uninstallList=new ArrayList<ApkMessage>();
             }
	        boolean flag = false;
	        for (ApkMessage mApkMessage : uninstallList) {
	            if (mApkMessage.getPackageName().equals(apk.getPackageName())) {
	                flag = true;
	                break;
	            }
	        }
	        if (!flag) {
	            uninstallList.add(apk);    
	        }
	    }
	}
	
	/**
	 * Same lazy creation and package-name deduplication as addUninstallList, for APKs already
	 * installed.
	 */
	protected synchronized void addInstallList(ApkMessage apk){
	    if(apk != null){
	        if(installList==null){
	            installList=new ArrayList<ApkMessage>();
	            
	         }
	        boolean flag = false;
	        for (ApkMessage mApkMessage : installList) {
	            if (mApkMessage.getPackageName().equals(apk.getPackageName())) {
	                flag = true;
	                break;
	            }
	        }
	        if (!flag && installList != null) {
	            installList.add(apk);    
	        }
	    }
	}

	/**
	 * Removes by object equality, then sleeps 100 ms while still holding the activity's monitor,
	 * so other synchronized list methods wait at least that long.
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
	 * Same null check, lazy creation and package-name deduplication as addSoftwareSDS, for the
	 * internal-storage list.
	 */
	public synchronized void addSoftwareMemorys(AppMessage app) {
		if (app != null) {
			if(software_memorys==null){
				software_memorys=new ArrayList<AppMessage>();
			 }
			boolean flag = false;
			for (AppMessage mAppMessage : software_memorys) {
				if (mAppMessage.getPkgName().equals(app.getPkgName())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				software_memorys.add(app);
			}
		}
	}
	
	/**
	 * Moved apps first and unmoved after, keeping relative order within each group; [a unmoved, b
	 * moved, c moved] becomes [b, c, a]. Null or empty lists are left alone.
	 */
	public void sortList(List<AppMessage> list) {
		if (list != null && !list.isEmpty()) {
			Collections.sort(list, new Comparator<AppMessage>() {

				public int compare(com.brarelix.MobileAcceleration_V5.domain.AppMessage object1,
						com.brarelix.MobileAcceleration_V5.domain.AppMessage object2) {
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
				};
			});
		}
	}

	/**
	 * Largest file first; comparing with > and == rather than subtracting keeps a long difference
	 * from overflowing the int result. For sizes 5, 12, 12, 1 MB the order becomes 12, 12, 5, 1,
	 * and the two equal entries keep their relative order.
	 */
	public void sortListBySize(ArrayList<ApkMessage> list) {
		if (list != null && !list.isEmpty()) {
			Collections.sort(list, new Comparator<ApkMessage>() {

				public int compare(ApkMessage object1, ApkMessage object2) {
					return object2.fileSize > object1.fileSize ? 1
							: (object2.fileSize == object1.fileSize ? 0 : -1);
				};
			});
		}
	}
	
	/**
	 * The same descending order, applied to the apps' appSize.
	 */
	public void sortAppMessageBySize(ArrayList<AppMessage> list) {
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new Comparator<AppMessage>() {

                public int compare(AppMessage object1, AppMessage object2) {
                    return object2.appSize > object1.appSize ? 1
                            : (object2.appSize == object1.appSize ? 0 : -1);
                };
            });
        }
    }

	/**
	 * Removes by equality and then pauses 100 ms under the monitor, like removeSoftwareSDS.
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
	 * The tab buttons snap to the page index set by the inflation order; each click on delete
	 * starts a new DeleteApkThread.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sofwware_install_btn:
			toInstall();
			break;
		case R.id.sofwware_install_delete_btn:
			mDeleteApkThread = new DeleteApkThread();
			mDeleteApkThread.start();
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
		case R.id.softwaremove_memory_btn:
			moveSoftwaretoSD();
			break;
		case R.id.softwaremove_sd_btn:
			moveSDtoSoftware();
			break;
		case R.id.uninstall_btn:
			toUninstall();
			break;
		}
	}

	/**
	 * Only the first selected APK is opened through ACTION_VIEW with the package-archive MIME
	 * type; PackageInstalledReceiver launches the rest one by one as each install is reported.
	 */
	private void toInstall() {
		if (selectedApks != null && !selectedApks.isEmpty()) {
			ApkMessage apk = selectedApks.get(0);
			if (apk != null) {
				String fileName = apk.getApkPath();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(fileName)),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	}

	/**
	 * doType true leads to a move to the SD card and false to a root uninstall; the OK button
	 * dismisses the dialog before starting that work.
	 */
	private void showWarningDialog(Context ctx, final boolean doType) {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.norootdialog);
		TextView tv_dialog_content = (TextView) dialog
				.findViewById(R.id.tv_dialog_content);
		String lable;
		if (doType) {
			lable = ctx.getString(R.string.dialog_move_info);
		} else {
			lable = ctx.getString(R.string.dialog_uninstall_info);
		}
		SpannableString ss = new SpannableString(lable);
		try {
		    // Colours characters 3 to 7 red; for a string shorter than 8 characters setSpan
		    // throws, and the catch leaves the text uncoloured.
		    ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
		    //do nothing
		}
		tv_dialog_content.setText(ss);
		View btn_dialog_ok = dialog.findViewById(R.id.btn_dialog_ok);
		View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (doType) {
					moveSoftwareThread();
				} else {
					doRootUninstall();
				}
			}
		});

		btn_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * With root, it posts the app count, then for each internal app posts progress and calls
	 * Tools.onMoveApp with "-movesd". A failed app is dropped from moveCache; a moved app is
	 * flagged as moved and on SD, appended to software_sds, and followed by a 1.5 s pause. Moved
	 * apps are removed from the source only after the loop so the indexes stay valid, then END is
	 * posted with arg1 0. Without root, it opens the system details screen for every app flagged
	 * moved and sets ismoved so onRestart reloads.
	 */
	protected void moveSoftwareThread() {
		new Thread() {
			public void run() {
				if (haveRoot) {
					if (software_memorys != null && software_memorys.size() > 0) {
						if (handler != null) {
							workCancel = false;
							android.os.Message msg = new android.os.Message();
							msg.what = SOFTWARE_MOVE_START;
							msg.arg1 = software_memorys.size();
							handler.sendMessage(msg);
						}
						List<AppMessage> moveCache = new ArrayList<AppMessage>();
						for (int i = 0; i < software_memorys.size(); i++) {
							// After cancellation the remaining iterations do nothing, but the loop
							// still reaches the removeAll and END steps, so apps moved before the
							// cancel are accounted for.
							if (!workCancel) {
								AppMessage app = software_memorys.get(i);
								moveCache.add(app);
								if (handler != null) {
									android.os.Message msg = new android.os.Message();
									msg.what = SOFTWARE_MOVE_ING;
									msg.obj = app;
									msg.arg1 = (i + 1);
									handler.sendMessage(msg);
								}
								if (!Tools.onMoveApp(SoftwareManagerActivityNew.this,
										app.getPkgName(), "-movesd")) {
									moveCache.remove(app);
									continue;
								}
								try {
								    app.setMoved(true);
								    app.setSD(true);
								    if(software_sds != null){
								    	software_sds.add(app);
								    }   
									Thread.sleep(1500);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						try {
						    if(software_memorys != null){
						        software_memorys.removeAll(moveCache);
						    }
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (handler != null) {
							android.os.Message msg = new android.os.Message();
							msg.what = SOFTWARE_MOVE_END;
							msg.arg1 = 0;
							handler.sendMessage(msg);
						}
					}

				} else {
					if (software_memorys != null && software_memorys.size() > 0) {	
						int size = software_memorys.size()-1;
						for (int i= size; i >=0; i--) {
							AppMessage app = software_memorys.get(i);
							if (app.isMoved()) {
								Tools.showInstalledAppDetails(SoftwareManagerActivityNew.this,app.getPkgName());
								ismoved = true;
							}
						}
					}
				}
			};
		}.start();
	}

	/**
	 * API level is read from the string Build.VERSION.SDK; from 16 up the "cannot move" dialog is
	 * shown instead. Otherwise the first app neither on SD nor moved decides the path: with root
	 * it brings up the warning dialog, and without root it shows a toast and stops. If no such app
	 * exists the move thread starts directly, and a null or empty list does nothing.
	 */
	protected void moveSoftwaretoSD() {
		String sdkLevel = android.os.Build.VERSION.SDK;
		try {
			if (Integer.parseInt(sdkLevel) >= 16) {
				showRootGuideDialog(false);
			} else {
				boolean hasNotMoved = false;
				if (software_memorys != null && !software_memorys.isEmpty()) {
					for (AppMessage app : software_memorys) {
						if (app != null && haveRoot && !app.isSD() && !app.isMoved()) {
							hasNotMoved = true;
							break;
						}else if (app != null && !app.isSD() && !app.isMoved()) {
							Toast.makeText(getApplicationContext(), getString(R.string.uninstall_interdict_move), Toast.LENGTH_LONG).show();
							return;
						}
					}
					
					if (hasNotMoved) {
						showWarningDialog(SoftwareManagerActivityNew.this, true);
						return;
					}
					moveSoftwareThread();
				}
			}
		} catch (Exception e) {
		    //do nothing;
		}
	}

	/**
	 * The "showappmovedialog" preference defaults to true. With flag true, the move notice and its
	 * opt-out checkbox appear only while the preference is true; with flag false, the "notmove"
	 * text is shown every time without the checkbox. The checkbox starts checked when the user has
	 * already opted out.
	 */
	public void showRootGuideDialog(boolean flag) {
		boolean showappmovedialog = Tools.getSprBoolean(getApplicationContext(), "showappmovedialog", true);
		final Dialog dialog = new Dialog(SoftwareManagerActivityNew.this);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.appmovedialog);
		TextView tv_dialog_content = (TextView) dialog.findViewById(R.id.tv_dialog_content);
		View layout_noti = dialog.findViewById(R.id.layout_noti);
		final CheckBox cb_dialog_item_checkd = (CheckBox) dialog.findViewById(R.id.cb_dialog_item_checkd);
		cb_dialog_item_checkd.setChecked(!showappmovedialog);
		View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is written only from this button, as the opposite of the
				// checkbox, so closing the dialog any other way keeps the old choice.
				Tools.saveSprBoolean(getApplicationContext(), "showappmovedialog",
						!cb_dialog_item_checkd.isChecked());
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		if (flag && showappmovedialog) {
			tv_dialog_content.setText(R.string.move_noti);
			layout_noti.setVisibility(View.VISIBLE);
			dialog.show();
		} else if (!flag) {
			tv_dialog_content.setText(R.string.notmove);
			layout_noti.setVisibility(View.GONE);
			dialog.show();
		}
	}

	/**
	 * Mirrors moveSoftwaretoSD in the other direction: from API level 16 up it shows the guide
	 * dialog. Otherwise, with root, each SD app is moved with "-movemem", added to
	 * software_memorys and followed by a 2 s pause; successes are removed from software_sds after
	 * the loop, and END is posted with arg1 1. Without root, the details screen is opened for
	 * every SD app from last to first.
	 */
	protected void moveSDtoSoftware() {
		String sdkLevel = android.os.Build.VERSION.SDK;
		try {
			if (Integer.parseInt(sdkLevel) >= 16) {
				showRootGuideDialog(false);
			} else {
				new Thread() {
					public void run() {
						if (haveRoot) {
							if (software_sds != null && software_sds.size() > 0) {

								if (handler != null) {
									workCancel = false;
									android.os.Message msg = new android.os.Message();
									msg.what = SOFTWARE_MOVE_START;
									msg.arg1 = software_sds.size();
									handler.sendMessage(msg);
								}

								List<AppMessage> moveCache = new ArrayList<AppMessage>();
								for (int i = 0; i < software_sds.size(); i++) {
									if (!workCancel) {
										AppMessage app = software_sds
												.get(i);
										moveCache.add(app);
										if (handler != null) {
											android.os.Message msg = new android.os.Message();
											msg.obj = app;
											msg.what = SOFTWARE_MOVE_ING;
											msg.arg1 = (i + 1);
											handler.sendMessage(msg);
										}
										if (!Tools.onMoveApp(
												SoftwareManagerActivityNew.this,
												app.getPkgName(), "-movemem")) {
											moveCache.remove(app);
											continue;
										}
										if(software_memorys != null){
											software_memorys.add(app);
										}
										try {
											Thread.sleep(2000);
										} catch (Exception e) {
										}
									}
								}

								try {
								    if(software_sds != null){
								        software_sds.removeAll(moveCache);
								    }  
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (handler != null) {
									android.os.Message msg = new android.os.Message();
									msg.what = SOFTWARE_MOVE_END;
									msg.arg1 = 1;
									handler.sendMessage(msg);
								}
							}
						} else {
							if (software_sds != null && software_sds.size() > 0) {
								int size = software_sds.size()-1;
								for (int i = size; i >= 0; i--) {
									AppMessage app = software_sds
									.get(i);
									Tools.showInstalledAppDetails(SoftwareManagerActivityNew.this,
											app.getPkgName());
									ismoved = true;
								}
							}
						}
					};
				}.start();
			}
		} catch (Exception e) {
		    //do nothing
		}
	}

	/**
	 * Runs a 250 ms horizontal slide; setFillAfter keeps the view at the end position after the
	 * animation, since its layout position does not change.
	 */
	public static void moveFrontBg(View v, int startX, int toX, int startY,
			int toY) {

		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		anim.setDuration(250);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	/**
	 * Each page slides the indicator from the stored startX to its tab's left and stores that left
	 * as the new start. It shows the toggle only when the page has data, with the icon for the
	 * current mode. Loaders run lazily: page 0 while uninstallGridAdapter is null, page 1 while
	 * either move list is null, and page 2 while mGetApks is unchanged.
	 */
	@Override
	public void onViewChange(int curScreen) {
		switch (curScreen) {
		case 0:
			moveFrontBg(move_view, startX, software_uninstall.getLeft(), 0, 0);
			startX = software_uninstall.getLeft();
			if (apps != null && apps.size() > 0) {
				btn_setting.setVisibility(View.VISIBLE);
			} else {
				btn_setting.setVisibility(View.INVISIBLE);
			}
			if(mUninstallGrid){
				btn_setting.setBackgroundResource(R.drawable.btn_soft_grid);
			}else{
				btn_setting.setBackgroundResource(R.drawable.btn_soft_list);
			}
			if (uninstallGridAdapter == null) {
				getUninstallData();
			}
			break;
		case 1:
			moveFrontBg(move_view, startX, software_move.getLeft(), 0, 0);
			startX = software_move.getLeft();
			btn_setting.setVisibility(View.INVISIBLE);
			String sdkLevel = android.os.Build.VERSION.SDK;
			try {
				// Devices at API level 16 or higher get the "cannot move" text instead of the move
				// lists, and no move data is loaded for them.
				if (Integer.parseInt(sdkLevel) >= 16) {
					tv_not_move.setVisibility(View.VISIBLE);
					layout_move_list.setVisibility(View.GONE);
				} else {
					layout_move_list.setVisibility(View.VISIBLE);
					tv_not_move.setVisibility(View.GONE);
					if (software_memorys == null || software_sds == null) {
						getSoftwareMove();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 2:
			moveFrontBg(move_view, startX, software_install.getLeft(), 0, 0);
			startX = software_install.getLeft();
			if((uninstallList != null && uninstallList.size() > 0) || (installList != null && installList.size() > 0)){
				btn_setting.setVisibility(View.VISIBLE);
			}else{
				btn_setting.setVisibility(View.INVISIBLE);
			}
			if(mInstallGrid){
				btn_setting.setBackgroundResource(R.drawable.btn_soft_grid);
			}else{
				btn_setting.setBackgroundResource(R.drawable.btn_soft_list);
			}
			if (mGetApks == SOFTWARE_INSTALL_PAGE_START) {
				getSoftwareInstall();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Removes the app from the selection and then holds the monitor through a 2 s sleep, so other
	 * synchronized list methods wait that long.
	 */
	protected synchronized void removeList(AppMessage appMessage) {
		if (selectedApps != null) {
			selectedApps.remove(appMessage);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * is turned into false; a null or empty name is also false.
	 */
	protected boolean isAppExist(String packageName) {
		boolean isExist = true;
		try {
			if (packageName != null && !packageName.equals("")) {
				getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_ACTIVITIES);
			} else {
				isExist = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isExist = false;
		}
		return isExist;
	}

	/**
	 * Scales bytes to K, M or G, stepping up only when the value exceeds 1024, and truncates to
	 * two decimals by cutting the string rather than rounding. For example, 1536 bytes gives
	 * "1.5K", and 5,000,000 bytes gives 4882.8125 K, then 4.7683716 M, then "4.76M". Exactly
	 * 1,048,576 bytes stays "1024.0K" because the check is inclusive.
	 */
	protected String getAppSize(long totalSize) {
		String result;
		float tem = totalSize / 1024f;
		if (tem <= 1024) {
			String str = tem + "";
			int position = str.indexOf(".");
			if (position != -1) {
				int leng = str.length();
				if (leng <= position + 3) {
					result = str.substring(0, leng) + "K";
				} else {
					result = str.substring(0, position + 3) + "K";
				}
			} else {
				result = tem + "K";
			}
		} else {
			tem = tem / 1024;
			if (tem <= 1024) {
				String str = tem + "";
				int position = str.indexOf(".");
				int leng = str.length();
				if (leng <= position + 3) {
					result = str.substring(0, leng) + "M";
				} else {
					result = str.substring(0, position + 3) + "M";
				}

			} else {
				String str = tem / 1024 + "";
				int position = str.indexOf(".");
				int leng = str.length();
				if (leng <= position + 3) {
					result = str.substring(0, leng) + "G";
				} else {
					result = str.substring(0, position + 3) + "G";
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing for an app that is no longer installed. Otherwise it finds the selected entry
	 * with the same position, clears the passed object's flag and removes it by equality, then
	 * clears the flag on apps at that position so both views agree.
	 */
	public synchronized void removeAppItemSelected(AppMessage appMessage) {
		if (selectedApps == null) {
			selectedApps = new ArrayList<AppMessage>();
		}
		if (appMessage != null && isAppExist(appMessage.pkgName)) {
			for (AppMessage app : selectedApps) {
				if (app.position == appMessage.position) {
					appMessage.isSelected = false;
					if (selectedApps.contains(appMessage)) {
						selectedApps.remove(appMessage);
					}
					break;
				}
			}

			AppMessage app = apps.get(appMessage.position);
			if (app != null) {
				apps.get(appMessage.position).isSelected = false;
			}

		}
	}

	/**
	 * Appends the app to selectedApps and marks both the passed object and the entry in apps at
	 * the same position, as long as the package is still installed.
	 */
	public synchronized void addAppItemSelected(AppMessage appMessage) {
		if (appMessage != null && isAppExist(appMessage.pkgName)) {
			appMessage.isSelected = true;
			selectedApps.add(appMessage);
			AppMessage app = apps.get(appMessage.position);

			if (app != null) {
				apps.get(appMessage.position).isSelected = true;

			}
		}
	}

	public synchronized void addSelectedApks(ApkMessage apk) {
		if (apk != null && selectedApks != null) {
			selectedApks.add(apk);
		}
	}

	/**
	 * Removes every selected APK with the same package name; going through iterator.remove avoids
	 * a ConcurrentModificationException while the list is being walked.
	 */
	public synchronized void removeSelectedApks(ApkMessage apk) {
		try {
			if (apk != null && !selectedApks.isEmpty()) {
				Iterator<ApkMessage> iterator = selectedApks.iterator();
				while (iterator.hasNext()) {
					ApkMessage mge = iterator.next();
					if (mge.getPackageName().equals(apk.getPackageName()))
						iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doRootUninstall() {
		mDoRootUninstallThread = new doRootUninstallThread();
		mDoRootUninstallThread.start();
	}

	/**
	 * Loader hooks supplied by subclasses, called from onViewChange and onRestart; the lists they
	 * fill are rendered by the matching handler cases.
	 */
	abstract void getSoftwareInstall();

	abstract void getSoftwareMove();

	abstract void getUninstallData();

	/**
	 * With root, a selection containing any system app goes through the warning dialog first, and
	 * otherwise uninstalls start directly. Without root, the system uninstaller opens for the
	 * first selected app still installed, and PackageUninstalledReceiver chains the rest.
	 * isUninstalled is set so onRestart reloads the page after the user returns.
	 */
	protected void toUninstall() {
		if (selectedApps != null && !selectedApps.isEmpty()) {

			if (haveRoot) {
				boolean haveSystemApp = false;
				for (AppMessage appMessage : selectedApps) {
					if (appMessage != null && appMessage.isSystemApp()) {
						haveSystemApp = true;
					}
				}

				if (haveSystemApp) {
					showWarningDialog(SoftwareManagerActivityNew.this, false);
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
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageUri);
				startActivity(uninstallIntent);
			}
			isUninstalled = true;
		}
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Runs when the user comes back from a system screen; each flag triggers a reload of its page
	 * and a refresh of the adapter for the current view mode.
	 */
	protected void onRestart() {
		super.onRestart();

		if (isinstalled) {
			getSoftwareInstall();
			isinstalled = false;
			if(mInstallGrid){
				apkAdapter.notifyDataSetChanged();
			}else{
				softwareInstallAdapter.notifyDataSetChanged();
			}
		}

		if (isUninstalled) {
			isUninstalled = false;
			getUninstallData();
			if (mUninstallGrid) {
				uninstallGridAdapter.notifyDataSetChanged();
			} else {
				uninstallAdapter.notifyDataSetChanged();
			}

		}

		if (ismoved) {
			ismoved = false;
			getSoftwareMove();
			if (softwareMemoryAdapter != null) {
				softwareMemoryAdapter.notifyDataSetChanged();
			}

			if (softwareSDAdapter != null) {
				softwareSDAdapter.notifyDataSetChanged();
			}
		}

	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException, which
	 * the catch absorbs; on rooted devices the removal receiver is null and is skipped.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (uninstalledReceiver != null) {
				unregisterReceiver(uninstalledReceiver);
			}
			if (installedReceiver != null) {
				unregisterReceiver(installedReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts START so the list is hidden, uninstalls each selected app through Tools, removes it
	 * from apps and pauses 200 ms, then clears the selection and posts END. END rebinds the list
	 * and restarts the size thread.
	 */
	class doRootUninstallThread extends Thread {
		@Override
		public void run() {
			if (handler != null) {
				handler.sendEmptyMessage(UNINSTALL_PAGE_START);
			}
			isUninstalled = true;
			for (AppMessage app : selectedApps) {
				Tools.onUninstallApp(getApplicationContext(),
						app.getPkgName());
				try {
				    if (apps != null && !apps.isEmpty())
				    apps.remove(app);
					Thread.sleep(200);
				} catch (Exception e) {
					//do nothing
				}
			}
			selectedApps.clear();
			handler.sendEmptyMessage(UNINSTALL_PAGE_END);
		}
	}

	/**
	 * Without root, each removal broadcast takes the uninstalled app off both lists and then opens
	 * the system uninstaller for the new head of selectedApps, so the selection is worked through
	 * one app at a time.
	 */
	private class PackageUninstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context != null && intent != null) {
				// getDataString returns the "package:" URI form, which is why deleteSelectedApp
				// compares against a prefixed name.
				String packageUninstalledName = intent.getDataString();
				if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					try {
						if (selectedApps == null || selectedApps.isEmpty()) {
							return;
						}

						deleteSelectedApp(packageUninstalledName);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 删除已经卸载应用，继续卸载下一个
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
								startActivity(uninstallIntent);
							}
						}
					} catch (Exception e) {
					//do nothing;
					}
				}
			}
		}

		/**
		 * Only the first match is removed. The break is needed because the removals go through the
		 * lists directly rather than the iterator, and another next() call would then throw.
		 */
		private void deleteSelectedApp(String packageName) {
			// 删除已经卸载的程序
			if (selectedApps != null && !selectedApps.isEmpty()) {
				Iterator<AppMessage> iterator = selectedApps.iterator();
				while (iterator.hasNext()) {
					AppMessage appMessage = iterator.next();
					String pkgN = "package:" + appMessage.pkgName;
					if (pkgN.equals(packageName)) {
						try {
							// 按对象删除，位置在前一次删除后已改变
							apps.remove(appMessage);
							selectedApps.remove(appMessage);
						} catch (Exception e) {
						//do nothing
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Deletes each selected file, subtracts its size from the running total and drops it from the
	 * list matching isInstall. It then posts REFRESH_LOCAL_APKS, which clears the selection on the
	 * main thread.
	 */
	class DeleteApkThread extends Thread {
		@Override
		public void run() {
			if (!selectedApks.isEmpty()) {
				Iterator<ApkMessage> apksIterator = selectedApks.iterator();
				while (apksIterator.hasNext()) {
					ApkMessage apk = apksIterator.next();
					File file = new File(apk.getApkPath());
					file.delete();
					software_uninstallSizes -= apk.getFileSize();
					if(apk.isInstall){
					    installList.remove(apk);
					}else{
					    uninstallList.remove(apk);
					}
				}
				
					handler.sendEmptyMessage(REFRESH_LOCAL_APKS);
			}
		}
	}

	DeleteApkThread mDeleteApkThread = null;

	/**
	 * When a selected APK finishes installing, it flags the install page for reload, drops the
	 * head of selectedApks and opens the installer for the next one.
	 */
	private class PackageInstalledReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context != null && intent != null) {
				String packageInstalledName = intent.getDataString();
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					if (selectedApks == null || selectedApks.isEmpty()) {
						return;
					}

					isinstalled = true;
					deleteSelectedApp(packageInstalledName);

					if (selectedApks.size() > 0) {
						ApkMessage apk = selectedApks.get(0);
						String fileName = apk.getApkPath();
						Intent intentInstalled = new Intent(
								Intent.ACTION_VIEW);
						intentInstalled.setDataAndType(
								Uri.fromFile(new File(fileName)),
								"application/vnd.android.package-archive");
						startActivity(intentInstalled);
					}
				}
			}
		}

		private void deleteSelectedApp(String packageName) {

			if (selectedApks == null || selectedApks.isEmpty()
					|| TextUtils.isEmpty(packageName)) {
				return;
			}
			// Strips the 8-character "package:" prefix from the data string to get the bare
			// package name.
			String pN = packageName.substring(8);
			// 处理队列中第一个待安装的Apk
			if (selectedApks != null && !selectedApks.isEmpty()) {
				Iterator<ApkMessage> iterator = selectedApks.iterator();
				while (iterator.hasNext()) {
					// Only the first non-null entry is handled: if it matches and was not
					// installed, it moves from uninstallList to installList, and in either case it
					// is deselected and removed. The break is required because removeSelectedApks
					// changes the list outside this iterator.
					ApkMessage apkMessage = iterator.next();
					if (apkMessage != null) {
					    if(pN.equals(apkMessage.getPackageName()) && !apkMessage.isInstall){
					        try {
					            uninstallList.remove(apkMessage);
		                        installList.add(apkMessage);
                            } catch (Exception e) {
                            }   
					    }
						apkMessage.setSelected(false);
						removeSelectedApks(apkMessage);
						break;
					}
				}
			}
		}

	}
}
