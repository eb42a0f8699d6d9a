/*
 * Sign-up screen for an event. It reuses the create-group layout, turning the first field into a
 * phone-number input and the second into a remarks field. The event comes from the "data" intent
 * extra and the user from the application object. The title's confirm button checks the phone
 * rule, then submits through BusinessApi while a wait dialog is shown. On a reply that is not an
 * error, it returns RESULT_OK and closes.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.PlayDetialVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

public class PlayApplyActivity extends BaseActivity {

	@ViewInject(id = R.id.create_group_name)
	private EditText name;

	@ViewInject(id = R.id.create_group_dec)
	private EditText dec;

	private PeibanApplication application;

	private UserInfoVo userInfoVo;

	private PlayDetialVo detailVo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_layout);
		super.baseInit();
		application = ((PeibanApplication) getApplication());
		userInfoVo = application.getUserInfoVo();
		// Any exception while reading the extra is swallowed, leaving detailVo null.
		try {
			detailVo = (PlayDetialVo) getIntent().getSerializableExtra("data");
		} catch (Exception e) {

		}

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("活动报名");
		setTitleRightButton("确定");
		name.setHint("请输入手机号码");
		name.setInputType(InputType.TYPE_CLASS_PHONE);		
		name.setMaxLines(12);
		dec.setHint("备注");
	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// A phone number is required unless isNeedTel is empty or "0"; the remarks are never
		// required.
		if (!TextUtils.isEmpty(detailVo.getIsNeedTel())
				&& !detailVo.getIsNeedTel().equals("0")) {
			String mphone = name.getText().toString();
			if (TextUtils.isEmpty(mphone)) {
				showToast("请输入手机号码");
				return;
			}
		}
		applayAction();
	}

	private void applayAction() {

		BusinessApi api = new BusinessApi();

		// The phone field's text is sent in every case, even when it is empty and not required.
		api.applyAction(this, userInfoVo.getUserId(), userInfoVo.getHeadUrl(),
				userInfoVo.getNickName(), detailVo.getId(), detailVo.getName(),
				detailVo.getCreateUid(), dec.getText().toString(), null, name
						.getText().toString(), new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("报名中,请稍候...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().dismiss();
						// Only a reply that ErrorCode.isError does not flag closes the screen with
						// RESULT_OK; a flagged reply leaves the form open.
						if (!ErrorCode.isError(PlayApplyActivity.this, t)) {
							showToast("报名成功");
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// The dialog is dismissed on failure too, and the screen stays open so the
						// user can try again.
						getWaitDialog().dismiss();
						showToast("创建失败,请稍候再试");
					}

				});
	}

}
