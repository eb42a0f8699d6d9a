/*
 * Builds a full-screen, focusable popup with a transparent background from call_consult_dialog. It
 * shows the phone number as its title, plus two caller-labelled buttons that share the caller's
 * listener, which must tell them apart by view id. A touch listener on the whole content closes
 * the popup when a finger lifts outside the pop_layout box.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

/**
 * 电话咨询弹窗：显示要拨打的号码，左按钮（R.id.left_text）拨打，右按钮（R.id.right_text）取消，
 * 两个按钮的点击都交给调用者的 itemsOnClick；点对话框外面关闭
 */
public class CallConsultPopupWindow extends PopupWindow {

	public CallConsultPopupWindow(Activity context, View.OnClickListener itemsOnClick, String tel,
			String leftText, String rightText) {
		final View menuView = LayoutInflater.from(context).inflate(R.layout.call_consult_dialog, null);
		((TextView) menuView.findViewById(R.id.title_text)).setText(tel);
		TextView left = (TextView) menuView.findViewById(R.id.left_text);
		TextView right = (TextView) menuView.findViewById(R.id.right_text);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(itemsOnClick);
		right.setOnClickListener(itemsOnClick);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A non-null background drawable lets the popup react to outside touches and the back key
		// on older Android versions.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The box is looked up on each touch event, and its bounds are compared with event
				// coordinates relative to menuView.
				View box = menuView.findViewById(R.id.pop_layout);
				if (event.getAction() == MotionEvent.ACTION_UP
						&& (event.getX() < box.getLeft() || event.getX() > box.getRight()
								|| event.getY() < box.getTop() || event.getY() > box.getBottom())) {
					dismiss();
				}
				// Consumes every touch that child views do not take, so taps inside the box but
				// off the buttons do nothing.
				return true;
			}
		});
	}
}
