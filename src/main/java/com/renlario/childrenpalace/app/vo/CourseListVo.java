package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * One entry of a course list.
 */
public class CourseListVo implements Serializable {

	private static final long serialVersionUID = 1L;
}
