/*
 * Shows apps as simple rows with only an icon and a name, for any Activity. It reads the icon and
 * label through AppMessage getters, and getItem returns an AppMessage so no cast is needed.
 */
package com.brarelix.MobileAcceleration_V5.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.SystemOptimizer.R;

import java.util.List;

public class UsedAppAdapter extends BaseAdapter {
    private List<AppMessage> apps;
    private Activity activity;

    public UsedAppAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    public void setData(List<AppMessage> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return ((apps != null && !apps.isEmpty()) ? apps.size() : 0);
    }

    @Override
    public AppMessage getItem(int position) {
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
            convertView = activity.getLayoutInflater().inflate(R.layout.usedappitem, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_appicon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.tv_appname);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            AppMessage app = getItem(position);
            if (app != null) {
                // Any exception while binding is dropped, and the row keeps whatever icon and name
                // it held before.
                try {
                    viewHolder.icon.setImageDrawable(app.getIcon());
                    viewHolder.label.setText(app.getLabel());
                } catch (Exception e) {
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the icon and name views, which are looked up once per inflated row.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView label;
        public TextView size;
    }
}
