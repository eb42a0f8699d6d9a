/*
 * Describes a home group when it is first loaded: the group's name and nickname, its member list,
 * and whether the current device owns the group. All values are kept as given, so the list and the
 * strings read null until they are set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

public class HomeGroupInitVo implements Serializable {
	private static final long serialVersionUID = -1L;
	private String name;
	private String groupNickName;
	/**
	 * The list reference is stored as passed, so changes made through either reference are visible
	 * through the other.
	 */
	private List<HomeGroupMemberVo> memberList;
	private String isOwner;// 0-副机 1-主机

	/**
	 * Returns the flag as text; callers compare it with "0" or "1" and must handle null.
	 */
	public String getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupNickName() {
		return groupNickName;
	}

	public void setGroupNickName(String groupNickName) {
		this.groupNickName = groupNickName;
	}

	public List<HomeGroupMemberVo> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<HomeGroupMemberVo> memberList) {
		this.memberList = memberList;
	}
}
