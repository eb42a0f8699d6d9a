/*
 * Plain serializable data holder for a signed-in user: account fields, profile, VIP and link
 * fields, eight CodeValueVo settings and a list of XddStudentVo. Callers fill it through setters
 * and read it through getters; a few getters substitute defaults instead of returning null. The
 * userId and isrememberpassword getters fall back to "0", getNickName falls back to trueName, and
 * every CodeValueVo getter lazily creates and stores an empty instance. No method reads another
 * field except getNickName.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

public class UserInfoVo implements Serializable {

	/**
	 * A fixed serialVersionUID lets Java serialization read instances written earlier, as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 3915914401478077952L;

	private String userId;
	private String password;
	private String phone;
	/**
	 * Kept as a string flag; getIsrememberpassword reports "0" while it is null.
	 */
	private String isrememberpassword;
	private String type;
	private String trueName;
	private String nickName;
	private String headUrl;
	private String tel;
	private String identity;

	private String vipLevel;
	private String vipLevelName;
	private String qRCodeUrl;
	private String inviteUrl;

	/**
	 * The bean accessors are isXdd and setXdd, so bean-style tools see the property as "xdd".
	 */
	private boolean isXdd;

	/**
	 * None of the CodeValueVo fields is set at construction; their getters create one on first
	 * read, so only the setters can leave a null in place.
	 */
	private CodeValueVo schedule_notice;
	private CodeValueVo sys_notice;
	private CodeValueVo infor_notice;
	
	private CodeValueVo join_activity_share;
	/**
	 * A separate field from foucus_avtivity_share below, with its own getter and setter.
	 */
	private CodeValueVo foucus_activity_share;
	private CodeValueVo join_group_share;
	private CodeValueVo foucus_avtivity_share;
	private CodeValueVo join_course_share;

	/**
	 * Has no default; the getter returns whatever the setter stored, null included.
	 */
	private List<XddStudentVo> xddStudentVos;

	
	public boolean isXdd() {
		return isXdd;
	}

	public void setXdd(boolean isXdd) {
		this.isXdd = isXdd;
	}

	/**
	 * Unset means "0": a fresh instance returns "0", while setUserId("") returns "" because only
	 * null is replaced.
	 */
	public String getUserId() {
		return userId == null ? "0" : userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsrememberpassword() {
		return isrememberpassword == null ? "0" : isrememberpassword;
	}

	public void setIsrememberpassword(String isrememberpassword) {
		this.isrememberpassword = isrememberpassword;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Falls back only on null: nickName null and trueName "Li" gives "Li", nickName "" gives "",
	 * and both null gives null.
	 */
	public String getNickName() {
		return nickName == null ? trueName : nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getVipLevelName() {
		return vipLevelName;
	}

	public void setVipLevelName(String vipLevelName) {
		this.vipLevelName = vipLevelName;
	}

	/**
	 * The accessor names capitalise the field's leading letter, so the property reads as
	 * QRCodeUrl.
	 */
	public String getQRCodeUrl() {
		return qRCodeUrl;
	}

	public void setQRCodeUrl(String qRCodeUrl) {
		this.qRCodeUrl = qRCodeUrl;
	}

	public String getInviteUrl() {
		return inviteUrl;
	}

	public void setInviteUrl(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}

	/**
	 * The first call stores a new CodeValueVo, and later calls return that same object, so edits
	 * made through the returned value stay in this VO. Passing null to the setter makes the next
	 * read create a fresh, empty one.
	 */
	public CodeValueVo getSchedule_notice() {
		if(schedule_notice == null){
			schedule_notice = new CodeValueVo();
		}
		return schedule_notice;
	}

	public void setSchedule_notice(CodeValueVo schedule_notice) {
		this.schedule_notice = schedule_notice;
	}

	public CodeValueVo getSys_notice() {
		if(sys_notice == null){
			sys_notice = new CodeValueVo();
		}
		return sys_notice;
	}

	public void setSys_notice(CodeValueVo sys_notice) {
		this.sys_notice = sys_notice;
	}

	public CodeValueVo getInfor_notice() {
		if(infor_notice == null){
			infor_notice = new CodeValueVo();
		}
		return infor_notice;
	}

	public void setInfor_notice(CodeValueVo infor_notice) {
		this.infor_notice = infor_notice;
	}

	public CodeValueVo getJoin_activity_share() {
		if(join_activity_share == null){
			join_activity_share = new CodeValueVo();
		}
		return join_activity_share;
	}

	public void setJoin_activity_share(CodeValueVo join_activity_share) {
		this.join_activity_share = join_activity_share;
	}

	public CodeValueVo getFoucus_activity_share() {
		if(foucus_activity_share == null){
			foucus_activity_share = new CodeValueVo();
		}
		return foucus_activity_share;
	}

	public void setFoucus_activity_share(CodeValueVo foucus_activity_share) {
		this.foucus_activity_share = foucus_activity_share;
	}

	public CodeValueVo getJoin_group_share() {
		if(join_group_share == null){
			join_group_share = new CodeValueVo();
		}
		return join_group_share;
	}

	public void setJoin_group_share(CodeValueVo join_group_share) {
		this.join_group_share = join_group_share;
	}

	public CodeValueVo getFoucus_avtivity_share() {
		if(foucus_avtivity_share == null){
			foucus_avtivity_share = new CodeValueVo();
		}
		return foucus_avtivity_share;
	}

	public void setFoucus_avtivity_share(CodeValueVo foucus_avtivity_share) {
		this.foucus_avtivity_share = foucus_avtivity_share;
	}

	public CodeValueVo getJoin_course_share() {
		if(join_course_share == null){
			join_course_share = new CodeValueVo();
		}
		return join_course_share;
	}

	public void setJoin_course_share(CodeValueVo join_course_share) {
		this.join_course_share = join_course_share;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes to it show up here.
	 */
	public List<XddStudentVo> getXddStudentVos() {
		return xddStudentVos;
	}

	public void setXddStudentVos(List<XddStudentVo> xddStudentVos) {
		this.xddStudentVos = xddStudentVos;
	}

}
