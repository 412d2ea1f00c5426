package com.brarelix.MobileAcceleration_V5.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppWatcher
{
	private static final String UPDATE_INFO_DATE = "running_info";
	public static boolean mHasRoot = false;

	private ArrayList<ApplicationInfo> mAllApps = null;
	private ArrayList<String> mUsedApp = null;
	private ActivityManager am = null;
	private Context mContext = null;
	private DBManager mDm = null;
	private boolean mShowUninsatll = false;
	// singleton mode
	private static volatile AppWatcher singleton = null;

	private AppWatcher(Context context)
	{
		mContext = context.getApplicationContext();
		mUsedApp= new ArrayList<String>();
		am= (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		mDm=new DBManager(mContext);
		initDb();
	}
	
	public void close()
	{
		if(mDm != null)
		{
			mDm.closeDB();
			mDm=null;
		}
		mUsedApp.clear();
		if(this.mAllApps != null)
		{
			this.mAllApps.clear();
		}
		if(singleton != null)
		{
			singleton=null;
		}
	}

	/**
	 * initial the list to get all apps and record them in the database
	 */
	private void initDb()
	{
		List<ApplicationInfo> list = mContext.getPackageManager().getInstalledApplications(0);
		if (list != null && list.size() > 0)
		{
			new Thread(){
				public void run()
				{
					if(mDm==null)
					{
						mDm=new DBManager(mContext);
					}
					try
					{
						ArrayList<String> newList = new ArrayList<String>();
						for (ApplicationInfo info : list)
						{
							if (!newList.contains(info.packageName))
							{
								newList.add(info.packageName);
							}
							if (mAllApps==null)
							{
								mAllApps = new ArrayList<ApplicationInfo>();
							}
							if (!mAllApps.contains(info) && !info.packageName.equals(mContext.getPackageName()))
							{
								if (mHasRoot || (info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
								{
									mAllApps.add(info);
								}
							}
						}
						if (newList.size() > 0)
						{
							mDm.add(newList, -1);
							Date d = new Date();
							Tools.saveSprLong(mContext, UPDATE_INFO_DATE, d.getTime());
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public static AppWatcher getInstance(Context context)
	{
		if (context == null)
		{
			return null;
		}
		mHasRoot = Tools.getSprBoolean(context, "has root", false);
		if (singleton == null)
		{
			synchronized (AppWatcher.class)
			{
				if (singleton == null)
				{
					singleton = new AppWatcher(context);
				}
			}
		}
		return singleton;
	}

	public boolean setUninstallShow(boolean set)
	{
		boolean b = false;
		if (set)
		{
			mShowUninsatll = true;
			b = true;
		} else
		{
			if (mShowUninsatll)
			{
				mShowUninsatll = false;
				b = true;
			}
		}
		return b;
	}

	public void checkRunningApp()
	{
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(5);
		if (list != null)
		{
			for (ActivityManager.RunningTaskInfo r : list)
			{
				String pkgname = r.baseActivity.getPackageName();
				if (!mUsedApp.contains(pkgname))
				{
					mUsedApp.add(pkgname);
				}
			}
			list.clear();
		}

	}
	
	public void addAppInfo(String pkgName)
	{
		if(mDm==null)
		{
			mDm=new DBManager(mContext);
		}
		mDm.updateUsedInfo(pkgName, 0);
	}
	
	public Map<String, Integer> getRunInfo()
	{
		if(mDm==null)
		{
			mDm=new DBManager(mContext);
		}
		Map<String, Integer> list = mDm.query();
		if (list == null)
		{
			list = new HashMap<String, Integer>();
		}
		if (mUsedApp != null && mUsedApp.size() > 0)
		{
			for (String s : mUsedApp)
			{
				list.put(s, 0);
			}
		}
		return list;
	}

	public String getOldApp(int days)
	{
		if(mDm==null)
		{
			mDm=new DBManager(mContext);
		}
		Map<String, Integer> list = mDm.queryDays(days);
		String s = "";
		if (list == null)
		{
			s = String.format(mContext.getString(R.string.result_main_count), "0");
		}else
		{
			if (mUsedApp != null && mUsedApp.size() > 0)
			{
				for (String s1 : mUsedApp)
				{
					if (list.containsKey(s1))
					{
						list.remove(s1);
					}
				}
				
			}
			s = String.format(mContext.getString(R.string.result_main_count), list.size());
		}
		return s;
	}
	
	public void updateDailyInfo() {
		long time=Tools.getSprLong(mContext, UPDATE_INFO_DATE, 0);
		if(time>0) {
			Date today=new Date();
			Date mRecordDate = new Date(time);
			// a later calendar day than the recorded one
			if(today.after(mRecordDate) && (today.getDate()!=mRecordDate.getDate()
					|| today.getMonth()!=mRecordDate.getMonth() || today.getYear()!=mRecordDate.getYear())){
				keepAppInfo();
			}
		}
	}
	
	private void keepAppInfo(){
		if(mDm==null)
		{
			mDm=new DBManager(mContext);
		}
		try
		{
			mDm.updateAll(mUsedApp);
			mUsedApp.clear();
			Date today = new Date();
			Tools.saveSprLong(mContext, UPDATE_INFO_DATE, today.getTime());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
