/*
 * Lets the user create an event: it fetches the user's list of codes, fills a popup with their
 * names and preselects the first one as the tag. When the title's right button is pressed, it
 * checks four fields and submits them. The user id must be read before coderAction sends it. The
 * reply handler writes into titlePopup, which initData creates only after the request is issued,
 * so the handler depends on running after onCreate completes. Picking a popup item copies its name
 * into the type view, and the time view is filled by a date picker. A successful submit closes the
 * screen.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.control.DatePickerLisenerImpl;
import com.renlario.childrenpalace.app.vo.ActionItemVo;
import com.renlario.childrenpalace.app.vo.CoderVO;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddCaseActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "AddCaseActivity";
	private BusinessApi api = new BusinessApi();
	private String userId;
	private UserInfoVo userInfoVo;
	private PeibanApplication application;
	@ViewInject(id = R.id.add_case_type)
	private TextView type;
	@ViewInject(id = R.id.add_case_time)
	private TextView time;
	@ViewInject(id = R.id.add_case_select_item)
	private RelativeLayout itemSelect;
	@ViewInject(id = R.id.add_case_select)
	private ImageView imgSelect;
	@ViewInject(id = R.id.add_case_title)
	private EditText title;
	@ViewInject(id = R.id.add_case_memo)
	private EditText memo;
	@ViewInject(id = R.id.add_case_hline)
	private View hLine;
	private TitlePopup titlePopup;
	private TitlePopup.OnItemOnClickListener onItemOnClickListener;
	/**
	 * Holds the name of the first code in the coderAction reply; it stays null if the reply is
	 * empty, reports an error or fails.
	 */
	private String defaultTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_case_layout);
		super.baseInit();
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();
		// Order matters: initData must create titlePopup before addListener registers the item
		// listener on it.
		coderAction();
		initData();
		addListener();
	}

	private void addListener() {
		imgSelect.setOnClickListener(this);
		time.setOnClickListener(this);
		itemSelect.setOnClickListener(this);
		onItemOnClickListener = new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItemVo item, int position) {
				// Reads the name from the popup's own action at the clicked position, not from the
				// item argument.
				type.setText(titlePopup.getAction(position).getitemName()
						.toString());
			}
		};
		titlePopup.setItemOnClickListener(onItemOnClickListener);
	}

	@Override
	protected void initTitle() {
		SetTitleName("添加事件");
		setTitleBack();
		setTitleRightButton("完成");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The row and the arrow icon both open the same popup, anchored to the divider view hLine.
		case R.id.add_case_select_item:
			titlePopup.show(hLine);
			break;
		case R.id.add_case_select:
			titlePopup.show(hLine);
			break;
		case R.id.add_case_time:
			// The time view is handed to the picker, which fills it; the value 3 is passed through
			// as is.
			new DatePickerLisenerImpl(this, time, 3).show();
			break;
		default:
			break;
		}
	}

	private void initData() {
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Starts empty, so submitting without choosing a date fails the time check.
		time.setText("");
		Logger.v(TAG, "defaultTag1=" + defaultTag);
	}

	private void coderAction() {
		api.coderAction(this, userId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				Log.e(TAG, t + "");
				if (ErrorCode.isError(AddCaseActivity.this, t)) {
					return;
				}
				String data = ErrorCode.getData(null, t);
				// A missing body or a literal empty JSON array leaves the existing popup items and
				// the type text unchanged.
				if (data == null || data.equals("[]")) {
					return;
				}
				ArrayList<ActionItemVo> arr = titlePopup.getmActionItemVos();
				// Clears before refilling, so a repeated reply does not duplicate entries.
				if (arr.size() > 0) {
					arr.clear();
				}
				List<CoderVO> list = JSON.parseArray(data, CoderVO.class);
				// Preselects the first code, so the type check on submit passes without the user
				// ever opening the popup.
				if (list.size() > 0) {
					defaultTag = list.get(0).getItemName();
					type.setText(list.get(0).getItemName());
					Logger.v(TAG, "defaultTag1=" + defaultTag);
				}
				for (int i = 0; i < list.size(); i++) {
					// Each action keeps both the display name and the code, but only the name is
					// copied to type on click and sent on submit.
					titlePopup.addAction(new ActionItemVo(AddCaseActivity.this, 
							list.get(i).getItemName(), list.get(i).getItemCode()));
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
			}
		});
	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// Checks run in a fixed order and report only the first empty field: title, then memo,
		// then type, then time.
		if (TextUtils.isEmpty(title.getText().toString())) {
			showToast("标题不能为空");
		} else if (TextUtils.isEmpty(memo.getText().toString())) {
			showToast("备注不能为空");
		} else if (TextUtils.isEmpty(type.getText().toString())) {
			showToast("标签不能为空");
		} else if (TextUtils.isEmpty(time.getText().toString())) {
			showToast("时间不能为空");
		} else {
			// The event id is passed as null, and dashes are removed from the date text, so text
			// of the form yyyy-MM-dd is sent as yyyyMMdd.
			api.addEventAction(this, userId, null, title.getText().toString(),
					time.getText().toString().replace("-", ""),
					type.getText().toString(), memo.getText().toString(),
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("提交中，请稍后..");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().cancel();
							Log.e(TAG, t + "");
							// On a server-reported error the screen stays open with all inputs
							// kept, so the user can submit again.
							if (ErrorCode.isError(AddCaseActivity.this, t)) {
								return;
							}
							showToast("添加成功");
							finish();
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
						}
					});
		}
	}
}
