/*
 * Serializable holder for the image URL of one photo posted to a play activity.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A photo posted to a play activity.
 */
public class ApplyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String applyImgUrl;

	public String getApplyImgUrl() {
		return applyImgUrl;
	}

	public void setApplyImgUrl(String applyImgUrl) {
		this.applyImgUrl = applyImgUrl;
	}
}
