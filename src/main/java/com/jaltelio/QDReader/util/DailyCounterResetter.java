/*
 * Resets a per-day display counter when the day changes. The stored day string is compared with
 * today's date in the caller's format. On a mismatch, today's date and a zero count are both saved
 * to settings.
 */
package com.jaltelio.QDReader.util;

import com.jaltelio.QDReader.core.config.QDConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 辅助类，功能：解决每日计数器的问题，将计数器话累加重置
 */
public class DailyCounterResetter {
	/**
	 * 当用户上次使用的日期与当前日期 不一致时，清空计算器。
	 * @param date：当前日期
	 * @param sdf：日期格式
	 * @return 返回true. 当Preference中标记使用日期与当前不同时，重置计数器
	 */
	public static boolean resetDailyCountIfDateChanged(final Date date, final SimpleDateFormat sdf) {
		String v515CAGoldCountCurentDate = QDConfig.getInstance().GetSetting("V515CurentDate", "0");
		// A stored value of "0" (the default when the setting is absent) skips the reset, so this
		// method writes nothing in that case.
		if (!v515CAGoldCountCurentDate.equals("0")
				&& !sdf.format(date).toString().equals(v515CAGoldCountCurentDate)) {
			QDConfig.getInstance().SetSetting("V515CurentDate", sdf.format(date).toString());
			QDConfig.getInstance().SetSetting("V515EachDayShowNum", "0");
		}
		return true;
	}
}
