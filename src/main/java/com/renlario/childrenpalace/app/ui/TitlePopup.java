/*
 * Shows a drop-down popup that lists ActionItemVo entries by name through an inner adapter reading
 * the shared mActionItemVos list. Entries come from addAction or from direct edits to the list
 * that getmActionItemVos returns. show refreshes the adapter before dropping the popup below the
 * anchor. Tapping a row first dismisses the popup, then passes the tapped entry and its position
 * to the registered listener, if there is one.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.vo.ActionItemVo;

import java.util.ArrayList;

/**
 * 选项列表弹窗，显示在锚点视图下方；点中一项后关闭并回调 OnItemOnClickListener
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private ListView mListView;
	/**
	 * Backing list for the adapter; because getmActionItemVos hands it out, outside changes appear
	 * only after a notify.
	 */
	private ArrayList<ActionItemVo> mActionItemVos = new ArrayList<ActionItemVo>();
	private OnItemOnClickListener mItemOnClickListener;
	private ActionAdapter mAdapter = new ActionAdapter();

	public TitlePopup(Context context, int width, int height) {
		mContext = context;
		setWidth(width);
		setHeight(height);
		// Focusable so the popup takes touch and key input, and, together with the background set
		// below, dismisses on outside touches.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// 有背景时点弹窗外面才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.PopupWindowAnimation);
		setContentView(LayoutInflater.from(context).inflate(R.layout.title_popup, null));
		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mItemOnClickListener != null) {
					// The position indexes the same list the adapter shows, so it matches the
					// tapped row.
					mItemOnClickListener.onItemClick(mActionItemVos.get(position), position);
				}
			}
		});
	}

	/**
	 * 在 view 下方弹出；调用者可能直接改过 getmActionItemVos() 的内容，所以先刷新列表
	 */
	public void show(View view) {
		mAdapter.notifyDataSetChanged();
		showAsDropDown(view);
	}

	public void addAction(ActionItemVo action) {
		// Null entries are ignored, so getView always has an entry to read a name from.
		if (action != null) {
			mActionItemVos.add(action);
			mAdapter.notifyDataSetChanged();
		}
	}

	public ActionItemVo getAction(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= mActionItemVos.size()) {
			return null;
		}
		return mActionItemVos.get(position);
	}

	/**
	 * 弹窗里的选项列表本身（不是副本）
	 */
	public ArrayList<ActionItemVo> getmActionItemVos() {
		return mActionItemVos;
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	public static interface OnItemOnClickListener {
		public void onItemClick(ActionItemVo item, int position);
	}

	private class ActionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mActionItemVos.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItemVos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one and inflates text_item only for new
			// rows; the cast requires that layout's root to be a TextView.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.text_item, parent, false);
			}
			textView.setText(mActionItemVos.get(position).getitemName());
			return textView;
		}
	}
}
