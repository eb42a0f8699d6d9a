/*
 * Fills list rows of activity entries from a list of PlayListVo items: getView inflates a row
 * layout or reuses a recycled one, and bindView copies each item's address, image, member count,
 * name, time and tag into the row's views. Each new row is found through a ViewHolder kept in the
 * view's tag, so findViewById runs once per inflated row rather than on every scroll. Images go
 * through the shared FinalBitmap passed in by the caller.
 */
package com.renlario.childrenpalace.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.vo.PlayListVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The list is held by reference, so changes the caller makes to it show up only after the adapter
 * is told to refresh.
 */
public class TogetherPlayAdapter extends BaseAdapter {
	private List<PlayListVo> list;
	private Context context;
	private int layout;
	private FinalBitmap finalBitmap;

	public TogetherPlayAdapter(Context context, FinalBitmap finalBitmap,
			int layout, List<PlayListVo> list) {
		this.context = context;
		this.finalBitmap = finalBitmap;
		this.layout = layout;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list would throw here; the constructor does not guard against it.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row is available for reuse, so a new row is inflated and its
		// holder created; otherwise the holder stored in the tag of the recycled row is taken
		// back.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layout, null);
			viewHolder = ViewHolder.getInstance(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindView(viewHolder, position);
		return convertView;
	}

	/**
	 * Every field is written on both branches, empty text or a default picture included, because a
	 * recycled row still shows the previous item's values until they are overwritten.
	 */
	private void bindView(ViewHolder viewHolder, int position) {
		PlayListVo playListVo = list.get(position);
		String tempString = playListVo.getAddress();
		if (!TextUtils.isEmpty(tempString)) {
			viewHolder.play_address.setText(tempString);
		} else {
			viewHolder.play_address.setText("");
		}
		tempString = playListVo.getImgUrl();
		if (!TextUtils.isEmpty(tempString)) {
			finalBitmap.display(viewHolder.play_img, tempString);
		} else {
			// An item with no image URL gets pic_default, so a reused row never keeps another
			// item's picture.
			viewHolder.play_img.setImageResource(R.drawable.pic_default);
		}
		tempString = playListVo.getMembers();
		if (!TextUtils.isEmpty(tempString)) {
			viewHolder.play_num.setText("已报名" + tempString + "人");
		} else {
			viewHolder.play_num.setText("");
		}
		tempString = playListVo.getName();
		if (!TextUtils.isEmpty(tempString)) {
			viewHolder.play_title.setText(tempString);
		} else {
			viewHolder.play_title.setText("");
		}
		tempString = playListVo.getDateTime();
		if (!TextUtils.isEmpty(tempString)) {
			// The time prefix stays even when the time is empty, so the label is never blank.
			viewHolder.play_time.setText("活动时间：" + tempString);
		} else {
			viewHolder.play_time.setText("活动时间：");
		}
		tempString = playListVo.getTagName();
		// Each of the three listed tag names gets its own background colour; any other non-empty
		// tag falls back to tag_else, the same colour used when the tag is empty.
		if (!TextUtils.isEmpty(tempString)) {
			if (tempString.equals("农家乐")) {
				viewHolder.play_tag.setBackgroundColor(context.getResources()
						.getColor(R.color.tag_happy));
			} else if (tempString.equals("亲子")) {
				viewHolder.play_tag.setBackgroundColor(context.getResources()
						.getColor(R.color.tag_parent));
			} else if (tempString.equals("户外")) {
				viewHolder.play_tag.setBackgroundColor(context.getResources()
						.getColor(R.color.tag_outside));
			} else {
				viewHolder.play_tag.setBackgroundColor(context.getResources()
						.getColor(R.color.tag_else));
			}
			viewHolder.play_tag.setText(tempString);
		} else {
			viewHolder.play_tag.setText("");
			viewHolder.play_tag.setBackgroundColor(context.getResources()
					.getColor(R.color.tag_else));
		}
	}

	/**
	 * Holds the six views of one row, looked up once when the row is inflated and then reused
	 * whenever that row is recycled.
	 */
	static class ViewHolder {
		/** 图片 */
		public ImageView play_img;
		/** 图片标签 */
		public TextView play_tag;
		/** 活动名 */
		public TextView play_title;
		/** 活动人数 */
		public TextView play_num;
		/** 活动时间 */
		public TextView play_time;
		/** 活动地址 */
		public TextView play_address;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.play_title = (TextView) view
					.findViewById(R.id.play_title);
			viewHolder.play_num = (TextView) view.findViewById(R.id.play_num);
			viewHolder.play_time = (TextView) view.findViewById(R.id.play_time);
			viewHolder.play_address = (TextView) view
					.findViewById(R.id.play_address);
			viewHolder.play_tag = (TextView) view.findViewById(R.id.play_tag);
			viewHolder.play_img = (ImageView) view.findViewById(R.id.play_img);
			return viewHolder;
		}
	}

}
