/*
 * Carries the detail of one course as twenty-one string fields. They cover the goods id and name,
 * picture, price and its description, counts, time, teaching and teacher fields, sex, memo,
 * address with lat and lng, a collect flag and three urls. Every field is text and stays null
 * until its setter runs. The setters store values unchanged, with no checks.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * The detail of a course.
 */
public class CourseVo implements Serializable {

	/**
	 * Kept fixed so serialized copies still load after compatible changes, with any new fields
	 * left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String goodsName;
	private String imgUrl;
	/**
	 * Text, not a number: compare or sum it only after parsing, which fails on null or malformed
	 * text.
	 */
	private String price;
	private String priceDesc;
	/**
	 * classNum and pkgNum are counts stored as strings; a caller that needs numbers must parse
	 * them.
	 */
	private String classNum;
	private String pkgNum;
	private String courseTime;
	private String teachType;
	private String teachWay;
	private String teacherName;
	private String teacherMemo;
	private String sex;
	private String memo;
	private String addressName;
	/**
	 * lat and lng are separate strings. A map position needs both parsed, and either may be null
	 * when unset.
	 */
	private String lat;
	private String lng;
	/**
	 * The flag is kept as a string rather than a boolean, so callers compare its text.
	 */
	private String isCollect;
	/**
	 * The three urls are stored as given; nothing here checks their form.
	 */
	private String shareUrl;
	private String commentUrl;
	private String pubCommentUrl;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

	public String getClassNum() {
		return classNum;
	}

	public void setClassNum(String classNum) {
		this.classNum = classNum;
	}

	public String getPkgNum() {
		return pkgNum;
	}

	public void setPkgNum(String pkgNum) {
		this.pkgNum = pkgNum;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}

	public String getTeachType() {
		return teachType;
	}

	public void setTeachType(String teachType) {
		this.teachType = teachType;
	}

	public String getTeachWay() {
		return teachWay;
	}

	public void setTeachWay(String teachWay) {
		this.teachWay = teachWay;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherMemo() {
		return teacherMemo;
	}

	public void setTeacherMemo(String teacherMemo) {
		this.teacherMemo = teacherMemo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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
