/*
 * Dialog that shows a drawable as the background of one image view and moves through a queue of
 * resource ids on each tap, closing once the queue is empty. The Builder creates it with
 * R.style.dialog, sets the layout through initView, applies a single image and turns off cancel on
 * outside touch. initView must run before either setBackgroud overload, because both use
 * imageView, which only initView assigns.
 */
package com.renlario.childrenpalace.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renlario.childrenpalace.R;

import java.util.List;

public class LoadDialog extends Dialog {

	private ImageView imageView;
	/**
	 * The resource id on screen now, 0 until one is set; getBackgroud returns it.
	 */
	private int res = 0;

	private Context ctx;
	/**
	 * This is the caller's own list, not a copy, and it is used up from the front.
	 */
	private List<Integer> resList;

	public LoadDialog(Context context) {
		super(context, R.style.dialog);
		ctx = context;
	}

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		ctx = context;

	}

	protected LoadDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		ctx = context;
	}

	public void initView(LayoutInflater inflater) {
		setContentView(R.layout.dialog_load);

		imageView = (ImageView) findViewById(R.id.firstimage);

		// Each click shows the next queued image; the dialog closes when none are left
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resList != null && resList.size() > 0) {
					res = resList.get(0);
					resList.remove(0);
					imageView.setBackgroundResource(res);
				} else {
					dismiss();
				}
			}
		});
	}

	public void setBackgroud(int imgRes) {
		res = imgRes;
		imageView.setBackgroundResource(imgRes);
	}

	/**
	 * Example: [a, b, c] shows a at once and leaves [b, c]; taps show b, then c, and the next tap
	 * dismisses. An empty list changes nothing, and a null list throws on size().
	 */
	public void setBackgroud(List<Integer> resList) {
		if (resList.size() >= 1) {
			this.resList = resList;
			res = resList.get(0);
			resList.remove(0);
			imageView.setBackgroundResource(res);
		}
	}

	public int getBackgroud() {
		return res;
	}

	public static class Builder {
		private Context ctx;
		private int imgRes;

		public Builder(Context ctx) {
			this.ctx = ctx;
		}

		public Builder setImageResource(int imgRes) {
			this.imgRes = imgRes;
			return this;
		}

		/**
		 * initView has to come before setBackgroud, or imageView is still null.
		 */
		public LoadDialog create() {
			LoadDialog dialog = new LoadDialog(ctx);
			LayoutInflater inflater = LayoutInflater.from(ctx);
			dialog.initView(inflater);
			dialog.setBackgroud(imgRes);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}

}
