/*
 * Holds the full detail of one play activity, each field a String behind a getter and setter pair:
 * ids for the activity, its room and its creator, a cover image, a tag, a date-time, a place with
 * coordinates, a description, two flags and a share link.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * The detail of a play activity.
 */
public class PlayDetialVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * roomId is separate from id, so the activity and its room are addressed by different keys.
	 */
	private String roomId;
	private String createUid;
	private String coverImgUrl;
	private String tagName;
	/**
	 * dateTime is a single String, so the date and time are not split or checked here.
	 */
	private String dateTime;
	private String addressName;
	/**
	 * lat and lng are Strings and must be parsed before any map or distance use.
	 */
	private String lat;
	private String lng;
	private String memo;
	/**
	 * isJoin and isNeedTel are String flags, compared as text rather than as booleans.
	 */
	private String isJoin;
	private String isNeedTel;
	private String shareUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getCreateUid() {
		return createUid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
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

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}

	public String getIsNeedTel() {
		return isNeedTel;
	}

	public void setIsNeedTel(String isNeedTel) {
		this.isNeedTel = isNeedTel;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
