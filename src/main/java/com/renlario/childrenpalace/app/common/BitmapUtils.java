/*
 * Returns a filtered, scaled copy of a bitmap at the given width and height.
 */
package com.renlario.childrenpalace.app.common;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * 缩放到指定宽高（得到新的图片，原图不变）
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
