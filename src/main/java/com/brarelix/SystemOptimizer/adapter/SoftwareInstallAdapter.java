/*
 * Shows installed packages as a list with up to two sections: the entries from uninstallList come
 * first, then those from installList. Each non-empty section starts with a header row that shows a
 * title string and the section's count. The adapter folds both sections into one run of positions:
 * getCount and getItem compute the section boundaries fresh on every call, and getView uses them
 * to decide between a header row and a package row. Tapping a package row flips its checkbox,
 * reports the package to the activity through addSelectedApks or removeSelectedApks, and stores
 * the new state on the ApkMessage itself.
 */
package com.brarelix.SystemOptimizer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.R;
import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.SystemOptimizer.set.UninstallActivity;

import java.util.ArrayList;

public class SoftwareInstallAdapter extends BaseAdapter {
	private UninstallActivity activity;
	/**
	 * Both lists are set only through setData. Either one may be null or empty, and then its whole
	 * section, header included, is left out.
	 */
	private ArrayList<ApkMessage> installList;
	private ArrayList<ApkMessage> uninstallList;
	
	public SoftwareInstallAdapter(UninstallActivity act) {
		activity = act;
	}
	
	/**
	 * The uninstall-section list is the first parameter, which is the reverse of the field order.
	 * This only stores the references and does not refresh the list view.
	 */
	public void setData(ArrayList<ApkMessage> uninstallList, 
			ArrayList<ApkMessage> installList) {
		this.installList = installList;
		this.uninstallList = uninstallList;
	}
	
	@Override
	public int getCount() {
		// Each non-empty list adds its size plus one header row. For example, 2 uninstall entries
		// and 3 install entries give 3 + 4 = 7 rows.
		int count = 0;
		if (uninstallList != null && !uninstallList.isEmpty()) {
			count += uninstallList.size() + 1;
		}
		if (installList != null && !installList.isEmpty()) {
			count += installList.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// A value of -1 marks a missing section, so no valid position can match its header or
		// range.
		int item1HeadPosition = -1, item1StartPosition = -1, item1EndPosition = -1;
		int item2HeadPosition = -1, item2StartPosition = -1, item2EndPosition = -1;
		
		if (uninstallList != null && uninstallList.size() > 0) {
			item1HeadPosition = 0;
			item1StartPosition = 1;
			item1EndPosition = uninstallList.size();
		}
		if (installList != null && installList.size() > 0) {
			// When the first section exists, the second one starts right after its last item.
			// Otherwise the second section takes position 0.
			if (item1HeadPosition == 0) {
				item2HeadPosition = item1EndPosition + 1;
				item2StartPosition = item2HeadPosition + 1;
				item2EndPosition = item2HeadPosition + installList.size();
			} else {
				item2HeadPosition = 0;
				item2StartPosition = 1;
				item2EndPosition = installList.size();
			}
		}
		
		// Tracing 2 uninstall and 3 install entries: position 0 gives the first title, 1 and 2
		// give uninstallList items 0 and 1, 3 gives the second title, and 4 to 6 give installList
		// items 4-3-1=0 through 2. Any position outside these ranges gives null.
		return 
			(position == item1HeadPosition) ? activity.getResources().getString(R.string.uninstall_not_installed) 
					 : ((position == item2HeadPosition) ? activity.getResources().getString(R.string.uninstall_installed) 
							 : ((position >= item1StartPosition && position <= item1EndPosition) ? uninstallList.get(position - 1) 
									 : ((position >= item2StartPosition && position <= item2EndPosition) ? installList.get(position - item2HeadPosition - 1) : null)));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.software_install_item, null);
			viewHolder = new ViewHolder();
			viewHolder.softwareinstall_apps = (TextView) convertView.findViewById(R.id.softwareinstall_apps);
			viewHolder.softwareinstall_frame_title = (LinearLayout) convertView.findViewById(R.id.softwareinstall_frame_title);
			viewHolder.softwareinstall_icon = (ImageView) convertView.findViewById(R.id.softwareinstall_icon);
			viewHolder.softwareinstall_label = (TextView) convertView.findViewById(R.id.softwareinstall_label);
			viewHolder.softwareinstall_size = (TextView) convertView.findViewById(R.id.softwareinstall_size);
			viewHolder.softwareinstall_item_cb = (CheckBox) convertView.findViewById(R.id.softwareinstall_item_cb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Header rows and package rows inflate the same layout, and a recycled view may have held
		// the other kind of row. For that reason each branch sets the visibility of every child
		// view.
		if (viewHolder != null) {
			Object object = getItem(position);
			if (object != null && object instanceof String) {
				String title = object.toString();
				if (title != null) {
					int apps = 0;
					// The header count is taken from the position. At 0 it is the uninstall size
					// if that list is non-empty, and otherwise the install size. At any other
					// header position it is the install size.
					if (position == 0) {
						if (uninstallList != null && uninstallList.size() > 0) {
							apps = uninstallList.size();
						} else if (installList != null && installList.size() > 0){
							apps = installList.size();
						}
					} else if (installList != null){
						apps = installList.size();
					}
					viewHolder.softwareinstall_frame_title.setVisibility(View.VISIBLE);
					viewHolder.softwareinstall_apps.setVisibility(View.VISIBLE);
					viewHolder.softwareinstall_apps.setText(title + apps);
					viewHolder.softwareinstall_icon.setVisibility(View.GONE);
					viewHolder.softwareinstall_label.setVisibility(View.GONE);
					viewHolder.softwareinstall_size.setVisibility(View.GONE);
					viewHolder.softwareinstall_item_cb.setVisibility(View.GONE);
					// Clearing the checkbox tag and the row listener stops a recycled header row
					// from still toggling the package it showed before.
					viewHolder.softwareinstall_item_cb.setTag(null);
					convertView.setOnClickListener(null);
				}
			} else if (object instanceof ApkMessage) {
				ApkMessage apk = (ApkMessage)object;
				if (apk != null) {
					viewHolder.softwareinstall_frame_title.setVisibility(View.GONE);
					viewHolder.softwareinstall_apps.setVisibility(View.GONE);
					viewHolder.softwareinstall_icon.setVisibility(View.VISIBLE);
					viewHolder.softwareinstall_label.setVisibility(View.VISIBLE);
					viewHolder.softwareinstall_size.setVisibility(View.VISIBLE);
					viewHolder.softwareinstall_item_cb.setVisibility(View.VISIBLE);
					
					viewHolder.softwareinstall_icon.setImageDrawable(apk.getIcon());
					viewHolder.softwareinstall_label.setText(apk.getApkLabel());
					viewHolder.softwareinstall_size.setText(activity.getResources().getString(R.string.uninstall_version)
							+ apk.getVersionName()
							+ "   " 
							+ apk.getAkpFileSize());
					// The checked state is restored from the model, so a recycled checkbox shows
					// this package's selection and not the previous one's.
					viewHolder.softwareinstall_item_cb.setChecked(apk.isSelected());
					if (viewHolder.softwareinstall_item_cb.isChecked()) {
						viewHolder.softwareinstall_item_cb.
							setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_selected));
					} else {
						viewHolder.softwareinstall_item_cb.
							setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_no_select));
					}
					// The click handler finds the package through this tag, so the tag has to be
					// set on every bind.
					viewHolder.softwareinstall_item_cb.setTag(apk);
					
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v != null) {
								CheckBox cb = (CheckBox) v
										.findViewById(R.id.softwareinstall_item_cb);
								if (cb != null) {
									ApkMessage apk = (ApkMessage) cb.getTag();
									if (apk != null) {
										// The checkbox is flipped first, and its new state then
										// decides the drawable, the activity call, and the value
										// written to apk.setSelected.
										cb.setChecked(!cb.isChecked());
										if (cb.isChecked()) {
											cb.setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_selected));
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
	 * Caches the row's child views in the row's tag so that each inflated view is searched only
	 * once.
	 */
	private class ViewHolder {		
		public TextView softwareinstall_apps;
		public LinearLayout softwareinstall_frame_title;
		public ImageView softwareinstall_icon;
		public TextView softwareinstall_label;
		public TextView softwareinstall_size;
		public CheckBox softwareinstall_item_cb;
	}

}
