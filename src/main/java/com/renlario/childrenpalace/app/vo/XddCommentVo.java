/*
 * Holds one comment as six String fields set with no checks, so any of them may be null.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A comment on a growth record.
 */
public class XddCommentVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String loginName;
	private String nickName;
	/**
	 * opuid and opnickname are a second id and nickname pair beside uid and nickName, and either
	 * pair may be left null.
	 */
	private String opuid;
	private String opnickname;
	/**
	 * The comment text, kept as given with no trimming or length limit.
	 */
	private String comContents;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOpuid() {
		return opuid;
	}

	public void setOpuid(String opuid) {
		this.opuid = opuid;
	}

	public String getOpnickname() {
		return opnickname;
	}

	public void setOpnickname(String opnickname) {
		this.opnickname = opnickname;
	}

	public String getComContents() {
		return comContents;
	}

	public void setComContents(String comContents) {
		this.comContents = comContents;
	}
}
