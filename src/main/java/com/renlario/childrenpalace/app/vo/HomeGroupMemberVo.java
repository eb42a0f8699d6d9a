/*
 * Holds one member of a home group: user id, nickname, group nickname, head url, sex, birthday,
 * role, ex and a check flag used for selection. All fields except the flag are strings stored as
 * given.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A member of a home group.
 */
public class HomeGroupMemberVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickName;
	/**
	 * Kept apart from nickName; the two fields are set independently and neither fills the other.
	 */
	private String groupNickName;
	private String headUrl;
	private String sex;
	private String birthday;
	/**
	 * Defaults to "0", so a member built without setRole still has a non-null role; setRole(null)
	 * clears it.
	 */
	private String role = "0";
	private String ex;
	/**
	 * Starts false, so a new member is unselected until setIscheck(true) runs.
	 */
	private boolean ischeck;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGroupNickName() {
		return groupNickName;
	}

	public void setGroupNickName(String groupNickName) {
		this.groupNickName = groupNickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getEx() {
		return ex;
	}

	public void setEx(String ex) {
		this.ex = ex;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
