/*
 * Holds one room offered in a list with a check flag: id, roomId, name, desc and imgUrl as
 * strings, plus a boolean selection state.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A room offered for linking.
 */
public class HomeRoomList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * roomId is kept beside id; the two are separate values and neither is derived from the other.
	 */
	private String roomId;
	private String name;
	private String desc;
	private String imgUrl;
	/**
	 * Starts false, so every new entry is unchecked until setIscheck(true) runs.
	 */
	private boolean ischeck;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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
