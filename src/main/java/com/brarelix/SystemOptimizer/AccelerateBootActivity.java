/*
 * Lists non-system apps whose broadcast receivers answer boot completion or a fixed set of
 * background events, and lets the user disable or re-enable those receivers by passing pm shell
 * commands to Tools.runScript. Scanning and command runs happen on short-lived worker threads. All
 * list and widget changes go through refreshHandler: a start message collapses the list and shows
 * the progress dialog, posted runnables change the lists, and an end message redraws. allowItems
 * and banItems are the same objects MyAdapter holds, so they are changed in place and never
 * replaced after showMainView. A failed root check after a refresh or toggle shows a dialog, and
 * closing it finishes the activity.
 */
package com.brarelix.SystemOptimizer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so the two toolbar buttons and every row button built in getChildView
 * share one onClick dispatcher keyed on view id.
 */
public class AccelerateBootActivity extends Activity implements OnClickListener {
	private ExpandableListView list;
	private ProgressDialog pd;
	/**
	 * Apps with at least one enabled receiver at scan time; created once in showMainView and
	 * shared by reference with MyAdapter, so it may only be changed in place on the UI thread.
	 */
	private List<BootItem> allowItems;
	/**
	 * Apps whose first scanned receiver was disabled; the same sharing rule as allowItems applies.
	 */
	private List<BootItem> banItems;
	private MyAdapter adapter;

	public static final String bootBanCmpNameConfigName = "bootbancmpname";
	/**
	 * Suffix appended by showLong; when it is null, StringBuffer.append adds the text "null".
	 */
	private String bootaccelerateTimeUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bootaccelerate);
		// Goes through the handler rather than calling showMainView directly, so the view setup
		// runs after onCreate returns, from the main looper.
		refreshHandler.sendEmptyMessage(do_root_succees);
	}

	private boolean isShow = false;
	/**
	 * Sleeps two seconds on a background thread, then posts do_root_error unless isShow has become
	 * true by then.
	 */
	void waitProcess() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					if (!isShow) {
						refreshHandler.sendEmptyMessage(do_root_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Message codes for refreshHandler; the *_start codes only collapse the list and show the
	 * dialog, and the *_end codes redraw.
	 */
	private static final int refresh_data_start = 12432;
	private static final int refresh_data_end = 12433;
	private static final int ban_all_start = 12430;
	private static final int ban_all_end = 12431;
	private static final int change_bootitem_state = 12429;
	private static final int do_root_succees = 12434;
	private static final int do_root_error = 12435;
	
	/**
	 * Created on the main thread, so it is bound to the main looper; worker threads use it to move
	 * every widget and list change onto the UI thread.
	 */
	private final Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case do_root_error:
				try {
					// The dialog may fail to open once the activity is finishing; the exception is
					// swallowed so the message loop keeps running.
					showNoRootDialog();
				} catch (Exception e) {
				}
				break;
			case do_root_succees:
				showMainView();
				break;
			case ban_all_start:
				// Groups are collapsed before the lists change underneath the adapter, so no
				// expanded group shows stale children while the dialog is up.
				list.collapseGroup(0);
				list.collapseGroup(1);
				pd.setMessage(getString(R.string.boot_dialog_ban_all));
				pd.show();
				break;
			case change_bootitem_state:
				list.collapseGroup(0);
				list.collapseGroup(1);
				pd.setMessage(getString(R.string.boot_dialog_change_bootitem_state));
				pd.show();
				break;
			case refresh_data_start:
				list.collapseGroup(0);
				list.collapseGroup(1);
				pd.setMessage(getString(R.string.boot_dialog_refresh_data));
				pd.show();
				break;
			case ban_all_end:
				// Expands only the groups that have rows, following the group order of MyAdapter:
				// group 0 is the banned list when it has items.
				if (!banItems.isEmpty()) {
					list.expandGroup(0);
				}
				if (!allowItems.isEmpty()) {
					list.expandGroup(1);
				}
				// The dialog is not cancelable, so this dismiss is the only way it closes after
				// ban_all_start.
				pd.dismiss();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case refresh_data_end:
				try {
					if (!banItems.isEmpty()) {
						list.expandGroup(0);
					}
					if (!allowItems.isEmpty()) {
						list.expandGroup(1);
					}
					pd.dismiss();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Root is checked again after every refresh and single-item toggle; if the
					// check fails, the no-root dialog opens and dismissing it ends the activity.
					if (!com.brarelix.MobileAcceleration_V5.tool.Tools.hasRootAccess(AccelerateBootActivity.this)) {
						refreshHandler.sendEmptyMessage(do_root_error);
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Creates the empty lists and the adapter before refreshList starts, because the worker's
	 * final runnable fills these same list objects in place.
	 */
	private void showMainView() {
		View view = findViewById(R.id.list);
		if (view instanceof ExpandableListView) {
			list = (ExpandableListView) view;
			if (list != null) {
				allowItems = new ArrayList<BootItem>();
				banItems = new ArrayList<BootItem>();
				// The adapter keeps these exact list references; if the fields were reassigned
				// later, the adapter would keep drawing the old lists.
				adapter = new MyAdapter(banItems, allowItems);
				list.setAdapter(adapter);
			}
		}
		view = findViewById(R.id.boot_refresh_list);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.boot_ban_all);
		if (view != null) {
			view.setOnClickListener(this);
		}
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the user cannot leave the dialog while a scan or pm commands are
		// running.
		pd.setCancelable(false);
		refreshList();
	}
	
	/**
	 * Builds the explanation dialog in code inside three layout rows; any way the dialog closes
	 * calls finish, so this screen only works with root.
	 */
	private void showNoRootDialog() {
		float scale = Tools.getScale(this);
		final Dialog dialog = new Dialog(this);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Removes the decor background so only the drawables of the inflated layout show.
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.norootdialog_old);
		LinearLayout line1 = (LinearLayout) dialog.findViewById(R.id.noroot_lin1);
		final LinearLayout line2 = (LinearLayout) dialog.findViewById(R.id.noroot_lin2);
		LinearLayout line3 = (LinearLayout) dialog.findViewById(R.id.noroot_lin3);
		final ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.norootimg);
		final TextView tv1 = new TextView(this);
		tv1.setText(getString(R.string.root_lable1));
		tv1.setTextColor(Color.BLACK);
		tv1.setVisibility(View.GONE);
		// Padding of 40 is scaled by Tools.getScale so it keeps the same physical size across
		// screen densities.
		tv1.setPadding((int)(40f * scale), 0, (int)(40f * scale), 0);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line1.addView(iv, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp1));
		line1.addView(tv1, lp1);
		final TextView tv2 = new TextView(this);
		tv2.setTextColor(Color.BLACK);
		tv2.setPadding((int)(40f * scale), 0, (int)(40f * scale), 0);
		tv2.setText(getString(R.string.root_lable2));
		line2.addView(tv2, lp1);
		final TextView tv3 = new TextView(this);
		tv3.setGravity(Gravity.CENTER);
		tv3.setTextColor(Color.BLACK);
		tv3.setBackgroundResource(R.drawable.howrootbg);
		tv3.setText(R.string.howroot);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.BOTTOM;
		lp2.setMargins(0, 0, 10, 0);
		tv3.setLayoutParams(lp2);
		TextView tv4 = new TextView(this);
		tv4.setGravity(Gravity.CENTER);
		tv4.setTextColor(Color.BLACK);
		tv4.setBackgroundResource(R.drawable.confirmbg);
		tv4.setText(R.string.iknow);
		tv4.setLayoutParams(lp2);
		line3.addView(tv3);
		line3.addView(tv4);
		// The first button swaps the image for the longer explanation text and then hides itself,
		// so it works once per dialog.
		tv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv.setVisibility(View.GONE);
				tv1.setVisibility(View.VISIBLE);
				tv2.setText(getString(R.string.root_lable3));
				tv3.setVisibility(View.GONE);
			}
		});
		tv4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Linear search that returns the first item whose pkgName equals pkgName, or null; items with
	 * an empty pkgName never match. This merges several receivers of one app into one row.
	 */
	private BootItem checkBootItem(List<BootItem> items, String pkgName) {
		if (!items.isEmpty()) {
			for (BootItem item : items) {
				String pName = item.pkgName;
				if (!TextUtils.isEmpty(pName) && pName.equals(pkgName)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the argument in single quotes so the shell passes it as one word; each embedded quote
	 * becomes '\'' (close, escaped quote, reopen). Example: a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * Rescans on a worker thread in two passes: boot receivers first, then background receivers.
	 * New items are classified by the first receiver seen for each app. The result is built in
	 * local lists that shadow the fields, then copied into the shared lists on the UI thread.
	 */
	private void refreshList() {
		new Thread() {
			public void run() {
				refreshHandler.sendEmptyMessage(refresh_data_start);
				
				ApplicationInfo appi = null;
				try {
					// The whole scan runs only if the app's own ApplicationInfo resolves;
					// otherwise no end message is sent.
					appi = getPackageManager().getApplicationInfo(getPackageName(), 0);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				if (appi != null) {
					// 在工作线程里填新的列表，填完后在界面线程换入适配器的列表
					final List<BootItem> allowItems = new ArrayList<BootItem>();
					final List<BootItem> banItems = new ArrayList<BootItem>();
					PackageManager pm = getPackageManager();
					// GET_DISABLED_COMPONENTS is needed so receivers that are already disabled are
					// returned too; without it the banned list could never be filled.
					List<ResolveInfo> bootReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), PackageManager.GET_DISABLED_COMPONENTS);
					Log.d("****", "bootReceiverList size : " + bootReceiverList.size());
					if (bootReceiverList != null && banItems != null && allowItems != null) {
						String pkgName;
						ComponentName mComponentName;
						for (ResolveInfo receiver : bootReceiverList) {
							if (receiver != null) {
								mComponentName = new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name);
								// The enabled setting of this first receiver decides whether a new
								// item is allowed or banned; receivers of the same app found later
								// are only appended, whatever their state.
								int componentStatus = pm.getComponentEnabledSetting(mComponentName);
								Log.d("****", "COMPONENT_ENABLED_STATE:" + pm.getComponentEnabledSetting(mComponentName) + "\tpackageName:" + receiver.activityInfo.packageName);
								
								boolean add = true;
								pkgName = receiver.activityInfo.packageName;
								String className = receiver.activityInfo.name;
								BootItem aItem = checkBootItem(allowItems, pkgName);
								BootItem bItem = checkBootItem(banItems, pkgName);
								// An app already seen only gains another class name; its ban state
								// and list placement stay as set by its first receiver.
								if (aItem != null) {
									aItem.bootCmpNames.add(className);
									continue;
								} else if (bItem != null) {
									bItem.bootCmpNames.add(className);
									continue;
								} else if (aItem == null && bItem == null) {
									BootItem item = new BootItem();
									
									item.pkgName = pkgName;
									item.bootCmpNames.add(className);
									// Skips this app itself, so the user cannot disable its own
									// receivers from here.
									if (TextUtils.isEmpty(item.pkgName) || item.bootCmpNames.isEmpty() || item.pkgName.equals(getPackageName())) {
										continue;
									}
									ApplicationInfo app = null;
									try {
										app = pm.getApplicationInfo(item.pkgName, 0);
									} catch (NameNotFoundException e) {
										e.printStackTrace();
									}
									// Apps that can no longer be resolved, and system apps, are
									// left out of both lists.
									if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
										continue;
									}
									try {
										// A failed icon lookup sets add to false, which blocks the
										// default and disabled branches below but not the
										// explicitly enabled one.
										item.icon = pm.getApplicationIcon(item.pkgName);
									} catch (NameNotFoundException e) {
										e.printStackTrace();
										add = false;
									}
									if (item.icon != null) {
										// The target size is 48 scaled by scaledDensity; at
										// scaledDensity 2.0 this passes 96 as both width and
										// height to Tools.zoomDrawable.
										int w = 48;
										w = (int) (w * getResources().getDisplayMetrics().scaledDensity);
										item.icon = Tools.zoomDrawable(getApplicationContext(), item.icon, w, w);
									}
									item.label = pm.getApplicationLabel(app).toString();
									// DEFAULT counts as allowed because the manifest state
									// applies. Example: an icon failure with state ENABLED still
									// adds the item, while with DEFAULT it is dropped. Any other
									// state, such as DISABLED_USER, puts the item in neither list.
									if ((add && componentStatus == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) || componentStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
										item.ban = false;
										allowItems.add(item);
									} else if (add && componentStatus == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
										item.ban = true;
										banItems.add(item);
									}
								}
							}
						}
					}
					// Combines receivers for eleven actions into one list. A receiver that handles
					// several of them appears once per action, so its class name can be added to
					// backgroudCmpNames more than once.
					List<ResolveInfo> backgroundReceive = new ArrayList<ResolveInfo>();
					List<ResolveInfo> screenOnReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_SCREEN_ON), PackageManager.GET_DISABLED_COMPONENTS);
					backgroundReceive.addAll(screenOnReceiverList);
					Log.d("", "screenOnReceiverList size : " + screenOnReceiverList.size());
					
					List<ResolveInfo> screenOffReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_SCREEN_OFF), PackageManager.GET_DISABLED_COMPONENTS);
					Log.d("", "screenOffReceiverList size : " + screenOffReceiverList.size());
					backgroundReceive.addAll(screenOffReceiverList);
					
					List<ResolveInfo> closeDialogReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), PackageManager.GET_DISABLED_COMPONENTS);
					Log.d("", "closeDialogReceiverList size : " + closeDialogReceiverList.size());
					backgroundReceive.addAll(closeDialogReceiverList);
					
					List<ResolveInfo> netReceiverList = pm.queryBroadcastReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), PackageManager.GET_DISABLED_COMPONENTS);
					Log.d("", "netReceiverList size : " + netReceiverList.size());
					backgroundReceive.addAll(netReceiverList);
					
					List<ResolveInfo> pkgReplacedReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_PACKAGE_REPLACED), PackageManager.GET_DISABLED_COMPONENTS);
					Log.d("", "pkgReplacedReceiverList size : " + pkgReplacedReceiverList.size());
					backgroundReceive.addAll(pkgReplacedReceiverList);
					
					List<ResolveInfo> pkgRemovedReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_PACKAGE_REMOVED), PackageManager.GET_DISABLED_COMPONENTS);
					Log.d("", "pkgRemovedReceiverList size : " + pkgRemovedReceiverList.size());
					backgroundReceive.addAll(pkgRemovedReceiverList);
					
					List<ResolveInfo> pkgInstallReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_PACKAGE_INSTALL), PackageManager.GET_DISABLED_COMPONENTS);
					Log.d("", "pkgInstallReceiverList size : " + pkgInstallReceiverList.size());
					backgroundReceive.addAll(pkgInstallReceiverList);
					
					List<ResolveInfo> pkgAddedReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_PACKAGE_ADDED), PackageManager.GET_DISABLED_COMPONENTS);
					Log.d("", "pkgAddedReceiverList size : " + pkgAddedReceiverList.size());
					backgroundReceive.addAll(pkgAddedReceiverList);
					
					List<ResolveInfo> pkgChangeReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_PACKAGE_CHANGED), PackageManager.GET_DISABLED_COMPONENTS);
					backgroundReceive.addAll(pkgChangeReceiverList);
					Log.d("", "pkgChangeReceiverList size : " + pkgChangeReceiverList.size());
					
					List<ResolveInfo> batteryChangeReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BATTERY_CHANGED), PackageManager.GET_DISABLED_COMPONENTS);
					backgroundReceive.addAll(batteryChangeReceiverList);
					Log.d("", "pkgChangeReceiverList size : " + batteryChangeReceiverList.size());
					
					List<ResolveInfo> airChangeReceiverList = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED), PackageManager.GET_DISABLED_COMPONENTS);
					backgroundReceive.addAll(airChangeReceiverList);
					Log.d("**", "pkgChangeReceiverList size : " + airChangeReceiverList.size());
					if (backgroundReceive != null && banItems != null && allowItems != null) {
						String pkgName;
						ComponentName mComponentName;
						for (ResolveInfo receiver : backgroundReceive) {
							if (receiver != null) {
								mComponentName = new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name);
								int componentStatus = pm.getComponentEnabledSetting(mComponentName);
								Log.d("", "COMPONENT_ENABLED_STATE:" + pm.getComponentEnabledSetting(mComponentName) + "\tpackageName:" + receiver.activityInfo.packageName);
								
								boolean add = true;
								pkgName = receiver.activityInfo.packageName;
								String className = receiver.activityInfo.name;
								BootItem aItem = checkBootItem(allowItems, pkgName);
								BootItem bItem = checkBootItem(banItems, pkgName);
								// Same merge and classification as the boot pass, except names go
								// into backgroudCmpNames. An app first found here keeps
								// bootCmpNames empty, which getChildView uses for its label.
								if (aItem != null) {
									aItem.backgroudCmpNames.add(className);
									continue;
								} else if (bItem != null) {
									bItem.backgroudCmpNames.add(className);
									continue;
								} else if (aItem == null && bItem == null) {
									BootItem item = new BootItem();
									
									item.pkgName = pkgName;
									item.backgroudCmpNames.add(className);
									if (TextUtils.isEmpty(item.pkgName) || item.backgroudCmpNames.isEmpty() || item.pkgName.equals(getPackageName())) {
										continue;
									}
									ApplicationInfo app = null;
									try {
										app = pm.getApplicationInfo(item.pkgName, 0);
									} catch (NameNotFoundException e) {
										e.printStackTrace();
									}
									if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
										continue;
									}
									try {
										item.icon = pm.getApplicationIcon(item.pkgName);
									} catch (NameNotFoundException e) {
										e.printStackTrace();
										add = false;
									}
									if (item.icon != null) {
										int w = 48;
										w = (int) (w * getResources().getDisplayMetrics().scaledDensity);
										item.icon = Tools.zoomDrawable(getApplicationContext(), item.icon, w, w);
									}
									item.label = pm.getApplicationLabel(app).toString();
									if ((add && componentStatus == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) || componentStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
										item.ban = false;
										allowItems.add(item);
									} else if (add && componentStatus == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
										item.ban = true;
										banItems.add(item);
									}
								}
							}
						}
					}
					// Posted before refresh_data_end on the same handler queue, so the copy into
					// the shared lists runs first and the end message redraws the new data.
					refreshHandler.post(new Runnable() {
						public void run() {
							AccelerateBootActivity.this.allowItems.clear();
							AccelerateBootActivity.this.allowItems.addAll(allowItems);
							AccelerateBootActivity.this.banItems.clear();
							AccelerateBootActivity.this.banItems.addAll(banItems);
						}
					});
					refreshHandler.sendEmptyMessage(refresh_data_end);
				}
			};
		}.start();
	}
	
	/**
	 * One row per package: the receiver class names are split by the pass that found them, and ban
	 * mirrors which list the item is in.
	 */
	public class BootItem {
		public Drawable icon;
		public String pkgName;
		public String label;
		public boolean ban;
		/**
		 * Class names found by the boot pass; every item has at least one name in this list or in
		 * backgroudCmpNames, because each item is created with one.
		 */
		public List<String> bootCmpNames = new ArrayList<String>();
		public List<String> backgroudCmpNames = new ArrayList<String>();
	}

	public class ViewHolder {
		public ImageView icon;
		public TextView label;
		public TextView cmp;
		public Button button;
		public TextView title;

		public ViewHolder() {
		}
	}

	/**
	 * Formats milliseconds as seconds with three decimals followed by the unit. Example: 1234
	 * gives 1.234, and 5 gives 5 % 1000 = 5, padded to 005, so the result is 0.005.
	 */
	public final String showLong(long showTime) {
		StringBuffer sb = new StringBuffer();
		sb.append(showTime % 1000);
		if (sb.length() == 1) {
			sb.insert(0, "00");
		} else if (sb.length() == 2) {
			sb.insert(0, "0");
		}
		// Built from the right: the padded fraction first, then the point, then the whole seconds
		// in front.
		sb.insert(0, ".");
		sb.insert(0, showTime / 1000);
		sb.append(bootaccelerateTimeUnit);
		String currentTime = sb.toString();
		return currentTime;
	}

	/**
	 * Shows at most two groups, whose order depends on which lists are empty: group 0 is banned
	 * when it has items, otherwise allowed, and group 1 is always allowed.
	 */
	public class MyAdapter extends BaseExpandableListAdapter {
		List<BootItem> banItems;
		List<BootItem> allowItems;

		public MyAdapter(List<BootItem> banItems, List<BootItem> allowItems) {
			this.banItems = banItems;
			this.allowItems = allowItems;
		}

		@Override
		public int getGroupCount() {
			if (banItems == null || allowItems == null) {
				return 0;
			}
			// Empty groups are left out, so group count is 2, 1 or 0 depending on how many lists
			// have items.
			if (banItems.size() > 0 && allowItems.size() > 0) {
				return 2;
			} else if (banItems.size() > 0 || allowItems.size() > 0) {
				return 1;
			}
			return 0;
		}

		/**
		 * Any position that does not map to a non-empty list returns 0 children.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			// group 0 holds the banned items, or the allowed ones when nothing is banned
			if (groupPosition == 0 && !banItems.isEmpty()) {
				size = banItems.size();
			} else if (groupPosition == 0 && banItems.isEmpty()
					&& !allowItems.isEmpty()) {
				size = allowItems.size();
			} else if (groupPosition == 1 && !allowItems.isEmpty()) {
				size = allowItems.size();
			}

			return size;
		}

		@Override
		public BootItem getChild(int groupPosition, int childPosition) {
			BootItem item = null;
			if (groupPosition == 0 && !banItems.isEmpty()) {
				item = banItems.get(childPosition);
			} else if (groupPosition == 0 && banItems.isEmpty()
					&& !allowItems.isEmpty()) {
				item = allowItems.get(childPosition);
			} else if (groupPosition == 1 && !allowItems.isEmpty()) {
				item = allowItems.get(childPosition);
			}

			return item;
		}

		/**
		 * Every id is 0 and hasStableIds is false, so the list cannot carry expansion or identity
		 * across data changes by id.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Uses getGroup to decide which list the header counts. If the title is null, the count
		 * view keeps whatever text it had before.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.bootaccelerategroup,
						null);
			}
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView count = (TextView) view.findViewById(R.id.count);
			String titleLable = getGroup(groupPosition);
			if (getString(R.string.boot_title_ban_list).equals(titleLable)) {
				title.setText(getString(R.string.boot_title_ban_list));
				count.setText(banItems.size() + "");
			} else if (getString(R.string.boot_title_allow_list).equals(
					titleLable)) {
				title.setText(getString(R.string.boot_title_allow_list));
				count.setText(allowItems.size() + "");
			}
			// Sets the same title again; the title was already set in the matching branch above.
			title.setText(titleLable);
			return view;
		}

		/**
		 * Reuses the ViewHolder stored in the row tag. Each row's button goes to the activity's
		 * onClick under R.id.button, with the row's BootItem as its tag.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.bootaccelerateline, null);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.button = (Button) view.findViewById(R.id.button);
				holder.button.setOnClickListener(AccelerateBootActivity.this);
				holder.label = (TextView) view.findViewById(R.id.pkgname);
				holder.cmp = (TextView) view.findViewById(R.id.cmpname);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			if (holder != null) {
				BootItem bootItem = getChild(groupPosition, childPosition);
				if (bootItem != null) {
					holder.icon.setVisibility(View.VISIBLE);
					holder.label.setVisibility(View.VISIBLE);
					holder.cmp.setVisibility(View.VISIBLE);
					holder.button.setVisibility(View.VISIBLE);

					if (bootItem.icon != null) {
						holder.icon.setImageDrawable(bootItem.icon);
					}
					if (bootItem.label != null) {
						holder.label.setText(bootItem.label);
					}
					
					// The button offers the opposite action. The type label shows which receiver
					// kinds the app has: boot, background, or both.
					if (!bootItem.ban) {
						holder.button.setBackgroundResource(R.drawable.disallow);
						holder.button.setText(R.string.boot_ban);
						String typeLable = "";
						if (!bootItem.bootCmpNames.isEmpty() && bootItem.backgroudCmpNames.isEmpty()) {
							typeLable = getString(R.string.auto_boot_lable);
						} else if (bootItem.bootCmpNames.isEmpty() && !bootItem.backgroudCmpNames.isEmpty()) {
							typeLable = getString(R.string.auto_back_lable);
						} else if (!bootItem.bootCmpNames.isEmpty() && !bootItem.backgroudCmpNames.isEmpty()) {
							typeLable = getString(R.string.auto_boot_lable) + " , " + getString(R.string.auto_back_lable);
						}
						holder.cmp.setTextColor(Color.BLACK);
						holder.cmp.setText(typeLable);
					} else {
						holder.button.setBackgroundResource(R.drawable.allow);
						holder.button.setText(R.string.boot_allow);
						SpannableString msp = null;
						// At least one of the two name lists is non-empty for every scanned item,
						// so one branch always sets msp before the strikethrough is applied.
						if (!bootItem.bootCmpNames.isEmpty() && bootItem.backgroudCmpNames.isEmpty()) {
							msp = new SpannableString(getString(R.string.auto_boot_lable));
						} else if (bootItem.bootCmpNames.isEmpty() && !bootItem.backgroudCmpNames.isEmpty()) {
							msp = new SpannableString(getString(R.string.auto_back_lable));
						} else if (!bootItem.bootCmpNames.isEmpty() && !bootItem.backgroudCmpNames.isEmpty()) {
							msp = new SpannableString(getString(R.string.auto_boot_lable) + " , " + getString(R.string.auto_back_lable));
						}
						// For banned items the whole label is struck through and shown in red.
						msp.setSpan(new StrikethroughSpan(), 0, msp.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.cmp.setTextColor(Color.RED);
						holder.cmp.setText(msp);
					}
					// The tag is refreshed on every bind, because recycled rows would otherwise
					// act on the item they showed before.
					holder.button.setTag(bootItem);
				}
			}
			return view;
		}

		@Override
		public String getGroup(int groupPosition) {
			String lable = null;
			if (groupPosition == 0 && !banItems.isEmpty()) {
				lable = getString(R.string.boot_title_ban_list);
			} else if (groupPosition == 0 && banItems.isEmpty()
					&& !allowItems.isEmpty()) {
				lable = getString(R.string.boot_title_allow_list);
			} else if (groupPosition == 1 && !allowItems.isEmpty()) {
				lable = getString(R.string.boot_title_allow_list);
			}
			return lable;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	};

	/**
	 * Handles the refresh button, the ban-all button and each row button. Every long action runs
	 * on a new thread and reports back only through refreshHandler.
	 */
	@Override
	public void onClick(final View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.boot_refresh_list:
			refreshList();
			break;
		case R.id.boot_ban_all:
			// Shows a toast when nothing is allowed, so no thread or progress dialog is started.
			if (allowItems.size() == 0) {
				Toast.makeText(getApplicationContext(),
						R.string.boot_ban_all_none, Toast.LENGTH_SHORT).show();
			} else {
				new Thread() {
					public void run() {
						refreshHandler.sendEmptyMessage(ban_all_start);
						// Iterates over a snapshot so the loop does not walk allowItems itself
						// while the UI thread later clears it.
						ArrayList<BootItem> tempList = new ArrayList<BootItem>(allowItems.size());
						tempList.addAll(allowItems);
						for (BootItem item : tempList) {
							try {
								StringBuilder sb = new StringBuilder();
								for (String claName : item.bootCmpNames) {
									if (!TextUtils.isEmpty(claName)) {
										// One pm disable line per receiver, quoted as
										// package/class; empty class names are skipped. All lines
										// for one app go to runScript in a single call.
										sb.append("pm disable " + shellQuote(item.pkgName + "/" + claName) + "\n");
									}
								}
								for (String claName : item.backgroudCmpNames) {
									if (!TextUtils.isEmpty(claName)) {
										sb.append("pm disable " + shellQuote(item.pkgName + "/" + claName) + "\n");
									}
								}
								com.brarelix.MobileAcceleration_V5.tool.Tools.runScript(getApplicationContext(), sb.toString(), new StringBuilder(), true);
							} catch (Exception e) {
							}
							// Marked banned even when runScript threw, because the exception is
							// swallowed; the list then reflects the requested state, not one read
							// back from PackageManager.
							item.ban = true;
						}
						// 适配器的列表只在界面线程改动
						refreshHandler.post(new Runnable() {
							public void run() {
								// Moves every allowed item into the banned list on the UI thread,
								// before ban_all_end runs, because both are queued on the same
								// handler.
								banItems.addAll(allowItems);
								allowItems.clear();
							}
						});
						// ban_all_end skips the root re-check that refresh_data_end performs.
						refreshHandler.sendEmptyMessage(ban_all_end);
					};
				}.start();
			}
			break;
		case R.id.button:
			// Only row buttons carry a BootItem tag, so this branch ignores any other view with
			// this id.
			Object obj = v.getTag();
			if (obj != null && obj instanceof BootItem) {
				new Thread() {
					public void run() {
						refreshHandler.sendEmptyMessage(change_bootitem_state);
						final BootItem item = (BootItem) obj;
						// Flips the item's state: a banned item gets pm enable for every receiver
						// and moves to allowed, and an allowed item gets pm disable and moves to
						// banned.
						if (item.ban) {
							try {
								StringBuilder sb = new StringBuilder();
								for (String claName : item.bootCmpNames) {
									if (!TextUtils.isEmpty(claName)) {
										sb.append("pm enable " + shellQuote(item.pkgName + "/" + claName) + "\n");
									}
								}
								for (String claName : item.backgroudCmpNames) {
									if (!TextUtils.isEmpty(claName)) {
										sb.append("pm enable " + shellQuote(item.pkgName + "/" + claName) + "\n");
									}
								}
								com.brarelix.MobileAcceleration_V5.tool.Tools.runScript(getApplicationContext(), sb.toString(), new StringBuilder(), true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The list move and the flag change are posted so they happen on the
							// UI thread, in the same order as refresh_data_end, which then redraws
							// and re-checks root.
							refreshHandler.post(new Runnable() {
								public void run() {
									allowItems.add(item);
									banItems.remove(item);
									item.ban = false;
								}
							});
							refreshHandler.sendEmptyMessage(refresh_data_end);
						} else {
							try {
								StringBuilder sb = new StringBuilder();
								for (String claName : item.bootCmpNames) {
									if (!TextUtils.isEmpty(claName)) {
										sb.append("pm disable " + shellQuote(item.pkgName + "/" + claName) + "\n");
									}
								}
								for (String claName : item.backgroudCmpNames) {
									if (!TextUtils.isEmpty(claName)) {
										sb.append("pm disable " + shellQuote(item.pkgName + "/" + claName) + "\n");
									}
								}
								com.brarelix.MobileAcceleration_V5.tool.Tools.runScript(getApplicationContext(), sb.toString(), new StringBuilder(), true);
							} catch (Exception e) {
							}
							// remove and add use object identity, because BootItem does not
							// override equals; the tagged item is the same instance held in the
							// lists.
							refreshHandler.post(new Runnable() {
								public void run() {
									allowItems.remove(item);
									banItems.add(item);
									item.ban = true;
								}
							});
							refreshHandler.sendEmptyMessage(refresh_data_end);
						}
					};
				}.start();
			}
			break;
		default:
			break;
		}
	}
}
