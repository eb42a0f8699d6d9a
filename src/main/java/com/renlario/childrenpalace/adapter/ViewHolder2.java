/*
 * Caches the five views of one coupon row, looked up by id once so the row can be rebound without
 * searching the layout again; the left field is taken from the coupon_left_item view.
 */
package com.renlario.childrenpalace.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

class ViewHolder2 {
	TextView money;
	TextView coupon_item_title;
	TextView limit_momey;
	TextView coupon_item_time;
	RelativeLayout left;

	public static ViewHolder2 getInstance(View view) {
		ViewHolder2 viewHolder = new ViewHolder2();
		viewHolder.money = (TextView) view.findViewById(R.id.money);
		viewHolder.coupon_item_title = (TextView) view.findViewById(R.id.coupon_item_title);
		viewHolder.limit_momey = (TextView) view.findViewById(R.id.limit_momey);
		viewHolder.coupon_item_time = (TextView) view.findViewById(R.id.coupon_item_time);
		viewHolder.left = (RelativeLayout) view.findViewById(R.id.coupon_left_item);
		return viewHolder;
	}
}
