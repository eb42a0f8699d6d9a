/*
 * Wraps a single MapVo under "location", for responses where the location is nested one level
 * down; the getter returns null until it is set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

public class GpsAreaVo implements Serializable {
	private static final long serialVersionUID = -1L;
	private MapVo location;

	public MapVo getLocation() {
		return location;
	}

	public void setLocation(MapVo location) {
		this.location = location;
	}
}
