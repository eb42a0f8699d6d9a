// Stand-in for afinal's net.tsz.afinal.utils.Utils (afinal is served by no registry): only the
// external cache directory the app asks for.
package net.tsz.afinal.utils;

import java.io.File;

import android.content.Context;

public class Utils {
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
