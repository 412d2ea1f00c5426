/*
 * Collects the string names and integer codes that the app's classes share: broadcast actions,
 * flag values, settings file names and keys read by Config, shortcut keys, and a block of integer
 * codes for task start, failure and end events. The integer codes all derive from
 * KILL_PROCESS_START, each group written relative to the one before it. Together they form an
 * unbroken run of distinct values spaced 3 apart.
 */
package com.brarelix.SystemOptimizer.config;

public class Constants {
	
	public static final String ACTION_APPWIDGET = "com.brarelix.SystemOptimizer.APPWIDGET_BROADCAST";
	public static final String ACTION_SERVICE = "com.brarelix.SystemOptimizer.SHORTCUT_SERVICE";
	public static final String FLAG = "flag";
	public static final String OPEN = "open";
	public static final String CLOSE = "close";
	public static final String WIFISTATECHANGE="wifi_state_changed";
	public static final String autoacceleNoti="autonofi";
	public static final String SHOW_MAIN_HELP="isshowhelp"; 
	/**
	 * configSPName is the file that most Config settings use; the shortcut, Wi-Fi and GPS flags
	 * live in the separate files named below.
	 */
	public static final String configSPName="config";
	public static final String configShortcut="shortcut";
	public static final String firstShortcut="firstshortcut";
	public static final String WIFICONFIG="wificonfig";
	
	public static final String GPSCONFIG="gpsconfig";
	public static final String WIFISTATE="wifistate";
	public static final String GPSSTATE="gpsstate";
	
	public static final String NETACCSPNAME="netaccspname";
	
	
	/**
	 * Key names under configSPName must match between each Config getter and setter; for example,
	 * setAutoAccelerateHour writes autoacceleHourKeyName and getAutoAccelerateHour reads it.
	 */
	public static final String firstLaunchKeyName="isfirstlauncher";
	public static final String hadCreateShortcutKeyName="hadcreateshortcut";
	public static final String autoacceleKeyName="autoaccele";
	public static final String autoacceleHourKeyName="autoaccelehour";
	public static final String autoacceleMinutesKeyName="autoacceleminutes";
	public static final String autoacceleTimeKeyName="autoacceletime";
	public static final String userChangedAutoacceleKeyName="userChangedAutoaccele";
	public static final String DISABLE_WIFI_UID="disable_wifi_uid";
	public static final String DISABLE_GPRS_UID="disable_gprs_uid";
	public static final String ONCLICKSHORTCUT_BUTTON7="onclick_shortcut_button";
	public static final String SHORTCUT_LIST="shortcut_list";
	public static final String SHORTCUT_SKIN="shortcut_skin";
	public static final String SHORTCUT_BJ="shortcut_bj";
	public static final String SHORTCUT_BUTTON1="shortcut_button1";
	public static final String SHORTCUT_BUTTON2="shortcut_button2";
	public static final String SHORTCUT_BUTTON3="shortcut_button3";
	public static final String SHORTCUT_BUTTON4="shortcut_button4";
	public static final String SHORTCUT_BUTTON5="shortcut_button5";
	public static final String SHORTCUT_BUTTON6="shortcut_button6";
	public static final String SHORTCUT_BUTTON7="shortcut_button7";
	public static final String SHORTCUT_BUTTON8="shortcut_button8";
	public static final String DRAWABLEID="imageId";
	
	/**
	 * Equals the spacing of 3 that separates every code below.
	 */
	private static final int STEP = 3;
	
	/**
	 * Base of all the integer codes; each later code is this value plus a multiple of 3, for
	 * example KILL_PROCESS_FAIL is base plus 3.
	 */
	public static final int KILL_PROCESS_START=0x0457;
	public static final int KILL_PROCESS_FAIL=KILL_PROCESS_START+3;
	public static final int KILL_PROCESS_END=KILL_PROCESS_START+6;
	
	public static final int PROGRESS_BAR = KILL_PROCESS_START + 9;
	public static final int PROGRESS_REFLASH = KILL_PROCESS_START + 12;
	public static final int PROGRESS_REFLASH_END = KILL_PROCESS_START + 15;
	
	public static final int READ_HISTORY_START=KILL_PROCESS_START+18;
	public static final int READ_HISTORY_FAIL=KILL_PROCESS_START+21;
	public static final int READ_HISTORY_END=KILL_PROCESS_START+24;
	
	/**
	 * These groups are written from their FAIL value. CLEAR_HISTORY_FAIL is base plus 30, so START
	 * is plus 27, right after READ_HISTORY_END at plus 24, and END is plus 33.
	 */
	public static final int CLEAR_HISTORY_FAIL=KILL_PROCESS_START+30;
	public static final int CLEAR_HISTORY_START=CLEAR_HISTORY_FAIL-3;
	public static final int CLEAR_HISTORY_END=CLEAR_HISTORY_FAIL+3;
	
	public static final int CLEAR_BROWSER_FAIL=KILL_PROCESS_START+39;
	public static final int CLEAR_BROWSER_START=CLEAR_BROWSER_FAIL-3;
	public static final int CLEAR_BROWSER_END=CLEAR_BROWSER_FAIL+3;
	
	public static final int CLEAR_CACHE_FAIL=KILL_PROCESS_START+48;
	public static final int CLEAR_CACHE_START=CLEAR_CACHE_FAIL-3;
	public static final int CLEAR_CACHE_END=CLEAR_CACHE_FAIL+3;
	
	public static final int GET_CURRENT_TASK_FAIL=KILL_PROCESS_START+57;
	public static final int GET_CURRENT_TASK_START=GET_CURRENT_TASK_FAIL-3;
	public static final int GET_CURRENT_TASK_END=GET_CURRENT_TASK_FAIL+3;
	
	/**
	 * GET_NOT_USE_TASK sits at GET_CURRENT_TASK_END plus 3 and GET_CURRENT_TASK at plus 6, so the
	 * later-declared name has the lower value. GET_APP_TASK_START follows at plus 9.
	 */
	public static final int GET_CURRENT_TASK = GET_CURRENT_TASK_END + 6;
	
	public static final int GET_NOT_USE_TASK = GET_CURRENT_TASK_END + 3;
	
	public static final int GET_APP_TASK_FAIL=GET_CURRENT_TASK_END+12;
	public static final int GET_APP_TASK_START=GET_APP_TASK_FAIL-3;
	public static final int GET_APP_TASK_END=GET_APP_TASK_FAIL+3;
	
	/**
	 * Button codes run from GET_APP_TASK_END plus 3 to plus 21 in steps of 3. SHORT_CUT_SKIN comes
	 * at plus 24 and SHORT_CUT_BJ at plus 27, just before GET_ALL_APPS_TASK_START at plus 30.
	 */
	public static final int SHORT_CUT_BUTTON1=GET_APP_TASK_END+3;
	public static final int SHORT_CUT_BUTTON2=GET_APP_TASK_END+6;
	public static final int SHORT_CUT_BUTTON3=GET_APP_TASK_END+9;
	public static final int SHORT_CUT_BUTTON4=GET_APP_TASK_END+12;
	public static final int SHORT_CUT_BUTTON5=GET_APP_TASK_END+15;
	public static final int SHORT_CUT_BUTTON6=GET_APP_TASK_END+18;
	public static final int SHORT_CUT_BUTTON7=GET_APP_TASK_END+21;
	public static final int SHORT_CUT_SKIN=GET_APP_TASK_END+24;
	public static final int SHORT_CUT_BJ=GET_APP_TASK_END+27;
	
	public static final int GET_ALL_APPS_TASK_FAIL=GET_APP_TASK_END+33;
	public static final int GET_ALL_APPS_TASK_START=GET_ALL_APPS_TASK_FAIL-3;
	public static final int GET_ALL_APPS_TASK_END=GET_ALL_APPS_TASK_FAIL+3;
	
	/**
	 * The refresh and size-success codes continue the run at GET_ALL_APPS_TASK_END plus 3 and plus
	 * 6.
	 */
	public static final int GET_ALL_APPS_TAST_REFRESH = GET_ALL_APPS_TASK_END + 3;
	
	public static final int GET_ALL_APPS_SIZE_TAST_SUCCESS = GET_ALL_APPS_TASK_END + 6;
	
	public static final String[] donotShowOfferList=new String[]{
		"goapk"
	};
	

}
