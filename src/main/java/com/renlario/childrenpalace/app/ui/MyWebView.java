/*
 * Displays the page given by the "url" extra in a WebView, with JavaScript enabled. The title
 * comes from the "title" extra or the app name, and is replaced by the page's own title once it
 * loads. A progress bar shows while loading is under 80 percent. Page scripts can call
 * AndroidFunction.AndroidResult, which returns the given string to the caller as a RESULT_OK
 * result under "resultString" and closes the activity.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.Logger;

public class MyWebView extends BaseActivity {
	
	private WebView webView = null;
	String urlString = null;
	String titleString = null;
	private ProgressBar webvw_load_pbar;

	/**
	 * Uses the app_titlename string when the "title" extra is null or empty.
	 */
	@Override
	protected void initTitle() {

		setTitleBack();
		
		if(TextUtils.isEmpty(titleString)){
			titleString = getResources().getString(R.string.app_titlename);
		}
		
		SetTitleName(titleString);
	}
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mywebview_layout);
		
		webView = (WebView)findViewById(R.id.webview);
		webvw_load_pbar = (ProgressBar) findViewById(R.id.webvw_load_pbar);

		// JavaScript is needed for the page to reach the bridge; wide viewport with overview mode
		// fits the page to the screen width.
		WebSettings webSettings = webView.getSettings();  
		  webSettings.setJavaScriptEnabled(true);  
		  webSettings.setUseWideViewPort(true);  
		  webSettings.setLoadWithOverviewMode(true); 
		urlString = this.getIntent().getStringExtra("url");
		titleString = this.getIntent().getStringExtra("title");
		
		Logger.v("xdyLog.Show", "url:"+urlString);
		
		super.baseInit();
		
		JavaScriptInterface myJavaScriptInterface
		= new JavaScriptInterface(this);
		// Exposes the bridge to page scripts as the global object AndroidFunction.
		webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		
        webView.loadUrl(urlString);  
  
        //如果不设置WebViewClient，请求会跳转系统自带的浏览器
       webView.setWebViewClient(new WebViewClient(){
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	   // Loading each link here and returning true keeps all navigation inside this
        	   // WebView.
        	   view.loadUrl(url);  
               return true;
           }
       });
       
       webView.setWebChromeClient(new WebChromeClient(){
    	   /**
    	    * 加载标题
    	    */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			// An empty page title falls back to titleString.
			if(!TextUtils.isEmpty(title)){
				SetTitleName(title);
			}else{
				SetTitleName(titleString);
			}
			
		}
		


		@Override
	    public void onProgressChanged(WebView view, int newProgress) {  
			super.onProgressChanged(view, newProgress);
			
			webvw_load_pbar.setProgress(newProgress);//设置进度值 

			// Example: at 50 the bar shows; at 85 it hides even though loading has not finished.
			if(newProgress < 80){//加载未完成
				webvw_load_pbar.setVisibility(View.VISIBLE);
			} else {
				webvw_load_pbar.setVisibility(View.GONE);//不显示进度条    
			}
	    }
       });
	}
	
	@Override
	public void onBackPressed() {
			super.onBackPressed();
	}
	
	/** Instantiate the interface and set the context */  
    public class JavaScriptInterface {  
        Context context;  
  
        JavaScriptInterface(Context c) {  
            context = c;  
        }  
       
        /**
         * The annotation is what makes this method callable from page JavaScript on newer Android
         * versions.
         */
        @JavascriptInterface
        public void AndroidResult(String resultString){
        	Intent intent = new Intent();
        	intent.putExtra("resultString", resultString);
        	// The caller sees this in onActivityResult only if it started the activity for a
        	// result.
        	MyWebView.this.setResult(RESULT_OK, intent);
        	
        	MyWebView.this.finish();
        	
        }
    }  
	
}
