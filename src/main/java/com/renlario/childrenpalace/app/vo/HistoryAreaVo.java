/*
 * Stores a previously chosen area as a row of tb_historyareas through the afinal ORM. Rows are
 * keyed by areaCode and also hold the name, lat, lng and an isLast string.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * An area the user chose before, kept in tb_historyareas; isLast is "1" for the current one.
 */
@Table(name = "tb_historyareas")
public class HistoryAreaVo implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * areaCode is the primary key, so choosing the same area again refers to the same row rather
	 * than adding a second one.
	 */
	@Id
	private String areaCode;
	private String areaName;
	/**
	 * lat and lng are kept as text columns; whoever needs a number parses them.
	 */
	private String lat;
	private String lng;
	private String isLast;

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

	public String getIsLast() {
		return isLast;
	}

	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}
}
