/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits the code with a new password typed twice. Requesting a code disables the code button and
 * starts a 60-second countdown that relabels the button each second and re-enables it at the end.
 * A successful reset cancels that countdown early through endTimer and closes the screen. Both
 * requests go through LoginApi and check the reply with ErrorCode.isError before acting, and the
 * one timer field is shared by startTimer, endTimer and onDestroy.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 找回密码界面
 */
public class PasswordFindActivity extends BaseRegisterActivity {

	@ViewInject(id = R.id.name)
	private EditText nameEditText;
	@ViewInject(id = R.id.code)
	private EditText codeEditText;
	@ViewInject(id = R.id.password)
	private EditText passwordEditText;
	@ViewInject(id = R.id.password2)
	private EditText password2EditText;
	 
	@ViewInject(id = R.id.getcode)
	private Button getcodeButton;

	
	@ViewInject(id = R.id.ok_btn)
	private Button okButton;
	
	/**
	 * 定时器的倒计时用
	 */
	private static final long COUNTDOWNTIMER=60*1000;
	/**
	 * Holds the running countdown, or null when none is running; endTimer relies on null to skip
	 * resetting the button.
	 */
	private CountDownTimer timer = null;

	/**
	 * 初始化数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordfind_layout);
		Logger.v("xdyLog.Show", "跳转到找回密码界面");

		super.baseInit();
		addLisener();
	}
	private void addLisener() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 FindPasswordAction();
				
			}
		});
		
		getcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getcodeAction();
			}
		});
	}
	@Override
	protected void initTitle() {
		SetTitleName("找回密码");
		setTitleBack();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep changing
		// the code button after the screen is destroyed.
		if(timer!=null)
			timer.cancel();
		
		timer=null;
	}
	

	/**
	 * 修改密码
	 */
	void FindPasswordAction() {
		
		String username = nameEditText.getText().toString();
		String code = codeEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String password2 = password2EditText.getText().toString();
	
		// Checks run in order and only the first failing one shows a toast; e.g. matching
		// passwords "12345" pass the equality check but stop at the length check.
		if(TextUtils.isEmpty(username)){
			Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(code)){
			Toast.makeText(getBaseContext(), "输入验证码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(password)||TextUtils.isEmpty(password2)){
			Toast.makeText(getBaseContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(!password.equals(password2)){
			Toast.makeText(getBaseContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
		}else if(password.length()<6){
			Toast.makeText(getBaseContext(), "密码不能小于6位", Toast.LENGTH_SHORT).show();
		}else if(!NetworkUtils.isnetWorkAvilable(getBaseContext())){
			NetworkUtils.notWorkToast(getBaseContext());
		}else{
			//http请求找回密码接口
			LoginApi api = new LoginApi();
			// The wait dialog shown in onStart is cancelled on success, on a thrown exception and
			// on failure, so it never stays open after a reply.
			api.resetPwdAction(this, username, code, password, new PanLvApi.ClientAjaxCallback(){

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
									// Only a non-error reply stops the countdown and closes the
									// screen; otherwise the form stays filled in for another try.
									if (!ErrorCode.isError(PasswordFindActivity.this, t)) {	
										//密码修改成功 
										endTimer();//并把定时器关闭
										codeEditText.setText("");
										showToast("密码修改成功!");
										finish();
									}
							} catch (Exception e) {
									e.printStackTrace();
									getWaitDialog().cancel();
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
	
	void getcodeAction() {
		String username = nameEditText.getText().toString();
		if(TextUtils.isEmpty(username)){
			Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
		}else { //只要手机号是一个非空的字符串，就可以点击按钮
				// The button stays disabled for the whole countdown, so repeated taps cannot send
				// another code request until onFinish or endTimer re-enables it.
				if(getcodeButton.isEnabled()){
					//禁用按钮，并开启定时器
					getcodeButton.setEnabled(false);
					// The countdown starts before the request and is not stopped if the request
					// fails, so the user waits out the full minute before retrying.
					startTimer();
				
					//请求验证码接口
					LoginApi api = new LoginApi();
					api.getCodeAction(this, username,new PanLvApi.ClientAjaxCallback(){
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (!ErrorCode.isError(PasswordFindActivity.this, t)) {	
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


	}

	
	
	
	private void startTimer() {
		timer = new CountDownTimer(COUNTDOWNTIMER, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left by integer division, e.g. 59500 ms remaining gives 59.
				getcodeButton.setText(String.format("重发验证码(%d)", millisUntilFinished / 1000));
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
	 * Restores the button's idle label, colour and enabled state at once instead of waiting for
	 * onFinish; does nothing when no countdown exists.
	 */
	private void endTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
			getcodeButton.setText("获取验证码");
			getcodeButton.setBackgroundResource(R.color.my_yellow);
   			getcodeButton.setEnabled(true);
		}
	}
	
	

}
