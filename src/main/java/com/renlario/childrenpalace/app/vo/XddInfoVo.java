/*
 * Holds the account's login name, name and head image address as three Strings set with no checks;
 * any may be null until set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * The bound Xdd account.
 */
public class XddInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String loginName;
	private String name;
	/**
	 * Kept as given; no address format is checked.
	 */
	private String head_url;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}
}
