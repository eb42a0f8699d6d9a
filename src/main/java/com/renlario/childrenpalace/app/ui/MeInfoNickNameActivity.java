/*
 * Lets the user edit their nickname, prefilled from the user info held by PeibanApplication. The
 * title's right button trims the input, rejects it if empty, and otherwise sends it through
 * LoginApi.UpdateInformationAction. On success it updates the shared user info and closes, so
 * MeInfoActivity shows the new name in its onResume.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

public class MeInfoNickNameActivity extends BaseActivity {
	@ViewInject(id = R.id.name)
	private TextView nameTextView;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_nicknamelayout);
		super.baseInit();
		initData();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("编辑昵称");
		setTitleRightButton("完成");
	}
	
	private void initData()
	{
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		
		nameTextView.setText(userInfoVo.getNickName());
	}
	
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// Trimming means whitespace-only input such as "   " becomes "" and is rejected with a
		// toast instead of being sent.
		String nameString = nameTextView.getText().toString().trim();
		if(TextUtils.isEmpty(nameString))
			showToast("昵称不能为空");
		else
			EditInfo(nameString);
	}
	
	private void EditInfo(final String nameString)
	{
		LoginApi api = new LoginApi();
		// The image URL argument is null, so only the nickname is submitted and the avatar is left
		// alone.
		api.UpdateInformationAction(this,userInfoVo.getUserId(), null, nameString,new PanLvApi.ClientAjaxCallback()
        {
        	@Override
        	public void onStart() {
        		super.onStart();
        		getWaitDialog().setMessage("提交中..");
        		getWaitDialog().setCanceledOnTouchOutside(false);
        		getWaitDialog().show();
        	}
        	public void onSuccess(String t) {
        		super.onSuccess(t);
        		getWaitDialog().dismiss();
        		if(!ErrorCode.isError(MeInfoNickNameActivity.this, t))
        		{
        			// The screen closes only after the server accepts the change. On an error
        			// response or a request failure it stays open with the typed text, so the user
        			// can try again.
        			userInfoVo.setNickName(nameString);
        			application.setUserInfoVo(userInfoVo);
        			showToast("修改成功");
        			finish();
        		}
        	}
        	public void onFailure(Throwable t, String strMsg) {
        		super.onFailure(t, strMsg);
        		getWaitDialog().dismiss();
        		showToast("修改失败,请稍候再试");
        	}
        });
	}
}
