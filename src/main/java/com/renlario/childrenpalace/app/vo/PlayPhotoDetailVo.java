/*
 * Holds the detail of one shared photo: its id and URL, the publish time, whether the owner has
 * liked it, like and comment counts, and the lists of likers' head images and comments. All scalar
 * fields are strings. The counts are stored separately from the two lists, and nothing here keeps
 * a count in step with its list's size. Each getter returns its field as stored, null when never
 * set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 晒宝宝详情
 */
public class PlayPhotoDetailVo implements Serializable {
	private static final long serialVersionUID = 8173892532228529384L;
	private String photoId;// WenhouPhoto表主键
	private String isApplause;// 主人自己是否点赞 0=没点过 1=点过
	/**
	 * Held as text, so callers parse it before incrementing after a like and must allow for null.
	 */
	private String applauseNum;// 点赞数
	private String commentNum;// 讨论数
	private String photoUrl;// 照片地址
	private String publishTime;// 发布时间
	/**
	 * Kept as passed, so callers must check for null before iterating.
	 */
	private List<ApplauseHeadImgListVo> applauseHeadImgList;
	/**
	 * Like the head image list, this is the caller's reference and may be null; the comment count
	 * is a separate field.
	 */
	private List<PhotoCommentListVo> commentList;

	public List<ApplauseHeadImgListVo> getApplauseHeadImgList() {
		return applauseHeadImgList;
	}

	/**
	 * Replaces the whole list reference, so later changes to the passed list are visible through
	 * this object.
	 */
	public void setApplauseHeadImgList(
			List<ApplauseHeadImgListVo> applauseHeadImgList) {
		this.applauseHeadImgList = applauseHeadImgList;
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

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getIsApplause() {
		return isApplause;
	}

	public void setIsApplause(String isApplause) {
		this.isApplause = isApplause;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public List<PhotoCommentListVo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<PhotoCommentListVo> commentList) {
		this.commentList = commentList;
	}

}
