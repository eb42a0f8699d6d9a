/*
 * Pairs a code with its value as two strings; both start null, and the setters store any value,
 * null and empty included.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A setting as a code and its value.
 */
public class CodeValueVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
