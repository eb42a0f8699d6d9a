package com.renlario.childrenpalace.app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlario.childrenpalace.R;

/**
 * 直播聊天的表情格子：点一个表情把它的文本（如 [emotion_qq]）交给 SelectAvatarInterface
 */
public class GridViewAvatarAdapter extends BaseAdapter {

	public interface SelectAvatarInterface {
		public void selectAvatar(String sAvatar, Drawable resId);
	}

	private static final int[] AVATARS = { R.drawable.emotion_bz, R.drawable.emotion_fd,
			R.drawable.emotion_gg, R.drawable.emotion_gz, R.drawable.emotion_hx, R.drawable.emotion_jk,
			R.drawable.emotion_jy, R.drawable.emotion_kb, R.drawable.emotion_kl, R.drawable.emotion_ll,
			R.drawable.emotion_qd, R.drawable.emotion_qh, R.drawable.emotion_qq, R.drawable.emotion_rb,
			R.drawable.emotion_se, R.drawable.emotion_tx, R.drawable.emotion_xu, R.drawable.emotion_yun };

	private Context context;
	private SelectAvatarInterface selectAvatarInterface;

	public GridViewAvatarAdapter(Context context, SelectAvatarInterface selectAvatarInterface) {
		this.context = context;
		this.selectAvatarInterface = selectAvatarInterface;
	}

	@Override
	public int getCount() {
		return AVATARS.length;
	}

	@Override
	public Object getItem(int position) {
		return AVATARS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			int size = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		imageView.setImageResource(AVATARS[position]);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAvatarInterface.selectAvatar(
						"[" + context.getResources().getResourceEntryName(AVATARS[position]) + "]",
						context.getResources().getDrawable(AVATARS[position]));
			}
		});
		return imageView;
	}
}
