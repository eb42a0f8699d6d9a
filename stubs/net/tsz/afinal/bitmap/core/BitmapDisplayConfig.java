// Stand-in for afinal's net.tsz.afinal.bitmap.core.BitmapDisplayConfig (afinal is served by no
// registry): the default size FinalBitmap decodes pictures to.
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {
	private final int bitmapWidth;
	private final int bitmapHeight;

	public BitmapDisplayConfig(int bitmapWidth, int bitmapHeight) {
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}
}
