/*
 * Keeps a static map from image id to thumbnail URI, filled by put while the album is read and
 * looked up with a fallback to the image's own URI.
 */
package com.renlario.childrenpalace.app.photo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 相册照片的缩略图地址，按照片 id 保存
 */
public class ThumbnailsUtil {

	private static Map<Integer, String> thumbnails = new HashMap<Integer, String>();

	/**
	 * 读相册时记下照片的缩略图地址
	 */
	public static void put(int imageId, String thumbnailUri) {
		thumbnails.put(imageId, thumbnailUri);
	}

	/**
	 * 照片的缩略图地址；没有缩略图时为照片本身的地址 defaultUri
	 */
	public static String MapgetHashValue(int imageId, String defaultUri) {
		String uri = thumbnails.get(imageId);
		return uri == null ? defaultUri : uri;
	}
}
