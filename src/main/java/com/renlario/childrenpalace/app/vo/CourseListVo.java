package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * One entry of a course list (goods/courseInfoList): the course id, title, subtitle, picture and price, as the catalog lists give them.
 */
public class CourseListVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String goodInfoId;
	private String title;
	private String subTitle;
	private String imgUrl;
	private String price;

	public String getGoodInfoId() {
		return goodInfoId;
	}

	public void setGoodInfoId(String goodInfoId) {
		this.goodInfoId = goodInfoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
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
}
