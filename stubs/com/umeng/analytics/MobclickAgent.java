// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (served by no registry): a plain
// stand-in that records and sends nothing.
package com.umeng.analytics;

public class MobclickAgent {
	public static void onProfileSignIn(String userId) {
	}
}
