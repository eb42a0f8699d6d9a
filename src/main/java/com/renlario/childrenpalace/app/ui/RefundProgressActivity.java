/*
 * Shows the refund progress of one order, requested for the signed-in user with the order id read
 * from the intent extra "orderId". On a non-error reply with data, the JSON array is parsed into
 * ProgressVo rows and a new ProgressAdapter is attached to the list; otherwise the list is left
 * without an adapter. Each row shows the apply time, refund amount and status, and the home action
 * closes the screen.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.ProgressVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

/**
 *查询退款进度：按传入的订单ID获取
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RefundProgressActivity extends BaseActivity {
	private final static String TAG = "RefundProgressActivity";
	
	private ListView progress_listview;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private BusinessApi api;
	private String orderId;
	/**
	 * Replaced by the parsed list on success; the adapter is built over that same list object.
	 */
	private List<ProgressVo> progressList = new ArrayList<ProgressVo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.refund_progress_listview);
		
		super.baseInit();
		bindView();
		initData();
		addLisener();
	}
	
    protected void initTitle() {
		super.initTitle();
		this.setTitleBack();
		this.SetTitleName("退款进度");	
	}
    
    public void bindView() {
		progress_listview = (ListView) findViewById(R.id.progress_listview);		
	}
    
    public void initData() {
		api = new BusinessApi();
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		orderId = getIntent().getStringExtra("orderId");

		// No wait dialog is shown, and a failure only reaches the base callback, so the list
		// simply stays empty.
		api.refundSchduleAction(this, userInfoVo.getUserId(), orderId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(RefundProgressActivity.this, t)) {
					String data = ErrorCode.getData(null, t);
					if (!TextUtils.isEmpty(data)) {
						// Each success builds a fresh adapter over the new list rather than
						// updating an existing one.
						progressList = JSON.parseArray(data, ProgressVo.class);
						ProgressAdapter proAdapter = new ProgressAdapter(RefundProgressActivity.this, R.layout.refund_progress, progressList);
						progress_listview.setAdapter(proAdapter);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
    
    public void addLisener() {
		
	}
    
    /***
	 * 点击左上角返回按钮时关闭页面
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the action bar home button; other items go to the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
    
    public class ProgressAdapter extends BaseAdapter {
		 
    	private List<ProgressVo> list;
		private Context context;
		private int layout;
		
		public ProgressAdapter(Context context, int layout, List<ProgressVo> list) {
			this.context = context;
			this.layout = layout;
			this.list = list;
		}

		@Override
		public int getCount() {
			// The row count follows the list given to the constructor.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// Rows are inflated only when no recycled view is given; the holder is kept in the tag
			// for reuse.
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			bindView(holder, position);
			
			
			return convertView;
		}
		
		/***
		 * 数据显示在holder中的指定控件
		 */
		public void bindView(ViewHolder holder, int position) {
			ProgressVo progressVo = list.get(position);
			
			// 设置申请时间
			if (!TextUtils.isEmpty(progressVo.getApplyTime())) {
				holder.content_application_time.setText(progressVo.getApplyTime());
			} else {
				holder.content_application_time.setText("");
			}
			
			// 设置退款金额
			if (!TextUtils.isEmpty(progressVo.getRefundNum())) {
				holder.content_refund_amount.setText(progressVo.getRefundNum());
			} else {
				holder.content_refund_amount.setText("");
			}
			
			// 设置退款状态
			if (!TextUtils.isEmpty(progressVo.getStatus())) {
				holder.content_refund_status.setText(progressVo.getStatus());
			} else {
				holder.content_refund_status.setText("");
			}
		}
	}
	
	static class ViewHolder {
		TextView content_application_time;
		TextView content_refund_amount;
		TextView content_refund_status;
		
		/**
		 * Caches the three text views of one inflated row.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.content_application_time = (TextView) view.findViewById(R.id.content_application_time);
			holder.content_refund_amount    = (TextView) view.findViewById(R.id.content_refund_amount);
			holder.content_refund_status    = (TextView) view.findViewById(R.id.content_refund_status);
			return holder;
		}
	}
}
