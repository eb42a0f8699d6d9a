/*
 * Holds a card bag's coupon count, beans count and remaining sum as Strings, so callers parse them
 * when they need numbers. Any field never set is returned as null.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class CardBagVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String couponNum;
	private String beansNum;
	private String remainSum;

	public String getCouponNum() {
		return couponNum;
	}

	public void setCouponNum(String couponNum) {
		this.couponNum = couponNum;
	}

	public String getBeansNum() {
		return beansNum;
	}

	public void setBeansNum(String beansNum) {
		this.beansNum = beansNum;
	}

	public String getRemainSum() {
		return remainSum;
	}

	public void setRemainSum(String remainSum) {
		this.remainSum = remainSum;
	}

}
