/*
 * Shows SoftwareManagerActivityNew's apps as a grid built from list rows, four AppMessage cells
 * per row, with tap-to-toggle selection. getCount converts the app count to rows. getView binds
 * row p to list indices 4p through 4p+3 and hides cells beyond the last app. A cell click asks the
 * activity to add or remove the app from its selection, and notifyDataSetChanged then redraws the
 * ticks from each app's isSelected flag. getItem and getItemId return fixed values, so rows are
 * bound straight from the list.
 */
package com.brarelix.MobileAcceleration_V5.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentelor.MobileAcceleration_V5.SoftwareManagerActivityNew;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;

public class GridAdapterNew extends BaseAdapter {
    private ArrayList<AppMessage> apps;
    private SoftwareManagerActivityNew activity;
    public GridAdapterNew(SoftwareManagerActivityNew activity) {
        this.activity = activity;
    }
    /**
     * The list is kept by reference and read directly in getView.
     */
    public void setData(ArrayList<AppMessage> apps) {
        this.apps = apps;
    }
    @Override
    public int getCount() {
        if (apps == null || apps.isEmpty()) {
            return 0;
        }
        // four apps per row
        return (apps.size() - 1)/4 + 1;
    }
    @Override
    public Object getItem(int position) {
        // A row holds four apps, so no single item is returned and getView indexes the list
        // itself.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View reuseView, ViewGroup parent) {
        // These are the four list indices for this row; row 1 holds indices 4 to 7.
        final int[] Nums = {position*4, position*4+1, position*4+2, position*4+3};
        ViewHolder viewHolder;
        // A new row gets its four cells and their icon, label and tick views looked up once,
        // stored by column; the holder goes on the tag after the lookups.
        if (reuseView == null) {
            reuseView = activity.getLayoutInflater().inflate(R.layout.app_grid_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.Grid = new View[4];
            viewHolder.Icon = new ImageView[4];
            viewHolder.Label = new TextView[4];
            viewHolder.Select = new View[4];
            viewHolder.Grid[0] = reuseView.findViewById(R.id.item_grid_0);
            viewHolder.Icon[0] = (ImageView)viewHolder.Grid[0].findViewById(R.id.img_app_icon_0);
            viewHolder.Label[0] = (TextView)viewHolder.Grid[0].findViewById(R.id.tv_app_name_0);
            viewHolder.Select[0] = viewHolder.Grid[0].findViewById(R.id.img_app_selected_0);
            viewHolder.Grid[1] = reuseView.findViewById(R.id.item_grid_1);
            viewHolder.Icon[1] = (ImageView)viewHolder.Grid[1].findViewById(R.id.img_app_icon_1);
            viewHolder.Label[1] = (TextView)viewHolder.Grid[1].findViewById(R.id.tv_app_name_1);
            viewHolder.Select[1] = viewHolder.Grid[1].findViewById(R.id.img_app_selected_1);
            viewHolder.Grid[2] = reuseView.findViewById(R.id.item_grid_2);
            viewHolder.Icon[2] = (ImageView)viewHolder.Grid[2].findViewById(R.id.img_app_icon_2);
            viewHolder.Label[2] = (TextView)viewHolder.Grid[2].findViewById(R.id.tv_app_name_2);
            viewHolder.Select[2] = viewHolder.Grid[2].findViewById(R.id.img_app_selected_2);
            viewHolder.Grid[3] = reuseView.findViewById(R.id.item_grid_3);
            viewHolder.Icon[3] = (ImageView)viewHolder.Grid[3].findViewById(R.id.img_app_icon_3);
            viewHolder.Label[3] = (TextView)viewHolder.Grid[3].findViewById(R.id.tv_app_name_3);
            viewHolder.Select[3] = viewHolder.Grid[3].findViewById(R.id.img_app_selected_3);
            reuseView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) reuseView.getTag();
        }
        if (viewHolder != null) {
            for(int i = 0; i < 4; i++) {
                AppMessage app = null;
                // An index beyond the last app leaves app null, so with 5 apps row 1 shows only
                // index 4 and hides three cells.
                if(Nums[i] < apps.size())  app = apps.get(Nums[i]);
                if(app == null) {
                    // INVISIBLE keeps the hidden cell's space, so the filled cells do not shift.
                    viewHolder.Grid[i].setVisibility(View.INVISIBLE);
                }else {
                    // The app's index in the list is rewritten onto it on every bind.
                    app.position = Nums[i];
                    viewHolder.Grid[i].setVisibility(View.VISIBLE);
                    viewHolder.Icon[i].setBackgroundDrawable(app.icon);
                    viewHolder.Label[i].setText(app.label);
                    // Both branches set the tick, because a recycled cell may still show another
                    // app's state.
                    if(app.isSelected)viewHolder.Select[i].setVisibility(View.VISIBLE);
                    else viewHolder.Select[i].setVisibility(View.INVISIBLE);
                    final AppMessage ap = app;
                    // A fresh listener on every bind ties the cell to the app it currently
                    // displays.
                    viewHolder.Grid[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Which activity method runs depends on the flag at click time; the
                            // redraw that follows shows the updated ticks.
                            if(ap.isSelected) activity.removeAppItemSelected(ap);
                            else activity.addAppItemSelected(ap);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
        return reuseView;
    }
    private class ViewHolder {
        public View[] Grid;
        public ImageView[] Icon;
        public TextView[] Label;
        public View[] Select;
    }
}
