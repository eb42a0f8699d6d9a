/*
 * Stores the settings of one swipe-menu button. SwipeMenuListView's row reads them back through
 * the package-private getters when it builds the button's TextView.
 */
package com.renlario.childrenpalace.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: its background, width in pixels, and title text, size (sp) and
 * colour.
 */
public class SwipeMenuItem {

	private final Context mContext;
	private Drawable background;
	/**
	 * Pixels. This width is also added to the row's menu width, so a button left at 0 takes no
	 * room.
	 */
	private int width;
	private String title;
	/**
	 * The default 0 keeps the TextView's own text size, because the row applies only positive
	 * values.
	 */
	private int titleSize;
	private int titleColor;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(int resId) {
		// The drawable is resolved immediately through the stored context.
		background = mContext.getResources().getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	String getTitle() {
		return title;
	}

	int getTitleSize() {
		return titleSize;
	}

	int getTitleColor() {
		return titleColor;
	}
}
