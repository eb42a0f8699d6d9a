/*
 * Confirmation screen shown after a withdrawal succeeds. It shows the amount and the last four
 * characters of the card from the intent extras, and its button only closes the screen.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class MeWithdrawResultActivity extends BaseActivity {
	@ViewInject(id=R.id.button)
	private Button button;
	@ViewInject(id=R.id.money)
	private TextView money;
	@ViewInject(id=R.id.cardnum)
	private TextView cardnum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_withdrawresultlayout);
		super.baseInit();
		initData();
		addLisener();
	}
	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("提现详情");
	}
	private void initData(){
		String withdrawMoney = getIntent().getStringExtra("withdrawMoney");
		String bankNo = getIntent().getStringExtra("bankNo");
		// Needs a card number of at least 4 characters; the withdraw screen only sends numbers of
		// 10 or more.
		cardnum.setText("尾号"+bankNo.substring(bankNo.length()-4, bankNo.length()));
		// The amount is a whole number, so ".00" is appended; "50" is shown as "￥50.00".
		money.setText("￥"+withdrawMoney+".00");
	}
	private void addLisener(){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
