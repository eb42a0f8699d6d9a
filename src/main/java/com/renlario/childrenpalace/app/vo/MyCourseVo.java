/*
 * Holds one course entry as plain text fields, each read and written through a getter and setter
 * pair with no checks or conversion.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A course the user takes.
 */
public class MyCourseVo implements Serializable {

	/**
	 * A fixed serialVersionUID lets Java serialization keep reading stored or passed instances
	 * after fields are added, with the new fields read as null.
	 */
	private static final long serialVersionUID = 1L;

	private String courseId;
	private String courseName;
	private String orgName;
	private String imgUrl;
	/**
	 * Price is kept as a String, so any arithmetic needs parsing first, and a null or non-numeric
	 * value passes through untouched.
	 */
	private String price;
	private String courseArrange;
	/**
	 * courseNum and courseTotal are separate Strings, and nothing here relates one to the other or
	 * checks their range.
	 */
	private String courseNum;
	private String courseTotal;
	/**
	 * begDate and endDate are plain Strings with no format or order enforced, so the end may come
	 * before the start.
	 */
	private String begDate;
	private String endDate;
	private String location;
	/**
	 * Like location, distance is a String that is stored as given and not computed here.
	 */
	private String distance;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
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

	public String getCourseArrange() {
		return courseArrange;
	}

	public void setCourseArrange(String courseArrange) {
		this.courseArrange = courseArrange;
	}

	public String getCourseNum() {
		return courseNum;
	}

	public void setCourseNum(String courseNum) {
		this.courseNum = courseNum;
	}

	public String getCourseTotal() {
		return courseTotal;
	}

	public void setCourseTotal(String courseTotal) {
		this.courseTotal = courseTotal;
	}

	public String getBegDate() {
		return begDate;
	}

	public void setBegDate(String begDate) {
		this.begDate = begDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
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
}
