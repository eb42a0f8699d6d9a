/*
 * Reads the data field from a successful reply, URL-decoding it when asked, and turns every form
 * of "no data" into null. It then hands the result to the abstract onFinish that subclasses
 * implement.
 */
package com.renlario.childrenpalace.app.api;

import android.content.Context;
import android.text.TextUtils;

import com.renlario.childrenpalace.app.common.Logger;

public abstract class BaseClientAjaxCallback extends PanLvApi.ClientAjaxCallback {
	private static final String TAG = "BaseClientAjaxCallback";
	private boolean isDataNeedUtf8;
	private Context context;

	public BaseClientAjaxCallback(Context context, boolean isDataNeedUtf8) {
		this.context = context;
		this.isDataNeedUtf8 = isDataNeedUtf8;
	}

	/**
	 * Decodes the data as URL-encoded UTF-8 only when isDataNeedUtf8 was set; otherwise the raw
	 * field text is returned.
	 */
	protected String parseData(String t) {
		String data = null;
		if (isDataNeedUtf8) {
			data = ErrorCode.getDataWithUtf8(context, t);
		} else {
			data = ErrorCode.getData(context, t);
		}
		return data;
	}

	@Deprecated
	public void onSuccess(String t) {
		super.onSuccess(t);
		String data = parseData(t);
		Logger.i(TAG, "---t=" + t);
		Logger.i(TAG, "---data=" + data);
		// Empty text, "[]", "{}" and "0" all become onFinish(null), so subclasses have one value
		// to check for an empty reply.
		if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("{}")
				|| data.equals("0")) {
			onFinish(null);
			return;
		}
		onFinish(data);
	}

	public abstract void onFinish(String data);
}
