/*
 * Serializable holder for one member who joined an activity. It keeps the user id, nickname, sex,
 * avatar URL and a friend flag, all as text, behind plain getters and setters.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A member who joined an activity, as listed on the activity detail.
 */
public class ActivityJoinVo implements Serializable {

	/**
	 * An explicit version id, so Java serialization does not derive one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String imgUrl;
	/**
	 * The friend flag is text, not a boolean, so it is compared as a string.
	 */
	private String isFriend;
	private String nickName;
	private String userId;
	private String userSex;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}
}
