/*
 * Shows a notice that the account was signed in on another device and signs this device out as
 * soon as it opens. onCreate binds the views, fills the tip with the loginTime extra, wires the
 * button, then runs loginOut, which rewrites the last-used login entry with auto-login off, sets
 * the user id to "0", stops the chat and SNS services and broadcasts the logout-finished action.
 * Both the button and the back key open Login2Activity with tag "1" and close this screen.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.LocalAuth;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.service.ChatService;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.vo.LoginUserVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.List;

public class OtherLoginTipActivity extends BaseActivity {
	private TextView tip;
	private Button logout;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherlogin_tip_layout);
		// A touch outside the window does not finish the activity, so the user leaves through the
		// button or back key.
		this.setFinishOnTouchOutside(false);
		BindView();
		initData();
		addLisener();
		// Runs during onCreate, after initData, because loginOut reads the userInfoVo that
		// initData loads.
		loginOut();
	}

	protected void BindView() {
		tip = (TextView) findViewById(R.id.tip);
		logout = (Button) findViewById(R.id.logout);
	}

	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// A missing extra appears as the text null inside the message.
		String loginTime = getIntent().getStringExtra("loginTime");
		Logger.v("xdyLog.Show", "收到重登录提示,loginTime:" + loginTime);
		String tipString = "你的账号已于" + loginTime
				+ "在另一台设备登录，如非本人操作，则密码可能已泄露，建议修改密码，"
				+ "同时为保障账号安全，系统不允许一个账号多个用户同时在线使用，"
				+ "如还没有自己的账号，敬请尽快注册一个吧！";
		tip.setText(tipString);
	}

	private void addLisener() {
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherLoginTipActivity.this,
						Login2Activity.class);
				intent.putExtra("tag", "1");
				startActivity(intent);
				OtherLoginTipActivity.this.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode,android.view.KeyEvent event){
		// Back does the same as the button before the key is passed on.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK://这里是捕获back键，  
				Intent intent = new Intent(this,
						Login2Activity.class);
				intent.putExtra("tag", "1");
				startActivity(intent);
				finish();
				break;  
			default:
				break;

		}
		return super.onKeyDown(keyCode, event);
	}



	void loginOut() {
		String phone = "";
		String password ="";
		
		List<LoginUserVo>loginUserVos = application.getLoginUserVos();
		// Takes the credentials of the first entry whose islast is "1"; if none matches, phone and
		// password stay empty strings.
		for (LoginUserVo loginUserVo:loginUserVos) {
			if(loginUserVo.getIslast().equals("1")){
				phone = loginUserVo.getPhone();
				password = loginUserVo.getPassword();
				break;
			}
			
		}
		LoginUserVo loginUser = new LoginUserVo();
		loginUser.setPhone(phone);
		loginUser.setPassword(password);
		loginUser.setIsrememberpassword(userInfoVo.getIsrememberpassword());
		loginUser.setIslast("1");
		loginUser.setIsauto("0");
		// The rebuilt entry keeps the remember-password choice but has auto-login set to "0".
		application.UpdateLoginUserVos(loginUser);
		// The cleared id is stored on the shared application object before the services are
		// stopped.
		userInfoVo.setUserId("0");
		application.setUserInfoVo(userInfoVo);
		
		ChatService.ActionStopService(this);
		SnsService.actionStopService(this);
		LocalAuth auth = new LocalAuth(this);
		auth.logined();
		sendBroadcast(new Intent(
				"intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH"));
	
	}
}
