/*
 * Shows a settings screen with eight on/off preference boxes, plus password editing, an about page
 * and logout. initData copies each preference from the UserInfoVo held by PeibanApplication into
 * its box. A stored "1" unchecks the box, and any other value leaves it checked. When a logged-in
 * user toggles a box, UserSetting posts the new "0"/"1" value and, on success, writes it back into
 * the matching UserInfoVo field. The isinit flag is raised whenever boxes are set in code, so
 * those changes send no request. A login-finished broadcast reruns initData, and logout runs in an
 * AsyncTask that saves the last login, stops services and resets the user id to "0".
 */
package com.renlario.childrenpalace.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.LocalAuth;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.service.ChatService;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.vo.LoginUserVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @description:设置
 */
public class MeSetActivity extends BaseActivity {
	@ViewInject(id = R.id.schedulepust)
	private CheckBox schedulepust;// 课程表提醒
	@ViewInject(id = R.id.systemmessagepust)
	private CheckBox systemmessagepust;// 系统消息推送
	@ViewInject(id = R.id.informationmessagepust)
	private CheckBox informationmessagepust;// 资讯消息推送
	@ViewInject(id = R.id.partakeaactivity)
	private CheckBox partakeaactivity;// 参加过的活动
	@ViewInject(id = R.id.attentionactivity)
	private CheckBox attentionactivity;// 关注的活动
	@ViewInject(id = R.id.partakeainterest)
	private CheckBox partakeainterest;// 参加过的兴趣圈
	@ViewInject(id = R.id.attentioninterest)
	private CheckBox attentioninterest;// 关注的兴趣圈
	@ViewInject(id = R.id.partakeacourse)
	private CheckBox partakeacourse;// 参加过的课程
	@ViewInject(id = R.id.editpassword_layout)
	private RelativeLayout editpassword_layout;

	@ViewInject(id = R.id.about_layout)
	private RelativeLayout about_layout;

	@ViewInject(id = R.id.loginout_btn)
	private Button loginout_btn;

	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * Sent to the server and stored as "0" for on and "1" for off; a box is unchecked only when
	 * its stored value equals CLOSEVALUE, so an empty or unknown value displays as on.
	 */
	public static final String OPENVALUE = "0";// 0 开启 1 不开启
	public static final String CLOSEVALUE = "1";// 0 开启 1 不开启

	/**
	 * While true, every checkbox listener skips the server call; it wraps programmatic setChecked
	 * calls so that only user taps post a setting.
	 */
	private Boolean isinit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_set_layout);
		super.baseInit();
		// The receiver lives for the activity's lifetime; onDestroy unregisters it, so the two
		// calls must stay paired.
		registerRecevier();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("设置");
	}

	private void initData() {
		// Raised before the boxes change, because each setChecked below fires the listeners
		// installed by addListener when initData is rerun from the receiver.
		isinit = true;
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		//未登陆、默认都为开启状态
		schedulepust.setChecked(true);
		systemmessagepust.setChecked(true);
		informationmessagepust.setChecked(true);
		partakeaactivity.setChecked(true);
		attentionactivity.setChecked(true); 
		partakeainterest.setChecked(true);
		attentioninterest.setChecked(true);
		partakeacourse.setChecked(true);

		// "0" is the guest marker used across this screen; loginoutAction writes the same value
		// back on logout.
		if (userInfoVo.getUserId().equals("0")) {
			loginout_btn.setVisibility(View.GONE);
		} else {
			loginout_btn.setVisibility(View.VISIBLE);

			// Example: a schedule value of "1" unchecks the box, while "0" or "" leaves it
			// checked; isEmpty is evaluated first in each of these eight tests.
			if (!TextUtils.isEmpty(userInfoVo.getSchedule_notice().getValue())
					&& userInfoVo.getSchedule_notice().getValue()
							.equals(CLOSEVALUE)) {
				schedulepust.setChecked(false);
			}

			if (!TextUtils.isEmpty(userInfoVo.getSys_notice().getValue())
					&& userInfoVo.getSys_notice().getValue().equals(CLOSEVALUE)) {
				systemmessagepust.setChecked(false);
			}

			if (!TextUtils.isEmpty(userInfoVo.getInfor_notice().getValue())
					&& userInfoVo.getInfor_notice().getValue()
							.equals(CLOSEVALUE)) {
				informationmessagepust.setChecked(false);
			}

			if (!TextUtils.isEmpty(userInfoVo.getJoin_activity_share()
					.getValue())
					&& userInfoVo.getJoin_activity_share().getValue()
							.equals(CLOSEVALUE)) {
				partakeaactivity.setChecked(false);
			}

			if (!TextUtils.isEmpty(userInfoVo.getFoucus_activity_share()
					.getValue())
					&& userInfoVo.getFoucus_activity_share().getValue()
							.equals(CLOSEVALUE)) {
				attentionactivity.setChecked(false);
			}

			if (!TextUtils
					.isEmpty(userInfoVo.getJoin_group_share().getValue())
					&& userInfoVo.getJoin_group_share().getValue()
							.equals(CLOSEVALUE)) {
				partakeainterest.setChecked(false);
			}

			// This box reads getFoucus_avtivity_share, the same getter its listener and type 7 in
			// UserSetting use, not the getter behind attentionactivity.
			if (!TextUtils.isEmpty(userInfoVo.getFoucus_avtivity_share()
					.getValue())
					&& userInfoVo.getFoucus_avtivity_share().getValue()
							.equals(CLOSEVALUE)) {
				attentioninterest.setChecked(false);
			}
			if (!TextUtils.isEmpty(userInfoVo.getJoin_course_share().getValue())
					&& userInfoVo.getJoin_course_share().getValue().equals(CLOSEVALUE)) {
				partakeacourse.setChecked(false);
			}
		}
		// Cleared last so that from now on only user toggles reach UserSetting.
		isinit = false;
	}

	private void addListener() {
		editpassword_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Guests are sent to the login screen by isLogin instead of opening password
				// editing.
				if (isLogin()) {
					Intent intent = new Intent(MeSetActivity.this,
							PasswordEditActivity.class);
					startActivity(intent);
				}
			}
		});

		loginout_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginoutAction();
			}
		});

		schedulepust
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Each listener passes its setting code and a fixed type number, 1 to 8;
						// UserSetting uses that number to choose which UserInfoVo field to update
						// on success.
						if (isLogin() && !isinit) {
							UserSetting(userInfoVo.getSchedule_notice()
									.getCode(), isChecked, buttonView, 1);
						}
					}
				});

		systemmessagepust
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isLogin() && !isinit) {
							UserSetting(userInfoVo.getSys_notice().getCode(),
									isChecked, buttonView, 2);
						}
					}
				});

		informationmessagepust
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isLogin() && !isinit) {
							UserSetting(userInfoVo.getInfor_notice().getCode(),
									isChecked, buttonView, 3);
						}
					}
				});

		partakeaactivity
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isLogin() && !isinit) {
							UserSetting(userInfoVo.getJoin_activity_share()
									.getCode(), isChecked, buttonView, 4);
						}
					}
				});

		attentionactivity
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isLogin() && !isinit) {
							UserSetting(userInfoVo.getFoucus_activity_share()
									.getCode(), isChecked, buttonView, 5);
						}
					}
				});

		partakeainterest
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isLogin() && !isinit) {
							UserSetting(userInfoVo.getJoin_group_share()
									.getCode(), isChecked, buttonView, 6);
						}

					}
				});

		attentioninterest
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isLogin() && !isinit) {
							UserSetting(userInfoVo.getFoucus_avtivity_share()
									.getCode(), isChecked, buttonView, 7);
						}
					}
				});

		partakeacourse
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isLogin() && !isinit) {
							UserSetting(userInfoVo.getJoin_course_share()
									.getCode(), isChecked, buttonView, 8);
						}
					}
				});

		about_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MeSetActivity.this,
						MeAboutActivity.class);
				startActivity(intent);
			}
		});

	}

	// 判断本地是否登录
	private Boolean isLogin() {
		// For a guest this broadcasts ACTION_LOGIN_OUT, opens Login2Activity with tag "2" and
		// returns false; for a logged-in user it returns true with no side effects.
		Boolean islogin = true;
		if (userInfoVo.getUserId().equals("0")) {
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(MeSetActivity.this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			islogin = false;
		}
		return islogin;
	}

	/**
	 * @description:注销
	 */
	private void loginoutAction() {
		// onPreExecute broadcasts ACTION_LOGIN_OUT and shows the wait dialog, doInBackground
		// rewrites the stored login and stops services, and onPostExecute restores a guest user
		// and finishes the screen.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
				getWaitDialog().setMessage("注销");
				getWaitDialog().show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String phone = "";
				String password = "";
				List<LoginUserVo> loginUserVos = application
						.getLoginUserVos();
				// Takes the phone and password from the first saved login whose islast is "1"; if
				// none matches, both stay empty strings.
				for (LoginUserVo loginUserVo : loginUserVos) {
					if (loginUserVo.getIslast().equals("1")) {
						phone = loginUserVo.getPhone();
						password = loginUserVo.getPassword();
						break;
					}
				}

				// The replacement record keeps the current remember-password choice and Xdd flag,
				// and sets islast "1" and isauto "0".
				LoginUserVo loginUser = new LoginUserVo();
				loginUser.setPhone(phone);
				loginUser.setPassword(password);
				loginUser.setIsrememberpassword(userInfoVo.getIsrememberpassword());
				loginUser.setIslast("1");
				loginUser.setIsauto("0");
				loginUser.setXdd(userInfoVo.isXdd());
				application
						.UpdateLoginUserVos(loginUser);

				// The application's user is cleared here, but this activity's userInfoVo field
				// still holds the object that onPostExecute reuses.
				application.setUserInfoVo(null);
				// 停止聊天服务
				ChatService.ActionStopService(MeSetActivity.this);
				// 停止SNS服务
				SnsService.actionStopService(MeSetActivity.this);
				LocalAuth authService = new LocalAuth(MeSetActivity.this);
				authService.logined();
				try {
					// Blocks the worker thread for 1500 ms after the services stop, so
					// onPostExecute runs no sooner than that.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				getNotificationManager().cancelAll();
				getWaitDialog().cancel();
				// Instead of leaving the application's user null, the same object is stored again
				// with the guest id "0".
				userInfoVo.setUserId("0");
				application.setUserInfoVo(userInfoVo);
				sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH"));
				finish();

			}

		}.execute();
	}

	/**
	 * Maps the box state to the wire value: checked gives OPENVALUE "0" and unchecked gives
	 * CLOSEVALUE "1". For example, unchecking system messages posts sys_notice's code with "1" and
	 * type 2. valueString is a final copy so the callback can store it.
	 */
	private void UserSetting(String setCode, final Boolean ischeck,
			final CompoundButton v, final int type) {
		String s;
		if (ischeck) {
			s = OPENVALUE;
		} else {
			s = CLOSEVALUE;
		}
		final String valueString = s;
		LoginApi api = new LoginApi();
		api.UserSettingAction(this, userInfoVo.getUserId(), setCode, s,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("处理中..");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							getWaitDialog().cancel();
							// When the server reports an error, the box is reverted without
							// posting another request.
							if(!ErrorCode.isError(MeSetActivity.this, t)) {
								// Type numbers match the listeners in addListener; any other
								// number updates no field.
								if (type == 1) {// 课程表提醒
									userInfoVo.getSchedule_notice().setValue(
											valueString);
								} else if (type == 2) {// 系统消息推送
									userInfoVo.getSys_notice().setValue(
											valueString);
								} else if (type == 3) {// 资讯消息推送
									userInfoVo.getInfor_notice().setValue(
											valueString);
								} else if (type == 4) {// 参加过的活动
									userInfoVo.getJoin_activity_share()
											.setValue(valueString);
								} else if (type == 5) {// 关注的活动
									userInfoVo.getFoucus_activity_share()
											.setValue(valueString);
								} else if (type == 6) {// 参加过的兴趣圈
									userInfoVo.getJoin_group_share().setValue(
											valueString);
								} else if (type == 7) {// 关注的兴趣圈
									userInfoVo.getFoucus_avtivity_share()
											.setValue(valueString);
								} else if (type == 8) {// 参加过的课程
									userInfoVo.getJoin_course_share().setValue(
											valueString);
								}
							} else {
								isinit = true;
								v.setChecked(!ischeck);
								isinit = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// isinit is not raised on this path, so the revert runs the listener,
							// which posts the restored value as a new request when the user is
							// logged in.
							v.setChecked(!ischeck);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						// isinit is held true while reverting, so the listener does not post the
						// reverted value back to the server.
						isinit = true;
						v.setChecked(!ischeck);
						isinit = false;
						Toast.makeText(getBaseContext(), "未找到服务!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Unregisters the receiver registered in onCreate.
	    unregisterRecevier();
	}
	
	/**
	 * When a login finishes, initData reloads userInfoVo from the application and reapplies every
	 * box under the isinit guard.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The constant is placed first, so a null action simply does not match.
			if("intent.action.childrenpalace.ACTION_LOGIN_FINISH".equals(action)) {
				Logger.v("xdyLog.Login", "登录成功，刷新<我的设置>页面");
				initData();
			}
		}
	};
	
	/**
	 * 注册广播
	 */
	private void registerRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_FINISH");
		registerReceiver(refreshUiReceiver, filter);
	}
	
	/**
	 * 取消广播
	 */
	private void unregisterRecevier() {
		unregisterReceiver(refreshUiReceiver);
	}
}
