package com.renlario.childrenpalace.app.widget;

import android.content.Context;

/**
 * Emoji resources of the Gensee chat widgets (ChatEditText, MyTextViewEx). The Gensee SDK here is
 * a plain stand-in (stubs/com/gensee): its widgets show chat text as plain text and have no emoji
 * table to load, so there is nothing to set up.
 */
public class ChatResource {

	public static void initChatResource(Context context) {
	}
}
