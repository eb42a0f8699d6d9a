/*
 * Holds one interest group entry as ten strings: id, name, image, arrangement, state, location,
 * distance, price, applyNum and total. Each starts null and is stored as given.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * An interest group the user joined.
 */
public class InterGroupVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String interId;
	private String interName;
	private String imgUrl;
	private String interArrange;
	private String interState;
	private String location;
	/**
	 * Kept as text; sorting by distance numerically needs parsing first.
	 */
	private String distance;
	private String price;
	/**
	 * applyNum and total are both strings. Showing them as a ratio such as 3/20 needs no parsing,
	 * but comparing them does, and parsing fails on null or non-numeric text.
	 */
	private String applyNum;
	private String total;

	public String getInterId() {
		return interId;
	}

	public void setInterId(String interId) {
		this.interId = interId;
	}

	public String getInterName() {
		return interName;
	}

	public void setInterName(String interName) {
		this.interName = interName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getInterArrange() {
		return interArrange;
	}

	public void setInterArrange(String interArrange) {
		this.interArrange = interArrange;
	}

	public String getInterState() {
		return interState;
	}

	public void setInterState(String interState) {
		this.interState = interState;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(String applyNum) {
		this.applyNum = applyNum;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
