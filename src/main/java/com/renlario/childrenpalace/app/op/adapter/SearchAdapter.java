/*
 * Base for list adapters that act as filters and item-click listeners; filter hands the query to
 * getFilter().
 */
package com.renlario.childrenpalace.app.op.adapter;

import android.widget.AdapterView;
import android.widget.Filterable;

public abstract class SearchAdapter<T> extends ObjectBaseAdapter<T> implements Filterable , AdapterView.OnItemClickListener {

	public void filter(CharSequence filter){
		getFilter().filter(filter);
	}
}
