/*
 * Confirmation screen for booking a class from a purchased course. initData reads a GoodsVo and an
 * order time from the intent and shows the course total and the time. Cancel simply closes the
 * screen. Confirm copies the course fields into an EvenVo, adds the number of lessons left, and
 * opens DataClassActivity with it under "data".
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.EvenVo;
import com.renlario.childrenpalace.app.vo.GoodsVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReservationCourseActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ReservationCourseActivity";

	private GoodsVo goodsVo;
	private String orderTime;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private BusinessApi api;
	private Button btn_cancel;
	private Button btn_confirm;
	private TextView content_refundable_amount;
	private TextView content_refund_reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reservation_course);

		super.baseInit();
		// bindView has to run before initData, which writes into the bound TextViews, and before
		// addLisener, which attaches the click handlers.
		bindView();
		initData();
		addLisener();

	}

	@Override
	protected void initTitle() {
		super.initTitle();

		setTitleBack();
		SetTitleName("我要约课");

	}

	public void bindView() {
		content_refundable_amount = (TextView) findViewById(R.id.content_refundable_amount);
		content_refund_reason = (TextView) findViewById(R.id.content_refund_reason);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}

	public void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// The caller must supply "goodsVo"; the following lines read from it without checking for
		// null.
		goodsVo = (GoodsVo) getIntent().getSerializableExtra("goodsVo");
		orderTime = getIntent().getStringExtra("orderTime");
		content_refundable_amount.setText(goodsVo.getCourseTotal());
		content_refund_reason.setText(orderTime);

	}

	public void addLisener() {
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_confirm:
			Intent intent = new Intent(ReservationCourseActivity.this,
					DataClassActivity.class);
			// The lessons left are the course total minus those already booked. For example, "20"
			// and "5" give 15. Both strings must be whole numbers, or parseInt throws.
			int iscourse = Integer.parseInt(goodsVo.getCourseTotal())
					- Integer.parseInt(goodsVo.getAboutNum());
			EvenVo evenVo = new EvenVo();
			evenVo.setPercent(goodsVo.getCourseSchdule());
			evenVo.setOrderId(goodsVo.getOrderId());
			evenVo.setCourseId(goodsVo.getGoodsId());
			evenVo.setCourseHour(goodsVo.getCourseTotal());
			evenVo.setEvenName(goodsVo.getGoodsName());
			evenVo.setTeachWay(goodsVo.getGoodsType());
			evenVo.setEvenTime(orderTime);
			evenVo.setIscourse(iscourse);
			intent.putExtra("data", evenVo);
			// This screen is not finished after starting DataClassActivity, so going back returns
			// to it.
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
