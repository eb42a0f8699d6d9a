/*
 * The "发现" hub is a set of entry rows, each of which opens another screen. onResume reloads
 * userInfoVo from the application and refreshes the unread badge for system messages, so returning
 * after login or after reading messages updates both. Some entries require an account; they pass
 * through isLogin, which sends user id "0" to the login screen. The xdd account and children
 * entries fetch their data once, cache it on the application or on userInfoVo, and then open their
 * screens.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.XddInfoVo;
import com.renlario.childrenpalace.app.vo.XddStudentVo;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * 发现
 */
public class FindActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.home_layout)
	private LinearLayout homeLayout;// 家庭组
	@ViewInject(id = R.id.dynamic_layout)
	private LinearLayout dynamicLayout;// 动态
	@ViewInject(id = R.id.topic_layout)
	private LinearLayout topicLayout;// 话题
	@ViewInject(id = R.id.live_layout)
	private LinearLayout liveLayout;// 直播
	@ViewInject(id = R.id.vod_layout)
	private LinearLayout vodLayout;// 点播
	@ViewInject(id = R.id.play_layout)
	private LinearLayout playLayout;// 一起玩
	@ViewInject(id = R.id.activity_layout)
	private LinearLayout activityLayout;// 附近活动
	@ViewInject(id = R.id.systemmessage_layout)
	private LinearLayout systemMessageLayout;// 系统消息
	@ViewInject(id = R.id.system_sub)
	private TextView systemSub;// 未读数
	@ViewInject(id = R.id.chat_layout)
	private LinearLayout chatLayout;// 聊天
	@ViewInject(id = R.id.xdd_layout)
	private LinearLayout xddLayout;// 点点
	@ViewInject(id = R.id.album_layout)
	private LinearLayout albumLayout;// 点点：孩子的成长记录
	@ViewInject(id = R.id.notification_layout)
	private LinearLayout notificationLayout;// 点点：学校通知

	private PeibanApplication application;
	/**
	 * Reloaded in each onResume rather than once in onCreate, so every click handler sees the
	 * current login.
	 */
	private UserInfoVo userInfoVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_layout);
		super.baseInit();
		application = (PeibanApplication) getApplication();
		addListener();
	}

	@Override
	protected void initTitle() {
		SetTitleName("发现");
	}

	@Override
	protected void onResume() {
		super.onResume();
		userInfoVo = application.getUserInfoVo();
		showUnread();
	}

	private void addListener() {
		// An entry added to the layout needs to be listed here as well as handled in onClick.
		for (View entry : new View[] { homeLayout, dynamicLayout, topicLayout, liveLayout, vodLayout, playLayout,
				activityLayout, systemMessageLayout, chatLayout, xddLayout, albumLayout, notificationLayout }) {
			entry.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			if (isLogin()) {
				startActivity(new Intent(this, FindHomeGroupActivity.class));
			}
			break;
		case R.id.dynamic_layout:
			startActivity(new Intent(this, MovingActivity.class));
			break;
		case R.id.topic_layout:
			startActivity(new Intent(this, TopicActivity.class));
			break;
		case R.id.live_layout:
			if (isLogin()) {
				startActivity(new Intent(this, FindLiveListActivity.class));
			}
			break;
		case R.id.vod_layout:
			startActivity(new Intent(this, FindVodListActivity.class));
			break;
		case R.id.play_layout:
			startActivity(new Intent(this, TogetherPlayActivity.class));
			break;
		case R.id.activity_layout:
			Intent intent = new Intent(this, InfoListActivity.class);
			intent.putExtra("tag", "9");
			startActivity(intent);
			break;
		case R.id.systemmessage_layout:
			if (isLogin()) {
				startActivity(new Intent(this, ChatRecordActivity.class));
			}
			break;
		case R.id.chat_layout:
			if (isLogin()) {
				// This is a different ChatRecordActivity from the one used for system messages; it
				// is the class in the op.ui package.
				startActivity(new Intent(this, com.renlario.childrenpalace.app.op.ui.ChatRecordActivity.class));
			}
			break;
		case R.id.xdd_layout:
			if (isLogin()) {
				xddAction();
			}
			break;
		case R.id.album_layout:
			if (isLogin()) {
				childrenAction();
			}
			break;
		case R.id.notification_layout:
			if (isLogin()) {
				MyHisNoticeActivity.go(this);
			}
			break;
		}
	}

	/**
	 * 系统消息未读数
	 */
	private void showUnread() {
		int num = 0;
		// A guest (user id "0") never gets a badge, and the query is skipped.
		if (!userInfoVo.getUserId().equals("0")) {
			try {
				// Counts unread rows in tb_friend. Any database error is swallowed and leaves num
				// at 0, which hides the badge.
				DbModel model = getFinalDb().findDbModelBySQL("select count(*) num from tb_friend where readStatus='UNREAD';");
				if (model != null) {
					num = model.getInt("num");
				}
			} catch (Exception e) {
			}
		}
		if (num > 0) {
			// For example, 3 shows "3", while 10 or more, such as 12, shows "9+".
			systemSub.setText(num < 10 ? num + "" : "9+");
			systemSub.setVisibility(View.VISIBLE);
		} else {
			systemSub.setVisibility(View.GONE);
		}
	}

	/**
	 * 点点账号：已绑定显示账号信息，未绑定去绑定
	 */
	private void xddAction() {
		// The flag is set after the first successful fetch. Later taps then open straight away
		// without the network, even when the cached XddInfoVo is null.
		if (application.getIsgetxdd()) {
			openXdd();
			return;
		}
		if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			NetworkUtils.notWorkToast(getBaseContext());
			return;
		}
		new BusinessApi().GetXddInfoAction(this, userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("加载中..");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				if (!ErrorCode.isError(FindActivity.this, t)) {
					String data = ErrorCode.getData(getBaseContext(), t);
					// Empty data stores null, which openXdd treats as an unbound account.
					application.setXddInfoVo(TextUtils.isEmpty(data) ? null : JSON.toJavaObject(JSON.parseObject(data), XddInfoVo.class));
					application.setIsgetxdd(true);
					openXdd();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("未找到服务!");
			}
		});
	}

	private void openXdd() {
		// A null info object or an empty login name leads to the bind screen; otherwise the
		// bound-account screen opens.
		if (application.getXddInfoVo() == null || TextUtils.isEmpty(application.getXddInfoVo().getLoginName())) {
			startActivity(new Intent(this, XddCreateBindActivity.class));
		} else {
			startActivity(new Intent(this, XddBindInfoActivity.class));
		}
	}

	/**
	 * 点点账号下的孩子：列表已取过（绑定或解绑时清空）就直接打开，否则先取 xdd/stuList
	 */
	private void childrenAction() {
		// Null means the list was never fetched. An empty list counts as fetched and is opened
		// directly.
		if (userInfoVo.getXddStudentVos() != null) {
			openChildren();
			return;
		}
		if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			NetworkUtils.notWorkToast(getBaseContext());
			return;
		}
		new BusinessApi().XddBindStuListAction(this, userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("加载中..");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				if (!ErrorCode.isError(FindActivity.this, t)) {
					String data = ErrorCode.getData(getBaseContext(), t);
					// Empty data stores an empty list, so later taps do not ask the server again.
					userInfoVo.setXddStudentVos(TextUtils.isEmpty(data) ? new ArrayList<XddStudentVo>() : JSON.parseArray(data, XddStudentVo.class));
					openChildren();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("未找到服务!");
			}
		});
	}

	private void openChildren() {
		Intent intent = new Intent(this, XddChildrenListActivity.class);
		// The list must be Serializable to go into the extra; otherwise this cast throws.
		intent.putExtra("studentVos", (Serializable) userInfoVo.getXddStudentVos());
		startActivity(intent);
	}

	private boolean isLogin() {
		// Guests are logged out by broadcast and sent to Login2Activity. Returning false makes the
		// caller skip the entry.
		if (userInfoVo.getUserId().equals("0")) {
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for the back key, so this activity's default back handling is
		// skipped; the broadcast tells some receiver to react instead.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_CALLBACK"));
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
