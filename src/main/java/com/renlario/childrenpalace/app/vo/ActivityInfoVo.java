/*
 * Carries all data for one activity as Strings, serializable so activityFragment can receive it
 * from its arguments under "data". Numbers, flags, coordinates and the participant list stay as
 * text here, and each reader parses them where it uses them: deadTime as a long, price as a
 * BigDecimal, lat and lng as doubles and partInList as a JSON array. The getters and setters do no
 * checks or conversion, so a missing value stays null.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class ActivityInfoVo implements Serializable {

	private static final long serialVersionUID = -8971176035686986020L;
	private String activityRequire;
	private String activityTime;
	private String addressName;
	private String backImgUrl;
	private String commentNum;
	/**
	 * Loaded as given into the first WebView of activityFragment, with JavaScript enabled.
	 */
	private String commentUrl;
	private String contentImgUrl;
	private String id;
	private String isNeedCheck;
	/**
	 * Passed as a string extra to CircleListActivity, together with isDownload.
	 */
	private String isUpload;
	/**
	 * activityFragment parses this and lng with Double.parseDouble when lat, lng and addressName
	 * are all non-empty.
	 */
	private String lat;
	private String lng;
	private String memo;
	/**
	 * Shown as is inside the sign-up count text.
	 */
	private String partInNum;
	/**
	 * Decimal text; activityFragment rounds it to two places only to choose between a paid and a
	 * free label, then displays this original text.
	 */
	private String price;
	private String title;
	private String commentList;
	private String isDownload;
	private String joinType;
	/**
	 * Loaded into the second WebView of activityFragment.
	 */
	private String contentUrl;
	private String isCollect;
	/**
	 * Parsed as a long count of remaining seconds. At zero or below the activity shows as
	 * finished; when parsing fails, the countdown is left untouched.
	 */
	private String deadTime;
	/**
	 * A JSON array of ActivityJoinVo; empty text or "[]" means no participant strip is built.
	 */
	private String partInList;
	private String pubCommentUrl;
	private String shareUrl;
	private String state;
	public String getJoinType() {
		return joinType;
	}
	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public String getCommentList() {
		return commentList;
	}
	public void setCommentList(String commentList) {
		this.commentList = commentList;
	}
	public String getIsNeedCheck() {
		return isNeedCheck;
	}
	public void setIsNeedCheck(String isNeedCheck) {
		this.isNeedCheck = isNeedCheck;
	}
	public String getActivityRequire() {
		return activityRequire;
	}
	public void setActivityRequire(String activityRequire) {
		this.activityRequire = activityRequire;
	}
	public String getActivityTime() {
		return activityTime;
	}
	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}
	public String getAddressName() {
		return addressName;
	}
	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}
	public String getBackImgUrl() {
		return backImgUrl;
	}
	public void setBackImgUrl(String backImgUrl) {
		this.backImgUrl = backImgUrl;
	}
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public String getCommentUrl() {
		return commentUrl;
	}
	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}
	public String getContentImgUrl() {
		return contentImgUrl;
	}
	public void setContentImgUrl(String contentImgUrl) {
		this.contentImgUrl = contentImgUrl;
	}
	public String getDeadTime() {
		return deadTime;
	}
	public void setDeadTime(String deadTime) {
		this.deadTime = deadTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIsCollect() {
		return isCollect;
	}
	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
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
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getPartInList() {
		return partInList;
	}
	public void setPartInList(String partInList) {
		this.partInList = partInList;
	}
	public String getPartInNum() {
		return partInNum;
	}
	public void setPartInNum(String partInNum) {
		this.partInNum = partInNum;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPubCommentUrl() {
		return pubCommentUrl;
	}
	public void setPubCommentUrl(String pubCommentUrl) {
		this.pubCommentUrl = pubCommentUrl;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsUpload() {
		return isUpload;
	}
	public void setIsUpload(String isUpload) {
		this.isUpload = isUpload;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getIsDownload() {
		return isDownload;
	}
	public void setIsDownload(String isDownload) {
		this.isDownload = isDownload;
	}


}
