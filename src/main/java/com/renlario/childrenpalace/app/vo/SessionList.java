/*
 * Holds one chat session row for the afinal ORM: its key, the peer id, the last message text, an
 * unread count and two timestamps.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A chat session, kept in the session table; fuid is the friend's id or "room@conference".
 */
@Table(name = "session")
public class SessionList implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * SessionVo compares and hashes rows by this id, so two sessions whose id was never set both
	 * read 0 and count as the same session.
	 */
	@Id
	private int id;
	private String fuid;
	private String lastContent;
	/**
	 * notReadNum is an int, and no lower bound is enforced here.
	 */
	private int notReadNum;
	/**
	 * createTime and updateTime are longs, and this class does not fix their unit.
	 */
	private long createTime;
	private long updateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public int getNotReadNum() {
		return notReadNum;
	}

	public void setNotReadNum(int notReadNum) {
		this.notReadNum = notReadNum;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
