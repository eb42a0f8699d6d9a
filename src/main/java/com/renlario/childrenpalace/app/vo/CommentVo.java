/*
 * Holds one comment as Strings: commentId and realCommentId, the userId and nickName pair, the
 * opUserId and opNickName pair, the text in comtent and the commentTime. It is serializable and
 * can be built empty, then filled through setters.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class CommentVo implements Serializable{

	 /**
	  * Lets the object be created empty and filled field by field through the setters.
	  */
	 public CommentVo(){

	 }

	private static final long serialVersionUID = -6749879682221736108L;

	/**
	 * Stored separately from realCommentId; nothing in this class links or derives one from the
	 * other.
	 */
	private String commentId;
	private String opUserId;
	private String userId;
	private String nickName;
	private String opNickName;
	/**
	 * The field and its accessors are all spelled comtent, so any mapping by property name uses
	 * that spelling.
	 */
	private String comtent;
	private String commentTime;
	private String realCommentId;

	public String getRealCommentId() {
		return realCommentId;
	}
	public void setRealCommentId(String realCommentId) {
		this.realCommentId = realCommentId;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getOpNickName() {
		return opNickName;
	}
	public void setOpNickName(String opNickName) {
		this.opNickName = opNickName;
	}
	public String getOpUserId() {
		return opUserId;
	}
	public void setOpUserId(String opUserId) {
		this.opUserId = opUserId;
	}
	public String getComtent() {
		return comtent;
	}
	public void setComtent(String comtent) {
		this.comtent = comtent;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

}
