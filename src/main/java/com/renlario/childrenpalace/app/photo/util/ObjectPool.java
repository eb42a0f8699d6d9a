/*
 * Holds one static, writable AlarmHelper reference for app-wide access.
 */
package com.renlario.childrenpalace.app.photo.util;

public class ObjectPool {
	/**
	 * 报警
	 */
	public static AlarmHelper mAlarmHelper;
}
