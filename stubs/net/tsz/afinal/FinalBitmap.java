// Stand-in for afinal's net.tsz.afinal.FinalBitmap (afinal is served by no registry): it hands the
// loading on to universal-image-loader (initialised with its defaults if nothing has yet). A
// bitmap put with addBitmapToCache is shown at once by display for the same key; the memory cache
// is the image loader's.
package net.tsz.afinal;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FinalBitmap {
	private final Context context;
	private final FinalBitmapConfig config = new FinalBitmapConfig();
	private int loadingImage;
	private int loadFailImage;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
		int side = context.getResources().getDisplayMetrics().widthPixels / 4;
		config.defaultDisplayConfig = new BitmapDisplayConfig(side, side);
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** The drawable shown while a picture loads (for the app's FinalFactory). */
	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/** The drawable shown when a picture fails to load (for the app's FinalFactory). */
	public FinalBitmap configLoadfailImage(int resId) {
		loadFailImage = resId;
		return this;
	}

	public void display(ImageView imageView, String uri) {
		show(imageView, uri, options().showImageOnLoading(loadingImage).showImageOnFail(loadFailImage));
	}

	public void display(ImageView imageView, String uri, Bitmap loadingBitmap, Bitmap loadFailBitmap) {
		DisplayImageOptions.Builder options = options();
		if (loadingBitmap != null) {
			options.showImageOnLoading(new BitmapDrawable(context.getResources(), loadingBitmap));
		}
		if (loadFailBitmap != null) {
			options.showImageOnFail(new BitmapDrawable(context.getResources(), loadFailBitmap));
		}
		show(imageView, uri, options);
	}

	/** Shows the drawable resId while loading and when the picture fails to load. */
	public void displayEx(ImageView imageView, String uri, int resId) {
		show(imageView, uri, options().showImageOnLoading(resId).showImageOnFail(resId).showImageForEmptyUri(resId));
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memoryCache().put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return key == null ? null : memoryCache().get(key);
	}

	/** Forgets the picture of key, in memory and on disk. */
	public void clearCache(String key) {
		if (key == null) {
			return;
		}
		MemoryCacheUtil.removeFromCache(key, memoryCache());
		DiscCacheUtil.removeFromCache(key, loader().getDiscCache());
	}

	public void clearMemoryCache() {
		loader().clearMemoryCache();
	}

	/** Nothing to do: the image loader writes its disk cache as it goes. */
	public void flushCache() {
	}

	public void onPause() {
		loader().pause();
	}

	public void onResume() {
		loader().resume();
	}

	public FinalBitmapConfig getConfig() {
		return config;
	}

	public static class FinalBitmapConfig {
		public BitmapDisplayConfig defaultDisplayConfig;
	}

	private void show(ImageView imageView, String uri, DisplayImageOptions.Builder options) {
		Bitmap cached = getBitmapFromMemoryCache(uri);
		if (cached != null) {
			loader().cancelDisplayTask(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		loader().displayImage(uri, imageView, options.build());
	}

	private static DisplayImageOptions.Builder options() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true);
	}

	private MemoryCacheAware<String, Bitmap> memoryCache() {
		return loader().getMemoryCache();
	}

	private ImageLoader loader() {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (ImageLoader.class) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context));
			}
		}
		return loader;
	}
}
