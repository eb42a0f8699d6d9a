/*
 * Shows a web page in a WebView with JavaScript turned on. The page comes from the fragment's
 * "url" argument, and a fixed default page loads when the arguments cannot be read or the url is
 * empty.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renlario.childrenpalace.R;

@SuppressLint("NewApi")
public class EvaluationFragment extends Fragment {
	private static final String TAG = "EvaluationFragment";
	private WebView evaluation_webView;
	private View view;
	private String url;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.evaluation_fragment, container, false);
		try {
			// Without arguments getArguments gives null, and the resulting exception lands in the
			// catch, which picks the default page.
			url = this.getArguments().getString("url");
		} catch (Exception e) {
			url = "http://www.baidu.com";
		}
		evaluation_webView = (WebView) view.findViewById(R.id.webview_evaluation);
		//设置支持 js
		evaluation_webView.getSettings().setJavaScriptEnabled(true);
		// A missing "url" key yields null, which TextUtils.isEmpty treats as empty, so that case
		// also loads the default page.
		if (!TextUtils.isEmpty(url)) {
			evaluation_webView.loadUrl(url);
		}else{
			evaluation_webView.loadUrl("http://www.baidu.com");
		}
		return view;
	}

}
