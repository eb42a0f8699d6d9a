package com.renlario.childrenpalace.app.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed by swiping one row of a SwipeMenuListView, left to right in the order
 * added. The list's SwipeMenuCreator fills one for each row it makes.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
