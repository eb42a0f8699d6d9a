/*
 * Holds one schedule event row, with its order, course, student, teacher and location fields. The
 * afinal SQLite annotations map it to a local table, and the class is also Serializable so it can
 * be passed whole between components. Every field is a String except iscourse, so dates, counts,
 * coordinates and flags reach callers as text that they must parse themselves. The student and
 * teacher getters never return null and fall back to "0" instead, while every other getter returns
 * its field unchanged.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * The afinal ORM stores instances in the table named "evenvo" and builds one column from each
 * non-transient field.
 */
@Table(name = "evenvo")
public class EvenVo implements Serializable {
	@Transient
	private static final long serialVersionUID = 7905155471801738421L;
	/**
	 * The String _id is the primary key, so a save with an _id that already exists collides with
	 * the stored row.
	 */
	@Id
	private String _id;
	private String evenType;
	private String evenName;
	private String evenTime;
	private String isfinish;
	private String orderDetId;
	private String orderId;
	private String courseHour;
	private String stu_id;
	private String teach_id;
	private String operator;
	private String isconfirm;

	/**
	 * Kept as a String, so any numeric use needs parsing by the caller.
	 */
	private String percent;// 完成度

	private String stuCourseId;
	private String memo;
	private String teachWay;
	private String lesson_location;
	private String longitude;
	private String latitude;
	private String courseId;
	/**
	 * A primitive int, so an unset value reads as 0, not null like the String fields.
	 */
	private int iscourse;// 是否约课

	public String getIsconfirm() {
		return isconfirm;
	}

	public void setIsconfirm(String isconfirm) {
		this.isconfirm = isconfirm;
	}

	public int getIscourse() {
		return iscourse;
	}

	public void setIscourse(int iscourse) {
		this.iscourse = iscourse;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * A null student id is reported as "0", so callers can compare or parse it without a null
	 * check; the stored field itself stays null.
	 */
	public String getStu_id() {
		return stu_id == null ? "0" : stu_id;
	}

	public void setStu_id(String stu_id) {
		this.stu_id = stu_id;
	}

	/**
	 * Same null-to-"0" fallback as getStu_id, applied to the teacher id.
	 */
	public String getTeach_id() {
		return teach_id == null ? "0" : teach_id;
	}

	public void setTeach_id(String teach_id) {
		this.teach_id = teach_id;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getStuCourseId() {
		return stuCourseId;
	}

	public void setStuCourseId(String stuCourseId) {
		this.stuCourseId = stuCourseId;
	}

	public String getTeachWay() {
		return teachWay;
	}

	public void setTeachWay(String teachWay) {
		this.teachWay = teachWay;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getEvenType() {
		return evenType;
	}

	public void setEvenType(String evenType) {
		this.evenType = evenType;
	}

	public String getEvenName() {
		return evenName;
	}

	public void setEvenName(String evenName) {
		this.evenName = evenName;
	}

	public String getEvenTime() {
		return evenTime;
	}

	public void setEvenTime(String evenTime) {
		this.evenTime = evenTime;
	}

	public String getIsfinish() {
		return isfinish;
	}

	public void setIsfinish(String isfinish) {
		this.isfinish = isfinish;
	}

	public String getOrderDetId() {
		return orderDetId;
	}

	public void setOrderDetId(String orderDetId) {
		this.orderDetId = orderDetId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCourseHour() {
		return courseHour;
	}

	public void setCourseHour(String courseHour) {
		this.courseHour = courseHour;
	}


	public String getLesson_location() {
		return lesson_location;
	}

	public void setLesson_location(String lesson_location) {
		this.lesson_location = lesson_location;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
