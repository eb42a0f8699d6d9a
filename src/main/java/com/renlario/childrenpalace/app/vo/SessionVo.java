package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A chat session row: the session and the friend, customer or group it is with. Two rows are
 * equal when they hold the same session (same session id), so a session that arrives again
 * replaces its row in the list.
 */
public class SessionVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private SessionList sessionList;
	private MyFriendsVo myFriendsVo;
	private CustomerVo customerVo;
	private GroupVo groupVo;

	public SessionList getSessionList() {
		return sessionList;
	}

	public void setSessionList(SessionList sessionList) {
		this.sessionList = sessionList;
	}

	public MyFriendsVo getMyFriendsVo() {
		return myFriendsVo;
	}

	public void setMyFriendsVo(MyFriendsVo myFriendsVo) {
		this.myFriendsVo = myFriendsVo;
	}

	public CustomerVo getCustomerVo() {
		return customerVo;
	}

	public void setCustomerVo(CustomerVo customerVo) {
		this.customerVo = customerVo;
	}

	public GroupVo getGroupVo() {
		return groupVo;
	}

	public void setGroupVo(GroupVo groupVo) {
		this.groupVo = groupVo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SessionVo) || sessionList == null) {
			return false;
		}
		SessionList other = ((SessionVo) o).sessionList;
		return other != null && other.getId() == sessionList.getId();
	}

	@Override
	public int hashCode() {
		return sessionList == null ? 0 : sessionList.getId();
	}
}
