/*
 * Shows a list of AppMessage entries on the uninstall screen, one row per app, with a suggestion
 * label for system apps. setData hands in the list, and getCount, getItem and getView read from
 * it; each row caches its child views in a ViewHolder kept in the row's tag. Tapping a row flips
 * its checkbox and reports the app to the owning UninstallActivity through addAppItemSelected or
 * removeAppItemSelected.
 */
package com.brarelix.SystemOptimizer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelix.SystemOptimizer.R;
import com.brarelix.MobileAcceleration_V5.domain.AppMessage;
import com.brarelix.SystemOptimizer.set.UninstallActivity;

import java.util.ArrayList;

public class UninstallAdapter extends BaseAdapter 
{

    /**
     * Supplies the layout inflater and resources for rows, and receives selection changes from row
     * clicks.
     */
    private UninstallActivity activity;
	private ArrayList<AppMessage> apps;

    public UninstallAdapter(UninstallActivity activity){
        this.activity=activity;
    }
    
	/**
	 * Keeps the caller's list itself and notifies no observers, so the caller must refresh the
	 * list view after calling this.
	 */
	public void  setData(ArrayList<AppMessage> list)
	{
		apps=list;
	}

	/**
	 * A null list counts as empty, so the view shows no rows before setData is called.
	 */
	@Override
	public int getCount()
	{	if(apps==null|| apps.isEmpty())
        return 0;
	return apps.size();
	}

	@Override
	public Object getItem(int position)
	{
		if(apps==null || apps.isEmpty())
		{
			return null;
		}
		return apps.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		 ViewHolder viewHolder=null;
	     if(convertView==null){
	        convertView=activity.getLayoutInflater().inflate(R.layout.uninstall_list_item, null);
	        viewHolder=new ViewHolder();
	        // The holder goes into the tag so that a recycled row can skip the findViewById
	        // lookups.
	        convertView.setTag(viewHolder);
	        
	        viewHolder.checkbox=(CheckBox)convertView.findViewById(R.id.uninstall_item_cb);
		    viewHolder.icon=(ImageView)convertView.findViewById(R.id.uninstall_icon);
		    viewHolder.label=(TextView)convertView.findViewById(R.id.uninstall_label);
		    viewHolder.size=(TextView)convertView.findViewById(R.id.uninstall_size);
		    viewHolder.canmove_lable=(TextView)convertView.findViewById(R.id.canmove_lable);
	     }
	     else{
	        viewHolder=(ViewHolder)convertView.getTag();
	     }
	     if(viewHolder != null){
	    	AppMessage app = (AppMessage)getItem(position);
	    	if(app!=null)
	    	{
	    	     // Both branches set visibility because a recycled row may still show the label
	    	     // from a system app it displayed earlier.
	    	     if(app.isSystemApp()){
	    	    	 viewHolder.canmove_lable.setVisibility(View.VISIBLE);
	    	    	 viewHolder.canmove_lable.setText(R.string.uninstall_suggest);
	    	     }
	    	     else
	    	     {
	    	    	 viewHolder.canmove_lable.setVisibility(View.GONE);
	    	     }
	    		
		    	if(viewHolder.icon!=null)
		    	viewHolder.icon.setImageDrawable(app.icon);
		    	if(viewHolder.label!=null)
		    	viewHolder.label.setText(app.label);
		    	if(viewHolder.size!=null)
		    	viewHolder.size.setText(app.size);
		    	if(viewHolder.checkbox!=null)
		    	{
		    		// Checked state and drawable are both reset from isSelected on every bind, so
		    		// a recycled row never keeps the previous app's look.
		    		viewHolder.checkbox.setChecked(app.isSelected);
		    		if(app.isSelected)
		    		viewHolder.checkbox.setButtonDrawable( activity.getResources().getDrawable( R.drawable.check_selected));
		    		else
		    		viewHolder.checkbox.setButtonDrawable( activity.getResources().getDrawable( R.drawable.check_no_select));
		    		// The checkbox tag carries the app so that the click listener can tell which
		    		// app the row shows.
		    		app.position=position;
		    		viewHolder.checkbox.setTag(app);
		    	}
	    	}
	     }
	     convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(v!=null)
				{
					CheckBox cb=(CheckBox)v.findViewById(R.id.uninstall_item_cb);
					if(cb!=null)
					{
						AppMessage app=(AppMessage)cb.getTag();
						if(app!=null)
						{
							// The branch reads the state after the toggle, so a box that was
							// unchecked becomes checked and its app is added.
							cb.setChecked(!cb.isChecked());
							if(cb.isChecked())
							{
							  cb.setButtonDrawable(activity.getResources().getDrawable( R.drawable.check_selected));
							  activity.addAppItemSelected(app);
							}
							else
							{

								  cb.setButtonDrawable( activity.getResources().getDrawable( R.drawable.check_no_select));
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
	
	public class ViewHolder {
		public CheckBox checkbox;
		public ImageView icon;
		public TextView label;
		public TextView size;
		public TextView canmove_lable;
	}

}
