package com.renlario.childrenpalace.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes (setCurrentItem with smooth scroll, and settling after a drag) take
 * a fixed time, set by setScrollSpeed.
 */
public class LimitSpeedVewPager extends ViewPager {

	public LimitSpeedVewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes every page scroll last the given milliseconds, by replacing ViewPager's private
	 * mScroller. If the field cannot be set the default speed stays.
	 */
	public void setScrollSpeed(int duration) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new FixedSpeedScroller(getContext(), duration));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class FixedSpeedScroller extends Scroller {
		private final int mDuration;

		FixedSpeedScroller(Context context, int duration) {
			super(context, new DecelerateInterpolator());
			mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
}
