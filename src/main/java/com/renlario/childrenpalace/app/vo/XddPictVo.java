/*
 * Serializable holder for a single attachment URL string, with one getter and one setter.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class XddPictVo implements Serializable {

	private static final long serialVersionUID = -1L;

	private String atachUrl;

	public String getAtachUrl() {
		return atachUrl;
	}

	public void setAtachUrl(String atachUrl) {
		this.atachUrl = atachUrl;
	}

}
