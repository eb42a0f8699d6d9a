/*
 * Backs a grid of emoji for live chat. Each cell is an ImageView that shows one drawable from
 * AVATARS. When a cell is tapped, the emoji's text and a Drawable for it are handed to the
 * SelectAvatarInterface given at construction. The order of the table is the order of the grid;
 * getItem returns an emoji's text and getItemId returns its position.
 */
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
 * 直播聊天的表情表格；点一个表情，把它的文字（如“【鄙视】”）和图片交给 SelectAvatarInterface
 */
public class GridViewAvatarAdapter extends BaseAdapter {
	/**
	 * 每项为 { 图片, 文字 }
	 */
	private static final int[][] AVATARS = {
			{ R.drawable.brow_bs, R.string.brow_bs_cn_text },
			{ R.drawable.brow_dx, R.string.brow_dx_cn_text },
			{ R.drawable.brow_fd, R.string.brow_fd_cn_text },
			{ R.drawable.brow_fn, R.string.brow_fn_cn_text },
			{ R.drawable.brow_gx, R.string.brow_gx_cn_text },
			{ R.drawable.brow_gz, R.string.brow_gz_cn_text },
			{ R.drawable.brow_lh, R.string.brow_lh_cn_text },
			{ R.drawable.brow_lw, R.string.brow_lw_cn_text },
			{ R.drawable.brow_nh, R.string.brow_nh_cn_text },
			{ R.drawable.brow_sx, R.string.brow_sx_cn_text },
			{ R.drawable.brow_tkl, R.string.brow_tkl_cn_text },
			{ R.drawable.brow_tml, R.string.brow_tml_cn_text },
			{ R.drawable.brow_wl, R.string.brow_wl_cn_text },
			{ R.drawable.brow_xh, R.string.brow_xh_cn_text },
			{ R.drawable.brow_yw, R.string.brow_yw_cn_text },
			{ R.drawable.brow_zdsk, R.string.brow_zdsk_cn_text },
			{ R.drawable.brow_zj, R.string.brow_zj_cn_text },
			{ R.drawable.brow_zt, R.string.brow_zt_cn_text },
			{ R.drawable.emotion_bz, R.string.emotion_bz_cn_text },
			{ R.drawable.emotion_fd, R.string.emotion_fd_cn_text },
			{ R.drawable.emotion_gg, R.string.emotion_gg_cn_text },
			{ R.drawable.emotion_gz, R.string.emotion_gz_cn_text },
			{ R.drawable.emotion_hx, R.string.emotion_hx_cn_text },
			{ R.drawable.emotion_jk, R.string.emotion_jk_cn_text },
			{ R.drawable.emotion_jy, R.string.emotion_jy_cn_text },
			{ R.drawable.emotion_kb, R.string.emotion_kb_cn_text },
			{ R.drawable.emotion_kl, R.string.emotion_kl_cn_text },
			{ R.drawable.emotion_ll, R.string.emotion_ll_cn_text },
			{ R.drawable.emotion_qd, R.string.emotion_qd_cn_text },
			{ R.drawable.emotion_qh, R.string.emotion_qh_cn_text },
			{ R.drawable.emotion_qq, R.string.emotion_qq_cn_text },
			{ R.drawable.emotion_rb, R.string.emotion_rb_cn_text },
			{ R.drawable.emotion_se, R.string.emotion_se_cn_text },
			{ R.drawable.emotion_tx, R.string.emotion_tx_cn_text },
			{ R.drawable.emotion_xu, R.string.emotion_xu_cn_text },
			{ R.drawable.emotion_yun, R.string.emotion_yun_cn_text }
	};
	/**
	 * Used to resolve strings, dimensions and drawables.
	 */
	private Context context;
	/**
	 * Receives every tap.
	 */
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
		// The text is resolved on each call; position must lie in 0 to AVATARS.length - 1.
		return context.getString(AVATARS[position][1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast is safe because this adapter only ever creates ImageViews.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// The cell height is one and a half times this dimension, using integer division; 40
			// px gives 60 and 41 gives 61.
			int size = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
			imageView = new ImageView(context);
			// The width fills the column, so the grid decides how wide each cell is.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size * 3 / 2));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Set on every bind because a recycled cell may still show another emoji.
		imageView.setImageResource(AVATARS[position][0]);
		// The listener is replaced on each bind so that a recycled cell reports its current
		// position. Each cell handles its own clicks instead of relying on the grid's item click.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new Drawable is loaded on every tap.
				Drawable drawable = context.getResources().getDrawable(AVATARS[position][0]);
				selectAvatarInterface.selectAvatar(context.getString(AVATARS[position][1]), drawable);
			}
		});
		return imageView;
	}

	public interface SelectAvatarInterface {
		/**
		 * The second argument is the emoji's Drawable itself, not a resource id.
		 */
		public void selectAvatar(String sAvatar, Drawable resId);
	}
}
