package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.ConsultVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Consultation page. It fetches a ConsultVo for the current area and user, shows its consultUrl in
 * the WebView, and offers an online-chat link and a phone call.
 */
public class ConsultActivity extends BaseActivity {
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private MapVo curMapVo;
	private CallConsultPopupWindow menuWindow;
	/**
	 * Starts as an empty ConsultVo so the click handlers can run before the request returns. Until
	 * then the online link does nothing and the phone number is empty.
	 */
	private ConsultVo consultVo = new ConsultVo();
	private String tag;
	@ViewInject(id = R.id.online_image)
	private ImageView online_image;
	@ViewInject(id = R.id.call_image)
	private ImageView call_image;
	@ViewInject(id = R.id.webview)
	private WebView webView;
	@ViewInject(id=R.id.consult_layout)
	private LinearLayout consult_layout;
	//为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before the action runs, so it closes whichever button was
			// pressed.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.left_text:
				Intent telI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ consultVo.getTel()));
				startActivity(telI);
				
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_layout);
		super.baseInit();
		BindView();
		initData();
		addLisener();
		
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("咨询");
	}

	@Override
	protected void titleLeftButtonOnClick() {
			finish();
	}

	/**
	 * 绑定控件
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void BindView() {	
		   // Both icons are a fifth of the screen width and the panel is a third; for example, a
		   // 1080-pixel-wide screen gives 216-pixel icons and a 360-pixel panel.
		   int width = getResources().getDisplayMetrics().widthPixels;
		    ViewGroup.LayoutParams params =online_image.getLayoutParams();  
	        	params.height =width/5 ;  
	        	params.width =width/5 ;
	        	
        	params =call_image.getLayoutParams();  
        	params.height =width/5 ;
        	params.width =width/5 ;
          params=consult_layout.getLayoutParams();
          params.height=width/3;
          WebSettings webSettings = webView.getSettings();  
          webSettings.setJavaScriptEnabled(true);  
          //设置webview推荐使用的窗口  
          webSettings.setUseWideViewPort(true);  
          //设置webview加载的页面的模式  
          webSettings.setLoadWithOverviewMode(true);	            	
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		curMapVo = application.getCurMapVo();
		tag=getIntent().getStringExtra("tag");
		// The "tag" extra must be present, because a missing extra makes equals throw here. A tag
		// of "1" labels the back button "首页".
		if(tag.equals("1")){
			setTitleLeftButton("首页",R.drawable.title_back,Gravity.LEFT);
		}else{
			setTitleLeftButton("",R.drawable.title_back,Gravity.LEFT);
		}
		ConsultInitAction();
		
	}

	private void addLisener() {
		online_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(consultVo.getOnlineUrl())) {
					Intent intent=new Intent(ConsultActivity.this,MyWebView.class);
					intent.putExtra("url", consultVo.getOnlineUrl());
					intent.putExtra("title", "在线咨询");
					startActivity(intent);
				}
			}
		});
		call_image.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				menuWindow = new CallConsultPopupWindow(
						ConsultActivity.this,
						itemsOnClick , consultVo.getTel(),"呼叫", "取消");
				
				menuWindow.showAtLocation(consult_layout,
						Gravity.CENTER, 0, 0);
			}
		});
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this WebView and is never handed to another app.
				view.loadUrl(url);
				return true;
			}
			
		});
	}
	//获取咨询页信息
	private void ConsultInitAction(){
		BusinessApi api = new BusinessApi();
		api.consultInitAction(ConsultActivity.this, curMapVo.getAreaCode(), userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("请稍候..");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();	
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The response is handled only while the wait dialog is still showing. A dialog
				// already dismissed causes the result to be dropped.
				if(getWaitDialog().isShowing()){
					try{
					getWaitDialog().cancel();	
					if (!ErrorCode.isError(ConsultActivity.this, t)) {
						String data = null;
						data = ErrorCode.getData(ConsultActivity.this, t);
						if (!TextUtils.isEmpty(data)) {
							consultVo = JSON.parseObject(data, ConsultVo.class);
							String  urlString=consultVo.getConsultUrl();
							if (!TextUtils.isEmpty(urlString)) {
								webView.loadUrl(urlString);
							}
						}
				
						
					} else {
						// An error response closes the page, as do an exception while parsing and
						// a network failure.
						finish();
					}
					}catch(Exception e){
						e.printStackTrace();
						finish();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();	
				finish();
			}
		});
	}
}
