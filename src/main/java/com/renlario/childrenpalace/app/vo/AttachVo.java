package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * An attachment of a post: a picture or a video (with its first frame).
 */
public class AttachVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String url;
	private String firstFrame;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFirstFrame() {
		return firstFrame;
	}

	public void setFirstFrame(String firstFrame) {
		this.firstFrame = firstFrame;
	}
}
