/*
 * Shows one course's details, filling text fields and a header image from a server response.
 * onCreate sets the layout, takes the user id from the application's user info and the course id
 * from the "id" extra, then calls getCourseInfo and initData in that order. The callback parses
 * the response payload as a JSON object and writes each field to its view only when the key holds
 * a non-empty value; otherwise the layout's own text stays. The WebView turns on JavaScript and
 * loads a fixed page that does not depend on the course data.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 基础课程详情页
 */
public class BasicCourseActivity extends BaseActivity {

	/**
	 * Tag for the verbose logs of the raw response and its extracted payload.
	 */
	private final String TAG = "ActivityDetailActivity";
	/**
	 * Course id sent to getCourseInfoAction; "0" when the extra cannot be read as a String.
	 */
	private String id = null;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String userId;
	private FinalBitmap finalBitmap;

	@ViewInject(id = R.id.basic_head_bg)
	private ImageView imgHeadBg;
	@ViewInject(id = R.id.course_name)
	private TextView cousrseName;
	@ViewInject(id = R.id.course_des)
	private TextView cousrseDes;
	@ViewInject(id = R.id.course_teacher_name)
	private TextView cousrseTeaName;
	@ViewInject(id = R.id.course_teacher_des)
	private TextView cousrseTeaDes;
	@ViewInject(id = R.id.course_cost)
	private TextView cousrseCost;
	@ViewInject(id = R.id.course_time)
	private TextView cousrseTime;
	@ViewInject(id = R.id.course_limit)
	private TextView cousrLimit;
	@ViewInject(id = R.id.course_style)
	private TextView cousrseStyle;
	@ViewInject(id = R.id.course_add)
	private TextView cousrseAddress;

	@ViewInject(id = R.id.course_webview)
	private WebView courseWebView;
	@ViewInject(id=R.id.btn_pay_im)
	private Button btnPay;
	@ViewInject(id=R.id.btn_experience)
	private Button btnExperience;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_course_layout);
		
		finalBitmap=FinalFactory.createFinalAlbumBitmap(this);
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();
		baseInit();

		try {
			// A missing extra yields null with no exception; only an extra of another type fails
			// the cast and falls through to "0".
			id = (String) getIntent().getSerializableExtra("id");
		} catch (Exception e) {
			id="0";
		}
		
		// The course request is issued before the WebView is set up, and the two do not depend on
		// each other.
		getCourseInfo();
		initData();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("课程详情");
	}

	private void initData() {
		
		courseWebView.getSettings().setJavaScriptEnabled(true);
		
		courseWebView.loadUrl("http://www.baidu.com");
		
	}
	
	/**
	 * 接口获取数据
	 */
	private void getCourseInfo() {

		BusinessApi api = new BusinessApi();
		api.getCourseInfoAction(this, id, userId, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Parsing starts only when ErrorCode.isError reports no error;
					// ErrorCode.getData then extracts the payload string that is parsed below.
					if (!ErrorCode.isError(BasicCourseActivity.this, t)) {

						String data = ErrorCode.getData(null, t);
						Logger.v(TAG, "t=" + t);
						Logger.v(TAG, "data=" + data);
						if (!TextUtils.isEmpty(data)) {
							
						// The cast assumes the payload is a JSON object; if it is an array, for
						// example, the ClassCastException is caught below and no view changes.
						JSONObject	obj = (JSONObject) JSON.parse(data);
							// Every field below goes through isContain, so an absent or empty key
							// leaves that view untouched rather than blanking it.
							if(isContain(obj, "imgUrl")){
								finalBitmap.display(imgHeadBg, obj.getString("imgUrl"));
							}
							if(isContain(obj, "goodsName")){
								cousrseName.setText(obj.getString("goodsName"));
							}
							if(isContain(obj, "memo")){
								cousrseDes.setText(obj.getString("memo"));
							}
							if(isContain(obj, "teacherName")){
								cousrseTeaName.setText(obj.getString("teacherName"));
							}
							if(isContain(obj, "teacherMemo")){
								cousrseTeaDes.setText(obj.getString("teacherMemo"));
							}
							if(isContain(obj, "price")){
								// The price is shown exactly as the server sends it, with no
								// formatting.
								cousrseCost.setText(obj.getString("price"));
							}
					        if(isContain(obj, "courseTime")){
					        	cousrseTime.setText(obj.getString("courseTime"));
					        }
					        if(isContain(obj, "classNum")){
					        	cousrLimit.setText(obj.getString("classNum"));
					        }
					        if(isContain(obj, "teachType")){
					        	cousrseStyle.setText(obj.getString("teachType"));
					        }
					        if(isContain(obj, "addressName")){
					        	cousrseAddress.setText(obj.getString("addressName"));
					        }
							
						}
					}
				} catch (Exception e) {
					// Any failure here is only printed, so views already set before the failure
					// keep their new values.
					e.printStackTrace();

				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

		});

	}
	
	/**
	 * True only when the key exists and its string form is non-empty: {"memo":"x"} gives true,
	 * while {"memo":""} and {"memo":null} both give false.
	 */
	private Boolean isContain(JSONObject obj,String str){
		if (obj.containsKey(str) && !TextUtils.isEmpty(obj.getString(str))) {
		  return true;	
		}else {
			return false;
		}
	}
	
	

}
