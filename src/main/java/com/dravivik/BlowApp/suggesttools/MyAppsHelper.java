/*
 * Fetches lists of recommended apps or games over HTTP, parses the JSON reply into RecommApp
 * objects, and keeps an in-memory map from app id to a downloaded file path. A single instance is
 * shared through getInstance, which needs a non-null Context. getApps picks the request URL with
 * getServerUrl, fetches it through HttpHelper and passes the text to getListFromJSON. SumDownTimes
 * is static and sends a one-off counting request on its own thread.
 */
package com.dravivik.BlowApp.suggesttools;

import android.content.Context;
import android.text.TextUtils;

import com.brarelix.MobileAcceleration_V5.domain.RecommApp;
import com.brarelix.MobileAcceleration_V5.tool.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fetches lists of recommended apps from the server
 */
public class MyAppsHelper {
	public static enum AppSelect {
		APP, GAME
	};

	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile MyAppsHelper singleton;
	private Context mContext;
	private String mMainServer = "http://api.appcenter.example/android/v1/androidsms/getrecommend/?sname=";
	private String mMainWeb = "http://www.appcenter.example/";
	/**
	 * getServerUrl uses only the entries at index 0 and 2, each appended as the value of the sname
	 * query parameter.
	 */
	public String[] mAppUrl = { "xtgj_application", "app_lunbo",
			"xtgj_games", "games_lunbo" };

	/**
	 * Maps an app id to the local file path set by setDownloadPath; getDownloadPath drops entries
	 * whose file no longer exists.
	 */
	private HashMap<Long, String> mDownloadMap;

	private MyAppsHelper(Context context) {
		mContext = context;
		mDownloadMap = new HashMap<Long, String>();
	}

	/**
	 * Returns null for a null context; after the first call the argument is ignored, and the
	 * instance keeps the first context it was given.
	 */
	public static MyAppsHelper getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (singleton == null) {
			synchronized (MyAppsHelper.class) {
				if (singleton == null) {
					singleton = new MyAppsHelper(context);
				}
			}
		}
		return singleton;
	}

	/**
	 * For example, APP gives mMainServer followed by xtgj_application; any other value leaves the
	 * bare server URL.
	 */
	private String getServerUrl(AppSelect type) {
		String ret = mMainServer;
		switch (type) {
		case APP:
			ret = mMainServer + mAppUrl[0];
			break;
		case GAME:
			ret = mMainServer + mAppUrl[2];
			break;
		default:
		}
		return ret;
	}

	/**
	 * Returns the path only if it is non-empty and the file still exists; a missing file removes
	 * the entry, so later calls return null without checking again.
	 */
	public String getDownloadPath(long id) {
		if (mDownloadMap.containsKey(id)) {
			String u = mDownloadMap.get(id);
			if (!TextUtils.isEmpty(u)) {
				if (new File(u).exists()) {
					return u;
				} else {
					mDownloadMap.remove(id);
				}
			}
		}
		return null;
	}

	public void setDownloadPath(long id, String path) {
		mDownloadMap.put(id, path);
	}

	/**
	 * Returns null when there is no network or the reply is empty; otherwise returns the parsed
	 * list, which may be empty.
	 */
	public List<RecommApp> getApps(AppSelect type) {

		// if network work
		if (HttpHelper.isNetworkAvailable(mContext)) {
			// get url
			String url = getServerUrl(type);
			String result = HttpHelper.parserHttpResponseToString(url);

			if (!TextUtils.isEmpty(result)) {
				return getListFromJSON(result);
			}
		}
		return null;
	}

	/**
	 * get a list of RecommApp objects from json string
	 * 
	 * @param sJson
	 *            json string
	 * @return the parsed apps, empty if the response reports an error
	 */
	private List<RecommApp> getListFromJSON(String sJson) {
		List<RecommApp> topApps = new ArrayList<RecommApp>();
		JSONObject retobj;
		JSONObject temp;
		try {
			// A missing key or malformed JSON throws, and the catch below returns the items
			// already added, so a bad entry cuts the list short.
			retobj = new JSONObject(sJson);
			int error = retobj.getInt("error");

			if (error == 0) {
				JSONObject data = retobj.getJSONObject("data");
				JSONArray ja = data.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					temp = ja.getJSONObject(i);

					if (temp != null) {
						String iconUrl = temp.getString("app_icon");
						String appName = temp.getString("app_name");
						String desc = temp.getString("app_intro");
						String apkUrl = temp.getString("app_url");
						String appSize = temp.getString("app_size");
						String tumb1Url = temp.getString("app_pic_1");
						String tumb2Url = temp.getString("app_pic_2");
						String tumb3Url = temp.getString("app_pic_3");
						String tumb4Url = temp.getString("app_pic_4");
						String tumb5Url = temp.getString("app_pic_5");
						String version = temp.getString("app_ver");
						String topPic = temp.getString("other_pic");
						String dltimes = temp.getString("app_dcount");
						long appId = temp.getLong("id");
						int suggestType = temp.getInt("sign");

						RecommApp topApp = new RecommApp();
						topApp.setAppName(appName);
						topApp.setAppSize(appSize);
						topApp.setDesc(desc);
						topApp.setApkUrl(apkUrl);
						// The server sends relative image paths, so mMainWeb is prefixed to each
						// one.
						topApp.setIconUrl(mMainWeb + iconUrl);
						topApp.setAppVersion(version);
						topApp.downTimes = dltimes;
						topApp.id = appId;
						topApp.topUrl = mMainWeb + topPic;
						topApp.suggested = (suggestType > 0);
						List<String> tumbImgs = new ArrayList<String>();
						// Empty thumbnails and those holding the text null are skipped, so the
						// list keeps up to five images in their server order.
						if (!TextUtils.isEmpty(tumb1Url)&& !tumb1Url.equals("null"))
							tumbImgs.add(mMainWeb + tumb1Url);
						if (!TextUtils.isEmpty(tumb2Url)&& !tumb2Url.equals("null"))
							tumbImgs.add(mMainWeb + tumb2Url);
						if (!TextUtils.isEmpty(tumb3Url)&& !tumb3Url.equals("null"))
							tumbImgs.add(mMainWeb + tumb3Url);
						if (!TextUtils.isEmpty(tumb4Url)&& !tumb4Url.equals("null"))
							tumbImgs.add(mMainWeb + tumb4Url);
						if (!TextUtils.isEmpty(tumb5Url)&& !tumb5Url.equals("null"))
							tumbImgs.add(mMainWeb + tumb5Url);
						topApp.setTumbImgs(tumbImgs);

						// Grade follows position: the first 6 items get 0, items 7 to 14 get 1,
						// and the rest get 2, so 20 items split 6, 8 and 6.
						if (topApps.size() < 6) {
							topApp.grade = 0;
						} else if (topApps.size() < 14) {
							topApp.grade = 1;
						} else {
							topApp.grade = 2;
						}
						topApps.add(topApp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topApps;
	}
	/**
	 * 
	 * @param id
	 *            目标应用的id 
	 * @param appType
	 *            应用种类
	 * @param downType
	 *            下载渠道
	 */
	public static void SumDownTimes(long id, int appType, int downType) {
		// The request runs on a new thread so the caller does not block; the reply and any failure
		// are ignored.
		String SumUrl= "http://tj.appcenter.example/apptj/?";
		final String url=SumUrl+"id="+id+"&clsid="+appType+"&iscom="+downType;
		new Thread() {
			@Override
			public void run() {
				try {
					
					HttpHelper.parserHttpResponseToString(url);
					
				} catch (Exception e) {
				}
	
			}
		}.start();
	}
}
