/*
 * Fills a list with one row per FlowStatis, showing its date, the used amount as text from
 * Tools.getFlowString, and a TextProgressBar set from the record's own used and maximum amounts.
 * setData installs the list, and getCount and getItem treat a null or empty list as having no
 * rows. getView recycles rows through a ViewHolder kept in the view's tag, so each row's three
 * child views are looked up once.
 */
package com.brarelix.MobileAcceleration_V5.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.domain.FlowStatis;
import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.MobileAcceleration_V5.view.TextProgressBar;
import com.brarelix.SystemOptimizer.R;

import java.util.List;

public class FlowStatisAdapter extends BaseAdapter {

    private List<FlowStatis> flowStatiss;
    private int max = 0;
    private Activity activity;

    public FlowStatisAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setFlowMax(int max) {
        this.max = max;
    }

    /**
     * Only the reference is replaced; the caller has to ask the list to redraw.
     */
    public void setData(List<FlowStatis> flowStatiss) {
        this.flowStatiss = flowStatiss;
    }

    @Override
    public int getCount() {
        if (flowStatiss == null || flowStatiss.isEmpty()) {
            return 0;
        }
        return flowStatiss.size();
    }

    @Override
    public FlowStatis getItem(int position) {
        if (flowStatiss == null || flowStatiss.isEmpty()) {
            return null;
        }
        return flowStatiss.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View reuseView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Without a recycled row, a new row is inflated and its views are cached in a holder on
        // the tag; a recycled row just reads the holder back.
        if (reuseView == null) {
            reuseView = activity.getLayoutInflater().inflate(R.layout.flow_statis_list_item, null);
            viewHolder = new ViewHolder();
            reuseView.setTag(viewHolder);
            viewHolder.label = (TextView) reuseView
                    .findViewById(R.id.tv_item_date);
            viewHolder.usedFlow = (TextView) reuseView.findViewById(R.id.tv_used_flow);
            viewHolder.flowProgress = (TextProgressBar) reuseView.findViewById(R.id.flow_statis_progressbar);
        } else {
            viewHolder = (ViewHolder) reuseView.getTag();
        }
        if (viewHolder != null) {
            FlowStatis flowStatis = getItem(position);
            // Both amounts come from the row's record, so each bar is scaled to that record's own
            // maximum.
            long cur = flowStatis.getUsedFlow();
            long max = flowStatis.getMaxFlow();
            // The values are narrowed to int before going to the bar, while the text below still
            // formats the full long used amount.
            viewHolder.flowProgress.setMax((int) max);
            viewHolder.flowProgress.setCur((int) cur);
            // postInvalidate requests a redraw of the bar, so a recycled bar already on screen
            // shows the new values.
            viewHolder.flowProgress.postInvalidate();
            viewHolder.label.setText(flowStatis.getDate());
            String s = Tools.getFlowString(cur);
            viewHolder.usedFlow.setText(s);
        }
        return reuseView;
    }

    private class ViewHolder {

        public TextProgressBar flowProgress;
        public TextView label;
        public TextView usedFlow;
    }
}
