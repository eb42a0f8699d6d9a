/*
 * Shows the details of one activity. It takes the activity id from the launching intent or from a
 * URI, fetches the activity from the server and fills a pull-to-zoom header with the title,
 * participant and review counts and a background image. It then hands the parsed record to a
 * fragment that draws the body. The action buttons depend on that record: collecting, commenting
 * and joining check login first, and joining branches between uploading a work, competition
 * sign-up and purchase. A broadcast receiver keeps userId in step with login and logout, and
 * returning from the comment or sign-up screen fetches the data again.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.ActivityInfoVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;

/**
 * 活动详情信息
 */
@SuppressLint("NewApi")
public class ActivityDetailsGroupActivity extends ShareBaseActivity implements
		View.OnClickListener {

	/**
	 * Assigned in bindView, after loadViewForCode has attached the header, zoom and content views;
	 * the header and zoom children are found through it.
	 */
	private PullToZoomScrollViewEx scrollView;
	
	private TextView btn_comment;
	private TextView btn_collection;
	private TextView btn_consultation;
	private TextView btn_experience;
	private TextView activityName, activityCounts, activityComment, share_btn;
	private ImageView background_img;
	private FinalBitmap finalBitmap;
	private SharePopupWindow menuWindow;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	/**
	 * id and type come from H5Open. title, shareUrl, memo and goodsName are filled by
	 * GetActivityInfo and read by the share and purchase actions.
	 */
	private String id, userId, type, memo, shareUrl, title, goodsName;
	/**
	 * Mirrored on btn_collection's selected state. It is set from the server's isCollect field
	 * ("0" means not collected, any other non-empty value means collected) and flipped after each
	 * successful collect request.
	 */
	private Boolean isCollect = false;
	private BusinessApi api = new BusinessApi();
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String objType = "3";
	/**
	 * Stays null until the first successful fetch; the comment, collect, join and share handlers
	 * do nothing while it is null.
	 */
	private ActivityInfoVo orgVo;
	/**
	 * onActivityResult refetches for either request code, whatever the resultCode is.
	 */
	public static final int COMMENTQUEST_CODE = 11;
	public static final int SIGNUPQUEST_CODE = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_group_layout);
		H5Open();
		application = (PeibanApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();

		super.baseInit();
		loadViewForCode();
		bindView();
		initData();
		addLisener();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mScreenWidth = metrics.widthPixels;
		// The header height is 0.5625 times the screen width; for example, a 1080 px wide screen
		// gives (int) 607.5 = 607 px.
		float mResolution = 0.5625f;
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (mResolution * mScreenWidth));
		scrollView.setHeaderLayoutParams(headerParams);

		// Paired with the unregister call in onDestroy.
		registerRecevier();
	}

	/**
	 * With no scheme, id and type are read from the extras. With a scheme, id comes from the URI's
	 * "id" query parameter and type is fixed to "activity". If there is a scheme but no data URI,
	 * both stay null.
	 */
	private void H5Open() {
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		Logger.v("xdyLog.R", "--------scheme:" + scheme);
		if (TextUtils.isEmpty(scheme)) {
			id = intent.getStringExtra("id");
			type = intent.getStringExtra("type");
		} else {
			Uri uri = intent.getData();
			if (uri != null) {
				id = uri.getQueryParameter("id");
				type = "activity";
			}
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		this.SetTitleName("活动详情");
		this.setTitleBack();
	}

	public void bindView() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		share_btn = (TextView) findViewById(R.id.btn_share);
		btn_comment = (TextView) findViewById(R.id.btn_comment);
		btn_collection = (TextView) findViewById(R.id.btn_collection);
		btn_consultation = (TextView) findViewById(R.id.btn_consultation);
		background_img = (ImageView) scrollView.getZoomView().findViewById(
				R.id.iv_zoom);
		// 标题内容
		activityName = (TextView) scrollView.getHeaderView().findViewById(
				R.id.activity_name);
		activityCounts = (TextView) scrollView.getHeaderView().findViewById(
				R.id.activity_counts);
		activityComment = (TextView) scrollView.getHeaderView().findViewById(
				R.id.activity_comment);
		btn_experience = (TextView) findViewById(R.id.btn_experience);
	}

	public void initData() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		scrollView.setParallax(false);
		scrollView.setHideHeader(false);
		scrollView.setZoomEnabled(true);
		GetActivityInfo();
	}

	/**
	 * Runs on start, after login and after returning from the comment or sign-up screens. Each
	 * successful response overwrites the cached fields, the header, the collect state and the join
	 * button, and rebuilds the fragment.
	 */
	private void GetActivityInfo() {
		api.getActivityInfoAction(this, id, userId,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						if (!ErrorCode.isError(ActivityDetailsGroupActivity.this, data)) {
							String obj = ErrorCode.getData(null, data);
							if (!TextUtils.isEmpty(obj)) {
								orgVo = JSON.parseObject(obj, ActivityInfoVo.class);
								title = orgVo.getTitle();
								shareUrl = orgVo.getShareUrl();
								memo = orgVo.getMemo();
								// backImgUrl holds a JSON array string, and only its first element
								// is shown. For example, ["a.jpg","b.jpg"] displays a.jpg, while
								// an empty value or "[]" falls back to the default drawable.
								if (!TextUtils.isEmpty(orgVo.getBackImgUrl())
										&& !orgVo.getBackImgUrl().equals("[]")) {
									JSONArray jsonArray = JSON.parseArray(orgVo.getBackImgUrl());
									Object imgPath = jsonArray.get(0);
									finalBitmap.display(background_img,
											imgPath.toString());
								} else {
									background_img
											.setImageResource(R.drawable.df_activity);
								}
								activityName.setText(orgVo.getTitle());
								goodsName = orgVo.getTitle();
								// The line break puts the number above its label, e.g. "12" over
								// the participant label.
								activityCounts.setText(orgVo.getPartInNum() + "\r\n参加人数");
								activityComment.setText(orgVo.getCommentNum() + "\r\n评价");
								// An empty isCollect leaves the previous value in place, so the
								// button keeps its earlier state.
								if (!TextUtils.isEmpty(orgVo.getIsCollect())) {
									if (orgVo.getIsCollect().equals("0"))
										isCollect = false;
									else
										isCollect = true;
								}
								btn_collection.setSelected(isCollect);

								// An empty deadTime leaves the button as it is; a non-numeric one
								// throws NumberFormatException. A negative value means the
								// activity has ended.
								if (!TextUtils.isEmpty(orgVo.getDeadTime())) {
									long date = Long.parseLong(orgVo.getDeadTime());
									if (date < 0) {
										btn_experience.setText("已完结");
										// Removing the listener makes the ended-activity button
										// inert; a later fetch with a non-negative deadline
										// attaches it again.
										btn_experience.setOnClickListener(null);
										btn_experience.setBackgroundResource(R.drawable.bg_gray);
									} else {
										if (Math.ceil(date / 86400) >= 0) {
											btn_experience.setBackgroundResource(R.drawable.background_share_btn);
											btn_experience.setOnClickListener(ActivityDetailsGroupActivity.this);
											// The label matches the onClick branches. joinType "1"
											// with state "1" means uploading a work, joinType "1"
											// with any other state means sign-up, and any other
											// joinType means purchase.
											if (!TextUtils.isEmpty(orgVo.getJoinType()) && orgVo.getJoinType().equals("1")) {
												if (!TextUtils.isEmpty(orgVo.getState()) && orgVo.getState().equals("1"))
													btn_experience.setText("上传作品");
												else
													btn_experience.setText("参赛报名");
											} else
												btn_experience.setText("立即加入");
										}
									}
								}
								// Replacing the fragment on every successful fetch lets a refetch
								// show fresh data in the body too.
								setDefaultFragment();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	/**
	 * The same request both adds and removes a collection. The toast and selected state are chosen
	 * from isCollect before it is flipped, so the state only changes when the server reports no
	 * error.
	 */
	private void Collect() {
		api.getCollectAction(this, id, userId, objType,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						if (!ErrorCode.isError(ActivityDetailsGroupActivity.this, data)) {
							if (!isCollect) {
								showToast("收藏成功");
								btn_collection.setSelected(true);
							} else {
								showToast("取消收藏");
								btn_collection.setSelected(false);
							}
							isCollect = !isCollect ? true : false;
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	public void addLisener() {

		btn_comment.setOnClickListener(this);
		btn_collection.setOnClickListener(this);
		btn_consultation.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		btn_experience.setOnClickListener(this);
	}

	private void setDefaultFragment() {
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
		activityFragment fragment = new activityFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", type);
		bundle.putString("userId", userId);
		bundle.putSerializable("data", orgVo);
		fragment.setArguments(bundle);
		transaction.replace(R.id.content_fragment, fragment);
		// commitAllowingStateLoss lets the commit go through even if the network callback arrives
		// after the activity state was saved, where a plain commit would throw
		// IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item closes the screen; any other item goes to the superclass.
		boolean blnRet = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			blnRet = true;
			break;
		}
		if (blnRet)
			return blnRet;
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 用户是否登录
	 * 
	 */
	private Boolean isLogin() {
		// A userId of "0" counts as logged out. The method then broadcasts the logout action,
		// opens the login screen with tag "2" and returns false, so the caller skips its action.
		if (userInfoVo.getUserId().equals("0")) {
			// 未登录时通知登出并跳转到登录页
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * 加载布局
	 */
	private void loadViewForCode() {
		// This local lookup is separate from the field, which is assigned afterwards in bindView.
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.activity_head_view, null, false);
		View zoomView = LayoutInflater.from(this).inflate(
				R.layout.profile_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_experience:
			// Without a loaded record, tapping does nothing. After login, the branch follows the
			// same joinType/state rules that set the button label.
			if (orgVo != null) {
				if (isLogin()) {
					if (!TextUtils.isEmpty(orgVo.getJoinType()) && orgVo.getJoinType().equals("1")) {
						if (!TextUtils.isEmpty(orgVo.getState()) && orgVo.getState().equals("1")) {
							Intent intent = new Intent(
									ActivityDetailsGroupActivity.this,
									PictureMakingActivity.class);
							intent.putExtra("goodsInfoId",orgVo.getId());
							startActivity(intent);
						} else {
							SignUp();
						}
					} else {
						Intent intent = new Intent(
								ActivityDetailsGroupActivity.this,
								PurchaseClassActivity.class);
						intent.putExtra("goodsName", goodsName);
						intent.putExtra("id", id);
						// The purchase screen gets the current collect state and the record's
						// price, address and isNeedCheck values.
						intent.putExtra("isCollect", isCollect);
						intent.putExtra("type", "activity");
						intent.putExtra("btnType", "0");
						intent.putExtra("price",orgVo.getPrice());
						intent.putExtra("address",orgVo.getAddressName());
						intent.putExtra("isNeedCheck",orgVo.getIsNeedCheck());
						startActivity(intent);
					}
				}
			}
			break;
		case R.id.btn_collection: // 收藏
			if (orgVo != null) {
				if (isLogin()) {
					Collect();
				}
			}
			break;
		// Consulting needs neither the loaded record nor a login.
		case R.id.btn_consultation: // 联系我们
			Intent intent = new Intent(ActivityDetailsGroupActivity.this,
					ConsultActivity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			break;
		case R.id.btn_comment: // 评论
			if (orgVo != null) {
				if (isLogin()) {
					String url = orgVo.getPubCommentUrl();
					if (!TextUtils.isEmpty(url)) {
						Intent webintent = new Intent(
								ActivityDetailsGroupActivity.this,
								MyWebView.class);
						webintent.putExtra("url", url);
						webintent.putExtra("title", "评论详情");
						// Started for a result so that returning refreshes the comment count and
						// other data.
						startActivityForResult(webintent,COMMENTQUEST_CODE);
					}
				}
			}
			break;
		case R.id.btn_share: // 分享
			if (orgVo != null) {
				// shareUrl is passed in two positions, and the other arguments are passed as they
				// stand.
				menuWindow = new SharePopupWindow(
						ActivityDetailsGroupActivity.this, 4, title, shareUrl,
						memo, null, shareUrl, null);
				menuWindow.showAtLocation(findViewById(R.id.btn_share),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;

		}
	}

	/**
	 * After logout, only the cached user is refreshed. After login, the record is also fetched
	 * again so user-specific fields such as isCollect match the new user.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH".equals(action)) {
				//重新初始化并更新用户
				application = (PeibanApplication) ActivityDetailsGroupActivity.this
						.getApplication();
				userInfoVo = application.getUserInfoVo();
				userId = userInfoVo.getUserId();
			} else if ("intent.action.childrenpalace.ACTION_LOGIN_FINISH".equals(action)) {
				//重新初始化并更新用户
				application = (PeibanApplication) ActivityDetailsGroupActivity.this
						.getApplication();
				userInfoVo = application.getUserInfoVo();
				userId = userInfoVo.getUserId();
				GetActivityInfo();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration in onCreate.
		unregisterRecevier();
		super.onDestroy();
	}

	private void registerRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_FINISH");
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH");
		registerReceiver(refreshUiReceiver, filter);
	}

	private void unregisterRecevier() {
		unregisterReceiver(refreshUiReceiver);
	}

	/**
	 * The wait dialog opens in onStart and is dismissed on both success and failure. On success,
	 * the server's "desc" message is shown, or a default one if it is empty. Then the
	 * picture-making screen opens for a result with this activity's id.
	 */
	private void SignUp() {
		api.signUpAction(this, id, userId, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("报名中,请稍候...");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				getWaitDialog().dismiss();
				if (!ErrorCode.isError(ActivityDetailsGroupActivity.this, data)) {
					String msg = ErrorCode.getDataEx(
							ActivityDetailsGroupActivity.this, data, "desc");
					if(TextUtils.isEmpty(msg))
						showToast("报名成功!");
					else
						showToast(msg);
					Intent intent = new Intent(ActivityDetailsGroupActivity.this,
							PictureMakingActivity.class);
					intent.putExtra("goodsInfoId",id);
					startActivityForResult(intent,SIGNUPQUEST_CODE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("报名失败,请稍候再试");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetching here updates the counts and button state changed by commenting or signing up.
		if(requestCode == COMMENTQUEST_CODE || requestCode == SIGNUPQUEST_CODE)
			GetActivityInfo();
	}

}
