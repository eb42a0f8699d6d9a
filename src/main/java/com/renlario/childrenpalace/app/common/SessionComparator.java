/*
 * Orders sessions newest first by the update time of their session record, putting sessions with
 * no record last.
 */
package com.renlario.childrenpalace.app.common;

import com.renlario.childrenpalace.app.vo.SessionVo;

import java.util.Comparator;

/**
 * 会话按更新时间排序，最新的在前
 */
public class SessionComparator implements Comparator<SessionVo> {

	@Override
	public int compare(SessionVo lhs, SessionVo rhs) {
		// Passing rhs first makes the order descending; Long.compare avoids the overflow that
		// subtracting times could cause.
		return Long.compare(updateTime(rhs), updateTime(lhs));
	}

	/**
	 * 没有会话记录（如未聊过的群）的排在最后
	 */
	private long updateTime(SessionVo sessionVo) {
		return sessionVo.getSessionList() == null ? 0 : sessionVo.getSessionList().getUpdateTime();
	}
}
