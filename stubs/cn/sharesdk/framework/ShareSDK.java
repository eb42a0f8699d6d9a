// Stand-in for ShareSDK (cn.sharesdk.*), served by no registry. A plain stand-in, not rebuilt:
// nothing is ever shared; starting, stopping and the timeouts do nothing, and getPlatform gives a
// Platform whose share reports an error.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK() {
	}

	public static void stopSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
