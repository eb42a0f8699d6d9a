/*
 * Sets up the shared Universal Image Loader once, unless UniversalImageLoadTool.checkImageLoader
 * reports it is ready. Disk-cache files get MD5 names in the app cache directory and expire after
 * fifteen days. Tasks run newest-first, and the memory cache keeps one size per image.
 */
package com.renlario.childrenpalace.app.photo.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
 
	/**
	 * Maximum file age in seconds for LimitedAgeDiscCache: 15 × 24 × 60 × 60 = 1,296,000, or
	 * fifteen days.
	 */
	private static final long discCacheLimitTime = 15 * 24 * 60 * 60;
 
	public static void checkImageLoaderConfiguration(Context context) {
		
		if(!UniversalImageLoadTool.checkImageLoader()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration
					.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(
							new LimitedAgeDiscCache(StorageUtils
									.getCacheDirectory(context),
									new Md5FileNameGenerator(),
									discCacheLimitTime)).tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();

			// Applies the built configuration to the process-wide ImageLoader singleton.
			ImageLoader.getInstance().init(config);
		}
		
	}
}
