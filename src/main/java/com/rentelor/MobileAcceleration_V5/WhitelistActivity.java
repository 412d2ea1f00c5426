/*
 * Lets the user mark installed non-system apps as whitelisted and stores each mark by package
 * name. Shortly after creation, a background thread collects the apps and reads each stored flag.
 * It then hands the list to the main thread through refreshHandler, which shows and dismisses a
 * progress dialog, sorts whitelisted apps first and refreshes MyAdapter. Tapping a row's checkbox
 * writes the opposite flag on another thread and sends the same end message to redraw. A start
 * message shows the dialog, and refresh_data_end dismisses it and reloads the view.
 */
package com.rentelor.MobileAcceleration_V5;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.domain.AppSize;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhitelistActivity extends Activity implements View.OnClickListener {

	public static final String SHARED_NAME_WHITELIST = "shared_name_whitelist";
	private ProgressDialog pd;
	private List<AppItem> whiteList = new ArrayList<AppItem>();
	private MyAdapter adapter;
	/**
	 * Message codes for refreshHandler; only change_bootitem_state, refresh_data_start and
	 * refresh_data_end are handled there.
	 */
	private static final int ban_all_start = 12430;
	private static final int ban_all_end = 12431;
	private static final int change_bootitem_state = 12429;
	private static final int refresh_data_start = 12432;
	private static final int refresh_data_end = 12433;
	public final static String bootBanCmpNameConfigName = "bootbancmpname";
	private String bootaccelerateTimeUnit;
	/**
	 * Number of apps found by the last full load; it is kept when a refresh_data_end message
	 * carries no count.
	 */
	int appCountSaved;

	@Override
	protected void onCreate(Bundle arg0) {
		setTheme(R.style.title_bar);
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.whitelist);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.white_list));

		// The dialog cannot be cancelled by the user, so it stays up until a refresh_data_end
		// message dismisses it.
		pd = new ProgressDialog(this);
		pd.requestWindowFeature((Window.FEATURE_NO_TITLE));
		pd.setCancelable(false);
		// The adapter holds the same whiteList object that the loader fills later, so it sees the
		// loaded items.
		adapter = new MyAdapter(whiteList);
		ListView lv = (ListView) findViewById(R.id.whitelist_list);
		lv.setAdapter(adapter);
		// Loading starts 200 ms after creation, posted through the decor view.
		getWindow().getDecorView().postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshList();
			}
		}, 200);

	}

	/***
	 * 刷新已安装的非系统应用列表
	 */

	private void refreshList() {
		new Thread() {
			@Override
			public void run() {
				// Sent through the handler so the dialog is shown on the main thread.
				refreshHandler.sendEmptyMessage(refresh_data_start);
				PackageManager pm = getPackageManager();
				List<ApplicationInfo> l = pm.getInstalledApplications(0);
				final List<AppItem> loaded = new ArrayList<AppItem>();
				for (ApplicationInfo ai : l) {
					// Both flags are tested, so updated system apps are left out as well as
					// built-in ones.
					if ((ai.flags & (ai.FLAG_SYSTEM | ai.FLAG_UPDATED_SYSTEM_APP)) != 0) { // 过滤掉系统应用
						continue;
					}

					AppItem as = new AppItem();
					as.label = pm.getApplicationLabel(ai).toString();
					as.pkgName = ai.packageName;

					// The stored value for a package defaults to "0"; only "1" marks the app as
					// whitelisted.
					String allWLStr = Tools.getSprStr(WhitelistActivity.this, as.pkgName, "0");
					as.icon = pm.getApplicationIcon(ai);
					if (allWLStr.equals("1")) {
						as.isWhite = true;
					} else {
						as.isWhite = false;
					}
					loaded.add(as);

				}
				// The items are added on the main thread. This runnable is queued on the same
				// handler before the end message, so the items are in place when refresh_data_end
				// sorts and shows them.
				refreshHandler.post(new Runnable() {
					@Override
					public void run() {
						whiteList.addAll(loaded);
					}
				});
				int appCount = loaded.size();
				Message m = refreshHandler.obtainMessage();
				m.what = refresh_data_end;
				m.obj = appCount;
				refreshHandler.sendMessage(m);
			}
		}.start();

	}

	/**
	 * 
	 * @param value
	 * @return 将毫秒数格式化为 秒.毫秒 加时间单位
	 */
	public final String showLong(long value) {
		// Pads the millisecond part to three digits: 1234 gives "1.234" and 5 gives "0.005",
		// followed by the text in bootaccelerateTimeUnit.
		StringBuffer sb = new StringBuffer();
		long ms = value % 1000;
		sb.append(ms);
		if (sb.length() == 1) {
			sb.insert(0, "00");
		} else if (sb.length() == 2) {
			sb.insert(0, "0");
		}

		sb.insert(0, ".");
		sb.insert(0, value / 1000);

		sb.append(bootaccelerateTimeUnit);

		return sb.toString();
	}

	/***
	 * 获得应用的大小
	 * 
	 * @param totalSize
	 *            :大小，单位KB
	 * @return
	 */
	private String getAppSize(int totalSize) {
		String appSize;
		// Sizes up to 1024 KB stay in KB: 512 gives "512.0KB".
		if (totalSize <= 1024) {// 若数据<=1024则单位为KB
			appSize = new StringBuilder().append((float) totalSize).append("KB").toString();
		} else {
			// 除以1024之后表示单位为M
			String tempString = new StringBuilder().append(((float) totalSize) / 1024).toString();
			int position = tempString.indexOf(".");
			int leng = tempString.length();
			// The MB text is cut, not rounded, to one decimal: 1500 KB gives 1.46484375 and so
			// "1.4MB", while 2048 gives "2.0", short enough to keep whole as "2.0MB".
			if (leng <= position + 2) {

				appSize = new StringBuilder().append(tempString.substring(0, leng)).append("MB").toString();
			} else {

				appSize = new StringBuilder().append(tempString.substring(0, position + 2)).append("MB").toString();

			}
		}
		return appSize;
	}

	public class MyAdapter extends BaseAdapter {
		private List<AppItem> items;

		public MyAdapter(List<AppItem> items) {
			this.items = items;
		}

		/**
		 * 设置数据
		 */
		public void setData(List<AppItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return items != null && items.size() > 0 ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) { // 第一次加载
				convertView = getLayoutInflater().inflate(R.layout.whitelistitem, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.whitelist_item_cb);
				// All row checkboxes share the activity as their click listener; the item is found
				// through the checkbox tag set below.
				holder.checkbox.setOnClickListener(WhitelistActivity.this);
				holder.label = (TextView) convertView.findViewById(R.id.pkgname);
				holder.size = (TextView) convertView.findViewById(R.id.size);
			} else { // 重用使用过的View
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				Object obj = getItem(position);
				if (obj instanceof AppItem) {

					final AppItem currentItem = (AppItem) obj;
					if (currentItem != null) {
						// 设置值
						holder.icon.setVisibility(View.VISIBLE);
						holder.label.setVisibility(View.VISIBLE);
						holder.checkbox.setVisibility(View.VISIBLE);

						if (currentItem.icon != null) {
							holder.icon.setImageDrawable(currentItem.icon);

						}

						if (currentItem.label != null) {
							holder.label.setText(currentItem.label);
						}

						// Both the checked state and the drawable are set on every bind, since a
						// recycled row still carries the previous item's look.
						if (currentItem.isWhite) {
							holder.checkbox.setChecked(true);
							holder.checkbox.setButtonDrawable(getResources().getDrawable(R.drawable.check_selected));
						} else {
							holder.checkbox.setChecked(false);
							holder.checkbox.setButtonDrawable(getResources().getDrawable(R.drawable.check_no_select));
						}

						// Ties the checkbox to the item it now shows, which onClick reads back.
						holder.checkbox.setTag(currentItem);
					}

				} else if (obj instanceof String) {

					// A String entry hides every part of the row.
					String title = (String) obj;
					if (title != null) {

						holder.icon.setVisibility(View.GONE);
						holder.label.setVisibility(View.GONE);
						holder.checkbox.setVisibility(View.GONE);
						holder.size.setVisibility(View.GONE);
					}

				}

			}

			return convertView;
		}

	}

	public class ViewHolder {
		public ImageView icon;
		public CheckBox checkbox;
		public TextView label;
		public TextView size;
	}

	@Override
	public void onClick(final View v) {
		if (v != null) {
			switch (v.getId()) {

			case R.id.whitelist_item_cb:
				Object obj = v.getTag();
				if ((obj != null) && (obj instanceof AppItem)) {
					// The store write runs on a new thread. change_bootitem_state shows the dialog
					// first, and refresh_data_end then dismisses it, re-sorts and redraws. That
					// message carries no count, so appCountSaved keeps its value.
					new Thread() {
						@Override
						public void run() {
							refreshHandler.sendEmptyMessage(change_bootitem_state);

							AppItem item = (AppItem) obj;

							// Writes the opposite of the current flag, then flips isWhite to match
							// what was stored.
							if (!item.isWhite) {
								Tools.saveSprStr(WhitelistActivity.this, item.pkgName, "1");
								item.isWhite = (item.isWhite) ? false : true;
								refreshHandler.sendEmptyMessage(refresh_data_end);
							} else {
								Tools.saveSprStr(WhitelistActivity.this, item.pkgName, "0");
								item.isWhite = (item.isWhite) ? false : true;
								refreshHandler.sendEmptyMessage(refresh_data_end);

							}
						}
					}.start();
				}

			}

		}
	}

	public void sortList(List<AppItem> list) {

		// Whitelisted items go first; items with equal flags compare as 0 and, since
		// Collections.sort is stable, keep their load order.
		Collections.sort(list, new Comparator<AppItem>() {
			@Override
			public int compare(AppItem object1, AppItem object2) {
				int result = 0; // 1代表object1比object2大
				if (!object1.isWhite && object2.isWhite) {
					result = 1;
				} else if (!object1.isWhite && !object2.isWhite) {
					result = 0;
				} else if (object1.isWhite && object2.isWhite) {
					result = 0;
				} else if (object1.isWhite && !object2.isWhite) {
					result = -1;
				}
				return result;
			}
		});
	}

	private final Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case change_bootitem_state:
				pd.setMessage(getString(R.string.boot_dialog_change_bootitem_state));
				pd.show();
				break;

			case refresh_data_start:
				pd.setMessage(getString(R.string.boot_dialog_refresh_data));
				pd.show();
				break;

			case refresh_data_end:
				pd.dismiss();
				// Null when the message came from a checkbox toggle rather than a full load.
				Integer appCount = (Integer) msg.obj;
				if (appCount != null) {
					appCountSaved = appCount;
				}
				// Sorting is done in place on whiteList before the adapter is told to redraw.
				sortList(whiteList);
				adapter.setData(whiteList);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Each flag is already stored at the moment its checkbox is tapped; leaving only shows the
		// toast.
		Toast.makeText(this, getString(R.string.whitelist_on_save), Toast.LENGTH_SHORT).show();
		super.onDestroy();
	}

	public class AppItem {
		public Drawable icon;
		public String label;
		public String pkgName;
		public String cmpName;
		public int memorySize;
		/**
		 * Mirrors the stored "1" or "0" value for pkgName.
		 */
		public boolean isWhite;
		public AppSize as;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics resume and pause calls are paired with the activity's own lifecycle
		// calls.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
