/*
 * Feeds ViewLeft a fixed list of three refund reasons, whose order is the position-based contract
 * with the refund screen.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Context;

/**
 * 申请退款时选择退款理由的下拉菜单，顺序与 ApplicationRefundActivity 按位置填入的理由一致
 */
public class ApplicationRefundView extends ViewLeft {
	private static final String[] ITEMS = { "没时间了", "选择课程，重新下单", "重复下单" };

	public ApplicationRefundView(Context context) {
		super(context, ITEMS);
	}
}
