/*
 * Binds a list of apps to uninstall rows with an icon, a name, a size, a selection checkbox and an
 * unused-days line. Each bind restores the checkbox from app.isSelected and stores the row
 * position and the AppMessage on the app and the checkbox tag. Tapping a row toggles the checkbox
 * and reports the app to UninstallActivity through addAppItemSelected or removeAppItemSelected.
 */
package com.brarelix.MobileAcceleration_V5.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentelor.MobileAcceleration_V5.UninstallActivity;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;

public class UninstallAdapter extends BaseAdapter {
	private UninstallActivity activity;
	private ArrayList<AppMessage> apps;

	public UninstallAdapter(UninstallActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Only the reference is kept, not a copy, and no change notification is sent from here.
	 */
	public void setData(ArrayList<AppMessage> apps) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.uninstall_list_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.uninstall_item_cb);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.uninstall_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.uninstall_label);
			viewHolder.size = (TextView) convertView.findViewById(R.id.uninstall_size);
			// The size view is made visible only once, when the row is inflated.
			viewHolder.size.setVisibility(View.VISIBLE);
			viewHolder.canmove_lable = (TextView) convertView.findViewById(R.id.canmove_lable);
			viewHolder.day_l = (TextView) convertView.findViewById(R.id.uninstall_usedays_l);
			viewHolder.days = (TextView) convertView.findViewById(R.id.uninstall_usedays_days);
			viewHolder.day_r = (TextView) convertView.findViewById(R.id.uninstall_usedays_r);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			AppMessage app = (AppMessage) getItem(position);
			if (app != null) {
				if (app.isSystemApp()) {
					viewHolder.canmove_lable.setText(R.string.uninstall_suggest);
				}
				// The suggestion label is hidden on every row here, including system apps that
				// just received its text.
				viewHolder.canmove_lable.setVisibility(View.GONE);
				if (viewHolder.icon != null)
					viewHolder.icon.setImageDrawable(app.icon);
				if (viewHolder.label != null)
					viewHolder.label.setText(app.label);
				if (viewHolder.size != null)
					viewHolder.size.setText(app.size);
				final CheckBox checkbox = viewHolder.checkbox;
				if (checkbox != null) {
					// Checked state and button drawable both come from app.isSelected on each
					// bind, so a recycled row does not show the selection of the app it showed
					// before.
					checkbox.setChecked(app.isSelected);
					if (app.isSelected) {
						checkbox.setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_selected));
					} else {
						checkbox.setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_no_select));
					}
					app.position = position;
					checkbox.setTag(app);
				}
				
				// Exactly one of these three cases runs. For example, unUsedDays 5 shows "5" plus
				// the day string and the unused text, 0 shows only the often text, and any
				// negative value hides the whole line.
				if (app.unUsedDays > 0) {
					viewHolder.day_l.setVisibility(View.VISIBLE);
					viewHolder.days.setVisibility(View.VISIBLE);
					viewHolder.days.setText(String.valueOf(app.unUsedDays) + activity.getString(R.string.app_adapter_day));
					viewHolder.day_r.setVisibility(View.VISIBLE);
					viewHolder.day_r.setText(activity.getString(R.string.app_adapter_unused));
				}
				if (app.unUsedDays == 0) {
					viewHolder.day_l.setVisibility(View.VISIBLE);
					viewHolder.days.setVisibility(View.GONE);
					viewHolder.day_r.setVisibility(View.VISIBLE);
					viewHolder.day_r.setText(activity.getString(R.string.app_adapter_often));
				}
				if (app.unUsedDays < 0) {
					viewHolder.day_l.setVisibility(View.GONE);
					viewHolder.days.setVisibility(View.GONE);
					viewHolder.day_r.setVisibility(View.GONE);
				}
			}
		}
		
		// The click toggles the checkbox and swaps its drawable, but app.isSelected is not written
		// here. What the row shows after the next bind therefore depends on what the activity's
		// add and remove methods store.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v != null) {
					CheckBox cb = (CheckBox) v.findViewById(R.id.uninstall_item_cb);
					if (cb != null) {
						AppMessage app = (AppMessage) cb.getTag();
						if (app != null) {
							cb.setChecked(!cb.isChecked());
							if (cb.isChecked()) {
								cb.setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_selected));
								activity.addAppItemSelected(app);
							} else {
								cb.setButtonDrawable(activity.getResources().getDrawable(R.drawable.check_no_select));
								activity.removeAppItemSelected(app);
							}
							cb.setTag(app);
						}
					}
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views, including the three parts of the unused-days line.
	 */
	private class ViewHolder {
		public CheckBox checkbox;
		public ImageView icon;
		public TextView label;
		public TextView size;
		public TextView canmove_lable;
		public TextView day_l;
		public TextView days;
		public TextView day_r;
	}
}
