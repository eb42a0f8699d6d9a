/*
 * Holds a friend's identity and contact fields for the afinal SQLite ORM, which reads and writes
 * them through the getter and setter pairs.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A friend of the user, kept by the ORM and keyed by userId.
 */
public class MyFriendsVo implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String userId;
	private String userName;
	private String nickName;
	private String imgUrl;
	private String phoneNum;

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
