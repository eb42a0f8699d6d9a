/*
 * Shows a web page from the intent's "url" extra, with the "title" extra on the title bar.
 * goWebView builds that intent and starts it for a result. onCreate keeps title in a field so that
 * initTitle can put it on the title bar. Links followed inside the page load in the same WebView.
 * A progress bar tracks page loading.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renlario.childrenpalace.R;

/**
 * 网页（学校通知的内容）：标题栏显示 title，页面内的链接留在本页打开
 */
public class WebViewActivity extends BaseActivity {
	private String title;

	/**
	 * 打开 url；extras 不为空时一并放入 intent，结果按 requestCode 回给 activity
	 */
	public static void goWebView(Activity activity, String url, String title, Bundle extras, int requestCode) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		if (extras != null) {
			// Caller extras go in first, so any "url" or "title" key among them is overwritten by
			// the arguments.
			intent.putExtras(extras);
		}
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// The result returns to the calling activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywebview_layout);
		title = getIntent().getStringExtra("title");
		baseInit();
		WebView webView = (WebView) findViewById(R.id.webview);
		final ProgressBar pbar = (ProgressBar) findViewById(R.id.webvw_load_pbar);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every followed link in this WebView keeps navigation inside the activity
				// instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pbar.setProgress(newProgress);
				// The bar hides once progress reaches 80, before the page reports 100.
				pbar.setVisibility(newProgress < 80 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName(title);
	}
}
