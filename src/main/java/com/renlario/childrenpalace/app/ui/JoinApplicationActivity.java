/*
 * Form for a join application, collecting a student's name, sex, birth date and contact phone. The
 * radio group sets the sex, and tapping the birth field opens a date picker tied to that field. On
 * confirm, the first empty or malformed field shows a toast and stops the flow. A form that passes
 * all checks is returned to the caller as extras on a RESULT_OK intent, and the screen closes.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.control.DatePickerLisenerImpl;

public class JoinApplicationActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {
	private static final String TAG = "JoinApplicationActivity";

	private EditText content_student_name;
	private EditText content_contact_phone;
	private TextView content_contact_birth;
	private TextView content_join_condition;
	private TextView btn_confirm;
	private String name;
	private String phone;
	private String birth;
	/**
	 * Filled only by the radio group listener, so it stays null until a sex is chosen and the form
	 * refuses to submit until then.
	 */
	private String Sex;

	private RadioButton rb1, rb2;
	private RadioGroup rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_application);
		super.baseInit();
		bindView();
		initData();
		addListener();
	}

	public void bindView() {
		content_student_name = (EditText) findViewById(R.id.content_student_name);
		content_contact_phone = (EditText) findViewById(R.id.content_contact_phone);
		content_contact_birth = (TextView) findViewById(R.id.content_contact_birth);
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		content_join_condition = (TextView) findViewById(R.id.content_join_condition);
		rg = (RadioGroup) findViewById(R.id.rg_sex);
		rb1 = (RadioButton) findViewById(R.id.img_man);
		rb2 = (RadioButton) findViewById(R.id.img_woman);
	}

	public void initData() {

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("新建");
	}

	public void addListener() {
		content_contact_birth.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.img_man:
					// The selected flags are set by hand next to the checked state, so each
					// button's selected state matches the current choice.
					rb1.setSelected(true);
					rb2.setSelected(false);
					Sex = "男";
					break;
				case R.id.img_woman:
					rb2.setSelected(true);
					rb1.setSelected(false);
					Sex = "女";
					break;
				default:
					break;
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			name = content_student_name.getText().toString();
			phone = content_contact_phone.getText().toString();
			// The birth date is read back from the TextView that the date picker was given.
			birth = content_contact_birth.getText().toString();

			// Checks run in screen order, and only the first failure is reported.
			if (TextUtils.isEmpty(name)) {
				showToast("姓名不能为空");
			} else if (TextUtils.isEmpty(Sex)) {
				showToast("性别不能为空");
			} else if (TextUtils.isEmpty(birth)) {
				showToast("出生日期不能为空");
			} else if (TextUtils.isEmpty(phone)) {
				showToast("联系方式不能为空");
			} else if (phone.length() < 6 || phone.length() > 13) {
				showToast("请按正确的号码格式填写");
			} else {
				Intent intent = new Intent();
				intent.putExtra("name", name);
				intent.putExtra("phone", phone);
				intent.putExtra("birth", birth);
				// The extra keys match the field names, including "Sex" with a capital S, so the
				// caller must read them under these exact keys.
				intent.putExtra("Sex", Sex);
				setResult(RESULT_OK, intent);
				finish();

			}

			break;
		case R.id.content_contact_birth:
			// The picker gets the birth TextView and the value 0.
			new DatePickerLisenerImpl(JoinApplicationActivity.this, content_contact_birth, 0).show();
			break;
		}

	}

	@Override
	public void onDismiss() {

	}
}
