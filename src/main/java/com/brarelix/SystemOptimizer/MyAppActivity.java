/*
 * On creation the activity hides its title bar, initializes and shows the GDT app wall, and
 * finishes itself. The rest of the class holds a two-tab browser for recommended apps and games.
 * Each list is fetched once on a background thread through mAppHelper and handed to mHandler,
 * which fills MyListAdapter on the UI thread. Tapping an entry opens a detail panel filled by
 * setAppText, which keeps a history in showList so back presses step through earlier entries
 * before closing the panel. Download progress comes back to mHandler as messages carrying an app
 * id, and they only touch the button when that id matches showApp.
 */
package com.brarelix.SystemOptimizer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.appwall.GdtAppwall;
import com.brarelix.MobileAcceleration_V5.tool.Download;
import com.dravivik.BlowApp.suggesttools.MyAppsHelper;
import com.brarelix.MobileAcceleration_V5.domain.RecommApp;
import com.brarelix.MobileAcceleration_V5.widget.RemoteImageView;
import com.dravivik.BlowApp.suggesttools.SingleScrollGallery;
import com.rentelor.MobileAcceleration_V5.FullGalleryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyAppActivity extends Activity implements OnClickListener {

	private ListView list_myapp;
	private ScrollView sc_app;
	private View ly_appinfo;
	private TextView btn_act_download;
	private ProgressBar pb_download;
	private RemoteImageView img_topapp_icon;
	private LinearLayout ly_text_content;
	private TextView tv_topapp_name;
	private TextView tv_topapp_size;
	private ImageView tv_app_grade;
	private TextView tv_app_version;
	private TextView tv_app_desc;
	private SingleScrollGallery imggallery;
	private TextView tv_app_time;
	private View expand_btn;
	private ImageView expand_icon;
	/**
	 * One entry per suggestion slot, bound in order to the _l, _m and _r views in initDetailApp
	 * and filled by setAppText.
	 */
	private RemoteImageView[] suggest_icon;
	private TextView[] suggest_title;
	private ImageView[] suggest_grade;
	private View[] suggest_down;

	private View bar_app;
	private View bar_game;
	private View btn_app;
	private View btn_game;
	private TextView text_app;
	private TextView text_game;

	/**
	 * Used only to size the top picture row; getView gives that picture a height of 5/16 of this
	 * value.
	 */
	private int screenWidth;
	/**
	 * Multiplier for the 144 by 230 gallery cell size in CoverAdapter.
	 */
	private float des;
	/**
	 * Whether the description is shown at full length (mDisNum lines) rather than capped at five;
	 * each setAppText call resets it to false.
	 */
	private boolean mDisExpand = false;
	/**
	 * Line count of the description, measured in setAppText before the text is capped.
	 */
	private int mDisNum = 0;

	/**
	 * Spinner dialog created by the first fetch and reused after that; it is dismissed whenever a
	 * MSG_TYPE_SETDATA message arrives.
	 */
	private ProgressDialog pd;

	private MyListAdapter myAppAdapter;
	private Resources mRs;

	// sent when data arrives; arg1 is 0 for apps, 1 for games
	private final static int MSG_TYPE_SETDATA = 1;

	private MyAppsHelper mAppHelper;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and may touch
	 * views. Worker threads and Download instances post their results here instead of updating the
	 * UI themselves.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_TYPE_SETDATA:
				if (pd != null) {
					pd.dismiss();
				}

				// A null list means the fetch failed: the error toast is shown and the adapter
				// keeps the empty data set by getAppData or getGameData.
				if (msg.obj != null) {
					// show listview
					if (list_myapp != null && ly_appinfo != null) {
						list_myapp.setVisibility(View.VISIBLE);
						ly_appinfo.setVisibility(View.INVISIBLE);
					}

					// arg1 picks which cache receives the list, so switching tabs later can reuse
					// it without another fetch.
					if (msg.arg1 == 0) { // app
						recommApps = (List<RecommApp>) msg.obj;
						myAppAdapter.setData(recommApps);
					} else if (msg.arg1 == 1) { // game
						recommGames = (List<RecommApp>) msg.obj;
						myAppAdapter.setData(recommGames);
					}
					myAppAdapter.notifyDataSetChanged();
				} else {
					showDataErrorDialog();
				}
				break;

			// The four codes below carry the app id in arg1, and each is ignored unless the detail
			// panel shows that same app, so progress for other downloads never changes the button.
			case 10801:
				if (showApp != null && showApp.id == msg.arg1) {
					pb_download.setVisibility(View.VISIBLE);
					// arg2 is a percentage, matching the 0 to 100 range set on pb_download in
					// initDetailApp.
					btn_act_download.setText(msg.arg2 + "%");
					pb_download.setProgress(msg.arg2);
				}
				break;
			// Clears the button background and resets the label to 0% with the bar visible.
			case 10802:
				if (showApp != null && showApp.id == msg.arg1) {
					pb_download.setVisibility(View.VISIBLE);
					btn_act_download.setBackgroundDrawable(null);
					btn_act_download.setText("0%");
				}
				break;
			// Hides the bar and restores the button with the install label, the same label
			// setAppText uses when a download path exists.
			case 10803:
				if (showApp != null && showApp.id == msg.arg1) {
					pb_download.setVisibility(View.INVISIBLE);
					btn_act_download
							.setBackgroundResource(R.drawable.btn_fastacceleration);
					btn_act_download.setText(R.string.uninstall_install_btn);
				}
				break;
			// Hides the bar and restores the button with the download label.
			case 10804:
				if (showApp != null && showApp.id == msg.arg1) {
					pb_download.setVisibility(View.INVISIBLE);
					btn_act_download
							.setBackgroundResource(R.drawable.btn_fastacceleration);
					btn_act_download.setText(R.string.app_download_btn);
				}
				break;
			default:
				break;
			}
		}
	};

	void showDataErrorDialog() {
		Toast.makeText(this, R.string.app_net_error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Each flag is set before its fetch thread starts and is never cleared in this class, so each
	 * list is fetched by at most one thread.
	 */
	private boolean isGetApp = false;
	private boolean isGetGame = false;
	/**
	 * True while the apps tab is selected; btn_app and btn_game use it to ignore a tap on the tab
	 * already shown.
	 */
	private boolean mShowApps = false;
	/**
	 * True while the detail panel is open; closeAppinfo clears it once showList has no earlier
	 * entry.
	 */
	private boolean mDetailShow = false;

	private List<RecommApp> recommApps;
	private List<RecommApp> recommGames;
	private List<RecommApp> suggestApps;
	private List<RecommApp> suggestGames;
	/**
	 * App whose download state the handler reflects; set by detailMyApp and cleared by
	 * closeAppinfo.
	 */
	private RecommApp showApp;
	/**
	 * History of detail entries, newest at index 0; setAppText pushes and pops it.
	 */
	private ArrayList<RecommApp> showList = new ArrayList<RecommApp>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GdtAppwall.init(this, "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID", true);
		GdtAppwall.showAppwall();
		// Ends this activity as soon as the app wall has been asked to show.
		finish();
		
	}

	/**
	 * Clears the list and shows the spinner, then fetches the apps list on a new thread unless a
	 * fetch has already been started. The result arrives through MSG_TYPE_SETDATA with arg1 set to
	 * 0.
	 */
	private void getAppData() {
		// Emptying the adapter first keeps the games list from showing under the apps tab while
		// the fetch runs.
		myAppAdapter.setData(null);
		myAppAdapter.notifyDataSetChanged();

		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.loading_lable));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		pd.show();

		if (!isGetApp) {
			isGetApp = true;
			Thread topThread = new Thread() {

				public void run() {
					// getApps runs on this worker thread, not on the UI thread.
					List<RecommApp> recommApps = mAppHelper
							.getApps(MyAppsHelper.AppSelect.APP);
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_TYPE_SETDATA;
					msg.arg1 = 0;
					msg.obj = recommApps;
					// The handler is messaged before the suggestion list below is built, so
					// suggestApps can still be null when the list appears; setAppText falls back
					// to recommApps while it is null.
					mHandler.sendMessage(msg);

					if (recommApps != null) {
						suggestApps = new ArrayList<RecommApp>();
						for (RecommApp app : recommApps) {
							if (app.suggested) {
								suggestApps.add(app);
							}
							// Type 0 marks apps; setAppText reads it to choose the matching
							// suggestion list.
							app.setType(0);
						}
					}
				}
			};
			topThread.start();
		}
	}

	/**
	 * Same as getAppData for the games list, using arg1 1, suggestGames and type 1.
	 */
	private void getGameData() {
		myAppAdapter.setData(null);
		myAppAdapter.notifyDataSetChanged();

		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.loading_lable));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		pd.show();

		if (!isGetGame) {
			isGetGame = true;
			Thread topThread = new Thread() {

				public void run() {
					List<RecommApp> recommApps = mAppHelper
							.getApps(MyAppsHelper.AppSelect.GAME);
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_TYPE_SETDATA;
					msg.arg1 = 1;
					msg.obj = recommApps;
					mHandler.sendMessage(msg);

					if (recommApps != null) {
						suggestGames = new ArrayList<RecommApp>();
						for (RecommApp app : recommApps) {
							if (app.suggested) {
								suggestGames.add(app);
							}
							// Type 1 marks games for setAppText.
							app.setType(1);
						}
					}
				}
			};
			topThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The button's tag is the RecommApp set by setAppText. If mAppHelper already has an APK
		// path for its id, the package installer is opened on that file. Otherwise a Download is
		// started and registered with mHandler so its progress messages update the button.
		case R.id.btn_act_download:
			try {
				RecommApp recommApp = (RecommApp) v.getTag();
				String apk = mAppHelper.getDownloadPath(recommApp.id);

				if (!TextUtils.isEmpty(apk)) {
					Intent localIntent = new Intent(Intent.ACTION_VIEW);
					localIntent.setDataAndType(Uri.parse("file://" + apk),
							"application/vnd.android.package-archive");
					localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(localIntent);
				} else {
					if (recommApp != null
							&& !TextUtils.isEmpty(recommApp.getAppName())
							&& !TextUtils.isEmpty(recommApp.getApkUrl())) {
						Download app = new Download(
								getApplicationContext(),
								recommApp.getAppName(), recommApp.id);
						app.registOb(mHandler);
						app.execute(recommApp.getApkUrl());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The description's Boolean tag tracks which end the scroll view was last sent to.
		// setAppText resets it to false, so the first tap scrolls down and the next scrolls back
		// up.
		case R.id.ly_text_content:
		case R.id.tv_app_desc:
			boolean tag = (Boolean) tv_app_desc.getTag();
			if (!tag) {
				tv_app_desc.setTag(true);
				// Posted so the scroll runs on a later pass of the UI loop rather than inside the
				// click.
				sc_app.post(new Runnable() {
					public void run() {
						sc_app.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			} else {
				tv_app_desc.setTag(false);
				sc_app.post(new Runnable() {
					public void run() {
						sc_app.fullScroll(ScrollView.FOCUS_UP);
					}
				});
			}
			break;
		// Toggles the description between five lines and the full count measured in setAppText;
		// the arrow icon follows the state.
		case R.id.app_dis_exp:
			if (mDisExpand) {
				tv_app_desc.setLines(5);
				mDisExpand = false;
				expand_icon.setImageResource(R.drawable.ic_arrow_down);
			} else {
				tv_app_desc.setLines(mDisNum);
				mDisExpand = true;
				expand_icon.setImageResource(R.drawable.ic_arrow_top);
			}
			break;
		// Switching tabs first unwinds the detail panel: showList is cleared, so closeAppinfo
		// finds no earlier entry and hides the panel. A cached non-empty list is reused and
		// scrolled to the top; otherwise a fetch starts.
		case R.id.btn_app:
			if (mShowApps) {
				break;
			}
			mShowApps = true;
			if (mDetailShow) {
				showList.clear();
				closeAppinfo();
			}
			if (recommApps != null && !recommApps.isEmpty()) {
				myAppAdapter.setData(recommApps);
				myAppAdapter.notifyDataSetChanged();
				list_myapp.setSelection(0);
			} else {
				getAppData();
			}
			// Highlight the apps tab label and bar, and dim the games tab.
			text_app.setTextColor(mRs.getColor(R.color.color_blue));
			bar_app.setBackgroundColor(mRs.getColor(R.color.color_blue));
			text_game.setTextColor(mRs.getColor(R.color.color_gray_label));
			bar_game.setBackgroundColor(mRs.getColor(R.color.transparent));
			break;
		// Mirror of btn_app for the games list.
		case R.id.btn_game:
			if (!mShowApps) {
				break;
			}
			mShowApps = false;
			if (mDetailShow) {
				showList.clear();
				closeAppinfo();
			}
			if (recommGames != null && !recommGames.isEmpty()) {
				myAppAdapter.setData(recommGames);
				myAppAdapter.notifyDataSetChanged();
				list_myapp.setSelection(0);
			} else {
				getGameData();
			}
			text_app.setTextColor(mRs.getColor(R.color.color_gray_label));
			bar_app.setBackgroundColor(mRs.getColor(R.color.transparent));
			text_game.setTextColor(mRs.getColor(R.color.color_blue));
			bar_game.setBackgroundColor(mRs.getColor(R.color.color_blue));
		default:
			break;
		}
	}

	/**
	 * Steps back one detail entry or closes the panel, and returns true when something changed so
	 * onBackPressed can fall back to the default. Example with showList [C, B, A]: the first call
	 * shows B and leaves [B, A]. The second shows A and empties the list. The third finds the list
	 * empty, clears mDetailShow and hides the panel. A fourth returns false.
	 */
	boolean closeAppinfo() {
		showApp = null;
		if (mDetailShow) {
			if (!setAppText(null, false)) {
				mDetailShow = false;
			} else {
				return true;
			}
		}
		if (ly_appinfo != null && list_myapp != null
				&& ly_appinfo.getVisibility() == View.VISIBLE) {
			ly_appinfo.setVisibility(View.INVISIBLE);
			list_myapp.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * Opens the detail panel for myApp with the slide_in_right animation and pushes the app onto
	 * showList; a null app does nothing.
	 */
	private void detailMyApp(RecommApp myApp, boolean isNew) {
		if (myApp != null) {
			showApp = myApp;
			if (list_myapp != null && ly_appinfo != null) {
				Animation animation = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.slide_in_right);
				// The list is hidden before the animation starts, so only the panel shows while it
				// slides in.
				list_myapp.setVisibility(View.INVISIBLE);
				ly_appinfo.startAnimation(animation);
				ly_appinfo.setVisibility(View.VISIBLE);

				setAppText(myApp, true);

				mDetailShow = true;
			}

		}

	}

	/**
	 * Binds the detail panel views and routes their clicks to onClick; setAppText relies on all of
	 * these fields being set.
	 */
	private void initDetailApp() {
		sc_app = (ScrollView) findViewById(R.id.sc_app);
		ly_appinfo = findViewById(R.id.ly_appinfo);
		ly_text_content = (LinearLayout) findViewById(R.id.ly_text_content);
		ly_text_content.setOnClickListener(this);
		btn_act_download = (TextView) findViewById(R.id.btn_act_download);
		btn_act_download.setOnClickListener(this);
		pb_download = (ProgressBar) findViewById(R.id.app_down_progress);
		// Matches the percentage sent as arg2 in the progress messages.
		pb_download.setMax(100);

		img_topapp_icon = (RemoteImageView) findViewById(R.id.img_topapp_icon);
		tv_topapp_name = (TextView) findViewById(R.id.tv_topapp_name);
		tv_topapp_size = (TextView) findViewById(R.id.tv_topapp_size);
		tv_app_desc = (TextView) findViewById(R.id.tv_app_desc);
		tv_app_desc.setOnClickListener(this);
		expand_btn = findViewById(R.id.app_dis_exp);
		expand_btn.setOnClickListener(this);
		expand_icon = (ImageView) findViewById(R.id.icon_dis_arrow);
		imggallery = (SingleScrollGallery) findViewById(R.id.imggallery);
		tv_app_time = (TextView) findViewById(R.id.tv_download);
		tv_app_version = (TextView) findViewById(R.id.tv_topapp_version);
		tv_app_grade = (ImageView) findViewById(R.id.tv_grade);
		suggest_icon = new RemoteImageView[3];
		suggest_title = new TextView[3];
		suggest_grade = new ImageView[3];
		suggest_down = new View[3];
		suggest_icon[0] = (RemoteImageView) findViewById(R.id.app_suggest_icon_l);
		suggest_title[0] = (TextView) findViewById(R.id.app_suggest_text_l);
		suggest_grade[0] = (ImageView) findViewById(R.id.app_suggest_grade_l);
		suggest_down[0] = findViewById(R.id.app_suggest_down_l);
		suggest_icon[1] = (RemoteImageView) findViewById(R.id.app_suggest_icon_m);
		suggest_title[1] = (TextView) findViewById(R.id.app_suggest_text_m);
		suggest_grade[1] = (ImageView) findViewById(R.id.app_suggest_grade_m);
		suggest_down[1] = findViewById(R.id.app_suggest_down_m);
		suggest_icon[2] = (RemoteImageView) findViewById(R.id.app_suggest_icon_r);
		suggest_title[2] = (TextView) findViewById(R.id.app_suggest_text_r);
		suggest_grade[2] = (ImageView) findViewById(R.id.app_suggest_grade_r);
		suggest_down[2] = findViewById(R.id.app_suggest_down_r);
	}

	/**
	 * Fills the detail panel for one entry and returns true when it did. With isNew, the entry is
	 * pushed onto showList. Without it, showList is popped and the new head is shown, and false is
	 * returned when there is no earlier entry. Any exception while filling views also yields
	 * false.
	 */
	private boolean setAppText(RecommApp recommApp, boolean isNew) {

		// Scroll position and the description toggle are reset on every call, including calls that
		// return false.
		sc_app.scrollTo(0, 0);
		tv_app_desc.setTag(false);
		if (isNew) {
			if (recommApp != null) {
				showList.add(0, recommApp);
			} else {
				return false;
			}
		} else if (showList.size() > 1) {
			showList.remove(0);
			recommApp = showList.get(0);
			if (showList.size() == 1) {
				showList.clear();
			}
		} else if (showList.size() < 2 || recommApp == null) {
			showList.clear();
			return false;
		}

		// A stored path switches the button to the install label; onClick then opens the installer
		// instead of downloading.
		String apk = mAppHelper.getDownloadPath(recommApp.id);
		if (!TextUtils.isEmpty(apk)) {
			btn_act_download.setText(R.string.uninstall_install_btn);
		} else {
			btn_act_download.setText(R.string.app_download_btn);
		}

		String appName = recommApp.getAppName();
		String appSize = recommApp.getAppSize();
		String version = recommApp.getAppVersion();
		String desc = recommApp.getDesc();
		String iconUrl = recommApp.getIconUrl();
		List<String> tumbImgs = recommApp.getTumbImgs();
		try {
			List<String> tumbUrls = tumbImgs;
			btn_act_download.setTag(recommApp);
			tv_app_desc.setText(desc);
			tv_topapp_name.setText(appName);
			// The size gets an M suffix appended to the raw string.
			tv_topapp_size.setText(getString(R.string.myapp_size) + appSize
					+ "M");
			tv_app_version.setText(mRs.getString(R.string.uninstall_version)
					+ version);
			tv_app_time.setText(mRs.getString(R.string.app_download_btn) + ": "
					+ recommApp.downTimes);
			// Grade 0 shows the s_5 image, 1 the s_45 image, and 2 or any other value the s_4
			// image.
			switch (recommApp.grade) {
			case 0:
				tv_app_grade.setImageResource(R.drawable.ic_app_grade_s_5);
				break;
			case 1:
				tv_app_grade.setImageResource(R.drawable.ic_app_grade_s_45);
				break;
			case 2:
				tv_app_grade.setImageResource(R.drawable.ic_app_grade_s_4);
				break;
			default:
				tv_app_grade.setImageResource(R.drawable.ic_app_grade_s_4);
				break;
			}

			int[] location = new int[2];
			tv_app_desc.getLocationOnScreen(location);

			// The line count is read right after setText. Anything over five lines is capped, and
			// the expand button is shown; mDisNum keeps the full count for onClick.
			mDisNum = tv_app_desc.getLineCount();
			mDisExpand = false;
			if (mDisNum > 5) {
				tv_app_desc.setLines(5);
				expand_btn.setVisibility(View.VISIBLE);
			} else {
				expand_btn.setVisibility(View.GONE);
			}

			// suggest list
			List<RecommApp> list = null;
			// Suggestions come from the suggested-only list of the same type, or from the full
			// list while that is still null. Any other type leaves no list, and the slots keep
			// their previous contents.
			if (recommApp.getType() == 0) {
				if (suggestApps != null) {
					list = suggestApps;
				} else {
					list = recommApps;
				}
			} else if (recommApp.getType() == 1) {
				if (suggestGames != null) {
					list = suggestGames;
				} else {
					list = recommGames;
				}
			}
			if (list != null) {
				int count = 0;
				// count walks the list separately from slot i. Example with list [A, B, C, D] and
				// B shown: slot 0 gets A, slot 1 skips B and gets C, and slot 2 gets D. Only the
				// entry at the current position is checked, so at most one entry is skipped per
				// slot.
				for (int i = 0; i < 3; i++) {
					// skip the app that is currently shown
					if (count < list.size()
							&& list.get(count).id == recommApp.id) {
						count++;
					}
					if (count < list.size()) {
						suggest_icon[i].setVisibility(View.VISIBLE);
						suggest_title[i].setVisibility(View.VISIBLE);
						suggest_grade[i].setVisibility(View.VISIBLE);
						suggest_down[i].setVisibility(View.VISIBLE);
					} else {
						// Slots past the end of the list are hidden but keep their layout space.
						suggest_icon[i].setVisibility(View.INVISIBLE);
						suggest_title[i].setVisibility(View.INVISIBLE);
						suggest_grade[i].setVisibility(View.INVISIBLE);
						suggest_down[i].setVisibility(View.INVISIBLE);
						continue;
					}
					final RecommApp app = list.get(count);
					count++;

					suggest_icon[i].setImageUrl(app.getIconUrl());
					// Tapping a suggestion pushes it onto showList, so back returns to the entry
					// shown now.
					suggest_icon[i].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							setAppText(app, true);
						}
					});
					suggest_title[i].setText(app.getAppName());
					suggest_grade[i].setImageResource(R.drawable.ic_app_grade_s_5);
					// Unlike the main button, this Download is not registered with mHandler.
					suggest_down[i].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (app != null) {
								new Download(getApplicationContext(), app.getAppName(), app.id).execute(app
										.getApkUrl());
							}
						}
					});
				}
			}

			if (!TextUtils.isEmpty(iconUrl)) {
				img_topapp_icon.setImageUrl(iconUrl);
			}
			// Without thumbnails, the gallery keeps whatever adapter it already had.
			if (tumbUrls != null) {
				CoverAdapter coverAdapter = new CoverAdapter();
				coverAdapter.setData(tumbUrls);
				imggallery.setAdapter(coverAdapter);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Back first steps through the detail history. Only when closeAppinfo has nothing to close
	 * does the default behaviour finish the activity.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onBackPressed() {
		// close detailview
		if (!closeAppinfo()) {
			super.onBackPressed();
		}
	}

	/**
	 * Groups the flat app list into rows. Row 0 holds item 0 as a top picture, row 1 holds items 1
	 * to 3, row 2 holds items 4 and 5, and each later row holds three items starting at 6.
	 */
	public class MyListAdapter extends BaseAdapter {

		private List<RecommApp> apps;

		/**
		 * Keeps the list reference only; callers call notifyDataSetChanged afterward.
		 */
		public void setData(List<RecommApp> apps) {
			this.apps = apps;
		}

		@Override
		public int getCount() {
			// Rows needed for n items. For n over 6 it is (n - 7) / 3 + 4: n = 7 to 9 gives 4
			// rows, and n = 10 gives 5 with row 4 holding only item 9. n of 5 or 6 gives 3 rows, 2
			// to 4 gives 2, and 1 or 0 stays as it is.
			int count;
			if (apps == null) {
				count = 0;
			} else {
				count = apps.size();
				if (count > 6) {
					count = (count - 7) / 3 + 4;
				} else if (count > 4) {
					count = 3;
				} else if (count > 1) {
					count = 2;
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// A row has no single item, so this returns null and getItemId returns 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				// A new row inflates the combined layout once and caches all its slot views in the
				// holder; recycled rows reuse the holder.
				convertView = getLayoutInflater().inflate(
						R.layout.app_suggest_grid_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				// all items
				holder.downloads = new View[5];
				holder.icons = new RemoteImageView[6];
				holder.names = new TextView[5];
				holder.grades = new ImageView[5];
				holder.Items = new View[5];

				holder.view2 = convertView.findViewById(R.id.app_2list_line);
				holder.view3 = convertView.findViewById(R.id.app_3list_line);
				holder.Items[0] = convertView.findViewById(R.id.app_3list_0);
				holder.Items[1] = convertView.findViewById(R.id.app_3list_1);
				holder.Items[2] = convertView.findViewById(R.id.app_3list_2);
				holder.Items[3] = convertView.findViewById(R.id.app_2list_0);
				holder.Items[4] = convertView.findViewById(R.id.app_2list_1);
				holder.downloads[0] = convertView
						.findViewById(R.id.app_3list_down_l);
				holder.downloads[1] = convertView
						.findViewById(R.id.app_3list_down_m);
				holder.downloads[2] = convertView
						.findViewById(R.id.app_3list_down_r);
				holder.downloads[3] = convertView
						.findViewById(R.id.app_2list_down_l);
				holder.downloads[4] = convertView
						.findViewById(R.id.app_2list_down_r);
				holder.icons[0] = (RemoteImageView) convertView
						.findViewById(R.id.app_3list_icon_l);
				holder.icons[1] = (RemoteImageView) convertView
						.findViewById(R.id.app_3list_icon_m);
				holder.icons[2] = (RemoteImageView) convertView
						.findViewById(R.id.app_3list_icon_r);
				holder.icons[3] = (RemoteImageView) convertView
						.findViewById(R.id.app_2list_icon_l);
				holder.icons[4] = (RemoteImageView) convertView
						.findViewById(R.id.app_2list_icon_r);
				holder.icons[5] = (RemoteImageView) convertView
						.findViewById(R.id.app_list_top_pic);
				ViewGroup.LayoutParams lp = holder.icons[5]
						.getLayoutParams();
				// Height is 5/16 of screenWidth; for example, 1080 gives 337 after integer
				// division.
				lp.height = screenWidth * 5 / 16;
				holder.icons[5].setLayoutParams(lp);
				holder.names[0] = (TextView) convertView
						.findViewById(R.id.app_3list_text_l);
				holder.names[1] = (TextView) convertView
						.findViewById(R.id.app_3list_text_m);
				holder.names[2] = (TextView) convertView
						.findViewById(R.id.app_3list_text_r);
				holder.names[3] = (TextView) convertView
						.findViewById(R.id.app_2list_text_l);
				holder.names[4] = (TextView) convertView
						.findViewById(R.id.app_2list_text_r);
				holder.grades[0] = (ImageView) convertView
						.findViewById(R.id.app_3list_grade_l);
				holder.grades[1] = (ImageView) convertView
						.findViewById(R.id.app_3lsit_grade_m);
				holder.grades[2] = (ImageView) convertView
						.findViewById(R.id.app_3list_grade_r);
				holder.grades[3] = (ImageView) convertView
						.findViewById(R.id.app_2list_grade_l);
				holder.grades[4] = (ImageView) convertView
						.findViewById(R.id.app_2lsit_grade_r);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// row 0: top picture, row 1: three apps, row 2: two apps, then rows of three
			final int items;
			int start;
			// Each case shows only the part of the layout its row needs and sets which items it
			// covers.
			switch (position) {
			case 0:
				holder.view2.setVisibility(View.GONE);
				holder.view3.setVisibility(View.GONE);
				holder.icons[5].setVisibility(View.VISIBLE);
				items = 1;
				start = 0;
				break;
			case 1:
				holder.view2.setVisibility(View.GONE);
				holder.view3.setVisibility(View.VISIBLE);
				holder.icons[5].setVisibility(View.GONE);
				items = 3;
				start = 1;
				break;
			case 2:
				holder.view2.setVisibility(View.VISIBLE);
				holder.view3.setVisibility(View.GONE);
				holder.icons[5].setVisibility(View.GONE);
				items = 2;
				start = 4;
				break;
			default:
				holder.view2.setVisibility(View.GONE);
				holder.view3.setVisibility(View.VISIBLE);
				holder.icons[5].setVisibility(View.GONE);
				items = 3;
				// Row 3 starts at item 6, row 4 at item 9, and so on.
				start = (position - 3) * 3 + 6;
				break;
			}
			// apps.get(0) needs a non-empty list, which holds whenever getCount returned at least
			// one row.
			if (position == 0) {
				final RecommApp app = apps.get(0);
				holder.icons[5].setImageUrl(app.topUrl);
				holder.icons[5].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						detailMyApp(app, true);
					}
				});
			} else {
				for (int i = 0; i < items; i++) {
					int itemNum = i;
					// Two-item rows use holder slots 3 and 4.
					if (items == 2) {
						itemNum += 3;
					}

					// Slots beyond the list end are made invisible; for example, 10 apps leave row
					// 4 with only item 9.
					if (start + i < apps.size()) {
						holder.Items[itemNum].setVisibility(View.VISIBLE);
						final RecommApp app = apps.get(start + i);

						holder.icons[itemNum].setImageUrl(app.getIconUrl());

						// Listeners are set on every bind, so a recycled row never opens the app
						// it showed before.
						holder.icons[itemNum]
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										detailMyApp(app, true);
									}
								});

						holder.names[itemNum].setText(app.getAppName());

						holder.downloads[itemNum]
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (app != null) {
											new Download(
													getApplicationContext(),
													app.getAppName(), app.id)
													.execute(app.getApkUrl());
										}
									}
								});

						// Same grade-to-image mapping as setAppText, choosing the small image
						// variants when i is under 3.
						switch (app.grade) {
						case 0:
							if (i < 3) {
								holder.grades[itemNum]
										.setImageResource(R.drawable.ic_app_grade_s_5);
							} else {
								holder.grades[itemNum]
										.setImageResource(R.drawable.ic_app_grade_5);
							}
							break;
						case 1:
							if (i < 3) {
								holder.grades[itemNum]
										.setImageResource(R.drawable.ic_app_grade_s_45);
							} else {
								holder.grades[itemNum]
										.setImageResource(R.drawable.ic_app_grade_45);
							}
							break;
						case 2:
							if (i < 3) {
								holder.grades[itemNum]
										.setImageResource(R.drawable.ic_app_grade_s_4);
							} else {
								holder.grades[itemNum]
										.setImageResource(R.drawable.ic_app_grade_4);
							}
							break;
						default:
							if (i < 3) {
								holder.grades[itemNum]
										.setImageResource(R.drawable.ic_app_grade_s_4);
							} else {
								holder.grades[itemNum]
										.setImageResource(R.drawable.ic_app_grade_4);
							}
							break;
						}
					} else {
						holder.Items[itemNum].setVisibility(View.INVISIBLE);
					}
				}
			}
			return convertView;
		}

		/**
		 * Holds the slot views of one row, so getView skips findViewById on recycled rows.
		 */
		public class ViewHolder {
			public View[] Items;
			public View view2;
			public View view3;
			public View[] downloads;
			public RemoteImageView[] icons;
			public TextView[] names;
			public ImageView[] grades;

		}

	}

	/**
	 * Feeds thumbnail URLs to the detail gallery. setData must be called with a non-null list
	 * before the gallery asks for items, since getCount and getItem call isEmpty on it.
	 */
	public class CoverAdapter extends BaseAdapter {
		private List<String> coverUrls;

		public void setData(List<String> urls) {
			coverUrls = urls;
		}

		@Override
		public int getCount() {
			return !coverUrls.isEmpty() ? coverUrls.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return !coverUrls.isEmpty() ? coverUrls.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int index = position;
			View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.coveritem, null);
			} else {
				view = convertView;
			}
			String coverUrl = getItem(position);
			if (coverUrl != null) {
				// Each cell is 144 by 230 scaled by des.
				Gallery.LayoutParams params = new Gallery.LayoutParams(
						(int) (144 * des), (int) (230 * des));
				view.setLayoutParams(params);
				RemoteImageView remoteImageView = (RemoteImageView) view
						.findViewById(R.id.img_topapp_cover);
				if (remoteImageView != null) {
					remoteImageView.setImageUrl(coverUrl);
					// Opens the full-screen gallery at the tapped position. The cast needs
					// coverUrls to be an ArrayList at runtime.
					remoteImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent fullView = new Intent(MyAppActivity.this,
									FullGalleryActivity.class);
							fullView.putStringArrayListExtra(
									FullGalleryActivity.GALLERY_URL_LIST,
									(ArrayList<String>) coverUrls);
							fullView.putExtra(
									FullGalleryActivity.GALLERY_POSITION_LIST,
									index);
							startActivity(fullView);
						}
					});
				}
			}
			return view;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
