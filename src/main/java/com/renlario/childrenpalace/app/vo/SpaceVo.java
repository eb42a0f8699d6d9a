/*
 * Holds one post in the space: its id, the poster, the text, a place and distance, the publish
 * time, attachments, an applause flag, two counts and the comments.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A post in the moving space, with its attachments and comments.
 */
public class SpaceVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resId;
	private String nickName;
	private String headImgUrl;
	private String comment;
	private String addrName;
	/**
	 * distance is a String that is stored as given, not computed here from any coordinates.
	 */
	private String distance;
	private String publishTime;
	/**
	 * Both lists are stored and returned by reference and are null until set, so iterate over them
	 * only after a null check.
	 */
	private List<AttachVo> attachList;
	/**
	 * isApplause is an int flag and reads 0 until set.
	 */
	private int isApplause;
	/**
	 * commendsNum is an int, but commentsNum just below is a String, and the names differ by one
	 * letter, so check which one a change targets.
	 */
	private int commendsNum;
	private String commentsNum;
	private List<CommentVo> commentList;

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAddrName() {
		return addrName;
	}

	public void setAddrName(String addrName) {
		this.addrName = addrName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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

	public int getIsApplause() {
		return isApplause;
	}

	public void setIsApplause(int isApplause) {
		this.isApplause = isApplause;
	}

	public int getCommendsNum() {
		return commendsNum;
	}

	public void setCommendsNum(int commendsNum) {
		this.commendsNum = commendsNum;
	}

	public String getCommentsNum() {
		return commentsNum;
	}

	public void setCommentsNum(String commentsNum) {
		this.commentsNum = commentsNum;
	}

	public List<CommentVo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentVo> commentList) {
		this.commentList = commentList;
	}
}
