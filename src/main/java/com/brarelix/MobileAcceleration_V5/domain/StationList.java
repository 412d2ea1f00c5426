package com.brarelix.MobileAcceleration_V5.domain;

import android.content.Context;

import com.brarelix.SystemOptimizer.R;

import java.util.LinkedList;
import java.util.Random;

public class StationList {
	/**
	 * Assigned only inside initLine, so each stays null until its line is first requested and is
	 * replaced on every later request.
	 */
	public static LinkedList<Station> stationList1;
	public static LinkedList<Station> stationList2;
	public static LinkedList<Station> stationList3;
	public static LinkedList<Station> stationList4;//beijingshanghai
	public static LinkedList<Station> stationList5;//shanghaiwulumuqi
	public static LinkedList<Station> stationList6;
	
	public static Station getNextStationName(float distance,int whichLine){
		// The list is rebuilt on every call, with no caching between calls.
		LinkedList<Station> stationList = initLine(whichLine);
		for(int i=0;i<stationList.size()-1;i++){
			if(distance>=stationList.get(i).getDistance()&&distance<stationList.get(i+1).getDistance()){
				return stationList.get(i+1);
			}
		}
		return null;
	}
	//通过加速的等级，返回相应等级的一些文字解释
	public static String getRandomStringByLevel(Context ctx,float level){
		String str= null;
		// A new Random is made per call, and an empty resource array would make nextInt throw
		// IllegalArgumentException.
		Random r = new Random();
		// The bands are 0 to 25, then above 25 up to 50, 50 to 75 and 75 to 100, so 25 goes to
		// array 0 and 60 to array 2; a level below 0, above 100 or NaN leaves str null.
		if(level>=0&&level<=25){
			String[] arrayBlow = ctx.getResources().getStringArray(R.array.blow_array_0);
			str= arrayBlow[r.nextInt(arrayBlow.length)];
		}else if(level>25&&level<=50){
			String[] arrayBlow = ctx.getResources().getStringArray(R.array.blow_array_1);
			str= arrayBlow[r.nextInt(arrayBlow.length)];
		}else if(level>50&&level<=75){
			String[] arrayBlow = ctx.getResources().getStringArray(R.array.blow_array_2);
			str= arrayBlow[r.nextInt(arrayBlow.length)];
		}else if(level>75&&level<=100){
			String[] arrayBlow = ctx.getResources().getStringArray(R.array.blow_array_3);
			str= arrayBlow[r.nextInt(arrayBlow.length)];
		}
		return str;
	}

	/**
	 * Distances are cumulative kilometres from the line's first station and must stay ascending
	 * for getNextStationName's interval scan. Each last distance equals the total in getLineName
	 * and the line length used in getWhichLine. Any other whichLine returns null.
	 */
	private static LinkedList<Station> initLine(int whichLine){
		switch(whichLine){
		case 1: stationList1 = new LinkedList<Station>();
				stationList1.add(new Station("哈尔滨",0));
				stationList1.add(new Station("长春",246));
				stationList1.add(new Station("沈阳",546));
				stationList1.add(new Station("山海关",934));
				stationList1.add(new Station("北戴河",972));
				stationList1.add(new Station("昌黎",1000));
				stationList1.add(new Station("唐山",1112));
				stationList1.add(new Station("天津",1235));
				stationList1.add(new Station("石家庄",1622));
				stationList1.add(new Station("邯郸",1787));
				stationList1.add(new Station("安阳",1847));
				stationList1.add(new Station("鹤壁",1888));
				stationList1.add(new Station("郑州",2034));
				stationList1.add(new Station("漯河",2174));
				stationList1.add(new Station("信阳",2336));
				stationList1.add(new Station("武昌",2570));
				stationList1.add(new Station("咸宁",2650));
				stationList1.add(new Station("长沙",2932));
				stationList1.add(new Station("株洲",2984));
				stationList1.add(new Station("衡阳",3118));
				stationList1.add(new Station("郴州",3265));
				stationList1.add(new Station("韶关",3418));
				stationList1.add(new Station("广州",3647));
				return stationList1;
		case 2: stationList2 = new LinkedList<Station>();
				stationList2.add(new Station("广州",0));
				stationList2.add(new Station("长沙",707));
				stationList2.add(new Station("武昌",1069));
				stationList2.add(new Station("郑州",1605));
				stationList2.add(new Station("西安",2116));
				stationList2.add(new Station("兰州",2792));
				stationList2.add(new Station("西宁",3020));
				stationList2.add(new Station("格尔木",3838));
				stationList2.add(new Station("那曲",4685));
				stationList2.add(new Station("拉萨",4980));
				return stationList2;
		case 3: stationList3 = new LinkedList<Station>();
				stationList3.add(new Station("拉萨",0));
				stationList3.add(new Station("那曲",322));
				stationList3.add(new Station("格尔木",1142));
				stationList3.add(new Station("西宁",1960));
				stationList3.add(new Station("兰州",2188));
				stationList3.add(new Station("中卫",2494));
				stationList3.add(new Station("太原",3245));
				stationList3.add(new Station("石家庄",3470));
				stationList3.add(new Station("北京",3753));
				return stationList3;
		case 4: stationList4 = new LinkedList<Station>();
				stationList4.add(new Station("北京",0));
				stationList4.add(new Station("廊坊",60));
				stationList4.add(new Station("沧州",210));
				stationList4.add(new Station("德州",314));
				stationList4.add(new Station("济南",406));
				stationList4.add(new Station("滕州",591));
				stationList4.add(new Station("枣庄",627));
				stationList4.add(new Station("徐州",692));
				stationList4.add(new Station("蚌埠",848));
				stationList4.add(new Station("滁州",964));
				stationList4.add(new Station("南京",1023));
				stationList4.add(new Station("丹阳",1120));
				stationList4.add(new Station("无锡",1210));
				stationList4.add(new Station("昆山",1268));
				stationList4.add(new Station("上海",1318));
				return stationList4;
		case 5: stationList5 = new LinkedList<Station>();
				stationList5.add(new Station("上海",0));
				stationList5.add(new Station("昆山",49));
				stationList5.add(new Station("苏州",84));
				stationList5.add(new Station("无锡",126));
				stationList5.add(new Station("常州",165));
				stationList5.add(new Station("丹阳",209));
				stationList5.add(new Station("南京",301));
				stationList5.add(new Station("蚌埠",485));
				stationList5.add(new Station("徐州",649));
				stationList5.add(new Station("商丘",795));
				stationList5.add(new Station("郑州",998));
				stationList5.add(new Station("西安",1509));
				stationList5.add(new Station("宝鸡",1682));
				stationList5.add(new Station("天水",1837));
				stationList5.add(new Station("兰州",2185));
				stationList5.add(new Station("武威",2488));
				stationList5.add(new Station("金昌",2562));
				stationList5.add(new Station("张掖",2732));
				stationList5.add(new Station("嘉峪关",2955));
				stationList5.add(new Station("柳园",3252));
				stationList5.add(new Station("哈密",3524));
				stationList5.add(new Station("鄯善",3794));
				stationList5.add(new Station("吐鲁番",3934));
				stationList5.add(new Station("乌鲁木齐",4077));
				return stationList5;
		case 6: stationList6 = new LinkedList<Station>();
				stationList6.add(new Station("乌鲁木齐",0));
				stationList6.add(new Station("吐鲁番",143));
				stationList6.add(new Station("鄯善",283));
				stationList6.add(new Station("哈密",553));
				stationList6.add(new Station("柳园",825));
				stationList6.add(new Station("嘉峪关",1122));
				stationList6.add(new Station("张掖",1345));
				stationList6.add(new Station("金昌",1515));
				stationList6.add(new Station("武威",1589));
				stationList6.add(new Station("兰州",1892));
				stationList6.add(new Station("天水",2240));
				stationList6.add(new Station("宝鸡",2395));
				stationList6.add(new Station("西安",2568));
				stationList6.add(new Station("郑州",3079));
				stationList6.add(new Station("新乡",3169));
				stationList6.add(new Station("安阳",3186));
				stationList6.add(new Station("邯郸",3246));
				stationList6.add(new Station("石家庄",3411));
				stationList6.add(new Station("天津",3798));
				stationList6.add(new Station("唐山",3921));
				stationList6.add(new Station("昌黎",4033));
				stationList6.add(new Station("北戴河",4061));
				stationList6.add(new Station("山海关",4099));
				stationList6.add(new Station("沈阳",4487));
				stationList6.add(new Station("公主岭",4725));
				stationList6.add(new Station("长春",4787));
				stationList6.add(new Station("哈尔滨",5033));
				return stationList6;
		}
		return null;
	}
	
	/**
	 * Route label with the total length. The figures must match the last station distance in
	 * initLine, and any number outside 1 to 6 gives null.
	 */
	public static String getLineName(int whichLine){
		switch(whichLine){
		case 1:return "哈尔滨->广州(3647公里)";
 		case 2:return "广州->拉萨(4980公里)";
 		case 3:return "拉萨->北京(3753公里)";
 		case 4:return "北京->上海(1318公里)";
 		case 5:return "上海->乌鲁木齐(4077公里)";
 		case 6:return "乌鲁木齐->哈尔滨(5033公里)";
		}
		return null;
	}

	public static float[] getWhichLine(float distance){
		int sum = 0;
		int l1 = 3647;
		// Each bound is the previous bound plus the next line's length, with the previous bound
		// written as a literal. Changing a line length in initLine means updating every later
		// bound here.
		int l2 = 4980+ 3647;
		int l3 = 3753+ 8627;
		int l4 = 1318+ 12380;
		int l5 = 4077+ 13698;
		if(distance>=sum&&distance<l1){
			return new float[]{1,distance-sum};
		}else if(distance>=l1&&distance<l2){
			return new float[]{2,distance-l1};
		}else if(distance>=l2&&distance<l3){
			return new float[]{3,distance-l2};
		}else if(distance>=l3&&distance<l4){
			return new float[]{4,distance-l3};
		}else if(distance>=l4&&distance<l5){
			return new float[]{5,distance-l4};
		}else if(distance>=l5){
			return new float[]{6,distance-l5};
		}
		// Reached only for a negative distance or NaN.
		return null;
	}
	
	/**
	 * A station name paired with its cumulative distance in kilometres from the start of its line.
	 */
	public static class Station{
		String stationName;
		int distance;
		public Station(String stationName,int distance){
			this.stationName=stationName;
			this.distance=distance;
		}
		public String getStationName() {
			return stationName;
		}
		public void setStationName(String stationName) {
			this.stationName = stationName;
		}
		public int getDistance() {
			return distance;
		}
		public void setDistance(int distance) {
			this.distance = distance;
		}
	}
	/**
	 * Pairs a name with a float time value.
	 */
	public static class Thing{
		String thingName;
		float lastTime;
		public Thing(String thingName, float lastTime){
			this.thingName=thingName;
			this.lastTime=lastTime;
		}
		public String getThingName() {
			return thingName;
		}
		public void setThingName(String stationName) {
			this.thingName = stationName;
		}
		public float getlastTime() {
			return lastTime;
		}
		/**
		 * The parameter is an int that is widened to float, so this setter cannot store fractional
		 * times, although the constructor can.
		 */
		public void setlastTime(int distance) {
			this.lastTime = distance;
		}
	}
	
}
