/*
 * Groups two lists of HomeRoomList entries, one for home rooms and one for play rooms, returned
 * together from one response. Both lists read null until set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

public class LinkGroupVo implements Serializable {
	private static final long serialVersionUID = -6683500002437150035L;
	private List<HomeRoomList> homeRoomList;// 个人空间课程
	/**
	 * Uses the same element type as homeRoomList, so one adapter can render either list.
	 */
	private List<HomeRoomList> playRoomList;

	public List<HomeRoomList> getPlayRoomList() {
		return playRoomList;
	}

	public List<HomeRoomList> getHomeRoomList() {
		return homeRoomList;
	}

	public void setHomeRoomList(List<HomeRoomList> homeRoomList) {
		this.homeRoomList = homeRoomList;
	}

	public void setPlayRoomList(List<HomeRoomList> playRoomList) {
		this.playRoomList = playRoomList;
	}

}
