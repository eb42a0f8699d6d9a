/*
 * Wraps a single list of CourseListVo in a serializable object. The list is null until set, and
 * the getter returns the same reference.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

public class CoursesVo implements Serializable{
	private static final long serialVersionUID = -1L;
	private List<CourseListVo> courseList;
	
	public List<CourseListVo> getCourseList() {
		return courseList;
	}
	public void setCourseList(List<CourseListVo> courseList) {
		this.courseList = courseList;
	}
}
