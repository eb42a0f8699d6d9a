/*
 * Holds what is needed to enter a live room: the record and room ids, the name, the type, images,
 * an online count, a domin value, a livingid and an attendee token, plus a share link.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The data to enter a live room.
 */
public class RoomInitVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String roomId;
	private String name;
	private String type;
	/**
	 * imgUrl is a List of Strings here, not a single URL, and the stored list is returned by
	 * reference and is null until set.
	 */
	private List<String> imgUrl;
	/**
	 * online is a String, not a number.
	 */
	private String online;
	private String domin;
	private String livingid;
	/**
	 * attendeetoken is plain text and is serialized along with the rest of the object, since it is
	 * not marked transient.
	 */
	private String attendeetoken;
	private String shareUrl;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(List<String> imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getDomin() {
		return domin;
	}

	public void setDomin(String domin) {
		this.domin = domin;
	}

	public String getLivingid() {
		return livingid;
	}

	public void setLivingid(String livingid) {
		this.livingid = livingid;
	}

	public String getAttendeetoken() {
		return attendeetoken;
	}

	public void setAttendeetoken(String attendeetoken) {
		this.attendeetoken = attendeetoken;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
