/*
 * Lets the logged-in user set a new password using an SMS code sent to their stored phone. The
 * phone comes from the application's UserInfoVo and is displayed masked. The code button starts a
 * 60-second countdown that keeps it disabled while it asks the server to send a code. The title's
 * 完成 button validates the inputs and calls resetPwdAction. On success the countdown stops and the
 * stored user is updated; when isXdd() is false the saved login record is updated too, then the
 * screen closes.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.LoginUserVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 修改密码界面
 * 
 */
public class PasswordEditActivity extends BaseRegisterActivity {

	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	@ViewInject(id = R.id.name)
	private TextView nameEditText;
	@ViewInject(id = R.id.password)
	private EditText passwordEditText;
	@ViewInject(id = R.id.password2)
	private EditText password2EditText;
	@ViewInject(id = R.id.code)
	private EditText codeEditText;

	/** 倒数60秒 */
	private static final long COUNTDOWNTIMER = 60000;
	/**
	 * Non-null only while a countdown runs; endTimer and onDestroy cancel and clear it.
	 */
	private CountDownTimer timer = null;
	@ViewInject(id = R.id.getcode)
	private Button getcodeButton;
	/**
	 * Full phone from UserInfoVo, used for both the code request and the reset request.
	 */
	private String username;

	/** 初始化 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordedit_layout);
		Logger.v("xdyLog.Show", "跳转到修改密码界面");
		super.baseInit();
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		username = userInfoVo.getPhone();
		// A number of 7 characters or fewer leaves the name field as laid out; an 11-character
		// number shows its first 3 characters, four stars and its last 4.
		if (username.length() > 7) {
			// 只显示遮掩后的手机号，请求仍使用完整号码
			String phoneString = username.substring(0, 3) + "****"
					+ username.substring(7, username.length());
			nameEditText.setText(phoneString);
		}
		// 添加监听
		addLisener();
	}

	/** 添加监听 */
	private void addLisener() {

		getcodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getcodeAction();
			}
		});

	}

	/** 初始化标题 */
	protected void initTitle() {
		super.SetTitleName("修改密码");
		super.setTitleBack();
		super.setTitleRightButton("完成");
	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// The title's 完成 button is the only trigger for the reset.
		FindPasswordAction();

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();// 取消 定时器
		}
		timer = null;

	}

	/** 修改密码*/
	void FindPasswordAction() {
		// Checks run in order: code present, both passwords present, passwords match, at least 6
		// characters. The first failure shows its toast and stops; e.g. matching 5-character
		// passwords reach the length check and are rejected.
		String code = codeEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		String password2 = password2EditText.getText().toString();

		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getBaseContext(), "输入验证码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
			Toast.makeText(getBaseContext(), "请输入密码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!password.equals(password2)) {
			Toast.makeText(getBaseContext(), "两次密码不一致", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (password.length() < 6) {
			Toast.makeText(getBaseContext(), "密码不能小于6位", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			LoginApi api = new LoginApi();
			api.resetPwdAction(this, username, code, password,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("处理中,请稍候..");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								getWaitDialog().cancel();
								if (!ErrorCode.isError(
										com.renlario.childrenpalace.app.ui.PasswordEditActivity.this,
										t)) {
									// 结束定时器
									endTimer();
									// 清除验证码
									codeEditText.setText("");
									// 保存密码
									userInfoVo.setPassword(Md5Util
											.encode(password));
									// The user keeps the new password as its Md5Util encoding and
									// is written back to the application.
									application.setUserInfoVo(userInfoVo);
									// Only in this case is a LoginUserVo built for
									// UpdateLoginUserVos, carrying the entered password. A
									// remember flag of "1" turns on both remember and auto;
									// anything else turns both off.
									if (!userInfoVo.isXdd()) {
										LoginUserVo loginUserVo = new LoginUserVo();
										loginUserVo.setIslast("1");
										loginUserVo
												.setPhone(userInfoVo.getPhone());
										loginUserVo.setPassword(password);
										if (userInfoVo.getIsrememberpassword()
												.equals("1")) {
											loginUserVo
													.setIsrememberpassword("1");
											loginUserVo.setIsauto("1");
										} else {
											loginUserVo
													.setIsrememberpassword("0");
											loginUserVo.setIsauto("0");
										}
										application
												.UpdateLoginUserVos(loginUserVo);
									}
									showToast("密码修改成功!");
									finish();
								}

							} catch (Exception e) {
								// Any exception in the success path only closes the wait dialog,
								// and the screen stays open.
								e.printStackTrace();
								getWaitDialog().cancel();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							Toast.makeText(getBaseContext(), "未找到服务!",
									Toast.LENGTH_SHORT).show();

						}
					});
		} else {
			NetworkUtils.notWorkToast(getBaseContext());
		}

	}

	/** 获取验证码 */
	void getcodeAction() {
		// The enabled check stops repeat taps. The countdown starts before the request whatever
		// its outcome, and the button stays disabled until onFinish or endTimer re-enables it.
		if (getcodeButton.isEnabled()) {
			getcodeButton.setEnabled(false);
			// 启动定时器
			startTimer();

			LoginApi api = new LoginApi();
			api.getCodeAction(this, username, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {

					super.onSuccess(t);

					if (!ErrorCode.isError(
							com.renlario.childrenpalace.app.ui.PasswordEditActivity.this,
							t)) {
						showToast("短信已下发,请注意查收!");

					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
				}
			});
		}

	}

	/** 启动定时器 */
	private void startTimer() {
		// Ticks each second for 60 seconds, showing the whole seconds left in the label; onFinish
		// restores the label and colour and re-enables the button.
		timer = new CountDownTimer(COUNTDOWNTIMER, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getcodeButton.setText(String.format("重发验证码(%d)",
						millisUntilFinished / 1000));
				getcodeButton.setBackgroundResource(R.color.my_gray);
			}

			@Override
			public void onFinish() {

				getcodeButton.setText("获取验证码");
				getcodeButton.setBackgroundResource(R.color.my_yellow);
				getcodeButton.setEnabled(true);
			}
		};
		timer.start();

	}

	/** 结束定时器 */
	private void endTimer() {
		// Does nothing when no countdown is running; otherwise it resets the button the same way
		// onFinish does.
		if (timer != null) {
			timer.cancel();// 取消 定时器
			timer = null;
			getcodeButton.setText("获取验证码");
			getcodeButton.setBackgroundResource(R.color.my_yellow);
			getcodeButton.setEnabled(true);
		}
	}

}
