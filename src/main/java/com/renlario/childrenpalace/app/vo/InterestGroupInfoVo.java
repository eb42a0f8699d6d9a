/*
 * Carries the detail of one interest group. It has text fields for titles, logo, rating and
 * counts, contact, address and position, flags and urls. It also holds a list of background image
 * urls and a list of HonorVo entries. Every field is null until set, and the list getters hand
 * back the stored list itself.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of an interest group.
 */
public class InterestGroupInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String subTitle;
	private String logoImgUrl;
	/**
	 * setBackImgUrl keeps the caller's list reference, so later changes to that list show through
	 * this object and through getBackImgUrl.
	 */
	private List<String> backImgUrl;
	/**
	 * starLevel is text; drawing stars from it needs parsing, which fails on null or non-numeric
	 * values.
	 */
	private String starLevel;
	private String commentNum;
	private String partInNum;
	private String memo;
	private String linkMan;
	/**
	 * tel is kept as text, so leading zeros and symbols survive unchanged.
	 */
	private String tel;
	private String addressName;
	private String lat;
	private String lng;
	private String isCollect;
	/**
	 * isCollect and isNeedCheck are string flags, so callers compare their text instead of testing
	 * a boolean.
	 */
	private String isNeedCheck;
	/**
	 * Null when never set. Callers that iterate it must check for null first, since null and an
	 * empty list are different states here.
	 */
	private List<HonorVo> honorList;
	/**
	 * The three urls are stored as given, with no check of their form.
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

	public String getPartInNum() {
		return partInNum;
	}

	public void setPartInNum(String partInNum) {
		this.partInNum = partInNum;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public String getIsNeedCheck() {
		return isNeedCheck;
	}

	public void setIsNeedCheck(String isNeedCheck) {
		this.isNeedCheck = isNeedCheck;
	}

	public List<HonorVo> getHonorList() {
		return honorList;
	}

	public void setHonorList(List<HonorVo> honorList) {
		this.honorList = honorList;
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
