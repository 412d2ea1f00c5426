package com.brarelix.MobileAcceleration_V5.tool;

import android.content.res.Resources;

import com.brarelix.SystemOptimizer.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextFormatHelper {
	
	/**
	 * 获取记录时间
	 * @param time 毫秒时间戳
	 * @param rs 为null时总是返回"MM-dd HH:mm"格式
	 * @return 格式化后的时间文本
	 */
	public static String getRecordTime(long time, Resources rs){ 
		
		Date datenum=new Date(); 
		datenum.setHours(0);
		datenum.setMinutes(0);
		datenum.setSeconds(0);
		long nowtime=datenum.getTime();
		nowtime=(nowtime/1000)*1000;
		
		Date ydate=new Date(nowtime-24*3600*1000);
		Date bdate=new Date(nowtime-48*3600*1000);
		
		SimpleDateFormat dformat = new SimpleDateFormat("MM-dd HH:mm"); 
		SimpleDateFormat tformat = new SimpleDateFormat("HH:mm"); 
		
		if (time < bdate.getTime()){
			return dformat.format(new Date(time));
		}
		
		if (time < ydate.getTime()){
			if(rs!=null) {
				return rs.getString(R.string.person_record_before);
			}
		}
		
		if(time < datenum.getTime()){
			if(rs!=null) {
				return rs.getString(R.string.person_record_yestarday);
			}
		}
		
		if(rs!=null){
			return tformat.format(new Date(time));
		}	
		
		return dformat.format(new Date(time));
	}
	
	/**
	 * 获取记录时长
	 * @param dua 秒数
	 * @return "--秒" 或者 "--分--秒" 或者 "--小时-分-秒"
	 */
	public static String getRecordDua(long dua, Resources rs){
	
		String str="";
		if(dua>0){
			if(dua<60){
				str=(dua)+"秒";
			}else if(dua<60*60){
				str=(dua/60)+"分"+(dua%60)+"秒";
			}else{
				long hour=dua/(60*60);
				long temp=dua%(60*60);
			
				str=hour+"小时"+(temp/60)+"分"+(temp%60)+"秒";
			}
		}else{

			str = rs.getString(R.string.person_record_not);
		}
	
		return str;
	}
}
