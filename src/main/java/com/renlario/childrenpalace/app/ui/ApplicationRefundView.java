package com.renlario.childrenpalace.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renlario.childrenpalace.R;

/**
 * 申请退款时选择退款理由的下拉菜单，顺序与 ApplicationRefundActivity 按位置填入的理由一致
 */
public class ApplicationRefundView extends LinearLayout implements ViewBaseAction {
	private static final String[] ITEMS = { "没时间了", "选择课程，重新下单", "重复下单" };
	private ListView mListView;
	private OnSelectListener mOnSelectListener;

	public ApplicationRefundView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.popupwindow, this, true);
		mListView = (ListView) findViewById(R.id.pop_listview);
		mListView.setAdapter(new ArrayAdapter<String>(context, R.layout.text_item, ITEMS));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					mOnSelectListener.getPosition(position);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * 每次弹出都从第一项显示
	 */
	@Override
	public void show() {
		mListView.setSelection(0);
	}

	/**
	 * 收起时没有要释放的东西
	 */
	@Override
	public void hide() {
	}

	public interface OnSelectListener {
		public void getPosition(int position);
	}
}
