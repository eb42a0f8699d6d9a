/*
 * Activates an account by SMS: the code button asks the server for a verification code and starts
 * a 60-second countdown that keeps the button disabled, and the activate button checks the code
 * and both password fields before sending them. The username and uid come in as intent extras, and
 * both requests reuse them. On success the screen finishes with RESULT_OK and hands the username
 * and plain password back to its caller. The countdown timer is the only state shared by the click
 * handlers and the lifecycle.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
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
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.NetworkUtils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 点点账号短信激活：发验证码，设密码，激活后把账号和密码交回登录界面
 */
public class SmsActivityActivity extends BaseActivity {

	@ViewInject(id = R.id.phone_textview)
	private TextView phoneTextView;
	@ViewInject(id = R.id.code_edittext)
	private EditText codeEditText;
	@ViewInject(id = R.id.code_button)
	private Button codeButton;
	@ViewInject(id = R.id.password_edittext)
	private EditText passwordEditText;
	@ViewInject(id = R.id.password2_edittext)
	private EditText password2EditText;
	@ViewInject(id = R.id.activity_button)
	private Button activityButton;

	/**
	 * Countdown length in milliseconds; with a tick every 1000 ms, the button counts down from
	 * about 60.
	 */
	private static final long COUNTDOWNTIMER = 60 * 1000;
	/**
	 * Stays null until the first code request; each request replaces it with a newly started
	 * timer.
	 */
	private CountDownTimer timer = null;

	private String username;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_activity_layout);
		super.baseInit();
		username = getIntent().getStringExtra("username");
		uid = getIntent().getStringExtra("uid");
		phoneTextView.setText(username);
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getcodeAction();
			}
		});
		activityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeAction();
			}
		});
	}

	@Override
	protected void initTitle() {
		SetTitleName("账号激活");
		setTitleBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending onTick and onFinish calls, which would otherwise update the
		// button after the screen is gone.
		if (timer != null)
			timer.cancel();
		timer = null;
	}

	void getcodeAction() {
		// The disabled state also guards against a second request while the countdown runs.
		if (!codeButton.isEnabled()) {
			return;
		}
		codeButton.setEnabled(false);
		// The timer starts before the reply arrives, so the button stays disabled for the full 60
		// seconds whether or not the request succeeds.
		startTimer();
		new LoginApi().XddAuthCodeAction(this, username, uid, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(SmsActivityActivity.this, t)) {
					showToast("短信已下发,请注意查收!");
				}
			}
		});
	}

	void activeAction() {
		String code = codeEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		String password2 = password2EditText.getText().toString();
		// The checks run in order and only the first failure is shown, e.g. an empty code is
		// reported even if the passwords also differ.
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getBaseContext(), "输入验证码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
			Toast.makeText(getBaseContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!password.equals(password2)) {
			Toast.makeText(getBaseContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(getBaseContext(), "密码不能小于6位", Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			NetworkUtils.notWorkToast(getBaseContext());
		} else {
			// Only the MD5 of the password is sent; the wait dialog opens in onStart, and both
			// onSuccess and onFailure close it.
			new LoginApi().CheckXddActiveAction(this, code, uid, username, Md5Util.encode(password), new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("处理中,请稍候..");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().cancel();
					if (!ErrorCode.isError(SmsActivityActivity.this, t)) {
						showToast("激活成功!");
						Intent data = new Intent();
						data.putExtra("username", username);
						// The caller receives the plain password, not the hash, so it can log in
						// with it directly.
						data.putExtra("password", password);
						setResult(RESULT_OK, data);
						finish();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().cancel();
					Toast.makeText(getBaseContext(), "未找到服务!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void startTimer() {
		timer = new CountDownTimer(COUNTDOWNTIMER, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 59,500 ms left shows 59.
				codeButton.setText(String.format("重发验证码(%d)", millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				codeButton.setText("获取验证码");
				codeButton.setEnabled(true);
			}
		};
		timer.start();
	}
}
