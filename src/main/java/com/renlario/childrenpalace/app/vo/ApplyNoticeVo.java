/*
 * Serializable record of one sign-up to an activity. It holds an id, the applicant's nickname,
 * avatar URL and phone, the activity name and the time, all kept as text.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * One sign-up to an activity, shown in the apply notice list.
 */
public class ApplyNoticeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String nickName;
	private String headUrl;
	private String activityName;
	/**
	 * The phone is kept as text, so leading zeros and symbols survive.
	 */
	private String tel;
	/**
	 * The time is kept as text, so ordering by it needs parsing first.
	 */
	private String dateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
