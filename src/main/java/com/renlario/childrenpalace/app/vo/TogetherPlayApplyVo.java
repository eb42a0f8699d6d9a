/*
 * Holds one notice row as plain fields. The afinal annotations tie it to a SQLite table, so each
 * non-transient field is read and written as a column by its name, and renaming a field changes
 * its column.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A sign-up notice for a play activity, kept in tb_paly with its read state.
 */
@Table(name = "tb_paly")
public class TogetherPlayApplyVo implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key of the table, so two notices with the same id map to one row.
	 */
	@Id
	private String id;
	private String nickName;
	private String headUrl;
	private String activityName;
	private String dateTime;
	/**
	 * The only int field: it is 0 until set, while the String fields are null until set.
	 */
	private int type;
	private String status;
	private String readStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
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
