/*
 * Shows a list of coupon records in an AdapterView, one row per record. getView inflates the
 * layout only for new rows and keeps the row's child views in a ViewHolder2 tag. bindView then
 * copies the value, time, use condition and name text into them. When the adapter was built with
 * type 1, bindView also picks the left panel background and the title colour from the coupon's
 * type code.
 */
package com.renlario.childrenpalace.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.vo.ConponVo;

import java.util.List;

public class CoponAdapter extends BaseAdapter {
	private Context context;
	private int layout;
	private List<ConponVo> list;
	/**
	 * Display mode chosen by the caller; only 1 turns on the per-coupon-type styling in bindView.
	 * With any other value, rows keep the colours of the inflated layout.
	 */
	private int type;

	public CoponAdapter(Context context, int layout, List<ConponVo> list,
			int type) {
		super();
		this.context = context;
		this.layout = layout;
		this.list = list;
		this.type = type;
	}

	/**
	 * View.setBackground needs API level 16; the annotation only silences lint's check for it.
	 */
	@SuppressLint("NewApi")
	public void bindView(ViewHolder2 holder2, int position) {
		ConponVo conponVo = list.get(position);
		String tempString = "";
		tempString = conponVo.getNum();
		// Empty text fields are cleared rather than skipped, so a recycled row drops the last
		// coupon's values.
		if (!TextUtils.isEmpty(tempString)) {
			holder2.money.setText(tempString);
		} else {
			holder2.money.setText("");
		}
		tempString = conponVo.getTime();
		if (!TextUtils.isEmpty(tempString)) {
			holder2.coupon_item_time.setText(tempString);
		} else {
			holder2.coupon_item_time.setText("");
		}
		tempString = conponVo.getUseCondition();
		if (!TextUtils.isEmpty(tempString)) {
			holder2.limit_momey.setText(tempString);
		} else {
			holder2.limit_momey.setText("");
		}
		tempString = conponVo.getName();
		if (!TextUtils.isEmpty(tempString)) {
			holder2.coupon_item_title.setText(tempString);
		} else {
			holder2.coupon_item_title.setText("");
		}
        tempString=conponVo.getCouponType();
        if (type==1){
			//优惠券类型：0 课程，1 兴趣，2 活动
			if (!TextUtils.isEmpty(tempString)) {
			    // For example, type 1 with code "1" gives the interest background and colour. An
			    // empty code, or any code other than "0", "1" or "2", sets nothing, so a reused
			    // row keeps the styling of the coupon it showed before.
			    if (tempString.equals("2")) {
				holder2.left.setBackground(context.getResources().getDrawable(R.drawable.coupon_left_activity));
				holder2.coupon_item_title.setTextColor(context.getResources().getColor(R.color.coupon_activity));
			    } else if (tempString.equals("1")) {
				holder2.left.setBackground(context.getResources().getDrawable(R.drawable.coupon_left_interest));
				holder2.coupon_item_title.setTextColor(context.getResources().getColor(R.color.coupon_interest));
			    } else  if(tempString.equals("0")) {
				holder2.left.setBackground(context.getResources().getDrawable(R.drawable.coupon_left_course));
				holder2.coupon_item_title.setTextColor(context.getResources().getColor(R.color.coupon_course));
			    }
			}
          }
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder = null;
		// Only new rows are inflated and get a holder cached as their tag; reused rows read the
		// holder back, which assumes this adapter created them.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layout, null);
			viewHolder = ViewHolder2.getInstance(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		bindView(viewHolder, position);
		return convertView;
	}
}
