package com.renlario.childrenpalace.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

/**
 * 等待框：转圈加一行提示文字
 */
public class ProgressDialogActivity extends Dialog {

	private TextView txtMessage;

	public ProgressDialogActivity(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.progress_dialog);
		txtMessage = (TextView) findViewById(R.id.id_tv_loadingmsg);
	}

	public void setMessage(String message) {
		txtMessage.setText(message);
	}
}
