package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A WeChat pay order: the unified order's prepay id and the merchant's trade number.
 */
public class WeiXinPayVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String out_trade_no;
	private String prepayid;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}
}
