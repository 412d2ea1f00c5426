/*
 * Samples mobile-data byte counters from TrafficStats, keeps per-day totals through FlowStatisDao,
 * and derives monthly usage, a per-day history and a suggested daily allowance from preferences
 * read through Tools. In setCurDayMobileFlow, getFLow returns the bytes used since the previous
 * sample. That amount is added to today's stored totals, written back with flag "0", and broadcast
 * together with the month total. The two shutdown methods add current or passed-in counters to the
 * stored shutdown values and write them with flag "1". The single instance keeps the last raw
 * counters and connection state between calls.
 */
package com.brarelix.MobileAcceleration_V5.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import com.brarelix.MobileAcceleration_V5.domain.FlowStatis;
import com.brarelix.MobileAcceleration_V5.tool.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 流量统计后相关业务
 */
public class FlowTraffic {

	/**
	 * Context from the first getInstance call; later calls never replace it, because the instance
	 * is created only once.
	 */
	private Context ctx;

	/**
	 * True only if the previous getFLow call saw the data connection up, so only then is the next
	 * counter difference counted.
	 */
	private boolean mConnected = false;
	
	public static final String FLOW_CHANGE_BOARDCAST = "flow_change_boardcast";

	public static final String MONTH_RXG = "month_rxg";

	public static final String MONTH_TXG = "month_txg";

	public static final String MONTH_FLOW = "month_flow";
	
	public static final String RXG = "rxg";

	public static final String TXG = "txg";
	
	public static final int SHUTDOWN = 1; 
	
	public static final int NORMAL = 0;

	/**
	 * Raw TrafficStats counters from the previous getFLow call, used as the baseline for the next
	 * difference.
	 */
	private long lastRx = 0;

	private long lastTx = 0;

	private static FlowTraffic instance = null;

	private FlowTraffic(Context context) {
		this.ctx = context;
	}

	/**
	 * Synchronized so concurrent first calls cannot build two instances with separate counter
	 * baselines.
	 */
	public static synchronized FlowTraffic getInstance(Context context) {
		if (instance == null) {
			instance = new FlowTraffic(context);
		}
		return instance;
	}

	/**
	 * 记录关机时的当天移动流量
	 */
	@TargetApi(8)
	public void shutDownDayMobileFlow() {
		// 获取当前的移动流量
		long mobilerx = TrafficStats.getMobileRxBytes();
		// Live counters are added to the stored shutdown values and saved as today's record with
		// flag "1".
		long mobiletx = TrafficStats.getMobileTxBytes();
		
		Tools.LogD("shutDownDayMobileFlow g3_down_total 1 :" + mobilerx);
		Tools.LogD("shutDownDayMobileFlow g3_up_total 1 :" + mobiletx);
		
		// 取出关机时的流量值
		long[] shutValue = FlowStatisDao.getInstance(ctx).getShutDownFlow();
		
		Tools.LogD("shutDownDayMobileFlow shutValue[0] :" + shutValue[0]);
		Tools.LogD("shutDownDayMobileFlow shutValue[1] :" + shutValue[1]);
		
		mobilerx = mobilerx + shutValue[0];
		mobiletx = mobiletx + shutValue[1];
		
		Tools.LogD("shutDownDayMobileFlow g3_down_total 2 :" + mobilerx);
		Tools.LogD("shutDownDayMobileFlow g3_up_total 2 :" + mobiletx);
		
		// 更新或插入到今天的流量数据中
		FlowStatisDao.getInstance(ctx).insertOrUpdateDayFlow(mobilerx,
				mobiletx, "1");
	}
	
	/**
	 * 用传入的流量加上关机流量更新当天的关机流量记录
	 */
	@TargetApi(8)
	public void updateShutDownDayMobileFlow(long mobilerx, long mobiletx) {
		
		// 取出关机时的流量值
		long[] shutValue = FlowStatisDao.getInstance(ctx).getShutDownFlow();
		
		Tools.LogD("shutDownDayMobileFlow shutValue[0] :" + shutValue[0]);
		Tools.LogD("shutDownDayMobileFlow shutValue[1] :" + shutValue[1]);
		
		// Same merge as shutDownDayMobileFlow, but with caller-supplied byte counts instead of
		// live TrafficStats counters.
		mobilerx = mobilerx + shutValue[0];
		mobiletx = mobiletx + shutValue[1];
		
		Tools.LogD("shutDownDayMobileFlow g3_down_total 2 :" + mobilerx);
		Tools.LogD("shutDownDayMobileFlow g3_up_total 2 :" + mobiletx);
		
		// 更新或插入到今天的流量数据中
		FlowStatisDao.getInstance(ctx).insertOrUpdateDayFlow(mobilerx,
				mobiletx, "1");
	}

	/**
	 * 获取本月到当前日期为止历史的流量
	 * @return
	 */
	public List<FlowStatis> getTotalOldFlow() {
		//流量统计的开始日期
		int monthDay = Tools.getSprInt(ctx, "Flow_Month_Start_Day", 1);
		// If the configured start day is later than today, it is clamped to today, so the list
		// then holds only today's entry.
		Calendar date = Calendar.getInstance();
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DATE);
		if (monthDay > day) {
			monthDay = day;
		}
		List<FlowStatis> flowStatisResult = new ArrayList<FlowStatis>();

		List<FlowStatis> flowStatiss = FlowStatisDao.getInstance(ctx)
				.getOldFlowByTime(String.format("%d-%02d-%02d", year, month, monthDay));
		String sMonth = String.valueOf(month);
		if (month < 10) {
			sMonth = "0" + String.valueOf(month);
		}
		long maxUsedFlow = 0;
		// One entry per day, newest first, and days with no stored record get 0. For example,
		// start day 5 and today the 12th give eight entries, labelled "3.12" down to "3.05" in
		// March. The label leaves the month unpadded, while the lookup key pads it ("2024-03-12"
		// form).
		for (int i = day; i >= monthDay; i--) {
			String sDay = String.valueOf(i);
			if (i < 10) {
				sDay = "0" + String.valueOf(i);
			}
			String curDate = year + "-" + sMonth + "-" + sDay;

			FlowStatis flow = new FlowStatis();
			flow.setDate(month + "." + sDay);
			flow.setUsedFlow(0);
			for (FlowStatis flowStatis : flowStatiss) {
				String dDate = flowStatis.getDate();
				long usedFlow = flowStatis.getUsedFlow();
				// The maximum is taken over every record the query returned, not only the matched
				// days, and it is copied onto the entries only when it is positive.
				if (usedFlow > maxUsedFlow) {
					maxUsedFlow = usedFlow;
				}
				if (dDate != null && dDate.equals(curDate)) {
					flow.setUsedFlow(flowStatis.getUsedFlow());
				}
			}
			flowStatisResult.add(flow);
		}
		for (FlowStatis flowStatis : flowStatisResult) {
			if(maxUsedFlow > 0){
				flowStatis.setMaxFlow(maxUsedFlow);
			}
		}
		return flowStatisResult;
	}
	
	/**
	 * 获取当前月用户用的数据流量
	 * @return
	 */
	public long getCurMonthMobileFlow() {
		
		int monthDay = Tools.getSprInt(ctx, "Flow_Month_Start_Day", 1);//流量统计的开始日期
		Tools.MyDate today = new Tools.MyDate();
		Tools.MyDate startDay = today.getCurStartDate(monthDay);
		Tools.MyDate setDay = new Tools.MyDate(Tools.getSprStr(ctx, "Flow_Month_Add_Day", ""));//用来初始化流量统计开始月日期
		long flow_user_used_value = Tools.getSprLong(ctx, "Flow_User_Old_Used_Flow", 0);//当月旧流量
		String datestart = startDay.toString();
		// The user-entered earlier usage counts only when its entry date falls between the period
		// start and today, and the query then starts from that date. Otherwise the usage is
		// dropped and the query starts at the period start.
		if (setDay.betweenMonthDate(startDay, today)) {
			datestart = setDay.toString();
		} else {
			flow_user_used_value = 0;
		}
		long[] monthFlows = FlowStatisDao.getInstance(ctx).getFlowByTime(
				datestart);
		long totalMonthFlow = 0;
		
		// Receive and send totals are summed. An exception, such as a short or null array, leaves
		// the total at 0.
		try {
			totalMonthFlow = monthFlows[0] + monthFlows[1];
		} catch (Exception e) {
		}
		
		return totalMonthFlow + flow_user_used_value;
	}
	
	/**
	 * 获取剩余可用流量建议
	 */
	public long getSugDayFlow() {
		int monthDay = Tools.getSprInt(ctx, "Flow_Month_Start_Day", 1);//流量统计的开始日期
		long flowMeal = Tools.getSprLong(ctx, "Flow_Month_Meal", 0);
		Tools.MyDate today = new Tools.MyDate();
		int days = today.getFutureDays(monthDay);
		long curFlow = getCurMonthMobileFlow();
		long futureFlow = 0;
		// Remaining quota is split over the remaining days with integer division: a quota of 1000
		// with 400 used and 6 days left gives 100. With no days left the whole remainder is
		// returned, and with the quota used up the result is 0.
		if (flowMeal > curFlow) {
			if(days > 0){
				futureFlow = (flowMeal - curFlow) / days;
			} else {
				futureFlow = flowMeal - curFlow;
			}
		}
		return futureFlow;
	}
	
	/**
	 * 获取当天流量
	 * @return
	 */
	public long getCurDayMobileFlow() {
		long totalDayFlow = 0;
		// 取出当天的流量值
		long[] curDayFlow = FlowStatisDao.getInstance(ctx).getCurDayFlow();
		// The result is 0 unless both the receive and the send totals are positive.
		if (curDayFlow[0] > 0 && curDayFlow[1] > 0) {
			totalDayFlow = curDayFlow[0] + curDayFlow[1];
		}
		return totalDayFlow;
	}

	/**
	 * 设置用户本月流量和当天流量
	 * 
	 * @return
	 */
	@TargetApi(8)
	public long[] setCurDayMobileFlow() {
		
		// Index 0 holds today's combined total and index 1 the month total. Both stay 0 when
		// nothing is written or broadcast.
		long[] lResult = new long[2];
		long[] result = getFLow();
		long mobilerx = result[0];
		long mobiletx = result[1];
		
		Tools.LogD("setCurDayMobileFlow mobilerx 1 :" + mobilerx);
		Tools.LogD("setCurDayMobileFlow mobiletx 1 :" + mobiletx);

		// 取出关机时的流量值
		long[] shutValue = FlowStatisDao.getInstance(ctx).getShutDownFlow();
		
		Tools.LogD("setCurDayMobileFlow shutValue[0] :" + shutValue[0]);
		Tools.LogD("setCurDayMobileFlow shutValue[1] :" + shutValue[1]);
		
		long firstFlowRx = Tools.getSprLong(ctx, "Flow_First_3G_FLOW_TOTAL_RX", 0);
		long firstFlowTx = Tools.getSprLong(ctx, "Flow_First_3G_FLOW_TOTAL_TX", 0);
		
		Tools.LogD("setCurDayMobileFlow firstFlowRx :" + firstFlowRx);
		Tools.LogD("setCurDayMobileFlow firstFlowTx :" + firstFlowTx);
		
		// 计算差流量后，加上之前的旧流量数据，存入增量表中
		long totalOldFlowRx = 0;
		long totalOldFlowTx = 0;

		long[] totalOldFlow = FlowStatisDao.getInstance(ctx).getCurDayFlow();
	
		Tools.LogD("setCurDayMobileFlow totalOldFlow[0] :" + totalOldFlow[0]);
		Tools.LogD("setCurDayMobileFlow totalOldFlow[1] :" + totalOldFlow[1]);
		
		totalOldFlowRx += totalOldFlow[0];
		totalOldFlowTx += totalOldFlow[1];
		// Today's new total is the sample difference added to the stored day totals.
		mobilerx = mobilerx + totalOldFlowRx;
		mobiletx = mobiletx + totalOldFlowTx;

		Tools.LogD("setCurDayMobileFlow mobilerx 2 :" + mobilerx);
		Tools.LogD("setCurDayMobileFlow mobiletx 2 :" + mobiletx);
		
		// 更新或插入到今天的流量数据中
		if (mobilerx > 0 || mobiletx > 0 && ctx != null) {
			FlowStatisDao.getInstance(ctx).insertOrUpdateDayFlow(mobilerx,
					mobiletx, "0");
			lResult[0] = mobilerx + mobiletx;
		}
		
		if (mobilerx > 0 || mobiletx > 0 && ctx != null) {
			// The month total is read after today's row is written, so it includes this sample.
			long curMonthFlow = getCurMonthMobileFlow();
			Intent boardIntent = new Intent(FLOW_CHANGE_BOARDCAST);
			boardIntent.putExtra(RXG, mobilerx);
			boardIntent.putExtra(TXG, mobiletx);
			boardIntent.putExtra(MONTH_FLOW, curMonthFlow);
			ctx.sendBroadcast(boardIntent);
			lResult[1] = curMonthFlow;
		}
		
		return lResult;
	}

	private long[] getFLow() {
		long[] result = new long[2];
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		long RxData = TrafficStats.getMobileRxBytes();
		long TxData = TrafficStats.getMobileTxBytes();
		if (mConnected) {
			// Example: lastRx 1000 and a current counter of 1500 give 500. A counter lower than
			// the baseline, as after a reset, counts as 0. On the first call, or after a
			// disconnected sample, only the baseline is recorded.
			result[0] = RxData > lastRx ? RxData - lastRx : 0;
			result[1] = TxData > lastTx ? TxData - lastTx : 0;
		}
		lastRx = RxData;
		lastTx = TxData;
		// The connection state saved here decides whether the next call's difference is counted.
		if (tm.getDataState() == TelephonyManager.DATA_CONNECTED) {
			mConnected = true;
		} else
			mConnected = false;
		return result;
	}
}
