/*
 * Holds one photo comment as Strings: the author's nickname and avatar, the text and the publish
 * time.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A comment on a photo.
 */
public class PhotoCommentListVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nickName;
	private String imgUrl;
	private String content;
	/**
	 * publishTime is kept as text, so ordering comments by time needs parsing first.
	 */
	private String publishTime;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
}
