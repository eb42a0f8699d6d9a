/*
 * Single-method callback that is given a SwipeMenu to act on.
 */
package com.renlario.childrenpalace.app.widget;

/**
 * Menu creator.
 * 
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
