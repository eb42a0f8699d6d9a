/*
 * Holds one signed-up member as an order id, a name and a signFlag string, plus a boolean check
 * flag for selection.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A member who signed up, as checked in by QR code.
 */
public class JoinMemberVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;
	private String name;
	private String signFlag;
	/**
	 * Starts false; it is local selection state, set separately from signFlag.
	 */
	private boolean ischeck;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(String signFlag) {
		this.signFlag = signFlag;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
