/*
 * Holds one student's name, sex, class and picture address as five Strings set with no checks; any
 * may be null until set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A student of the Xdd account.
 */
public class XddStudentVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String stuName;
	/**
	 * sex is a String, so its values are compared as text.
	 */
	private String sex;
	/**
	 * clsId and clsName are set separately, and nothing keeps them matching.
	 */
	private String clsId;
	private String clsName;
	private String picUrl;

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getClsId() {
		return clsId;
	}

	public void setClsId(String clsId) {
		this.clsId = clsId;
	}

	public String getClsName() {
		return clsName;
	}

	public void setClsName(String clsName) {
		this.clsName = clsName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
