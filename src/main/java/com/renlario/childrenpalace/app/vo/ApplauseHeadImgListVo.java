package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * The head image of one user who applauded a photo.
 */
public class ApplauseHeadImgListVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String headUrl;

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
