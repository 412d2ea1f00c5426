/*
 * Fetches recommended-app lists from a remote server as JSON and turns them into RecommApp
 * objects, and checks online config parameters against the installed app. One shared instance
 * comes from getInstance, which keeps the Context of its first call; getApps builds the endpoint
 * with getServerUrl and parses the reply with getListFromJSON. refreshPushMsg runs getApps for the
 * push list on a new thread and copies the single result into the static mPushId and mPushUrl
 * fields. setDownloadPath records a file per download id, and getDownloadPath returns it only
 * while the file still exists.
 */
package com.brarelix.MobileAcceleration_V5.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brarelix.MobileAcceleration_V5.domain.RecommApp;
import com.brarelix.MobileAcceleration_V5.tool.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAppsHelper{
	
	/**
	 * Picks which suffix from mAppUrl getServerUrl appends to mMainServer.
	 */
	public static enum AppSelect {
		APP,GAME,PUSH
	}
	
	private String mMainServer = "http://api.appcenter.example/android/v1/androidsms/getrecommend/?sname=";
	private String mMainWeb = "http://www.appcenter.example/";

	/**
	 * Suffixes appended to mMainServer: index 0 for APP, 1 for PUSH, 2 for GAME; getServerUrl uses
	 * no case that reads index 3.
	 */
	public String[] mAppUrl = new String[]{"xtgj_application","baiduzhushou","xtgj_games","games_lunbo"};
	/**
	 * Download id to local file path; getDownloadPath drops an entry once its file is gone.
	 */
	private HashMap<Long, String> mDownloadMap;

	/**
	 * Static, so the values refreshPushMsg last stored can be read without an instance.
	 */
	public static long mPushId = 0;
	public static String mPushUrl = "";
	private RecommApp mPushApp;
	
	
	private static volatile MyAppsHelper singleton;
	private Context mContext;

	private MyAppsHelper(Context ac) {
		 this.mContext = ac;
		 mDownloadMap = new HashMap<Long, String>();
	}

	/**
	 * Double-checked locking on a volatile field; a null context yields null, and later calls
	 * ignore their argument and return the first instance.
	 */
	public static MyAppsHelper getInstance(Context ccl) { 
        if (ccl == null) 
            return null; 
        if (singleton == null) { 
            synchronized(MyAppsHelper.class) { 
                if (singleton == null) { 
                	singleton = new MyAppsHelper(ccl);
                } 
            } 
        } 
        return singleton; 
    } 
	
	/**
	 * Example: GAME gives mMainServer + "xtgj_games"; the bare mMainServer default is kept only if
	 * no case matches.
	 */
	private String getServerUrl(AppSelect selType){
		String url = mMainServer;
		switch(selType){
		 case APP: url = mMainServer+mAppUrl[0];break;
		 case GAME: url = mMainServer+mAppUrl[2]; break;
		 case PUSH: url = mMainServer+mAppUrl[1]; break;
		}
		return url;
	}

	public void refreshPushMsg(final Handler handler){
		new Thread() {
			@Override
			public void run() {
				List<RecommApp> pushApps = getApps(AppSelect.PUSH);
				// Push fields change only when exactly one entry comes back; zero or several keep
				// earlier values and send no message.
				if(pushApps != null && pushApps.size() == 1) {
					mPushApp = pushApps.get(0);
					mPushId = mPushApp.id;
					mPushUrl = mPushApp.getApkUrl();
					// Message what 116 tells the handler that new push data is stored.
					if(handler != null) handler.obtainMessage(116).sendToTarget();
				}
			}
		}.start();
	}
	
	public String getPushUrl(){
		return (mPushApp != null) ? mPushApp.getApkUrl() : null;
	}
	
	public String getDownloadPath(long id){
		// A stale entry is removed here, so later calls skip the file check; entries with an empty
		// path are kept but still return null.
		if(mDownloadMap.containsKey(id)){
			String path = mDownloadMap.get(id);
			if(!TextUtils.isEmpty(path)){
				if(new File(path).exists()) {
					return path;
				} else {
					mDownloadMap.remove(id);
				}
			}
		}
		return null;
	}
	
	public void setDownloadPath(long id,String path){
		mDownloadMap.put(id, path);
	}
	
	public List<RecommApp> getApps(AppSelect selType) {
		List<RecommApp> apps = null;
		// Returns null when the network is down or the reply is empty, but a list, possibly empty,
		// once a reply is parsed.
		if (HttpHelper.isNetworkAvailable(mContext)) {
			String url = getServerUrl(selType);
			String result=HttpHelper.parserHttpResponseToString(url);
			if (!TextUtils.isEmpty(result)) {
				return getListFromJSON(result);
			}
		}
		return apps;
	}
	
	/**
	 * The reply needs an int "error"; only 0 leads to reading the array at data.data, and any
	 * missing key throws, is caught, and returns the entries built so far.
	 */
	private List<RecommApp> getListFromJSON(String sJson) {
		List<RecommApp> TopApps = new ArrayList<RecommApp>();
		try {
			JSONObject retobj = new JSONObject(sJson);
			int error = retobj.getInt("error");
			if (error == 0) {
				JSONObject data = retobj.getJSONObject("data");
				JSONArray ja = data.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					
					if (temp != null) {
						String iconUrl = temp.getString("app_icon");
						String appName = temp.getString("app_name");
						String desc = temp.getString("app_intro");
						String apkUrl = temp.getString("app_url");
						String appSize =temp.getString("app_size");
						String Tumb1Url = temp.getString("app_pic_1");
						String Tumb2Url = temp.getString("app_pic_2");
						String Tumb3Url = temp.getString("app_pic_3");
						String Tumb4Url = temp.getString("app_pic_4");
						String Tumb5Url = temp.getString("app_pic_5");
						String version=temp.getString("app_ver");
						String topPic=temp.getString("other_pic");
						String dltimes=temp.getString("app_dcount");
						long appId=temp.getLong("id");
						int suggestType=temp.getInt("sign");
						
						
						RecommApp topApp = new RecommApp();
						topApp.setAppName(appName);
						topApp.setAppSize(appSize);
						topApp.setDesc(desc);
						topApp.setApkUrl(apkUrl);
						// Icon, top picture and thumbnails are relative paths prefixed with
						// mMainWeb; the apk URL is kept as given.
						topApp.setIconUrl(mMainWeb+iconUrl);
						topApp.setAppVersion(version);
						topApp.downTimes=dltimes;
						topApp.id=appId;
						topApp.topUrl=mMainWeb + topPic;
						topApp.suggested=(suggestType>0);
						
						List<String> tumbImgs=new ArrayList<String>();
						
						// Each thumbnail is skipped when empty or the literal text "null", so the
						// list holds 0 to 5 URLs.
						if(!TextUtils.isEmpty(Tumb1Url)&&!Tumb1Url.equals("null")){
							
							tumbImgs.add(mMainWeb+Tumb1Url);
							
						}
						if(!TextUtils.isEmpty(Tumb2Url)&&!Tumb2Url.equals("null")){
							
							tumbImgs.add(mMainWeb+Tumb2Url);
						}
						if(!TextUtils.isEmpty(Tumb3Url)&&!Tumb3Url.equals("null")){
							
							tumbImgs.add(mMainWeb+Tumb3Url);
						}
						if(!TextUtils.isEmpty(Tumb4Url)&&!Tumb4Url.equals("null")){
							
							tumbImgs.add(mMainWeb+Tumb4Url);
						}
						if(!TextUtils.isEmpty(Tumb5Url)&&!Tumb5Url.equals("null")){
							
							tumbImgs.add(mMainWeb+Tumb5Url);
						}
						topApp.setTumbImgs(tumbImgs);
						
						// Grade depends on position: entries 1-6 get 0, 7-14 get 1, the rest 2;
						// the seventh item sees size 6 and gets 1.
						if(TopApps.size()<6){
							topApp.grade=0;
						}else if(TopApps.size()<14){
							topApp.grade=1;
						}else{
							topApp.grade=2;
						}
						
						
						TopApps.add(topApp);
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return TopApps;
	}

	public static void SumDownTimes(final long id,final int appType,final int downType){
		String SumUrl = "http://tj.appcenter.example/apptj/?";
		// Example: id 5, appType 1, downType 0 gives the query id=5&clsid=1&iscom=0.
		SumUrl+="id="+id+"&clsid="+appType+"&iscom="+downType;
		new Thread(){
			@Override
			public void run() {
				
			}
		}.start();
	}
	
	
	/**
	 * 隐晦版本判断
	 * */
	public static boolean checkHideVersion(Context c,String mark) {
		PackageManager mPackageManager = c.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = mPackageManager.getPackageInfo(c.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appVer = packInfo.versionName;
		// True only when the online parameter named by mark and the installed versionName are both
		// non-empty and exactly equal.
		String netVer = MobclickAgent.getConfigParams(c, mark);
		if(!TextUtils.isEmpty(netVer)&&!TextUtils.isEmpty(appVer)){
			return netVer.equals(appVer);
		}else{
			return false;
		}
	}
	
	/**
	 * 判断当前渠道是否在在线参数列表中
	 * */
	public static boolean checkPkgMark(Context c,String mark) {
		// Returns true by default: no meta-data, no channel, an empty online parameter or
		// NameNotFoundException all lead to true.
		try {
		ApplicationInfo appInfo;
		appInfo = c.getPackageManager()
				.getApplicationInfo(c.getPackageName(),PackageManager.GET_META_DATA);
		String netPkgs = MobclickAgent.getConfigParams(c, mark);
		
		if (appInfo != null && appInfo.metaData != null) {
			Bundle metaData = appInfo.metaData;
			Object channelName = null;
			try {
				channelName = metaData.get("UMENG_CHANNEL");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(null != channelName && !TextUtils.isEmpty(netPkgs)){
				// Only the channel is lowercased, so the online parameter must list channels in
				// lowercase.
				String channel = channelName.toString().toLowerCase();
				// A substring test: channel "ab" also matches a parameter holding "xab".
				return netPkgs.contains(channel);
			}
		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
	
}
