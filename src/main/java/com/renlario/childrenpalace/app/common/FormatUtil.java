/*
 * Converts between date strings, millisecond counts and the current time with SimpleDateFormat.
 * Failures come back as 0 or "" instead of exceptions.
 */
package com.renlario.childrenpalace.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式转换
 */
public class FormatUtil {

	/**
	 * 按 pattern 格式化当前时间
	 */
	public static String getDate(String pattern) {
		// Each call builds its own formatter, so no formatter is shared between threads.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 按 pattern 解析 text，得到毫秒数；解析不了时返回 0
	 */
	public static long getDate(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text).getTime();
		} catch (ParseException e) {
			// A failed parse and the epoch instant both give 0.
			return 0;
		}
	}

	/**
	 * 把 inPattern 格式的 text 转为 outPattern 格式；解析不了时返回 ""
	 */
	public static String getDate(String inPattern, String outPattern, String text) {
		try {
			return new SimpleDateFormat(outPattern).format(new SimpleDateFormat(inPattern).parse(text));
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * 毫秒数（文本）按 pattern 格式化；不是数字时返回 ""
	 */
	public static String longToDate(String millis, String pattern) {
		try {
			// Long.parseLong also throws NumberFormatException on null, so null gives "" as well.
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
