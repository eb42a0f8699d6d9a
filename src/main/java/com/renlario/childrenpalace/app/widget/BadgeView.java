/*
 * The constructor builds the badge's look, then rewires the view tree so the badge floats over the
 * target; the text is set with the inherited setText.
 */
package com.renlario.childrenpalace.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count badge over the top-right corner of a target view. The constructor puts the target in
 * a FrameLayout at its place in its parent and the badge above it, hidden until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		float radius = 8 * density;
		// Eight radii, an x and a y for each corner, all 8dp, so every corner is rounded equally.
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[] { radius,
				radius, radius, radius, radius, radius, radius, radius }, null, null));
		// Alpha 0xCC leaves the red slightly see-through.
		background.getPaint().setColor(Color.parseColor("#CCFF0000"));
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup parent, or the cast or the index lookup
		// fails.
		ViewGroup parent = (ViewGroup) target.getParent();
		// The index and layout params are saved before removal, so the container takes the
		// target's exact slot and size in the parent.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		parent.addView(container, index, targetParams);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
