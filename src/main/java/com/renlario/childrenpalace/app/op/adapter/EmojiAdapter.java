/*
 * A grid adapter over a list of names. Each cell is a square ImageView whose image is the drawable
 * resource with that name, found by name at runtime.
 */
package com.renlario.childrenpalace.app.op.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlario.childrenpalace.R;

import java.util.List;

/**
 * 表情网格：每格显示与表情名同名的 drawable
 */
public class EmojiAdapter extends BaseAdapter {

	private Context context;
	private List<String> names;

	public EmojiAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public String getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView only ever returns ImageViews, so a recycled convertView can be cast and reused.
		// Only its image is replaced.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Width and height both come from the pl_emoji dimension, so cells are square.
			int size = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Each name must exactly match a drawable resource name in this package. getIdentifier
		// returns 0 when no such drawable exists.
		imageView.setImageResource(context.getResources().getIdentifier(getItem(position),
				"drawable", context.getPackageName()));
		return imageView;
	}
}
