/*
 * Fills a list with one row per AppMessage, showing the app's icon, its label and its size as a
 * short file-size string. setData swaps in the list. getCount and getItem treat a null or empty
 * list as having no rows. getView reuses a row's cached ViewHolder, so each inflated row looks up
 * its three child views only once.
 */
package com.brarelix.MobileAcceleration_V5.adapter;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.SystemOptimizer.R;

import java.util.List;

public class AppFlowAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes the caller makes to it appear the next time rows
     * are drawn.
     */
    private List<AppMessage> apps;
    private Activity activity;

    public AppFlowAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the reference changes here; nothing notifies the list view, so the caller must trigger
     * the redraw.
     */
    public void setData(List<AppMessage> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        if (apps == null || apps.isEmpty()) {
            return 0;
        }
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        if (apps == null || apps.isEmpty()) {
            return null;
        }
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View reuseView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null reuseView means there is no recycled row, so one is inflated and its child views
        // are cached in a holder stored as the tag; later calls read that holder back.
        if (reuseView == null) {
            reuseView = activity.getLayoutInflater().inflate(R.layout.appflow_list_item, null);
            viewHolder = new ViewHolder();
            reuseView.setTag(viewHolder);
            viewHolder.icon = (ImageView) reuseView
                    .findViewById(R.id.img_flow_app_icon);
            viewHolder.label = (TextView) reuseView
                    .findViewById(R.id.tv_flow_app_name);
            viewHolder.size = (TextView) reuseView
                    .findViewById(R.id.tv_flow_app_flowused);
        } else {
            viewHolder = (ViewHolder) reuseView.getTag();
        }
        if (viewHolder != null) {
            AppMessage app = (AppMessage) getItem(position);
            if (app != null) {
                // Any exception while binding is swallowed, and the row keeps whatever the
                // recycled view showed before.
                try {
					viewHolder.icon.setImageDrawable(app.getIcon());
					viewHolder.label.setText(app.getLabel());
					// formatShortFileSize turns the raw byte count into a short readable size for
					// the activity's locale.
					viewHolder.size.setText(Formatter.formatShortFileSize(activity, app.getAppSize()));
				} catch (Exception e) {
				}
            }
        }
        return reuseView;
    }

    private class ViewHolder {

        public ImageView icon;
        public TextView label;
        public TextView size;
    }
}
