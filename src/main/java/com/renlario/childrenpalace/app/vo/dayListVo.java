/*
 * Serializable record of two strings, schdate and evennum, which the afinal annotations map to the
 * SQLite table daylistvo.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "daylistvo")
public class dayListVo implements Serializable {

	private static final long serialVersionUID = -6176521693402936390L;

	@Id
	private String schdate;

	private String evennum;

	public String getEvennum() {
		return evennum;
	}

	public void setEvennum(String evennum) {
		this.evennum = evennum;
	}

	public String getSchdate() {
		return schdate;
	}

	public void setSchdate(String schdate) {
		this.schdate = schdate;
	}

}
