/*
 * Records a phone login on the device, with the saved password and three yes/no flags. The afinal
 * ORM keeps it in the "tb_loginusers" table keyed by phone number, so there is at most one row per
 * phone. The getters for the three String flags turn null into "0", so rows saved before the flags
 * were set read as off. The boolean isXdd has no such fallback and defaults to false.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 登录用户
 */
@Table(name = "tb_loginusers")
public class LoginUserVo implements Serializable {
	@Transient
	private static final long serialVersionUID = -1L;
	@Id
	private String phone; // 用户手机号
	private String password; // 密码
	private String isrememberpassword; // 是否记住密码 0 否 1 是 默认为0
	private String islast; // 是否最后登录 0 否 1 是 默认为0
	private String isauto; // 是否自动登录 0 否 1 是 默认为0
	/**
	 * A primitive boolean, so it reads false unless it is set; its accessors follow the is/set
	 * naming with the "is" prefix dropped from the setter.
	 */
	private boolean isXdd;

	public boolean isXdd() {
		return isXdd;
	}

	public void setXdd(boolean isXdd) {
		this.isXdd = isXdd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsrememberpassword() {
		// Returns "0" for null, so a check such as "1".equals(...) is the only test needed to
		// decide whether the option is on.
		return isrememberpassword == null ? "0" : isrememberpassword;
	}

	public void setIsrememberpassword(String isrememberpassword) {
		this.isrememberpassword = isrememberpassword;
	}

	public String getIslast() {
		// Same null-to-"0" fallback, so at most the rows explicitly saved with "1" count as last
		// used.
		return islast == null ? "0" : islast;
	}

	public void setIslast(String islast) {
		this.islast = islast;
	}

	public String getIsauto() {
		// Same fallback: an unset auto-login flag reads as "0", so it stays off.
		return isauto == null ? "0" : isauto;
	}

	public void setIsauto(String isauto) {
		this.isauto = isauto;
	}
}
