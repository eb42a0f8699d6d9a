/*
 * Shows a paged, searchable list of live sessions near the user's stored map location, and opens
 * the chosen session. onCreate calls initData, which (only when logged in) wires the XListView and
 * starts loading. Each onLoadMore calls getLiveList, which asks BusinessApi for the next page; the
 * offset is the adapter's current row count, and a short or empty page turns paging off. A search
 * from the title box clears the adapter and restarts paging from zero. Tapping a row fetches room
 * data and routes to the live video screen, possibly after a passcode prompt, or to a detail
 * screen. A broadcast receiver registered in onCreate and removed in onDestroy re-runs initData
 * after login and closes the screen after logout.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.LiveInfoListVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.RoomInitVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class FindLiveListActivity extends BaseActivity implements XListView.IXListViewListener {

	
	public final static int	 SELECTIONREQUEST_CODE = 11;
	
	//数据
	private PeibanApplication application;
	/**
	 * Image loader for row thumbnails; it is paused while the list scrolls and resumed when
	 * scrolling stops.
	 */
	private FinalBitmap finalBitmap;
	/**
	 * Read from the application in initData; its user id goes with every request, and an id of "0"
	 * means nobody is logged in.
	 */
	private UserInfoVo userInfoVo;
	/**
	 * Supplies the latitude and longitude sent with each list request.
	 */
	private MapVo curMapVo;
	
	//标记是否正在接收数据
	private boolean isReving = false;
	/**
	 * Offset sent to the server, recomputed from the adapter's row count before each request;
	 * after two full pages of 6 rows it is 12.
	 */
	private int startRecord = 0;
	/**
	 * A response with fewer rows than this is treated as the last page.
	 */
	private int pageSize = 6;
	/**
	 * Stays null until initData passes the login check, so the search listener returns early when
	 * it is null.
	 */
	private MyAdapter listAdapter;
	
	//控件
	@ViewInject(id = R.id.listView)
	private XListView listView;
	
	/**
	 * After a response this holds only the most recently parsed page; the adapter keeps all rows
	 * received so far.
	 */
	private List<LiveInfoListVo> listVos = new ArrayList<LiveInfoListVo>();
	
	/**
	 * Search text sent with each request, or null when the box is empty.
	 */
	private String searchVal;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initData because initData configures the list view from it.
		this.setContentView(R.layout.xlist_layout);
		H5Open();
		initData();
		super.baseInit();
		
		registerRecevier();
		addListener();
	}
	
	@Override
	protected void initTitle() {
		setTitleBack();
		// The IME search action of this box is handled in addListener.
		getTitleSeatchView().setVisibility(View.VISIBLE); 
		getTitleSeatchView().setHint("搜索主题、标签(历史直播)");
	}
	
	/**
	 * Only logs the scheme of the launching intent; nothing else reads it.
	 */
	private void H5Open() {
		Intent intent = getIntent();
		String scheme  = intent.getScheme();
		Logger.v("xdyLog.R", "--------scheme:"+scheme);
	}
	
	private void initData() {
		application = (PeibanApplication)getApplication();
		userInfoVo = application.getUserInfoVo();
		curMapVo = application.getCurMapVo();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		
		// When not logged in, isLogin has already opened the login screen, so the list is left
		// unwired; the login-finish broadcast calls initData again, which re-reads the user and
		// location and then sets the list up.
		if(!isLogin()){
			return;
		}
		
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.startLoadMore();
	}

	private void addListener() {
		getTitleSeatchView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty text becomes null so the request carries no filter. Clearing the adapter
				// makes the next offset 0. Paging is re-enabled because an earlier query may have
				// turned it off.
				if(actionId== EditorInfo.IME_ACTION_SEARCH){
					searchVal = v.getText().toString();
					if(TextUtils.isEmpty(searchVal)){
						searchVal = null;
					}
					if(listAdapter == null){
						return false;
					}
					listAdapter.removeAll();
					listView.setPullLoadEnable(true);
					listView.startLoadMore();
				}
				// Returning false leaves the action unconsumed, so the default editor handling
				// still runs.
				return false;
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Image loading is paused while the list is dragged or flung. On idle it resumes
				// and the list is redrawn so visible rows are bound again.
				case OnScrollListener.SCROLL_STATE_IDLE:
					finalBitmap.onResume();
					listAdapter.notifyDataSetChanged();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					finalBitmap.onPause();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					finalBitmap.onPause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * Left empty because pull-to-refresh is disabled in initData.
	 */
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		// isReving is true from just before a request is sent until its callback runs, so a second
		// load during that time only logs.
		if(!isReving){
			getLiveList();
		}else{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}
	
	/**
	 * Ends both the load-more and refresh indicators, whichever is showing.
	 */
	private void stopLoad(){
		listView.stopLoadMore();
    	listView.stopRefresh();
	}
	
	private void getLiveList() {
	
		PanLvApi.ClientAjaxCallback callback = new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// The flag and indicators are reset before parsing, so a parse exception
					// cannot leave the list stuck in a loading state.
					isReving = false;
					stopLoad();
					if(!ErrorCode.isError(FindLiveListActivity.this, t)){
						String data = ErrorCode.getData(null, t);
						
						if(!TextUtils.isEmpty(data)){
							listVos = JSON.parseArray(data, LiveInfoListVo.class);
							// With pageSize 6, a page of 4 rows turns paging off. A full page of 6
							// leaves it on, and if the next response has empty data, the else
							// branch turns it off.
							if(listVos.size() < pageSize){
								listView.setPullLoadEnable(false);
							}
							listAdapter.addList(listVos);
							listAdapter.notifyDataSetChanged();
						}else{
							listView.setPullLoadEnable(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
			}
		};
		
		BusinessApi api = new BusinessApi();
        // The offset comes from rows already shown, so after a search reset it starts at 0.
        startRecord = listAdapter.getCount();
		// Set before sending so overlapping onLoadMore calls are ignored until a callback clears
		// it.
		isReving = true;
		api.GetlivingListAction(this, userInfoVo.getUserId(), curMapVo.getLat(), curMapVo.getLng(),searchVal, startRecord+"", pageSize+"", callback);
	}
	
	
	
	/**
	 * Fetches room setup data for the tapped row, with a wait dialog shown from start to result.
	 * It copies key fields from the list item into the result before deciding which screen to
	 * open.
	 */
	private void getRoomInitData(final LiveInfoListVo infoListVo) {
		BusinessApi api = new BusinessApi();
		
		api.GetRoomInitDataAction(this, userInfoVo.getUserId(),infoListVo.getId(), new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("获取直播室信息中,请稍候...");
				// The dialog cannot be dismissed by an outside tap; both onSuccess and onFailure
				// dismiss it.
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				try {
					if(!ErrorCode.isError(FindLiveListActivity.this, t)){
						String data = ErrorCode.getData(null, t);
						if(!TextUtils.isEmpty(data)){
							final RoomInitVo roomInitVo = JSON.parseObject(data, RoomInitVo.class);
							if(roomInitVo!=null){
								//这里放最要的key参数
								roomInitVo.setDomin(infoListVo.getDomin());
								roomInitVo.setType(infoListVo.getType());
								roomInitVo.setAttendeetoken(infoListVo.getAttendeeToken());
								roomInitVo.setLivingid(infoListVo.getLivingid());
								roomInitVo.setShareUrl(infoListVo.getShareUrl());
								roomInitVo.setName(infoListVo.getName());
								
								//有域名和直播id时进入直播间，否则进入详情页
								if(!"".equals(infoListVo.getDomin()) && !"".equals(infoListVo.getLivingid())){
									final EditText edit=new EditText(FindLiveListActivity.this);
                                    // Authority ending in "2" asks for a passcode, "3" requires
                                    // sign-up and only shows a toast, and any other value opens
                                    // the live screen directly. A null authority throws here, and
                                    // the catch below shows the failure toast.
                                    if(infoListVo.getAuthority().endsWith("2")){
                                    	
                                    	  AlertDialog.Builder build = new AlertDialog.Builder(FindLiveListActivity.this);
                                        build.setTitle("请输入口令").setIcon(android.R.drawable.ic_dialog_info)
                                      .setView(edit)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    
                                  @Override
                                       public void onClick(DialogInterface dialog, int which) {//在按下确定按钮时
                                            // The entered text must equal the attendee token
                                            // exactly. The keyboard is hidden before the live
                                            // screen opens.
                                            if(edit.getText().toString().equals(infoListVo.getAttendeeToken())){
                                            	// 强制隐藏输入法键盘
                                       InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                       imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                                     	Intent intent = new Intent(FindLiveListActivity.this, LiveVideoActivity.class);
										intent.putExtra("roomInitVo", roomInitVo);
								     	startActivity(intent);
                                            }else {
                                            	showToast("口令错误！");
											}
                                       }
                                    }).setNegativeButton("取消",null).show();
                                        
                                        
                                    }else if(infoListVo.getAuthority().endsWith("3")){
                                    	showToast("报名后才能观看，请先参加活动或课程");
                                    }else {
                                    	Intent intent = new Intent(FindLiveListActivity.this, LiveVideoActivity.class);
										intent.putExtra("roomInitVo", roomInitVo);
										startActivity(intent);
									}
								}else{
									Intent intent = new Intent(FindLiveListActivity.this, FindLiveDetailActivity.class);
									intent.putExtra("roomInitVo", roomInitVo);
									startActivity(intent);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("获取失败,请稍候再试");
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("获取失败,请稍候再试");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration done in onCreate.
		unregisterRecevier();
		super.onDestroy();
	}

	/**
	 * Appends each page to the list it inherits from ObjectBaseAdapter and binds rows through
	 * ViewHolder.
	 */
	class MyAdapter extends ObjectBaseAdapter<LiveInfoListVo> {
		@Override
		public void addList(List<LiveInfoListVo> lists) {
			// A null page is ignored. Otherwise rows are appended, so earlier pages stay in place
			// until removeAll is called.
			if(lists!=null){
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(LiveInfoListVo t) {
			// Unlike addList, this does not notify the list, so callers must refresh it
			// themselves.
			lists.add(t);
		}

		@Override
		public LiveInfoListVo getItem(int position) {
			return (LiveInfoListVo) super.getItem(position);
		}

		public List<LiveInfoListVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row reuses the holder stored in its tag, so view lookups happen once per
			// inflated row.
			if (null != convertView) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(
						FindLiveListActivity.this.getBaseContext()).inflate(
						R.layout.find_livelist_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			try {
				// An exception while binding one row is caught and logged, and the row is still
				// returned.
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Every field is set in both branches because recycled rows still carry the previous
		 * item's text and visibility. Tag and date are cleared but never hidden, while title,
		 * state, memo, address and distance are hidden when empty.
		 */
		private void bindView(final ViewHolder viewHolder, final int position, final View convertView) {
			final LiveInfoListVo vo = getItem(position);	
			String tempString = vo.getImgUrl();
			finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_live_circle);
			
	      	tempString = vo.getName();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.title.setText(tempString);
				viewHolder.title.setVisibility(View.VISIBLE);
			}else{
				viewHolder.title.setText("");
				viewHolder.title.setVisibility(View.GONE);
			}
			
			tempString = vo.getTag();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.tag.setText(tempString);
			}else{
				viewHolder.tag.setText("");
			}
			
			tempString = vo.getState();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.state.setText(tempString);
				viewHolder.state.setVisibility(View.VISIBLE);
			}else{
				viewHolder.state.setText("");
				viewHolder.state.setVisibility(View.GONE);
			}
			
			tempString = vo.getMemo();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.memo.setText(tempString);
				viewHolder.memo.setVisibility(View.VISIBLE);
			}else{
				viewHolder.memo.setText("");
				viewHolder.memo.setVisibility(View.GONE);
			}
			
			tempString = vo.getDateStr();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.dateStr.setText(tempString);
			}else{
				viewHolder.dateStr.setText("");
			}
			
			// A null or empty address both end with the field cleared and hidden.
			if(vo.getAddress()!=null){
				tempString = vo.getAddress();
				if(!TextUtils.isEmpty(tempString)){
					viewHolder.address.setText(tempString);
					viewHolder.address.setVisibility(View.VISIBLE);
				}else{
					viewHolder.address.setText("");
					viewHolder.address.setVisibility(View.GONE);
				}
			}else{
				viewHolder.address.setText("");
				viewHolder.address.setVisibility(View.GONE);
			}
			
			tempString = vo.getDistance();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.distance.setText(tempString);
				viewHolder.distance.setVisibility(View.VISIBLE);
			}else{
				viewHolder.distance.setText("");
				viewHolder.distance.setVisibility(View.GONE);
			}
			
			// The listener is replaced on each bind so a recycled row always opens its current
			// item.
			viewHolder.detaillayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getRoomInitData(vo);
				}
			});
			
			viewHolder.gotomap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	
	/**
	 * Holds the child views of one inflated row, looked up once in getInstance.
	 */
	static class ViewHolder {
		public LinearLayout detaillayout;
		public ImageView imgUrl;
		public TextView title;
		public TextView tag;
		public TextView state;
		public TextView memo;
		public TextView dateStr;
		public TextView address;
		public TextView distance;
		public RelativeLayout gotomap;
		
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.detaillayout = (LinearLayout) view.findViewById(R.id.detaillayout);
			viewHolder.imgUrl = (ImageView) view.findViewById(R.id.imgUrl);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.tag = (TextView) view.findViewById(R.id.tag);
			viewHolder.state = (TextView) view.findViewById(R.id.state);
			viewHolder.memo = (TextView) view.findViewById(R.id.memo);
			viewHolder.dateStr = (TextView) view.findViewById(R.id.dateStr);
			viewHolder.address = (TextView) view.findViewById(R.id.address);
			viewHolder.distance = (TextView) view.findViewById(R.id.distance);
			viewHolder.gotomap = (RelativeLayout) view.findViewById(R.id.gotomap);
			return viewHolder;
		}
	}
	
	/**
	 * Login finish re-runs initData so the screen picks up the new user; logout finish closes the
	 * screen.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("intent.action.childrenpalace.ACTION_LOGIN_FINISH".equals(action)){
				initData();
			}else if("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH".equals(action)){
				finish();
			}
		};
	};
	

	/**
	 * A user id of "0" opens the login screen with tag "2" and returns false; any other id returns
	 * true.
	 */
	private Boolean isLogin() {
		Boolean b = true;
		if (userInfoVo.getUserId().equals("0")) {
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			b = false;
		}
		return b;
	}
	
	private void registerRecevier() {
		// Listens for the two actions that refreshUiReceiver handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_FINISH");
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH");
		registerReceiver(refreshUiReceiver, filter);
	}
	
	private void unregisterRecevier() {
		unregisterReceiver(refreshUiReceiver);
	}
}
