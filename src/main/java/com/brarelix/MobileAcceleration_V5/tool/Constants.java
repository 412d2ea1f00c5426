package com.brarelix.MobileAcceleration_V5.tool;

/**
 * Keys and defaults shared across the tool package. Several values differ from their field names
 * (SECRET_PASSWORD is "password set", Flow_Auto_Check is "check auto"), so trace a key by its
 * string value. Two constants with equal values could not be told apart by any lookup on that
 * value.
 */
public class Constants {
	// 加速系统设置项
	public static final String AUTORUN_BLOW = "autorun_blow"; // 是否开机自动吹气球
	public static final String OPEN_BLOW = "open_blow"; // 气球吹气开关
	public static final String SHOW_ACCELERATION_NOTI = "show_acceleration_noti"; // 是否显示加速后的时间提示
	public static final String AUTO_ACCELERATION_VALUE = "auto_acceleration_value";// 自动加速的值
	public static final String SHOW_NOTI = "show_noti"; // 是否显示通知栏
	public static final String SHOW_NOTI_REFRESH = "show_refresh_time"; // 通知栏加速刷新间隔
	public static final String SHOW_FLOAT = "show_float"; // 是否显示悬浮窗
	public static final String SHOW_FLOAT_SOUND = "sound_float"; // 悬浮窗是否有声音
	public static final String SHOW_FLOAT_DESK = "desk_float"; // 是否显示桌面悬浮窗
	
	// 信号相关
	public static final String SIGNAL_NOTI_SWITCH = "b_notify_no_signal";//  网络没信号通知
	public static final String SIGNAL_NOTI_TIME = "l_nosignal_time";//  无信号时间
	
	// 卸载管理
	public static final String UNINSTALL_NOTI_SWITCH = "b_switch_of_uninstall_noti";// 卸载提示
	public static final String UNINSTALL_NOTI_DAY = "l_date_of_uninstall_noti";// 卸载通知日期
	public static final String UNINSTALL_COUNT = "set_uninstall_apps";// 卸载筛选应用的包名个数
	public static final int UNINSTALL_NOTI_LIMIT = 7;// 卸载提示日期

	
	// 悬浮窗坐标记录
	public static final String FLOATVIEW_X = "floatview_x"; // 悬浮窗X坐标
	public static final String FLOATVIEW_Y = "floatview_y"; // 悬浮窗Y坐标
	
	// 私密加密相关
	public static final String SECRET_PASSWORD = "password set";
	public static final String SECRET_SECURITY_Q = "security question";
	public static final String SECRET_SECURITY_A = "security answer";
	
	public static final String HAS_NEW_MESSAGE = "receive message";
	public static final String HAS_ROOT_RECORD = "has root";
	
	public static final String TOP_APP_SHOW = "top click";
	
	/*****************************************通知提醒记录项******************************************/
	// 短信检查
	public static final String SMS_CHECK_PHONE = "check phone";
	public static final String SMS_CHECK_RECEIVER = "check receiver";
	public static final String SMS_CHECK_SMS_CONTENT = "check text";
	public static final String SMS_CHECK_SMS = "check sms";
	public static final String SMS_CHECK_AUTO_TIME = "check time";
	public static final String SMS_CHECK_SEND_TIME ="check send";

	// 流量监控相关
	public static final String Flow_Listen_Switch = "Flow_Listen_Switch"; // 流量悬浮窗开关是否显示
	public static final String Flow_Window_AUTO_GONE = "Flow_Window_AUTO_GONE"; // 长时间没操作流量悬浮窗是否自动隐藏。
	public static final String Flow_Window_DISMOVE = "Flow_Window_dismove"; // 流量悬浮窗的移动
	public static final String Flow_User_INIT = "Flow_User_INIT"; // 是否是第一次使用流量功能的，如果是第一次，设为true。
	public static final String Flow_User_Old_Used_Flow = "Flow_User_Old_Used_Flow"; // 用户第一次使用功能时从系统获得当月的总流量，后续显示累加在此值上。
	public static final String Flow_First_3G_FLOW_TOTAL_RX = "Flow_First_3G_FLOW_TOTAL_RX"; //流量落地时使用
	public static final String Flow_First_3G_FLOW_TOTAL_TX = "Flow_First_3G_FLOW_TOTAL_TX"; //流量落地时使用
	public static final String Flow_First_Used = "Flow_First_Used"; // 是否刚开始使用流量。
	public static final String Flow_Window_Switch = "Flow_Window_Switch"; // 是否自动隐藏流量小窗口

	public static final String Flow_Month_Start_Day = "Flow_Month_Start_Day"; // 月统计开始日
	public static final String Flow_Month_Add_Day = "Flow_Month_Add_Day"; // 须支付月分要累加的天数

	/**
	 * This value shares the "check " prefix with the SMS keys above. Keep it different from each
	 * of them.
	 */
	public static final String Flow_Auto_Check = "check auto"; //自动检测流量功能开关
	
	public static final String Flow_Month_Noti_Switch = "Flow_Month_Noti_Switch"; // 月流量预定通知开关,true开,false关
	public static final String Flow_Month_Noti_Value = "Flow_Month_Noti_Value"; // 月流量预定值
	
	public static final String Flow_Day_Noti_Switch = "Flow_Day_Noti_Switch"; // 日流量预定通知开关,true开,false关
	public static final String Flow_Day_Noti_Value = "Flow_Day_Noti_Value"; // 日流量预定值
	public static final String Flow_Wrong_Noti_Month = "Flow_Wrong_Noti_Month"; // 月流量预定通知时间记录
	public static final String Flow_Wrong_Noti_Day = "Flow_Wrong_Noti_Day"; // 日流量预定通知时间记录

	public static final String Flow_Month_Meal = "Flow_Month_Meal";

	public static final long DEFAULT_MEAL_FLOW = 0;

	/**
	 * Default for Flow_Month_Start_Day, so each month is counted from its 1st day.
	 */
	public static final int DEFAULT_FLOW_START_DAY = 1;

	public static final String Blow_Offline_count = "Blow_Offline_count"; // 离线奖励
	public static final String Blow_online_count = "Blow_online_count"; // 在线奖励
	public static final String Blow_Offline_blowlevel = "Blow_Offline_blowlevel"; // 离线奖励气球的等级
	public static final String Blow_Had_Shortcut = "Blow_Had_Shortcut";// 是否创建过快捷键了
	public static final String Blow_main_guide = "Blow_main_guide";
	public static final String Blow_set_guide = "Blow_set_guide";
	public static final String ShareWeibo_SINA_EXPIRES = "ShareWeibo_SINA_EXPIRES";
}
