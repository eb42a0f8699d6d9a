/*
 * Feeds a list of apply-notice records into an AdapterView, one row per record. getView inflates
 * the given layout only when no recycled view is offered, caches the row's child views in a
 * ViewHolder stored as the view's tag, and then bindView fills them from the record at that
 * position. Avatars load through the shared FinalBitmap, and every empty field is reset so a
 * reused row shows nothing stale.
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
import com.renlario.childrenpalace.app.vo.ApplyNoticeVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ApplyNoticeAdapter extends BaseAdapter {
	private Context context;
	private int layout;
	/**
	 * Held by reference and read live by getCount and bindView, so changes to it show only after
	 * the adapter is told the data changed.
	 */
	private List<ApplyNoticeVo> list;
	private FinalBitmap finalBitmap;

	public ApplyNoticeAdapter(Context context, FinalBitmap finalBitmap,
			int layout, List<ApplyNoticeVo> list) {
		super();
		this.context = context;
		this.finalBitmap = finalBitmap;
		this.layout = layout;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layout, null);

			viewHolder = ViewHolder.getInstance(convertView);
			convertView.setTag(viewHolder);
		} else {
			// The convertView comes from an earlier call to this method, whose tag was set in the
			// branch above.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindView(viewHolder, position);
		return convertView;
	}

	private void bindView(ViewHolder viewHolder, int position) {
		ApplyNoticeVo applyNoticeVo = list.get(position);

		String tempString = applyNoticeVo.getNickName();
		// Each field is set even when empty, because a recycled row would otherwise keep the
		// previous record's text.
		if (!TextUtils.isEmpty(tempString)) {
			viewHolder.name.setText(tempString);
		} else {
			viewHolder.name.setText("");
		}
		tempString = applyNoticeVo.getHeadUrl();
		if (!TextUtils.isEmpty(tempString)) {
			finalBitmap.display(viewHolder.img, tempString);
		} else {
			// With no URL the default picture is set, replacing any avatar left from the row's
			// previous use.
			viewHolder.img.setImageResource(R.drawable.pic_default);
		}
		tempString = applyNoticeVo.getDateTime();
		if (!TextUtils.isEmpty(tempString)) {
			viewHolder.time.setText(tempString);
		} else {
			viewHolder.time.setText("");
		}
		tempString = applyNoticeVo.getActivityName();
		if (!TextUtils.isEmpty(tempString)) {
			viewHolder.title.setText(tempString);
		} else {
			viewHolder.title.setText("");
		}
		tempString = applyNoticeVo.getTel();
		if (!TextUtils.isEmpty(tempString)) {
			viewHolder.phone.setText("我的手机号码是："+tempString);
		} else {
			// The "my phone number is" prefix is always shown; an empty tel leaves only the
			// prefix.
			viewHolder.phone.setText("我的手机号码是：");
		}
		
	}

	static class ViewHolder {
		public TextView name;
		public TextView title;
		public TextView phone;
		public TextView time;
		public ImageView img;

		/**
		 * Looks up the five child views once per inflated row; if an id is absent from the layout
		 * passed to the constructor, findViewById returns null and bindView throws
		 * NullPointerException.
		 */
		public static ViewHolder getInstance(View v) {
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.apply_notice_name);
			holder.title = (TextView) v.findViewById(R.id.apply_title);
			holder.phone = (TextView) v.findViewById(R.id.apply_phone);
			holder.time = (TextView) v.findViewById(R.id.apply_notice_time);
			holder.img = (ImageView) v.findViewById(R.id.apply_notice_img);
			return holder;
		}
	}
}
