/*
 * Bundles a user's coupon list with three separate counters for expired, used and valid coupons.
 * The counters are strings stored apart from the list, and nothing here recomputes or checks them
 * against it.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

public class MyCouponVo implements Serializable {
	private static final long serialVersionUID = -1363681882021790839L;
	/**
	 * The element type is ConponVo; the list reference is kept as passed and reads null until set.
	 */
	private List<ConponVo> couponList;
	private String pastNum;
	private String useNum;
	private String validNum;

	public List<ConponVo> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<ConponVo> couponList) {
		this.couponList = couponList;
	}

	public String getPastNum() {
		return pastNum;
	}

	public void setPastNum(String pastNum) {
		this.pastNum = pastNum;
	}

	public String getUseNum() {
		return useNum;
	}

	public void setUseNum(String useNum) {
		this.useNum = useNum;
	}

	public String getValidNum() {
		return validNum;
	}

	public void setValidNum(String validNum) {
		this.validNum = validNum;
	}
}
