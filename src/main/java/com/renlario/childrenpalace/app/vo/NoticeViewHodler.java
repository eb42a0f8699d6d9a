/*
 * Holds the views of one notice or course list row, looked up once so that an adapter can reuse
 * them instead of searching the view tree each time. The constructor finds every child by resource
 * id in the given row view. It then makes the main image and the status icon square at the sizes
 * the caller passes in.
 */
package com.renlario.childrenpalace.app.vo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

/**
 * 课程信息统一ViewHodler
 */
public class NoticeViewHodler {
	public TextView titleTime;
	public TextView title;
	public TextView type;
	public ImageView status;
	public ImageView image;
	public TextView detail;
	public TextView des;
	public TextView total;
	public RelativeLayout rltvlyt_status;

	/**
	 * Each id must exist in the inflated row layout; a missing image or status view gives null,
	 * and the later getLayoutParams call then throws.
	 */
	public NoticeViewHodler(View view, int imgWidth, int statusWidth) {
		rltvlyt_status = (RelativeLayout) view.findViewById(R.id.rltvlyt_status);
		image = (ImageView) view.findViewById(R.id.newnotice_image);

		titleTime = (TextView) view.findViewById(R.id.newnotice_time);
		title = (TextView) view.findViewById(R.id.newnotice_title);
		status = (ImageView) view.findViewById(R.id.newnotice_status);
		des = (TextView) view.findViewById(R.id.newnotice_des);
		type = (TextView) view.findViewById(R.id.newnotice_type);
		detail = (TextView) view.findViewById(R.id.newnotice_detail);
		total = (TextView) view.findViewById(R.id.newnotice_total);

		// Edits each view's existing LayoutParams in place, so the views need params from
		// inflation; for example imgWidth 120 makes the image 120 by 120 pixels.
		ViewGroup.LayoutParams vp;
		vp = image.getLayoutParams();
		vp.width = imgWidth;
		vp.height = vp.width;

		// The status icon is squared the same way, using statusWidth for both width and height.
		vp = status.getLayoutParams();
		vp.width = statusWidth;
		vp.height = vp.width;
	}
}
