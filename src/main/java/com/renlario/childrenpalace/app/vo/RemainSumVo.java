/*
 * Holds one balance record as Strings: a serial number, the card number, a type name, the top-up
 * method, the change amount and the time.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * One record of the balance (top-up or spending).
 */
public class RemainSumVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serialNumber;
	private String cardNo;
	private String typeName;
	private String topUpMethod;
	/**
	 * changeNum is text, so the caller must parse its sign and value, and nothing here checks it.
	 */
	private String changeNum;
	private String time;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTopUpMethod() {
		return topUpMethod;
	}

	public void setTopUpMethod(String topUpMethod) {
		this.topUpMethod = topUpMethod;
	}

	public String getChangeNum() {
		return changeNum;
	}

	public void setChangeNum(String changeNum) {
		this.changeNum = changeNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
