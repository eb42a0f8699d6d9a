/*
 * Contract for a pull-to-zoom view over a root view of type T: it reads styled attributes and
 * exposes the zoom, header and root views plus mode flags.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.res.TypedArray;
import android.view.View;

public abstract interface IPullToZoom<T extends View> {
	public abstract void handleStyledAttributes(TypedArray a);

	public abstract boolean isParallax();

	public abstract boolean isHideHeader();

	public abstract boolean isPullToZoomEnabled();

	public abstract boolean isZooming();

	public abstract View getZoomView();

	public abstract T getPullRootView();

	public abstract View getHeaderView();
}
