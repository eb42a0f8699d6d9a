/*
 * Reads the server's JSON envelope. isError accepts only an "error" field equal to "0". The
 * getData methods pull a named field, optionally URL-decoding it. Each failure path shows a toast
 * when a context is given and stays silent when it is null.
 */
package com.renlario.childrenpalace.app.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class ErrorCode {
	public static Boolean isError(Context context, String result) {
		// Starts true, so an empty reply, a parse failure, a missing error field or any code other
		// than "0" all count as errors.
		Boolean error = true;
		if (TextUtils.isEmpty(result)) {
			if (context != null)
				Toast.makeText(context, "网络请求超时!", Toast.LENGTH_SHORT).show();
		} else
			try {
				JSONObject jsonObject = JSON.parseObject(result);
				String errorCode = jsonObject.getString("error");
				String descString = jsonObject.getString("desc");
				if (TextUtils.isEmpty(errorCode) || !errorCode.equals("0")) {
					// A non-empty desc is shown as is; otherwise the toast shows the raw code, so
					// error "5" with no desc shows 出错啦(5)!.
					if (TextUtils.isEmpty(descString)) {
						if (context != null)
							Toast.makeText(context, "出错啦(" + errorCode + ")!",
									Toast.LENGTH_SHORT).show();
					} else if (context != null)
						Toast.makeText(context, descString, Toast.LENGTH_SHORT)
								.show();
				} else
					error = false;
			} catch (Exception e) {
				if (context != null)
					Toast.makeText(context, "网络堵车，请稍后再试!", Toast.LENGTH_SHORT)
							.show();
			}

		return error;
	}

	public static String getData(Context context, String result) {
		return getDataEx(context, result, "data");
	}
	
	public static String getDataEx(Context context, String result,String dataName) {
		String data = null;
		try {
			// Yields null when the key is absent; text that is not a JSON object throws, is
			// caught, and also leaves null.
			JSONObject jsonObject = JSON.parseObject(result);
			data = jsonObject.getString(dataName);
		} catch (Exception e) {
			if (context != null)
				Toast.makeText(context, "网络堵车，请稍后再试!", Toast.LENGTH_SHORT).show();
		}
		return data;
	}

	public static String getDataWithUtf8(Context context, String result) {
		String data = null;
		String r = getData(context, result);
		if (r != null)
			try {
				// Turns %XX escapes and '+' into characters; if the charset is rejected, data
				// stays null.
				data = URLDecoder.decode(r, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		return data;
	}
}
