package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A WeChat pay order: the unified order's prepay id and nonce, and the merchant's trade number.
 */
public class WeiXinPayVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String out_trade_no;
	private String prepay_id;
	private String nonce_str;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}
}
