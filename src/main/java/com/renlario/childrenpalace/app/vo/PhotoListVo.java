/*
 * Holds one photo post: its id, the poster's nickname and avatar, a description, the photo data,
 * the publish time and the comments on it.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A photo post in a circle, with its comments.
 */
public class PhotoListVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String commentId;
	private String nickName;
	private String headImgUrl;
	private String des;
	/**
	 * photoList is a single String, not a List like commentList.
	 */
	private String photoList;
	private String publishTime;
	/**
	 * commentList holds CommentVo items, is stored and returned by reference, and is null until
	 * set, so a caller must check it before iterating.
	 */
	private List<CommentVo> commentList;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getPhotoList() {
		return photoList;
	}

	public void setPhotoList(String photoList) {
		this.photoList = photoList;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public List<CommentVo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentVo> commentList) {
		this.commentList = commentList;
	}
}
