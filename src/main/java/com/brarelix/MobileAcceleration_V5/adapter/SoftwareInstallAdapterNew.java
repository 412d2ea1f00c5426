/*
 * Binds a single list that shows not-installed APKs and then installed APKs, each section led by a
 * title row showing its item count. getCount and getItem compute the same flat position layout
 * from the two lists, and a section is skipped when its list is null or empty. getView uses one
 * layout for both row kinds and switches which widgets are visible. Tapping an APK row toggles its
 * checkbox, flips the APK's selected flag and adds it to or removes it from the activity's
 * selection.
 */
package com.brarelix.MobileAcceleration_V5.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentelor.MobileAcceleration_V5.SoftwareManagerActivityNew;
import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;

public class SoftwareInstallAdapterNew extends BaseAdapter{
	
	/**
	 * Supplies resources and the layout inflater, and receives selection changes from row clicks.
	 */
	private SoftwareManagerActivityNew activity;
	/** 未安装Apk */
	private ArrayList<ApkMessage> uninstallList;
	/** 已安装Apk */
	private ArrayList<ApkMessage> installList;
	
	public SoftwareInstallAdapterNew(SoftwareManagerActivityNew act) {
		this.activity = act;
	}
	
	/**
	 * Stores both lists by reference, so later changes to them are seen on the next getCount or
	 * getItem call; nothing here redraws the list.
	 */
	public void setData(ArrayList<ApkMessage> uninstallList, ArrayList<ApkMessage> installList) {
		this.installList = installList;
		this.uninstallList = uninstallList;
	}
	
	@Override
	public int getCount() {
		// Each non-empty section adds one title row plus its items, e.g. 3 not-installed and 2
		// installed APKs give (3+1)+(2+1)=7 rows.
		int count = 0;
		if(uninstallList != null && !uninstallList.isEmpty())
			count += uninstallList.size() + 1;
		if(installList != null && !installList.isEmpty())
			count += installList.size() + 1;
			
		return count;
	}

	@Override
	public Object getItem(int position) {
		// -1 marks an absent section, so no valid position can match its header or fall inside its
		// range.
		int item1HeadPosition = -1;
		int item1StartPosition = -1;
		int item1EndPosition = -1;
		int item2HeadPosition = -1;
		int item2StartPosition = -1;
		int item2EndPosition = -1;
		
		if(uninstallList != null && uninstallList.size() > 0) {
			item1HeadPosition = 0;
			item1StartPosition = item1HeadPosition + 1;
			item1EndPosition = item1HeadPosition + uninstallList.size();
		}
		
		if(installList != null && installList.size() > 0) {
			// With both sections present, the installed header follows the last not-installed
			// item: 3 not-installed APKs put headers at 0 and 4 and installed items at 5..6.
			if(item1HeadPosition == 0) {
				item2HeadPosition = item1EndPosition + 1;
				item2StartPosition = item2HeadPosition + 1;
				item2EndPosition = item2HeadPosition + installList.size();
			} else {
				item2HeadPosition = 0;
				item2StartPosition = item2HeadPosition + 1;
				item2EndPosition = item2HeadPosition + installList.size();
			}
		}
		
		// Header positions are checked before the item ranges, and a position outside every range
		// yields null, so getView draws nothing new for it.
		return position == item1HeadPosition ? 
				activity.getResources().getString(R.string.uninstall_not_installed) : 
					position == item2HeadPosition ? 
							activity.getResources().getString(R.string.uninstall_installed) : 
								((position >= item1StartPosition && position <= item1EndPosition) ? 
										uninstallList.get(position - item1StartPosition) : 
											((position >= item2StartPosition && position <= item2EndPosition) ? 
													installList.get(position - item2StartPosition) : 
														null));
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions, so an id does not follow an APK when the lists change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Widgets are looked up once per inflated row and cached in its tag for reuse.
		if(convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.software_install_item, null);
			viewHolder = new ViewHolder();
			viewHolder.softwareinstall_apps = (TextView) convertView.findViewById(R.id.softwareinstall_apps);
			viewHolder.softwareinstall_frame_title = (LinearLayout) convertView.findViewById(R.id.softwareinstall_frame_title);
			viewHolder.softwareinstall_icon = (ImageView) convertView.findViewById(R.id.softwareinstall_icon);
			viewHolder.softwareinstall_label = (TextView) convertView.findViewById(R.id.softwareinstall_label);
			viewHolder.softwareinstall_size = (TextView) convertView.findViewById(R.id.softwareinstall_size);
			viewHolder.softwareinstall_title = (TextView) convertView.findViewById(R.id.softwareinstall_title);
			viewHolder.softwareinstall_item_cb = (CheckBox) convertView.findViewById(R.id.softwareinstall_item_cb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(viewHolder != null) {
			Object object = getItem(position);
			if(object != null && object instanceof String) {
				String title = object.toString();
				if(title != null) {
					int apps = 0;
					// Position 0 is the header of whichever section comes first; any other header
					// position can only be the installed header.
					if(position == 0) {
						if(uninstallList != null && uninstallList.size() > 0)
							apps = uninstallList.size();
						else 
							if(installList != null && installList.size() > 0)
								apps = installList.size();
					} else {
						if(installList != null)
							apps = installList.size();
					}
					//显示“分类标题”的布局
					viewHolder.softwareinstall_frame_title.setVisibility(View.VISIBLE);
					//显示“分类标题”的条数
					viewHolder.softwareinstall_apps.setVisibility(View.VISIBLE);
					// Concatenation turns the count into text, because setText with an int would
					// be treated as a resource id.
					viewHolder.softwareinstall_apps.setText(apps + "");
					//显示“分类标题”的Title
					viewHolder.softwareinstall_title.setVisibility(View.VISIBLE);
					viewHolder.softwareinstall_title.setText(title);
					
					//隐藏Apk信息显示的布局
					//Apk Icon
					viewHolder.softwareinstall_icon.setVisibility(View.GONE);
					//Apk Name
					viewHolder.softwareinstall_label.setVisibility(View.GONE);
					//Apk Version & Size
					viewHolder.softwareinstall_size.setVisibility(View.GONE);
					//CheckBox
					viewHolder.softwareinstall_item_cb.setVisibility(View.GONE);
					// Clearing the tag turns a click listener left on a reused row into a no-op,
					// since that listener ignores a null tag.
					viewHolder.softwareinstall_item_cb.setTag(null);
				}
			} else if(object instanceof ApkMessage) {
				ApkMessage apk = (ApkMessage) object;
				if(apk != null) {
					//隐藏“分类标题”的布局
					//整个Title布局
					viewHolder.softwareinstall_frame_title.setVisibility(View.GONE);
					//Title包含的Apk数
					viewHolder.softwareinstall_apps.setVisibility(View.GONE);
					//Title说明文字
					viewHolder.softwareinstall_title.setVisibility(View.GONE);
					
					//显示Apk信息 的布局
					//Apk Icon
					viewHolder.softwareinstall_icon.setVisibility(View.VISIBLE);
					//Apk Name
					viewHolder.softwareinstall_label.setVisibility(View.VISIBLE);
					//Apk Version & Size
					viewHolder.softwareinstall_size.setVisibility(View.VISIBLE);
					//CheckBox
					viewHolder.softwareinstall_item_cb.setVisibility(View.VISIBLE);
					
					Drawable icon = apk.getIcon();
					String apkName = apk.getApkLabel();
					String apkVersion = apk.getVersionName();
					String apkSize = apk.getAkpFileSize();
					// The row's check state is taken from the APK's own flag, because reused rows
					// keep the last checkbox state.
					boolean isCheck = apk.isSelected();
					viewHolder.softwareinstall_icon.setImageDrawable(icon);
					viewHolder.softwareinstall_label.setText(apkName);
					// Shows the version label, then the version name, three spaces and the file
					// size.
					viewHolder.softwareinstall_size.setText(new StringBuilder(activity.getResources().getString(R.string.uninstall_version)).append(apkVersion).append("   ").append(apkSize).toString());
					//给CheckBox赋初始化值
					viewHolder.softwareinstall_item_cb.setChecked(isCheck);
					//设置CheckBox的样式
					if(viewHolder.softwareinstall_item_cb.isChecked()) {
						viewHolder.softwareinstall_item_cb.setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_selected));
					} else {
						viewHolder.softwareinstall_item_cb.setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_no_select));
					}

					// The tag links the checkbox to this APK for the click listener below.
					viewHolder.softwareinstall_item_cb.setTag(apk);
					//设置单击事件
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(v != null) {
								// The APK is read from the checkbox tag at click time, so the
								// listener acts on whatever APK the row was last bound to.
								CheckBox cb = (CheckBox) v.findViewById(R.id.softwareinstall_item_cb);
								if(cb != null) {
									ApkMessage apk = (ApkMessage) cb.getTag();
									if(apk != null) {
										// The state is toggled first and the branch then follows
										// the new value, so each tap alternates between adding and
										// removing.
										cb.setChecked(!cb.isChecked());
										//点击整个item即可选中该item
										if(cb.isChecked()) {
											cb.setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_selected));
											// The activity's selection and the APK's flag are
											// updated together so that later rebinding matches the
											// selection.
											activity.addSelectedApks(apk);
											apk.setSelected(true);
										} else {
											cb.setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_no_select));
											activity.removeSelectedApks(apk);
											apk.setSelected(false);
										}
									}
								}
							}
						}
					});
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the title-row and APK-row widgets of one inflated row.
	 */
	private class ViewHolder {
		//分类标题
		public LinearLayout softwareinstall_frame_title;
		public TextView softwareinstall_apps;
		public TextView softwareinstall_title;
		//Apk信息的视图
		public ImageView softwareinstall_icon;
		public TextView softwareinstall_label;
		public TextView softwareinstall_size;
		public CheckBox softwareinstall_item_cb;
	}
}
