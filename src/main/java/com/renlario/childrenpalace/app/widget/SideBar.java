/*
 * Draws one label per slot of equal height and maps each touch's y position to the slot under it.
 * The selected slot, choose, is shared between the two paths: dispatchTouchEvent updates it and
 * invalidates, and onDraw colours that slot. The listener and the text dialog are each optional
 * and may be set in any order.
 */
package com.renlario.childrenpalace.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index. The letters share the height equally; touching or sliding over one
 * reports it once to the listener and shows it in the text dialog, which hides again on release.
 * Without SetB it shows "定位" (the current-location header) and A to Z.
 */
public class SideBar extends View {

	private String[] b = { "定位", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView mTextDialog;
	/**
	 * Index into b of the slot under the finger, or -1 while nothing is touched. Comparing against
	 * it stops repeated reports while the finger stays in one slot.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/** Replaces the letters shown. */
	public void SetB(String[] letters) {
		b = letters;
		invalidate();
	}

	public void setTextDialog(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label's baseline sits at the bottom of its slot. With a height of 540 and 27
		// labels, the slots are 20px and label i is drawn at y = 20 * (i + 1).
		float singleHeight = (float) getHeight() / b.length;
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.rgb(33, 65, 98));
			// The label is centred horizontally by its measured width.
			float xPos = (getWidth() - paint.measureText(b[i])) / 2;
			canvas.drawText(b[i], xPos, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Slot from y: with y = 105, a height of 540 and 27 labels, 105 / 540 * 27 = 5.25, which
		// truncates to 5 ("E"). The cast truncates toward zero, so a y slightly above the top
		// still gives 0; the range check below drops anything further out.
		int c = (int) (event.getY() / getHeight() * b.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// Only a move into a different, in-range slot is reported and redrawn.
			if (c != choose && c >= 0 && c < b.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Consuming every event, DOWN included, keeps the rest of the gesture coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
