/*
 * Home-screen widget with seven switch slots. The custom broadcast and widget updates are
 * forwarded to ShortcutService; updates also carry the widget ids. Enabling and disabling the
 * widget call Config. The static helpers choose each slot's icon in two steps. A slot position
 * maps to a switch type stored in the shared preference group "shortcut_list". That type maps to a
 * drawable chosen from the current system state and the stored skin.
 */
package com.brarelix.SystemOptimizer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.brarelix.SystemOptimizer.config.Config;
import com.brarelix.SystemOptimizer.tool.Tools;

public class AppWidgetProviderOptimizer extends AppWidgetProvider {
	private static final String tag = AppWidgetProviderOptimizer.class
			.getSimpleName();

	/**
	 * Seven image and text ids, one per slot; index i matches position i in
	 * getDrawableIdByPositionTypeFromSpr.
	 */
	public static final int[] appImageDrawableId = { R.id.appwidget_image1,
			R.id.appwidget_image2, R.id.appwidget_image3, R.id.appwidget_image4,
			R.id.appwidget_image5, R.id.appwidget_image6, R.id.appwidget_image7 };
	// 每个开关下的名字
	public static final int[] appTextId = { R.id.appwidget_text1,
			R.id.appwidget_text2, R.id.appwidget_text3, R.id.appwidget_text4,
			R.id.appwidget_text5, R.id.appwidget_text6, R.id.appwidget_text7 };

	/**
	 * These type values index both imageCloseDrawableId and the array from
	 * initimageOpenDrawableIds, whose eight entries follow this order; there are eight types but
	 * only seven slots.
	 */
	public static final int TYPE_WIFI = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_RING = 2;
	public static final int TYPE_BRIGHTNESS = 3;
	public static final int TYPE_GPS = 4;
	public static final int TYPE_AIRPLANE = 5;
	public static final int TYPE_ROTATION = 6;
	public static final int TYPE_OPTIMIZER = 7;

	public static final int[] imageCloseDrawableId = { R.drawable.appwidget_wifi_close,
			R.drawable.appwidget_mobile_close,
			R.drawable.appwidget_ring_close,
			R.drawable.appwidget_bright_close,
			R.drawable.appwidget_gps_close,
			R.drawable.appwidget_airplane_close,
			R.drawable.appwidget_rotation_close,
			R.drawable.appwidget_optimizer_close };

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The superclass dispatches the standard widget actions to onUpdate, onDeleted, onEnabled
		// and onDisabled.
		super.onReceive(context, intent);
		if (context != null && intent != null) {
			// This broadcast starts the service without widget ids, unlike onUpdate.
			if (intent.getAction().equals("com.brarelix.SystemOptimizer.APPWIDGET_BROADCAST")) {
				Intent intentService = new Intent("com.brarelix.SystemOptimizer.SHORTCUT_SERVICE");
				intentService.setClass(context, ShortcutService.class);
				context.startService(intentService);
				Log.d(tag, "onReceive......");
			}
		}
	}

	@Override
	public void onUpdate(final Context context,final  AppWidgetManager appWidgetManager,final int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Intent intentService = new Intent("com.brarelix.SystemOptimizer.SHORTCUT_SERVICE");
		intentService.setClass(context, ShortcutService.class);
		// The service receives the ids to update under the key "updateWidgetIdArray".
		intentService.putExtra("updateWidgetIdArray", appWidgetIds);
		context.startService(intentService);
	}

	@Override
	public void onDeleted(final Context context,final int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Log.d(tag, "onDeleted......");
	}

	@Override
	public void onDisabled(final Context context) {
		super.onDisabled(context);
		Log.d(tag, "onDisabled......");
		// The platform calls onDisabled when the last instance of this widget is removed.
		Config.setFirstShortcut(context);
	}

	@Override
	public void onEnabled(final Context context) {
		super.onEnabled(context);
		Log.d(tag, "onEnabled......");
		// The platform calls onEnabled when the first instance of this widget is added.
		Config.hadFirstShortcut(context);
	}

	// 根据开关类型的当前状态和皮肤获取对应图标
	public static final int getPositionTypeFromSpr(Context context,
			int positionType) {
		int[] imageOpenDrawableId = initimageOpenDrawableIds(context);
		// Types outside 0 to 7 keep this default, the open wifi icon of the current skin.
		int drawableId = imageOpenDrawableId[TYPE_WIFI];
		switch (positionType) {
		case TYPE_WIFI:
			boolean state = Config.getWifiState(context);
			if (state) {
				drawableId = imageOpenDrawableId[TYPE_WIFI];
			} else {
				drawableId = imageCloseDrawableId[TYPE_WIFI];
			}
			break;
		case TYPE_MOBILE:
			boolean mobileState = Tools.getMobileDataEnabled(context);
			if (mobileState) {
				drawableId = imageOpenDrawableId[TYPE_MOBILE];
			} else {
				drawableId = imageCloseDrawableId[TYPE_MOBILE];
			}
			break;
		case TYPE_RING:
			int skinList = Tools.getSprInt(context, "shortcut_list",
					"shortcut_skin");
			// A stored -1 is treated as skin 0; any other nonzero value selects the blue variants.
			if (skinList == -1) {
				skinList = 0;
			}
			// The silent icon is the same for both skins. A ringer mode matching none of the three
			// branches keeps the default wifi icon.
			if (Config.isRingerMode(context) == AudioManager.RINGER_MODE_SILENT) {
				drawableId = R.drawable.appwidget_ring_slient;
			} else if (Config.isRingerMode(context) == AudioManager.RINGER_MODE_VIBRATE) {
				if (skinList == 0) {
					drawableId = R.drawable.appwidget_ring_vibrate;
				} else {
					drawableId = R.drawable.appwidget_ring_vibrate_blue;
				}
			} else if (Config.isRingerMode(context) == AudioManager.RINGER_MODE_NORMAL) {
				if (skinList == 0) {
					drawableId = R.drawable.appwidget_ring_normal;
				} else {
					drawableId = R.drawable.appwidget_ring_normal_blue;
				}

			}
			break;
		case TYPE_BRIGHTNESS:
			int brightnessState = Config.isBrightness(context);
			skinList = Tools.getSprInt(context, "shortcut_list",
					"shortcut_skin");
			if (skinList == -1) {
				skinList = 0;
			}
			// 1 表示自动亮度
			if (brightnessState == 1) {
				if (skinList == 0) {
					drawableId = R.drawable.appwidget_brightness_3;
				} else {
					drawableId = R.drawable.appwidget_brightness_3_blue;
				}
			} else if (brightnessState >= 0 && brightnessState < 85) {
				drawableId = R.drawable.appwidget_brightness_0;
			} else if (brightnessState >= 85 && brightnessState < 170) {
				if (skinList == 0) {
					drawableId = R.drawable.appwidget_brightness_1;
				} else {
					drawableId = R.drawable.appwidget_brightness_1_blue;
				}
			} else {
				if (skinList == 0) {
					drawableId = R.drawable.appwidget_brightness_2;
				} else {
					drawableId = R.drawable.appwidget_brightness_2_blue;
				}
			}
			break;
		case TYPE_GPS:
			boolean gpsState = Config.isGps(context);
			if (gpsState) {
				drawableId = imageOpenDrawableId[TYPE_GPS];
			} else {
				drawableId = imageCloseDrawableId[TYPE_GPS];
			}
			break;
		case TYPE_AIRPLANE:
			boolean planeState = Config.isAirPlantMode(context);
			if (planeState) {
				drawableId = imageOpenDrawableId[TYPE_AIRPLANE];
			} else {
				drawableId = imageCloseDrawableId[TYPE_AIRPLANE];
			}
			break;
		case TYPE_ROTATION:
			boolean rotationState = Config.isRotationMode(context);
			if (rotationState) {
				drawableId = imageOpenDrawableId[TYPE_ROTATION];
			} else {
				drawableId = imageCloseDrawableId[TYPE_ROTATION];
			}
			break;
		case TYPE_OPTIMIZER:
			// The optimizer switch has no on or off state, so it always shows its open icon.
			drawableId = imageOpenDrawableId[TYPE_OPTIMIZER];
			break;
		}
		return drawableId;
	}

	public static final int getDrawableIdByPositionTypeFromSpr(
			Context context, final int position) {
		int[] imageOpenDrawableId = initimageOpenDrawableIds(context);
		int drawableId = imageOpenDrawableId[TYPE_WIFI];
		int postionType = 0;
		switch (position) {
		case 0:
			postionType = Tools.getSprInt(context, "shortcut_list",
					"shortcut_button1");
			if (postionType == -1) {
				postionType = 0;
			}
			drawableId = getPositionTypeFromSpr(context, postionType);
			break;
		case 1:
			postionType = Tools.getSprInt(context, "shortcut_list",
					"shortcut_button2");
			if (postionType == -1) {
				postionType = 1;
			}
			drawableId = getPositionTypeFromSpr(context, postionType);
			break;
		case 2:
			postionType = Tools.getSprInt(context, "shortcut_list",
					"shortcut_button3");
			if (postionType == -1) {
				postionType = 2;
			}
			drawableId = getPositionTypeFromSpr(context, postionType);
			break;
		case 3:
			postionType = Tools.getSprInt(context, "shortcut_list",
					"shortcut_button4");
			if (postionType == -1) {
				postionType = 3;
			}
			drawableId = getPositionTypeFromSpr(context, postionType);
			break;
		case 4:
			postionType = Tools.getSprInt(context, "shortcut_list",
					"shortcut_button5");
			if (postionType == -1) {
				postionType = 4;
			}
			drawableId = getPositionTypeFromSpr(context, postionType);
			break;
		case 5:
			postionType = Tools.getSprInt(context, "shortcut_list",
					"shortcut_button6");
			if (postionType == -1) {
				postionType = 5;
			}
			drawableId = getPositionTypeFromSpr(context, postionType);
			break;
		case 6:
			postionType = Tools.getSprInt(context, "shortcut_list",
					"shortcut_button7");
			if (postionType == -1) {
				postionType = 6;
			}
			drawableId = getPositionTypeFromSpr(context, postionType);
			break;
		}
		return drawableId;
	}

	/**
	 * Builds a new array on each call, ordered by the TYPE_ constants. The ring and brightness
	 * open icons are the same in both skins.
	 */
	public static final int[] initimageOpenDrawableIds(final Context context) {
		int[] imageOpenDrawableId;
		int skinList = Tools.getSprInt(context, "shortcut_list",
				"shortcut_skin");
		if (skinList == -1) {
			skinList = 0;
		}
		if (skinList == 0) {
			imageOpenDrawableId = new int[] { R.drawable.appwidget_wifi_open,
					R.drawable.appwidget_mobile_open,
					R.drawable.appwidget_ring_open,
					R.drawable.appwidget_bright_open,
					R.drawable.appwidget_gps_open,
					R.drawable.appwidget_airplane_open,
					R.drawable.appwidget_rotation_open,
					R.drawable.appwidget_optimizer_open };
		} else {
			imageOpenDrawableId = new int[] {
					R.drawable.appwidget_wifi_open_blue,
					R.drawable.appwidget_mobile_open_blue,
					R.drawable.appwidget_ring_open,
					R.drawable.appwidget_bright_open,
					R.drawable.appwidget_gps_open_blue,
					R.drawable.appwidget_airplane_open_blue,
					R.drawable.appwidget_rotation_open_blue,
					R.drawable.appwidget_optimizer_open_blue };
		}
		return imageOpenDrawableId;
	}

}
