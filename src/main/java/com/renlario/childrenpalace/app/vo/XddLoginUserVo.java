/*
 * Holds the id, user name and password as three Strings set with no checks. Because the class is
 * Serializable, all three, password included, are written when an instance is serialized.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * The Xdd account to log in with.
 */
public class XddLoginUserVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String password;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
