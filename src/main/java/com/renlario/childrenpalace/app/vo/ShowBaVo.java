/*
 * Holds one show-page post: its text, its publish time and its list of attachments.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A post of the show page with its attachments.
 */
public class ShowBaVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comment;
	private String publishTime;
	/**
	 * attachList holds AttachVo items, is null until set and is returned by reference.
	 */
	private List<AttachVo> attachList;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public List<AttachVo> getAttachList() {
		return attachList;
	}

	public void setAttachList(List<AttachVo> attachList) {
		this.attachList = attachList;
	}
}
