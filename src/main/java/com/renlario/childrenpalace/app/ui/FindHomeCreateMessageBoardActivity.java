/*
 * Screen for posting a new message to a group's message board. The group id comes from the
 * launching intent's "id" extra. Input is held to num characters with a live count of what
 * remains, and the confirm button sends the trimmed text. A non-error response finishes with
 * RESULT_OK, and a failure keeps the screen open with a toast.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

public class FindHomeCreateMessageBoardActivity extends BaseActivity {
	@ViewInject(id = R.id.content)
	private EditText content;
	@ViewInject(id = R.id.limit_number)
	private TextView limitNuber;
	private PeibanApplication application;
	private String id;
	private UserInfoVo userInfoVo;
	/**
	 * Character limit used both for the counter text and for the cap applied in afterTextChanged.
	 */
	private static final int num = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_homecreatemessageboard_layout);
		super.baseInit();
		initData();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("新留言");
		setTitleRightButton("完成");
	}

	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		id = getIntent().getStringExtra("id");
		// The counter starts full, as "100/100", before any text is typed.
		limitNuber.setText(num + "/" + num);
		content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters remaining: 30 typed characters display "70/100".
				int number = num - s.length();
				limitNuber.setText(number + "/" + num);
				selectionStart = content.getSelectionStart();
				selectionEnd = content.getSelectionEnd();
				// 超出字数上限时删掉光标前刚输入的字符
				if (temp.length() > num) {
					// The deleted range runs from one before the selection start to the selection
					// end. Typing a 101st character with the cursor at 101 removes the range 100
					// to 101.
					int tempSelection = selectionStart - 1;
					s.delete(tempSelection, selectionEnd);
					content.setText(s);
					// The cursor goes back to where the removed character was.
					content.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		String contentString = content.getText().toString().trim();
		// Whitespace-only input is trimmed to empty and rejected without a request.
		if (TextUtils.isEmpty(contentString)) {
			showToast("请输入留言");
		} else {
			CreateGroupMessageBoard(contentString);
		}
	}

	private void CreateGroupMessageBoard(String contentString) {
		BusinessApi businessApi = new BusinessApi();
		// The wait dialog blocks outside taps while posting and is dismissed on both success and
		// failure.
		businessApi.CreateGroupMessageBoardAction(FindHomeCreateMessageBoardActivity.this, userInfoVo.getUserId(), id, contentString, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("发布中,请稍候...");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				if (!ErrorCode.isError(FindHomeCreateMessageBoardActivity.this, t)) {
					showToast("留言成功");
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("发布失败,请稍候再试");
			}
		});
	}
}
