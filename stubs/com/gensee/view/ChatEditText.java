// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so this is a plain
// EditText: the chat and rich text are both its plain text, and an avatar goes in as its text.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChatEditText extends EditText {
	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getChatText() {
		return getText().toString();
	}

	public String getRichText() {
		return getText().toString();
	}

	/** Inserts the avatar's text at the cursor. */
	public void insertAvatar(String avatar, int resId) {
		int start = Math.max(Math.min(getSelectionStart(), getSelectionEnd()), 0);
		int end = Math.max(Math.max(getSelectionStart(), getSelectionEnd()), 0);
		getText().replace(start, end, avatar);
	}
}
