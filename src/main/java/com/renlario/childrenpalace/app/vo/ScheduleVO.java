package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A schedule entry of the calendar.
 */
public class ScheduleVO implements Serializable {

	private static final long serialVersionUID = 1L;
}
