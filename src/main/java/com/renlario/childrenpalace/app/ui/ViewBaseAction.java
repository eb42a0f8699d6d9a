/*
 * Hooks for a drop-down menu view: show before opening, hide after closing.
 */
package com.renlario.childrenpalace.app.ui;

/**
 * 装在下拉菜单（PopupWindow）里的视图：菜单弹出前调用 show，收起后调用 hide
 */
public interface ViewBaseAction {
	public void show();

	public void hide();
}
