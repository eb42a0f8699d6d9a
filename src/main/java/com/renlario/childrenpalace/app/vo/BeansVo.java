package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * One record of the beans list of a card: what it was for, when, and the beans gained or spent.
 */
public class BeansVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String time;
	private String number;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
