/*
 * Course detail screen built on a pull-to-zoom scroll view. onCreate reads the "id" and "type"
 * extras and the user id, puts header and content views into the scroll view, looks up the views,
 * starts the course request, wires click listeners, and finally sizes the header. The parsed
 * CourseVo kept in orgVo is shared by the header image, the collect state, the default details
 * fragment and the comment and share buttons, which do nothing until it arrives. Collecting and
 * commenting first pass a login check that can send the user to the login screen and close this
 * activity.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.CourseVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;

/**
 * 基础课程详情页
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BasicCourseActivitys extends ShareBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "BasicCourseActivitys";

	private PullToZoomScrollViewEx scrollView;
	private String id;
	private String type;
	private ImageView background_img;
	private TextView share_btn;
	private SharePopupWindow menuWindow;
	private UserInfoVo userInfoVo;
	private PeibanApplication application;
	private String userId;// 用户id
	private TextView btn_comment;
	private TextView btn_collection;
	private TextView btn_consultation;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	/**
	 * Mirrors the server's collect state: taken from the response's isCollect field, then flipped
	 * after each successful collect or cancel reply.
	 */
	private Boolean isCollect = false;
	private BusinessApi api = new BusinessApi();
	private FinalBitmap finalBitmap;
	private CourseVo orgVo;
	/**
	 * Object type passed to both the collect and the cancel calls.
	 */
	private String objType = "4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.orgarizition_layout);

		id = this.getIntent().getStringExtra("id");
		type = this.getIntent().getStringExtra("type");
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();
		super.baseInit();
		// loadViewForCode must run before bindView, because background_img is looked up inside the
		// zoom view installed there.
		loadViewForCode();
		bindView();
		initData();
		addLisener();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenHeight = displayMetrics.heightPixels;
		int mScreenWidth = displayMetrics.widthPixels;
		// The header height is 9/16 of the screen width: for a width of 1080, 1080 / 16 = 67.5,
		// times 9 is 607.5, which truncates to 607 pixels.
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
		this.scrollView.setHeaderLayoutParams(headerParams);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		SetTitleName("课程详情");
		setTitleBack();
	}

	public void bindView() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		share_btn = (TextView) findViewById(R.id.btn_share);
		btn_comment = (TextView) findViewById(R.id.btn_comment);
		btn_collection = (TextView) findViewById(R.id.btn_collection);
		btn_consultation = (TextView) findViewById(R.id.btn_consultation);
		background_img = (ImageView) scrollView.getZoomView().findViewById(
				R.id.iv_zoom);
	}

	public void initData() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		scrollView.setParallax(false);
		scrollView.setHideHeader(false);
		scrollView.setZoomEnabled(true);
		// The same request serves the header, the collect state and the fragment; nothing below
		// runs on an error reply or an empty payload.
		api.getCourseInfoAction(this, id, userId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(BasicCourseActivitys.this, t)) {
					return;
				}
				String data = ErrorCode.getData(null, t);
				if (!TextUtils.isEmpty(data)) {
					Log.e(TAG, data + "");
					orgVo = JSON.parseObject(data, CourseVo.class);
					if (!TextUtils.isEmpty(orgVo.getImgUrl())
							&& !orgVo.getImgUrl().equals("[]")) {
						finalBitmap.display(background_img, orgVo.getImgUrl());
					} else {
						background_img.setImageResource(R.drawable.df_course);
					}
					// When the field is empty, isCollect keeps its current value; "0" means not
					// collected and any other value means collected.
					if (!TextUtils.isEmpty(orgVo.getIsCollect())) {
						if (orgVo.getIsCollect().equals("0")) {
							isCollect = false;
						} else {
							isCollect = true;
						}
					}
					btn_collection.setSelected(isCollect);
					// The details fragment appears only after a successful, non-empty response.
					setDefaultFragment();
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
	}

	/**
	 * 设置默认Fragment
	 */
	private void setDefaultFragment() {
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
		CourseDetailsFragment defaultFragment = new CourseDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", type);
		bundle.putString("userId", this.userId);
		// The whole CourseVo travels to the fragment through the Bundle as a Serializable.
		bundle.putSerializable("data", orgVo);
		defaultFragment.setArguments(bundle);
		transaction.replace(R.id.content_fragment, defaultFragment);
		// commitAllowingStateLoss lets the replace go through even if the response arrives after
		// the activity's state was saved, where commit() would throw IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This local id shadows the course id field and holds only the menu item id.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 判断是否已经登陆
	 * 
	 * @return
	 */
	private Boolean isLogin() {
		// A user id of "0" counts as not logged in: this broadcasts the logout action, opens
		// Login2Activity with tag "2", finishes this screen and returns false so the caller skips
		// its action.
		if (userInfoVo.getUserId().equals("0")) {
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));// 发送广播，注销登陆
			Intent intent = new Intent(BasicCourseActivitys.this,
					Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			finish();
			return false;
		}
		return true;
	}

	private void loadViewForCode() {
		// A local variable is used because the field is not assigned yet; bindView later finds the
		// same view by its id.
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.profile_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_content_view, null, false);
		scrollView.setZoomView(headView);
		scrollView.setScrollContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 收藏
		 */
		case R.id.btn_collection:
			if (isLogin()) {
				// The request is chosen from the current isCollect value, which flips only on a
				// successful reply, so a failed request leaves both the flag and the button as
				// they were.
				if (!isCollect) {
					api.getCollectAction(this, id, userId, objType,
							new PanLvApi.ClientAjaxCallback() {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									if (ErrorCode.isError(
											BasicCourseActivitys.this, t)) {
										return;
									}
									isCollect = !isCollect;
									showToast("收藏成功");
									btn_collection.setSelected(true);
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
								}
							});
				} else {
					api.getCancelCollectAction(this, id, userId, objType,
							new PanLvApi.ClientAjaxCallback() {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									if (ErrorCode.isError(
											BasicCourseActivitys.this, t)) {
										return;
									}
									isCollect = !isCollect;
									showToast("取消收藏");
									btn_collection.setSelected(false);
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
								}
							});

				}
			}
			break;
		/**
		 * 咨询
		 */
		case R.id.btn_consultation:
			// Consultation needs neither a login nor the loaded course data.
			Intent intent = new Intent(BasicCourseActivitys.this,
					ConsultActivity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			break;
		/**
		 * 发表评论
		 */
		case R.id.btn_comment:
			if (isLogin()) {
				// Ignored until the course data has loaded; otherwise the details fragment is
				// replaced by an EvaluationFragment that receives the course's comment URL.
				if (orgVo == null) {
					break;
				}
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transactions = fm.beginTransaction();

				EvaluationFragment fragment = new EvaluationFragment();

				Bundle bundle = new Bundle();
				bundle.putString("url", this.orgVo.getPubCommentUrl());
				fragment.setArguments(bundle);

				transactions.replace(R.id.content_fragment, fragment);
				transactions.commit();
			}
			break;

		case R.id.btn_share:
			// The selected state toggles on every tap, even before course data exists.
			share_btn.setSelected(!share_btn.isSelected());
			if (orgVo == null) {
				break;
			}
			// The popup takes the course name and memo, with the share URL passed in two argument
			// positions, and is shown at the bottom centre of the screen.
			menuWindow = new SharePopupWindow(this,4,orgVo.getGoodsName(), orgVo.getShareUrl(), orgVo.getMemo(), null,orgVo.getShareUrl(),null);
			menuWindow.showAtLocation(findViewById(R.id.btn_share),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}
}
