/*
 * A Dialog that uses the dialog_model layout. Its title view and content LinearLayout are looked
 * up once in the constructor, and subclasses then fill them through setTitle and addChildView from
 * the baseInit hook.
 */
package com.renlario.childrenpalace.app.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

/**
 * 带标题的对话框，内容区是竖排的 LinearLayout；子类在 baseInit 中设置标题并加入内容
 */
public class DialogModel extends Dialog {

	private TextView txtTitle;
	private LinearLayout layoutContent;

	public DialogModel(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_model);
		txtTitle = (TextView) findViewById(R.id.dialog_model_title);
		layoutContent = (LinearLayout) findViewById(R.id.dialog_model_content);
		// baseInit runs last, after both views are found, so an override can use them. Field
		// initializers declared in a subclass have not run yet at this point.
		baseInit();
	}

	protected void baseInit() {
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title goes into the layout's own TextView, not the window title.
		txtTitle.setText(title);
	}

	public void addChildView(View view, LinearLayout.LayoutParams params) {
		layoutContent.addView(view, params);
	}
}
