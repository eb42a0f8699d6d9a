/*
 * Friend-request verification screen. The message box is prefilled with "我是" followed by the
 * current user's nickname. The title's right button "发送" sends an add-friend request made of the
 * current user's id, avatar URL and nickname, the target id from the "addUserId" extra, and the
 * message text. A wait dialog is shown while the request runs. On success a toast appears and the
 * screen closes; on failure only the dialog is dismissed.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

/**
 * 验证信息
 *
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ApplyFriendsActivity extends BaseActivity {
	private static final String TAG = "ApplyFriendsActivity";
	private EditText edit_message;
	private BusinessApi api;
	private PeibanApplication application;
	private String addUserId;
	private UserInfoVo userInfoVo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_friend_view);
		super.baseInit();
		bindView();
		// bindView must come before initData, which writes the prefilled message into
		// edit_message.
		initData();
		addLisener();
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("验证信息");
		setTitleRightButton("发送");
	}
	
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		sendMessage();
	}
	
	/**
	 * 发送信息
	 */
	public void sendMessage(){
		// The text is sent as it stands, even when it is empty.
		String addMemo = edit_message.getText().toString();
		api.addFriendAction(this, userInfoVo.getUserId(), userInfoVo.getHeadUrl(), userInfoVo.getNickName(), addUserId , addMemo, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在发送。。");
				getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				getWaitDialog().dismiss();
				// The screen closes only when ErrorCode does not flag the response; otherwise it
				// stays open for another try.
				if (!ErrorCode.isError(ApplyFriendsActivity.this, result)) {
					showToast("发送成功，等待回复");
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
			}
		});
	}
	
	public void bindView(){
		edit_message = (EditText) findViewById(R.id.edit_message);
	}
	
	public void initData(){
		api = new BusinessApi();
		application = (PeibanApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		addUserId = getIntent().getStringExtra("addUserId");
		edit_message.setText("我是"+userInfoVo.getNickName());
	}
	
	public void addLisener(){}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==android.R.id.home) {
			finish();
			return true;
		}else {
			return super.onOptionsItemSelected(item);
		}
	}
}
