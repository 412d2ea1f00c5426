/*
 * Supplies SIM-related choice lists and labels from string-array resources, and records SIM
 * details in shared preferences through Tools. The constructor resets sim_ready to 0. For a ready
 * SIM whose network country ISO is "cn", it maps the SIM operator code to an operator index 0–2,
 * stores that index and a meal type, and sets sim_ready to 1. Most single-index getters fall back
 * to the first entry for out-of-range indexes. checkSimStatus checks the SIM-ready flag, the
 * airplane setting and SignalWatcher's service state in that order, and shows a toast for the
 * first one that fails.
 */
package com.brarelix.MobileAcceleration_V5.model;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.brarelix.MobileAcceleration_V5.tool.Tools;
import com.brarelix.SystemOptimizer.R;

public class SimDataManager {

	/**
	 * Preference keys shared with other code that reads these values; they are public and
	 * non-final.
	 */
	public static String SIM_COUNTRY_NUM = "sim_country";
	public static String SIM_CITY_NUM = "sim_city";
	public static String SIM_OPERATOR_NUM = "sim_operator";
	public static String SIM_MEAL_TYPE = "sim_type";
	public static String SIM_READY = "sim_ready";

	private Context mCtx;
	private Resources mRs;
	/**
	 * Stays 0 when the operator code matches none of the listed codes.
	 */
	private int mOperator = 0;
	private int mNetType = 0;

	/**
	 * True for any ready SIM, even outside "cn", whereas the SIM_READY preference becomes 1 only
	 * in the "cn" branch.
	 */
	private boolean mSimReady = false;

	public SimDataManager(Context context) {
		mCtx = context;
		mRs = context.getResources();
		// Reset first, so a value from an earlier run does not survive when the checks below fail.
		Tools.saveSprInt(mCtx, SIM_READY, 0);
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			if (tm.getNetworkCountryIso().equals("cn")) {
				String simOperator = tm.getSimOperator();
				if (simOperator.equals("46000") || simOperator.equals("46002")) {
					mOperator = 0;
				} else if (simOperator.equals("46001")) {
					mOperator = 1;
				} else if (simOperator.equals("46003")) {
					mOperator = 2;
				}
				mNetType = tm.getNetworkType();
				Tools.saveSprInt(mCtx, SIM_OPERATOR_NUM, mOperator);
				setMealType(mOperator, mNetType);
				Tools.saveSprInt(mCtx, SIM_READY, 1);
			}
			mSimReady = true;
		}
	}

	public String[] getCountryList() {
		String[] list = mRs.getStringArray(R.array.array_country);
		return list;
	}

	/**
	 * Index 0, negative and too-large indexes all return the first country.
	 */
	public String getCounty(int index) {
		String[] list = mRs.getStringArray(R.array.array_country);
		if (index <= 0 || index >= list.length) {
			return list[0];
		} else {
			return list[index];
		}
	}

	/**
	 * Negative indexes are ignored; there is no upper bound check.
	 */
	public void saveCountry(int index) {
		if (index >= 0) {
			Tools.saveSprInt(mCtx, SIM_COUNTRY_NUM, index);
		}
	}

	/**
	 * Maps positions 0 through 30 to one city array each; any other index yields null.
	 */
	public String[] getCityList(int index) {
		String[] list;
		switch (index) {
		case 0:
			list = mRs.getStringArray(R.array.city_beijing);
			break;
		case 1:
			list = mRs.getStringArray(R.array.city_shanghai);
			break;
		case 2:
			list = mRs.getStringArray(R.array.city_tianjin);
			break;
		case 3:
			list = mRs.getStringArray(R.array.city_chongqing);
			break;
		case 4:
			list = mRs.getStringArray(R.array.city_anhui);
			break;
		case 5:
			list = mRs.getStringArray(R.array.city_fujian);
			break;
		case 6:
			list = mRs.getStringArray(R.array.city_gansu);
			break;
		case 7:
			list = mRs.getStringArray(R.array.city_guangdong);
			break;
		case 8:
			list = mRs.getStringArray(R.array.city_guangxi);
			break;
		case 9:
			list = mRs.getStringArray(R.array.city_guizhou);
			break;
		case 10:
			list = mRs.getStringArray(R.array.city_hainan);
			break;
		case 11:
			list = mRs.getStringArray(R.array.city_hebei);
			break;
		case 12:
			list = mRs.getStringArray(R.array.city_henan);
			break;
		case 13:
			list = mRs.getStringArray(R.array.city_heilongjiang);
			break;
		case 14:
			list = mRs.getStringArray(R.array.city_hubei);
			break;
		case 15:
			list = mRs.getStringArray(R.array.city_hunan);
			break;
		case 16:
			list = mRs.getStringArray(R.array.city_jilin);
			break;
		case 17:
			list = mRs.getStringArray(R.array.city_jiangsu);
			break;
		case 18:
			list = mRs.getStringArray(R.array.city_jiangxi);
			break;
		case 19:
			list = mRs.getStringArray(R.array.city_liaoning);
			break;
		case 20:
			list = mRs.getStringArray(R.array.city_neimenggu);
			break;
		case 21:
			list = mRs.getStringArray(R.array.city_ningxia);
			break;
		case 22:
			list = mRs.getStringArray(R.array.city_qinghai);
			break;
		case 23:
			list = mRs.getStringArray(R.array.city_shandong);
			break;
		case 24:
			list = mRs.getStringArray(R.array.city_shanxi);
			break;
		case 25:
			list = mRs.getStringArray(R.array.city_shanxi_2);
			break;
		case 26:
			list = mRs.getStringArray(R.array.city_sichan);
			break;
		case 27:
			list = mRs.getStringArray(R.array.city_xizang);
			break;
		case 28:
			list = mRs.getStringArray(R.array.city_xinjiang);
			break;
		case 29:
			list = mRs.getStringArray(R.array.city_yunnan);
			break;
		case 30:
			list = mRs.getStringArray(R.array.city_zhejiang);
			break;

		default:
			list = null;
			break;
		}
		return list;
	}

	/**
	 * cityIndex picks the array through getCityList; an out-of-range index within it returns the
	 * first city.
	 */
	public String getCity(int cityIndex, int index) {
		String[] list = getCityList(cityIndex);
		if (index <= 0 || index >= list.length) {
			return list[0];
		} else {
			return list[index];
		}
	}

	public String[] getOpList() {
		return mRs.getStringArray(R.array.array_op);
	}

	public String getOperator(int index) {
		String[] list = mRs.getStringArray(R.array.array_op);
		if (index <= 0 || index >= list.length) {
			return list[0];
		} else {
			return list[index];
		}
	}

	/**
	 * opType 1 and 2 have their own lists; any other value, including 0, gets array_m_deal.
	 */
	public String[] getMealList(int index) {
		String[] list;
		switch (index) {
		case 1:
			list = mRs.getStringArray(R.array.array_u_deal);
			break;
		case 2:
			list = mRs.getStringArray(R.array.array_e_deal);
			break;
		default:
			list = mRs.getStringArray(R.array.array_m_deal);
			break;
		}
		return list;
	}

	/**
	 * Picks the list the same way as getMealList, then falls back to entry 0 for an index out of
	 * range or ≤ 0.
	 */
	public String getMealType(int opType, int index) {
		String[] list;
		String text;
		list = mRs.getStringArray(R.array.array_m_deal);
		if (opType == 1) {
			list = mRs.getStringArray(R.array.array_u_deal);
			if (index <= 0 || index >= list.length) {
				text = list[0];
			} else {
				text = list[index];
			}
		} else if (opType == 2) {
			list = mRs.getStringArray(R.array.array_e_deal);
			if (index <= 0) {
				text = list[0];
			} else if (index <= 0 || index >= list.length) {
				text = list[0];
			} else {
				text = list[index];
			}
		} else {
			if (index <= 0 || index >= list.length) {
				text = list[0];
			} else {
				text = list[index];
			}
		}
		return text;
	}

	/**
	 * Stores opType as the meal type, except that opType 1 with netType 3 or 8 stores 0. Example:
	 * (1, 3) gives 0, while (1, 13) gives 1.
	 */
	public void setMealType(int opType, int netType) {
		Tools.saveSprInt(mCtx, SIM_MEAL_TYPE, opType);
		if (opType == 1) {
			switch (netType) {
			case 3:
			case 8:
				Tools.saveSprInt(mCtx, SIM_MEAL_TYPE, 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A non-empty "check text" preference overrides the computed text.
	 */
	public String getOpText(int index, int opType, int netType) {
		String text = Tools.getSprStr(mCtx, "check text", "");
		if (TextUtils.isEmpty(text)) {
			text = getOpListText(index, opType, netType);
		}
		return text;
	}

	/**
	 * Selection: opType 2 gives array_e. opType 1 gives array_u_t for netType 0 and array_u_s
	 * otherwise. Any other opType gives array_m_qqt for netType 2, array_m_dgdd for 1, else
	 * array_m_shzx. An out-of-range index returns "".
	 */
	public String getOpListText(int index, int opType, int netType) {
		String[] list;
		if (opType == 2) {
			list = mRs.getStringArray(R.array.array_e);
		} else if (opType == 1) {
			if (netType == 0) {
				list = mRs.getStringArray(R.array.array_u_t);
			} else {
				list = mRs.getStringArray(R.array.array_u_s);
			}
		} else {
			if (netType == 2) {
				list = mRs.getStringArray(R.array.array_m_qqt);
			} else if (netType == 1) {
				list = mRs.getStringArray(R.array.array_m_dgdd);
			} else {
				list = mRs.getStringArray(R.array.array_m_shzx);
			}
		}
		if (list != null && index < list.length && index >= 0) {
			return list[index];
		} else {
			return "";
		}
	}

	/**
	 * Indexes 1 and 2 pick their own entry; anything else returns entry 0.
	 */
	public String getOpPhone(int index) {
		String[] list = mRs.getStringArray(R.array.array_phone);
		if (index == 2) {
			return list[2];
		} else if (index == 1) {
			return list[1];
		} else {
			return list[0];
		}
	}

	public boolean checkSimStatus() {
		boolean check = false;
		if (mSimReady) {
			// A missing setting reads as 0, meaning airplane mode is off.
			int isAirplaneMode = Settings.System.getInt(
					mCtx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
					0);
			if (isAirplaneMode == 1) {
				Toast.makeText(mCtx, R.string.sms_check_air,
						Toast.LENGTH_SHORT).show();
			} else {
				// getInstance creates the watcher if needed; a freshly created one reports no
				// signal until its first service-state callback.
				boolean connect = SignalWatcher.getInstance(mCtx)
						.hasSignal();
				if (connect == false) {
					Toast.makeText(mCtx, R.string.sms_check_no_signal,
							Toast.LENGTH_SHORT).show();
				} else {
					check = true;
				}
			}
		} else {
			Toast.makeText(mCtx, R.string.sms_check_no_sim, Toast.LENGTH_SHORT)
					.show();
		}
		return check;
	}

}
