/*
 * Shows the given text in a long-duration toast through one static call that needs a context.
 */
package com.renlario.childrenpalace.app.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showLongTime(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
