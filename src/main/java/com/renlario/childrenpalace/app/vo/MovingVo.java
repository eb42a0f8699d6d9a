/*
 * Holds one news item as a title, a url, publishTime and scanNum, all strings stored as given.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A news item.
 */
public class MovingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String url;
	private String publishTime;
	/**
	 * scanNum is text; incrementing it locally means parsing it, adding one and storing the result
	 * back as a string.
	 */
	private String scanNum;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getScanNum() {
		return scanNum;
	}

	public void setScanNum(String scanNum) {
		this.scanNum = scanNum;
	}
}
