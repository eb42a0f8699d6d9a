/*
 * Holds one user found by search: id, login name, nickname, avatar and whether they are already a
 * friend.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A user found by search.
 */
public class SearchUserVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike MyFriendsVo, userId carries no ORM key annotation here.
	 */
	private String userId;
	private String userName;
	private String nickName;
	private String imgUrl;
	/**
	 * isFriends is a String flag, so callers compare its text, and nothing here maps it to a
	 * boolean.
	 */
	private String isFriends;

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

	public String getIsFriends() {
		return isFriends;
	}

	public void setIsFriends(String isFriends) {
		this.isFriends = isFriends;
	}
}
