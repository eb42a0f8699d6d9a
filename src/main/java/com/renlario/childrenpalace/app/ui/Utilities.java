/*
 * Makes random UUID strings with the hyphens removed.
 */
package com.renlario.childrenpalace.app.ui;

import java.util.UUID;

public class Utilities {

	/** 不带横线的随机 UUID，用作录音文件名 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
