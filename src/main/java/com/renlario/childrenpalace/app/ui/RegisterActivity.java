/*
 * Handles the first registration step: the user enters a phone number, requests an SMS code, then
 * verifies it with the server. A successful check opens RegisterUserInfoActivity for a result, and
 * a RESULT_OK back from it is passed on before this screen finishes. A 60-second CountDownTimer
 * keeps the get-code button disabled after each request. The timer ends early when verification
 * succeeds and is cancelled in onDestroy. The register button is enabled or disabled by the
 * agreement checkbox.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity extends BaseRegisterActivity {

	/**
	 * Length of the get-code lockout in milliseconds; startTimer ticks once per second across it.
	 */
	private static final long COUNTDOWNTIMER = 60 * 1000;

	@ViewInject(id = R.id.register_name)
	private EditText nameEditText;
	@ViewInject(id = R.id.register_code)
	private EditText codeEditText;
	@ViewInject(id = R.id.register_btn)
	private Button registerButton;
	@ViewInject(id = R.id.register_getcode)
	private Button getcodeButton;

	@ViewInject(id = R.id.register_agreement)
	private TextView agreementTextView;
	@ViewInject(id = R.id.register_checkbox)
	private CheckBox registerCheckBox;

	private CountDownTimer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		Logger.v("xdyLog.Show", "跳转到注册界面");
		super.baseInit();
		// Listeners are attached only after setContentView, because the injected views come from
		// that layout.
		addLisener();
	}

	private void addLisener() {
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerAction();
			}
		});

		getcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any earlier code before a new one is requested.
				codeEditText.setText("");
				getcodeAction();
			}
		});
		agreementTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String urlString = "http://www.company.example/ChildpalacePage/work-pages/agreement.html";
				Intent intent = new Intent(RegisterActivity.this, MyWebView.class);
				intent.putExtra("url", urlString);
				intent.putExtra("title", "安装协议");
				startActivity(intent);
			}
		});

		// registering is only allowed once the agreement is accepted
		registerCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							registerButton.setEnabled(true);
							registerButton
									.setBackgroundResource(R.color.my_yellow);
						} else {
							registerButton.setEnabled(false);
							registerButton
									.setBackgroundResource(R.color.my_gray);
						}
					}
				});

	}

	@Override
	protected void initTitle() {
		SetTitleName("注册新用户");
		setTitleBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from updating the button after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in registerAction; a successful
        // second step closes this screen as well.
        if(resultCode == RESULT_OK && requestCode == 1){
            setResult(RESULT_OK);
            finish();
        }
	}

	void registerAction() {
		final String username = nameEditText.getText().toString();
		final String code = codeEditText.getText().toString();

		// Checks run in order: phone number, then code, then network; the first that fails shows
		// its message and no request is sent.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(getBaseContext(), "输入验证码", Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			NetworkUtils.notWorkToast(getBaseContext());
		} else {
			LoginApi api = new LoginApi();
			api.checkAuthCodeAction(this, username, code, "0",
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							// The wait dialog shown here is cancelled on success, on an exception
							// in the success handler, and on failure.
							getWaitDialog().setMessage("验证中..");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
                            try {
                                getWaitDialog().cancel();
                                if (!ErrorCode.isError(RegisterActivity.this, t)) {
                                    // Resets the get-code button right away, so a new code can be
                                    // requested if the user comes back to this screen.
                                    endTimer();
                                    codeEditText.setText("");
                                    Intent intent = new Intent(RegisterActivity.this, RegisterUserInfoActivity.class);
                                    intent.putExtra("username", username);
                                    startActivityForResult(intent, 1);
                                }
                            }catch (Exception e){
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
		}
	}

	void getcodeAction() {
		String username = nameEditText.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (getcodeButton.isEnabled()) {
			getcodeButton.setEnabled(false);
			// The countdown starts before the request and does not depend on its outcome, so even
			// a failed request locks the button for the full minute.
			startTimer();
			LoginApi api = new LoginApi();
			api.getCodeAction(this, username, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (!ErrorCode.isError(RegisterActivity.this, t)) {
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

	private void startTimer() {
		timer = new CountDownTimer(RegisterActivity.COUNTDOWNTIMER, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left; for example, 42,300 ms remaining displays 42.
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

	/**
	 * Does nothing when no timer is running; otherwise it restores the button to the same state
	 * onFinish gives it.
	 */
	private void endTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			getcodeButton.setText("获取验证码");
			getcodeButton.setBackgroundResource(R.color.my_yellow);
			getcodeButton.setEnabled(true);
		}
	}
}
