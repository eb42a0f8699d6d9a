/*
 * Serializable post in a topic. It holds the author's nickname and avatar, the publish time and
 * text, a list of image URLs, and the viewer's applause flag. It also holds the applause, comment
 * and share counts as text and its comments as CommentListVo entries. The getters return the
 * stored lists themselves, so a caller that edits them changes the post.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A post in a topic, with its images, counts and comments.
 */
public class ArticleVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String nickName;
	private String headUrl;
	private String publishTime;
	private String content;
	/**
	 * One URL per image; null until set.
	 */
	private List<String> imgUrl;
	/**
	 * The applause flag is text, so it is compared as a string rather than tested as a boolean.
	 */
	private String isApplause;
	/**
	 * The counts are text, so arithmetic on them needs parsing first, e.g. "12" to 12 before
	 * adding one.
	 */
	private String artApplauseNum;
	private String artCommentNum;
	private String artShareNum;
	/**
	 * The comments shown with the post; null until set.
	 */
	private List<CommentListVo> commentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(List<String> imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getIsApplause() {
		return isApplause;
	}

	public void setIsApplause(String isApplause) {
		this.isApplause = isApplause;
	}

	public String getArtApplauseNum() {
		return artApplauseNum;
	}

	public void setArtApplauseNum(String artApplauseNum) {
		this.artApplauseNum = artApplauseNum;
	}

	public String getArtCommentNum() {
		return artCommentNum;
	}

	public void setArtCommentNum(String artCommentNum) {
		this.artCommentNum = artCommentNum;
	}

	public String getArtShareNum() {
		return artShareNum;
	}

	public void setArtShareNum(String artShareNum) {
		this.artShareNum = artShareNum;
	}

	public List<CommentListVo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentListVo> commentList) {
		this.commentList = commentList;
	}
}
