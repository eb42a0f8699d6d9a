/*
 * Collects an account name and password to bind that account to the current user. The loginAction
 * method validates the two fields in order and checks the network. It then calls
 * BusinessApi.BindXddAction with the user id from the application. On a non-error response, the
 * returned data is parsed with fastjson into an XddInfoVo and stored on the application. The
 * user's cached student list is cleared, and the screen closes.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.XddInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关联点点账号
 *
 */
public class XddCreateBindActivity extends BaseActivity {
	@ViewInject(id = R.id.login_btn)
	private Button btnLogin;
	@ViewInject(id = R.id.login_name)
	private EditText editUsername;
	@ViewInject(id = R.id.login_password)
	private EditText editPassword;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xddcreatebind_layout);
		// The layout is set before baseInit and before the listener is added, since btnLogin and
		// the edit fields belong to this layout.
		super.baseInit();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("关联点点号");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		application = (PeibanApplication) this.getApplication();
		// The user object is shared with the application; its id goes into the request, and its
		// student list is cleared after a successful bind.
		userInfoVo = application.getUserInfoVo();
	}

	/**
	 * 添加按钮监听事件
	 */
	private void addListener() {
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginAction();
			}
		});
	}

	/**
	 * The checks run in order: username, then password, then network. Only the first failing check
	 * shows a toast, so an empty username with an empty password shows only the username prompt.
	 * The request is sent only when all three pass.
	 */
	void loginAction() {
		String username = editUsername.getText().toString();
		String password = editPassword.getText().toString();
		if (TextUtils.isEmpty(username)) {
			showToast("请输入点点账号");
		} else {
			if (TextUtils.isEmpty(password)) {
				showToast("请输入点点密码");
			} else {
				if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
					NetworkUtils.notWorkToast(getBaseContext());
				} else {
					BusinessApi api = new BusinessApi();
					api.BindXddAction(this, userInfoVo.getUserId(), username,
							password, new PanLvApi.ClientAjaxCallback() {

								@Override
								public void onStart() {
									super.onStart();
									// The dialog opens on start and is cancelled in both the
									// success and failure callbacks.
									getWaitDialog().setMessage("绑定中..");
									getWaitDialog().show();
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									try {
										getWaitDialog().cancel();
										// Nothing is stored and the screen stays open unless
										// ErrorCode.isError reports no error for the response.
										if (!ErrorCode.isError(
												XddCreateBindActivity.this, t)) {
											String data = ErrorCode.getData(
													getBaseContext(), t);
											// With empty data the binding is not stored, but the
											// user still sees the success toast and the screen
											// closes.
											if(!TextUtils.isEmpty(data)){
												// The data string is parsed into a JSONObject first
												// and then mapped field by field onto XddInfoVo.
												JSONObject dataObject = JSON.parseObject(data);
												XddInfoVo xddInfoVo = JSON
														.toJavaObject(dataObject,
																XddInfoVo.class);
												application.setXddInfoVo(xddInfoVo);
											}
											// The student list is cleared on every successful
											// bind, whether or not binding data came back.
											userInfoVo.setXddStudentVos(null);
											showToast("绑定成功");
											finish();
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Parse errors and any other exception end with the
										// failure toast; the dialog has already been cancelled
										// above.
										showToast("绑定失败,请稍候再试");
									}
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
									getWaitDialog().cancel();
									showToast("绑定失败,请稍候再试");
								}
							});
				}
			}
		}
	}

}
