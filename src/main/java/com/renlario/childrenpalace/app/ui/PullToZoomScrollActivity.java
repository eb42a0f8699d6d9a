/*
 * Shows a profile screen for either a teacher or an organization, chosen by the "type" intent
 * extra, inside a pull-to-zoom scroll view whose zoomable header keeps a 16:9 shape. onCreate
 * reads the extras and the current user, then runs loadViewForCode before bindView, because
 * bindView looks up widgets inside the header, zoom and content views that loadViewForCode
 * installs. initData then fetches the profile and fills the header, and addLisener wires the
 * buttons and tabs. Three radio tabs and the comment button swap fragments into one content
 * container. The isCollect flag starts from the fetched profile and flips only after a collect or
 * cancel request succeeds, while webUrl, shareUrl, title and memo from the profile feed the
 * comment fragment and the share popup.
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
import com.renlario.childrenpalace.app.vo.OrgVo;
import com.renlario.childrenpalace.app.vo.TeachersVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
@TargetApi(11)
public class PullToZoomScrollActivity extends ShareBaseActivity  implements View.OnClickListener{

	/**
	 * Log tag used when printing the raw teacher payload in initData.
	 */
	private static final String TAG = "PullToZoomScrollActivity";
	/**
	 * Assigned in bindView; loadViewForCode runs before that and looks the view up itself.
	 */
	private PullToZoomScrollViewEx scrollView;
	private TextView share_btn,btn_comment,btn_consultation;
	private TextView btn_collection;
	private RadioGroup rg;
	private RadioButton rb1,rb2,rb3;
	private BusinessApi api;
	private String id,type,userId,title;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private String orgId,objType,shareUrl,memo,webUrl;
	/**
	 * Boxed flag that mirrors the server's collected state; it stays false unless a profile
	 * response or a successful collect request changes it.
	 */
	private Boolean isCollect = false;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	//头部
	private FinalBitmap finalBitmap;
	private ImageView background_img,user_head,title_sex,iv_org_head;
	private TextView user_name,user_position,tv_register,tv_login,tv_class_time,tv_praise,tv_org_position,
	tv_browse,tv_evaluation;
	private RatingBar small_ratingbar,org_small_ratingbar;
	private SharePopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orgarizition_layout);
		// type is dereferenced with equals in loadViewForCode, initData and onClick, so the
		// launching intent has to supply it; only "teacher" and "org" lead to a header and a
		// fetch.
		id=getIntent().getStringExtra("id");
		type= getIntent().getStringExtra("type");
		orgId=getIntent().getStringExtra("orgId");
		application =(PeibanApplication) getApplication();
		userInfoVo=application.getUserInfoVo();
		// A userId of "0" is how isLogin recognises a visitor who is not signed in.
		userId=userInfoVo.getUserId();
		super.baseInit();
		// Must come before bindView, which searches inside the header, zoom and content views
		// installed here.
		loadViewForCode();
		bindView();
		initData();
		addLisener();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenHeight = displayMetrics.heightPixels;
		int mScreenWidth = displayMetrics.widthPixels;
		// header keeps a 16:9 aspect ratio
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
		// Header height is width times 9/16, truncated; for example a 1080-pixel-wide screen gives
		// 1080/16 = 67.5, times 9 = 607.5, so 607 pixels.
		scrollView.setHeaderLayoutParams(headerParams);


	}
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
	}

	public void bindView(){
		scrollView=(PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		share_btn=(TextView) findViewById(R.id.btn_share);
		btn_comment=(TextView) findViewById(R.id.btn_comment);
		btn_collection=(TextView) findViewById(R.id.btn_collection);
		btn_consultation=(TextView) findViewById(R.id.btn_consultation);

		// The tabs live in the scroll view's content, not in the activity layout, so they are
		// found through getPullRootView.
		rg=(RadioGroup) scrollView.getPullRootView().findViewById(R.id.rg);
		rb1=(RadioButton) scrollView.getPullRootView().findViewById(R.id.rb1);
		rb2=(RadioButton) scrollView.getPullRootView().findViewById(R.id.rb2);
		rb3=(RadioButton) scrollView.getPullRootView().findViewById(R.id.rb3);
		//头部
		background_img=(ImageView) scrollView.getZoomView().findViewById(R.id.iv_zoom);
		// The teacher and organization header layouts each hold only their own widgets, so the
		// other group of fields stays null; each group is touched only in the matching type branch
		// of initData.
		user_head=(ImageView) scrollView.getHeaderView().findViewById(R.id.iv_user_head);
		user_name=(TextView) scrollView.getHeaderView().findViewById(R.id.tv_user_name);
		title_sex=(ImageView) scrollView.getHeaderView().findViewById(R.id.title_sex);
		user_position=(TextView) scrollView.getHeaderView().findViewById(R.id.tv_user_position);
		tv_register=(TextView) scrollView.getHeaderView().findViewById(R.id.tv_register);
		tv_login=(TextView) scrollView.getHeaderView().findViewById(R.id.tv_login);
		tv_class_time=(TextView) scrollView.getHeaderView().findViewById(R.id.tv_class_time);
		tv_praise=(TextView) scrollView.getHeaderView().findViewById(R.id.tv_praise);
		small_ratingbar=(RatingBar) scrollView.getHeaderView().findViewById(R.id.small_ratingbar);
		//机构
		iv_org_head=(ImageView) scrollView.getHeaderView().findViewById(R.id.iv_org_head);
		tv_org_position=(TextView) scrollView.getHeaderView().findViewById(R.id.tv_org_position);
		org_small_ratingbar=(RatingBar) scrollView.getHeaderView().findViewById(R.id.org_small_ratingbar);
		tv_browse=(TextView) scrollView.getHeaderView().findViewById(R.id.tv_browse);
		tv_evaluation=(TextView) scrollView.getHeaderView().findViewById(R.id.tv_evaluation);
	}
	public void initData(){
		finalBitmap=FinalFactory.createFinalAlbumBitmap(this);
		// Zooming is on, parallax is off and the header stays visible.
		scrollView.setParallax(false);
		scrollView.setHideHeader(false);
		scrollView.setZoomEnabled(true);
		// Marks the first tab and shows its summary fragment before any network data arrives, so
		// the content area is never empty.
		rb1.setSelected(true);
		setDefaultFragment();
		api=new BusinessApi();
		if(type.equals("teacher")){
			api.getTeacherInfo(PullToZoomScrollActivity.this, id, userId, orgId, new PanLvApi.ClientAjaxCallback(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// Error responses are passed to ErrorCode.isError with this activity as
					// context, and nothing further happens here, so the header keeps its layout
					// defaults.
					if(ErrorCode.isError(PullToZoomScrollActivity.this, t)){

					}else{
						// An empty data payload also leaves the header untouched.
						String data=ErrorCode.getData(null, t);
						if(!TextUtils.isEmpty(data)){
							Log.e(TAG, data+"");
							TeachersVo teacherVo=JSON.parseObject(data, TeachersVo.class);
							finalBitmap.displayEx(user_head, teacherVo.getImgUrl(),R.drawable.df_teacher_circle);
							// Only the first background URL is shown; a null or empty list falls
							// back to the bundled teacher image.
							if(teacherVo.getBackImgUrl()!=null&&teacherVo.getBackImgUrl().size()!=0){
								finalBitmap.display(background_img, teacherVo.getBackImgUrl().get(0));
							}else{
								background_img.setImageResource(R.drawable.df_teacher);
							}
							// Without a name, the title bar shows a generic teacher-profile label
							// instead.
							if(!TextUtils.isEmpty(teacherVo.getTeacherName())){
								user_name.setText(teacherVo.getTeacherName());
								SetTitleName(teacherVo.getTeacherName());
							}else{
								user_name.setText("");
								SetTitleName("教师简介");
							}
							if(!TextUtils.isEmpty(teacherVo.getOrgName())){
								user_position.setText(teacherVo.getOrgName());
							}else{
								user_position.setText("");
							}
							if(!TextUtils.isEmpty(teacherVo.getSex())){
								// "0" picks the male icon and "1" the female one; any other value
								// leaves the layout's image in place.
								if(teacherVo.getSex().equals("0")){
									title_sex.setImageResource(R.drawable.sex_man);
								}else if(teacherVo.getSex().equals("1")){
									title_sex.setImageResource(R.drawable.sex_woman);
								}
							}
							if(!TextUtils.isEmpty(teacherVo.getStarLevel())){
								// The star level is parsed as a whole number, so "4" gives four
								// stars; an empty value hides the rating bar.
								small_ratingbar.setRating(Integer.parseInt(teacherVo.getStarLevel()));
							}else{
								small_ratingbar.setVisibility(View.GONE);
							}

							if(!TextUtils.isEmpty(teacherVo.getCourseNum())){
								// Each statistic is its value above a label, for example "12\n课程";
								// a missing value leaves only the label.
								tv_register.setText(teacherVo.getCourseNum()+"\n课程");
							}else{
								tv_register.setText("\n课程");
							}
							if(!TextUtils.isEmpty(teacherVo.getStudentNum())){
								tv_login.setText(teacherVo.getStudentNum()+"\n学生");
							}else{
								tv_login.setText("\n学生");
							}
							if(!TextUtils.isEmpty(teacherVo.getTeacherHour())){
								tv_class_time.setText(teacherVo.getTeacherHour()+"\n上课时长");
							}else{
								tv_class_time.setText("\n上课时长");
							}
							if(!TextUtils.isEmpty(teacherVo.getGoodRate())){
								tv_praise.setText(teacherVo.getGoodRate()+"\n好评");
							}else{
								// A missing good rate is shown as 100% rather than left blank.
								tv_praise.setText("100%\n好评");
							}
							// "0" means not collected and any other non-empty value means
							// collected; an empty value keeps the current flag.
							if(!TextUtils.isEmpty(teacherVo.getIsCollect())){
								if(teacherVo.getIsCollect().equals("0")){
									isCollect=false;
								}else{
									isCollect=true;
								}

							}
							btn_collection.setSelected(isCollect);
							// These four values stay null until this response arrives, so comment
							// and share actions used earlier get nulls.
							webUrl=teacherVo.getPubCommentUrl();
							shareUrl=teacherVo.getShareUrl();
							title=teacherVo.getSubTitle();
							memo=teacherVo.getMemo();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
				}
			});
		}else if(type.equals("org")){
			api.getOrgInfo(PullToZoomScrollActivity.this, id, userId, new PanLvApi.ClientAjaxCallback(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(ErrorCode.isError(PullToZoomScrollActivity.this, t)){

					}else{
						String data=ErrorCode.getData(null, t);
						if(!TextUtils.isEmpty(data)){
							OrgVo orgVo=JSON.parseObject(data, OrgVo.class);
							// An untitled organization shows the app name in the header and a
							// generic organization label in the title bar.
							if(!TextUtils.isEmpty(orgVo.getTitle())){
								tv_org_position.setText(orgVo.getTitle());
								SetTitleName(orgVo.getTitle());
							}else{
								tv_org_position.setText(R.string.app_name);
								SetTitleName("机构简介");
							}
							if(!TextUtils.isEmpty(orgVo.getStarLevel())){
								org_small_ratingbar.setRating(Integer.parseInt(orgVo.getStarLevel()));
							}else{
								org_small_ratingbar.setVisibility(View.GONE);
							}

							if(!TextUtils.isEmpty(orgVo.getScanNum())){
								tv_browse.setText(orgVo.getScanNum()+"\n浏览");
							}else{
								// Missing browse and comment counts are shown as 0 rather than
								// blank.
								tv_browse.setText("0\n浏览");
							}
							if(!TextUtils.isEmpty(orgVo.getCommentNum())){
								tv_evaluation.setText(orgVo.getCommentNum()+"\n评价");
							}else{
								tv_evaluation.setText("0\n评价");
							}

							if(!TextUtils.isEmpty(orgVo.getIsCollect())){
								if(orgVo.getIsCollect().equals("0")){
									isCollect=false;
								}else{
									isCollect=true;
								}
							}
							btn_collection.setSelected(isCollect);
							// The round logo falls back to the default organization drawable.
							finalBitmap.displayEx(iv_org_head, orgVo.getLogoImgUrl(),R.drawable.df_org_circle);
							if(orgVo.getBackImgUrl()!=null&&orgVo.getBackImgUrl().size()!=0){
								finalBitmap.display(background_img, orgVo.getBackImgUrl().get(0));
							}else{
								background_img.setImageResource(R.drawable.df_org);
							}
							webUrl=orgVo.getPubCommentUrl();
							shareUrl=orgVo.getShareUrl();
							// The organization title doubles as the share title; the teacher
							// branch uses getSubTitle instead.
							title=orgVo.getTitle();
							memo=orgVo.getMemo();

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
	public void addLisener(){
		btn_comment.setOnClickListener(this);
		btn_collection.setOnClickListener(this);
		btn_consultation.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A fresh transaction is started on every tab change; this local fm shadows the
				// field set in setDefaultFragment.
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transactions = fm.beginTransaction();
				switch (checkedId) {
				case R.id.rb1:
					// Selected state is kept by hand alongside the checked state, so exactly one
					// tab shows as selected.
					rb1.setSelected(true);
					rb2.setSelected(false);
					rb3.setSelected(false);
					SummaryFragment summaryFragment = new SummaryFragment();
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("type", type);
					bundle.putString("userId", userId);
					// Only the summary fragment also receives orgId; the course and show fragments
					// get id, type and userId.
					bundle.putString("orgId", orgId);
					summaryFragment.setArguments(bundle);
					transactions.replace(R.id.content_fragment, summaryFragment);
					break;
				case R.id.rb2:
					rb2.setSelected(true);
					rb1.setSelected(false);
					rb3.setSelected(false);
					CourseFragment courseFragment = new CourseFragment();
					Bundle courseBundle = new Bundle();
					courseBundle.putString("id", id);
					courseBundle.putString("type", type);
					courseBundle.putString("userId", userId);
					courseFragment.setArguments(courseBundle);
					transactions.replace(R.id.content_fragment, courseFragment);
					break;
				case R.id.rb3:
					rb3.setSelected(true);
					rb2.setSelected(false);
					rb1.setSelected(false);
					ShowFragment showFragment=new ShowFragment();
					Bundle showBundle = new Bundle();
					showBundle.putString("id", id);
					showBundle.putString("type", type);
					showBundle.putString("userId", userId);
					showFragment.setArguments(showBundle);
					transactions.replace(R.id.content_fragment, showFragment);
					break;




				// clearCheck in onClick reports checkedId -1, which lands here, so an empty
				// transaction is committed and the evaluation fragment placed by onClick stays.
				default:
					break;
				}
				// One commit covers whichever replace the switch added.
				transactions.commit();
			}
		});

	}

	private void setDefaultFragment() {

		// Same arguments and container as the first tab in addLisener, so the initial content
		// matches the preselected rb1.
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
		SummaryFragment summaryFragment = new SummaryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", type);
		bundle.putString("userId", userId);
		bundle.putString("orgId", orgId);
		summaryFragment.setArguments(bundle);
		transaction.replace(R.id.content_fragment, summaryFragment);
		transaction.commit();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The action-bar home item closes the screen; other items go to the parent class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

	private Boolean isLogin(){
		Boolean isLogin=true;
		// For a signed-out user this broadcasts the logout action, opens Login2Activity with tag
		// "2", finishes this screen and returns false so the caller skips its action.
		if(userId.equals("0")){
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent=new Intent(this,Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			finish();
			isLogin=false;
		}else{
			isLogin=true;
		}
		return isLogin;
	}


	private void loadViewForCode() {
		// Looked up locally because the scrollView field is only assigned later in bindView.
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = null;
		// A type other than teacher or org leaves headView null when it is handed to
		// setHeaderView.
		if(type.equals("teacher")){
			headView =LayoutInflater.from(this).inflate(R.layout.profile_head_view, null, false);
		}else if(type.equals("org")){
			headView =LayoutInflater.from(this).inflate(R.layout.orgarizition_head_view, null, false);
		}
		View zoomView =LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);
		View contentView =LayoutInflater.from(this).inflate(R.layout.profile_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_collection:
			if(isLogin()){
				// The server's object type is "0" for an organization and "1" for a teacher.
				if(type.equals("org")){
					objType="0";
				}else if(type.equals("teacher")){
					objType="1";
				}
				// Whether to collect or cancel depends on the flag as it is now; the flag flips
				// only inside a successful callback.
				if(!isCollect){
					api.getCollectAction(PullToZoomScrollActivity.this, id, userId, objType,orgId, new PanLvApi.ClientAjaxCallback(){
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if(ErrorCode.isError(PullToZoomScrollActivity.this, t)){

							}else{
								// Flip the flag and the button together, so the next tap sends the
								// opposite request.
								isCollect=!isCollect;
								showToast("收藏成功");
								btn_collection.setSelected(true);
							}
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
					});

				}else if(isCollect){
					// The cancel request sends no orgId, unlike the collect request.
					api.getCancelCollectAction(PullToZoomScrollActivity.this, id, userId, objType, new PanLvApi.ClientAjaxCallback(){
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if(ErrorCode.isError(PullToZoomScrollActivity.this, t)){
							}else{
								isCollect=!isCollect;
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
		case R.id.btn_consultation:
			//进入咨询界面
			Intent intent = new Intent(this, ConsultActivity.class);
			// Consultation opens with tag "2" and, unlike collect and comment, without a login
			// check.
			intent.putExtra("tag", "2");
			startActivity(intent);

			break;
		case  R.id.btn_comment:
			if(isLogin()){
				// Unchecking every tab shows that none is active while the evaluation fragment is
				// displayed; the listener's default case handles the resulting -1.
				rg.clearCheck();
				//评论
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transactions = fm.beginTransaction();
				EvaluationFragment evaluationFragment = new EvaluationFragment();
				Bundle bundle=new Bundle();
				// webUrl comes from the profile response and is null if that has not arrived yet.
				bundle.putString("url", webUrl);
				evaluationFragment.setArguments(bundle);
				transactions.replace(R.id.content_fragment, evaluationFragment);

				transactions.commit();
			}
			break;
		case R.id.btn_share:
			// The share popup receives the profile title and memo, with shareUrl passed in two
			// argument positions.
			menuWindow = new SharePopupWindow(PullToZoomScrollActivity.this, 4, title, shareUrl, memo, null, shareUrl, null);
			// Anchored to the share button, the popup is placed at the bottom centre of the window
			// with no offset.
			menuWindow.showAtLocation(findViewById(R.id.btn_share), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}

	}


}
