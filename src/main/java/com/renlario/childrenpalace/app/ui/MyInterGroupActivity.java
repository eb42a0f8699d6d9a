/*
 * Shows the logged-in user's interest groups as a pull-up paged list. onCreate sets the layout,
 * binds the XListView and reads the user and map location from the application; a user id of "0"
 * sends the user to login and finishes, otherwise the first page is fetched. Each successful page
 * is parsed from JSON, appended to collectionList, wrapped in a fresh adapter and scrolled to
 * where the new rows begin, and a load-more listener is installed that fetches again. Tapping a
 * row opens InterestGroupActivity for that group.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.renlario.childrenpalace.app.vo.InterGroupVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/*
 * 我参加的兴趣班界面
 * */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyInterGroupActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "MyInterGroupActivity";
	private XListView xlist;
	/**
	 * Overwritten from the list view's row count before every request.
	 */
	private int startRecord = 0;//开始记录数
	/**
	 * Rows asked for per request, and the threshold below which pull-up is switched off.
	 */
	private int pageCount = 6;//每页加载条数
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private MapVo mapVo;
	private BusinessApi api;
	/**
	 * Grows with every page and is never cleared; each new adapter reads this same list.
	 */
	private List<InterGroupVo> collectionList = new ArrayList<InterGroupVo>();
	/**
	 * Row count before the latest page was appended, used to scroll to the first new row.
	 */
	private int sunNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infolist_layout);
		super.baseInit();
		bindView();
		initData();
		addLisener();
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("我的社团");
	}
	
	public void bindView(){
		xlist = (XListView) findViewById(R.id.xlist);
	}
	
	public void initData(){
		// userInfoVo must be set before isLogin, which reads its user id.
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		mapVo = application.getCurMapVo();
		api = new BusinessApi();
		if(isLogin()){
			getMyInterGroup();
		}
	}

	public void getMyInterGroup() {
		// The offset comes from the list view's current count, so each load-more asks for rows
		// after those shown.
		startRecord = xlist.getCount();
		api.getMyInterGroup(this,
				userInfoVo.getUserId(),
				mapVo.getLat(),
				mapVo.getLng(), 
				startRecord+"", 
				pageCount+"", 
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Spinners stop before any checks, so they also stop on an error reply or
						// empty data.
						stopLoad();
						if(!ErrorCode.isError(MyInterGroupActivity.this,t)){
							String data = ErrorCode.getData(null, t);
							if(!TextUtils.isEmpty(data)){
								List<InterGroupVo> newColletionList = new ArrayList<InterGroupVo>();
								newColletionList = JSON.parseArray(data, InterGroupVo.class);
								// E.g. 4 rows turns pull-up off; a full 6 keeps it on for another
								// page.
								if(newColletionList.size()<pageCount){
									xlist.setPullLoadEnable(false);
								}else{
									xlist.setPullLoadEnable(true);
								}
								for (Iterator iterator = newColletionList.iterator(); iterator.hasNext();) {
									collectionList.add((InterGroupVo) iterator.next());
								}
								// A new adapter is built on the whole accumulated list each time;
								// selection uses the old size before sunNum is updated, e.g. page
								// one selects 0 then sets 6, page two of 3 rows selects 6 then
								// sets 9.
								InterGroupAdapter adapter = new InterGroupAdapter(
										MyInterGroupActivity.this,
										R.layout.mycollection_group_item, collectionList);
								xlist.setAdapter(adapter);
								xlist.setSelection(sunNum);
								sunNum = collectionList.size();
								adapter.notifyDataSetChanged();
								// Installed only after a non-empty success; load-more fetches the
								// next page, pull-down does nothing here.
								xlist.setXListViewListener(new XListView.IXListViewListener() {
									
									@Override
									public void onRefresh() {
									}
									
									@Override
									public void onLoadMore() {
										getMyInterGroup();
									}
								});
							}
						}
						}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						stopLoad();
					}
				});
	}
	
	/**
	 * Stops both gestures, since this screen does not track which one started.
	 */
	private void stopLoad(){
		xlist.stopLoadMore();
		xlist.stopRefresh();
	}
	
	public void addLisener() {
		
	}
	
	/**
	 * User id "0" counts as logged out: broadcast the logout action, open Login2Activity with tag
	 * "2", finish this screen and return false.
	 */
	private Boolean isLogin(){
		if (userInfoVo.getUserId().equals("0")) {
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			finish();
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Reads the activity's list by reference, so rows appended later show up after
	 * notifyDataSetChanged.
	 */
	public class InterGroupAdapter extends BaseAdapter{
		private int layout;
		private Context context;
		private List<InterGroupVo> list;
		private FinalBitmap finalBitmap;

		public InterGroupAdapter(Context context,int layout, List<InterGroupVo> list) {
			this.context = context;
			this.layout = layout;
			this.list = list;
		}
		@Override
		public int getCount() {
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
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				viewHolder=ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			bindView(viewHolder,position);
			return convertView;

		}
		public void bindView(ViewHolder viewHolder, int position) {
			final InterGroupVo collectionVo = list.get(position);
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			// Each optional field is hidden with GONE when empty so the row collapses instead of
			// leaving a blank gap.
			if (!TextUtils.isEmpty(collectionVo.getInterName())) {
				viewHolder.title.setText(collectionVo.getInterName());
				viewHolder.title.setVisibility(View.VISIBLE);
			} else {
				viewHolder.title.setText("");
				viewHolder.title.setVisibility(View.GONE);
			}
			
			String tempString = collectionVo.getPrice();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.price.setVisibility(View.VISIBLE);
				// Rounding half-up to two places is used only for the test: "0.004" becomes 0.00
				// and is hidden with its tip, while "12.5" shows as the raw string.
				float price = new BigDecimal(tempString).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
				if(price>0){
					viewHolder.price.setText(tempString);
					viewHolder.pricetip.setVisibility(View.VISIBLE);
				}else{
					viewHolder.price.setText("");
					viewHolder.pricetip.setVisibility(View.GONE);
				}
			}else{
				viewHolder.price.setText("");
				viewHolder.price.setVisibility(View.GONE);
				viewHolder.pricetip.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(collectionVo.getApplyNum())) {
				viewHolder.course_applyNum.setText(collectionVo.getApplyNum());
			}else {
				viewHolder.course_applyNum.setText("");
			}
			// The "/" prefix makes count and total read together, e.g. "12" then "/30".
			if (!TextUtils.isEmpty(collectionVo.getTotal())) {
				viewHolder.course_total.setText("/"+collectionVo.getTotal());
			}else {
				viewHolder.course_total.setText("");
			}
			
			if (!TextUtils.isEmpty(collectionVo.getInterArrange())) {
				viewHolder.inter_arrange.setText("活动时间:"+collectionVo.getInterArrange());
				viewHolder.inter_arrange.setVisibility(View.VISIBLE);
			} else {
				viewHolder.inter_arrange.setText("");
				viewHolder.inter_arrange.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(collectionVo.getInterState())) {
				viewHolder.inter_state.setText(collectionVo.getInterState());
				viewHolder.inter_state.setVisibility(View.VISIBLE);
			} else {
				viewHolder.inter_state.setText("");
				viewHolder.inter_state.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(collectionVo.getLocation())) {
				viewHolder.address.setText(collectionVo.getLocation());
				viewHolder.address.setVisibility(View.VISIBLE);
			} else {
				viewHolder.address.setText("");
				viewHolder.address.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(collectionVo.getDistance())) {
				viewHolder.distance.setText(collectionVo.getDistance());
				viewHolder.distance.setVisibility(View.VISIBLE);
			} else {
				viewHolder.distance.setText("");
				viewHolder.distance.setVisibility(View.GONE);
			}
			
			// Loads the group image, with df_group_circle passed as the default drawable.
			finalBitmap.displayEx(viewHolder.course_imgUrl,collectionVo.getImgUrl(), R.drawable.df_group_circle);
			
			// Opens the group's detail screen with its id, type "group" and tag 1.
			viewHolder.group_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyInterGroupActivity.this,InterestGroupActivity.class);
					i.putExtra("id", collectionVo.getInterId());
					i.putExtra("type", "group");
					i.putExtra("tag", 1);
					startActivity(i);
				}
			});
		}
	}
	/**
	 * Caches one row's views once, at inflation.
	 */
	static class ViewHolder {
		LinearLayout group_layout;
		TextView title,set_up_time,price,pricetip,inter_arrange,inter_state,address,distance;
		ImageView course_imgUrl;
		TextView course_applyNum,course_total;
		
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.group_layout = (LinearLayout) view.findViewById(R.id.group_layout);
			viewHolder.course_imgUrl=(ImageView) view.findViewById(R.id.imgUrl);

			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.price = (TextView) view.findViewById(R.id.price);
			viewHolder.pricetip = (TextView) view.findViewById(R.id.pricetip);
			viewHolder.set_up_time = (TextView) view.findViewById(R.id.set_up_time);
			viewHolder.course_applyNum = (TextView) view.findViewById(R.id.course_applyNum);
			viewHolder.course_total = (TextView) view.findViewById(R.id.course_total);
			viewHolder.inter_arrange = (TextView) view.findViewById(R.id.inter_arrange);
			viewHolder.inter_state = (TextView) view.findViewById(R.id.inter_state);
			viewHolder.address = (TextView) view.findViewById(R.id.address);
			viewHolder.distance = (TextView) view.findViewById(R.id.distance);
			return viewHolder;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
