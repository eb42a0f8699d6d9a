/*
 * Holds one selectable friend: user id, nickname and image url as strings, plus a boolean check
 * flag that records the selection state.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A friend offered for selection when inviting to a group.
 */
public class FriendInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickName;
	private String imgUrl;
	/**
	 * Starts false, so a newly built friend is unselected until setIscheck(true) runs; the flag is
	 * independent of the other fields.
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
