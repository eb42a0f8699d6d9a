/*
 * Holds one play activity in the short form a list shows: id, name, image, tag, date-time, address
 * and members.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A play activity in the list.
 */
public class PlayListVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String imgUrl;
	private String tagName;
	private String dateTime;
	/**
	 * address is a single String, unlike PlayDetialVo, which carries a place name with separate
	 * coordinates.
	 */
	private String address;
	/**
	 * members is a String, so a count taken from it needs parsing, and a null value is not
	 * replaced here.
	 */
	private String members;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}
}
