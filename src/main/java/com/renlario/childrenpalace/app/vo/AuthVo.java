package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A certification shown on an organisation or teacher summary.
 */
public class AuthVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
