package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * One record of the beans list of a card: what it was for (memo), when, and the beans gained
 * or spent (num).
 */
public class BeansVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String memo;
	private String time;
	private String num;

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
