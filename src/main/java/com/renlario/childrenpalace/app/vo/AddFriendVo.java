/*
 * Friend request record that the afinal ORM stores in table tb_friend; the class is also
 * Serializable. It keeps the requester's id, nickname and avatar, a memo, the time, a numeric
 * type, a status and a separate read status.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A friend request notice, kept in tb_friend with its read state ("READ"/"UNREAD").
 */
@Table(name = "tb_friend")
public class AddFriendVo implements Serializable {

	/**
	 * Marked transient for the ORM so it is not mapped to a column.
	 */
	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	private String userId;
	private String nickName;
	private String headUrl;
	private String memo;
	private String dateTime;
	/**
	 * The kind of request is numeric, unlike the other fields, which are text.
	 */
	private int type;
	private String status;
	/**
	 * Read state, which the class comment gives as "READ" or "UNREAD"; it is kept apart from
	 * status.
	 */
	private String readStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}
}
