/*
 * Shows a styled prompt dialog with a message and up to two buttons, both hidden until an add
 * method shows them. The remove methods only hide a button and keep its listener and text.
 */
package com.renlario.childrenpalace.app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

/**
 * 提示对话框：一段提示文字，加上可选的“确定”与“取消”按钮（两个按钮在 add 之前都不显示）
 */
public class PromptDialog extends Dialog {
	private TextView txtMessage;
	private Button btnConfirm;
	private Button btnCannel;

	public PromptDialog(Context context) {
		super(context, R.style.DialogPrompt);
		setContentView(R.layout.dialog_prompt);
		txtMessage = (TextView) findViewById(R.id.dialog_prompt_message);
		btnConfirm = (Button) findViewById(R.id.dialog_prompt_confirm);
		btnCannel = (Button) findViewById(R.id.dialog_prompt_cannel);
		// Both buttons start hidden, so a dialog with no add calls shows only the message.
		btnConfirm.setVisibility(View.GONE);
		btnCannel.setVisibility(View.GONE);
	}

	public void setMessage(int resId) {
		txtMessage.setText(resId);
	}

	public void setMessage(String message) {
		txtMessage.setText(message);
	}

	public void addConfirm(View.OnClickListener listener) {
		btnConfirm.setOnClickListener(listener);
		btnConfirm.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示取消按钮，点击时关闭对话框
	 */
	public void addCannel() {
		addCannel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() closes the dialog and also fires any cancel listener set on it.
				cancel();
			}
		});
	}

	public void addCannel(View.OnClickListener listener) {
		btnCannel.setOnClickListener(listener);
		btnCannel.setVisibility(View.VISIBLE);
	}

	public void removeConfirm() {
		btnConfirm.setVisibility(View.GONE);
	}

	public void removeCannel() {
		btnCannel.setVisibility(View.GONE);
	}

	public void setConfirmText(String text) {
		btnConfirm.setText(text);
	}

	public void setCannelText(String text) {
		btnCannel.setText(text);
	}
}
