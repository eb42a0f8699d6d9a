/*
 * Drives a wait dialog around one request: it shows the dialog on start and reads the reply's data
 * field with ErrorCode.getData. When data is present it tells the listener given to setResult,
 * then closes the dialog 500 ms later. A failure closes the dialog at once and shows a toast.
 */
package com.renlario.childrenpalace.app.api;

import android.os.Handler;

import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.ui.BaseActivity;

public class AddFriendCallback extends PanLvApi.ClientAjaxCallback {

	private BaseActivity activity;
	private Handler handler = new Handler();
	/**
	 * Must be set with setResult before a reply with data arrives, because onSuccess calls it
	 * directly.
	 */
	private IHttpBoolResult result;
	
	public AddFriendCallback(BaseActivity activity){
		this.activity=activity;

	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		activity.getWaitDialog().setMessage("提交请求");
		activity.getWaitDialog().show();		
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		String data = ErrorCode.getData(activity, t);
		Logger.i("PullNotice", data);
		if(data!=null){
			activity.getWaitDialog().setMessage("提交成功");
			result.onSuccess(true);
		}
		// The delay leaves the success message on screen briefly; the dialog is closed whether or
		// not data was null.
		handler.postDelayed(new Runnable(){
            @Override  
            public void run() {  
            	activity.getWaitDialog().cancel();
            }  
        }, 500); 
	}
	
	@Override
	public void onFailure(Throwable t, String strMsg)
	{
		super.onFailure(t, strMsg);
		Logger.i("PullNotice", strMsg);
		activity.getWaitDialog().cancel();
		activity.showToast("服务器失败响应失败!");
	}
	
	public void setResult(IHttpBoolResult r){
		result=r;
	}
}
