/*
 * Holds a notice the user sent: topic, body, cover image, sender login name, two time strings, a
 * numeric type and a reply flag.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A notice sent by the user.
 */
public class NoticeWhoSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topic;
	private String contents;
	private String coverurl;
	private String loginName;
	/**
	 * creTime and time are separate Strings, and nothing here derives one from the other.
	 */
	private String creTime;
	private String time;
	/**
	 * infoType and isNeedReback are ints that read as 0 until set, so a 0 cannot be told apart
	 * from a missing value.
	 */
	private int infoType;
	private int isNeedReback;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getCreTime() {
		return creTime;
	}

	public void setCreTime(String creTime) {
		this.creTime = creTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public int getIsNeedReback() {
		return isNeedReback;
	}

	public void setIsNeedReback(int isNeedReback) {
		this.isNeedReback = isNeedReback;
	}
}
