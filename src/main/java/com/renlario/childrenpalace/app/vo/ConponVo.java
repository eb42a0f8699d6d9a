/*
 * Holds one coupon as five strings (name, couponType, num, useCondition and time), each null until
 * set and kept exactly as given.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A coupon of the user.
 */
public class ConponVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String couponType;
	/**
	 * Kept as text, so any arithmetic on it needs parsing first, which fails on null or
	 * non-numeric values.
	 */
	private String num;
	private String useCondition;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUseCondition() {
		return useCondition;
	}

	public void setUseCondition(String useCondition) {
		this.useCondition = useCondition;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
