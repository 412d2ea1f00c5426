/*
 * Shows a list of strings in a dialog, marks the row stored under a preference key, and reports
 * the user's choice to a Handler. The constructor picks a layout by item count, reads the saved
 * index with Tools.getSprInt, and attaches SelectAdapter. Tapping a row updates mSelectedNum,
 * sends a message carrying the row and key, and dismisses the dialog. The dialog itself does not
 * store the new value, so the handler receives it only through the message.
 */
package com.brarelix.MobileAcceleration_V5.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

public class SelectDialog extends Dialog {
    private Context mContext;

    private TextView mTitle;

    private ListView mList;

    private View mCancel;

    private String[] mItems = null;

    private int mSelectedNum = 0;

    private Handler mOb;
    
    private String mMark = "";

    public SelectDialog(Context context, String mark,
            String[] arrayOfString, int titleRes, Handler ob) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView().setBackgroundDrawable(null);
        if (arrayOfString != null) {
        	mItems = arrayOfString;
        	// More than five items use select_dialog, and up to five use select_dialog_s.
        	if(arrayOfString.length > 5){
        		 setContentView(R.layout.select_dialog);
        	}else{
        		 setContentView(R.layout.select_dialog_s);
           }
           
        }
        mContext = context;
        mOb = ob;
        if (!TextUtils.isEmpty(mark)) {
            mMark = mark;
        }
        mTitle = ((TextView) findViewById(R.id.dialog_select_title));
        mList = ((ListView) findViewById(R.id.dialog_select_list));
        mCancel = findViewById(R.id.dialog_select_cancel);
        if (titleRes > 0) {
            mTitle.setText(titleRes);
        }
        // mark must be non-null here, since it is compared with equals just below.
        mSelectedNum = Tools.getSprInt(mContext, mark, 0);
         // This key is stored 1-based, so a stored 15 marks row index 14; a stored 0 stays at row
         // 0.
         if(mark.equals("Flow_Month_Start_Day") && mSelectedNum > 0){
        	 mSelectedNum = mSelectedNum -1;
        }else if(mark.equals("check auto")){
        	// This key is read again with 3 as its default, so row 3 is marked when nothing is
        	// saved.
        	mSelectedNum = Tools.getSprInt(mContext, mark, 3);
        }
        mList.setAdapter(new SelectAdapter());
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    /**
     * Renders each string with a marked or unmarked icon, depending on whether its position equals
     * mSelectedNum.
     */
    private class SelectAdapter extends BaseAdapter {
        private class ViewHolder{
            public TextView Label;

            public ImageView Select;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.length;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final int p = position;
            // Recycled rows reuse their ViewHolder from the tag instead of looking up their
            // children again.
            if (convertView == null) {
                convertView = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_select_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.Label = (TextView) convertView
                        .findViewById(R.id.dialog_item_name);
                holder.Select = (ImageView) convertView
                        .findViewById(R.id.dialog_item_selected);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.Label.setText(mItems[position]);
            if (position == mSelectedNum) {
                holder.Select.setImageResource(R.drawable.ic_select_c_s);
            } else {
                holder.Select.setImageResource(R.drawable.ic_select_c_n);
            }
            convertView.setBackgroundResource(R.drawable.color_background);
            // The listener is replaced on each bind so the captured position p matches the row
            // currently shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mSelectedNum = p;

                    notifyDataSetChanged();
                    if (mOb != null) {
                        // what 0, arg1 is the zero-based row and obj is the preference key, so one
                        // handler can tell dialogs apart.
                        Message m = mOb.obtainMessage();
                        m.what = 0;
                        m.arg1 = p;
                        m.obj = mMark;
                        mOb.sendMessage(m);
                    }
                    dismiss();
                }
            });
            return convertView;

        }

    }

}
