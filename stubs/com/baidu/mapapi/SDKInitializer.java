// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (served by no registry): a
// plain stand-in; no Baidu map class is used, so there is nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
