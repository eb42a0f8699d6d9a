/*
 * Holds what a page shows about one organisation: titles, images, ratings and counts, a
 * description, a location, a collected flag, lists of credentials, honours, tags and teachers, and
 * links for sharing and comments. Each field has a getter and setter pair with no checks, and the
 * list fields hand out the stored list itself.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The summary of an organisation.
 */
public class OrgVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String subTitle;
	private String logoImgUrl;
	/**
	 * backImgUrl is a List of image URLs, while logoImgUrl is a single String.
	 */
	private List<String> backImgUrl;
	/**
	 * starLevel, commentNum and scanNum are Strings, so sorting or arithmetic on them needs
	 * parsing, and a null or non-numeric value is not caught here.
	 */
	private String starLevel;
	private String commentNum;
	private String scanNum;
	private String memo;
	private String addressName;
	/**
	 * lat and lng are Strings, so any map or distance use must parse them and handle null.
	 */
	private String lat;
	private String lng;
	/**
	 * isCollect is a String flag, not a boolean, so callers compare its text.
	 */
	private String isCollect;
	/**
	 * The four lists are stored and returned by reference and stay null until set, so a caller
	 * must check for null before iterating.
	 */
	private List<AuthVo> authList;
	private List<HonorVo> honorList;
	private List<TagVo> tagList;
	private List<TeacherVo> teacherList;
	/**
	 * The three URL fields are plain Strings stored without validation.
	 */
	private String shareUrl;
	private String commentUrl;
	private String pubCommentUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getLogoImgUrl() {
		return logoImgUrl;
	}

	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}

	public List<String> getBackImgUrl() {
		return backImgUrl;
	}

	public void setBackImgUrl(List<String> backImgUrl) {
		this.backImgUrl = backImgUrl;
	}

	public String getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getScanNum() {
		return scanNum;
	}

	public void setScanNum(String scanNum) {
		this.scanNum = scanNum;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public List<AuthVo> getAuthList() {
		return authList;
	}

	public void setAuthList(List<AuthVo> authList) {
		this.authList = authList;
	}

	public List<HonorVo> getHonorList() {
		return honorList;
	}

	public void setHonorList(List<HonorVo> honorList) {
		this.honorList = honorList;
	}

	public List<TagVo> getTagList() {
		return tagList;
	}

	public void setTagList(List<TagVo> tagList) {
		this.tagList = tagList;
	}

	public List<TeacherVo> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<TeacherVo> teacherList) {
		this.teacherList = teacherList;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getCommentUrl() {
		return commentUrl;
	}

	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}

	public String getPubCommentUrl() {
		return pubCommentUrl;
	}

	public void setPubCommentUrl(String pubCommentUrl) {
		this.pubCommentUrl = pubCommentUrl;
	}
}
