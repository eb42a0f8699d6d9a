package com.renlario.childrenpalace.app.widget;

import android.view.Gravity;

import com.renlario.childrenpalace.R;

public class SVProgressHUDAnimateUtil {

	private static final int INVALID = -1;

	/**
	 * Return the animation resource for a given gravity {@link Gravity} and a
	 * given direction, or -1 for an unsupported gravity.
	 */
	static int getAnimationResource(int gravity, boolean isInAnimation) {
		// Only exact BOTTOM, CENTER or TOP match; combined gravity flags such as TOP|LEFT fall
		// through to INVALID.
		switch (gravity) {
		case Gravity.BOTTOM:
			return isInAnimation ? R.anim.svslide_in_bottom
					: R.anim.svslide_out_bottom;
		case Gravity.CENTER:
			return isInAnimation ? R.anim.svfade_in_center
					: R.anim.svfade_out_center;
		case Gravity.TOP:
			return isInAnimation ? R.anim.svslide_in_top
					: R.anim.svslide_out_top;
		}
		return INVALID;
	}

}
