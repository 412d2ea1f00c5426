/*
 * Lists apps for moving between internal storage and the SD card, coloring entries still in
 * internal storage by whether root access was granted. A row click either opens a confirmation
 * dialog or starts a background thread that runs a move through Tools. After a move it transfers
 * the matching entry between the activity's software_memorys and software_sds lists and sets the
 * activity's isRootMoved or ismoved flags. Results are reported through an optional Handler as
 * message codes 120, 132 and 138. When the handler is null, nothing is sent.
 */
package com.brarelix.MobileAcceleration_V5.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentelor.MobileAcceleration_V5.UninstallActivity;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;

public class SoftwareSDAdapter extends BaseAdapter{
	
	// context
	private UninstallActivity activity;
	/**
	 * Shown as-is; setData only swaps the reference.
	 */
	private ArrayList<AppMessage> apps;
	/**
	 * Null when built by the first constructor, in which case no result messages are posted.
	 */
	private Handler handler;
	// root权限
	private boolean haveRoot = false;
	
	/**
	 * haveRoot ends up true only when the caller asks for it and Tools.hasRootAccess confirms it.
	 */
	public SoftwareSDAdapter(UninstallActivity activity,boolean haveRoot) {
		this.activity = activity;
		if(haveRoot){
			this.haveRoot = Tools.hasRootAccess(activity);
		}
	}

	public SoftwareSDAdapter(UninstallActivity activity,boolean haveRoot,Handler handler) {
		this.activity = activity;
		this.handler = handler;
		if(haveRoot){
			this.haveRoot = Tools.hasRootAccess(activity);
		}
	}
	
	public void setData(ArrayList<AppMessage> apps) {
		this.apps = apps;
	}
	
	@Override
	public int getCount() {
		return apps != null && !apps.isEmpty() ? apps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an absent or empty list; any other out-of-range position makes the
		// list's get throw.
		return apps != null && !apps.isEmpty() ? apps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.appmove_list_item, null); 
			holder = new ViewHolder();
			// Setting the tag before the lookups is harmless because the holder is the same object
			// filled in below.
			convertView.setTag(holder);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.move_uninstall_item_cb);
			holder.icon = (ImageView) convertView.findViewById(R.id.move_uninstall_icon);
			holder.label = (TextView) convertView.findViewById(R.id.move_uninstall_label);
			holder.size = (TextView) convertView.findViewById(R.id.item_move_size);
			holder.canmove_lable = (TextView) convertView.findViewById(R.id.move_canmove_lable);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(holder != null) {
			// APP应用
			final AppMessage app = (AppMessage) getItem(position);
			if(app != null) {
				// Apps neither on the SD card nor flagged as moved are shown gray without root and
				// red with root.
				if (!app.isMoved() && !app.isSD()) {
					Drawable dw =  app.icon;
					if(!haveRoot){
						if(holder.label != null){
							holder.label.setTextColor(Color.GRAY);
						}
						
					}else{
						if(holder.label != null){
							holder.label.setTextColor(Color.RED);
						}
						if (holder.canmove_lable != null) {
							// The suggestion text is set but the label stays hidden.
							holder.canmove_lable.setText(R.string.onmove_suggest);
							holder.canmove_lable.setVisibility(View.GONE);
						}
					}
					if (holder.icon != null) {
						holder.icon.setImageDrawable(dw);
					}
					
				} else {
					if (holder.canmove_lable != null) {
						holder.canmove_lable.setVisibility(View.GONE);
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
				// The checkbox is never shown or used for input; it only carries the app for the
				// click listener.
				if (holder.checkbox != null) {
					holder.checkbox.setEnabled(false);
					holder.checkbox.setVisibility(View.GONE);
					holder.checkbox.setTag(app);
				}
			}
		}
		
		// A new listener replaces the old one on every bind, and it reads the app from the
		// checkbox tag rather than from this call.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v != null) {
					CheckBox cb = (CheckBox) v.findViewById(R.id.move_uninstall_item_cb);
					if(cb != null) {
						final AppMessage app = (AppMessage) cb.getTag();
						if(app != null) {
							//有root权限且应用在内存中时弹出dialog
							if (haveRoot && !app.isSD() && !app.isMoved()) {
								//该情况在listadapter弹出要移动到SD的对话框
								showWarningDialog(activity,app);
							} else{
								// Move commands and the root check run off the UI thread; results
								// return only through the handler or activity fields.
								new Thread() {
									public void run() {
										
										//没有root权限且应用不能移动时通知handler，否则尝试移动
										if (app != null){
											// Without root, an app that is neither moved nor on
											// the SD card cannot be moved, which is reported as
											// code 132.
											if (haveRoot || app.isMoved() || app.isSD()){
												if (Tools.hasRootAccess(activity)) {
													boolean result = false;
													// The flags select the command: on SD and moved
													// means move to internal memory, otherwise not on SD
													// means move to SD. An app on SD but not moved runs
													// no command, so result stays false.
													if (app.isSD() && app.isMoved()){ 	//都选中,该情况会移动到内存
														result = Tools.onMoveApp(activity, app.getPkgName(),"-movemem");
														//移动后，将AppMessage里面的信息SD改为false
														if (activity.software_sds != null && !activity.software_sds.isEmpty()){
															for (AppMessage appMessage:activity.software_sds) {
																if (appMessage != null) {
																	if (appMessage.getPkgName().equals(app.getPkgName())) {
																		appMessage.setSD(false);
																		try {
																			// Breaking right after removing keeps the for-each
																			// iterator from advancing over the modified list.
																			activity.software_sds.remove(appMessage);
																			activity.software_memorys.add(appMessage);
																		} catch (Exception e) {
																		}
																		break;
																	}
																}
															}
														}
														
													}else if(!app.isSD() && app.isMoved()){ //只选中新机型
														result = Tools.onMoveApp(activity, app.getPkgName(),"-movesd");
														//移动后，将AppMessage里面的信息SD改为true
														if (activity.software_memorys != null && !activity.software_memorys.isEmpty()){
															for (AppMessage appMessage:activity.software_memorys) {
																if (appMessage != null) {
																	if (appMessage.getPkgName().equals(app.getPkgName())) {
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
													}else if (!app.isSD() && !app.isMoved()){
														result = Tools.onMoveApp(activity, app.getPkgName(),"-movesd");
														//移动后，将AppMessage里面的信息SD改为true
														if (activity.software_memorys != null && !activity.software_memorys.isEmpty()){
															for (AppMessage appMessage:activity.software_memorys) {
																if (appMessage != null) {
																	if (appMessage.getPkgName().equals(app.getPkgName())) {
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
													}
													// isRootMoved is only set, never cleared here, so
													// one successful move keeps it true.
													if (result) {
														activity.isRootMoved = true;
													}
													if (handler != null) {
														Message msg = new Message();
														msg.what = 120;
														// arg1 is 0 for a move to internal memory and 1 for
														// a move to SD, read from the app's flags at this
														// point; with no match it keeps its default of 0.
														if(app.isSD() && app.isMoved()){
															msg.arg1 = 0;//移到内存
														}else if(!app.isSD() && app.isMoved()){
															msg.arg1 = 1;//移到SD卡
														}else if(!app.isSD() && !app.isMoved()){
															msg.arg1 = 1;//移到SD卡
														}
														handler.sendMessage(msg);
													}
													
												} else {
													//4.1及以上系统交给handler处理，否则跳转到应用程序详情界面
													String sdkLevel = Build.VERSION.SDK;
													// Build.VERSION.SDK is a string, so it is parsed;
													// level 16 and above posts 138, while lower levels
													// open the system app-details screen.
													if (Integer.parseInt(sdkLevel) >= 16) {
														if (handler != null) {
															handler.sendEmptyMessage(138);
														}
													}else {
														Tools.showInstalledAppDetails(activity, app.getPkgName());
														activity.ismoved = true;
													}
												}
											} else {
												if (handler != null) {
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
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
			public CheckBox checkbox;
			public ImageView icon;
			public TextView label;
			public TextView canmove_lable;
			public TextView size;
	}
	
	//提示用户是否要移动应用到SD卡
		private void showWarningDialog(Context ctx,final AppMessage app) {
			// A title-less dialog with the norootdialog layout and no decor background.
			final Dialog dialog = new Dialog(ctx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.getWindow().getDecorView().setBackgroundDrawable(null);
	        dialog.setContentView(R.layout.norootdialog);
			
	        TextView tv_dialog_content = (TextView) dialog.findViewById(R.id.tv_dialog_content);
			SpannableString ss = new SpannableString(ctx.getString(R.string.dialog_move_info));
			
			// Colors characters 3 to 7 of the message red, so the string must be at least 8
			// characters long or setSpan throws.
			ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_dialog_content.setText(ss);
			
	        View btn_dialog_ok = dialog.findViewById(R.id.btn_dialog_ok);
	        View btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);	
	        
	        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
	        	
	        	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					//移动应用
					new Thread(){
						public void run() {
							//没有root权限时直接跳转到应用程序详情界面
							if (app != null) {
								// Root access is checked again at tap time; without it the
								// app-details screen opens and ismoved is set.
								if (Tools.hasRootAccess(activity)) {
									boolean result = false;
									// Only an app in internal memory that is not flagged as moved
									// is sent to the SD card; for any other app, result stays
									// false but 120 is still posted.
									if (!app.isSD() && !app.isMoved()){
										result = Tools.onMoveApp(activity, app.getPkgName(),"-movesd");
										//移动后，将AppMessage里面的信息SD改为true
										if (activity.software_memorys != null && !activity.software_memorys.isEmpty()){
											for (AppMessage appMessage:activity.software_memorys) {
												if (appMessage != null) {
													if (appMessage.getPkgName().equals(app.getPkgName())) {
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
									}
									if (result) {
										activity.isRootMoved = true;
									}
									if (handler != null) {
										// Unlike the row-click path, this 120 message carries no
										// arg1, so receivers see 0.
										handler.sendEmptyMessage(120);
									}
									
								} else {
									Tools.showInstalledAppDetails(activity, app.getPkgName());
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
					// Cancel only closes the dialog; no move or message follows.
					dialog.dismiss();
				}
			});
	        dialog.show();
		}
}
