/*
 * Holds the fields a topic list row needs, mostly the same ones as TopicDetailVo. All are Strings,
 * set with no checks.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A topic in the list.
 */
public class TopicListVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String title;
	/**
	 * Named content, while TopicDetailVo names its text field contents, so name-based copying
	 * between the two misses this pair.
	 */
	private String content;
	private String imgUrl;
	/**
	 * scanNum and commentNum are Strings, so they need parsing before any arithmetic.
	 */
	private String scanNum;
	private String commentNum;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
}
