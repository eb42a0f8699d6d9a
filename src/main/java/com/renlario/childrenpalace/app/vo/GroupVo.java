/*
 * Describes a group membership entry and is stored by the afinal ORM in the local "grouplist"
 * table. Identity rests only on the integer id: equals and hashCode both use it and ignore every
 * other field. clone gives a field-by-field copy, and priority is kept in memory only, excluded
 * from persistence.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "grouplist")
public class GroupVo implements Serializable, Cloneable {
	private static final long serialVersionUID = -7995518135105261193L;
	/**
	 * The int id is the primary key column named "id"; it also decides equality.
	 */
	@Id(column = "id")
	private int id;
	private String uid;
	private String groupid;
	private String groupname;
	private String groupdes;
	private String role;
	/**
	 * Transient to the ORM, so priority is lost when a row is reloaded from the table and reads as
	 * 0.
	 */
	@Transient
	private int priority;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGroupdes() {
		return groupdes;
	}

	public void setGroupdes(String groupdes) {
		this.groupdes = groupdes;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Derived from id alone, matching equals; for example id 5 gives 31 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a GroupVo even with the
		// same id.
		if (getClass() != obj.getClass())
			return false;
		GroupVo other = (GroupVo) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * Shallow copy; returns null only if super.clone throws.
	 */
	@Override
	public GroupVo clone() {

		// The copy takes every field, priority included; String fields are shared references,
		// which is harmless because strings cannot change.
		GroupVo vo = null;
		try {
			vo = (GroupVo) super.clone();
		} catch (CloneNotSupportedException e) {

			e.printStackTrace();
		}
		return vo;

	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

}
