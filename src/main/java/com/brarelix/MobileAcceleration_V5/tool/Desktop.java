package com.brarelix.MobileAcceleration_V5.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

/**
 * Desktop shortcut helpers built on launcher broadcasts and the launcher's favorites provider.
 * Every public method first checks that this app holds the matching launcher permission, and
 * returns false without it.
 */
public class Desktop  {
	
	private static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_DELETE_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	/**
	 * Check if shortcut exists or not.
	 * 
	 * @param context The context.
	 * @param shortcutName The shortcut name.
	 * @return true if shortcut exists; false otherwise.
	 */
	public static final boolean hasShortcut(Context context, String shortcutName) {
		// Tries both launcher provider authorities. Returns true if either has a favorite whose
		// title exactly equals shortcutName.
		return hasShrotcutBy(context, "com.android.launcher.settings", shortcutName)
				|| hasShrotcutBy(context, "com.android.launcher2.settings", shortcutName);
	}

	private static final boolean hasShrotcutBy(Context context, String defaultAuthority, String shortcutName) {
		if (isPermissonGranted(context, "com.android.launcher.permission.READ_SETTINGS")) {
			final ContentResolver cr = context.getContentResolver();
			// A null cursor, as when no provider has this authority, gives false. The cursor is
			// closed on both paths.
			final Cursor c = cr.query(Uri.parse("content://" + defaultAuthority + "/favorites?notify=true"),
					null, "title=?", new String[]{shortcutName}, null);
			if (c != null) {
				if (c.moveToFirst()) {
					c.close();
					return true;
				} else
					c.close();
			}
		}
		return false;
	}

	/**
	 * Create shortcut on desktop.
	 * 
	 * @param context The context.
	 * @param name The shortcut name.
	 * @param intent Target intent of the shortcut.
	 * @param iconId Shortcut icon.
	 * @return true if create successful; false otherwise.
	 */
	public static final boolean createShortcut(Context context,
			String name, Intent intent,int iconId) {
		if (!isPermissonGranted(context, "com.android.launcher.permission.INSTALL_SHORTCUT") || context == null) {
			return false;
		}

		Intent shortcutTemp = new Intent(ACTION_ADD_SHORTCUT);
		// "duplicate" false asks the launcher not to add a second shortcut with the same name.
		shortcutTemp.putExtra("duplicate", false);
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context,iconId);
		shortcutTemp.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcutTemp.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcutTemp.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// true means only that the broadcast was sent; the launcher may still ignore it. Use
		// hasShortcut to confirm.
		context.sendBroadcast(shortcutTemp);
		return true;
	}
	
	/**
	 * Create shortcut on desktop.
	 * 
	 * @param context The context.
	 * @param name The shortcut name.
	 * @param intent Target intent of the shortcut.
	 * @param bmp Shortcut icon.
	 * @return true if create successful; false otherwise.
	 */
	public static final boolean createShortcut(Context context,
			String name, Intent intent, Bitmap bmp) {
		if (!isPermissonGranted(context, "com.android.launcher.permission.INSTALL_SHORTCUT") || context == null) {
			return false;
		}

		Intent shortcutTemp = new Intent(ACTION_ADD_SHORTCUT);
		shortcutTemp.putExtra("duplicate", false);
		shortcutTemp.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcutTemp.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// The bitmap travels inside the broadcast, so its size is bound by the binder transaction
		// limit.
		shortcutTemp.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
		context.sendBroadcast(shortcutTemp);
		return true;
	}

	/**
	 * Delete shortcut on desktop.
	 * 
	 * @param context The context.
	 * @param name The shortcut name.
	 * @param intent Target intent of the shortcut.
	 * @return true if delete successful; false otherwise.
	 */
	public static final boolean deleteShortcut(Context context, String name, Intent intent) {
		if (context == null || 
				!isPermissonGranted(context, "com.android.launcher.permission.UNINSTALL_SHORTCUT")) {
			return false;
		}

		Intent deleteintent = new Intent(ACTION_DELETE_SHORTCUT);
		// The launcher looks the shortcut up by this name and intent, so pass the same values used
		// when creating it.
		deleteintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		deleteintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(deleteintent);
		return true;
	}

	/**
	 * Checks the permission for this app's own package. Any null along the way yields false
	 * instead of throwing.
	 */
	public static boolean isPermissonGranted(Context context,
			String permission) {
		if (context == null || permission == null) {
			return false;
		}

		String pn = context.getPackageName();
		if (pn == null) {
			return false;
		}

		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return false;
		}
		return pm.checkPermission(permission, pn) == PackageManager.PERMISSION_GRANTED;
	}

}
