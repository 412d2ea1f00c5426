/*
 * Lists AppMessage entries and lets the user move an app between internal memory and the SD card.
 * Each row's colour depends on the app's state: black when it is on SD or already moved, and
 * otherwise gray with a desaturated icon without root, or red with root. A tap with root on an app
 * that is neither on SD nor moved opens a warning dialog. Other taps start a background thread.
 * With root, that thread calls Tools.onMoveApp, shifts the matching entry between
 * activity.software_memorys and activity.software_sds, and signals progress through the handler.
 * Without root, it opens the app's details and sets activity.ismoved.
 */
package com.brarelix.SystemOptimizer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.R;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.SystemOptimizer.set.UninstallActivity;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.ArrayList;
import java.util.Locale;

public class SoftwareSDAdapter extends BaseAdapter {
	/**
	 * This is null when the single-argument constructor is used, and every
	 * handler.sendEmptyMessage call is then skipped.
	 */
	private Handler handler;
	private UninstallActivity activity;
	private ArrayList<AppMessage> apps;
    /**
     * Root access is checked once, in the constructor, and is not checked again for the adapter's
     * lifetime.
     */
    private boolean haveRoot = false;
	
	public SoftwareSDAdapter(UninstallActivity activity) {
		this.activity = activity;
		haveRoot = com.brarelix.MobileAcceleration_V5.tool.Tools.hasRootAccess(activity);
	}

	public SoftwareSDAdapter(UninstallActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		haveRoot = com.brarelix.MobileAcceleration_V5.tool.Tools.hasRootAccess(activity);
	}
	
	public void setData(ArrayList<AppMessage> apps) {
		this.apps = apps;
	}
	
	@Override
	public int getCount() {
		return (apps != null && !apps.isEmpty()) ? apps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// For a non-empty list, the position must be below apps.size() or ArrayList.get throws.
		return (apps != null && !apps.isEmpty()) ? apps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.uninstall_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.checkbox = (CheckBox) convertView.findViewById(R.id.uninstall_item_cb);
			holder.icon = (ImageView) convertView.findViewById(R.id.uninstall_icon);
			holder.label = (TextView) convertView.findViewById(R.id.uninstall_label);
			holder.size = (TextView) convertView.findViewById(R.id.uninstall_size);
			holder.canmove_lable = (TextView) convertView
					.findViewById(R.id.canmove_lable);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null) {
			AppMessage app = (AppMessage) getItem(position);
			if (app != null) {
				if (app.isMoved() || app.isSD()) {
					if (holder.label != null) {
						holder.label.setTextColor(Color.BLACK);
					}
					if (holder.canmove_lable != null) {
						holder.canmove_lable.setVisibility(View.GONE);
					}
					if (holder.icon != null) {
						holder.icon.setImageDrawable(app.icon);
					}
				} else {
					if (!haveRoot) {
						if (holder.label != null) {
							holder.label.setTextColor(Color.GRAY);
						}
						
						// grey out the icon of apps that cannot be moved without root
						app.icon.mutate();
						ColorMatrix cMatrix = new ColorMatrix();
						cMatrix.setSaturation(0f);
						ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cMatrix);
						app.icon.setColorFilter(colorFilter);
					} else {
						if (holder.label != null) {
							holder.label.setTextColor(Color.RED);
						}
						if (holder.canmove_lable != null) {
							holder.canmove_lable.setText(R.string.onmove_suggest);
							holder.canmove_lable.setVisibility(View.GONE);
						}
					}
					if (holder.icon != null) {
						holder.icon.setImageDrawable(app.icon);
					}
				}
				
				
				if (holder.label != null) {
					holder.label.setText(app.label);
				}
				if (holder.size != null) {
					holder.size.setText(app.size);
				}
				// The checkbox is never shown or used for input. It only carries the AppMessage in
				// its tag for the row's click listener.
				if (holder.checkbox != null) {
					holder.checkbox.setEnabled(false);
					holder.checkbox.setVisibility(View.GONE);
					holder.checkbox.setTag(app);
				}
			}
		}

		// A new listener is attached on every bind, replacing the one from the view's previous
		// row. It reads the app from the checkbox tag, not from this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					final CheckBox cb = (CheckBox) v
							.findViewById(R.id.uninstall_item_cb);
					if (cb != null) {
						final AppMessage app = (AppMessage) cb.getTag();
					
						// With root, an app that is neither on SD nor moved must first be
						// confirmed in showWarningDialog. Every other tap goes straight to the
						// background thread.
						if (app != null && haveRoot && !app.isSD() && !app.isMoved()) {
							showWarningDialog(activity, app);
						} else {
							new Thread() {
								@Override
								public void run() {
									if (app != null) {
										// Without root, and with an app that is neither moved nor
										// on SD, nothing can be done, so the else branch only
										// sends a message.
										if (haveRoot || app.isMoved() || app.isSD()) {
											boolean result = false;
											if (haveRoot) {
												if (handler != null) {
													// show move progress
													handler.sendEmptyMessage(117);
												}
												// An app that is both on SD and moved goes back with
												// "-movemem". One that is not on SD goes to SD with
												// "-movesd". An app on SD but not moved matches no
												// branch, so result stays false.
												if (app.isSD() && app.isMoved()) {
													result = Tools.onMoveApp(activity, app.getPkgName(), "-movemem");
													if (activity.software_sds != null && !activity.software_sds.isEmpty()) {
														for (AppMessage appMessage : activity.software_sds) {
															// The loop breaks right after the list is changed.
															// Continuing the for-each over a list that was just
															// modified would throw
															// ConcurrentModificationException.
															if (appMessage != null && appMessage.getPkgName().equals(app.getPkgName())) {
																appMessage.setSD(false);
																try {
																	activity.software_sds.remove(appMessage);
																	activity.software_memorys.add(appMessage);
																}catch(Exception e){}
																break;
															}
														}
													}
												} else if (!app.isSD() && app.isMoved()) {
													result = Tools.onMoveApp(activity, app.getPkgName(), "-movesd");
													if (activity.software_memorys != null && !activity.software_memorys.isEmpty()) {
														for (AppMessage appMessage : activity.software_memorys) {
															if (appMessage != null && appMessage.getPkgName().equals(app.getPkgName())) {
																appMessage.setSD(true);
																try {
																	activity.software_memorys.remove(appMessage);
																	activity.software_sds.add(appMessage);
																}catch(Exception e){}
																break;
															}
														}
													}
												} else if (!app.isSD() && !app.isMoved()) {
													result = Tools.onMoveApp(activity, app.getPkgName(), "-movesd");
													if (activity.software_memorys != null && !activity.software_memorys.isEmpty()) {
														for (AppMessage appMessage : activity.software_memorys) {
															if (appMessage != null && appMessage.getPkgName().equals(app.getPkgName())) {
																appMessage.setSD(true);
																try {
																	activity.software_memorys.remove(appMessage);
																	activity.software_sds.add(appMessage);
																}catch(Exception e){}
																break;
															}
														}
													}
												}
												
												// isRootMoved is set only when onMoveApp reports
												// success. The lists above are updated whatever the
												// result.
												if (result) {
													activity.isRootMoved = true;
												}
												
												if (handler != null) {
													// hide move progress
													handler.sendEmptyMessage(120);
												}
											} else {
												// Without root, the move is not done here. The
												// package name goes to
												// Tools.showInstalledAppDetails, and ismoved records
												// on the activity that this happened.
												Tools.showInstalledAppDetails(activity,
														app.getPkgName());
												activity.ismoved = true;
											}
										} else { 
											if (handler != null) {
												// app cannot be moved, tell the user how
												handler.sendEmptyMessage(132);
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
	
	public class ViewHolder {
		public CheckBox checkbox;
		public ImageView icon;
		public TextView label;
		public TextView size;
		public TextView canmove_lable;
	}
	
	/**
	 * Builds the root-mode confirmation dialog in code inside the three rows of
	 * R.layout.norootdialog_old: an image, the message, and two buttons. "next" runs the move, and
	 * "back" only closes the dialog.
	 */
	private void showWarningDialog(Context ctx, final AppMessage app) {
		// Padding below is given in dp and multiplied by density. For example, 40 at density 2.0
		// gives 80 pixels.
		float scale = ctx.getResources().getDisplayMetrics().density;
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView()
				.setBackgroundDrawable(null);
		dialog.setContentView(R.layout.norootdialog_old);
		LinearLayout line1 = (LinearLayout) dialog
				.findViewById(R.id.noroot_lin1);
		LinearLayout line2 = (LinearLayout) dialog
				.findViewById(R.id.noroot_lin2);
		LinearLayout line3 = (LinearLayout) dialog
				.findViewById(R.id.noroot_lin3);

		ImageView imageView = new ImageView(ctx);
		imageView.setBackgroundResource(R.drawable.norootimg);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This copies the WRAP_CONTENT sizes of layoutParams into a new object for the image.
		// layoutParams itself is reused for the message view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
		line1.addView(imageView,params);

		SpannableString ss = new SpannableString(ctx.getString(R.string.dialog_move_info));
		try {
			// The red span is applied only for the "zh" language and covers characters 3 to 7. The
			// catch absorbs the IndexOutOfBoundsException that setSpan throws if the string is
			// shorter than 8 characters.
			String localeCode = Locale.getDefault().getLanguage();
			if (localeCode.equals("zh")) {
				ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 8,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
		}

		TextView messageView = new TextView(ctx);
		messageView.setTextColor(Color.BLACK);
		messageView.setPadding((int) (40 * scale), 0,
				(int) (40 * scale), 0);
		messageView.setText(ss);
		line2.addView(messageView, layoutParams);

		TextView howImageView = new TextView(ctx);
		howImageView.setGravity(Gravity.CENTER);
		howImageView.setTextColor(Color.BLACK);
		howImageView.setBackgroundResource(R.drawable.howrootbg);
		howImageView.setText(R.string.next);

		// Both buttons share this one LayoutParams object, so both are aligned to the bottom and
		// both get a right margin of 10 raw pixels.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lllp.gravity = Gravity.BOTTOM;
		lllp.setMargins(0, 0, 10, 0);
		howImageView.setLayoutParams(lllp);

		TextView confirmView = new TextView(ctx);
		confirmView.setGravity(Gravity.CENTER);
		confirmView.setTextColor(Color.BLACK);
		confirmView.setBackgroundResource(R.drawable.confirmbg);
		confirmView.setText(R.string.back);
		confirmView.setLayoutParams(lllp);

		line3.addView(howImageView);
		line3.addView(confirmView);

		howImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// The dialog is dismissed before the thread starts. Only an app that is neither on
				// SD nor moved is moved, using "-movesd".
				new Thread() {
					@Override
					public void run() {
						if (app != null) {
							if (haveRoot) {
								boolean result = false;
								
								if (!app.isSD() && !app.isMoved()) {
									result = Tools.onMoveApp(activity, app.getPkgName(), "-movesd");
									if (activity.software_memorys != null && !activity.software_memorys.isEmpty()) {
										for (AppMessage appMessage : activity.software_memorys) {
											if (appMessage != null && appMessage.getPkgName().equals(app.getPkgName())) {
												appMessage.setSD(true);
												try {
													activity.software_memorys.remove(appMessage);
													activity.software_sds.add(appMessage);
												}catch(Exception e){}
												break;
											}
										}
									}
								}
								if (result) {
									activity.isRootMoved = true;
								}
								
								if (handler != null) {
									// hide move progress
									handler.sendEmptyMessage(120);
								}
							} else {
								Tools.showInstalledAppDetails(activity,
										app.getPkgName());
								activity.ismoved = true;
							}
						}
					}
				}.start();
				
			}
		});

		// This only dismisses the dialog. Nothing is moved, and the activity flags are left as
		// they were.
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
