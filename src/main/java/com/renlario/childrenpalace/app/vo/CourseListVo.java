package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * One entry of a course list (goods/courseInfoList): the course id, name, picture, price and time.
 */
public class CourseListVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String goodsId;
	private String goodsName;
	private String imgUrl;
	private String price;
	private String courseTime;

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

	public String getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}
}
