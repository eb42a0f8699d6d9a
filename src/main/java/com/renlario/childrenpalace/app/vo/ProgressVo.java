/*
 * Describes a refund application's progress: its refund number, when it was applied for, and a
 * status string. All three are text and read null until set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class ProgressVo implements Serializable {
	private static final long serialVersionUID = -1L;
	private String refundNum;
	private String applyTime;
	private String status;

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getRefundNum() {
		return refundNum;
	}

	public void setRefundNum(String refundNum) {
		this.refundNum = refundNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
