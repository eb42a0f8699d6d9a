/*
 * Holds a chat user's profile as eleven string fields mapped by the afinal ORM, with uid as the
 * key column. All values are text, null until set, and stored exactly as given.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A chat user's profile, kept by the ORM and keyed by uid.
 */
public class CustomerVo implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String uid;
	private String name;
	private String head;
	private String sex;
	private String birthday;
	private String local;
	/**
	 * customertype, agent, vip and online are all strings, so any flag test on them compares text.
	 */
	private String customertype;
	private String agent;
	private String vip;
	private String online;
	private String headattest;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getCustomertype() {
		return customertype;
	}

	public void setCustomertype(String customertype) {
		this.customertype = customertype;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getHeadattest() {
		return headattest;
	}

	public void setHeadattest(String headattest) {
		this.headattest = headattest;
	}
}
