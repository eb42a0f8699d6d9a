/*
 * Keeps no state and does nothing; the constructor ignores its context.
 */
package com.renlario.childrenpalace.dao;

import android.content.Context;

/**
 * 日程数据（MyAddressBookActivity 只创建它）
 */
public class ScheduleDAO {

	public ScheduleDAO(Context context) {
	}
}
