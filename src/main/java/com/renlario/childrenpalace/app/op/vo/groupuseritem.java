/*
 * A plain bean stored by the afinal ORM, with one row per member of one group: the group name, the
 * member's userjid, display name, face image and an integer role, with getters and setters only.
 */
package com.renlario.childrenpalace.app.op.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A member of a chat group (groupid is the room name), kept by the ORM with a generated id.
 */
public class groupuseritem implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private int id;
	/**
	 * Several rows share one groupid, one per member, so id, not groupid, keeps them apart.
	 */
	private String groupid;
	private String userjid;
	private String username;
	private String userface;
	private int role;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getUserjid() {
		return userjid;
	}

	public void setUserjid(String userjid) {
		this.userjid = userjid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
