/*
 * A BaseAdapter backed by its own ArrayList. Each mutator changes the list and then calls
 * notifyDataSetChanged, and subclasses only need to supply getView.
 */
package com.renlario.childrenpalace.app.op.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以对象列表为数据的适配器，增删后刷新
 */
public abstract class ObjectBaseAdapter<T> extends BaseAdapter {

	protected List<T> lists = new ArrayList<T>();

	public List<T> getLists() {
		return lists;
	}

	/**
	 * A null list is ignored and no refresh is sent.
	 */
	public void addList(List<T> lists) {
		if (lists != null) {
			this.lists.addAll(lists);
			notifyDataSetChanged();
		}
	}

	public void addObject(T t) {
		lists.add(t);
		notifyDataSetChanged();
	}

	public void removeObject(T t) {
		// Removes the first element that is equal to t. If there is none, the list is unchanged,
		// but a refresh is still sent.
		lists.remove(t);
		notifyDataSetChanged();
	}

	public void removeAll() {
		lists.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public T getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items before it are removed.
		return position;
	}
}
