/*
 * Turns the data text passed on by BaseClientAjaxCallback into a list of cls with fastjson and
 * passes it to onResult, which subclasses override; replies without data arrive as null.
 */
package com.renlario.childrenpalace.app.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ArrayAjaxCallback<T> extends BaseClientAjaxCallback {
	protected Class<T> cls;

	public ArrayAjaxCallback(Context context,Class<T> cls, boolean isDataNeedUtf8) {
		super(context,isDataNeedUtf8);
		this.cls = cls;
	}

	@Override
	public void onFinish(String t) {
		if (t != null) {
			List<T> ts = JSON.parseArray(t, cls);
			onResult(ts);
		} else {
			onResult(null);
		}
	}

	public void onResult(List<T> t) {

	}
}
