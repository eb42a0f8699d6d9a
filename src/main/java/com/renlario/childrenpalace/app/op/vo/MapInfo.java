package com.renlario.childrenpalace.app.op.vo;

import java.io.Serializable;

import com.alibaba.fastjson.JSON;

/**
 * A place sent in a map message (type 4): its address, city and position (lat and lon as decimal
 * text). The message content holds it as JSON.
 */
public class MapInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ctiy;
	private String addr;
	private String lat;
	private String lon;

	/**
	 * The message content for a place.
	 */
	public static String getInfo(MapInfo mapInfo) {
		return JSON.toJSONString(mapInfo);
	}

	/**
	 * The place in a message content made by {@link #getInfo(MapInfo)}; null when the content
	 * holds none.
	 */
	public static MapInfo getInfo(String content) {
		try {
			return JSON.parseObject(content, MapInfo.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getCtiy() {
		return ctiy;
	}

	public void setCtiy(String ctiy) {
		this.ctiy = ctiy;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
