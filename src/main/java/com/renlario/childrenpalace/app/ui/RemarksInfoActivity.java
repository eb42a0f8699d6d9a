/*
 * Lets the user edit the memo shown for a friend and saves it on the server. initData fills the
 * text box with the friend's user name, then the nickname, then an empty string, using the first
 * that is present. The title's right button sends the text through upFriendMemoAction. On an
 * error-free reply, the memo goes back to the caller under "memo" with RESULT_OK and the screen
 * closes.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RemarksInfoActivity extends BaseActivity {
	private static final String TAG = "RemarksInfoActivity";

	private EditText edit_message;
	private String friendUserId;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private BusinessApi api;
	private String friendNickName;
	private String friendUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remark_view);

		super.baseInit();
		// bindView must come before initData, because initData writes into edit_message.
		bindView();
		initData();
		addLisener();

	}

	@Override
	protected void initTitle() {
		super.initTitle();

		setTitleBack();
		SetTitleName("备注信息");
		setTitleRightButton("完成");

	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		sendMessage();
	}

	public void sendMessage() {
		// The text is captured at send time, so the memo returned to the caller is exactly the one
		// that was sent.
		final String memo = edit_message.getText().toString();
		api.upFriendMemoAction(RemarksInfoActivity.this, userInfoVo.getUserId(),
				friendUserId, memo, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// An error reply or a network failure leaves the screen open with the text
						// still editable, so the user can retry.
						if (!ErrorCode.isError(RemarksInfoActivity.this, t)) {
							Intent intent = new Intent();
							intent.putExtra("memo", memo);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	public void bindView() {
		edit_message = (EditText) findViewById(R.id.edit_message);
	}

	public void initData() {
		api = new BusinessApi();
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		friendUserId = getIntent().getStringExtra("friendUserId");
		friendUserName = getIntent().getStringExtra("friendUserName");
		friendNickName = getIntent().getStringExtra("friendNickName");
		if (!TextUtils.isEmpty(friendUserName)) {
			edit_message.setText(friendUserName);
		} else if (!TextUtils.isEmpty(friendNickName)) {
			edit_message.setText(friendNickName);
		} else {
			edit_message.setText("");
		}

	}

	public void addLisener() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up action closes the screen without saving.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

}
