/*
 * Holds one photo's URL and id with its comment count, applause count and applause flag, all kept
 * as Strings with plain accessors, so callers parse or compare the text themselves.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class ActivityPhotoVo implements Serializable{
	

	private static final long serialVersionUID = 196331418814709441L;
	private String imgUrl;
	private String imgId;
	private String commentNum;
	private String applauseNum;
	/**
	 * Kept as text rather than a boolean; this class does not interpret it.
	 */
	private String isApplause;
	
	
	public String getIsApplause() {
		return isApplause;
	}
	public void setIsApplause(String isApplause) {
		this.isApplause = isApplause;
	}
	public String getApplauseNum() {
		return applauseNum;
	}
	public void setApplauseNum(String applauseNum) {
		this.applauseNum = applauseNum;
	}
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
