/*
 * Holds a teacher's name and avatar URL as two Strings, the short form listed in OrgVo's
 * teacherList.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A teacher shown on an organisation's summary.
 */
public class TeacherVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
