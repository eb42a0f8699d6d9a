/*
 * Builds display text for chat times, ages and user names from millisecond strings and yyyy-MM-dd
 * birthdays. Parsing problems come back as "" or 0 instead of exceptions. dateToAge relies on
 * getCalendar, which falls back to the current time.
 */
package com.renlario.childrenpalace.app.common;

import android.text.TextUtils;

import com.renlario.childrenpalace.app.vo.CustomerVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间、年龄、用户名称的显示文本
 */
public class TextdescTool {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 毫秒数（文本）距现在多久；不是数字时返回 ""
	 */
	public static String timeDifference(String millis) {
		try {
			return timeDifference(Long.parseLong(millis));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * 距现在多久：刚刚、n分钟前、n小时前、n天前，30天以上显示日期
	 */
	public static String timeDifference(long millis) {
		// A time in the future gives a negative difference and so shows as "刚刚".
		long difference = System.currentTimeMillis() - millis;
		if (difference < MINUTE) {
			return "刚刚";
		} else if (difference < HOUR) {
			// Integer division rounds down, so 119 seconds shows 1 minute and 23 hours 59 minutes
			// shows 23 hours.
			return difference / MINUTE + "分钟前";
		} else if (difference < DAY) {
			return difference / HOUR + "小时前";
		} else if (difference < 30 * DAY) {
			return difference / DAY + "天前";
		}
		// From 30 full days on, only the calendar date is shown.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/**
	 * 毫秒数（文本）的时间：当天显示“HH:mm”，否则“yyyy-MM-dd HH:mm”；不是数字时返回 ""
	 */
	public static String getTimeEx(String millis) {
		long time;
		try {
			time = Long.parseLong(millis);
		} catch (NumberFormatException e) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Today means the same year and day of year in the device's time zone, so a time exactly
		// one year earlier does not count.
		boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm").format(then.getTime());
	}

	/**
	 * 生日（yyyy-MM-dd）到今天的周岁；生日为空或格式不对时返回 0
	 */
	public static int dateToAge(String birthday) {
		if (TextUtils.isEmpty(birthday)) {
			return 0;
		}
		// A badly formatted birthday yields the current time here, so the age comes out as 0.
		Calendar born = getCalendar(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// One year is taken off until the birthday has come this year: born on the 15th and
		// checked on the 14th of the same month ten years later gives 10, then 9.
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * 日期（yyyy-MM-dd）对应的日历；为空或格式不对时为当前时间
	 */
	public static Calendar getCalendar(String date) {
		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(date)) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			} catch (ParseException e) {
				Logger.w("TextdescTool", "日期格式不对:" + date);
			}
		}
		return calendar;
	}

	/**
	 * 用于排序的用户名称（可能为空）
	 */
	public static String getCusName(CustomerVo customerVo) {
		// Returns the raw name, which may be null or empty.
		return customerVo.getName();
	}

	/**
	 * 显示的用户名称：没有名称时显示用户ID
	 */
	public static String getCustomerName(CustomerVo customerVo) {
		String name = customerVo.getName();
		// Falls back to the user ID when the name is null or empty.
		return TextUtils.isEmpty(name) ? customerVo.getUid() : name;
	}
}
