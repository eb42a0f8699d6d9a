/*
 * Lets the signed-in user create a group from a name and a description. onCreate loads the layout,
 * runs the base setup and caches the current user from the application. The title's right button
 * checks both fields and only then calls createGroup, which sends the request through BusinessApi.
 * The callback shows a wait dialog when the request starts and dismisses it on success or failure.
 * A response that ErrorCode does not flag closes the screen with RESULT_OK for the caller.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

public class CreateGroupActivity extends BaseActivity{
	
	private PeibanApplication application;	
	
	/**所属用户对象*/
	private UserInfoVo userInfoVo;
	
	/**名称*/
	@ViewInject(id=R.id.create_group_name)
	private EditText name;
	
	/**描述*/
	@ViewInject(id=R.id.create_group_dec)
	private EditText dec;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_layout);
		super.baseInit();
		application = (PeibanApplication) this.getApplication();
		// userInfoVo is read once here and createGroup uses its user id, so the application must
		// already hold a user when this screen opens.
		userInfoVo = application.getUserInfoVo();
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("创建群组");
		setTitleRightButton("确定");
	}
	
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// Empty means zero length, so a name made only of spaces passes this check and is sent as
		// typed.
		if (TextUtils.isEmpty(name.getText().toString())) {
			showToast("请输入群组名称");
			return;
		}
		if (TextUtils.isEmpty(dec.getText().toString())) {
			showToast("请输入群组说明");
			return;
		}
		
		createGroup();
	}
	
	private void createGroup() {
		BusinessApi api = new BusinessApi();
		api.createGroupAction(this, userInfoVo.getUserId(), name.getText().toString(), dec.getText().toString(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				// When ErrorCode reports an error, the dialog is already dismissed and the screen
				// stays open, so the user can edit and press the button again.
				if (!ErrorCode.isError(CreateGroupActivity.this,t)) {
					showToast("群组创建成功");
					setResult(RESULT_OK);
					finish();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("创建中,请稍候...");	
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("创建失败,请稍候再试");
			}
			
		});
	}
	
}
