/*
 * Settings screen for seven shortcut slots plus a skin choice and a background choice, all stored
 * as integers in the "shortcut_list" preferences through Tools, where -1 is read as "nothing saved
 * yet". onCreate either shows a notice layout, when Config reports the first shortcut visit, or
 * builds the settings layout, fills the open-image array for the current skin and then wires the
 * views in init. Each spinner change saves its position, posts a message that the handler turns
 * into new slot images on the UI thread, and restarts ShortcutService. The open and close drawable
 * arrays are shared by init, the handler and initImageDrawableIds, and all three index them with
 * the saved spinner positions.
 */
package com.brarelix.SystemOptimizer;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.brarelix.SystemOptimizer.config.Config;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.ArrayList;

/**
 * Acts as the single OnItemSelectedListener for all nine spinners and tells them apart by view id
 * in onItemSelected.
 */
public class HomeShortcutActivity extends Activity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Each slot N has a shortcut image, drawn from the open array, and a title image, drawn from
	 * the close array, both at the slot's saved position. These fields stay null until init looks
	 * them up, and they are never set while the notice layout is shown.
	 */
	private ImageView shortcut_image1;
	private ImageView title_image1;
	private ImageView shortcut_image2;
	private ImageView title_image2;
	private ImageView shortcut_image3;
	private ImageView title_image3;
	private ImageView shortcut_image4;
	private ImageView title_image4;
	private ImageView shortcut_image5;
	private ImageView title_image5;
	private ImageView shortcut_image6;
	private ImageView title_image6;
	private ImageView shortcut_image7;
	private ImageView title_image7;
	/**
	 * The position of spinner N is used directly as an index into both drawable arrays, so every
	 * spinner position must stay below eight, the arrays' length.
	 */
	private Spinner shortcut_spinner1;
	private Spinner shortcut_spinner2;
	private Spinner shortcut_spinner3;
	private Spinner shortcut_spinner4;
	private Spinner shortcut_spinner5;
	private Spinner shortcut_spinner6;
	private Spinner shortcut_spinner7;
	/**
	 * shortcut_skin picks which open-image array initImageDrawableIds builds (0 plain, 1 blue).
	 * shortcut_bg_set is only saved, under the key shortcut_bj, and nothing else in this class
	 * reads it.
	 */
	private Spinner shortcut_skin;
	private Spinner shortcut_bg_set;
	// 1189..1207: one code per shortcut spinner; 1210: skin changed
	private Handler handler = new Handler() {

		// The handler is created with the activity and so is bound to the UI thread's looper. Each
		// image change therefore runs after onItemSelected has returned. arg1 carries the spinner
		// position, which is used unchecked as an index into both arrays.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A skin change rebuilds the open array and redraws only the shortcut images. Title
			// images come from the skin-independent close array, so they keep their current
			// drawables.
			case 1210: {
				initImageDrawableIds();
				break;
			}
			case 1189: {
				int arg0 = msg.arg1;
				// Logs the slot 1 value read back from preferences; onItemSelected stored it just
				// before posting this message.
				Log.d("Handler",
						""
								+ Tools.getSprInt(HomeShortcutActivity.this,
										"shortcut_list", "shortcut_button1"));
				// The null checks cover a layout that lacks these views. The same position indexes
				// both arrays, for example position 2 gives ring_open for the shortcut image and
				// ring_close for the title image.
				if (shortcut_image1 != null) {
					shortcut_image1.setImageDrawable(getResources()
							.getDrawable(imageOpenDrawableId[arg0]));
				}
				if (title_image1 != null) {
					title_image1.setImageDrawable(getResources().getDrawable(
							imageCloseDrawableId[arg0]));
				}
				break;
			}
			// Slots 2 to 7 repeat the slot 1 case with their own code, preference key and views.
			// The codes step by three from 1189.
			case 1192: {
				int arg0 = msg.arg1;
				Log.d("Handler",
						""
								+ Tools.getSprInt(HomeShortcutActivity.this,
										"shortcut_list", "shortcut_button2"));
				if (shortcut_image2 != null) {
					shortcut_image2.setImageDrawable(getResources()
							.getDrawable(imageOpenDrawableId[arg0]));
				}
				if (title_image2 != null) {
					title_image2.setImageDrawable(getResources().getDrawable(
							imageCloseDrawableId[arg0]));
				}
				break;
			}
			case 1195: {
				int arg0 = msg.arg1;
				Log.d("Handler",
						""
								+ Tools.getSprInt(HomeShortcutActivity.this,
										"shortcut_list", "shortcut_button3"));
				if (shortcut_image3 != null) {
					shortcut_image3.setImageDrawable(getResources()
							.getDrawable(imageOpenDrawableId[arg0]));
				}
				if (title_image3 != null) {
					title_image3.setImageDrawable(getResources().getDrawable(
							imageCloseDrawableId[arg0]));
				}
				break;
			}
			case 1198: {
				int arg0 = msg.arg1;
				Log.d("Handler",
						""
								+ Tools.getSprInt(HomeShortcutActivity.this,
										"shortcut_list", "shortcut_button4"));
				if (shortcut_image4 != null) {
					shortcut_image4.setImageDrawable(getResources()
							.getDrawable(imageOpenDrawableId[arg0]));
				}
				if (title_image4 != null) {
					title_image4.setImageDrawable(getResources().getDrawable(
							imageCloseDrawableId[arg0]));
				}
				break;
			}
			case 1201: {
				int arg0 = msg.arg1;
				Log.d("Handler",
						""
								+ Tools.getSprInt(HomeShortcutActivity.this,
										"shortcut_list", "shortcut_button5"));
				if (shortcut_image5 != null) {
					shortcut_image5.setImageDrawable(getResources()
							.getDrawable(imageOpenDrawableId[arg0]));
				}
				if (title_image5 != null) {
					title_image5.setImageDrawable(getResources().getDrawable(
							imageCloseDrawableId[arg0]));
				}
				break;
			}
			case 1204: {
				int arg0 = msg.arg1;
				Log.d("Handler",
						""
								+ Tools.getSprInt(HomeShortcutActivity.this,
										"shortcut_list", "shortcut_button6"));
				if (shortcut_image6 != null) {
					shortcut_image6.setImageDrawable(getResources()
							.getDrawable(imageOpenDrawableId[arg0]));
				}
				if (title_image6 != null) {
					title_image6.setImageDrawable(getResources().getDrawable(
							imageCloseDrawableId[arg0]));
				}
				break;
			}
			case 1207: {
				int arg0 = msg.arg1;
				Log.d("Handler",
						""
								+ Tools.getSprInt(HomeShortcutActivity.this,
										"shortcut_list", "shortcut_button7"));
				if (shortcut_image7 != null) {
					shortcut_image7.setImageDrawable(getResources()
							.getDrawable(imageOpenDrawableId[arg0]));
				}
				if (title_image7 != null) {
					title_image7.setImageDrawable(getResources().getDrawable(
							imageCloseDrawableId[arg0]));
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * requestWindowFeature must run before any setContentView, because Android throws once content
	 * has been set, so it comes first here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 屏幕无标题
		HomeShortcutActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// On the first visit only the notice layout is shown and init is skipped, so the view
		// fields stay null and no spinner listener is registered.
		if (Config.isFirstShortcut(getApplicationContext())) {
			setContentView(R.layout.shortcut_show_message);
		} else {
			setContentView(R.layout.shortcut_setting);
			// This call must come before init, because init indexes imageOpenDrawableId, which is
			// null until it is built. At this point the image fields are still null, so the call
			// only builds the array and sets no image.
			initImageDrawableIds();
			init();
		}
	}

	/**
	 * Looks up every view and shows the saved state. For each slot, both images use the saved
	 * position, or the slot's own default when nothing is saved, with slot N defaulting to index
	 * N-1. For example, slot 3 with no saved value shows ring_open and ring_close. Each slot's
	 * preference is read twice, once for each image.
	 */
	public void init() {
		shortcut_image1 = (ImageView) findViewById(R.id.shortcut_image1);

		if (shortcut_image1 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button1");
			// Only a non-negative value is used as an index; -1 or anything lower falls back to
			// this slot's default.
			if (position > -1) {
				shortcut_image1.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[position]));
			} else {
				shortcut_image1.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[0]));
			}
		}
		title_image1 = (ImageView) findViewById(R.id.title_image1);
		if (title_image1 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button1");
			if (position > -1) {
				title_image1.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[position]));
			} else {
				title_image1.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[0]));
			}
		}
		shortcut_image2 = (ImageView) findViewById(R.id.shortcut_image2);

		if (shortcut_image2 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button2");
			if (position > -1) {
				shortcut_image2.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[position]));
			} else {
				shortcut_image2.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[1]));
			}
		}
		title_image2 = (ImageView) findViewById(R.id.title_image2);
		if (title_image2 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button2");
			if (position > -1) {
				title_image2.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[position]));
			} else {
				title_image2.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[1]));
			}
		}
		shortcut_image3 = (ImageView) findViewById(R.id.shortcut_image3);

		if (shortcut_image3 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button3");
			if (position > -1) {
				shortcut_image3.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[position]));
			} else {
				shortcut_image3.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[2]));
			}
		}
		title_image3 = (ImageView) findViewById(R.id.title_image3);
		if (title_image3 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button3");
			if (position > -1) {
				title_image3.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[position]));
			} else {
				title_image3.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[2]));
			}
		}
		shortcut_image4 = (ImageView) findViewById(R.id.shortcut_image4);

		if (shortcut_image4 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button4");
			if (position > -1) {
				shortcut_image4.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[position]));
			} else {
				shortcut_image4.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[3]));
			}
		}
		title_image4 = (ImageView) findViewById(R.id.title_image4);
		if (title_image4 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button4");
			if (position > -1) {
				title_image4.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[position]));
			} else {
				title_image4.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[3]));
			}
		}
		shortcut_image5 = (ImageView) findViewById(R.id.shortcut_image5);

		if (shortcut_image5 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button5");
			if (position > -1) {
				shortcut_image5.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[position]));
			} else {
				shortcut_image5.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[4]));
			}
		}
		title_image5 = (ImageView) findViewById(R.id.title_image5);
		if (title_image5 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button5");
			if (position > -1) {
				title_image5.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[position]));
			} else {
				title_image5.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[4]));
			}
		}
		shortcut_image6 = (ImageView) findViewById(R.id.shortcut_image6);

		if (shortcut_image6 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button6");
			if (position > -1) {
				shortcut_image6.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[position]));
			} else {
				shortcut_image6.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[5]));
			}
		}
		title_image6 = (ImageView) findViewById(R.id.title_image6);
		if (title_image6 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button6");
			if (position > -1) {
				title_image6.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[position]));
			} else {
				title_image6.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[5]));
			}
		}
		shortcut_image7 = (ImageView) findViewById(R.id.shortcut_image7);

		if (shortcut_image7 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button7");
			if (position > -1) {
				shortcut_image7.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[position]));
			} else {
				shortcut_image7.setImageDrawable(getResources().getDrawable(
						imageOpenDrawableId[6]));
			}
		}
		title_image7 = (ImageView) findViewById(R.id.title_image7);
		if (title_image7 != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button7");
			if (position > -1) {
				title_image7.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[position]));
			} else {
				title_image7.setImageDrawable(getResources().getDrawable(
						imageCloseDrawableId[6]));
			}
		}

		// Spinners use the same per-slot defaults as the images, so an unset slot 4 shows position
		// 3 in its spinner and in both images. The listener is attached only after setSelection
		// has placed the saved value.
		shortcut_spinner1 = (Spinner) findViewById(R.id.shortcut_spinner1);
		if (shortcut_spinner1 != null) {
			int status = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button1");
			status = status == -1 ? 0 : status;
			shortcut_spinner1.setSelection(status);
			shortcut_spinner1.setOnItemSelectedListener(this);
		}
		shortcut_spinner2 = (Spinner) findViewById(R.id.shortcut_spinner2);
		if (shortcut_spinner2 != null) {
			int status = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button2");
			status = status == -1 ? 1 : status;
			shortcut_spinner2.setSelection(status);
			shortcut_spinner2.setOnItemSelectedListener(this);
		}
		shortcut_spinner3 = (Spinner) findViewById(R.id.shortcut_spinner3);
		if (shortcut_spinner3 != null) {
			int status = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button3");
			status = status == -1 ? 2 : status;
			shortcut_spinner3.setSelection(status);
			shortcut_spinner3.setOnItemSelectedListener(this);
		}
		shortcut_spinner4 = (Spinner) findViewById(R.id.shortcut_spinner4);
		if (shortcut_spinner4 != null) {
			int status = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button4");
			status = status == -1 ? 3 : status;
			shortcut_spinner4.setSelection(status);
			shortcut_spinner4.setOnItemSelectedListener(this);
		}
		shortcut_spinner5 = (Spinner) findViewById(R.id.shortcut_spinner5);
		if (shortcut_spinner5 != null) {
			int status = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button5");
			status = status == -1 ? 4 : status;
			shortcut_spinner5.setSelection(status);
			shortcut_spinner5.setOnItemSelectedListener(this);
		}
		shortcut_spinner6 = (Spinner) findViewById(R.id.shortcut_spinner6);
		if (shortcut_spinner6 != null) {
			int status = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button6");
			status = status == -1 ? 5 : status;
			shortcut_spinner6.setSelection(status);
			shortcut_spinner6.setOnItemSelectedListener(this);
		}
		shortcut_spinner7 = (Spinner) findViewById(R.id.shortcut_spinner7);
		if (shortcut_spinner7 != null) {
			int status = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_button7");
			status = status == -1 ? 6 : status;
			shortcut_spinner7.setSelection(status);
			shortcut_spinner7.setOnItemSelectedListener(this);
		}
		// Skin and background both fall back to position 0 when nothing is saved.
		shortcut_skin = (Spinner) findViewById(R.id.shortcut_skin);
		if (shortcut_skin != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_skin");
			position = position == -1 ? 0 : position;

			shortcut_skin.setSelection(position);
			shortcut_skin.setOnItemSelectedListener(this);
		}

		shortcut_bg_set = (Spinner) findViewById(R.id.shortcut_bg_set);
		if (shortcut_bg_set != null) {
			int position = Tools.getSprInt(HomeShortcutActivity.this,
					"shortcut_list", "shortcut_bj");
			position = position == -1 ? 0 : position;
			shortcut_bg_set.setSelection(position);
			shortcut_bg_set.setOnItemSelectedListener(this);
		}

	}

	/**
	 * Each branch first saves the new position under the spinner's key and then acts on it. The
	 * shortcut spinners post a slot message, the skin spinner posts a skin message, and the
	 * background spinner only saves. The null check on parent and view skips callbacks that carry
	 * no selected view.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != null && view != null) {
			switch (parent.getId()) {
			case R.id.shortcut_spinner1: {
				Tools.saveSprInt(this, "shortcut_list",
						"shortcut_button1", position);
				// A new Message with what set to the slot code and arg1 set to the position. The
				// handler applies the image change later on the UI thread instead of doing it
				// inline here.
				Message msg = new Message();
				msg.what = 1189;
				msg.arg1 = position;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				break;
			}
			case R.id.shortcut_spinner2: {
				Tools.saveSprInt(this, "shortcut_list",
						"shortcut_button2", position);
				Message msg = new Message();
				msg.what = 1192;
				msg.arg1 = position;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				break;
			}
			case R.id.shortcut_spinner3: {
				Tools.saveSprInt(this, "shortcut_list",
						"shortcut_button3", position);
				Message msg = new Message();
				msg.what = 1195;
				msg.arg1 = position;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				break;
			}
			case R.id.shortcut_spinner4: {
				Tools.saveSprInt(this, "shortcut_list",
						"shortcut_button4", position);
				Message msg = new Message();
				msg.what = 1198;
				msg.arg1 = position;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				break;
			}
			case R.id.shortcut_spinner5: {
				Tools.saveSprInt(this, "shortcut_list",
						"shortcut_button5", position);
				Message msg = new Message();
				msg.what = 1201;
				msg.arg1 = position;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				break;
			}
			case R.id.shortcut_spinner6: {
				Tools.saveSprInt(this, "shortcut_list",
						"shortcut_button6", position);
				Message msg = new Message();
				msg.what = 1204;
				msg.arg1 = position;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				break;
			}
			case R.id.shortcut_spinner7: {
				Tools.saveSprInt(this, "shortcut_list",
						"shortcut_button7", position);
				Message msg = new Message();
				msg.what = 1207;
				msg.arg1 = position;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				break;
			}
			// The skin is saved before the message is posted, because initImageDrawableIds reads
			// the skin back from preferences and does not take it from the message.
			case R.id.shortcut_skin: {
				Tools.saveSprInt(this, "shortcut_list",
						"shortcut_skin", position);
				if (handler != null) {
					handler.sendEmptyMessage(1210);
				}
				// 也需要更新图标
				break;
			}
			// The background choice changes no image here, but the service restart below still
			// follows it.
			case R.id.shortcut_bg_set: {
				Tools.saveSprInt(this, "shortcut_list",
						"shortcut_bj", position);
				// 只是背景颜色改变。
				break;
			}
			}

			// Runs after every change that passes the null check, including skin and background
			// changes and any spinner id the switch does not match.
			startShortcutService();

		}
	}

	/**
	 * setClass makes the intent explicit for ShortcutService, and the action string is carried
	 * along with it. If the service is already running, startService does not create a new
	 * instance but delivers another start command to the running one.
	 */
	private void startShortcutService() {
		// 重新启动服务
		Intent intent = new Intent(
				"com.brarelix.SystemOptimizer.SHORTCUT_SERVICE");
		intent.setClass(this, ShortcutService.class);
		startService(intent);
	}

	/**
	 * Nothing to do when a spinner loses its selection; the saved values stay as they were.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 初始化开关的图片ID数组
	 */
	private void initImageDrawableIds() {
		// Reads the skin from preferences, treating -1 as skin 0. Skin 0 selects the plain
		// drawables and skin 1 the _blue ones; any other value leaves imageOpenDrawableId as it
		// was.
		int skin = Tools.getSprInt(HomeShortcutActivity.this, "shortcut_list",
				"shortcut_skin");
		skin = skin == -1 ? 0 : skin;
		switch (skin) {
		case 0:
			// Eight entries in a fixed order that the close array mirrors, from index 0 wifi to
			// index 7 optimizer. Spinner positions map onto this order.
			imageOpenDrawableId = new int[] { R.drawable.wifi_open,// wifi开

					R.drawable.mobile_open,// 数据流量开

					R.drawable.ring_open,// 铃声开

					R.drawable.bright_open,// 亮度开

					R.drawable.gps_open,// gps开

					R.drawable.ariplane_open,// 飞行模式开

					R.drawable.rotation_open,// 自动旋转开

					R.drawable.optimizer_open // 系统优化开
			};
			break;
		case 1:
			imageOpenDrawableId = new int[] { R.drawable.wifi_open_blue,// wifi开

					R.drawable.mobile_open_blue,// 数据流量开

					R.drawable.ring_open_blue,// 铃声开

					R.drawable.bright_open_blue,// 亮度开

					R.drawable.gps_open_blue,// gps开

					R.drawable.ariplane_open_blue,// 飞行模式开

					R.drawable.rotation_open_blue,// 自动旋转开

					R.drawable.optimizer_open_blue // 系统优化开
			};
			break;
		default:
			break;
		}
		// Redraws the shortcut images of all seven slots from the new array. Here an unset slot
		// falls back to index 0 for every slot, and the title images are not touched.
		int position = Tools.getSprInt(HomeShortcutActivity.this,
				"shortcut_list", "shortcut_button1");
		position = position == -1 ? 0 : position;

		if (shortcut_image1 != null) {
			shortcut_image1.setImageDrawable(getResources().getDrawable(
					imageOpenDrawableId[position]));
		}
		position = Tools.getSprInt(HomeShortcutActivity.this, "shortcut_list",
				"shortcut_button2");
		position = position == -1 ? 0 : position;

		if (shortcut_image2 != null) {
			shortcut_image2.setImageDrawable(getResources().getDrawable(
					imageOpenDrawableId[position]));
		}

		position = Tools.getSprInt(HomeShortcutActivity.this, "shortcut_list",
				"shortcut_button3");
		position = position == -1 ? 0 : position;

		if (shortcut_image3 != null) {
			shortcut_image3.setImageDrawable(getResources().getDrawable(
					imageOpenDrawableId[position]));
		}

		position = Tools.getSprInt(HomeShortcutActivity.this, "shortcut_list",
				"shortcut_button4");
		position = position == -1 ? 0 : position;

		if (shortcut_image4 != null) {
			shortcut_image4.setImageDrawable(getResources().getDrawable(
					imageOpenDrawableId[position]));
		}

		position = Tools.getSprInt(HomeShortcutActivity.this, "shortcut_list",
				"shortcut_button5");
		position = position == -1 ? 0 : position;

		if (shortcut_image5 != null) {
			shortcut_image5.setImageDrawable(getResources().getDrawable(
					imageOpenDrawableId[position]));
		}

		position = Tools.getSprInt(HomeShortcutActivity.this, "shortcut_list",
				"shortcut_button6");
		position = position == -1 ? 0 : position;

		if (shortcut_image6 != null) {
			shortcut_image6.setImageDrawable(getResources().getDrawable(
					imageOpenDrawableId[position]));
		}

		position = Tools.getSprInt(HomeShortcutActivity.this, "shortcut_list",
				"shortcut_button7");
		position = position == -1 ? 0 : position;

		if (shortcut_image7 != null) {
			shortcut_image7.setImageDrawable(getResources().getDrawable(
					imageOpenDrawableId[position]));
		}
	}

	/**
	 * Set only by initImageDrawableIds, so it is null until that method runs, and it is replaced
	 * on each skin change.
	 */
	private int[] imageOpenDrawableId;

	/**
	 * Close images do not depend on the skin and follow the same eight-entry order as the open
	 * arrays.
	 */
	private int[] imageCloseDrawableId = new int[] { R.drawable.wifi_close,// 关
			R.drawable.mobile_close,// 关
			R.drawable.ring_close,// 关
			R.drawable.bright_close,// 关
			R.drawable.gps_close,// 关
			R.drawable.airplane_close,// 关
			R.drawable.rotation_close,// 关
			R.drawable.optimizer_close // 系统优化
	};

	/**
	 * An OK result with request code 1 and any cancel both switch back to the notice layout. An OK
	 * with another request code, or any other result code, leaves the screen unchanged. After the
	 * switch, the view fields still refer to views of the layout that was replaced.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("HomeShortcutActivity",
				"onActivityResult()..添加系统优化大师appwidget.......");

		if (resultCode == RESULT_OK) {
			// 添加系统优化大师到桌面
			switch (requestCode) {
			case 1:
				setContentView(R.layout.shortcut_show_message);
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// 点击取消按钮,退回到“显示提醒message”界面,不设置为第一次进入。
			setContentView(R.layout.shortcut_show_message);
		}
	}

	/**
	 * 添加系统优化大师widget
	 */
	private void addWidget() {

		// Host id 256 identifies this host. The widget id allocated from it travels to the system
		// picker in EXTRA_APPWIDGET_ID.
		AppWidgetHost mAppWidgetHost = new AppWidgetHost(
				getApplicationContext(), 256);

		// 分配id
		int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		// 自定义widget,定制名称且可见
		ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
		// One extra picker entry is built by hand. It points at AppWidgetProviderOptimizer in this
		// package and carries its own label and the launcher icon. The picker lists
		// EXTRA_CUSTOM_INFO entries alongside the installed providers.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(getPackageName(),
				AppWidgetProviderOptimizer.class.getName());
		info.label = "系统优化大师";
		info.icon = R.drawable.ic_launcher;
		customInfo.add(info);
		pickIntent.putParcelableArrayListExtra(
				AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);

		startActivity(pickIntent);
		Log.d("HomeShortcutActivity",
				"addWidget()..添加系统优化大师appwidget.......");
	}
}
