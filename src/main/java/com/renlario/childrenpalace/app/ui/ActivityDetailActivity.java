/*
 * Shows the details of one activity. onCreate reads the user id from the application and the
 * activity id from the intent, then requests the details. The success callback copies each present
 * JSON field into its view and fills the avatar row through AddView. It also stores the share,
 * comment and collection values that the click handlers read later. initData looks up the bottom
 * buttons and registers this class as their listener, and onClick routes each tap by view id.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.ActivityInfoVo;
import com.renlario.childrenpalace.app.vo.ActivityJoinVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.math.BigDecimal;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/*
 * 活动详情
 */
public class ActivityDetailActivity extends ShareBaseActivity implements
		View.OnClickListener {

	/**
	 * Fields marked with ViewInject are bound to the view whose layout id the annotation names, so
	 * those ids have to exist in activity_detail_layout.
	 */
	@ViewInject(id = R.id.activity_photo)
	private TextView activityPhoto;

	@ViewInject(id = R.id.activity_name)
	private TextView activityName;

	@ViewInject(id = R.id.activity_counts)
	private TextView activityCounts;

	@ViewInject(id = R.id.activity_comment)
	private TextView activityComment;

	@ViewInject(id = R.id.activity_last_days)
	private TextView activityLastDays;

	@ViewInject(id = R.id.activity_head_bg)
	private ImageView imgHeadBg;

	@ViewInject(id = R.id.activity_apply)
	private TextView activityApply;

	@ViewInject(id = R.id.activity_address2)
	private TextView activityAddress;

	@ViewInject(id = R.id.activity_time2)
	private TextView activityTime;

	@ViewInject(id = R.id.activity_request2)
	private TextView activityRequest;

	@ViewInject(id = R.id.activity_cost)
	private TextView activityCost;

	@ViewInject(id = R.id.tv_activity_content)
	private TextView ativityContent;

	@ViewInject(id = R.id.img_activity_content)
	private ImageView imgContet;

	@ViewInject(id = R.id.activity_layout2)
	private LinearLayout likeheadLayout;

	@ViewInject(id = R.id.avtivity_webview)
	private WebView activitybView;

	private TextView share_btn;
	private TextView btn_comment;
	private TextView btn_collection;
	private TextView btn_consultation;
	private TextView btn_experience;

	@ViewInject(id = R.id.activity_pay)
	private Button btnPay;

	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String userId;
	/**
	 * isCollect, pubCommentUrl and the three share fields stay null until the details response
	 * supplies them.
	 */
	private String isCollect;
	private String pubCommentUrl;
	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	private FinalBitmap finalBitmap;
	private final String TAG = "ActivityDetailActivity";
	private String id = null;
	private SharePopupWindow menuWindow;
	private ActivityInfoVo activityVo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_layout);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (PeibanApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		// The user id read here is sent along with the detail request.
		userId = userInfoVo.getUserId();
		baseInit();
		// If the extra is absent, id stays null. If the extra is not a String, the cast fails and
		// id becomes "0".
		try {
			id = (String) getIntent().getSerializableExtra("id");
		} catch (Exception e) {
			id = "0";
		}
		getInfoList();
		initData();
	}

	private TextView activity_cost2;

	private void initData() {
		activitybView.getSettings().setJavaScriptEnabled(true);
		share_btn = (TextView) findViewById(R.id.btn_share);
		btn_comment = (TextView) findViewById(R.id.btn_comment);
		btn_collection = (TextView) findViewById(R.id.btn_collection);
		btn_consultation = (TextView) findViewById(R.id.btn_consultation);
		btn_experience = (TextView) findViewById(R.id.btn_experience);
		// activity_cost2 is looked up here rather than injected, and the price branch of the
		// request callback shows or hides it.
		activity_cost2 = (TextView) findViewById(R.id.activity_cost2);

		btn_comment.setOnClickListener(this);
		btn_collection.setOnClickListener(this);
		btn_consultation.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		btn_experience.setOnClickListener(this);

	}

	protected void baseInit() {
		super.baseInit();
	}

	protected void initTitle() {
		setTitleBack();
		SetTitleName("活动详情");
	}

	/**
	 * The views are filled only in onSuccess, and only when ErrorCode.isError reports no error and
	 * the data string is not empty.
	 */
	private void getInfoList() {
		BusinessApi api = new BusinessApi();
		// The request sends the id read from the intent.
		api.getActivityInfoAction(this, id, userId,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							if (!ErrorCode.isError(
									ActivityDetailActivity.this, t)) {
								String data = ErrorCode.getData(null, t);
								Logger.v(TAG, "data=" + data);
								// Every field below sits inside one try, so the first exception,
								// such as a non-numeric price, skips all the fields after it.
								if (!TextUtils.isEmpty(data)) {
									JSONObject obj = (JSONObject) JSON
											.parse(data);
									// 头部背景图
									if (isContain(obj, "backImgUrl")
											&& !obj.getString("backImgUrl")
													.equals("[]")) {
										// The "[]" test keeps an empty image array from reaching
										// get(0). Only the first URL is displayed.
										finalBitmap
												.display(imgHeadBg,
														JSON.parseArray(
																obj.getString("backImgUrl"))
																.get(0)
																.toString());
									}

									if (isContain(obj, "title")) {
										activityName
												.setText(obj.getString("title"));
										shareTitle = obj.getString("title");
									}

									if (isContain(obj, "partInNum")) {
										activityCounts
												.setText(obj
														.getString("partInNum")
														+ "\r\n参加人数");
									}
									// 评论
									if (isContain(obj, "commentNum")) {
										activityComment
												.setText(obj
														.getString("commentNum")
														+ "\r\n评论");
									}
									// 报名
									if (isContain(obj, "partInNum")) {
										// partInNum feeds both the participant counter above and
										// this sign-up sentence.
										activityApply.setText("累计"
												+ obj.getString("partInNum")
												+ "人报名参加");
									}
									// 地址
									if (isContain(obj, "addressName")) {
										activityAddress.setText(obj
												.getString("addressName"));
									}
									// 时间
									if (isContain(obj, "activityTime")) {
										activityTime.setText(obj
												.getString("activityTime"));
									}
									// 要求
									if (isContain(obj, "activityRequire")) {
										activityRequest.setText(obj
												.getString("activityRequire"));
									}

									// 剩余时间
									if (isContain(obj, "deadTime")) {
										// deadTime is counted in seconds. Example: 90000 is 25
										// whole hours, which is at least 24, so the label shows
										// ceil(90000 / 86400) = 2.0 days. 5000 gives ceil(1.39) =
										// 2.0 hours. Math.ceil returns a double, so the text
										// carries ".0". A negative value marks the activity
										// finished, and a non-numeric value leaves the label as it
										// was.
										long time;
										try {
											time = Long.parseLong(obj
													.getString("deadTime"));
											if (time < 0) {
												activityLastDays.setText("已完结");
											} else if ((int) (time / 3600) >= 24) {
												activityLastDays
														.setText("剩余"
																+ Math.ceil(time / (24 * 3600.0))
																+ "天");
											} else {
												activityLastDays
														.setText("剩余"
																+ Math.ceil(time / 3600.0)
																+ "小时");
											}
										} catch (Exception e) {
										}

									}

									// A missing price gives null, which isEmpty treats like an
									// empty string, so both cost views are hidden.
									String tempString = obj.getString("price");
									// 价格
									if (!TextUtils.isEmpty(tempString)) {
										activityCost.setVisibility(View.VISIBLE);

										// The price is rounded half-up to two places only for this
										// test. Example: "0.004" becomes 0.00 and shows the free
										// label, while "0.005" becomes 0.01 and shows the raw
										// string "0.005" after the currency sign.
										if (new BigDecimal(tempString)
												.setScale(2,
														BigDecimal.ROUND_HALF_UP)
												.floatValue() > 0) {
											activityCost.setText("¥"
													+ tempString);
											activity_cost2
													.setVisibility(View.VISIBLE);
										} else {
											activityCost.setText("免费");
											activity_cost2
													.setVisibility(View.GONE);
										}
									} else {
										activityCost.setText("");
										activityCost
												.setVisibility(View.GONE);
										activity_cost2
												.setVisibility(View.GONE);
									}

									// 内容
									if (isContain(obj, "memo")) {
										ativityContent.setText(obj
												.getString("memo"));
										shareContent = obj.getString("memo");
									}

									// 内容图片
									if (isContain(obj, "contentImgUrl")&& !obj.getString("contentImgUrl").equals("[]")) {
										finalBitmap
												.display(imgContet,
														JSON.parseArray(
																obj.getString("contentImgUrl"))
																.get(0)
																.toString());
									}

									// 评论内容
									if (isContain(obj, "commentUrl")) {
										// The comment section is a web page loaded into the
										// WebView, which initData set up with JavaScript enabled.
										activitybView.loadUrl(obj
												.getString("commentUrl"));
									}
									// 参与列表

									if (isContain(obj, "partInList")) {
										// Each avatar is inserted at index 0, so the row ends up
										// in reverse list order: a list A, B, C appears as C, B,
										// A.
										List<ActivityJoinVo> list = JSON
												.parseArray(
														obj.getString("partInList"),
														ActivityJoinVo.class);

										for (int i = 0; i < list.size(); i++) {
											AddView(list.get(i).getImgUrl(), 0);
										}
									}

									// 评论链接
									if (isContain(obj, "pubCommentUrl")) {
										pubCommentUrl = obj
												.getString("pubCommentUrl");
									}

									// 是否收藏
									if (isContain(obj, "isCollect")) {
										isCollect = obj.getString("isCollect");
									}

									// 分享链接
									if (isContain(obj, "shareUrl")) {
										shareUrl = obj.getString("shareUrl");
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Failure handling is left to the base callback.
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});

	}

	/**
	 * Returns true only when the key exists and its value, read as a string, is neither null nor
	 * empty. Present but blank fields are therefore skipped just like missing ones.
	 */
	private Boolean isContain(JSONObject obj, String str) {
		return obj.containsKey(str) && !TextUtils.isEmpty(obj.getString(str)) ? true
				: false;
	}

	/**
	 * 添加头像视图
	 * 
	 * @param url
	 *            相片路径
	 * 
	 * @param t
	 *            类型 0：从零添加 其他表从最后一个添加
	 */
	private void AddView(String url, int t) {
		// An empty or null url falls back to the default picture instead of a network load.
		View view = LayoutInflater.from(this).inflate(R.layout.imagelayout,
				null);
		ImageView image = (ImageView) view.findViewById(R.id.headcircleimage);
		TextView text = (TextView) view.findViewById(R.id.img_description);
		text.setVisibility(View.GONE);
		Logger.v("xdyLog.KG", "添加头像url:" + url);
		if (!TextUtils.isEmpty(url)) {
			finalBitmap.display(image, url);
		} else {
			image.setImageResource(R.drawable.pic_default);
		}
		if (t == 0) {
			likeheadLayout.addView(view, 0);
		} else {

			likeheadLayout.addView(view);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 参加体验课跳转核心
		case R.id.btn_experience:
			// isCollect is passed on as read from the response, so it is null if the details have
			// not arrived or lacked that field.
			Intent purchaseclassinent = new Intent(ActivityDetailActivity.this,
					PurchaseClassActivity.class);
			purchaseclassinent.putExtra("isCollect", isCollect);
			purchaseclassinent.putExtra("type", "activity");
			purchaseclassinent.putExtra("btnType", "0");
			startActivity(purchaseclassinent);
			break;
		case R.id.btn_collection:
			// This branch only shows a toast chosen by the button's current selected state. It
			// sends no request and does not change that state.
			if (btn_collection.isSelected()) {
				showToast("收藏成功");
			} else {
				showToast("取消收藏");
			}
			break;
		case R.id.btn_consultation:
			Intent consultIntent = new Intent(ActivityDetailActivity.this,
					ConsultActivity.class);
			consultIntent.putExtra("tag", "2");
			startActivity(consultIntent);
			break;
		case R.id.btn_share:
			// A new popup is built on every tap from the current share fields, so sharing before
			// the response arrives passes nulls. The share URL fills two of the popup's arguments.
			share_btn.setSelected(!share_btn.isSelected());
			menuWindow = new SharePopupWindow(ActivityDetailActivity.this,
					4, shareTitle, shareUrl, shareContent, null,
					shareUrl, null);
			menuWindow.showAtLocation(
					ActivityDetailActivity.this.findViewById(R.id.btn_share),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}

	}

}
