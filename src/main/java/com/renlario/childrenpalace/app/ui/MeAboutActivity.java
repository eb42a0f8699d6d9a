/*
 * Shows an about screen with the installed version name in a header scaled to the screen width,
 * plus rows that open fixed web pages in MyWebView or start an update check. The update path runs
 * from the update row's click to updateAction, which sends the local version code to
 * BusinessApi.GetVersionAction. The reply is parsed into a VersionVo, and the shared prompt dialog
 * is then set up either as an update offer (showUpdateVersion) or as an up-to-date notice.
 * Accepting the offer starts UpdateService with the download URL and version. A running
 * UpdateService blocks a second check.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.VersionVo;
import com.renlario.childrenpalace.service.UpdateService;

import net.tsz.afinal.annotation.view.ViewInject;

public class MeAboutActivity extends BaseActivity {

	@ViewInject(id = R.id.about_layout)
	private RelativeLayout about_layout;

	@ViewInject(id = R.id.help_layout)
	private RelativeLayout help_layout;

	@ViewInject(id = R.id.update_layout)
	private RelativeLayout update_layout;

	@ViewInject(id = R.id.headlayout)
	private LinearLayout headlayout;

	@ViewInject(id = R.id.headver)
	private TextView headver;

	@ViewInject(id = R.id.clause)
	private TextView clause;

	private PeibanApplication application;
	private UserInfoVo userInfoVo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_aboutlayout);
		super.baseInit();

		Intent intent = getIntent();
		String scheme = intent.getScheme();
		intent.getData();
		Logger.v("xdyLog.R", "--------scheme:" + scheme);

		// initData must run before addListener, because the click handlers read the application
		// and userInfoVo fields it assigns.
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("关于");

	}

	private void initData() {
		this.application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		
		int width = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = headlayout.getLayoutParams();
		// keep the header at a 563:384 aspect ratio of the screen width
		int height2 = 384;
		int width2 = 563;
		// Multiplying before dividing keeps integer precision; for example a 1080-pixel-wide
		// screen gives 1080 * 384 / 563 = 736 pixels of height.
		int height = width * height2 / width2;
		lp.height = height;

		PackageManager packageManager = getPackageManager();
		String packageName = getPackageName();

		// The fallback label stays on screen only if the package lookup throws.
		String versionName = "V1.0";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		headver.setText(versionName);
	}

	private void addListener() {
		about_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String urlString = "http://www.kidspalace.example/ChildpalacePage/work-pages/about.html";
				Intent intent = new Intent(MeAboutActivity.this, MyWebView.class);
				intent.putExtra("url", urlString);
				intent.putExtra("title", "关于启明星");
				MeAboutActivity.this.startActivity(intent);
			}
		});

		help_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String urlString = "http://www.kidspalace.example/ChildpalacePage/work-pages/suggestionAndFeedBack.html";
				// The help page receives the current user id and session token as query
				// parameters, so the page sees the same identity as the app.
				urlString += "?userId=" + userInfoVo.getUserId() + "&token=" + application.getToken();
				Intent intent = new Intent(MeAboutActivity.this, MyWebView.class);
				intent.putExtra("url", urlString);
				intent.putExtra("title", "帮助和反馈");
				MeAboutActivity.this.startActivity(intent);
			}
		});

		update_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking the service by its canonical class name keeps a second download from
				// starting while one is already in progress; the user gets a toast instead.
				if (UpdateService.isServiceRunning(getApplicationContext(), UpdateService.class.getCanonicalName()))
					showToast("莫急哈！已经在更新了");
				else
					updateAction();
			}
		});

		clause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String urlString = "http://www.kidspalace.example/ChildpalacePage/work-pages/clauseAndPolicy.html";
				Intent intent = new Intent(MeAboutActivity.this, MyWebView.class);
				intent.putExtra("url", urlString);
				intent.putExtra("title", "使用条款和隐私政策");
				MeAboutActivity.this.startActivity(intent);
			}
		});
	}

	private void updateAction() {
		PeibanApplication application = (PeibanApplication) getApplication();

		// The local version code is sent as a decimal string. When checkNetWork returns false, no
		// request is made.
		int ver = application.getLocalVersion();
		if (checkNetWork()) {
			BusinessApi api = new BusinessApi();

			api.GetVersionAction(this, getUserInfoVo().getUserId(), ver + "", new PanLvApi.ClientAjaxCallback() {

				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("正在检查更新...");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().cancel();
					// The reply is acted on only when it is not an error, its data part is
					// non-empty, and it parses to a non-null VersionVo; in any other case the wait
					// dialog simply closes.
					if (!ErrorCode.isError(MeAboutActivity.this, t)) {
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							VersionVo versionVo = JSONObject.parseObject(data, VersionVo.class);
							if (versionVo != null) {
								String newVersion = versionVo.getNewVersion();
								// Only the exact string "1" counts as a newer version; a null,
								// empty or any other value falls through to the up-to-date notice.
								if (!TextUtils.isEmpty(newVersion) && newVersion.equals("1")) {
									String versionNo = versionVo.getVersionNo();
									String memo = versionVo.getMemo();
									String down_url = versionVo.getUrl();
									showUpdateVersion(memo, down_url, versionNo);
								}
								else {
									// The shared prompt dialog is reconfigured with a single
									// cancel-style button and no confirm button, so it does not
									// keep buttons left over from an earlier update offer.
									getPromptDialog().setMessage("当前为最新版本!");
									getPromptDialog().addCannel();
									getPromptDialog().setCannelText("确定");
									getPromptDialog().removeConfirm();
									getPromptDialog().show();
								}
							}
						}
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// A failed request also closes the wait dialog, so it never stays open after
					// the call ends.
					super.onFailure(t, strMsg);
					getWaitDialog().cancel();
					showToast("服务器响应失败!");
				}
			});
		}
	}

	/**
	 * Turns the shared prompt dialog into a two-button offer that shows the release memo. The URL
	 * and version are final because the anonymous confirm listener captures them. Confirming
	 * closes the dialog and hands both values to UpdateService as "url" and "version" extras.
	 */
	private void showUpdateVersion(String discription, final String down_url, final String version) {
		getPromptDialog().setMessage(discription);
		getPromptDialog().addCannel();
		getPromptDialog().setCannelText("不更新");
		getPromptDialog().setConfirmText("更新");
		getPromptDialog().addConfirm(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPromptDialog().cancel();
				Intent updateIntent = new Intent(MeAboutActivity.this, UpdateService.class);
				updateIntent.putExtra("url", down_url);
				updateIntent.putExtra("version", version);
				startService(updateIntent);
			}
		});

		getPromptDialog().show();
	}

}
