/*
 * Holds one cart item: id, goods name, image, price, classHour, address and an invalidFlag, each a
 * string that starts null.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * An item of the shopping cart.
 */
public class MyCarVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String goodsName;
	private String imgUrl;
	/**
	 * Price is text. A cart total needs each value parsed: for example "12.5" plus "7.5" gives
	 * 20.0, and null or malformed text makes parsing fail.
	 */
	private String price;
	private String classHour;
	private String addressName;
	/**
	 * A string flag, so callers compare its text.
	 */
	private String invalidFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getClassHour() {
		return classHour;
	}

	public void setClassHour(String classHour) {
		this.classHour = classHour;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getInvalidFlag() {
		return invalidFlag;
	}

	public void setInvalidFlag(String invalidFlag) {
		this.invalidFlag = invalidFlag;
	}
}
