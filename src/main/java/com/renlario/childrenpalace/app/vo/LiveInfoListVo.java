/*
 * Holds one entry of a broadcast list as sixteen strings. They run from id, name, image, type, tag
 * and state to memo, address, distance, date text, freeTime, authority, domin, livingid,
 * attendeeToken and shareUrl. Each starts null, and the setters store any value, including null
 * and empty.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A live or recorded broadcast in the list.
 */
public class LiveInfoListVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String imgUrl;
	/**
	 * type, tag and state are text codes; nothing here limits which values they may take.
	 */
	private String type;
	private String tag;
	private String state;
	private String memo;
	private String address;
	private String distance;
	/**
	 * dateStr and freeTime are kept as text, so any time arithmetic needs parsing first.
	 */
	private String dateStr;
	private String freeTime;
	private String authority;
	/**
	 * domin, livingid and attendeeToken are stored and returned unchanged, as plain strings.
	 */
	private String domin;
	private String livingid;
	/**
	 * A plain, non-transient field, so serializing this object writes it out along with the rest.
	 */
	private String attendeeToken;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(String freeTime) {
		this.freeTime = freeTime;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getDomin() {
		return domin;
	}

	public void setDomin(String domin) {
		this.domin = domin;
	}

	public String getLivingid() {
		return livingid;
	}

	public void setLivingid(String livingid) {
		this.livingid = livingid;
	}

	public String getAttendeeToken() {
		return attendeeToken;
	}

	public void setAttendeeToken(String attendeeToken) {
		this.attendeeToken = attendeeToken;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
