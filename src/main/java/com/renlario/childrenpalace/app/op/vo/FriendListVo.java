package com.renlario.childrenpalace.app.op.vo;

import java.io.Serializable;

import com.renlario.childrenpalace.app.vo.MyFriendsVo;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Marks a user as a friend in the local store, keyed by the friend's uid, with the time the
 * friend list was saved. The friend's profile (a MyFriendsVo row with the same userId) is not
 * stored here: whoever reads this row sets it with setFriends.
 */
public class FriendListVo implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String uid;
	private String updateTime;
	@Transient
	private MyFriendsVo friends;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public MyFriendsVo getFriends() {
		return friends;
	}

	public void setFriends(MyFriendsVo friends) {
		this.friends = friends;
	}
}
