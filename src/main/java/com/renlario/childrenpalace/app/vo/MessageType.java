/*
 * Defines four integer codes for message content kinds and a helper that makes an id string from
 * the current time.
 */
package com.renlario.childrenpalace.app.vo;

/**
 * 消息内容类型统一定义
 */
public final class MessageType {

	/** 图片 */
	public static final int PICTURE = 1;
	/** 语音 */
	public static final int VOICE = 2;
	/** 文本 */
	public static final int TEXT = 3;
	/** 地图 */
	public static final int MAP = 4;

	/**
	 * 返回由时间戳生成的uid
	 * 
	 * @return
	 */
	public static String timeUid() {

		// Returns the current epoch time in milliseconds as a decimal string, so two calls in the
		// same millisecond return the same id.
		return System.currentTimeMillis() + "";
	}
}
