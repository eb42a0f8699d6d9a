/*
 * Wraps the universal-image-loader singleton. checkImageLoader reports whether it has been
 * initialised, and disPlay builds fresh options on each call and hands the URI and target to it.
 */
package com.renlario.childrenpalace.app.photo.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * universal-image-loader 的显示入口
 */
public class UniversalImageLoadTool {

	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}

	/**
	 * 加载中、地址为空与失败时都显示 defaultRes
	 */
	public static void disPlay(String uri, ImageAware imageAware, int defaultRes) {
		// RGB_565 stores two bytes per pixel and drops alpha; memory and disk caching are both on.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(uri, imageAware, options);
	}
}
