/*
 * Shows two ApkMessage lists for SoftwareManagerActivityNew as rows of four tiles, with the
 * uninstall list first and the install list after it. setData hands over both lists. getCount then
 * derives the row count of each section into unLines and inLines. getView relies on those counts
 * to decide which list a row reads from and which four indexes it covers. A tap on a tile flips
 * the entry's selection, adds it to or removes it from the activity's selection, and redraws.
 */
package com.brarelix.MobileAcceleration_V5.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentelor.MobileAcceleration_V5.SoftwareManagerActivityNew;
import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;

/**
 * 软件管理页面Grid适配器
 * 
 */

public class ApkGridAdapterNew extends BaseAdapter {

	private SoftwareManagerActivityNew activity;
	private ArrayList<ApkMessage> uninstallList;
	private ArrayList<ApkMessage> installList;
	/**
	 * Row counts per section; only valid once getCount has run, because getView reads them without
	 * recomputing.
	 */
	private int unLines = 0;
	private int inLines = 0;

	/**
	 * Holds the four tile views and the section header of one row so rebinding a recycled row
	 * needs no lookups.
	 */
	private class ViewHolder {
		public View[] Grid;
		public ImageView[] Icon;
		public TextView[] Label;
		public View[] Select;
		public TextView Nums;
	}

	public ApkGridAdapterNew(SoftwareManagerActivityNew act) {
		activity = act;
	}

	/**
	 * Stores the lists by reference; changes made to them later appear on the next
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<ApkMessage> uninstallList, ArrayList<ApkMessage> installList) {
		this.installList = installList;
		this.uninstallList = uninstallList;

	}

	@Override
	public int getCount() {
		// Whole rows of four, rounded up: 5 entries give (5 - 1) / 4 + 1 = 2 rows, 8 give 2, and a
		// null or empty list gives 0.
		if (uninstallList != null && !uninstallList.isEmpty()) {
			unLines = (uninstallList.size() - 1) / 4 + 1;
		} else {
			unLines = 0;
		}

		if (installList != null && !installList.isEmpty()) {
			inLines = (installList.size() - 1) / 4 + 1;
		} else {
			inLines = 0;
		}

		return unLines + inLines;
	}

	@Override
	public Object getItem(int position) {
		// Rows hold up to four entries, so no single item stands for a position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int[] indexes;
		boolean isUnlist = true;
		// Positions below unLines index the uninstall list; later positions are shifted by unLines
		// into the install list, so with unLines = 2, position 2 is install row 0 with indexes 0
		// to 3.
		if (unLines > 0 && position < unLines) {
			indexes = new int[] { position * 4, position * 4 + 1, position * 4 + 2, position * 4 + 3 };
		} else if (inLines > 0 && position - unLines < inLines) {
			indexes = new int[] { (position - unLines) * 4, (position - unLines) * 4 + 1, (position - unLines) * 4 + 2, (position - unLines) * 4 + 3 };
			isUnlist = false;
		} else {
			indexes = null;
		}

		ViewHolder holder = null;
		// Only a fresh row inflates the layout and fills a new holder kept in its tag; a recycled
		// row brings its holder back, and every slot is rebound below because it may hold stale
		// content.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.app_grid_list_item, null);
			holder = new ViewHolder();

			holder.Grid = new View[4];
			holder.Icon = new ImageView[4];
			holder.Label = new TextView[4];
			holder.Select = new View[4];
			convertView.setTag(holder);

			holder.Nums = (TextView) convertView.findViewById(R.id.grid_install_title);
			holder.Grid[0] = convertView.findViewById(R.id.item_grid_0);
			holder.Icon[0] = (ImageView) holder.Grid[0].findViewById(R.id.img_app_icon_0);
			holder.Label[0] = (TextView) holder.Grid[0].findViewById(R.id.tv_app_name_0);
			holder.Select[0] = holder.Grid[0].findViewById(R.id.img_app_selected_0);

			holder.Grid[1] = convertView.findViewById(R.id.item_grid_1);
			holder.Icon[1] = (ImageView) holder.Grid[1].findViewById(R.id.img_app_icon_1);
			holder.Label[1] = (TextView) holder.Grid[1].findViewById(R.id.tv_app_name_1);
			holder.Select[1] = holder.Grid[1].findViewById(R.id.img_app_selected_1);

			holder.Grid[2] = convertView.findViewById(R.id.item_grid_2);
			holder.Icon[2] = (ImageView) holder.Grid[2].findViewById(R.id.img_app_icon_2);
			holder.Label[2] = (TextView) holder.Grid[2].findViewById(R.id.tv_app_name_2);
			holder.Select[2] = holder.Grid[2].findViewById(R.id.img_app_selected_2);

			holder.Grid[3] = convertView.findViewById(R.id.item_grid_3);
			holder.Icon[3] = (ImageView) holder.Grid[3].findViewById(R.id.img_app_icon_3);
			holder.Label[3] = (TextView) holder.Grid[3].findViewById(R.id.tv_app_name_3);
			holder.Select[3] = holder.Grid[3].findViewById(R.id.img_app_selected_3);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {
			for (int i = 0; i < 4; i++) {
				ApkMessage apk = null;
				if (isUnlist) {
					// Slots beyond the list size in a partial last row leave apk null.
					if (indexes[i] < uninstallList.size()) {
						apk = uninstallList.get(indexes[i]);
					}

					// Only the first row of each section shows the count header, and other rows
					// hide it so a recycled first row does not carry it along.
					if (position == 0) {
						holder.Nums.setVisibility(View.VISIBLE);
						holder.Nums.setText(activity.getString(R.string.uninstall_not_installed) + uninstallList.size());
					} else {
						holder.Nums.setVisibility(View.GONE);
					}
				} else {
					if (indexes[i] < installList.size()) {
						apk = installList.get(indexes[i]);
					}

					if (position == unLines) {
						holder.Nums.setVisibility(View.VISIBLE);
						holder.Nums.setText(activity.getString(R.string.uninstall_installed) + installList.size());
					} else {
						holder.Nums.setVisibility(View.GONE);
					}
				}

				// An empty slot is hidden with INVISIBLE so the remaining tiles keep their
				// columns, and it is made unclickable.
				if (apk == null) {
					holder.Grid[i].setVisibility(View.INVISIBLE);
					holder.Grid[i].setClickable(false);
				} else {
					holder.Grid[i].setVisibility(View.VISIBLE);
					holder.Icon[i].setBackgroundDrawable(apk.getIcon());
					holder.Label[i].setText(apk.getApkLabel());
					if (apk.isSelected) {
						holder.Select[i].setVisibility(View.VISIBLE);
					} else {
						holder.Select[i].setVisibility(View.INVISIBLE);
					}

					final ApkMessage ap = apk;
					holder.Grid[i].setClickable(true);
					// The listener is set again on every bind, so the tile always toggles the
					// entry currently shown in it.
					holder.Grid[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The activity's selection is changed before the entry's flag, and the
							// redraw then updates the check marks.
							if (ap.isSelected) {
								activity.removeSelectedApks(ap);
								ap.setSelected(false);
							} else {
								activity.addSelectedApks(ap);
								ap.setSelected(true);
							}
							notifyDataSetChanged();
						}
					});
				}
			}
		}

		return convertView;
	}

}
