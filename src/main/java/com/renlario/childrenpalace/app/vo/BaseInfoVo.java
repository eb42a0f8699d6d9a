/*
 * Serializable list entry shared by several kinds of item, which are told apart by type. It
 * carries display text, an image, a price, a distance and tips, the ids of an organisation and of
 * goods, and a nested AddressVo.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * An entry of the home and info lists (a course, an activity, an organisation...) with its
 * address.
 */
public class BaseInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field that tells the kinds of entry apart; the other fields are shared by all
	 * kinds.
	 */
	private String type;
	private String title;
	private String subTitle;
	private String imgUrl;
	private String brief;
	/**
	 * Price and distance are kept as display text, not numbers.
	 */
	private String price;
	private String sex;
	private String distance;
	private String tips;
	private String orgId;
	private String goodInfoId;
	/**
	 * The nested address; null until set.
	 */
	private AddressVo address;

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

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getGoodInfoId() {
		return goodInfoId;
	}

	public void setGoodInfoId(String goodInfoId) {
		this.goodInfoId = goodInfoId;
	}

	public AddressVo getAddress() {
		return address;
	}

	public void setAddress(AddressVo address) {
		this.address = address;
	}

	/**
	 * The address: its name and position (lat and lng as decimal text).
	 */
	public static class AddressVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;
		/**
		 * Latitude and longitude are decimal text, so map code must parse them before use, e.g.
		 * "39.9" to 39.9.
		 */
		private String lat;
		private String lng;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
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
	}
}
