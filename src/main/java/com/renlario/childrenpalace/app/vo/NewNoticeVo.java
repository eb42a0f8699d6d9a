/*
 * Holds a notice in the fields a view shows (title, description, body, image and time), plus a
 * numeric type and a reply flag.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A notice prepared for display from a NotifiyVo.
 */
public class NewNoticeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String noticeId;
	/**
	 * type is an int, the same type as NotifiyVo's type, so its value can be copied across without
	 * conversion.
	 */
	private int type;
	private String title;
	private String desc;
	private String contents;
	private String imgUrl;
	private String time;
	/**
	 * otherStr is a free String, and no structure is checked here.
	 */
	private String otherStr;
	/**
	 * isNeedReback is an int rather than a boolean, so callers compare it to a value, and it reads
	 * 0 when unset.
	 */
	private int isNeedReback;

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOtherStr() {
		return otherStr;
	}

	public void setOtherStr(String otherStr) {
		this.otherStr = otherStr;
	}

	public int getIsNeedReback() {
		return isNeedReback;
	}

	public void setIsNeedReback(int isNeedReback) {
		this.isNeedReback = isNeedReback;
	}
}
