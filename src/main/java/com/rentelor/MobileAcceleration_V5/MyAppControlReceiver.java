/*
 * Handles package install and removal broadcasts. When another app is removed, a worker thread
 * searches external storage for entries named after the package or its dot-prefixed form. It adds
 * the paths that DeleteHelper has recorded for that package and sums their sizes. If the total is
 * above zero and Tools.getSprStr returns a name, it posts a dialog back through a Handler that
 * offers to delete those paths. On install, one hard-coded package has its main activity launched,
 * and any other package except this app goes to AppWatcher.addAppInfo. mContext is set on each
 * broadcast and is read later by the worker thread and the dialog code.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.dao.DeleteHelper;
import com.brarelix.MobileAcceleration_V5.model.AppWatcher;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyAppControlReceiver extends BroadcastReceiver {
	private Context mContext;
	public static String OWN_APP_ACTION = "showmyownmsg";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		// Kept in a field so the worker thread and showDeleteFiles can still reach the context
		// after onReceive returns.
		mContext = context;

		setNotiMsg();
		String packageName = intent.getDataString();
		if (packageName != null) {
			// The data string is a package URI, so "package:com.example.app" becomes
			// "com.example.app".
			packageName = packageName.replace("package:", "");
		}

		if (Tools.SHOW_DELETE_MSG && intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// Removal of this app itself, or a broadcast without a package name, is ignored.
			if (packageName.equals(context.getPackageName()) || TextUtils.isEmpty(packageName)) {
				return;
			}
			// 遍历存储卡耗时，放到工作线程，对话框回到主线程显示
			final String pkgName = packageName;
			// Created on the thread running onReceive, so the posted dialog runs back on that
			// thread's looper instead of the worker thread.
			final Handler handler = new Handler();
			new Thread() {
				public void run() {
					long fileSize = 0;
					List<String> extras = getExtraFiles(pkgName);
					if (extras == null) {
						extras = new ArrayList<String>();
					}
					if (extras != null && extras.size() > 0) {
						for (String s : extras) {
							fileSize += getSize(new File(s));
						}
					}
					// Storage matches that hold no bytes are dropped, so empty leftovers are not
					// offered for deletion. Paths recorded by DeleteHelper are still added below.
					if (fileSize == 0) {
						extras.clear();
					}
					String path = DeleteHelper.getPaths(pkgName, mContext);

					if (!TextUtils.isEmpty(path)) {
						String[] paths = DeleteHelper.trans2Paths(path);
						if (paths != null && paths.length > 0) {
							for (String s : paths) {
								fileSize += getSize(new File(s));
								// The contains check keeps a path found both by the storage scan
								// and by DeleteHelper from being listed twice.
								if (!extras.contains(s)) {
									extras.add(s);
								}
							}
						}
					}
					final String name = Tools.getSprStr(mContext, pkgName, null);
					// The dialog appears only when a stored name exists for the package and
					// something non-empty was found.
					if (!TextUtils.isEmpty(name) && fileSize > 0) {
						final long size = fileSize;
						final List<String> files = extras;
						handler.post(new Runnable() {
							public void run() {
								showDeleteFiles(name, size, files);
							}
						});
					}
				}
			}.start();
			// onReceive returns at once; the thread and the posted dialog finish afterwards.
			return;
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			AppWatcher model = AppWatcher.getInstance(mContext);
			if (TextUtils.equals("com.andtools.linkserver", packageName)) {
				Intent localIntent = new Intent("android.intent.action.MAIN");
				// A new-task flag is set because the start comes from a receiver context, which
				// has no activity task of its own.
				localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName("com.andtools.linkserver",
						"com.andtools.linkserver.MainActivity");
				localIntent.setComponent(cn);
				mContext.startActivity(localIntent);
			} else if (!packageName.equals(context.getPackageName())) {
				model.addAppInfo(packageName);

			}
		}
	}

	private List<String> getExtraFiles(String pkgName) {
		String status = Environment.getExternalStorageState();
		// Returns null when external storage is not mounted; the caller replaces null with an
		// empty list.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			if (path != null) {
				return getMatchFile(path, pkgName);
			}
		}
		return null;
	}

	private List<String> getMatchFile(File path, String pkgName) {
		// Depth-first search. Returns null, not an empty list, for a file, an empty name or an
		// unreadable or empty directory.
		if (path == null || path.isFile() || TextUtils.isEmpty(pkgName)) {
			return null;
		}
		List<String> matchPaths = new ArrayList<String>();
		File[] files = path.listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		for (File f : files) {
			String fName = f.getName();
			// A matching entry is recorded and not searched further, so nested matches inside it
			// are not listed separately.
			if (fName.equals(pkgName) || fName.equals("." + pkgName)) {
				matchPaths.add(f.getAbsolutePath());
			} else {
				List<String> subList = getMatchFile(f, pkgName);
				if (subList != null && subList.size() > 0) {
					matchPaths.addAll(subList);
				}
			}
		}
		return matchPaths;
	}

	private long getSize(File file) {
		if (file == null) {
			return 0;
		}
		long size = 0;
		try {
			// Sums the lengths of all regular files under a directory recursively. A plain file
			// passed in directly counts as 0, and any exception during the walk resets the whole
			// total to 0.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						size += getSize(files[i]);
					} else {
						size = size + files[i].length();
					}
				}
			}
		} catch (Exception e) {
			size = 0;
		}
		return size;

	}

	private void setNotiMsg() {
	}

	private void showDeleteFiles(String appName, final long totalSize, final List<String> list) {
		final Dialog dialog;
		dialog = new Dialog(mContext);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 广播接收器没有界面窗口，对话框以系统提示窗口显示
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.delete_extra_dialog);
		Button btn_delete_cancel = (Button) dialog.findViewById(R.id.btn_delete_cancel);
		Button btn_delete_clear = (Button) dialog.findViewById(R.id.btn_delete_clear);
		TextView delete_msg = (TextView) dialog.findViewById(R.id.show_delete_msg);

		btn_delete_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_delete_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each listed path is deleted with all its contents. An IOException on one path is
				// ignored so the remaining paths are still tried.
				if (list != null) {
					for (String filePath : list) {
						try {
							deleteFolderFile(filePath, true);
						} catch (IOException e) {

						}
					}
				}
			}
		});

		// The byte total is shown in K, or in M when it is above 1024K, with at most one decimal.
		// For example, 3145728 bytes is 3072K, which is shown as 3M.
		DecimalFormat df = new DecimalFormat("#.#");
		float temp = totalSize / 1024f;
		String unit = "K";
		if (temp > 1024) {
			temp = temp / 1024f;
			unit = "M";
		}
		String size = df.format(temp) + unit;
		String msg_format = mContext.getResources().getString(R.string.uninstall_delete_msg);
		String content = String.format(msg_format, appName, size);
		delete_msg.setText(content);
		dialog.show();
	}

	/**
	 * 删除某一个文件或者文件夹
	 * 
	 * @param filePath
	 * @param deleteThisPath
	 * @throws IOException
	 */
	private void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		// Children are deleted first, then the path itself when deleteThisPath is true. A
		// directory is removed only if it ends up empty.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				if (file.isDirectory()) {// 处理目录
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件，删除
						file.delete();
					} else {// 目录
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
							file.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * Same value as the package name literal that onReceive matches on install.
	 */
	private final String pkg = "com.andtools.linkserver";

}
