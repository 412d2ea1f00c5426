/*
 * Loads per-package message records from a JSON payload into MsgDBHelper, and tracks the loaded
 * version with Tools.getSprInt and Tools.saveSprInt under one key. beUpdated seeds the store from
 * MsgDBHelper.SourceData the first time it runs, and jsonStore hands each parsed item to
 * updatePkgMsg. getPaths reads a package's stored string back, and trans2Paths and trans2String
 * convert between a comma-joined string and an array. refreshAppdata separately caches
 * installed-app labels, keyed by package name.
 */
package com.brarelix.MobileAcceleration_V5.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brarelix.MobileAcceleration_V5.tool.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteHelper {

	private static String UPDATE_VERSION = "MSG UPDATE";
	public static String UMENG_DATA_VERSION = "delete version";
	public static String UMENG_DATA = "delete data";

	/**
	 * Expects an object with an "items" array whose entries carry "packageName" and "msg". A parse
	 * error stops the loop at that point, but items already stored stay in the database.
	 */
	public static void jsonStore(int version, String json, Context context) {
		if (!TextUtils.isEmpty(json)) {
			JSONArray ja;
			try {
				ja = new JSONObject(json).getJSONArray("items");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					if (temp != null) {
						String pkgName = temp.getString("packageName");
						String msg = temp.getString("msg");
						updatePkgMsg(version, pkgName, msg, context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false only when the given version is newer than the stored one. A stored value of 0
	 * means nothing was loaded yet, so the built-in data is stored as version 1 and the method
	 * returns true.
	 */
	public static boolean beUpdated(int version, Context context) {
		boolean flag = true;
		int curV = Tools.getSprInt(context, UPDATE_VERSION, 0);
		if (curV == 0) {
			DeleteHelper.jsonStore(1, MsgDBHelper.SourceData, context);
		} else if (version > curV) {
			flag = false;
		}
		return flag;
	}

	private static boolean updatePkgMsg(int version, String pkgName,
			String paths, Context context) {
		// Saves the version before validating or inserting, so the stored version moves forward
		// even when this item is skipped or fails.
		Tools.saveSprInt(context, UPDATE_VERSION, version);
		MsgDBHelper db = null;
		try {
			if (context != null) {
				if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(paths)) {
					db = new MsgDBHelper(context);
					ContentValues values = new ContentValues();
					values.put("package", pkgName);
					values.put("msg", paths);
					db.insert(values);
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null)
				db.close();
		}
		return false;
	}

	public static String getPaths(String pkgName, Context context) {

		String paths = null;
		if (context != null && !TextUtils.isEmpty(pkgName)) {
			MsgDBHelper db = new MsgDBHelper(context);
			paths = db.get(pkgName);
		}
		return paths;
	}

	/**
	 * A null input throws inside the try and yields null. A comma at index 0 does not split,
	 * because the test is indexOf(",") > 0, so ",a" stays as the single element ",a". For example,
	 * "a,b" gives ["a","b"].
	 */
	public static String[] trans2Paths(String paths) {
		String[] list = null;
		try {
			if (paths.indexOf(",") > 0) {
				list = paths.split(",");
			} else {
				list = new String[] { paths };
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Each element is prefixed with a comma and the leading one is then cut: ["a","b"] becomes
	 * ",a,b" and then "a,b". A null or empty array gives "".
	 */
	public static String trans2String(String[] paths) {
		String r = "";
		if (paths != null && paths.length > 0) {
			for (String s : paths) {
				r += "," + s;
			}
			r = r.substring(1);
		}
		return r;
	}

	/**
	 * Runs on a new thread, so callers return before any labels are saved.
	 */
	public static void refreshAppdata(final Context context) {
		new Thread() {
			@Override
			public void run() {
				boolean hasRoot = Tools.hasRootAccess(context);
				PackageManager packageManager = context.getPackageManager();
				List<ApplicationInfo> list = packageManager
						.getInstalledApplications(0);
				if (list != null) {
					for (ApplicationInfo info : list) {
						// With root access, every other app's label is cached; without it, only
						// apps whose FLAG_SYSTEM bit is clear are cached. This app's own package
						// is skipped in both cases.
						if (hasRoot
								&& !info.packageName.equals(context
										.getPackageName())) {
							String packageName = info.packageName;
							String t = String.valueOf(info.loadLabel(packageManager));
							Tools.saveSprStr(context, packageName, t);
						} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
								&& !info.packageName.equals(context
										.getPackageName())) {
							String packageName = info.packageName;
							String t = String.valueOf(info.loadLabel(packageManager));
							Tools.saveSprStr(context, packageName, t);
						}
					}
				}
			}
		}.start();
	}

}
