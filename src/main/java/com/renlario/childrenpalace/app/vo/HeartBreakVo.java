/*
 * Holds two counters, users online and appreciations, both as text; each getter returns null until
 * set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class HeartBreakVo implements Serializable {

	private static final long serialVersionUID = 3272579521667987475L;
	private String onlineNum;
	private String appreciateNum;

	public String getOnlineNum() {
		return onlineNum;
	}

	public void setOnlineNum(String onlineNum) {
		this.onlineNum = onlineNum;
	}

	public String getAppreciateNum() {
		return appreciateNum;
	}

	public void setAppreciateNum(String appreciateNum) {
		this.appreciateNum = appreciateNum;
	}

}
