/*
 * Shows the user-installed apps as an expandable list split into a white group and a black group,
 * and lets each app be moved between the two with a checkbox. A background thread collects the
 * apps, their memory use and their stored white flag, then hands the results to refreshHandler,
 * which runs on the main thread and updates the lists, the progress dialog and the group
 * expansion. MyAdapter reads the same two list objects that the activity mutates, so every change
 * must be followed by notifyDataSetChanged. The two header bars above the list are shown or hidden
 * from the scroll callback and toggle their group when tapped.
 */
package com.brarelix.SystemOptimizer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug.MemoryInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.domain.AppSize;
import com.brarelix.SystemOptimizer.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhitelistActivity extends Activity implements OnClickListener
{
	
	/**
	 * Built in onCreate over the activity's own whiteList and blackList objects, so later addAll,
	 * add and remove calls on those lists are seen by the adapter without handing it new lists.
	 */
	private MyAdapter adapter;
	private ExpandableListView lv;

	private ProgressDialog pd;
	
	public static final String SHARED_NAME_WHITELIST = "shared_name_whitelist";
	public static final String bootBanCmpNameConfigName = "bootbancmpname";

	/**
	 * Apps whose stored white flag is "1", sorted by memorySize from largest to smallest; changed
	 * only on the main thread, through refreshHandler or click handling.
	 */
	private List<AppItem> whiteList = new ArrayList<AppItem>();
	private List<AppItem> blackList = new ArrayList<AppItem>();

	/**
	 * Message codes for refreshHandler; each one picks one dialog, list or header action in
	 * handleMessage.
	 */
	private final static int change_bootitem_state	= 12429;
	private static final int ban_all_start			= 12430;
	private static final int ban_all_end			= 12431;

	private static final int refresh_data_start		= 12432;
	private static final int refresh_data_end		= 12433;
	
	private static final int show_white_lable		= 12434;
	private static final int show_ban_lable			= 12435;
	private String  bootaccelerateTimeUnit;		// 单位

	/**
	 * Created as the activity is built on the main thread, so handleMessage runs there even when
	 * messages come from the worker thread in refreshList.
	 */
	private final Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case refresh_data_start:
				pd.setMessage(getString(R.string.boot_dialog_refresh_data));
				pd.show();
				break;
			case refresh_data_end:
				try {
					// Expands each group that exists: group 0 alone when only one list has items,
					// because the adapter then shows that list as group 0; exceptions from
					// expanding are ignored.
					if (null != whiteList && whiteList.size() > 0 && null != blackList && blackList.size() > 0) {
						lv.expandGroup(0);
						lv.expandGroup(1);
					} else if (null != whiteList && whiteList.size() > 0
							&& null != blackList && blackList.size() <= 0) {
						lv.expandGroup(0);
					} else if (null != whiteList && whiteList.size() <= 0
							&& null != blackList && blackList.size() > 0) {
						lv.expandGroup(0);
					}
				} catch (Exception e) {
					
				}
				if(null != adapter){
					adapter.notifyDataSetChanged();
				}
				pd.dismiss();
				break;
			case change_bootitem_state:
				pd.setMessage(getString(R.string.boot_dialog_change_bootitem_state));
				pd.show();
				break;
			case ban_all_start:
				pd.setMessage(getString(R.string.boot_dialog_ban_all));
				pd.show();
				break;
			case ban_all_end:
				pd.dismiss();
				if(null != adapter){
					adapter.notifyDataSetChanged();
				}
				break;
			case show_white_lable:
				// Header text is the label followed by the item count, and the memory line is the
				// summed memorySize formatted by getAppSize.
				white_title.setText(getString(R.string.whitelist_white) + whiteList.size());
				white_memory.setText(getString(R.string.take_up_memory) + getTotalMemory(whiteList));
				relative_white.setVisibility(View.VISIBLE);
				break;
			case show_ban_lable:
				app_title.setText(getString(R.string.whitelist_black) + blackList.size());
				app_memory.setText(getString(R.string.take_up_memory) + getTotalMemory(blackList));
				relative_app.setVisibility(View.VISIBLE);
				break;
			}
		}};
		private RelativeLayout relative_app;
		private RelativeLayout relative_white;
		
		private TextView white_memory;
		private TextView white_title;
		private TextView app_title;
		private TextView app_memory;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature is requested before setContentView, since Android rejects
		// requestWindowFeature once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whitelist_old);
		Button confirm = (Button) findViewById(R.id.whitelist_confirm);
		confirm.setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the dialog stays up until a refresh_data_end or ban_all_end message
		// dismisses it.
		pd.setCancelable(false);
		
		relative_white = (RelativeLayout) findViewById(R.id.relative_white);
		relative_app = (RelativeLayout) findViewById(R.id.relative_app);
		relative_white.setOnClickListener(this);
		relative_app.setOnClickListener(this);
		
		white_memory = (TextView) findViewById(R.id.white_memory);
		white_title = (TextView) findViewById(R.id.white_title);
		app_title = (TextView) findViewById(R.id.app_title);
		app_memory = (TextView) findViewById(R.id.app_memory);

		adapter = new MyAdapter(whiteList, blackList);
		lv = (ExpandableListView) findViewById(R.id.whitelist_list);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(adapter);
		// Group 1 clicks are handled here only when the white group is present and expanded; group
		// 1 is toggled by hand, group 0 is scrolled to the top, and true is returned so the list
		// does not toggle the group a second time.
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if(groupPosition== 1 && !whiteList.isEmpty() && lv.isGroupExpanded(0)){
					try{
						//判断第二组是否是展开的状态
						if(lv.isGroupExpanded(1)){
							lv.collapseGroup(1);
						}else{
							//将第二组展开
							lv.expandGroup(1);
						}
						//将第一组滚动到屏幕可视区域
						lv.setSelectedGroup(0);
					}catch(Exception e){
						
					}
					return true;
				}
				
				return false;
			}
		});
		
		// The first load is delayed by 200 ms after onCreate, on the decor view's queue, so the
		// progress dialog is shown once the window exists.
		getWindow().getDecorView().postDelayed(new Runnable(){
			public void run(){

				refreshList();

			}
		}, 200);
	}


	/**
	 * Loads the app data on a new thread and hands it back through refreshHandler; the results are
	 * appended to whiteList and blackList, which are not cleared here.
	 */
	private void refreshList()
	{
		new Thread(){
			public void run(){
				refreshHandler.sendEmptyMessage(refresh_data_start);
				final List<AppItem> newWhite = new ArrayList<AppItem>();
				final List<AppItem> newBlack = new ArrayList<AppItem>();
				PackageManager pm = getPackageManager();
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningAppProcessInfo> runningProList = am.getRunningAppProcesses();
				Map<String, String> pidMap = new HashMap<String, String>();
				// Maps the first package name of each running process to its pid as a string; when
				// two processes share that first package, the later one in the list replaces the
				// earlier pid.
				for(RunningAppProcessInfo runningAppProcessInfo : runningProList){
					String pkgName = runningAppProcessInfo.pkgList[0];
					pidMap.put(pkgName, runningAppProcessInfo.pid+"");
				}
				List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);
				for (ApplicationInfo info : installedApplications)
				{
					//过滤用户应用
					if (((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)&&
							((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0))
					{
						AppItem ai = new AppItem();
						ai.label = pm.getApplicationLabel(info).toString();
						ai.pkgName = info.packageName;
						int iconWidthAndHeight = 48;  //图标固定宽高为48dp
						
						// The 48 dp icon size is turned into pixels with the scaled density; for
						// example a density of 2.0 gives 96 by 96.
						iconWidthAndHeight = (int) (iconWidthAndHeight * getResources().getDisplayMetrics().scaledDensity);
						
						ai.icon = Tools.zoomDrawable(getApplicationContext(), pm.getApplicationIcon(info), iconWidthAndHeight, iconWidthAndHeight);
						String pid = pidMap.get(info.packageName);
						if (null != pid) {
							// The size is the process's total shared dirty memory, which
							// Debug.MemoryInfo reports in kB; apps with no running process get 0.
							MemoryInfo pidMemoryInfo = am.getProcessMemoryInfo(new int[] {Integer.valueOf(pid)})[0];
							ai.memorySize = pidMemoryInfo.getTotalSharedDirty();
						} else {
							ai.memorySize = 0;
						}
						
						// The white flag is the value stored under the package name in the
						// SHARED_NAME_WHITELIST store, with "0" as the default; only the exact
						// string "1" puts the app in the white list.
						String allWLStr = Tools.getSprStr(WhitelistActivity.this, SHARED_NAME_WHITELIST, ai.pkgName, "0");
						if(allWLStr.equals("1")){
							ai.isWhite = true;
							newWhite.add(ai);
						}else{
							ai.isWhite = false;
							newBlack.add(ai);
						}
					}
				}
				
				// Posted before the refresh_data_end message on the same handler, so the lists are
				// filled and sorted before that message expands the groups and notifies the
				// adapter.
				refreshHandler.post(new Runnable(){
					public void run(){
						whiteList.addAll(newWhite);
						blackList.addAll(newBlack);
						sortListByMem(whiteList);
						sortListByMem(blackList);
					}
				});
				
				int appCount = newWhite.size() + newBlack.size();
				Message obtainMessage = refreshHandler.obtainMessage();
				obtainMessage.what = refresh_data_end;
				obtainMessage.obj = appCount;
				refreshHandler.sendMessage(obtainMessage);
			}
		}.start();
	}
	
	/**
	 * Formats a millisecond count as seconds with three decimals followed by
	 * bootaccelerateTimeUnit; for example 5007 gives ms 7, padded to "007", then "5.007" plus the
	 * unit.
	 */
	public final String showLong(long l) {
		StringBuffer buff = new StringBuffer();
		long ms = l % 1000;
		buff.append(ms);
		if (buff.length() == 1) {
			buff.insert(0, "00");
		} else if (buff.length() == 2) {
			buff.insert(0, "0");
		}
		buff.insert(0, ".");
		long s = l / 1000;
		buff.insert(0, s);
		buff.append(bootaccelerateTimeUnit);
		return buff.toString();
	}

	/**
	 * Group numbering depends on which lists have items: group 0 is the white list when it has
	 * items and the black list otherwise, and group 1 exists only when both have items.
	 */
	public class MyAdapter extends BaseExpandableListAdapter implements OnScrollListener
	{
		private List<WhitelistActivity.AppItem> whiteList, blackList;

		public MyAdapter(List<AppItem> whiteList, List<AppItem> blackList)
		{
			this.whiteList = whiteList;
			this.blackList = blackList;
		}

		@Override
		public AppItem getChild(int groupPosition, int childPosition)
		{
			// When the white list is empty, group 0 holds the black list, so getChildrenCount and
			// getGroup use the same three cases as this method.
			if (groupPosition == 0 && !whiteList.isEmpty()) {
				return whiteList.get(childPosition);
			} else if (groupPosition == 0 && whiteList.isEmpty() && !blackList.isEmpty()) {
				return blackList.get(childPosition);
			} else if (groupPosition == 1 && !blackList.isEmpty()) {
				return blackList.get(childPosition);
			}
			
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
		{
			ViewHolder vh = null;
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.whitelistitem, null);
				vh = new ViewHolder();
				view.setTag(vh);
				vh.icon = (ImageView) view.findViewById(R.id.icon);
				vh.checkbox = (CheckBox) view.findViewById(R.id.whitelist_item_cb);
				// Every row checkbox sends its clicks to the activity's onClick, which finds the
				// app through the tag set below.
				vh.checkbox.setOnClickListener(WhitelistActivity.this);
				vh.label = (TextView) view.findViewById(R.id.pkgname);
				vh.memory = (TextView) view.findViewById(R.id.size);
			} else
			{
				vh = (ViewHolder) view.getTag();
			}
			if (vh != null)
			{
				AppItem a = getChild(groupPosition, childPosition);
				if (a != null)
				{
					vh.icon.setVisibility(View.VISIBLE);
					vh.label.setVisibility(View.VISIBLE);
					vh.checkbox.setVisibility(View.VISIBLE);
					vh.memory.setText(getAppSize(a.memorySize));
					if (a.icon != null)
					{
						vh.icon.setImageDrawable(a.icon);
					}
					if (a.label != null)
					{
						vh.label.setText(a.label);
					}
					if (a.isWhite)
					{
						vh.checkbox.setChecked(true);
					} else
					{
						vh.checkbox.setChecked(false);
					}
					// The tag is rebound each time a recycled row is reused, so a click always
					// acts on the app now shown in that row.
					vh.checkbox.setTag(a);
				}
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			if (groupPosition == 0 && !whiteList.isEmpty()) {
				return whiteList.size();
			} else if (groupPosition == 0 && whiteList.isEmpty() && !blackList.isEmpty()) {
				return blackList.size();
			} else if (groupPosition == 1 && !blackList.isEmpty()) {
				return blackList.size();
			}
			
			return 0;
		}

		@Override
		public String getGroup(int groupPosition)
		{
			if (groupPosition == 0 && !whiteList.isEmpty()) {
				return getString(R.string.whitelist_white);
			} else if (groupPosition == 0 && whiteList.isEmpty() && !blackList.isEmpty()) {
				return getString(R.string.whitelist_black);
			} else if (groupPosition == 1 && !blackList.isEmpty()) {
				return getString(R.string.whitelist_black);
			}
			
			return null;
		}

		@Override
		public int getGroupCount()
		{
			// Returns 2 when both lists have items, 1 when only one does, and 0 when both are
			// empty or either list is null.
			if (null == whiteList || null == blackList) {
				return 0;
			}
			if (whiteList.size() > 0 && blackList.size() > 0) {
				return 2;
			} else if (whiteList.size() > 0 || blackList.size() > 0) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
		{
			TextView memory = null;
			TextView title = null;
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.whitelistgroup, null);
				
			}
			title = (TextView) view.findViewById(R.id.title);
			memory = (TextView) view.findViewById(R.id.memory);
			// The header is chosen by comparing the group's label with the white and black label
			// strings, because the same group position can stand for either list.
			String titleLable = getGroup(groupPosition);
			if(getString(R.string.whitelist_white).equals(titleLable)){
				title.setText(getString(R.string.whitelist_white) + whiteList.size());
				memory.setText(getString(R.string.take_up_memory) + getTotalMemory(whiteList));
			}else if(getString(R.string.whitelist_black).equals(titleLable)){
				title.setText(getString(R.string.whitelist_black) + blackList.size());
				memory.setText(getString(R.string.take_up_memory) + getTotalMemory(blackList));
			}
			return view;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return false;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// firstVisibleItem is the flat position at the top of the list; the white header bar
			// is shown only when the top position is 0 and the white list has items.
			if (null != whiteList && whiteList.size() > 0 && firstVisibleItem == 0) {
				refreshHandler.sendEmptyMessage(show_white_lable);
			} else if (firstVisibleItem == 0 && null != whiteList && whiteList.size() <= 0) {
				relative_white.setVisibility(View.GONE);
			}
			// The black header bar is shown when the top position equals the white-list count, or
			// when group 0 is collapsed with both lists present and the top at 0; otherwise, with
			// group 0 expanded and the top at or above that count, it is hidden.
			if (null != blackList && blackList.size() > 0 && null != whiteList && whiteList.size() == firstVisibleItem) {
				refreshHandler.sendEmptyMessage(show_ban_lable);
			} else if (null != blackList && blackList.size() >= 0 && null != whiteList && whiteList.size() >= firstVisibleItem && lv.isGroupExpanded(0)){
				relative_app.setVisibility(View.GONE);
			} else if (null != blackList && blackList.size() > 0 && null != whiteList && whiteList.size() > 0 && !lv.isGroupExpanded(0) && firstVisibleItem == 0) {
				refreshHandler.sendEmptyMessage(show_ban_lable);
			}
		}
	}

	/**
	 * Holds the row's child views in the row's tag so getChildView looks them up only when a row
	 * is first inflated.
	 */
	public class ViewHolder
	{
		public ImageView	icon;
		public CheckBox		checkbox;
		public TextView	label;
		public TextView	title;
		public TextView	memory;
	}
	
	/**
	 * One installed app as shown in a row; memorySize is in kB and isWhite selects the list that
	 * holds the item.
	 */
	public class AppItem
	{
		public Drawable	icon;
		public String	label;
		public String	pkgName, cmpName;
		public AppSize as;
		public boolean	isWhite;
		public int memorySize;
	}

	@Override
	public void onClick(View v)
	{
		if (null != v) {
			switch(v.getId()){
			case R.id.boot_refresh_list:
				refreshList();
				break;
			case R.id.relative_white:
				if (null != relative_white && relative_white.getVisibility() == View.VISIBLE) {
					if (null != whiteList && whiteList.size() > 0 && lv.isGroupExpanded(0)) {
						lv.collapseGroup(0);
					}else if(null != whiteList && whiteList.size() > 0 && !lv.isGroupExpanded(0)){
						lv.expandGroup(0);
					}
					lv.setSelectedGroup(0);
				}
				break;
			case R.id.relative_app:
				if (null != relative_app && relative_app.getVisibility() == View.VISIBLE) {
					try {
					// Works out which group holds the black list: group 1 when the white list also
					// has items, group 0 when it is empty; the matching group is then collapsed if
					// expanded or expanded if collapsed.
					if(null != blackList && blackList.size() > 0 && null != whiteList && whiteList.size() > 0 && lv.isGroupExpanded(1)){
						lv.collapseGroup(1);
					}else if(null != blackList && blackList.size() > 0 && null != whiteList && whiteList.size() <= 0 && lv.isGroupExpanded(0)){
						lv.collapseGroup(0);
					}else if(null != blackList && blackList.size() > 0 && null != whiteList && whiteList.size() > 0 && !lv.isGroupExpanded(1)){
						lv.expandGroup(1);
					}else if(null != blackList && blackList.size() > 0 && null != whiteList && whiteList.size() <= 0 && !lv.isGroupExpanded(0)){
						lv.expandGroup(0);
					}
					} catch (Exception e) {
						
					}
				}
				break;
			case R.id.whitelist_confirm:
				this.finish();
				break;
			case R.id.whitelist_item_cb:
				{
					// The checkbox's tag is the AppItem bound in getChildView; clicks on a
					// checkbox without one are ignored.
					final Object obj = v.getTag();
					if (obj != null && obj instanceof AppItem)
					{
						// Runs on the main thread after this click returns; it shows the dialog,
						// saves the new flag as "1" or "0", flips isWhite, moves the item to the
						// other list, re-sorts both lists, and sends refresh_data_end to re-expand
						// the groups, notify the adapter and dismiss the dialog.
						refreshHandler.post(new Runnable(){
							public void run(){
								refreshHandler.sendEmptyMessage(change_bootitem_state);
								AppItem ai = (AppItem) obj;
								if (!ai.isWhite)
								{
									Tools.saveSprStr(WhitelistActivity.this, SHARED_NAME_WHITELIST, ai.pkgName, "1");
									ai.isWhite = ai.isWhite ? false : true;
									whiteList.add(ai);
									blackList.remove(ai);
									
									sortListByMem(whiteList);
									sortListByMem(blackList);
									
									refreshHandler.sendEmptyMessage(refresh_data_end);
								}else{
									Tools.saveSprStr(WhitelistActivity.this, SHARED_NAME_WHITELIST, ai.pkgName, "0");
									ai.isWhite = ai.isWhite ? false : true;
									whiteList.remove(ai);
									blackList.add(ai);
									
									sortListByMem(whiteList);
									sortListByMem(blackList);
									
									refreshHandler.sendEmptyMessage(refresh_data_end);
								}
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Adds up the kB sizes of all items in an int and formats the total; an empty list gives 0,
	 * shown as "0.0KB".
	 */
	public String getTotalMemory(List<AppItem> list) {
		int totalMemory = 0;
		for (AppItem ai : list) {
			totalMemory += ai.memorySize;
		}
		String appSize = getAppSize(totalMemory);
		return appSize;
	}
	
	public void sortListByMem(List<AppItem> list) {
		Collections.sort(list, new Comparator<AppItem>() {
			@Override
			public int compare(AppItem object1, AppItem object2) {
				// Sorts by memorySize from largest to smallest; for example sizes 10, 30 and 20
				// end up as 30, 20, 10, and equal sizes compare as 0.
				return object2.memorySize > object1.memorySize ? 1 : (object2.memorySize == object1.memorySize ? 0 :-1);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// A toast is shown each time the activity is destroyed, including after the confirm button
		// calls finish.
		Toast.makeText(this, getString(R.string.whitelist_prompt), Toast.LENGTH_SHORT).show();
		super.onDestroy();
	}
	
	/**
	 * Formats a kB count: 1024 or less stays in kB, such as 512 giving "512.0KB"; above that it
	 * divides by 1024 and keeps one digit after the point, such as 1536 giving "1.5MB" and 1100
	 * giving "1.0MB".
	 */
	private String getAppSize(int totalSize) {
		String appSize = null;
		float tem = totalSize;
		if (tem <= 1024) {
			appSize = tem + "KB";
		} else {
			String str =""+tem/1024;
			int position = str.indexOf(".");
			int leng = str.length();
			// A quotient whose text has at most one digit after the point is kept whole; longer
			// text is cut to one decimal.
			if(leng <= position + 2){
				appSize = str.substring(0, leng)+"MB";
			}else{
				appSize = str.substring(0, position+2)+"MB";
			}
		}
		return appSize;
	}

}
