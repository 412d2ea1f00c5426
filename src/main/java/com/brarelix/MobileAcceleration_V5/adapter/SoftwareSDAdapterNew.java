/*
 * Fills a list of apps with rows that show an icon, a name and a size, and moves an app between
 * internal memory and SD storage when its row is tapped. getView binds each row and uses a hidden
 * checkbox to carry the row's AppMessage to the click listener. With root access, the move runs on
 * a background thread and the entry is shifted between the activity's software_sds and
 * software_memorys lists. Results go back to the activity through the optional Handler as message
 * codes. Without root, the user is sent to the system app-details page, or a message is posted on
 * newer API levels. Apps in neither the moved nor the SD state get a confirmation dialog before
 * the move.
 */
package com.brarelix.MobileAcceleration_V5.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentelor.MobileAcceleration_V5.SoftwareManagerActivityNew;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;

public class SoftwareSDAdapterNew extends BaseAdapter {
	private SoftwareManagerActivityNew activity;
	private ArrayList<AppMessage> apps;

	/**
	 * Only set by the two-argument constructor, so it may be null; every send below checks for
	 * null first.
	 */
	private Handler handler;

	/**
	 * Read once in the constructor and never refreshed, so a change in root access after the
	 * adapter is built is not seen.
	 */
	private boolean haveRoot = false;

	public SoftwareSDAdapterNew(SoftwareManagerActivityNew activity) {
		this.activity = activity;
		this.haveRoot = Tools.hasRootAccess(activity);
	}

	public SoftwareSDAdapterNew(SoftwareManagerActivityNew activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;

		this.haveRoot = Tools.hasRootAccess(activity);
	}

	/**
	 * Only the reference is kept, not a copy, and no change notification is sent from here.
	 */
	public void setData(ArrayList<AppMessage> apps) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give a count of 0.
		return ((apps != null && !apps.isEmpty()) ? apps.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; an index outside a non-empty list still throws
		// from ArrayList.get.
		return ((apps != null && !apps.isEmpty()) ? apps.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates a new row only when nothing can be recycled; the holder is stored as the tag so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.appmove_list_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.checkbox = (CheckBox) convertView
					.findViewById(R.id.uninstall_item_cb);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.uninstall_icon);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.uninstall_label);
			viewHolder.size = (TextView) convertView
					.findViewById(R.id.uninstall_size);
			viewHolder.canmove_lable = (TextView) convertView
					.findViewById(R.id.canmove_lable);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			AppMessage app = (AppMessage) getItem(position);
			if (app != null) {
				// An app that is neither moved nor on SD gets a gray label without root and a red
				// label with root, the red marking a row that a tap will offer to move.
				if (!app.isMoved() && !app.isSD()) {
					Drawable dw = app.icon;
					if (!haveRoot) {
						if (viewHolder.label != null)
							viewHolder.label.setTextColor(Color.GRAY);
					} else {
						if (viewHolder.label != null)
							viewHolder.label.setTextColor(Color.RED);
						if (viewHolder.canmove_lable != null) {
							viewHolder.canmove_lable.setText(R.string.onmove_suggest);
							viewHolder.canmove_lable.setVisibility(View.GONE);
						}
					}
					if (viewHolder.icon != null)
						viewHolder.icon.setImageDrawable(dw);
				} else {
					if (viewHolder.canmove_lable != null)
						viewHolder.canmove_lable.setVisibility(View.GONE);
					if (viewHolder.icon != null)
						viewHolder.icon.setImageDrawable(app.icon);
				} 
				if (viewHolder.label != null)
					viewHolder.label.setText(app.label);
				if (viewHolder.size != null)
					viewHolder.size.setText(app.size);
				// The checkbox is never shown or enabled in this list; its tag holds the
				// AppMessage that the click listener reads back.
				final CheckBox checkbox = viewHolder.checkbox;
				if (checkbox != null) {
					checkbox.setEnabled(false);
					checkbox.setVisibility(View.GONE);
					checkbox.setTag(app);
				}
			}
		}
		
		// A new listener is set on each bind, and it reads the app from the checkbox tag, so a
		// recycled row always acts on the app it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v != null) {
					CheckBox cb = (CheckBox) v.findViewById(R.id.uninstall_item_cb);
					if (cb != null) {
						final AppMessage app = (AppMessage) cb.getTag();
						// With root, an app in neither state goes through showWarningDialog first;
						// every other case goes straight to the background thread.
						if (app != null && haveRoot && !app.isSD() && !app.isMoved()) {
							showWarningDialog(activity, app);
						} else {
							new Thread() {
								public void run() {
									if (app != null) {
										// Without root, an app in neither state only posts message
										// 132 and stops.
										if (!haveRoot && !app.isMoved() && !app.isSD()) {
											if (handler != null) {
												handler.sendEmptyMessage(132);
											}
											return;
										}
										if (haveRoot) {
											boolean result = false;
											// Moved and on SD means a move back to internal memory
											// with "-movemem". The matching entry by package name
											// then has its SD flag cleared and is moved from
											// software_sds to software_memorys. The break right
											// after remove ends the for-each before its iterator
											// is used again on the changed list.
											if (app.isSD() && app.isMoved()) {
												result = Tools.onMoveApp(activity, app.getPkgName(), "-movemem");
												if (activity.software_sds != null
														&& !activity.software_sds.isEmpty()) {
													for (AppMessage appMessage : activity.software_sds) {
														if (appMessage != null && appMessage.getPkgName()
																.equals(app.getPkgName())) {
															appMessage.setSD(false);
															try {
																activity.software_sds.remove(appMessage);
																activity.software_memorys.add(appMessage);
															} catch (Exception e) {
															}
															break;
														}
													}
												}
											} else if (!app.isSD() && app.isMoved()) {
												result = Tools.onMoveApp(activity, app.getPkgName(), "-movesd");
												if (activity.software_memorys != null
														&& !activity.software_memorys.isEmpty()) {
													for (AppMessage appMessage : activity.software_memorys) {
														if (appMessage != null && appMessage.getPkgName()
																.equals(app.getPkgName())) {
															appMessage.setSD(true);
															try {
																activity.software_memorys.remove(appMessage);
																activity.software_sds.add(appMessage);
															} catch (Exception e) {
															}
															break;
														}
													}
												}
											} else if (!app.isSD() && !app.isMoved()) {
												result = Tools.onMoveApp(activity, app.getPkgName(), "-movesd");
												if (activity.software_memorys != null
														&& !activity.software_memorys.isEmpty()) {
													for (AppMessage appMessage : activity.software_memorys) {
														if (appMessage != null && appMessage.getPkgName()
																.equals(app.getPkgName())) {
															appMessage.setSD(true);
															try {
																activity.software_memorys.remove(appMessage);
																activity.software_sds.add(appMessage);
															} catch (Exception e) {
															}
															break;
														}
													}
												}
											}
											// isRootMoved is only raised on a successful move; a
											// failed move leaves it as it was.
											if (result) {
												activity.isRootMoved = true;
											}
											if (handler != null) {
												// 根据移动的结果来进行
												Message msg = new Message();
												// Message 120 carries arg1 0 for the SD-and-moved
												// case and 1 for the two cases that move to SD. For
												// an app on SD but not moved, no branch runs, result
												// stays false and arg1 stays at its default of 0.
												msg.what = 120;
												if (app.isSD() && app.isMoved()) {
													msg.arg1 = 0;
												} else if (!app.isSD() && app.isMoved()) {
													msg.arg1 = 1;
												} else if (!app.isSD() && !app.isMoved()) {
													msg.arg1 = 1;
												}
												handler.sendMessage(msg);
											}
										} else {
											// Build.VERSION.SDK is a string and is parsed here. On
											// API 16 or later only message 138 is posted; below
											// that the app-details page is opened and ismoved is
											// set.
											String sdkLevel = Build.VERSION.SDK;
											if (Integer.parseInt(sdkLevel) >= Build.VERSION_CODES.JELLY_BEAN) {
												if (handler != null) {
													handler.sendEmptyMessage(138);
												}
											} else {
												Tools.showInstalledAppDetails(activity, app.getPkgName());
												activity.ismoved = true;
											}
										}
									}
								}
							}.start();
						}
					}
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Builds a titleless dialog from the norootdialog layout. OK dismisses it and runs the move to
	 * SD on a new thread, then posts message 120 with arg1 0; Cancel only dismisses.
	 */
	private void showWarningDialog(Context ctx, final AppMessage app) {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clearing the decor view background leaves only what the dialog layout itself draws.
		dialog.getWindow().getDecorView().setBackgroundDrawable(null);
		dialog.setContentView(R.layout.norootdialog);

		TextView tv_dialog_content = (TextView) dialog
				.findViewById(R.id.tv_dialog_content);
		SpannableString ss = new SpannableString(
				ctx.getString(R.string.dialog_move_info));
		// Colors the characters at indexes 3 to 7 red, since the end index 8 is exclusive; the
		// dialog_move_info string must be at least 8 characters long or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 8,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_dialog_content.setText(ss);

		View btn_dialog_ok = dialog.findViewById(R.id.btn_dialog_ok);
		View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				new Thread() {
					public void run() {
						if (app != null) {
							if (haveRoot) {
								boolean result = false;
								// Only an app in neither the moved nor the SD state is moved here,
								// matching the one case that opens this dialog.
								if (!app.isSD() && !app.isMoved()) {
									result = Tools.onMoveApp(activity, app.getPkgName(), "-movesd");
									if (activity.software_memorys != null
											&& !activity.software_memorys.isEmpty()) {
										for (AppMessage appMessage : activity.software_memorys) {
											if (appMessage != null && appMessage.getPkgName()
													.equals(app.getPkgName())) {
												appMessage.setSD(true);
												try {
													activity.software_memorys.remove(appMessage);
													activity.software_sds.add(appMessage);
												} catch (Exception e) {
												}
												break;
											}
										}
									}
								}
								if (result) {
									activity.isRootMoved = true;
								}
								if (handler != null) {
									handler.sendEmptyMessage(120);
								}
							} else {
								Tools.showInstalledAppDetails(
										activity, app.getPkgName());
								activity.ismoved = true;
							}
						}
					};
				}.start();

			}
		});
		btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Caches the row's child views, which are looked up once per inflated row.
	 */
	private class ViewHolder {
		public CheckBox checkbox;
		public ImageView icon;
		public TextView label;
		public TextView size;
		public TextView canmove_lable;
	}
}
