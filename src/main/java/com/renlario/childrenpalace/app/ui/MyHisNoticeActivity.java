/*
 * Shows a paged list of school notices filtered by a start and end date picked in the list's
 * header. Pressing confirm runs the adapter's onRefresh, which clears the rows and fetches the
 * first page; pulling up runs onLoadMore, which fetches the next page from the current row count.
 * One shared callback handles both: it turns each row's creTime JSON into a display time, appends
 * the rows, sets the footer and clears the isRefresh/isLoadMore flag that kept the two actions
 * from overlapping. Tapping a row opens its contents in WebViewActivity.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.ArrayAjaxCallback;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.FormatUtil;
import com.renlario.childrenpalace.app.common.ToastUtil;
import com.renlario.childrenpalace.app.control.CustomDatePickerDialog;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.NoticeViewHodler;
import com.renlario.childrenpalace.app.vo.NoticeWhoSend;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;
import com.renlario.childrenpalace.service.NewNoticeVoUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的校通知列表
 */
public class MyHisNoticeActivity extends BaseActivity implements View.OnClickListener{

	private String TAG="MyHisNoticeActivity";
	@ViewInject(id = R.id.lstvw_notice)
	private XListView lstvw_notice;
	private WhoSendAdapter adapter_notice;
	private View headView;
	private Button btn_confirm;
	/**
	 * Hold "yyyy-MM-dd" text; getNoticeDate reads both fields for every request, and the dismiss
	 * listener compares them.
	 */
	private TextView start_date,end_date;
	private CustomDatePickerDialog datePickerDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticewhosend);
		baseInit();
	}

	protected void baseInit() {
		super.baseInit();
		setTitleBack();
		SetTitleName("学校通知");
		adapter_notice=new WhoSendAdapter(this,lstvw_notice);
		lstvw_notice.setAdapter(adapter_notice);
		headView=LayoutInflater.from(this).inflate(R.layout.timerpickerheadlayout, null);

		lstvw_notice.addHeaderView(headView);
		datePickerDialog=new CustomDatePickerDialog(this);
		btn_confirm=(Button) findViewById(R.id.btn_confirm);
		start_date=(TextView)findViewById(R.id.start_date);
		end_date=(TextView)findViewById(R.id.end_date);
		start_date.setOnClickListener(this);
		end_date.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		// end_date is then copied from start_date, so both fields start out with the same text.
		datePickerDialog.showdate(start_date,false);
		// After any picker closes, a start later than the end drags the end up to the start, so
		// the range sent is never inverted.
		datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				long startDate=FormatUtil.getDate("yyyy-MM-dd", start_date.getText().toString());
				long endDate=FormatUtil.getDate("yyyy-MM-dd", end_date.getText().toString());
				if(startDate>endDate){
					end_date.setText(start_date.getText());
				}
			}
		});
		end_date.setText(start_date.getText().toString());
	}

	/**
	 * Starts this screen from another activity, passing no extras.
	 */
	public static  void go(BaseActivity activity) {
		Intent intent=new Intent(activity,MyHisNoticeActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Holds the notices, answers the pull gestures and handles row taps, so paging state and data
	 * stay together.
	 */
	private class WhoSendAdapter extends ObjectBaseAdapter<NoticeWhoSend> implements com.renlario.childrenpalace.app.widget.XListView.IXListViewListener,AdapterView.OnItemClickListener{
		private LayoutInflater inflater;
		/**
		 * Each flag is set just before a request and cleared in onResult or onFailure; while one
		 * is set, the other action is refused with a toast.
		 */
		private boolean isRefresh,isLoadMore;
		private XListView lstvw;
		private BusinessApi businessApi;
		/**
		 * "yyyyMMddHHmmss" timestamp taken on each refresh, shown as the list's refresh time when
		 * rows arrive.
		 */
		private String endDate;
		/**
		 * Quarter and tenth of the screen width, e.g. 1080 px gives 270 and 108, passed to each
		 * row holder.
		 */
		private int picWidth,statusWidth;
		private UserInfoVo userInfoVo;
		private FinalBitmap finalBitmap;
		private ArrayAjaxCallback<NoticeWhoSend> callback;
		private BaseActivity activity;
		public WhoSendAdapter(BaseActivity context,final XListView lstvw){
			this.lstvw=lstvw;
			picWidth=context.getResources().getDisplayMetrics().widthPixels/4;
			statusWidth=context.getResources().getDisplayMetrics().widthPixels/10;
			inflater = LayoutInflater.from(context);
			this.userInfoVo=context.getUserInfoVo();
			this.activity=context;
			// One callback serves both refresh and load-more, so it must stop whichever spinner is
			// running.
			callback=new ArrayAjaxCallback<NoticeWhoSend>(context, NoticeWhoSend.class,true) {
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t,strMsg);
					MyHisNoticeActivity.this.getWaitDialog().dismiss();
                    if(isRefresh){
                    	lstvw.stopRefresh();
                		isRefresh=false;
                	}
                	if(isLoadMore){
                		lstvw.stopLoadMore();
                		isLoadMore=false;
                	}
				}
				@Override
				public void onStart() {
					super.onStart();
					MyHisNoticeActivity.this.getWaitDialog().setMessage("正在获取数据");
					MyHisNoticeActivity.this.getWaitDialog().setCancelable(false);
					MyHisNoticeActivity.this.getWaitDialog().show();
				}
				@Override
				public void onResult(List<NoticeWhoSend> t) {
					super.onResult(t);
					if(t!=null&&!t.isEmpty()){
						for (NoticeWhoSend item : t) {
							if(!TextUtils.isEmpty(item.getCreTime())){
								try {
									// creTime is a JSON string whose "time" field is formatted via
									// longToDate; if parsing fails, the row stays in the list
									// without a time.
									item.setTime(FormatUtil.longToDate(NewNoticeVoUtil.getString(new JSONObject(item.getCreTime()), "time"), "yyyy-MM-dd HH:mm:ss"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						WhoSendAdapter.this.addList(t);
						lstvw.setRefreshTime(FormatUtil.getDate("yyyyMMddHHmmss", "yyyy/MM/dd HH:mm:ss",endDate));
						// A short page means the end: 7 rows sets the "no history" footer, while a
						// full 10 resets it, and if the next page then comes back empty the else
						// branch sets it.
						if(t.size()<PAGECOUNT){
							lstvw.setFooterNoHis();
						}else{
							lstvw.setFooterText(null);
						}
					}else{
						lstvw.setFooterNoHis();
					}
					MyHisNoticeActivity.this.getWaitDialog().dismiss();
					if(isRefresh){
                    	lstvw.stopRefresh();
                		isRefresh=false;
                	}
                	if(isLoadMore){
                		lstvw.stopLoadMore();
                		isLoadMore=false;
                	}
				}

			};
			lstvw.setPullLoadEnable(true);
			lstvw.setPullRefreshEnable(true);
			lstvw.setXListViewListener(this);
			lstvw.setOnItemClickListener(this);
			finalBitmap=FinalFactory.createFinalBitmap(context);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeViewHodler viewHolder;
			// Recycled rows keep their holder as the tag, so views are looked up only once per
			// inflated row.
			if (convertView != null) {
				viewHolder =(NoticeViewHodler) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.adapter_newnotice,parent, false);
				viewHolder=new NoticeViewHodler(convertView,picWidth,statusWidth);
				convertView.setTag(viewHolder);
			}
			NoticeWhoSend item=(NoticeWhoSend) getItem(position);
			viewHolder.title.setText(item.getTopic());
			viewHolder.titleTime.setText(item.getTime());
			viewHolder.des.setText(item.getTopic());
			// infoType 0 is labelled as an announcement; any other value as teaching content.
			if(item.getInfoType()==0){
				viewHolder.type.setText("公告通知");
			}else{
				viewHolder.type.setText("教学内容");
			}
			// The read/unread icon shows only for notices needing a reply; a loginName that is
			// empty or the literal text "null" counts as unread.
			if(item.getIsNeedReback()==1){
				viewHolder.status.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(item.getLoginName())&&!"null".equals(item.getLoginName())){
					viewHolder.status.setImageResource(R.drawable.notice_status_read);
				}else{
					viewHolder.status.setImageResource(R.drawable.notice_status_unread);
				}
				viewHolder.total.setVisibility(View.VISIBLE);
			}else{
				viewHolder.status.setVisibility(View.INVISIBLE);
			}
			viewHolder.total.setVisibility(View.GONE);
			String url=item.getCoverurl();
			// Only URLs beginning with "http:" are loaded; anything else, "https:" included, gets
			// the default cover.
			if(!TextUtils.isEmpty(url)&&url.startsWith("http:")){
				finalBitmap.display(viewHolder.image, url);
			}else{
				viewHolder.image.setImageResource(R.drawable.noticedefaultcover);
			}
			return convertView;
		}
		@Override
		public void addList(List<NoticeWhoSend> lists) {
			super.addList(lists);
			notifyDataSetChanged();
		}


		@Override
		public void onRefresh() {
			long updatTime;
			String time=lstvw.getRefreshTime();
			if(TextUtils.isEmpty(time)){
				updatTime=0;
			}else{
				updatTime=FormatUtil.getDate("yyyy-MM-dd HH:mm:ss", time);
			}
			long l=System.currentTimeMillis()-updatTime;
			if(isLoadMore){
				ToastUtil.showLongTime(activity, "正在加载下一页，请稍候刷新！");
			}else{
			    endDate=FormatUtil.getDate("yyyyMMddHHmmss");
			    isRefresh=true;
			    removeAll();
        	    getNoticeDate();
			}
		}
		@Override
		public void onLoadMore() {
			// Does nothing once the list reports no more data, and waits out a running refresh.
			if(!lstvw.isNoMoreData()){
				if(isRefresh){
					ToastUtil.showLongTime(activity, "正在刷新，请稍候加载下一页！");
				}else{
					isLoadMore=true;
					getNoticeDate();
				}
			}
		}

		@Override
		public void removeAll() {
			// Clears the base adapter's backing list and redraws, so the next getCount() offset
			// restarts at zero.
			lists.clear();
			notifyDataSetChanged();
		}
		/**
		 * Sends the date range as whole days. "yyyy-MM-dd" loses its dashes and gets 000000 for
		 * the start and 235959 for the end. The offset is the number of rows already loaded, and
		 * the page size is 10.
		 */
		private void getNoticeDate(){
		    // Created on first request and reused after.
		    if(businessApi==null){
				businessApi=new BusinessApi();
			}
			// With the page size 10, the offset goes 0, 10, 20 as full pages arrive; results
			// always go to the shared callback.
			businessApi.xddNoticeHisAction(MyHisNoticeActivity.this, userInfoVo.getUserId(), null, 
					new StringBuilder(start_date.getText().toString().replace("-", "")).append("000000").toString(),  
					new StringBuilder(end_date.getText().toString().replace("-", "")).append("235959").toString(), 
					new StringBuilder(String.valueOf(getCount())).toString(), 
					new StringBuilder(String.valueOf(PAGECOUNT)).toString(), "0,1", callback);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the list holds two header rows before the first notice
			NoticeWhoSend item=(NoticeWhoSend) getItem(position-2);
			// The type picks the page title; contents are passed to WebViewActivity as the address
			// to show.
			if(item.getInfoType()==0){
				WebViewActivity.goWebView(activity, item.getContents(),"公告通知", null, 1);	
			}else{
				WebViewActivity.goWebView(activity, item.getContents(),"教学内容", null, 1);	
			}
		}
		/**
		 * Both the page size requested and the threshold below which a page counts as the last.
		 */
		private static final int PAGECOUNT=10;
		/**
		 * One minute in milliseconds.
		 */
		protected static final long MINUTES=60*1000;

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			adapter_notice.onRefresh();
			break;

		case R.id.start_date:
			datePickerDialog.show(start_date,end_date.getText().toString(),false);
			break;
		case R.id.end_date:
			datePickerDialog.show(end_date,start_date.getText().toString(),true);
			break;	
		default:
			break;
		}

	}
}
