package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 绑定银行卡：持卡人姓名、身份证号、卡号和预留手机号，绑定成功后以 RESULT_OK 回到银行卡列表
 */
public class MeWithdrawBindBankNoActivity extends BaseActivity {
	@ViewInject(id = R.id.name)
	private EditText name;
	@ViewInject(id = R.id.cardId)
	private EditText cardId;
	@ViewInject(id = R.id.cardnum)
	private EditText cardnum;
	@ViewInject(id = R.id.phone)
	private EditText phone;
	@ViewInject(id = R.id.button)
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_withdrawbindbanknolayout);
		super.baseInit();
		name.setText(getUserInfoVo().getTrueName());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindBankNo();
			}
		});
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("绑定银行卡");
	}

	private void bindBankNo() {
		String customerNm = name.getText().toString().trim();
		String certifId = cardId.getText().toString().trim();
		String bankNo = cardnum.getText().toString().trim();
		String phoneNo = phone.getText().toString().trim();
		if (TextUtils.isEmpty(customerNm) || TextUtils.isEmpty(certifId)
				|| TextUtils.isEmpty(bankNo) || TextUtils.isEmpty(phoneNo)) {
			showToast("请填写完整的银行卡信息");
			return;
		}
		// 提现界面不收不足10位的卡号
		if (bankNo.length() < 10) {
			showToast("银行卡号有误");
			return;
		}
		BusinessApi api = new BusinessApi();
		api.bindBankNo(this, getUserInfoVo().getUserId(), bankNo, certifId, customerNm, phoneNo,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("处理中,请稍候...");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						if (!ErrorCode.isError(MeWithdrawBindBankNoActivity.this, t)) {
							showToast("绑定成功");
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						showToast("绑定失败,请稍候再试");
					}
				});
	}
}
