/*
 * Reads and writes the app's settings flags and numbers through Tools, using a file name and a key
 * from Constants, and queries live device state: Wi-Fi, airplane mode, auto-rotation, ringer mode,
 * brightness, mobile network and GPS. Each setting's getter and setter use the same file name and
 * key, so the two must stay in step. The save methods return whatever Tools reports. The device
 * queries read Settings.System or a system service on each call and keep no state of their own.
 */
package com.brarelix.SystemOptimizer.config;

import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.brarelix.SystemOptimizer.tool.Tools;

public class Config {
	
	/**
	 * Defaults to false, so this stays false until userChangeAutoaccele writes true.
	 */
	public static final boolean isUserSetAutoaccele(Context context){
		return Tools.getSprBoolean(context, Constants.configSPName,Constants.userChangedAutoacceleKeyName,false);
	}
	
	/**
	 * Reads the saved Wi-Fi flag, not the radio's live state, which isWifi reports.
	 */
	public static final boolean getWifiState(Context context){
		return Tools.getSprBoolean(context, Constants.WIFICONFIG,Constants.WIFISTATE,false);
	}
	public static final boolean saveWifiState(Context context,boolean state){
		return Tools.saveSprBoolean(context,Constants.WIFICONFIG,Constants.WIFISTATE,state);
	}
	
	public static final boolean getGpsState(Context context){
		return Tools.getSprBoolean(context, Constants.GPSCONFIG,Constants.GPSSTATE,false);
	}
	public static final boolean saveGpsState(Context context,boolean state){
		return Tools.saveSprBoolean(context,Constants.GPSCONFIG,Constants.GPSSTATE,state);
	}
	
	
	/**
	 * Defaults to true. It reads true until hadFirstShortcut writes false, and setFirstShortcut
	 * puts true back.
	 */
	public static final boolean isFirstShortcut(Context context){
		return Tools.getSprBoolean(context, Constants.configShortcut,Constants.firstShortcut,true);
	}
	public static final boolean hadFirstShortcut(Context context){
		return Tools.saveSprBoolean(context, Constants.configShortcut,Constants.firstShortcut,false);
	}
	public static final boolean setFirstShortcut(Context context){
		return Tools.saveSprBoolean(context, Constants.configShortcut,Constants.firstShortcut,true);
	}
	
	public static final boolean isFirstLauncher(Context context){
	    return Tools.getSprBoolean(context, Constants.configSPName,Constants.firstLaunchKeyName,true);
	}
	/**
	 * Writes false under the key that isFirstLauncher reads with default true, so later calls no
	 * longer see a first launch.
	 */
	public static final boolean hadFirstLauncher(Context context){
	    return Tools.saveSprBoolean(context, Constants.configSPName,Constants.firstLaunchKeyName,false);
	}
	public static final boolean createShortcutClicked(Context context)
	{
		return Tools.saveSprBoolean(context, Constants.configSPName,Constants.hadCreateShortcutKeyName,true);		
	}
	/**
	 * The caller's hadcreate value is only the default used when nothing is stored yet.
	 * createShortcutClicked stores true under the same key.
	 */
	public static final boolean hadCreateShortcut(Context context,boolean hadcreate)
	{
		return Tools.getSprBoolean( context,  Constants.configSPName,  Constants.hadCreateShortcutKeyName, hadcreate);		
	}
	public static final boolean setAutoAccelerate(Context context,boolean is)
	{
		return Tools.saveSprBoolean(context, Constants.configSPName, Constants.autoacceleKeyName, is);
	}
	public static final boolean setAutoAccelerateHour(Context context,int autoaccelehour)
	{
		return Tools.saveSprInt(context, Constants.configSPName, Constants.autoacceleHourKeyName, autoaccelehour);
	}
	public static final boolean setAutoAccelerateMinutes(Context context,int autoacceleminutes)
	{
		return Tools.saveSprInt(context, Constants.configSPName, Constants.autoacceleMinutesKeyName, autoacceleminutes);
	}
	/**
	 * Uses the literal key intervalMinutes rather than a Constants entry, and getIntervalMinutes
	 * must use the same spelling to read it back.
	 */
	public static boolean setIntervalMinutes(Context context,int autoacceleminutes)
	{
		return Tools.saveSprInt(context, Constants.configSPName, "intervalMinutes", autoacceleminutes);
	}
    public static int getIntervalMinutes(Context context)
    {
        // No default is passed here, so the value returned for an unset key depends on
        // Tools.getSprInt.
        return Tools.getSprInt(context, Constants.configSPName, "intervalMinutes");
    }
	public static final boolean setAutoAccelerateTime(Context context,int autoacceletime)
	{
		return Tools.saveSprInt(context, Constants.configSPName,  Constants.autoacceleTimeKeyName, autoacceletime);
	}
	public static final boolean userChangeAutoaccele(Context context)
	{
		return Tools.saveSprBoolean(context, Constants.configSPName,  Constants.userChangedAutoacceleKeyName, true);
	}
	
	
	public static final int getAutoAccelerateHour(Context context)
	{
		return Tools.getSprInt(context, Constants.configSPName,  Constants.autoacceleHourKeyName);
	}
	public static final int getAutoAccelerateMinutes(Context context)
	{
		return Tools.getSprInt(context, Constants.configSPName,  Constants.autoacceleMinutesKeyName);
	}
	public static final int getAutoAccelerateTime(Context context)
	{
		return Tools.getSprInt(context, Constants.configSPName,  Constants.autoacceleTimeKeyName);
	}
	public static final boolean isAutoAccelerate(Context context)
	{
		return Tools.getSprBoolean( context,  Constants.configSPName,  Constants.autoacceleKeyName, false);
	}	
	
	public static final boolean isWifi(Context context)
	{
	    // Reports whether the Wi-Fi radio is switched on, not whether it is connected.
	    WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	public static final boolean isAirPlantMode(Context context) {
	
	    if(context!=null)
	    {
		// Any stored value other than the string 0 counts as airplane mode on; for example, 1
		// returns true.
		String mode = Settings.System.getString(context.
	            getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
		return !mode.equals("0");
	    }
	    return false;
	}
	/**
	* 根据系统方向传感器状态确定屏幕旋转模式(自动旋转/非自动旋转)
	*/
	
	public static final boolean isRotationMode(Context context) {
		boolean isRotation=false;
	    if(context!=null)
	    {
		// The default of 0 makes an unset ACCELEROMETER_ROTATION read as not rotating.
		int value = Settings.System.getInt(
	            context.getContentResolver(),
	            Settings.System.ACCELEROMETER_ROTATION, 0);
		 isRotation=(value != 0);
	    }
		return isRotation;
	}
	

	public static final int isRingerMode(Context context) {
		
	    // With no context, the ringer mode is reported as silent instead of being looked up.
	    if(context==null)
	    {
		return AudioManager.RINGER_MODE_SILENT;
	    }
	    else
	    {   AudioManager mAudioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

				
				return mAudioManager.getRingerMode();
	     
	    }
	

	}

	public static final int isBrightness(Context context)  {
		  
	    if(context==null)
	    {
		return 125;
	    }
	    // automatic brightness mode yields 1, a failed lookup yields 0
	    int screenBrightness = 1;  
	    // An unset mode reads as 0, which is not SCREEN_BRIGHTNESS_MODE_AUTOMATIC, so the manual
	    // level is then looked up. For example, mode 0 with brightness 200 returns 200.
	    if(Settings.System.getInt(  
	            context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,  
	            0) != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
	    {  
	        screenBrightness = 0;  
	        try {
				screenBrightness = Settings.System.getInt(  
				        context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS); 
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}    
	    }  
		return screenBrightness;
	}
	
	public static final boolean isNetworkAvailable(Context context){
		boolean isAvailable = false;
		
		if(context != null){
			ConnectivityManager connec =  
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connec != null){
			 // Only the mobile network type is checked, and isAvailable reports whether it could
			 // connect, not that it is connected. A device with Wi-Fi but no available mobile
			 // network returns false.
			 NetworkInfo nwi = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(nwi != null){
			 isAvailable = nwi.isAvailable();
			}
			}
		}
		
		return isAvailable;
	}
	public static final boolean isGps(Context context){
	    if(context==null)
		   return false;
		// The provider name gps is the same string as LocationManager.GPS_PROVIDER.
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))  
            .isProviderEnabled("gps");  
	}
	

}
