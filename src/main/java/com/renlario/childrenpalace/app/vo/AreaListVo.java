/*
 * Groups two lists of MapVo entries, the full area list and a hot-area list, in one serializable
 * object. Both stay null until set, and the getters return the stored list references.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

public class AreaListVo implements Serializable{
	
	private static final long serialVersionUID = -1L;
	private List<MapVo> areaList;
	private List<MapVo> hotAreaList;
	
	public List<MapVo> getHotAreaList() {
		return hotAreaList;
	}
	public void setHotAreaList(List<MapVo> hotAreaList) {
		this.hotAreaList = hotAreaList;
	}
	public List<MapVo> getAreaList() {
		return areaList;
	}
	public void setAreaList(List<MapVo> areaList) {
		this.areaList = areaList;
	}

}
