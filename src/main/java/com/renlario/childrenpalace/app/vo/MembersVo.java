/*
 * Holds one member for display as a nickname, head image url, age and desc, all strings that start
 * null.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A member shown on a group's member page.
 */
public class MembersVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nickName;
	private String headImgUrl;
	/**
	 * age is text, so an age of 7 is held as "7", and any arithmetic needs parsing first.
	 */
	private String age;
	private String desc;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
