/*
 * Holds one topic's full detail as plain String fields filled by setters, with no checks or
 * conversions, so any field may be null until it is set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * The detail of a topic.
 */
public class TopicDetailVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String title;
	/**
	 * Named contents here but content in TopicListVo, so code that copies fields between the two
	 * by name misses this pair and must map it by hand.
	 */
	private String contents;
	private String imgUrl;
	/**
	 * scanNum, commentNum, applauseNum and fansNum are Strings, so a caller must parse them before
	 * any arithmetic and must handle null or non-numeric text.
	 */
	private String scanNum;
	private String commentNum;
	private String applauseNum;
	private String fansNum;
	/**
	 * isApplause and isFocus are Strings rather than booleans, so a flag is tested by comparing
	 * its text.
	 */
	private String isApplause;
	private String isFocus;
	private String shareUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getScanNum() {
		return scanNum;
	}

	public void setScanNum(String scanNum) {
		this.scanNum = scanNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getApplauseNum() {
		return applauseNum;
	}

	public void setApplauseNum(String applauseNum) {
		this.applauseNum = applauseNum;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getIsApplause() {
		return isApplause;
	}

	public void setIsApplause(String isApplause) {
		this.isApplause = isApplause;
	}

	public String getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
