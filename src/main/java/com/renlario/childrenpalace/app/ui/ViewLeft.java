/*
 * Shows a list of fixed text options inflated from the popupwindow layout and reports the tapped
 * position to an OnSelectListener. The public constructor uses the three participant choices in
 * ITEMS, and the protected one lets other items be shown. As a ViewBaseAction it scrolls back to
 * the first row on show.
 */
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
 * 购买课程时选择参与人的下拉菜单：0 新建参与人，1 从通讯录选择，2 本人
 */
public class ViewLeft extends LinearLayout implements ViewBaseAction {
	/**
	 * Order matters here, because listeners only get the index, 0 to 2, of the chosen option.
	 */
	private static final String[] ITEMS = { "新建参与人", "从通讯录选择", "本人" };
	private ListView mListView;
	private OnSelectListener mOnSelectListener;

	public ViewLeft(Context context) {
		this(context, ITEMS);
	}

	protected ViewLeft(Context context, String[] items) {
		super(context);
		// Attaching the inflated content to this view makes this layout its parent.
		LayoutInflater.from(context).inflate(R.layout.popupwindow, this, true);
		mListView = (ListView) findViewById(R.id.pop_listview);
		mListView.setAdapter(new ArrayAdapter<String>(context, R.layout.text_item, items));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					// Only the position is passed, so the listener must map it back to the items
					// shown.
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
