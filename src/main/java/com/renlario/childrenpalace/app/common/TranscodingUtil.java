/*
 * Turns URL-encoded text from the server back into plain text using UTF-8, and returns the input
 * unchanged if decoding fails.
 */
package com.renlario.childrenpalace.app.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 服务器内容解码
 */
public class TranscodingUtil {

	/**
	 * URL 解码（UTF-8）得到原文（如 JSON 文本）；不是合法的编码时原样返回
	 */
	public static String showData(String data) {
		try {
			return URLDecoder.decode(data, "utf-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// A '%' that is not followed by two hex digits makes URLDecoder throw
			// IllegalArgumentException, and that case also ends here.
			return data;
		}
	}
}
