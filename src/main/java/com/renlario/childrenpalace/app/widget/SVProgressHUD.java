package com.renlario.childrenpalace.app.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

/**
 * Brief status box in the middle of an activity's content: a success tick and a message, which
 * fade in, stay a second and fade out again. The context must be an Activity.
 */
public class SVProgressHUD {

	private static final long DISMISS_DELAYED = 1000;

	public static void showSuccessWithStatus(Context context, String status) {
		final ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView()
				.findViewById(android.R.id.content);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The full-size container takes the touches while the box shows.
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_svprogresshud,
				decorView, false);
		final View hudView = inflater.inflate(R.layout.view_svprogressdefault, rootView, false);
		((TextView) hudView.findViewById(R.id.tvMsg)).setText(status);
		rootView.addView(hudView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		decorView.addView(rootView);
		hudView.startAnimation(AnimationUtils.loadAnimation(context,
				SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, true)));

		final Animation outAnim = AnimationUtils.loadAnimation(context,
				SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, false));
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removed on the next frame: a view can't leave its parent inside its own
				// animation callback.
				decorView.post(new Runnable() {
					@Override
					public void run() {
						decorView.removeView(rootView);
					}
				});
			}
		});
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				hudView.startAnimation(outAnim);
			}
		}, DISMISS_DELAYED);
	}
}
