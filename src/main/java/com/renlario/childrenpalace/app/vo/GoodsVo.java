/*
 * Carries one purchasable item as the server describes it: identity, type, name, image,
 * organisation and price, plus order, refund and course-hour details. It is a plain Serializable
 * bean with no ORM annotations, so it is never mapped to a local table here. Every field is a
 * String, including price and all the counts, and each getter returns its field unchanged, null
 * when it was never set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class GoodsVo implements Serializable{
	/**
	 * A fixed version of -1 means serialized forms are only accepted by a class that declares the
	 * same value.
	 */
	private static final long serialVersionUID = -1L;
	private String goodsId;
	private String goodsType;
	private String goodsName;
	private String imgUrl;
	private String orgName;
	/**
	 * Price is text, so formatting or arithmetic needs an explicit parse and a plan for null or
	 * malformed values.
	 */
	private String price;
	private String refundTag;
	private String classTag;
	
	private String orderStu;
	/**
	 * Both the order identifier and the refund number live on the item, so one instance describes
	 * one ordered item, not a bare catalogue entry.
	 */
	private String orderId;
	private String refundNum;
	//课程
	private String courseSchdule;//课程表时间
	/**
	 * Total and remaining course hours are separate strings; nothing here keeps remaining at or
	 * below total.
	 */
	private String courseTotal;//总课时
	private String courseNum;//剩余课时
	//已建好友圈的个数
	private String aboutNum;
	
	//老师ID
	private String teacherId;
	
	/**
	 * Returns the count as stored text, or null if the server omitted it.
	 */
	public String getAboutNum() {
		return aboutNum;
	}
	public void setAboutNum(String aboutNum) {
		this.aboutNum = aboutNum;
	}
	public String getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	public String getOrderStu() {
		return orderStu;
	}
	public void setOrderStu(String orderStu) {
		this.orderStu = orderStu;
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
	public String getCourseSchdule() {
		return courseSchdule;
	}
	public void setCourseSchdule(String courseSchdule) {
		this.courseSchdule = courseSchdule;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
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
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getRefundTag() {
		return refundTag;
	}
	public void setRefundTag(String refundTag) {
		this.refundTag = refundTag;
	}
	public String getClassTag() {
		return classTag;
	}
	public void setClassTag(String classTag) {
		this.classTag = classTag;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getRefundNum() {
		return refundNum;
	}
	public void setRefundNum(String refundNum) {
		this.refundNum = refundNum;
	}
	
}
