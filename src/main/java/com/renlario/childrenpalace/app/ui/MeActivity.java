/*
 * Runs the personal tab. Depending on whether the stored user id is "0", it shows either a login
 * prompt or the user's nickname, avatar, identity and VIP level. initData loads this from the
 * application's UserInfoVo. It runs in onResume and again whenever a login-finish or logout-finish
 * broadcast reaches refreshUiReceiver. The receiver is registered in onCreate and unregistered in
 * onDestroy. The click handlers read the userInfoVo field that initData last set. Some handlers go
 * through isLogin, which sends guests to Login2Activity instead of the target screen. The back key
 * sends a callback broadcast instead of the default handling.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.qrcode.view.QrcodeEnDialog;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class MeActivity extends ShareBaseActivity {

	@ViewInject(id = R.id.loginlayout)
	private RelativeLayout loginlayout;

	@ViewInject(id = R.id.messagelayout)
	private RelativeLayout messagelayout;

	@ViewInject(id = R.id.headimage)
	private ImageView headimage;

	@ViewInject(id = R.id.name)
	private TextView nameTextView;

	@ViewInject(id = R.id.level)
	private TextView level;

	@ViewInject(id = R.id.type)
	private TextView type;

	@ViewInject(id = R.id.qrcode)
	private ImageView qrcode;

	@ViewInject(id = R.id.myorder_layout)
	private RelativeLayout myorder_layout;

	@ViewInject(id = R.id.mycard_layout)
	private RelativeLayout mycard_layout;

	@ViewInject(id = R.id.mycourse_layout)
	private RelativeLayout mycourse_layout;

	@ViewInject(id = R.id.myinterest_layout)
	private RelativeLayout myinterest_layout;

	@ViewInject(id = R.id.mycollection_layout)
	private RelativeLayout mycollection_layout;

	@ViewInject(id = R.id.myalbum_layout)
	private RelativeLayout myalbum_layout;

	@ViewInject(id = R.id.mymaillist_layout)
	private RelativeLayout mymaillist_layout;

	@ViewInject(id = R.id.invite_layout)
	private RelativeLayout invite_layout;

	@ViewInject(id = R.id.set_layout)
	private RelativeLayout set_layout;

	@ViewInject(id = R.id.consult_layout)
	private LinearLayout consult_layout;

	@ViewInject(id = R.id.about_layout)
	private RelativeLayout about_layout;

	@ViewInject(id = R.id.me_layout_head)
	private LinearLayout me_layout_head;

	private PeibanApplication application;

	private FinalBitmap finalBitmap;
	private UserInfoVo userInfoVo;

	/**
	 * initData is not called here. userInfoVo is first assigned in onResume, which always follows
	 * onCreate before the user can click anything.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_layout);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(MeActivity.this);
		application = (PeibanApplication) getApplication();
		super.baseInit();
		registerRecevier();
		addListener();
	}

	@Override
	protected void initTitle() {
		SetTitleName("我的");
	}

	private void initData() {
		userInfoVo = application.getUserInfoVo();
		// A user id of "0" marks a guest. The guest branch resets every profile view, because the
		// same views may still show a previous user after a logout broadcast.
		if (userInfoVo.getUserId().equals("0")) {
			loginlayout.setVisibility(View.VISIBLE);
			messagelayout.setVisibility(View.GONE);

			nameTextView.setText("");
			headimage.setImageResource(R.drawable.default_head);
			level.setText("");
			type.setText("");
		} else {
			loginlayout.setVisibility(View.GONE);
			messagelayout.setVisibility(View.VISIBLE);

			nameTextView.setText(userInfoVo.getNickName());
			// An empty head URL shows the bundled default image; otherwise FinalBitmap loads the
			// image from the URL into the view.
			if (TextUtils.isEmpty(userInfoVo.getHeadUrl()))
				headimage.setImageResource(R.drawable.default_head);
			else
				finalBitmap.display(headimage, userInfoVo.getHeadUrl());
			if (TextUtils.isEmpty(userInfoVo.getIdentity()))
				type.setText("");
			else
				type.setText(userInfoVo.getIdentity());
			if (TextUtils.isEmpty(userInfoVo.getVipLevelName()))
				level.setText("");
			else
				level.setText(userInfoVo.getVipLevelName());
		}
	}

	private void addListener() {

		// The header, card, course, invite and settings rows go through isLogin. The order,
		// interest, collection, address-book, consult and about rows open their screens for guests
		// as well.
		me_layout_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					Intent intent = new Intent(MeActivity.this, MeInfoActivity.class);
					startActivity(intent);
				}
			}
		});

		qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String qrcodeurl = userInfoVo.getQRCodeUrl();
				// With no QR URL nothing happens. Otherwise the add-friend type and this user's id
				// are appended as query parameters, so the encoded code carries the data needed to
				// add this user.
				if (!TextUtils.isEmpty(qrcodeurl)) {
					qrcodeurl += "?qrcodeType=addFriend&qrcodeUserId=" + userInfoVo.getUserId();
					QrcodeEnDialog enDialog = new QrcodeEnDialog(MeActivity.this, "昵称：" + userInfoVo.getNickName(), qrcodeurl, "可通过扫描二维码加我好友");
					enDialog.getWindow().setGravity(Gravity.CENTER);
					enDialog.show();
				}
			}
		});

		myorder_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyOrderActivity.class);
				startActivity(intent);
			}
		});

		mycard_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					Intent intent = new Intent(MeActivity.this, MyCardPackageActivity.class);
					startActivity(intent);
				}
			}
		});

		mycourse_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					Intent intent = new Intent(MeActivity.this, MyCourseActivity.class);
					startActivity(intent);
				}
			}
		});

		myinterest_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyInterGroupActivity.class);
				startActivity(intent);
			}
		});

		mycollection_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyCollectionActivity.class);
				startActivity(intent);
			}
		});

		myalbum_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This row opens no screen; it only shows a toast.
				showToast("我的相册");
			}
		});

		mymaillist_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyAddressBookActivity.class);
				startActivity(intent);
			}
		});

		invite_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					if (!TextUtils.isEmpty(userInfoVo.getInviteUrl())) {
						// The invite link gets the user's id appended. SharePopupWindow receives
						// it in two argument positions and is anchored at the bottom center of the
						// invite row.
						String inviteurl = userInfoVo.getInviteUrl() + "?userId=" + userInfoVo.getUserId();
						SharePopupWindow menuWindow = new SharePopupWindow(MeActivity.this, 4, null, inviteurl, "轻松点一点，孩子的世界就在眼前。", null, inviteurl, null);
						menuWindow.showAtLocation(MeActivity.this.findViewById(R.id.invite_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
		});

		set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					Intent intent = new Intent(MeActivity.this, MeSetActivity.class);
					startActivity(intent);
				}
			}
		});

		consult_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, ConsultActivity.class);
				intent.putExtra("tag", "3");
				startActivity(intent);
			}
		});

		about_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MeAboutActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up profile changes made in other screens, such as
		// MeInfoActivity or the login flow.
		initData();// 重新加载
	}

	/**
	 * For a guest, this broadcasts the logout action, opens Login2Activity with tag "2" and
	 * returns false so the caller skips its navigation. Otherwise it returns true with no side
	 * effect.
	 */
	private Boolean isLogin() {
		if (userInfoVo.getUserId().equals("0")) {
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(MeActivity.this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			return false;
		} else
			return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// For the back key, super.onKeyDown is skipped, so the default back handling does not
			// start from this press; only the callback broadcast is sent.
			try {
				sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_CALLBACK"));
				return false;
			}
			catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering must pair with the single registration in onCreate; Android throws
		// IllegalArgumentException for a receiver that is not registered.
		unregisterRecevier();
	}

	private void registerRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_FINISH");
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH");
		this.registerReceiver(refreshUiReceiver, filter);
	}

	private void unregisterRecevier() {
		this.unregisterReceiver(refreshUiReceiver);
	}

	/**
	 * The receiver is assigned when the field is initialized, so it already exists when
	 * registerRecevier runs in onCreate. Both actions it handles rerun initData, so the screen
	 * switches between its guest and logged-in states without waiting for a resume.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.childrenpalace.ACTION_LOGIN_FINISH".equals(action)) {
				Logger.v("xdyLog.Login", "登录成功，刷新<我的>页面");
				initData();

			} else if ("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH".equals(action)) {
				Logger.v("xdyLog.Login", "注销成功，刷新<我的>页面");
				initData();
			}
		}
	};
}
