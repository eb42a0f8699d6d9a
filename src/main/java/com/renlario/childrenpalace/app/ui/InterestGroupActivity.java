/*
 * Shows the detail screen of one interest group, chosen by the "id" intent extra. The screen has a
 * pull-to-zoom header with logo, title, star rating and counts, a bottom bar of actions, and a
 * content area that swaps between four tab fragments and an evaluation fragment. onCreate runs
 * init, which reads the intent extras and the current user, installs the header, zoom and content
 * views, binds widgets, shows the summary tab and requests the group info. It then wires listeners
 * and sizes the header. The group data arrives asynchronously into orgVo, and the comment, share
 * and join actions do nothing until it is set.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.InterestGroupInfoVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
@TargetApi(11)
public class InterestGroupActivity extends ShareBaseActivity implements
		View.OnClickListener {

	private String id;
	private String type;
	/**
	 * Value 1 leaves the join button with no listener and the signed-up label; any other value,
	 * including the default 0, keeps it clickable.
	 */
	private int tag;
	private SharePopupWindow menuWindow;
	private PullToZoomScrollViewEx scrollView;
	private TextView share_btn;
	private TextView btn_comment;
	private TextView btn_collection;
	private TextView btn_consultation;
	private TextView btn_experience; // 立即创建，立即参加
	private RadioGroup rg;
	private RadioButton rb1, rb2, rb3, rb4;
	private TextView tv_evaluation, tv_browse;
	private FinalBitmap finalBitmap;
	private ImageView background_img;// 背景图
	private ImageView iv_org_head;// 头像
	private TextView tv_org_position;// 具体位置
	private RatingBar org_small_ratingbar;// 星级
	private FragmentManager fm;
	private FragmentTransaction transaction;
	/**
	 * Favourite state. It is first set from the server's isCollect flag and is flipped only when a
	 * collect or cancel request succeeds. It decides which of the two requests the collection
	 * button sends.
	 */
	private Boolean isCollect = false;// 收藏的状态
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String userId;
	private BusinessApi api = new BusinessApi();
	/**
	 * Object type code sent with both the collect and cancel-collect requests.
	 */
	private String objType = "2";
	
	/**
	 * Group details parsed from the info response; null until that request succeeds, and checked
	 * before the comment, share and join actions.
	 */
	private InterestGroupInfoVo orgVo;
	private LinearLayout bottomView;
	private static final String TAG = "InterestGroupActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_group_layout);
		init();
	}

	/**
	 * Order matters here. userId must be read before initData, because the request and fragment
	 * arguments use it. loadViewForCode must run before bindView, because most widgets are looked
	 * up inside the views it installs.
	 */
	private void init() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		tag = intent.getIntExtra("tag", 0);
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();
		super.baseInit();
		loadViewForCode();
		bindView();
		initData();
		addLisener();
		// 获取屏幕信息
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenHeight = displayMetrics.heightPixels;
		int mScreenWidth = displayMetrics.widthPixels;
		// Header height is width times 9/16, truncated to int; for example, 1080 px wide gives
		// 607.5, which becomes 607.
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				mScreenWidth,
				(int) (9.0F * (mScreenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(headerParams);
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
	}

	/**
	 * 关联xml控件
	 */
	public void bindView() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		share_btn = (TextView) findViewById(R.id.btn_share);
		btn_comment = (TextView) findViewById(R.id.btn_comment);
		btn_collection = (TextView) findViewById(R.id.btn_collection);
		btn_consultation = (TextView) findViewById(R.id.btn_consultation);
		btn_experience = (TextView) findViewById(R.id.btn_experience);

		rg = (RadioGroup) scrollView.getPullRootView().findViewById(R.id.rg);
		rb1 = (RadioButton) scrollView.getPullRootView().findViewById(
				R.id.interest_rb1);
		rb2 = (RadioButton) scrollView.getPullRootView().findViewById(
				R.id.interest_rb2);
		rb3 = (RadioButton) scrollView.getPullRootView().findViewById(
				R.id.interest_rb3);
		rb4 = (RadioButton) scrollView.getPullRootView().findViewById(
				R.id.interest_rb4);
		background_img = (ImageView) scrollView.getZoomView().findViewById(
				R.id.iv_zoom);
		iv_org_head = (ImageView) scrollView.getHeaderView().findViewById(
				R.id.iv_org_head);
		tv_org_position = (TextView) scrollView.getHeaderView().findViewById(
				R.id.tv_org_position);
		org_small_ratingbar = (RatingBar) scrollView.getHeaderView()
				.findViewById(R.id.org_small_ratingbar);
		tv_browse = (TextView) scrollView.getHeaderView().findViewById(
				R.id.tv_browse);
		tv_evaluation = (TextView) scrollView.getHeaderView().findViewById(
				R.id.tv_evaluation);
		bottomView = (LinearLayout) findViewById(R.id.base_layout);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		scrollView.setParallax(false);
		scrollView.setHideHeader(false);
		scrollView.setZoomEnabled(true);
		// Marked by hand to match the summary fragment that setDefaultFragment shows first.
		rb1.setSelected(true);
		setDefaultFragment();

		// With no network nothing is requested, so the header keeps its layout defaults and orgVo
		// stays null.
		if (checkNetWork()) {
			api.getInterestGoupInfoAction(this,id,userId,new PanLvApi.ClientAjaxCallback(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// Goes on only when the response is not flagged as an error and carries a
					// non-empty data payload.
					if(!ErrorCode.isError(InterestGroupActivity.this, t)){
						String data = ErrorCode.getData(null, t);
						if(!TextUtils.isEmpty(data)){
							Log.e(TAG,data+"");
							orgVo = JSON.parseObject(data, InterestGroupInfoVo.class);
							if(!TextUtils.isEmpty(orgVo.getTitle())){
								tv_org_position.setText(orgVo.getTitle());
							}else{
								tv_org_position.setText(R.string.app_name);
							}
							if(!TextUtils.isEmpty(orgVo.getStarLevel())){
								// The star level string is parsed as an integer, so "4" shows four
								// stars; an empty value shows zero.
								org_small_ratingbar.setRating(Integer.parseInt(orgVo.getStarLevel()));
							}else{
								org_small_ratingbar.setRating(0);
							}
							if(!TextUtils.isEmpty(orgVo.getPartInNum())){
								// Count and label sit on two lines; with no count, a blank first
								// line stays above the label.
								tv_browse.setText(orgVo.getPartInNum()+"\r\n参加人数");
							}else{
								tv_browse.setText("\r\n参加人数");
							}
							if(!TextUtils.isEmpty(orgVo.getCommentNum())){
								tv_evaluation.setText(orgVo.getCommentNum()+"\r\n评价");
							}else{
								tv_evaluation.setText("\r\n评价");
							}
							SetTitleName(orgVo.getTitle());//设置标题
							finalBitmap.displayEx(iv_org_head,orgVo.getLogoImgUrl(), R.drawable.df_group_circle);
							// Only the first background URL is used; an empty list falls back to
							// the default group picture.
							if(orgVo.getBackImgUrl().size()>0){//设置背景图
								finalBitmap.display(background_img,orgVo.getBackImgUrl().get(0));
							}else{
								background_img.setImageResource(R.drawable.df_group);
							}
							// A missing flag leaves isCollect unchanged; any value other than "0"
							// counts as collected.
							if(!TextUtils.isEmpty(orgVo.getIsCollect())){
								if(orgVo.getIsCollect().equals("0")){
									isCollect = false;
								}else{
									isCollect = true;
								}
								btn_collection.setSelected(isCollect);
							}
						}
						
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					
				}
				
			});
		}
	}
	
	

	/**
	 * 添加事件监听
	 */
	public void addLisener() {
		btn_comment.setOnClickListener(this);
		btn_collection.setOnClickListener(this);
		btn_consultation.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		// Tag 1 makes the join button inert and relabels it, so onClick never sees btn_experience
		// for already signed-up users.
		if (tag != 1) {
			btn_experience.setOnClickListener(this);
		} else {
			btn_experience.setOnClickListener(null);
			btn_experience.setText("已报名");
		}
		// Each tab change builds a new fragment with id, type and userId and replaces the content
		// area. The four buttons get their selected flags set by hand so only the checked tab
		// shows as selected.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transactions = fm.beginTransaction();
				// When the group is cleared, as the comment button does, checkedId is -1. No case
				// matches, and the commit below runs on an empty transaction.
				switch (checkedId) {
				case R.id.interest_rb1:
					rb1.setSelected(true);
					rb2.setSelected(false);
					rb3.setSelected(false);
					rb4.setSelected(false);

					InterestGroupSummaryFragment summaryFragment = new InterestGroupSummaryFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putString("id", id);
					bundle1.putString("type", type);
					bundle1.putString("userId", userId);
					summaryFragment.setArguments(bundle1);
					transactions.replace(R.id.content_fragment,
							summaryFragment);
					break;
				case R.id.interest_rb2:
					rb2.setSelected(true);
					rb1.setSelected(false);
					rb3.setSelected(false);
					rb4.setSelected(false);

					MoveFragmentFragment course = new MoveFragmentFragment();
					Bundle bundle2 = new Bundle();
					bundle2.putString("id", id);
					bundle2.putString("type", type);
					bundle2.putString("userId", userId);
					course.setArguments(bundle2);
					transactions.replace(R.id.content_fragment, course);
					break;
				case R.id.interest_rb3:
					rb3.setSelected(true);
					rb2.setSelected(false);
					rb1.setSelected(false);
					rb4.setSelected(false);

					SpacesFragment showFragment = new SpacesFragment();
					Bundle bundle3 = new Bundle();
					bundle3.putString("id", id);
					bundle3.putString("type", type);
					bundle3.putString("userId", userId);
					showFragment.setArguments(bundle3);
					transactions.replace(R.id.content_fragment, showFragment);
					break;
				case R.id.interest_rb4:
					rb3.setSelected(false);
					rb2.setSelected(false);
					rb1.setSelected(false);
					rb4.setSelected(true);

					MembersFragment membersFragment = new MembersFragment();
					Bundle bundle4 = new Bundle();
					bundle4.putString("id", id);
					bundle4.putString("type", type);
					bundle4.putString("userId", userId);
					membersFragment.setArguments(bundle4);
					transactions.replace(R.id.content_fragment,
							membersFragment);
					break;
				}
				transactions.commit();
			}
		});
	}

	/**
	 * 设置默认fragment
	 */
	private void setDefaultFragment() {
		// Keeps the manager and transaction in fields, unlike the tab listener, which uses locals.
		fm = this.getFragmentManager();
		transaction = fm.beginTransaction();
		InterestGroupSummaryFragment fragment = new InterestGroupSummaryFragment();
		// The arguments here carry only id and type; the summary fragment built by the tab
		// listener also gets userId.
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		transaction.replace(R.id.content_fragment, fragment);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The home/up item closes the screen; other items go to the superclass.
		case android.R.id.home:
			finish();
			return true;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Installs three freshly inflated layouts into the scroll view: header, zoom background and
	 * scrolling content. bindView later finds the tabs, logo, rating and counts inside these.
	 */
	private void loadViewForCode() {
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);

		View headView = LayoutInflater.from(this).inflate(
				R.layout.orgarizition_head_view, null, false);

		View zoomView = LayoutInflater.from(this).inflate(
				R.layout.profile_zoom_view, null, false);

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.interest_group_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment: // 评论
			if (isLogin() && orgVo != null) {
				// Unchecks all tabs so none appears active while the evaluation fragment fills the
				// content area.
				rg.clearCheck();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transactions = fm.beginTransaction();
				EvaluationFragment evaluationFragment = new EvaluationFragment();
				Bundle bundle = new Bundle();
				// The evaluation fragment receives only the group's comment URL.
				bundle.putString("url", orgVo.getPubCommentUrl());
				evaluationFragment.setArguments(bundle);
				transactions.replace(R.id.content_fragment,
						evaluationFragment);
				transactions.commit();
			}
			break;
		case R.id.btn_collection:
			if(isLogin()){
				// Sends collect when not collected and cancel otherwise. The state and the button
				// change only inside onSuccess, so a failed or error response leaves both as they
				// were.
				if(!isCollect){
					api.getCollectAction(this, id, userId,objType,new PanLvApi.ClientAjaxCallback(){
	
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if(!ErrorCode.isError(InterestGroupActivity.this, t)){
								isCollect = !isCollect;
								showToast("收藏成功");
								btn_collection.setSelected(true);
							}
						}
	
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
						
					});
				}else{
					api.getCancelCollectAction(this, id, userId,objType,new PanLvApi.ClientAjaxCallback(){
	
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if(!ErrorCode.isError(InterestGroupActivity.this, t)){
								isCollect = !isCollect;
								showToast("取消收藏");
								btn_collection.setSelected(false);
							}
						}
	
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
						
					});
				}
			}
			break;
		// Consultation needs neither login nor loaded group data.
		case R.id.btn_consultation:
			Intent intent = new Intent(InterestGroupActivity.this,
					ConsultActivity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			break;

		case R.id.btn_share: // 分享
			if (orgVo == null) break;
			// Each tap flips the share button's selected state before the share popup opens.
			share_btn.setSelected(!share_btn.isSelected());
			menuWindow = new SharePopupWindow(InterestGroupActivity.this,4,
					orgVo.getTitle(), orgVo.getShareUrl(),orgVo.getMemo(),null,orgVo.getShareUrl(),null);
			menuWindow.showAtLocation(findViewById(R.id.btn_share), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_experience: // 立即创建，立即参加
			if (orgVo == null) break;
			Intent intent1 = new Intent(InterestGroupActivity.this,
					PurchaseClassActivity.class);
			intent1.putExtra("goodsName", orgVo.getSubTitle()); // 集团的子标题
			intent1.putExtra("id", id);
			intent1.putExtra("isCollect", isCollect);
			intent1.putExtra("type", "group");
			intent1.putExtra("btnType", "0");
			// The price is forwarded from this screen's own launching intent, not from the group
			// data.
			intent1.putExtra("price", getIntent().getStringExtra("price"));
			intent1.putExtra("address", orgVo.getAddressName());
			// The need-check flag is passed as a string, built by concatenating it with an empty
			// string.
			intent1.putExtra("isNeedCheck", orgVo.getIsNeedCheck()+"");
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A user id of "0" means not logged in. The method broadcasts the logout action, opens the
	 * login screen, finishes this screen and returns false, so the caller skips the action.
	 */
	private Boolean isLogin(){
		if(userInfoVo.getUserId().equals("0")){// 如果未登录直接去登录
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(InterestGroupActivity.this,Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			finish();
			return false;
		}
		return true;
	}
}
