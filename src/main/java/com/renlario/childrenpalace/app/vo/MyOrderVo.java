/*
 * Holds one order's identifiers, time and amount as text, together with the list of goods it
 * contains.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * An order of the user with its goods.
 */
public class MyOrderVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mainOrderId;
	private String orderNo;
	private String orderTime;
	/**
	 * amount is a String, so the caller must parse it before computing totals, and nothing here
	 * checks it against the goods.
	 */
	private String amount;
	private String alipayrenmsgurl;
	/**
	 * The list reference is stored and returned as is, so a change made through either side alters
	 * this order's goods, and the field is null until it is set.
	 */
	private List<GoodsVo> goodsList;

	public String getMainOrderId() {
		return mainOrderId;
	}

	public void setMainOrderId(String mainOrderId) {
		this.mainOrderId = mainOrderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAlipayrenmsgurl() {
		return alipayrenmsgurl;
	}

	public void setAlipayrenmsgurl(String alipayrenmsgurl) {
		this.alipayrenmsgurl = alipayrenmsgurl;
	}

	public List<GoodsVo> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsVo> goodsList) {
		this.goodsList = goodsList;
	}
}
