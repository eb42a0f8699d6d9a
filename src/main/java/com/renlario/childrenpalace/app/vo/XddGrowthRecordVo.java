/*
 * Holds one record as Strings plus three lists: the pictures, the login names in
 * comment_loginnameList, and the comments as XddCommentVo. The setters keep the list passed in and
 * the getters return that same list, so a change made through either reference shows in the
 * record.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A growth record of a class, with pictures, likes and comments.
 */
public class XddGrowthRecordVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String nickName;
	private String type;
	/**
	 * picAddr is a single String beside the pics list, and nothing here keeps the two in step.
	 */
	private String picAddr;
	private List<XddPictVo> pics;
	private String val;
	private String updateTime;
	/**
	 * comment_like is a String rather than a number or boolean, so callers parse or compare its
	 * text.
	 */
	private String comment_like;
	private List<String> comment_loginnameList;
	/**
	 * The lists stay null until set, so callers must check for null before iterating.
	 */
	private List<XddCommentVo> commentList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPicAddr() {
		return picAddr;
	}

	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}

	public List<XddPictVo> getPics() {
		return pics;
	}

	public void setPics(List<XddPictVo> pics) {
		this.pics = pics;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getComment_like() {
		return comment_like;
	}

	public void setComment_like(String comment_like) {
		this.comment_like = comment_like;
	}

	public List<String> getComment_loginnameList() {
		return comment_loginnameList;
	}

	public void setComment_loginnameList(List<String> comment_loginnameList) {
		this.comment_loginnameList = comment_loginnameList;
	}

	public List<XddCommentVo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<XddCommentVo> commentList) {
		this.commentList = commentList;
	}
}
