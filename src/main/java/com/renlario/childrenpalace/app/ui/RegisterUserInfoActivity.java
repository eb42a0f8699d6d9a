/*
 * Collects the profile details for registration and submits them together with the user name
 * passed in by the caller. Tapping the register button first uploads the chosen head photo, if
 * there is one. Only after a successful upload does it pass the returned photo URL to
 * registerAction, which checks the fields and calls the registration API. With no photo, it
 * registers straight away with an empty address. Photos come from ImageInfoAction, which gets the
 * camera or album result through onActivityResult and hands the bitmap back through selectPhoto. A
 * registration the server accepts ends the screen with RESULT_OK.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.action.ImageInfoAction;
import com.renlario.childrenpalace.app.action.ImageInfoAction.OnBitmapListener;
import com.renlario.childrenpalace.app.api.AlbumApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.BitmapUtils;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.control.DatePickerLisenerImpl;
import com.renlario.childrenpalace.app.control.DialogMultSelect;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 注册个人资料
 */
public class RegisterUserInfoActivity extends BaseRegisterActivity {
	/**
	 * Read from the "username" intent extra in onCreate and sent unchanged to registAction; it is
	 * null if the caller did not supply the extra.
	 */
	private String username;
	@ViewInject(id = R.id.register_name)
	private EditText nameEditText;
	@ViewInject(id = R.id.radio1)
	private RadioButton radio1;
	@ViewInject(id = R.id.radio2)
	private RadioButton radio2;
	// 用户头像相关
	@ViewInject(id = R.id.register_head)
	private ImageView headImageView;
	private ImageInfoAction imageInfoAction;
	private OnBitmapListener imageBitmapListener;

	/**
	 * Small 150x150 copy shown in headImageView, while selectBitmap keeps the full bitmap that is
	 * uploaded; the old bitmap in each field is recycled before the field is replaced.
	 */
	private Bitmap tempBitmap;
	private Bitmap selectBitmap;
	@ViewInject(id = R.id.register_birthday)
	private TextView birthdayEditText;
	@ViewInject(id = R.id.register_password)
	private EditText passwordEditText;
	@ViewInject(id = R.id.register_password2)
	private EditText password2EditText;
	@ViewInject(id = R.id.register_btn)
	private Button registerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_userinfo);
		Logger.v("xdyLog.Show", "跳转到注册个人资料界面");
		super.baseInit();
		username = getIntent().getStringExtra("username");
		initParam();
		addLisener();

	}

	private void initParam() {
		imageBitmapListener = new OnBitmapListener() {
			@Override
			public void getToBitmap(int bimType, Bitmap bm) {
				selectPhoto(bm);

			}
		};
		imageInfoAction = new ImageInfoAction(this);
		imageInfoAction.setOnBitmapListener(imageBitmapListener);
		// The output size is set to 320 high by 240 wide before any photo can be requested, so
		// every request made from setHead uses it.
		imageInfoAction.setOutHeight(320);
		imageInfoAction.setOutWidth(240);

	}

	/**
	 * A null bitmap is ignored, so a cancelled pick keeps the previously chosen photo and preview.
	 */
	void selectPhoto(Bitmap bitmap) {
		if (bitmap != null) {

			if (this.tempBitmap != null) {
				this.tempBitmap.recycle();
			}
			this.tempBitmap = BitmapUtils.resizeImage(bitmap, 150, 150);
			headImageView.setImageBitmap(this.tempBitmap);

			if (this.selectBitmap != null) {
				this.selectBitmap.recycle();
			}
			selectBitmap = bitmap;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forwarding is what lets ImageInfoAction receive the camera or album result; without
		// it getToBitmap would never reach selectPhoto.
		imageInfoAction.onActivityResult(requestCode, resultCode, data);
	}

	private void addLisener() {

		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				upLoadHead();
			}
		});
		headImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setHead();
			}
		});
		this.birthdayEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerLisenerImpl(RegisterUserInfoActivity.this, birthdayEditText).show();
			}
		});
	}

	@Override
	protected void initTitle() {
		SetTitleName("个人资料");
		setTitleBack();

	}

	/**
	 * Checks run in a fixed order: name, birthday, both passwords non-empty, then passwords equal.
	 * The first check that fails shows its toast, and no request is sent.
	 */
	void registerAction(String picAddr) {

		String name = nameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		String password2 = password2EditText.getText().toString().trim();
		String birthday = birthdayEditText.getText().toString().trim();
		// Sex stays "0" unless radio2 is checked, in which case it becomes "1"; radio1 is never
		// read.
		String sex = "0";

		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getBaseContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(birthday)) {
			Toast.makeText(getBaseContext(), "请输入出生日期", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
			Toast.makeText(getBaseContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!password.equals(password2)) {
			Toast.makeText(getBaseContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else {

			if (radio2.isChecked()) {
				sex = "1";
			}
			if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
				NetworkUtils.notWorkToast(getBaseContext());
			} else {
				LoginApi loginApi = new LoginApi();
				// picAddr is "" when no photo was chosen; otherwise it is the photoUrl from the
				// upload response.
				loginApi.registAction(this, username, password, picAddr, name, sex, birthday, new ClientAjaxCallback() {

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
							// Only a response that ErrorCode.isError does not flag finishes the
							// screen; otherwise the dialog is closed and the user stays on the
							// form.
							if (!ErrorCode.isError(RegisterUserInfoActivity.this, t)) {

								showToast("注册成功");
								setResult(Activity.RESULT_OK);
								finish();
							}

						} catch (Exception e) {
							// If handling the response throws, the wait dialog is still closed so
							// the screen is not left blocked.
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
	}

	/**
	 * 设置头像
	 */
	private void setHead() {
		// The button indexes 0, 1 and 2 used below map to camera, album and cancel, in this order.
		String[] btnStrings = new String[] { "拍照", "从手机相册选择", "取消" };
		final DialogMultSelect dialogMultSelect = new DialogMultSelect(this, btnStrings);
		dialogMultSelect.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
		dialogMultSelect.show();
		dialogMultSelect.getBtnButton(0).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogMultSelect.dismiss();
				imageInfoAction.getCropCameraPhoto();
			}
		});
		dialogMultSelect.getBtnButton(1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogMultSelect.dismiss();
				imageInfoAction.getCropLocolPhoto();
			}
		});
		dialogMultSelect.getBtnButton(2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogMultSelect.dismiss();

			}
		});
	}

	/** 上传头像 */
	private void upLoadHead() {
		// With no photo chosen, the upload is skipped and registration goes ahead with an empty
		// photo address.
		if (selectBitmap == null) {
			registerAction("");
			return;
		}
		if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			NetworkUtils.notWorkToast(getBaseContext());
		} else {

			AlbumApi albumApi = new AlbumApi();

			albumApi.upload("0", "2", selectBitmap, new ClientAjaxCallback() {

				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("上传头像..");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {

					super.onSuccess(t);
					getWaitDialog().dismiss();

					// Registration is only started when the response is not flagged and carries
					// data. Otherwise the dialog is dismissed and nothing else happens, so the
					// user must tap register again.
					if (!ErrorCode.isError(RegisterUserInfoActivity.this, t)) {
						String data = ErrorCode.getData(RegisterUserInfoActivity.this, t);
						if (data != null) {
							JSONObject jObject = JSON.parseObject(data);
							String photoUrl = jObject.getString("photoUrl");
							Logger.v("xdyLog.Rev", "photoUrl:" + photoUrl);
							registerAction(photoUrl);
							getWaitDialog().setMessage("头像上传成功......");

						}

					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					// The failure toast appends the message given by the callback.
					Toast.makeText(RegisterUserInfoActivity.this, "服务器响应错误:" + strMsg, Toast.LENGTH_LONG).show();
				}

			});

		}

	}
}
