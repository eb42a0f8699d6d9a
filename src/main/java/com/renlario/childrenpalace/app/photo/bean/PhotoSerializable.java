/*
 * Wraps a photo list in one Serializable object so it fits putSerializable; the list is held, not
 * copied.
 */
package com.renlario.childrenpalace.app.photo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 照片列表，放进 Bundle 传给 PhotoFragment
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
