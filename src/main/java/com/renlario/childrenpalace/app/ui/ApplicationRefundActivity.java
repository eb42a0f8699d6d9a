/*
 * Refund request screen. It reads the refund amount and the two order ids from the launching
 * intent, shows the amount, and takes a refund reason that the user either types or picks from a
 * popup list loaded from the server under the reason row. Confirm sends the refund request and
 * hands the parsed GoodsVo back to the caller through setResult. Cancel and the title back button
 * both finish with RESULT_OK and an empty intent. The reason row's selected state, together with
 * popupWindow and its one-shot dismiss listener, decides whether the dropdown view is shown,
 * closed or reopened.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.ActionItemVo;
import com.renlario.childrenpalace.app.vo.CoderVO;
import com.renlario.childrenpalace.app.vo.GoodsVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请退款
 *
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ApplicationRefundActivity extends BaseActivity implements OnClickListener,OnDismissListener {
	private static final String TAG = "ApplicationRefundActivity";
	private BusinessApi api;
	private TextView content_refundable_amount;
	private EditText content_refund_reason;
	private ImageView contact_phone_arrow;
	private RelativeLayout layout_refund_reason;
	private Button btn_cancel, btn_confirm;
	/**
	 * orderId holds the "mainOrderId" extra and childOrderId holds the "orderId" extra.
	 * refundReason is set only when confirm is pressed with non-empty text.
	 */
	private String refundNum, orderId, childOrderId, refundReason;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private ApplicationRefundView refundView;
	/**
	 * Created on the first startAnimation call and reused after that; it wraps refundView at a
	 * width of 200.
	 */
	private PopupWindow popupWindow;
	private int displayWidth;
	private TitlePopup titlePopup;
	private TitlePopup.OnItemOnClickListener onItemOnClickListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_for_refund);
		super.baseInit();
		// bindView has to run before initData, because initData writes the amount into
		// content_refundable_amount.
		bindView();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("申请退款");
	}

	@Override
	protected void titleBackOnClick() {
		// No "goodsVo" extra is added, so the caller gets RESULT_OK either way and must check for
		// the extra to tell whether a refund was made.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void bindView() {
		content_refundable_amount = (TextView) findViewById(R.id.content_refundable_amount);
		content_refund_reason = (EditText) findViewById(R.id.content_refund_reason);
		contact_phone_arrow = (ImageView) findViewById(R.id.contact_phone_arrow);
		layout_refund_reason = (RelativeLayout) findViewById(R.id.layout_refund_reason);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}

	public void initData() {
		api = new BusinessApi();
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		application = (PeibanApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		refundView = new ApplicationRefundView(this);
		// The amount is shown exactly as received, with a yen sign in front: "50" becomes "¥50". A
		// missing extra is null, which string concatenation turns into "null".
		refundNum = getIntent().getStringExtra("refundNum");
		orderId = getIntent().getStringExtra("mainOrderId");
		childOrderId = getIntent().getStringExtra("orderId");
		content_refundable_amount.setText("¥" + refundNum);
	}

	public void addLisener() {
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		layout_refund_reason.setOnClickListener(this);
		onItemOnClickListener = new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItemVo item, int position) {
				// Copies the picked item's name into the reason field, and the user can still edit
				// it there.
				content_refund_reason.setText(titlePopup.getAction(position)
						.getitemName().toString());
			}
		};
		titlePopup.setItemOnClickListener(onItemOnClickListener);
		
		refundView.setOnSelectListener(new ApplicationRefundView.OnSelectListener() {
			@Override
			public void getPosition(int position) {
				// Closes the dropdown and clears the arrow's selected state before writing the
				// reason, so the view does not stay open after a pick.
				if (popupWindow.isShowing()) {
					contact_phone_arrow.setSelected(false);
					popupWindow.dismiss();
					hideView();
				}
				// Positions 0 to 2 map to fixed reason texts. Any other position closes the view
				// but leaves the reason unchanged.
				switch (position) {
				case 0:
					content_refund_reason.setText("没时间了");
					break;
				case 1:
					content_refund_reason.setText("选择课程，重新下单");
					break;
				case 2:
					content_refund_reason.setText("重复下单");
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 退款理由
	 */
	private void coderAction(){
		// The list is fetched again on every tap of the reason row. A successful, non-error
		// response replaces the popup items and shows the popup under the row. A null or "[]"
		// payload keeps the old items but still shows the popup.
		api.refundCoderAction(this, userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				getWaitDialog().cancel();
				Log.e(TAG, result+"");
				if (!ErrorCode.isError(ApplicationRefundActivity.this, result)) {
					String arrayStr = ErrorCode.getData(null, result);
					if (arrayStr!=null&&!arrayStr.equals("[]")) {
						ArrayList<ActionItemVo> arr = titlePopup.getmActionItemVos();
						// Clearing the popup's backing list first stops repeated taps from piling
						// up duplicate entries.
						if (arr.size()>0) {
							arr.clear();
						}
						List<CoderVO> list = JSON.parseArray(arrayStr, CoderVO.class);
						for (int i = 0; i < list.size(); i++) {
							titlePopup.addAction(new ActionItemVo(ApplicationRefundActivity.this, list.get(i).getItemName(), list.get(i).getItemCode()));
						}
						
					}
					titlePopup.show(layout_refund_reason);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
			}
		});
	}

	private void hideView() {
		// The view is hidden only when refundView implements ViewBaseAction; otherwise only the
		// popup window itself is closed.
		if (refundView instanceof ViewBaseAction) {
			ViewBaseAction viewAction = (ViewBaseAction) refundView;
			viewAction.hide();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void showPopup() {
		if (refundView instanceof ViewBaseAction) {
			ViewBaseAction viewAction = (ViewBaseAction) refundView;
			viewAction.show();
		}
		// The horizontal offset is the full display width.
		popupWindow.showAsDropDown(layout_refund_reason, displayWidth, 0);
	}


	private void startAnimation() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(refundView, 200,
					LayoutParams.WRAP_CONTENT);

			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
		}

		// Selected and closed opens the view. Selected and open closes it, and the one-shot
		// dismiss listener reopens it. Unselected closes it if it is open.
		if (layout_refund_reason.isSelected()) {
			if (!popupWindow.isShowing()) {
				showPopup();
			} else {
				popupWindow.setOnDismissListener(this);
				popupWindow.dismiss();
				hideView();
			}
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				hideView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.layout_refund_reason:
			// The row and the arrow flip together, so their selected states stay in step before
			// the reasons are fetched.
			layout_refund_reason.setSelected(!layout_refund_reason.isSelected());
			contact_phone_arrow.setSelected(!contact_phone_arrow.isSelected());
			coderAction();
			break;
		case R.id.btn_confirm:
			// The request is sent only with a non-empty reason; otherwise a toast asks for one.
			if (!TextUtils.isEmpty(content_refund_reason.getText().toString())) {
				refundReason = content_refund_reason.getText().toString();
				api.applyRefundAction(this, userInfoVo.getUserId(), orderId, childOrderId, refundNum, refundReason, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (!ErrorCode.isError(ApplicationRefundActivity.this, result)) {
							String Data = ErrorCode.getData(null, result);
							// The screen closes only when the response carries data; an empty
							// payload leaves the user on this screen.
							if (!TextUtils.isEmpty(Data)) {
								GoodsVo vo = JSON.parseObject(Data, GoodsVo.class);
								Intent intent = new Intent();
								intent.putExtra("goodsVo", vo);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}
					}
					/**
					 * 假如访问服务器错误，调用该方法
					 */
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
			}else{
				showToast("请输入或者选择退款原因");
			}
			break;
		}
	}

	@Override
	public void onDismiss() {
		showPopup();
		// The listener is removed after one reopen, so later dismissals close the view without
		// showing it again.
		popupWindow.setOnDismissListener(null);
	}
}
