/*
 * Base screen for a three-page app manager: page 0 uninstalls apps, page 1 moves apps between
 * phone memory and the SD card, and page 2 installs or deletes local APK files. Subclasses load
 * each page's data, and worker threads report back to the single handler, which redraws views on
 * the main thread. onCreate registers the package broadcast receivers and builds the pages, and
 * onViewChange loads each page the first time it is shown. Uninstalling, installing and moving
 * work through queues (selectedApps, selectedApks, the move lists) that the handler, receivers and
 * worker threads all read.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.brarelix.MobileAcceleration_V5.adapter.ApkGridAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.GridAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.SoftwareInstallAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.SoftwareSDAdapter;
import com.brarelix.MobileAcceleration_V5.adapter.UninstallAdapter;
import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.model.PkgSizeUpdaterThread;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout;
import com.brarelix.MobileAcceleration_V5.widget.ScrollLayout.ScrollLayoutChange;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getUninstallData, getSoftwareMove and getSoftwareInstall. These fill the
 * shared lists and signal the handler with the *_PAGE_START and *_PAGE_END codes and addApksList.
 */
public abstract class SoftwareAuxiliaryActivity extends Activity implements
		OnClickListener, ScrollLayoutChange {

	/**
	 * The public and protected int constants here and below are Message.what codes read by
	 * handler. All of their values differ from each other and from the bare 0 refresh code.
	 */
	public static final int SOFTWARE_MOVE_END = 120;

	public static final int SOFTWARE_NOT_MOVE = 132;

	public static final int SOFTWARE_MOVE_START = 117;

	public static final int REFRESH_LOCAL_APKS = 135;

	public static final int SHOW_NOT_MOVE_DIALOG = 138;

	/**
	 * Apps on the SD card (page 1, right list). This class never creates it, so addSoftwareSDS
	 * needs it to be non-null first. On the move paths, worker threads change it only through
	 * handler.post.
	 */
	public ArrayList<AppMessage> software_sds;

	/**
	 * Apps in phone memory (page 1, left list). The same ownership rules apply as for
	 * software_sds, and null means page 1 has not been loaded yet.
	 */
	public ArrayList<AppMessage> software_memorys;

	/** 安装列表 */
	protected ArrayList<AppMessage> apps;

	/**
	 * Grid adapter for page 2. It shares that page's ListView with softwareInstallAdapter, and
	 * mInstallGrid picks which one is attached.
	 */
	protected ApkGridAdapter apkAdapter;

	/**
	 * APK files whose package is marked as installed (isInstall is true). The handler and the
	 * receivers move entries between this list and uninstallList when a package is added or
	 * removed.
	 */
	protected ArrayList<ApkMessage> installList;

	/**
	 * APK files whose package is not installed. addUninstallList creates it lazily and skips
	 * duplicate package names.
	 */
	protected ArrayList<ApkMessage> uninstallList;

	/** 安装包数量 */
	public int software_uninstallApps;

	/** 安装包总大小 */
	protected long software_uninstallSizes;
	/**
	 * Code for the size thread started in UNINSTALL_PAGE_END. The handler answers it by summing
	 * every AppMessage.appSize into the total label.
	 */
	protected static final int CHANGE_UNINSTALL_APP_SIZE = 99;
	protected static final int CHANGE_MEMORY_APP_SIZE = 141;
	protected static final int CHANGE_SDCARD_APP_SIZE = 144;

	/**
	 * Always registered in onCreate, and it drives the install queue in selectedApks.
	 */
	private PackageInstalledReceiver installedReceiver;

	/**
	 * Registered only when root was not found in onCreate, so it stays null on rooted devices and
	 * onDestroy skips it.
	 */
	protected PackageUninstalledReceiver uninstalledReceiver;

	/** 需要删除的安装包列表 */
	protected ArrayList<AppMessage> selectedApps = new ArrayList<AppMessage>();

	/**
	 * Queue of APKs to install. toInstall and PackageInstalledReceiver always act on element 0, so
	 * order decides which installer opens next.
	 */
	protected ArrayList<ApkMessage> selectedApks = new ArrayList<ApkMessage>();

	protected ScrollLayout scrolllayout;

	/** uninstallList */
	protected ListView uninstallListView;

	/** appmove_list */
	protected ListView softwaremove_memory_list;
	protected ListView softwaremove_sd_list;

	/** install_list */
	protected ListView software_install_list;

	/**
	 * Set when the user is sent to system app-detail screens. onRestart then clears it and reloads
	 * page 1.
	 */
	public boolean ismoved = false;

	/**
	 * Neither this field nor software_sdSize is read by any method in this class.
	 */
	protected int software_memorySize = 0;

	protected int software_sdSize = 0;

	/** 一键清理的按钮 */
	protected Button uninstall_btn;

	/** 游标按钮 */
	protected Button software_move;
	protected Button software_uninstall;
	protected Button software_install;

	/*** 一键移动SD卡软件的按钮 */
	protected Button softwaremove_sd_btn;
	protected Button softwaremove_memory_btn;

	/** 一键安装的按钮 */
	protected Button sofwware_install_btn;

	/** 删除 */
	protected Button sofwware_install_delete_btn;

	/** 软件展示总的数量 */
	protected TextView uninstall_list_apps;

	/*** 软件展示总的大小 */
	protected TextView uninstall_list_allsizes;

	/** 手机内存的大小 */
	protected TextView mobile_memory_sizes;

	/**** 手机SD卡的大小 */
	protected TextView mobile_sd_sizes;

	/** 安装包的个数/大小 */
	protected TextView software_uninstall_apps;
	protected TextView software_uninstall_sizes;

	/** 手机内存软件标签 */
	protected TextView uninstall_internal_rom_lable;

	/** SD卡软件标签 */
	protected TextView uninstall_sd_card_label;

	/** 卸载的软件适配 */
	protected UninstallAdapter uninstallAdapter;

	/** 卸载软件网格适配器 */
	protected GridAdapter uninstallGridAdapter;

	/** 安装软件适配 */
	protected SoftwareInstallAdapter softwareInstallAdapter;

	/** 移动手机内存的软件适配 */
	protected SoftwareSDAdapter softwareMemoryAdapter;

	/** 移动SD卡的软件适配 */
	protected SoftwareSDAdapter softwareSDAdapter;

	/** 没有内存的软件标签 */
	protected TextView tv_noapp_lable1;

	/** 没有SD卡的软件标签 */
	protected TextView tv_noapp_lable2;

	/** 软件卸载页面-加载动画 */
	protected View uninstall_loading_progressBar;
	/** 软件移动页面-加载动画 */
	protected View appmove_loading_progressBar;
	/** 软件移动页面-主要内容 */
	protected View frame_move_content;
	/** 软件安装页面-加载动画 */
	protected View install_loading_progressBar;
	/** 软件安装页面-主要内容 */
	protected View ly_install_content;
	protected View ly_install_bottom;
	protected View tv_not_install;

	/**
	 * Page-state codes. mGetApks holds SOFTWARE_INSTALL_PAGE_START until the install page has
	 * loaded once, then holds SOFTWARE_INSTALL_PAGE_END or SOFTWARE_INSTALL_PAGE_RUNNING.
	 */
	protected static final int UNINSTALL_PAGE_START = 105;
	protected static final int SOFTWARE_MOVE_PAGE = 102;
	protected static final int SOFTWARE_MOVE_PAGE_START = 108;
	protected static final int SOFTWARE_INSTALL_PAGE_START = 111;
	protected static final int UNINSTALL_PAGE_END = 123;
	protected static final int SOFTWARE_MOVE_PAGE_END = 126;
	protected static final int SOFTWARE_INSTALL_PAGE_END = 114;
	protected static final int SOFTWARE_INSTALL_PAGE_RUNNING = 129;
	protected static final int SOFTWARE_MOVE_ING = 147;
	/**
	 * haveRoot is fixed in onCreate from the stored "has root" flag or a live check. It picks
	 * between shell moves and opening system detail screens.
	 */
	public boolean isRootMoved = false;

	public boolean haveRoot = false;

	/**
	 * Not read by any method in this class.
	 */
	public int lastSelect = 0;

	/** 未选择过第一次提示 */
	private boolean isShowDialog = true;

	/** 提示无法移动应用对话框 */
	public void showRootGuideDialog(boolean canMove) {

		// Stored preference with default true, meaning the move hint is still wanted. A ticked box
		// means "do not show again", so cancelling with it ticked saves false.
		boolean showappmovedialog = Tools.getSprBoolean(
				getApplicationContext(), "showappmovedialog",
				true);
		final Dialog dialog = new Dialog(this);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.appmovedialog);

		TextView tv_dialog_content = (TextView) dialog
				.findViewById(R.id.tv_dialog_content);
		View layout_noti = dialog.findViewById(R.id.layout_noti);
		final CheckBox cb_dialog_item_checkd = (CheckBox) dialog
				.findViewById(R.id.cb_dialog_item_checkd);
		// The box reflects the stored choice: pref true gives unticked, and pref false gives
		// ticked.
		if (showappmovedialog) {

			cb_dialog_item_checkd.setChecked(false);
		} else {

			cb_dialog_item_checkd.setChecked(true);
		}
		View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice is saved only when the cancel button is pressed. Dismissing the
				// dialog another way keeps the old preference.
				if (cb_dialog_item_checkd.isChecked()) {

					Tools.saveSprBoolean(getApplicationContext(),
							"showappmovedialog", false);
				} else {

					Tools.saveSprBoolean(getApplicationContext(),
							"showappmovedialog", true);
				}
				if (dialog != null) {

					dialog.dismiss();
				}

			}
		});

		// Three cases: a move is possible and the user has opted out, so nothing is shown; a move
		// is possible and the hint is wanted, so the hint shows with its checkbox row; a move is
		// not possible, so the notice always shows and the checkbox row is hidden.
		if (canMove && !showappmovedialog) {
		} else {
			if (canMove && showappmovedialog) {
				tv_dialog_content.setText(R.string.move_noti);
				layout_noti.setVisibility(View.VISIBLE);
				dialog.show();
			} else if (!canMove) {
				tv_dialog_content.setText(R.string.notmove);
				layout_noti.setVisibility(View.GONE);
				dialog.show();
			}
		}

	}

	/** 控制 */
	public Handler handler = new Handler() {

		// Every UI change requested by worker threads, size threads and receivers passes through
		// here on the main thread. Runnables posted to this handler and messages sent to it run in
		// the order they were queued.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Code 0 is sent by PackageUninstalledReceiver when the uninstall queue has emptied.
			// It redraws both uninstall adapters, then chains a refresh of the APK page, because
			// removals may have moved APKs into uninstallList.
			case 0:
				uninstallGridAdapter.notifyDataSetChanged();
				uninstallAdapter.notifyDataSetChanged();
				if (uninstall_list_apps != null && apps != null) {
					uninstall_list_apps.setText(" " + apps.size());
				}
				sendEmptyMessage(REFRESH_LOCAL_APKS);
				break;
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
			// Sent by the PkgSizeUpdaterThread for the uninstall list. It recomputes the total
			// over all apps each time. For example, sizes of 1,048,576 and 524,288 bytes sum to
			// 1,572,864, which getAppSize shows as "1.50M".
			case CHANGE_UNINSTALL_APP_SIZE:
				if (uninstallAdapter != null) {
					uninstallAdapter.notifyDataSetChanged();
				}
				if (uninstall_list_allsizes != null && apps != null) {
					long totalSize = 0;
					for (AppMessage app : apps) {
						totalSize += app.appSize;
					}
					uninstall_list_allsizes.setText(getAppSize(totalSize));
				}
				break;
			// 加载
			case UNINSTALL_PAGE_START:
				// Shown while doRootUninstall runs. The list is made INVISIBLE rather than GONE,
				// so its layout space is kept.
				if (uninstall_loading_progressBar != null) {
					uninstall_loading_progressBar.setVisibility(View.VISIBLE);
				}
				if (uninstallListView != null) {

					uninstallListView.setVisibility(View.INVISIBLE);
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

			case SOFTWARE_INSTALL_PAGE_START:
				// Both adapters get the current lists before any APK arrives. Later RUNNING
				// messages only add entries and notify.
				software_install_list.setVisibility(View.INVISIBLE);
				softwareInstallAdapter.setData(uninstallList, installList);
				apkAdapter.setData(uninstallList, installList);
				if (install_loading_progressBar != null) {
					install_loading_progressBar.setVisibility(View.VISIBLE);
				}
				break;

			case SOFTWARE_INSTALL_PAGE_END:
				// Recording the END state stops onViewChange from starting getSoftwareInstall
				// again.
				mGetApks = SOFTWARE_INSTALL_PAGE_END;
				// The page counts as non-empty if either list has an entry. Otherwise the content
				// and bottom bar are hidden and the "nothing to install" text is shown.
				if ((uninstallList != null && uninstallList.size() > 0)
						|| (installList != null && installList.size() > 0)) {

					if (ly_install_content != null && tv_not_install != null
							&& ly_install_bottom != null) {

						ly_install_content.setVisibility(View.VISIBLE);
						ly_install_bottom.setVisibility(View.VISIBLE);
						tv_not_install.setVisibility(View.GONE);
					}
					if (install_loading_progressBar != null) {

						install_loading_progressBar
								.setVisibility(View.INVISIBLE);
					}

					// Both lists are sorted with the largest file first. An exception from sorting
					// is printed and the unsorted lists are still redrawn.
					try {

						sortListBySize(uninstallList);
						sortListBySize(installList);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mInstallGrid) {
						apkAdapter.notifyDataSetChanged();
					} else {
						softwareInstallAdapter.notifyDataSetChanged();
					}
				} else {

					if (ly_install_content != null && tv_not_install != null
							&& ly_install_bottom != null) {

						ly_install_content.setVisibility(View.GONE);
						ly_install_bottom.setVisibility(View.GONE);
						tv_not_install.setVisibility(View.VISIBLE);
					}
					if (install_loading_progressBar != null) {
						install_loading_progressBar.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case SOFTWARE_INSTALL_PAGE_RUNNING:
				// Each APK found by the subclass arrives here through addApksList, one message per
				// file. It is filed by its isInstall flag, and an equal entry is not added twice.
				mGetApks = SOFTWARE_INSTALL_PAGE_RUNNING;
				ApkMessage apk = (ApkMessage) msg.obj;
				if (software_install_list != null && softwareInstallAdapter != null
						&& (uninstallList != null || installList != null)
						&& apk != null) {
					if (apk.isInstall) {

						if (!installList.contains(apk)) {

							installList.add(apk);
						}
					} else {
						if (!uninstallList.contains(apk)) {

							uninstallList.add(apk);
						}
					}
					// The adapter is re-attached on every message, so the visible view follows
					// mInstallGrid even when this arrives before the page was first shown.
					if (mInstallGrid) {

						software_install_list.setAdapter(apkAdapter);
						apkAdapter.notifyDataSetChanged();
					} else {

						software_install_list.setAdapter(softwareInstallAdapter);
						softwareInstallAdapter.notifyDataSetChanged();
					}
					// The shown count is rebuilt from both list sizes rather than incremented. For
					// example, 3 uninstalled plus 2 installed shows 5.
					if (uninstallList != null) {

						software_uninstallApps = uninstallList.size();
					}
					if (installList != null) {

						software_uninstallApps += installList.size();
					}
				}

				if (software_uninstall_apps != null) {
					software_uninstall_apps.setText(""
							+ software_uninstallApps);
				}
				if (software_uninstall_sizes != null) {
					// software_uninstallSizes is the running byte total kept by addApksList and
					// the delete action, so it may include files already filed under either list.
					String size = getAppSize(software_uninstallSizes);
					software_uninstall_sizes.setText(size + "");
					// The list/grid toggle appears only when page 2 is the one on screen.
					if (scrolllayout.getCurScreen() == 2) {

						btn_setting.setVisibility(View.VISIBLE);
					}
				}
				software_install_list.setVisibility(View.VISIBLE);
				break;
			case UNINSTALL_PAGE_END:
				if (uninstall_list_apps != null && apps != null) {
					uninstall_list_apps.setText(" " + apps.size());
				}
				if (uninstallAdapter != null) {
					// Both adapters receive the freshly loaded list before the size thread starts
					// filling in app sizes.
					uninstallAdapter.setData(apps);
				}
				if (uninstallGridAdapter != null) {

					uninstallGridAdapter.setData(apps);
				}
				// 更新大小
				new PkgSizeUpdaterThread(SoftwareAuxiliaryActivity.this, apps,
						handler, CHANGE_UNINSTALL_APP_SIZE).start();

				if (uninstall_loading_progressBar != null) {
					uninstall_loading_progressBar.setVisibility(View.INVISIBLE);

				}

				uninstallListView.setVisibility(View.VISIBLE);
				if (mUninstallGrid) {

					uninstallListView.setAdapter(uninstallGridAdapter);
					uninstallGridAdapter.notifyDataSetChanged();
				} else {

					uninstallListView.setAdapter(uninstallAdapter);
					uninstallAdapter.notifyDataSetChanged();
				}

				// The toggle is shown only on page 0 and only when there is at least one app to
				// switch between list and grid.
				if (scrolllayout.getCurScreen() == 0 && apps.size() > 0) {
					btn_setting.setVisibility(View.VISIBLE);
				}
				break;
			case SOFTWARE_MOVE_PAGE_END:
				// Adapters are attached first, so the lists are bound even when the data branch
				// below hides them.
				if (softwaremove_memory_list != null
						&& softwareMemoryAdapter != null) {
					softwaremove_memory_list
							.setAdapter(softwareMemoryAdapter);
				}
				if (softwaremove_sd_list != null && softwareSDAdapter != null) {
					softwaremove_sd_list.setAdapter(softwareSDAdapter);
				}
				int memoryApps = 0;
				int sdApps = 0;
				// A list is shown whenever its data list exists, even if it is empty. Only a null
				// list brings up the "no apps" label.
				if (softwaremove_memory_list != null
						&& softwareMemoryAdapter != null
						&& software_memorys != null) {
					softwaremove_memory_list.setVisibility(View.VISIBLE);
					if (tv_noapp_lable1 != null) {
						tv_noapp_lable1.setVisibility(View.GONE);
					}
					softwareMemoryAdapter.setData(software_memorys);
					softwareMemoryAdapter.notifyDataSetChanged();
					memoryApps = software_memorys.size();
				} else {
					if (softwaremove_memory_list != null) {
						softwaremove_memory_list.setVisibility(View.GONE);
					}
					if (tv_noapp_lable1 != null) {
						tv_noapp_lable1.setVisibility(View.VISIBLE);
					}
				}
				if (softwaremove_sd_list != null && softwareSDAdapter != null
						&& software_sds != null) {
					softwaremove_sd_list.setVisibility(View.VISIBLE);
					if (tv_noapp_lable2 != null) {
						tv_noapp_lable2.setVisibility(View.GONE);
					}
					softwareSDAdapter.setData(software_sds);
					softwareSDAdapter.notifyDataSetChanged();
					sdApps = software_sds.size();
				} else {
					if (softwaremove_sd_list != null) {
						softwaremove_sd_list.setVisibility(View.GONE);
					}
					if (tv_noapp_lable2 != null) {
						tv_noapp_lable2.setVisibility(View.VISIBLE);
					}
				}
				if (mobile_sd_sizes != null) {
					// The free SD space in bytes is formatted by getAppSize. Free memory is shown
					// as a whole number with an "M" suffix.
					String size = getAppSize(Tools.getAvailaleSize());
					mobile_sd_sizes.setText(size);
				}
				if (mobile_memory_sizes != null) {
					ActivityManager am = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					int nowmemory = Tools.getNowAvailMemory(am);
					mobile_memory_sizes.setText(nowmemory + "M");
				}
				if (uninstall_internal_rom_lable != null) {
					// Labels take the form "<title>(n): ", where n is the item count found above.
					// For example, 4 memory apps gives "<title>(4): ".
					String label = getResources().getString(
							R.string.uninstall_internal_rom)
							+ "("
							+ (memoryApps)
							+ ")"
							+ ": ";
					uninstall_internal_rom_lable.setText(label);
				}
				if (uninstall_sd_card_label != null) {
					String label = getResources()
							.getString(R.string.uninstall_sd_card)
							+ "("
							+ (sdApps) + ")" + ": ";
					uninstall_sd_card_label.setText(label);
				}
				// Two independent size threads fill in app sizes and reply with the memory or SD
				// refresh code.
				new PkgSizeUpdaterThread(SoftwareAuxiliaryActivity.this,
						software_memorys, handler, CHANGE_MEMORY_APP_SIZE)
						.start();
				new PkgSizeUpdaterThread(SoftwareAuxiliaryActivity.this,
						software_sds, handler, CHANGE_SDCARD_APP_SIZE).start();
				if (appmove_loading_progressBar != null) {
					appmove_loading_progressBar.setVisibility(View.INVISIBLE);
				}
				if (frame_move_content != null) {
					frame_move_content.setVisibility(View.VISIBLE);
				}
				// 如果软件是第一次打开开始提示用户需要Root权限
				if (!haveRoot) {
					if (isShowDialog) {
						showRootGuideDialog(true);
					}
				}
				break;
			case SOFTWARE_MOVE_END:
				// Sent once when a move loop ends. arg1 is 0 for phone-to-SD and 1 for
				// SD-to-phone, and arg2 is how many apps actually moved.
				Toast toast = null;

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
				if (uninstall_internal_rom_lable != null
						&& software_memorys != null) {

					String label = getResources().getString(
							R.string.uninstall_internal_rom)
							+ "("
							+ software_memorys.size() + ")" + ": ";
					uninstall_internal_rom_lable.setText(label);
				}

				if (uninstall_sd_card_label != null && software_sds != null) {

					String label = getResources().getString(
							R.string.uninstall_sd_card)
							+ "("
							+ software_sds.size() + ")" + ": ";
					uninstall_sd_card_label.setText(label);
				}
				// The memory list is re-sorted so that entries marked as moved come first.
				sortList(software_memorys);

				if (softwareMemoryAdapter != null && software_memorys != null) {
					softwareMemoryAdapter.setData(software_memorys);
					softwareMemoryAdapter.notifyDataSetChanged();
				}

				if (softwareSDAdapter != null && software_sds != null) {

					softwareSDAdapter.setData(software_sds);
					softwareSDAdapter.notifyDataSetChanged();
				}

				if (appmove_loading_progressBar != null) {
					appmove_loading_progressBar.setVisibility(View.INVISIBLE);
				}

				if (frame_move_content != null) {

					frame_move_content.setVisibility(View.VISIBLE);
				}
				// Dismissing the progress dialog also sets workCancel to true through its
				// listener. That is harmless here because the loop has already ended.
				if (pbdialog != null && pbdialog.isShowing()) {
					pbdialog.dismiss();
					pbdialog.cancel();
				}
				// The toast appears only when at least one app moved. For example, arg1 = 0 and
				// arg2 = 3 shows "3" followed by the move-to-SD text.
				if (msg.arg1 == 0) {
					if (msg.arg2 > 0) {

						toast = Toast.makeText(getApplicationContext(), msg.arg2
								+ getString(R.string.movetosd_ok),
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					if (msg.arg2 > 0) {

						toast = Toast
								.makeText(getApplicationContext(), msg.arg2
										+ getString(R.string.movetophone_ok),
										Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				break;
			case SOFTWARE_MOVE_ING:
				// arg1 is the 1-based position of the app being moved, so the bar reaches its max
				// on the last app. Text errors are ignored, but the bar still advances.
				AppMessage rapp = (AppMessage) msg.obj;
				int cur = msg.arg1;

				if (pbdialog != null && pbdialog.isShowing()) {
					if (pb_move != null) {
						try {
							tv_dialog_bottom_curr.setText(cur + "");
							if (rapp != null) {

								tv_dialog_content.setText(rapp.getLabel() + "");
							}
						} catch (Exception e) {

						}
						pb_move.setProgress(cur);
					}

				}
				break;
			case SOFTWARE_MOVE_START:
				// arg1 is the number of apps to move. workCancel is reset before the dialog shows,
				// because an earlier dismissal left it true and the loop would otherwise stop at
				// once.
				int max = msg.arg1;

				if (pbdialog != null && pb_move != null) {

					workCancel = false;

					try {
						tv_dialog_bottom_total.setText(max + "");
						pb_move.setMax(max);
						pbdialog.show();
					} catch (Exception e) {

					}
				}
				break;
			case REFRESH_LOCAL_APKS:
				// Sent after deletions and after code 0. It shows or hides the page-2 content,
				// recounts both lists and clears the install queue.
				if ((uninstallList != null && uninstallList.size() > 0)
						|| (installList != null && installList.size() > 0)) {

					if (ly_install_content != null && tv_not_install != null
							&& ly_install_bottom != null) {

						ly_install_content.setVisibility(View.VISIBLE);
						ly_install_bottom.setVisibility(View.VISIBLE);
						tv_not_install.setVisibility(View.GONE);
					}
					if (mInstallGrid) {

						apkAdapter.notifyDataSetChanged();
					} else {

						softwareInstallAdapter.notifyDataSetChanged();
					}
					if (install_loading_progressBar != null) {

						install_loading_progressBar
								.setVisibility(View.INVISIBLE);
					}
					if (software_install_list != null
							&& softwareInstallAdapter != null
							&& (uninstallList != null || installList != null)) {
						if (uninstallList != null) {

							software_uninstallApps = uninstallList.size();
						}
						if (installList != null) {

							software_uninstallApps += installList.size();
						}
					}

					if (software_uninstall_apps != null) {
						software_uninstall_apps.setText(""
								+ software_uninstallApps);
					}
					if (software_uninstall_sizes != null) {
						String size = getAppSize(software_uninstallSizes);
						software_uninstall_sizes.setText(size + "");
					}

					try {

						selectedApks.clear();
					} catch (Exception e) {
					}
				} else {

					if (ly_install_content != null && tv_not_install != null
							&& ly_install_bottom != null) {

						ly_install_content.setVisibility(View.GONE);
						ly_install_bottom.setVisibility(View.GONE);
						tv_not_install.setVisibility(View.VISIBLE);
					}

				}
				// The delete action sets arg1 to this same code, which is the only case that shows
				// the "deleted" toast.
				if (msg.arg1 == REFRESH_LOCAL_APKS) {
					Toast.makeText(getApplicationContext(), R.string.delete_suc,
							Toast.LENGTH_SHORT).show();

				}
				break;
			case SHOW_NOT_MOVE_DIALOG:
				// Used when moving is not possible, so the notice shows without the opt-out
				// checkbox.
				showRootGuideDialog(false);
				break;
			case SOFTWARE_NOT_MOVE:
				CharSequence text = getResources().getString(
						R.string.uninstall_interdict_move);
				Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	// 移动页面：

	/** 不支持移动时的提示 */
	private View tv_not_move;
	/** 移动list的layout */
	private View layout_move_list;
	/** 全部移动标签 */
	private RelativeLayout rl_move_view;
	/** 当前屏幕大小 */
	private int screenWidth;
	/** 移动标签的图标 */
	private View move_view;
	/** 移动位置 */
	int startX;
	/** 移动位置 */
	int endX;
	/** 提示框 page1 */
	private Dialog pbdialog;
	/** 进度条 page1 */
	private ProgressBar pb_move;
	/** 进度中间值 */
	private TextView tv_dialog_bottom_curr;
	/** 进度的总值 */
	private TextView tv_dialog_bottom_total;
	/** 进度框内容 */
	private TextView tv_dialog_content;
	private boolean workCancel = false;

	protected boolean isUninstalled;
	/**
	 * Read from the "from result" extra. When it is true, backing out closes this screen without
	 * starting MainToolActivity.
	 */
	private boolean mIsFromResult = false;
	private int mBlue = 0;
	private int mGray = 0;
	boolean refresh = false;

	/** 界面上右上角的按钮 */
	private View btn_setting;
	/**
	 * true means the grid adapter is shown on page 0. mInstallGrid does the same for page 2, and
	 * both start in grid mode.
	 */
	private boolean mUninstallGrid = true;
	private boolean mInstallGrid = true;
	/**
	 * The install page is loaded only while this still holds SOFTWARE_INSTALL_PAGE_START.
	 */
	private int mGetApks = SOFTWARE_INSTALL_PAGE_START;

	/**
	 * The theme is set before super.onCreate, and the custom-title feature is requested before
	 * setContentView, which is the order Android requires. setFeatureInt then attaches the title
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTheme(R.style.title_bar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.software_manager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
		mBlue = getResources().getColor(R.color.color_result_blue);
		mGray = getResources().getColor(R.color.color_gray_label);

		MobclickAgent.onEvent(getApplicationContext(),
				"softwaremanagementopen");
		
		mIsFromResult = getIntent().getBooleanExtra("from result", false);
		
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backToMain();
			}
		});
		btn_setting = findViewById(R.id.btn_flow_setting);
		btn_setting.setBackgroundResource(R.drawable.btn_soft_list);
		btn_setting.setVisibility(View.INVISIBLE);
		// On page 0 or 2 this flips between the list and grid adapters. The button's icon shows
		// the mode it switches to, which matches how onViewChange sets it.
		btn_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scrolllayout.getCurScreen() == 0) {
					btn_setting.setVisibility(View.VISIBLE);

					if (mUninstallGrid) {
						mUninstallGrid = false;
						uninstallListView.setAdapter(uninstallAdapter);
						uninstallAdapter.notifyDataSetChanged();
						btn_setting.setBackgroundResource(R.drawable.btn_soft_list);
					}else{
						mUninstallGrid = true;
						uninstallListView.setAdapter(uninstallGridAdapter);
						uninstallGridAdapter.notifyDataSetChanged();
						btn_setting.setBackgroundResource(R.drawable.btn_soft_grid);
					}
				}
				if (scrolllayout.getCurScreen() == 1) {

					btn_setting.setVisibility(View.INVISIBLE);
				}
				if (scrolllayout.getCurScreen() == 2) {
					btn_setting.setVisibility(View.VISIBLE);

					if (mInstallGrid) {
						mInstallGrid = false;
						software_install_list.setAdapter(softwareInstallAdapter);
						softwareInstallAdapter.notifyDataSetChanged();
						btn_setting.setBackgroundResource(R.drawable.btn_soft_list);
					}else{
						mInstallGrid = true;
						software_install_list.setAdapter(apkAdapter);
						apkAdapter.notifyDataSetChanged();
						btn_setting.setBackgroundResource(R.drawable.btn_soft_grid);
					}
				}
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.appmanager));

		// One progress dialog is built here and reused for every move run. The handler fills its
		// total, current position and label.
		pbdialog = new Dialog(this);
		pbdialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

				workCancel = true;
			}
		});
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
		View btn_dialog_cancel = pbdialog.findViewById(R.id.btn_dialog_cancel);

		btn_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pbdialog != null) {

					pbdialog.cancel();
				}

			}
		});

		// A stored root flag skips the live check. Only non-root devices listen for package
		// removals, because rooted uninstalls run in doRootUninstall instead of through the system
		// dialog chain.
		if (Tools.getSprBoolean(this, "has root", false)
				|| Tools.hasRootAccess(this)) {
			haveRoot = true;

		} else {
			uninstalledReceiver = new PackageUninstalledReceiver();
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_PACKAGE_REMOVED);
			intentFilter.addDataScheme("package");
			registerReceiver(uninstalledReceiver, intentFilter);
		}
		// 动态注册 监听安装广播
		installedReceiver = new PackageInstalledReceiver();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addDataScheme("package");
		registerReceiver(installedReceiver, intentFilter);

		init();
	}

	private void init() {

		// The tab indicator is one third of the screen width and 10 pixels high, pinned to the
		// bottom. For example, a 720-pixel screen gives a 240-pixel bar. In addRule, -1 is
		// RelativeLayout.TRUE.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		rl_move_view = (RelativeLayout) findViewById(R.id.rl_move_view);
		move_view = new View(this);
		move_view.setBackgroundColor(mBlue);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				screenWidth / 3, 10);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		rl_move_view.addView(move_view, param);

		View uninstallTab = findViewById(R.id.software_uninstall);
		if (uninstallTab != null && uninstallTab instanceof Button) {

			software_uninstall = (Button) uninstallTab;
			software_uninstall.setOnClickListener(this);
		}

		View moveTab = findViewById(R.id.software_move);
		if (moveTab != null && moveTab instanceof Button) {

			software_move = (Button) moveTab;
			software_move.setOnClickListener(this);
		}

		View installTab = findViewById(R.id.software_install);
		if (installTab != null && installTab instanceof Button) {

			software_install = (Button) installTab;
			software_install.setOnClickListener(this);
		}

		View scrollLayoutView = findViewById(R.id.scrolllayout);
		if (scrollLayoutView != null
				&& scrollLayoutView instanceof ScrollLayout) {

			scrolllayout = (ScrollLayout) scrollLayoutView;
			scrolllayout.setOnViewChangeListener(this);
		}

		// 卸载页面
		View uninstallPageView = getLayoutInflater().inflate(
				R.layout.uninstall_list, null);
		if (uninstallPageView != null && scrolllayout != null) {

			// Pages are added in the order uninstall, move, install, so their indexes 0, 1 and 2
			// must match the tab buttons and the cases in onViewChange.
			scrolllayout.addView(uninstallPageView);

			uninstall_loading_progressBar = uninstallPageView
					.findViewById(R.id.uninstall_loading_progressBar);
			View appsListView = uninstallPageView.findViewById(R.id.apps_list);

			if (appsListView != null && appsListView instanceof ListView) {

				uninstallListView = (ListView) appsListView;
			}

			View uninstallBtnView = uninstallPageView
					.findViewById(R.id.uninstall_btn);
			if (uninstallBtnView != null && uninstallBtnView instanceof Button) {

				uninstall_btn = (Button) uninstallBtnView;
				uninstall_btn.setOnClickListener(this);
			}

			View uninstallListAppsView = uninstallPageView
					.findViewById(R.id.uninstall_list_apps);
			if (uninstallListAppsView != null
					&& uninstallListAppsView instanceof TextView) {

				uninstall_list_apps = (TextView) uninstallListAppsView;
			}

			View allSizesView = uninstallPageView
					.findViewById(R.id.uninstall_list_allsizes);
			if (allSizesView != null && allSizesView instanceof TextView) {

				uninstall_list_allsizes = (TextView) allSizesView;
			}
		}

		// 移动页面
		View movePageView = getLayoutInflater().inflate(
				R.layout.software_move, null);
		if (movePageView != null && scrolllayout != null) {

			scrolllayout.addView(movePageView);

			appmove_loading_progressBar = movePageView
					.findViewById(R.id.appmove_loading_progressBar);
			frame_move_content = movePageView
					.findViewById(R.id.frame_move_content);

			tv_not_move = movePageView.findViewById(R.id.tv_not_move);
			layout_move_list = movePageView.findViewById(R.id.layout_move_list);

			// The move list stays hidden until page 1 is shown. onViewChange then picks either
			// this list or the "cannot move" text by SDK level.
			layout_move_list.setVisibility(View.GONE);

			tv_noapp_lable1 = (TextView) movePageView
					.findViewById(R.id.tv_noapp_lable1);
			tv_noapp_lable2 = (TextView) movePageView
					.findViewById(R.id.tv_noapp_lable2);

			View memoryListView = movePageView
					.findViewById(R.id.softwaremove_memory_list);
			if (memoryListView != null && memoryListView instanceof ListView) {

				softwaremove_memory_list = (ListView) memoryListView;
			}

			View sdListView = movePageView
					.findViewById(R.id.softwaremove_sd_list);
			if (sdListView != null && sdListView instanceof ListView) {

				softwaremove_sd_list = (ListView) sdListView;
			}

			View memoryBtnView = movePageView
					.findViewById(R.id.softwaremove_memory_btn);
			if (memoryBtnView != null && memoryBtnView instanceof Button) {

				softwaremove_memory_btn = (Button) memoryBtnView;
				softwaremove_memory_btn.setOnClickListener(this);
			}

			View sdBtnView = movePageView
					.findViewById(R.id.softwaremove_sd_btn);
			if (sdBtnView != null && sdBtnView instanceof Button) {

				softwaremove_sd_btn = (Button) sdBtnView;
				softwaremove_sd_btn.setOnClickListener(this);
			}

			View memorySizesView = movePageView
					.findViewById(R.id.mobile_memory_sizes);
			if (memorySizesView != null && memorySizesView instanceof TextView) {

				mobile_memory_sizes = (TextView) memorySizesView;
			}

			View sdSizesView = movePageView.findViewById(R.id.mobile_sd_sizes);
			if (sdSizesView != null && sdSizesView instanceof TextView) {

				mobile_sd_sizes = (TextView) sdSizesView;
			}

			View internalRomLabelView = movePageView
					.findViewById(R.id.uninstall_internal_rom_lable);
			if (internalRomLabelView != null
					&& internalRomLabelView instanceof TextView) {

				uninstall_internal_rom_lable = (TextView) internalRomLabelView;
			}

			View sdCardLabelView = movePageView
					.findViewById(R.id.uninstall_sd_card_label);
			if (sdCardLabelView != null && sdCardLabelView instanceof TextView) {

				uninstall_sd_card_label = (TextView) sdCardLabelView;
			}
		}

		// 安装页面
		View installPageView = getLayoutInflater().inflate(
				R.layout.software_install, null);
		if (installPageView != null && scrolllayout != null) {

			scrolllayout.addView(installPageView);

			install_loading_progressBar = installPageView
					.findViewById(R.id.install_loading_progressBar);

			ly_install_content = installPageView
					.findViewById(R.id.ly_install_content);

			tv_not_install = installPageView.findViewById(R.id.tv_not_install);

			ly_install_bottom = installPageView
					.findViewById(R.id.ly_install_bottom);

			View installListView = installPageView
					.findViewById(R.id.software_install_list);
			if (installListView != null && installListView instanceof ListView) {

				software_install_list = (ListView) installListView;
			}

			View installBtnView = installPageView
					.findViewById(R.id.sofwware_install_btn);
			if (installBtnView != null && installBtnView instanceof Button) {

				sofwware_install_btn = (Button) installBtnView;
				sofwware_install_btn.setOnClickListener(this);
			}
			View installDeleteBtnView = installPageView
					.findViewById(R.id.sofwware_install_delete_btn);
			if (installDeleteBtnView != null
					&& installDeleteBtnView instanceof Button) {

				sofwware_install_delete_btn = (Button) installDeleteBtnView;
				sofwware_install_delete_btn.setOnClickListener(this);
			}

			View uninstallAppsView = installPageView
					.findViewById(R.id.software_uninstall_apps);
			if (uninstallAppsView != null
					&& uninstallAppsView instanceof TextView) {

				software_uninstall_apps = (TextView) uninstallAppsView;
			}

			View uninstallSizesView = installPageView
					.findViewById(R.id.software_uninstall_sizes);
			if (uninstallSizesView != null
					&& uninstallSizesView instanceof TextView) {

				software_uninstall_sizes = (TextView) uninstallSizesView;
			}
		}
		if (scrolllayout != null) {

			// Opens on the uninstall page. onViewChange(0) is where uninstall data is loaded the
			// first time.
			scrolllayout.snapToScreen(0);
		}
	}

	/** SoftwareAuxiliaryActivity排序软件列表算法 */
	protected void sortSystemApp(List<AppMessage> list) {

		// Sorts apps by unUsedDays, highest first, with every 0 sorted last. For example, 30, 0
		// and 5 become 30, 5, 0. Equal values compare as 0.
		Collections.sort(list, new Comparator<AppMessage>() {

			@Override
			public int compare(AppMessage object1, AppMessage object2) {
				int result = -1;
				if (object2.unUsedDays == 0) {

					result = object1.unUsedDays == 0 ? 0 : -1;
				} else {

					if (object1.unUsedDays == 0) {

						result = 1;
					} else {

						if (object1.unUsedDays < object2.unUsedDays) {

							result = 1;
						} else {

							if (object1.unUsedDays == object2.unUsedDays) {

								result = 0;
							}
						}
					}
				}

				return result;
			}
		});
	}

	/**
	 * Skips any app whose package name is already in software_sds. It is synchronized with the
	 * other list mutators on this activity.
	 */
	public synchronized void addSoftwareSDS(AppMessage app) {

		if (app != null) {

			boolean flag = false;
			for (AppMessage mAppMessage : software_sds) {
				if (mAppMessage.getPkgName().equals(app.getPkgName())) {
					flag = true;
				}
			}
			if (!flag) {

				software_sds.add(app);
			}
		}
	}
	
	/**
	 * Adds the file's size to the running total before the main thread files the APK. The total
	 * therefore counts each call, not each distinct file.
	 */
	protected synchronized void addApksList(ApkMessage apk){
		
		if(apk != null){
			software_uninstallSizes += apk.getFileSize();
			
			if(handler != null){
				Message msg = handler.obtainMessage();
				msg.what = SOFTWARE_INSTALL_PAGE_RUNNING;
				msg.obj = apk;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Creates the list on first use and skips APKs whose package name is already present.
	 * addInstallList follows the same rules for installList.
	 */
	protected synchronized void addUninstallList(ApkMessage apk){
		
		if (apk != null) {
			
			if (uninstallList == null) {
				uninstallList = new ArrayList<ApkMessage>();
			}
			boolean flag = false;
			for (ApkMessage mApkMessage : uninstallList) {
				if (mApkMessage.getPackageName().equals(apk.getPackageName())) {
					flag = true;
				}
			}
			if (!flag) {

				uninstallList.add(apk);
			}
		}
		
	}
	protected synchronized void addInstallList(ApkMessage apk){
		
		if (apk != null) {
			
			if (installList == null) {
				installList = new ArrayList<ApkMessage>();
			}
			boolean flag = false;
			for (ApkMessage mApkMessage : installList) {
				if (mApkMessage.getPackageName().equals(apk.getPackageName())) {
					flag = true;
				}
			}
			if (!flag) {

				if (installList != null) {

					installList.add(apk);
				}
			}
		}
		
	}
	/**
	 * Removes by equality, then sleeps 100 ms while still holding this activity's lock, so other
	 * synchronized calls wait until the sleep ends.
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

	public synchronized void addSoftwareMemorys(AppMessage app) {

		if (app != null) {

			boolean flag = false;
			for (AppMessage mAppMessage : software_memorys) {
				if (mAppMessage.getPkgName().equals(app.getPkgName())) {
					flag = true;
				}
			}
			if (!flag) {

				software_memorys.add(app);
			}
		}
	}

	/**
	 * Moved apps sort before apps that are not moved. Any two apps with the same flag compare as
	 * 0, and Collections.sort is stable, so their order is kept.
	 */
	public void sortList(List<AppMessage> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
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
	 * Sorts with the largest fileSize first. For example, sizes 2, 9 and 5 become 9, 5, 2.
	 * sortAppMessageBySize does the same with appSize.
	 */
	public void sortListBySize(ArrayList<ApkMessage> list){
		
		if(list == null || list.isEmpty()){
			return ;
		}
		if (list != null && !list.isEmpty()) {
			Collections.sort(list, new Comparator<ApkMessage>() {
				@Override
				public int compare(ApkMessage object1, ApkMessage object2) {

					return (object2.fileSize > object1.fileSize ? 1 : (object2.fileSize == object1.fileSize ? 0 : -1));
				}
			});
		}
		
	}
	
	public void sortAppMessageBySize(ArrayList<AppMessage> list){
		
		if(list == null || list.isEmpty()){
			return ;
		}
		if (list != null && !list.isEmpty()) {
			Collections.sort(list, new Comparator<AppMessage>() {
				@Override
				public int compare(AppMessage object1, AppMessage object2) {
					
					return (object2.appSize > object1.appSize ? 1 : (object2.appSize == object1.appSize ? 0 : -1));
				}
			});
		}
		
	}

	/**
	 * Holds the lock during the 100 ms sleep, as removeSoftwareSDS does. It expects
	 * software_memorys to be non-null.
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
	 * The three tab buttons only switch pages, and onViewChange then loads the data. The other
	 * buttons start the uninstall, move, install or delete actions. Each click also logs an
	 * analytics event.
	 */
	@Override
	public void onClick(View v) {

		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.software_uninstall:

			MobclickAgent.onEvent(getApplicationContext(),
					"ruanjianxiezai");

			if (scrolllayout != null) {

				scrolllayout.snapToScreen(0);
			}
			break;
		case R.id.software_move:

			MobclickAgent.onEvent(getApplicationContext(),
					"ruanjianbanjia");

			if (scrolllayout != null) {

				scrolllayout.snapToScreen(1);
			}
			break;
		case R.id.software_install:

			MobclickAgent.onEvent(getApplicationContext(),
					"ruanjiananzhuang");

			if (scrolllayout != null) {

				scrolllayout.snapToScreen(2);
			}
			break;
		case R.id.uninstall_btn:

			MobclickAgent.onEvent(getApplicationContext(),
					"xiezai-anniu");
			toUninstall();
			break;

		case R.id.softwaremove_sd_btn:

			MobclickAgent.onEvent(getApplicationContext(),
					"quanbuyizhishouji-anniu");

			moveSDtoSoftware();
			break;
		case R.id.softwaremove_memory_btn:

			MobclickAgent.onEvent(getApplicationContext(),
					"quanbuyizhiSD-anniu");

			moveSoftwaretoSD();
			break;
		case R.id.sofwware_install_btn:

			MobclickAgent.onEvent(getApplicationContext(),
					"anzhuang-anniu");
			toInstall();
			break;
		case R.id.sofwware_install_delete_btn:
			MobclickAgent.onEvent(getApplicationContext(),"shanchu-anniu");
			// 所选在界面线程复制，工作线程只删文件，列表在界面线程改动
			final List<ApkMessage> deleting = new ArrayList<ApkMessage>(selectedApks);
			new Thread() {
				public void run() {

					// If nothing was selected, no refresh is sent, so no toast appears.
					if (!deleting.isEmpty()) {

						for (final ApkMessage apk : deleting) {

							File file = new File(apk.getApkPath());
							file.delete();
							// Each list change is posted before the refresh message is sent. The
							// handler runs them in order, so the counts are redrawn after every
							// removal.
							handler.post(new Runnable() {
								public void run() {
									software_uninstallSizes -= apk.getFileSize();
									if (apk.isInstall) {

										installList.remove(apk);
									} else {

										uninstallList.remove(apk);
									}
								}
							});
						}
						Message msg = handler.obtainMessage();
						msg.what = REFRESH_LOCAL_APKS;
						// arg1 is set to the same code as what, and that is what makes the handler
						// show the "deleted" toast.
						msg.arg1 = REFRESH_LOCAL_APKS;
						handler.sendMessage(msg);

					}

				};
			}.start();

			break;

		default:
			break;
		}
	}

	/*** 跳转到系统apk安装页面 */
	private void toInstall() {

		// Opens the system installer for the first queued APK only. PackageInstalledReceiver opens
		// the next one after each install broadcast.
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
	 * doType true confirms a root move (moveSoftwareThread), and false confirms a root uninstall
	 * (doRootUninstall). The text comes from the matching string resource.
	 */
	private void showWarningDialog(Context ctx, boolean doType) {

		Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.norootdialog);

		TextView tv_dialog_content = (TextView) dialog
				.findViewById(R.id.tv_dialog_content);

		String lable = null;
		if (doType) {

			lable = ctx.getString(R.string.dialog_move_info);
		} else {

			lable = ctx.getString(R.string.dialog_uninstall_info);
		}
		SpannableString ss = new SpannableString(lable);
		try {
			// Characters at index 3 up to, but not including, 8 are shown in red. If the string is
			// too short, setSpan throws and the text stays plain.
			ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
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

	/** 移动软件线程 */
	protected void moveSoftwareThread() {
		// With root, it moves every phone-memory app to the SD card through Tools.onMoveApp.
		// Without root, it opens the system detail screen for each app flagged as moved, so the
		// user can move it by hand.
		new Thread() {
			public void run() {
				if (haveRoot) {
					if (software_memorys != null && software_memorys.size() > 0) {

						if (handler != null) {
							// workCancel is cleared both here and in the START handler. Either
							// way, the loop below starts uncancelled.
							workCancel = false;
							Message msg = new Message();
							msg.what = SOFTWARE_MOVE_START;
							msg.arg1 = software_memorys.size();
							handler.sendMessage(msg);
						}
						List<AppMessage> moveCache = new ArrayList<AppMessage>();

						// The loop reads software_memorys while it is unchanged, because the
						// removal of moved apps is only posted after the loop.
						for (int i = 0; i < software_memorys.size(); i++) {
							if (workCancel) {
								break;
							}
							final AppMessage app = software_memorys.get(i);
							moveCache.add(app);
							if (handler != null) {
								Message msg = new Message();
								msg.what = SOFTWARE_MOVE_ING;
								msg.obj = app;
								msg.arg1 = i + 1;
								handler.sendMessage(msg);
							}
							Tools.LogD("move pkgname : " + app.getLabel());
							// On a failed move the app is removed from moveCache, so it is not
							// counted or taken out of the memory list.
							if (!Tools.onMoveApp(SoftwareAuxiliaryActivity.this,
									app.getPkgName(), "-movesd")) {
								moveCache.remove(app);
								continue;
							}
							try {
								app.setMoved(true);
								app.setSD(true);
								// 显示中的列表只在界面线程改动
								handler.post(new Runnable() {
									public void run() {
										if (software_sds != null) {
											software_sds.add(app);
										}
									}
								});
								// There is a 1.5 s pause after each successful move before the
								// next app.
								Thread.sleep(1500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						int moveNum = moveCache.size();
						try {
							// This is posted before the END message is sent, so the memory list is
							// trimmed before the handler redraws counts and labels.
							handler.post(new Runnable() {
								public void run() {
									if (software_memorys != null) {

										software_memorys.removeAll(moveCache);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (handler != null) {
							Message msg = new Message();
							msg.what = SOFTWARE_MOVE_END;
							msg.arg1 = 0;
							// arg1 = 0 selects the move-to-SD toast, and arg2 is the number of
							// apps that moved.
							msg.arg2 = moveNum;
							handler.sendMessage(msg);
						}
					}
				} else {

					if (software_memorys != null && software_memorys.size() > 0) {

						int size = software_memorys.size() - 1;

						// Walks the list from the end. Each moved app opens its detail screen, and
						// ismoved makes onRestart reload page 1 when the user returns.
						for (int i = size; i >= 0; i--) {
							AppMessage app = software_memorys.get(i);
							if (app.isMoved()) {

								Tools.showInstalledAppDetails(
										SoftwareAuxiliaryActivity.this,
										app.getPkgName());
								ismoved = true;
							}
						}

					}
				}
			};
		}.start();
	}

	/**
	 * 将手机内存中的软件移动到SD卡
	 */
	protected void moveSoftwaretoSD() {
		// Build.VERSION.SDK is the API level as text. On API 16 (Jelly Bean) or later, this only
		// shows the "cannot move" notice.
		String sdkLevel = Build.VERSION.SDK;
		try {
			if (Integer.parseInt(sdkLevel) >= Build.VERSION_CODES.JELLY_BEAN) {
				showRootGuideDialog(false);
			} else {

				boolean hasNotMoved = false;
				if (software_memorys != null && !software_memorys.isEmpty()) {

					// Stops at the first app still in memory and not moved. With root it asks for
					// confirmation first, and without root it shows a toast and does nothing. If
					// no such app exists, it runs the move thread directly.
					for (AppMessage app : software_memorys) {
						if (app != null && Tools.hasRootAccess(this)
								&& !app.isSD() && !app.isMoved()) {
							hasNotMoved = true;
							break;
						} else if (app != null && !app.isSD()
								&& !app.isMoved()) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.uninstall_interdict_move),
									Toast.LENGTH_LONG).show();
							return;
						}
					}
					if (hasNotMoved) {
						showWarningDialog(this, true);
					} else {
						moveSoftwareThread();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 判断SD卡是否能够移动到手机内存里面
	 */
	protected void moveSDtoSoftware() {
		// The same API-level gate as moveSoftwaretoSD. Below API 16 the whole check and move run
		// on a worker thread.
		String sdkLevel = Build.VERSION.SDK;
		try {
			if (Integer.parseInt(sdkLevel) >= Build.VERSION_CODES.JELLY_BEAN) {
				showRootGuideDialog(false);
			} else {

				new Thread() {
					public void run() {

						// With root, it moves every SD app back to phone memory. Without root, it
						// opens the detail screen of each SD app, in reverse order, for a manual
						// move.
						if (Tools.hasRootAccess(SoftwareAuxiliaryActivity.this)) {
							if (software_sds != null && software_sds.size() > 0) {

								if (handler != null) {
									workCancel = false;
									Message msg = new Message();
									msg.what = SOFTWARE_MOVE_START;
									msg.arg1 = software_sds.size();
									handler.sendMessage(msg);
								}

								List<AppMessage> moveCache = new ArrayList<AppMessage>();

								for (int i = 0; i < software_sds.size(); i++) {
									if (workCancel) {
										break;
									}
									final AppMessage app = software_sds.get(i);
									moveCache.add(app);
									if (handler != null) {
										Message msg = new Message();
										msg.obj = app;
										msg.what = SOFTWARE_MOVE_ING;
										msg.arg1 = i + 1;
										handler.sendMessage(msg);
									}
									// Failed moves are dropped from moveCache, so only successful
									// ones are counted and removed from the SD list.
									if (!Tools.onMoveApp(
											SoftwareAuxiliaryActivity.this,
											app.getPkgName(),
											"-movemem")) {
										moveCache.remove(app);
										continue;
									}
									// 显示中的列表只在界面线程改动
									handler.post(new Runnable() {
										public void run() {
											if (software_memorys != null) {
												software_memorys.add(app);
											}
										}
									});
									try {
										// There is a 2 s pause after each successful move back to
										// phone memory.
										Thread.sleep(2000);
									} catch (Exception e) {
									}
								}
								int num = moveCache.size();
								try {
									handler.post(new Runnable() {
										public void run() {
											if (software_sds != null) {

												software_sds.removeAll(moveCache);
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (handler != null) {
									Message msg = new Message();
									msg.what = SOFTWARE_MOVE_END;
									// arg1 = 1 selects the move-to-phone toast, and arg2 carries
									// the count of apps that moved.
									msg.arg1 = 1;
									msg.arg2 = num;
									handler.sendMessage(msg);
								}
							}
						} else {

							if (software_sds != null && software_sds.size() > 0) {
								int size = software_sds.size() - 1;
								for (int i = size; i >= 0; i--) {
									AppMessage app = software_sds.get(i);

									Tools.showInstalledAppDetails(
											SoftwareAuxiliaryActivity.this,
											app.getPkgName());

									ismoved = true;
								}

							}
						}

					};
				}.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 标签下方指示条的平移动画
	 */
	public static void moveFrontBg(View v, int startX, int toX, int startY,
			int toY) {
		// The bar slides horizontally over 180 ms. setFillAfter keeps it at the end position, so
		// the next slide can start from the startX stored by onViewChange.
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		anim.setDuration(180);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	/**
	 * For each page, this slides the indicator from the previous tab's left edge to the new one,
	 * sets the tab colors, updates the toggle button and loads that page's data the first time.
	 */
	@Override
	public void onViewChange(int curScreen) {
		switch (curScreen) {
		case 0:
			moveFrontBg(move_view, startX, software_uninstall.getLeft(), 0, 0);
			if (software_uninstall != null) {

				software_uninstall.setTextColor(mBlue);
			}
			if (software_move != null) {

				software_move.setTextColor(mGray);
			}
			if (software_install != null) {

				software_install.setTextColor(mGray);
			}
			// Stores the new left edge so the next page change animates from here.
			startX = software_uninstall.getLeft();
			
			if (apps != null && apps.size() > 0){
				btn_setting.setVisibility(View.VISIBLE);
			}else{
				btn_setting.setVisibility(View.INVISIBLE);
			}

			if (mUninstallGrid) {
				btn_setting.setBackgroundResource(R.drawable.btn_soft_grid);
			} else {
				btn_setting.setBackgroundResource(R.drawable.btn_soft_list);
			}
			
			// The uninstall data is loaded only while no adapter exists yet. Later reloads come
			// from onRestart or the uninstall flow.
			if (uninstallAdapter == null) {
				getUninstallData();
			}
			break;
		case 1:
			moveFrontBg(move_view, startX, software_move.getLeft(), 0, 0);
			if (software_uninstall != null) {

				software_uninstall.setTextColor(mGray);
			}
			if (software_move != null) {

				software_move.setTextColor(mBlue);
			}
			if (software_install != null) {

				software_install.setTextColor(mGray);
			}
			startX = software_move.getLeft();
			btn_setting.setVisibility(View.INVISIBLE);
			String sdkLevel = Build.VERSION.SDK;
			try {
				// On API 16 or later, the move list is hidden and the notice shown. Below that,
				// page 1 loads only while software_memorys is still null.
				if (Integer.parseInt(sdkLevel) >= Build.VERSION_CODES.JELLY_BEAN) {
					tv_not_move.setVisibility(View.VISIBLE);
					layout_move_list.setVisibility(View.GONE);
				} else {
					layout_move_list.setVisibility(View.VISIBLE);
					tv_not_move.setVisibility(View.GONE);

					if (software_memorys == null) {

						getSoftwareMove();
					}
				}
			} catch (Exception e) {
			}
			break;
		case 2:
			moveFrontBg(move_view, startX, software_install.getLeft(), 0, 0);
			if (software_uninstall != null) {

				software_uninstall.setTextColor(mGray);
			}
			if (software_move != null) {

				software_move.setTextColor(mGray);
			}
			if (software_install != null) {

				software_install.setTextColor(mBlue);
			}
			startX = software_install.getLeft();
			
			if ((uninstallList != null && uninstallList.size() > 0)
					|| (installList != null && installList.size() > 0)) {
				btn_setting.setVisibility(View.VISIBLE);
			}else{
				btn_setting.setVisibility(View.INVISIBLE);
			}

			if (mInstallGrid) {
				btn_setting.setBackgroundResource(R.drawable.btn_soft_grid);
			} else {
				btn_setting.setBackgroundResource(R.drawable.btn_soft_list);
			}
			
			// Loads APKs only the first time. The handler moves mGetApks off the START state once
			// results arrive.
			if (mGetApks == SOFTWARE_INSTALL_PAGE_START) {
				getSoftwareInstall();
			}
			break;
		}
	}

	/**
	 * Active only on non-rooted devices. It walks the uninstall queue one app at a time: drop the
	 * app that was just removed, then open the system uninstall dialog for the next.
	 */
	private class PackageUninstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) {
				return;
			}
			// For package broadcasts the data string has the form "package:<name>".
			// deleteSelectedApp compares it in that form.
			String packageUninstalledName = intent.getDataString();
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				try {
					// Removals not started from this screen, when the queue is empty, are ignored.
					if (selectedApps == null || selectedApps.isEmpty()) {
						return;
					}
					deleteSelectedApp(packageUninstalledName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isUninstalled = true;
				try {
					// While apps remain, this opens the uninstall dialog for the new head of the
					// queue. Once the queue is empty, message 0 refreshes the pages.
					if (selectedApps.size() > 0) {

						AppMessage appMessage = selectedApps.get(0);
						if (appMessage != null) {

							String packageName = appMessage.pkgName;
							Uri packageUri = Uri.parse("package:" + packageName);
							Intent uninstallIntent = new Intent(
									Intent.ACTION_DELETE, packageUri);
							startActivity(uninstallIntent);
						}

					} else {
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
				}
			}

		}

		/**
		 * 从selectedApps中删除保存的包名信息
		 * 
		 * @param packageName
		 */
		private void deleteSelectedApp(String packageName) {

			// Matches by building "package:" plus the app's package name. It removes only the
			// first match from apps and selectedApps, then moves APKs of that package from
			// installList to uninstallList.
			if (selectedApps != null && !selectedApps.isEmpty()) {

				Iterator<AppMessage> iterator = selectedApps.iterator();
				AppMessage appMessage = null;
				String pkgN = null;
				while (iterator.hasNext()) {
					appMessage = iterator.next();
					pkgN = "package:" + appMessage.pkgName;
					if (pkgN.equals(packageName)) {
						try {
							appMessage.getLabel();
							// 按对象删除，位置在前一次删除后已改变
							apps.remove(appMessage);
							selectedApps.remove(appMessage);
							if (installList != null
									&& uninstallList != null
									&& !installList.isEmpty()) {

								for (ApkMessage apk : installList) {

									if (appMessage.pkgName.equals(apk
											.getPackageName())) {
										if (apk.isInstall) {

											installList.remove(apk);
											uninstallList.add(apk);
										}
									}

								}
							}

						} catch (Exception e) {
						}

						break;
					}
				}

			}

		}
	}

	/**
	 * Drives the install queue. After each install broadcast it drops the head of selectedApks and
	 * opens the system installer for the next APK.
	 */
	private class PackageInstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (context == null || intent == null) {
				return;
			}
			String packageInstalledName = intent.getDataString();
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

				 // Installs not started from this screen leave the queue untouched.
				 if (selectedApks == null || selectedApks.isEmpty()) {
				 return;
				 }
				deleteSelectedApp(packageInstalledName);
				if (selectedApks.size() > 0) {

					ApkMessage apk = selectedApks.get(0);
					String fileName = apk.getApkPath();
					Intent intentInstalled = new Intent(Intent.ACTION_VIEW);
					intentInstalled.setDataAndType(Uri.fromFile(new File(
							fileName)), "application/vnd.android.package-archive");
					startActivity(intentInstalled);
				}
			}

		}

		/**
		 * 从selectedApks中删除保存的包名信息
		 * 
		 * @param packageName
		 */
		private void deleteSelectedApp(String packageName) {

			// "package:" is 8 characters long, so substring(8) leaves the bare package name to
			// compare with each APK.
			if (selectedApks != null && !selectedApks.isEmpty()) {

				if (TextUtils.isEmpty(packageName)) {
					return;
				}
				String pN = packageName.substring(8);

				Iterator<ApkMessage> iterator = selectedApks.iterator();
				ApkMessage apkMessage = null;
				while (iterator.hasNext()) {
					apkMessage = iterator.next();
					if (apkMessage == null) {
						continue;
					}
					if (pN.equals(apkMessage.getPackageName())) {
						// An APK that was listed as not installed moves to installList, and the
						// page refreshes.
						if (!apkMessage.isInstall) {
							try {
								uninstallList.remove(apkMessage);
								installList.add(apkMessage);
							} catch (Exception e) {
							}
							handler.sendEmptyMessage(REFRESH_LOCAL_APKS);
						}
					}

					// 只处理队列中第一个安装包
					apkMessage.setSelected(false);
					removeSelectedApks(apkMessage);
					break;
				}
			}
		}
	}

	/**
	 * Deletes everything under filePath depth-first. When deleteThisPath is true, a file is
	 * deleted, and a directory is deleted only if it is empty after its children were removed. An
	 * empty path does nothing.
	 */
	private void deleteFolderFile(String filePath, boolean deleteThisPath)
			throws IOException {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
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
	 * Holds the lock for a 2 s sleep after removing the app from selectedApps.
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
	 * Null or an empty name counts as not installed. Otherwise the package is installed exactly
	 * when getApplicationInfo does not throw NameNotFoundException.
	 */
	protected boolean isAppExist(String packageName) {
		if (packageName == null || packageName.equals("")) {
			return false;
		} else {
			try {
				getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	/**
	 * Bytes become K, then M above 1024 K, then G above 1024 M, with two decimals. For example,
	 * 512 gives "0.50K", 5,242,880 gives "5.00M", and exactly 1,048,576 stays "1024.00K", because
	 * the test is strictly greater.
	 */
	protected String getAppSize(long totalSize) {
		// 形式化app大小

		String appSize = "";

		float tem = (float) totalSize / 1024;
		DecimalFormat fnum = new DecimalFormat("##0.00");
		if (tem > 1024) {

			tem = tem / 1024;
			if (tem > 1024) {

				tem = tem / 1024;
				appSize = appSize + fnum.format(tem) + "G";
			} else {

				appSize = appSize + fnum.format(tem) + "M";
			}

		} else {
			appSize = appSize + fnum.format(tem) + "K";
		}
		return appSize;
	}

	/**
	 * Acts only while the package is still installed. It clears the selected flag on the given
	 * object and on apps at that position, so position must be a valid index into apps.
	 */
	public synchronized void removeAppItemSelected(
			AppMessage appMessage) {

		if (selectedApps == null) {
			selectedApps = new ArrayList<AppMessage>();
		}
		if (appMessage != null && isAppExist(appMessage.pkgName)) {
			for (AppMessage app : selectedApps) {
				// Entries are matched by list position rather than by package name. Only the first
				// match is removed.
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
	 * Marks both the given object and the entry at its position in apps, and appends the app to
	 * the end of the uninstall queue.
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
	 * Removes every queued APK with the same package name, not just the same object. Errors are
	 * swallowed.
	 */
	public synchronized void removeSelectedApks(ApkMessage apk) {

		try {

			if (apk != null && !selectedApks.isEmpty()) {

				Iterator<ApkMessage> iterator = selectedApks.iterator();
				while (iterator.hasNext()) {
					ApkMessage mge = iterator.next();
					if (mge.getPackageName().equals(apk.getPackageName())) {

						iterator.remove();
					}
				}
			}
		} catch (Exception e) {
		}

	}

	// ////////////////////////////////// 启动子线程的操作/////////

	private void doRootUninstall() {
		
		// Uninstalls each selected app through Tools.onUninstallApp and removes the successful
		// ones from apps. It then opens the system uninstall dialog for the first selected app
		// still installed, clears the queue and reloads the uninstall data.
		new Thread() {

			Uri packageUri = null;
			Intent uninstallIntent = null;

			@Override
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(UNINSTALL_PAGE_START);
				}
				// This starts true and turns false if any uninstall fails. onRestart reloads page
				// 0 only when it is still true.
				isUninstalled = true;
				
				boolean root = Tools.hasRootAccess(SoftwareAuxiliaryActivity.this);
				for (AppMessage app : selectedApps) {
					boolean ret = Tools.onUninstallApp(getApplicationContext(), app.getPkgName());
					if(!ret){
						isUninstalled = false;
					}else{
						try {
							if (apps != null && !apps.isEmpty()) {
								
								apps.remove(app);
							}
							Thread.sleep(200);
						} catch (Exception e) {
						}
					}
				}

				// 全部卸载完后，只为第一个仍在的应用打开一次系统卸载界面
				String packageName = null;
				for (AppMessage appMessage : selectedApps) {
					if (appMessage != null
							&& isAppExist(appMessage.pkgName)) {

						packageName = appMessage.pkgName;
						break;
					}
				}

				if (root) {

					packageUri = Uri
							.parse("package:"
									+ packageName);
					if (!TextUtils.isEmpty(packageName)) {

						uninstallIntent = new Intent(
								Intent.ACTION_DELETE, packageUri);
						startActivity(uninstallIntent);
					}
				}
				SoftwareAuxiliaryActivity.this.selectedApps.clear();
				getUninstallData();
			};

			
		}.start();
		
	}

	/**
	 * With root, selections that include a system app need confirmation before doRootUninstall.
	 * Without root, this opens the system uninstall dialog for the first selected app still
	 * installed, and PackageUninstalledReceiver carries on from there.
	 */
	protected void toUninstall() {

		if (selectedApps != null && !selectedApps.isEmpty()) {
			if (Tools.hasRootAccess(this)) {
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

			} else {
				String packageName = null;
				for (AppMessage appMessage : selectedApps) {
					if (appMessage != null && isAppExist(appMessage.pkgName)) {

						packageName = appMessage.pkgName;
						break;
					}
				}
				if (!TextUtils.isEmpty(packageName)) {
					Uri packageUri = Uri.parse("package:"
							+ packageName);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
							packageUri);
					startActivity(uninstallIntent);
				}

			}

		}
	}

	/**
	 * Implementations load page data and report to handler. getSoftwareMove fills software_memorys
	 * and software_sds, getUninstallData fills apps, and getSoftwareInstall feeds APKs through
	 * addApksList.
	 */
	abstract void getSoftwareMove();

	abstract void getUninstallData();

	abstract void getSoftwareInstall();

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Flags set before leaving for system screens trigger a reload on return. Each flag is cleared
	 * first, so the reload happens once.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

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
	 * Only receivers that were created are unregistered, and errors from unregistering are
	 * ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (uninstalledReceiver != null) {
				unregisterReceiver(uninstalledReceiver);
			}
			if(installedReceiver != null){
				
				unregisterReceiver(installedReceiver);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The back key is consumed and handled like the title-bar back button. Other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			backToMain();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	/**
	 * When this screen was opened from the result screen, it just closes. Otherwise it starts
	 * MainToolActivity first.
	 */
	private void backToMain(){
		if(!mIsFromResult){
			Intent i = new Intent(this, MainToolActivity.class);
			startActivity(i);
		}
		finish();
	}

}
