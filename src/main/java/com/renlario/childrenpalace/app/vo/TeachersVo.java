/*
 * Holds the full profile of one teacher: name, image, subtitle, sex, organisation, ratings and
 * counts, a description, a location, a collected flag, lists of credentials, honours, tags and
 * background images, and share and comment links. It carries OrgVo's location, flag, list and link
 * fields under the same names, and its getters and setters store and return values unchecked.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The summary of a teacher.
 */
public class TeachersVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String teacherName;
	private String imgUrl;
	private String subTitle;
	/**
	 * sex is a String, and no set of allowed values is enforced.
	 */
	private String sex;
	private String orgName;
	/**
	 * starLevel, goodRate, courseNum, studentNum and teacherHour are Strings, so sorting,
	 * averaging or a percentage display needs parsing, and a null or non-numeric value is not
	 * caught here.
	 */
	private String starLevel;
	private String goodRate;
	private String courseNum;
	private String studentNum;
	private String teacherHour;
	private String memo;
	private String addressName;
	/**
	 * lat and lng are Strings, so parse and null-check them before any map or distance use.
	 */
	private String lat;
	private String lng;
	/**
	 * isCollect is text, not a boolean, so callers compare its value as a String.
	 */
	private String isCollect;
	/**
	 * The lists are stored and returned by reference and are null until set.
	 */
	private List<AuthVo> authList;
	private List<HonorVo> honorList;
	private List<TagVo> tagList;
	/**
	 * backImgUrl is a List of URLs, while imgUrl is a single String.
	 */
	private List<String> backImgUrl;
	/**
	 * The three link fields are plain Strings with no validation.
	 */
	private String shareUrl;
	private String commentUrl;
	private String pubCommentUrl;

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}

	public String getGoodRate() {
		return goodRate;
	}

	public void setGoodRate(String goodRate) {
		this.goodRate = goodRate;
	}

	public String getCourseNum() {
		return courseNum;
	}

	public void setCourseNum(String courseNum) {
		this.courseNum = courseNum;
	}

	public String getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(String studentNum) {
		this.studentNum = studentNum;
	}

	public String getTeacherHour() {
		return teacherHour;
	}

	public void setTeacherHour(String teacherHour) {
		this.teacherHour = teacherHour;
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

	public List<String> getBackImgUrl() {
		return backImgUrl;
	}

	public void setBackImgUrl(List<String> backImgUrl) {
		this.backImgUrl = backImgUrl;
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
