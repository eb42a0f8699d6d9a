/*
 * Holds a consult URL, an online URL and a phone number in one serializable object.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class ConsultVo implements Serializable {

	private static final long serialVersionUID = -1L;
	private String consultUrl;
	private String tel;
	private String onlineUrl;
	

	public String getOnlineUrl() {
		return onlineUrl;
	}

	public void setOnlineUrl(String onlineUrl) {
		this.onlineUrl = onlineUrl;
	}

	public String getTel() {
		// A null phone number returns a fixed placeholder string rather than null; an empty string
		// is returned unchanged.
		return tel==null?"000-000-0000":tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getConsultUrl() {
		return consultUrl;
	}

	public void setConsultUrl(String consultUrl) {
		this.consultUrl = consultUrl;
	}

}
