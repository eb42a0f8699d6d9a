/*
 * Holds the server's version answer as four Strings set with no checks; comparing versions is left
 * to the caller.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * The newest app version offered by the server.
 */
public class VersionVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * versionNo and newVersion are both Strings, so a numeric comparison needs parsing first; a
	 * text comparison puts "10" before "9".
	 */
	private String versionNo;
	private String newVersion;
	private String url;
	private String memo;

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
