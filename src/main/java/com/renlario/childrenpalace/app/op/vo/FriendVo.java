package com.renlario.childrenpalace.app.op.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A friend request the user sent, kept by the ORM and keyed by the other user's uid: the other
 * user's head and name, the request's status (e.g. "等待验证"), the verify message and the read
 * state ("READ"/"UNREAD").
 */
public class FriendVo implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String uid;
	private String head;
	private String name;
	private String status;
	private String memo;
	private String readStatus;

	public FriendVo() {
	}

	public FriendVo(String uid, String head, String name, String status, String memo, String readStatus) {
		this.uid = uid;
		this.head = head;
		this.name = name;
		this.status = status;
		this.memo = memo;
		this.readStatus = readStatus;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}
}
