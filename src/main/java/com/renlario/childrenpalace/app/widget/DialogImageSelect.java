package com.renlario.childrenpalace.app.widget;

import android.content.Context;
import android.widget.Button;

import com.renlario.childrenpalace.app.control.DialogMultSelect;

/**
 * Asks where a photo comes from: the camera or the local albums. The caller sets the buttons'
 * click listeners, before or after show().
 */
public class DialogImageSelect extends DialogMultSelect {

	public DialogImageSelect(Context context) {
		super(context, new String[] { "拍照", "从相册选择" });
	}

	public Button getBtnCamera() {
		return getBtnButton(0);
	}

	public Button getBtnLocalImage() {
		return getBtnButton(1);
	}
}
