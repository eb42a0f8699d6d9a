/*
 * Holds one collected item as fifteen strings covering ids, type, title, image, price, location
 * and distance, time arrangement, state, counts and a message. The type string tells items apart,
 * and this class holds the same fields for every type. Each field starts null and is stored as
 * given.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * An item the user collected.
 */
public class MyCollectionVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * orgId is kept beside id as a separate value.
	 */
	private String orgId;
	/**
	 * Nothing here restricts type to known values; any string is stored.
	 */
	private String type;
	private String title;
	private String imgUrl;
	private String price;
	private String location;
	private String distance;
	private String timeArrange;
	private String state;
	/**
	 * applyNum and total are text, so checking whether places remain means parsing both: for
	 * example, 18 of 20 leaves 2.
	 */
	private String applyNum;
	private String total;
	private String commentNum;
	/**
	 * commentNum and visitorsNum are counts held as text, parsed only by callers that need
	 * numbers.
	 */
	private String visitorsNum;
	/**
	 * The message is stored and returned unchanged.
	 */
	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getTimeArrange() {
		return timeArrange;
	}

	public void setTimeArrange(String timeArrange) {
		this.timeArrange = timeArrange;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getVisitorsNum() {
		return visitorsNum;
	}

	public void setVisitorsNum(String visitorsNum) {
		this.visitorsNum = visitorsNum;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
