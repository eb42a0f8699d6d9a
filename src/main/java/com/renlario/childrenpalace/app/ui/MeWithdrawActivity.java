/*
 * Withdrawal screen. It shows the user's real name, and the balance passed in by the caller as a
 * hint. It lets the user pick a bound bank card through MyBindBankListActivity and checks the
 * entered whole amount against that balance and the chosen card. It then submits the request
 * through BusinessApi. On a response that ErrorCode does not flag, it opens
 * MeWithdrawResultActivity with the amount and card number and finishes itself.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

public class MeWithdrawActivity extends BaseActivity {
	@ViewInject(id=R.id.button)
	private Button button;
	@ViewInject(id=R.id.edittext)
	private EditText edittext;
	@ViewInject(id=R.id.cardlayout)
	private LinearLayout cardlayout;
	@ViewInject(id=R.id.name)
	private TextView name;
	@ViewInject(id=R.id.cardtype)
	private TextView cardtype;
	@ViewInject(id=R.id.cardnum)
	private TextView cardnum;
	/**
	 * Balance text taken from the "moneyString" extra; it is shown in the hint and parsed as a
	 * float only when the button is pressed.
	 */
	private String moneyString;
	/**
	 * Request code that onActivityResult matches to recognise the result of the card list screen.
	 */
	public static final int BINDBANKQUEST_CODE = 10;
	private UserInfoVo userInfoVo;
	private PeibanApplication application;
	/**
	 * Read from the edit text on each press, then rewritten as the parsed integer's text, so an
	 * entry like "050" is submitted as "50".
	 */
	private String withdrawMoney;
	/**
	 * Stays null until a card is chosen, which the click handler checks before any request is
	 * sent.
	 */
	private String bankNo;
	private String bankName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_withdrawlayout);
		super.baseInit();
		initData();
		addLisener();
	}
	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("提现");
	}
	private void initData(){
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		name.setText(userInfoVo.getTrueName());
		moneyString = getIntent().getStringExtra("moneyString");
		edittext.setHint("当前余额"+moneyString + "元");
	}
	private void addLisener(){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: empty entry, non-integer entry, zero, more than
				// balance, no card, short card number; only an entry passing all of them reaches
				// Enchashment().
				withdrawMoney = edittext.getText().toString();
				if (TextUtils.isEmpty(withdrawMoney)) {
					showToast("请输入提现金额");
				}else {
					int num;
					try {
						// Integer.valueOf accepts whole numbers only, so "12.5" fails here and
						// gets the same prompt as an empty field.
						num = Integer.valueOf(withdrawMoney);
					} catch (NumberFormatException e) {
						showToast("请输入提现金额");
						return;
					}
					if (num == 0) {
						showToast("提现金额不能为0");
					}else {
						float f = Float.valueOf(moneyString);
						// The int amount is compared with the float balance; with a balance of
						// "100.50", 100 passes and 101 is rejected.
						if (num > f) {
							showToast("提现金额不能大于当前余额");
						}else {
							withdrawMoney = num + "";
							if(TextUtils.isEmpty(bankNo)){
								showToast("请选择银行卡号");
							}else {
								// Card numbers shorter than 10 characters are refused.
								if (bankNo.length()<10) {
									showToast("您选择的卡号有误");
								}else {
									Enchashment();
								}
							}
						}
					}
				}
			}
		});
		cardlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeWithdrawActivity.this,MyBindBankListActivity.class);
				startActivityForResult(intent, BINDBANKQUEST_CODE);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both a RESULT_OK and this screen's request code are required; a cancelled pick leaves
		// any previously chosen card in place.
		if (resultCode == RESULT_OK && requestCode == BINDBANKQUEST_CODE) {
			bankName = data.getStringExtra("BankName");
			bankNo = data.getStringExtra("BankNo");
			cardtype.setText(bankName);
			// Masks all but the first 2 and last 4 characters with one star each.
			// "6222021234567890" has 16 characters, so 10 stars replace positions 2 to 11, giving
			// "62**********7890". Numbers of 6 or fewer characters are shown in full.
			if (bankNo.length()>6) {
				String tempString="";
				for (int i = 6; i < bankNo.length(); i++) {
					tempString += "*";
				}
				StringBuffer temp = new StringBuffer(bankNo);
				temp.replace(2, bankNo.length()-4, tempString);
				cardnum.setText(temp.toString());
			}else {
				cardnum.setText(bankNo);
			}
		}
	}
	private void Enchashment(){
		BusinessApi api = new BusinessApi();
		// Appending "00" to the integer text sends the amount multiplied by 100, e.g. 50 is sent
		// as "5000".
		api.enchashmentAction(MeWithdrawActivity.this, userInfoVo.getUserId(), bankNo, withdrawMoney+"00", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("处理中,请稍候...");
				// Touches outside the wait dialog cannot dismiss it while the request is running.
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				// The dialog is closed on every response, but navigation happens only when
				// ErrorCode.isError reports no error.
				if(false == ErrorCode.isError(MeWithdrawActivity.this,t)){
					Intent intent = new Intent(MeWithdrawActivity.this, MeWithdrawResultActivity.class);
					intent.putExtra("withdrawMoney",withdrawMoney);
					intent.putExtra("bankNo",bankNo);
					startActivity(intent);
					// Finishing here means going back from the result screen skips the filled-in
					// form.
					finish();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("申请失败,请稍候再试");
			}
		});
	}
}
