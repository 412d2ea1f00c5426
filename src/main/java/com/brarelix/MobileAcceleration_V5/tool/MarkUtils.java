package com.brarelix.MobileAcceleration_V5.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class MarkUtils {
	private Context mContext;
	public MarkUtils(Context context) {
		mContext = context;
	}
	
	public boolean markVersion(String marks){
		return markEqual(getVersion(), marks);
	}
	
	public boolean markChannel(String marks){
		return markContains(getPkgMark(), marks);
	}
	
	public boolean markEqual(String curVersion, String equaVersion){
		if(TextUtils.isEmpty(equaVersion) || TextUtils.isEmpty(curVersion)){
			return true;
		}else{
			if(curVersion.equals(equaVersion)){
				return true;
			}else{
				return false;
			}
		}
	}

	public boolean markContains(String curVersion, String contaVersion){
		if(TextUtils.isEmpty(contaVersion) || TextUtils.isEmpty(curVersion)){
			return true;
		}else{
			if(contaVersion.contains(curVersion)){
				return true;
			}else{
				return false;
			}
		}
	}
	
	public String getPkgMark() {
		String result = "pkg";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				Bundle bundle = appInfo.metaData;
				Object obj = null;
				try {
					obj = bundle.get("UMENG_CHANNEL");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (obj != null) {
					result = obj.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	public String getVersion() {
		String text = "";
		PackageManager manager = mContext.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = manager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		text = packInfo.versionName;
		return text;
	}
}
