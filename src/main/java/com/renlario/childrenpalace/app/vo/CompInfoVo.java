package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * An advert of the banner: an image (or a local drawable when imgUrl is empty) that opens url
 * when tapped; type "0" or empty opens a web page, "1" a goods detail.
 */
public class CompInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String advertType;
	private String type;
	private String imgUrl;
	private String url;
	private String msgTopic;
	private int resId;

	public CompInfoVo() {
	}

	/**
	 * A banner made on the device: the image url (or null), the link (or null) and the drawable
	 * shown when there is no image url.
	 */
	public CompInfoVo(String imgUrl, String url, int resId) {
		this.imgUrl = imgUrl;
		this.url = url;
		this.resId = resId;
	}

	public String getAdvertType() {
		return advertType;
	}

	public void setAdvertType(String advertType) {
		this.advertType = advertType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMsgTopic() {
		return msgTopic;
	}

	public void setMsgTopic(String msgTopic) {
		this.msgTopic = msgTopic;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
