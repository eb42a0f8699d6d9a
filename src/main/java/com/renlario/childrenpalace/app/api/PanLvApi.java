/*
 * Sends every request as an HTTP POST through FinalHttp, either to an explicit URL or to the one
 * given at construction. Subclasses pass a ClientAjaxCallback and can use attribleEmpty to reject
 * empty arguments before sending.
 */
package com.renlario.childrenpalace.app.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 接口基类：所有请求都以 POST 方式经 FinalHttp 发出，回调在主线程执行。
 */
public class PanLvApi {
	private String url;
	/**
	 * Each API instance holds its own FinalHttp client.
	 */
	private FinalHttp finalHttp = new FinalHttp();

	public PanLvApi() {
	}

	public PanLvApi(String url) {
		this.url = url;
	}

	/**
	 * 以 POST 方式请求指定地址
	 */
	protected void postPanLv(String url, AjaxParams params, ClientAjaxCallback callBack) {
		finalHttp.post(url, params, callBack);
	}

	/**
	 * 以 POST 方式请求构造时给出的地址
	 */
	protected void postPanLv(AjaxParams params, ClientAjaxCallback callBack) {
		// With the no-argument constructor, url stays null here.
		postPanLv(url, params, callBack);
	}

	/**
	 * 参数为空（null、空字符串、空文件或已回收的图片）时抛出 IllegalArgumentException
	 */
	protected void attribleEmpty(Object attrible) {
		// A file that does not exist also has length 0 and fails; values of any other type pass
		// when not null.
		if (attrible == null
				|| (attrible instanceof CharSequence && TextUtils.isEmpty((CharSequence) attrible))
				|| (attrible instanceof File && ((File) attrible).length() == 0)
				|| (attrible instanceof Bitmap && ((Bitmap) attrible).isRecycled())) {
			throw new IllegalArgumentException("参数不能为空");
		}
	}

	/**
	 * 请求回调，默认什么也不做；调用方按需覆盖 onStart、onSuccess、onFailure
	 */
	public static class ClientAjaxCallback extends AjaxCallBack<String> {
		/**
		 * Empty bodies let subclasses override just the callbacks they need.
		 */
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String t) {
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
		}
	}
}
