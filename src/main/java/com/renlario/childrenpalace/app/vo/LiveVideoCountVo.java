/*
 * Holds viewing statistics for one live video: entries, watch time and likes, all as text that
 * callers parse themselves.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class LiveVideoCountVo implements Serializable {

	/**
	 * Shares its numeric value with HeartBreakVo; serialization checks it only against the same
	 * class, so the overlap has no effect.
	 */
	private static final long serialVersionUID = 3272579521667987475L;
	private String lookCount;// 进入人
	private String timeCount;// 观看时长
	private String praiseCount;// 点赞次数

	public String getLookCount() {
		return lookCount;
	}

	public void setLookCount(String lookCount) {
		this.lookCount = lookCount;
	}

	public String getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(String timeCount) {
		this.timeCount = timeCount;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

}
