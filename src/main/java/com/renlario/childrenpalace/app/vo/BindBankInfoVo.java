/*
 * Holds one bound bank card as four text values: an id, the card number, the bank name and a bank
 * url. Each is null until its setter runs and is stored exactly as given.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A bank card bound to the user's account.
 */
public class BindBankInfoVo implements Serializable {

	/**
	 * Kept fixed so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String cardnoId;
	private String cardno;
	private String bankName;
	private String bankUrl;

	public String getCardnoId() {
		return cardnoId;
	}

	public void setCardnoId(String cardnoId) {
		this.cardnoId = cardnoId;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankUrl() {
		return bankUrl;
	}

	public void setBankUrl(String bankUrl) {
		this.bankUrl = bankUrl;
	}
}
