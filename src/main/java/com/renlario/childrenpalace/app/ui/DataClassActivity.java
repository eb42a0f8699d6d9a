/*
 * Lets the user book a lesson for a course described by an EvenVo passed in the intent under
 * "data". initDate fills the subject, date, progress, address and memo from that object. Tapping
 * rows opens a date picker, a lesson-count sheet, the memo editor or the address editor, and the
 * last two write back through onActivityResult. The confirm button runs dataClass, which builds
 * the start time from the shown date and falls back to the course's own location when no address
 * was picked. It then submits through BusinessApi, and a response that ErrorCode does not flag
 * closes the screen.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.control.DatePickerLisenerImpl;
import com.renlario.childrenpalace.app.vo.EvenVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.ActionSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

/** 约课界面 */
public class DataClassActivity extends BaseActivity implements View.OnClickListener{
	/** 常量 */
	private static final int REQUESTFORMEMO = 100;
	/**
	 * These request codes tell onActivityResult whether a result came from the memo editor or from
	 * the address editor.
	 */
	private static final int REQUESTFORMAP = 101;
	
	/** 标签 */
	private String TAG = DataClassActivity.class.getSimpleName();
	
	
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String userId;
	
	/** 访问网络 */
	private BusinessApi api = new BusinessApi();
	
	/** 科目 */
	@ViewInject(id = R.id.data_class_subject)
	private TextView subject;
	
	/** 课时 */
	@ViewInject(id = R.id.data_class_lesson)
	private TextView lesson;
	
	/** 进度 */
	@ViewInject(id = R.id.data_class_progress)
	private TextView progress;
	
	/** 时间 */
	@ViewInject(id = R.id.add_case_time)
	private TextView time;
	
	/** 地点信息item */
	@ViewInject(id = R.id.data_class_address_item)
	private RelativeLayout addressItem;
	
	/** 显示地址 */
	@ViewInject(id = R.id.data_class_address)
	private TextView address;
	
	/** 备注信息 */
	@ViewInject(id = R.id.data_class_memo)
	private TextView memo;
	
	/** 增加备注的条目 */
	@ViewInject(id = R.id.date_class_add_memo)
	private RelativeLayout addMemo;
	
	
	/** 返回 */
	@ViewInject(id = R.id.data_btn_cancle)
	private Button tbnCancle;
	
	@ViewInject(id = R.id.item_hour)
	private RelativeLayout itemHour;
	
	
	/** 提交到服务器的变量 */
	private Date date;
	/**
	 * These are filled from EditAddressActivity's result; while addr is empty, dataClass uses the
	 * course's location and coordinates instead.
	 */
	private String city;
	private String addr;
	private String lat;
	private String lng;
	private String detail;
	/**
	 * Start time sent to the server in "yyyy-MM-dd HH:mm:ss" form; as a field, a value set by an
	 * earlier confirm stays if a later parse fails.
	 */
	private String begTime;
	/** 确定 */
	@ViewInject(id = R.id.data_btn_comfirm)
	private Button tbnComfirm;

	private EvenVo evenVo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_class_layout);
		super.baseInit();
		application = (PeibanApplication) DataClassActivity.this.getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();
		try {
			// A failing cast is swallowed here and leaves evenVo null.
			evenVo = (EvenVo) getIntent().getSerializableExtra("data");
		} catch (Exception e) {
		}
		addListener();
		initDate();
	}
	
	@Override
	protected void initTitle() {
		SetTitleName("约课");
		setTitleBack();
	}
	
	private void initDate(){
		// Teach way "1" appends the one-to-one tag, so a name "Piano" is shown as "Piano(一对一)"; an
		// empty name skips the equals call and is shown as given.
		if (!TextUtils.isEmpty(evenVo.getEvenName()) && evenVo.getTeachWay().equals("1")) {
			subject.setText(evenVo.getEvenName()+"(一对一)");
		} else {
			subject.setText(evenVo.getEvenName());
		}
		if (!TextUtils.isEmpty(evenVo.getPercent())) {
			evenVo.getPercent().split("/");
		}
		
		try {
			// evenTime is read as "yyyyMMdd", so "20240115" is shown as "2024-01-15"; on a parse
			// error the time field keeps its layout text.
			date = new SimpleDateFormat("yyyyMMdd").parse(evenVo.getEvenTime());
			String dataTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
			time.setText(dataTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		progress.setText(evenVo.getPercent());
		address.setText(evenVo.getLesson_location());
		memo.setText(evenVo.getMemo());
	}
	
	
	private void addListener() {
		tbnCancle.setOnClickListener(this);
		tbnComfirm.setOnClickListener(this);
		time.setOnClickListener(this);
		addMemo.setOnClickListener(this);
		addressItem.setOnClickListener(this);
		itemHour.setOnClickListener(this);
		
	}
	/* 点击事件处理 */
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.data_btn_cancle:
			this.finish();
			break;

		case R.id.data_btn_comfirm:
			// 确定请求后台
			dataClass();
			break;
		case R.id.add_case_time:
			// The picker is given the time field itself, and dataClass later parses whatever date
			// text that field holds.
			new DatePickerLisenerImpl(DataClassActivity.this,time,3).show();
			break;
		
		case R.id.item_hour:
			ActionSheetDialog actionSheetDialog = new ActionSheetDialog(DataClassActivity.this)
					.builder().setTitle("请选择操作").setCancelable(false)
					.setCanceledOnTouchOutside(false);
	
			// One sheet item is added per lesson count from 1 up to getIscourse(), so 3 gives
			// items "1", "2" and "3"; a value of zero or less adds none.
			for (int i = 0; i < evenVo.getIscourse(); i++) {
				actionSheetDialog
						.addSheetItem(""+(i+1), String.valueOf(i),
								ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
	
									@Override
									public void onClick(int which) {
										// The lesson field takes the number the dialog passes in
										// which, not the label of the tapped item.
										lesson.setText(""+which);
											
									}
								});
			}
			actionSheetDialog.show();
			break;
		case R.id.date_class_add_memo:
			Intent memoIntent = new Intent(DataClassActivity.this,DataClassAddMemoActivity.class);
			Logger.v(TAG, "memo="+memo.getText().toString());
			// The current memo is passed under "data" so that the editor opens with it.
			memoIntent.putExtra("data", memo.getText().toString());
			startActivityForResult(memoIntent, REQUESTFORMEMO);
			break;

		case R.id.data_class_address_item:
			Intent mapIntent = new Intent(DataClassActivity.this,EditAddressActivity.class);
			startActivityForResult(mapIntent, REQUESTFORMAP);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理备注和地址页面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUESTFORMEMO:
			// The memo editor puts "data" into its result on back and on done, with "" when there
			// is no memo, and the memo field is replaced with that text.
			memo.setText(data.getStringExtra("data"));
			break;
		case REQUESTFORMAP:
			Bundle bundle = data.getExtras();
			// The address editor returns its launching intent, which holds no extras when the user
			// backs out, so bundle is null then and the course's own location is restored without
			// changing the shown address.
			if (bundle != null) {
				city = bundle.getString("city");
				addr = bundle.getString("addr");
				lat = bundle.getString("lat");
				lng = bundle.getString("lon");
				detail = bundle.getString("detail");
				// The shown address is the street address followed directly by the typed detail,
				// with no separator.
				address.setText(addr+detail);
			}else {
				city ="";
				addr = evenVo.getLesson_location();
				lat = evenVo.getLatitude();
				lng = evenVo.getLongitude();
				detail="";
			}
			break;
		default:
			break;
		}
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private void dataClass(){
		
		try {
			// The date shown (or picked) in the time field, e.g. "2024-01-15", is sent with a
			// time part of 00:00:00, "2024-01-15 00:00:00".
			date = new SimpleDateFormat("yyyy-MM-dd").parse(time.getText().toString());
			begTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// begTime is still null only when no parse has ever succeeded, and then the course's raw
		// evenTime is sent unchanged.
		if (begTime == null) {
			begTime = evenVo.getEvenTime();
		}
		
		// A lesson count must be picked from the sheet before anything is sent.
		if (TextUtils.isEmpty(lesson.getText().toString())) {
			showToast("请选择课时");
			return;
		}
		
		if (TextUtils.isEmpty(addr)) {
			addr = evenVo.getLesson_location();
			lat = evenVo.getLatitude();
			lng = evenVo.getLongitude();
		}
		// begTime is passed both as the start and as the end argument, and lng comes before lat in
		// this call's argument order.
		api.askForScheduleAction(this, userId, evenVo.getCourseId(), evenVo.getOrderId(), begTime, 
				begTime, addr, lng, lat, lesson.getText().toString(),
				memo.getText().toString(), new PanLvApi.ClientAjaxCallback(){
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("提交中，请稍后..");
						getWaitDialog().show();
					}
					
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The wait dialog is closed on both success and failure; only a response
						// that ErrorCode accepts shows the success toast and closes the screen.
						getWaitDialog().cancel();
						Log.e(TAG, ""+t);
						if (!ErrorCode.isError(DataClassActivity.this,t)) {
							DataClassActivity.this.showToast("约课成功");
							DataClassActivity.this.finish();
						}
					}
					
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
					}
				});
		
	}
 
}
