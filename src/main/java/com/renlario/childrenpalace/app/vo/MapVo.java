/*
 * Holds one area as a code, name, areaSpell, lat, lng and an isOpen string, all text that starts
 * null.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * An area (city) with its code and position.
 */
public class MapVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areaCode;
	private String areaName;
	/**
	 * Kept beside areaName as a separate string; nothing here derives one from the other.
	 */
	private String areaSpell;
	/**
	 * The coordinates are text; a map position needs both lat and lng parsed.
	 */
	private String lat;
	private String lng;
	/**
	 * A string flag, compared as text.
	 */
	private String isOpen;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaSpell() {
		return areaSpell;
	}

	public void setAreaSpell(String areaSpell) {
		this.areaSpell = areaSpell;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}
}
