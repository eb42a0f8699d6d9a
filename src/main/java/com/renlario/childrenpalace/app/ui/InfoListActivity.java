/*
 * Shows a paged, searchable list of info items (courses, clubs, activities, teachers,
 * organizations) fetched through BusinessApi, with the request filters chosen from the launching
 * intent's "tag" extra. initData maps the tag onto one filter field, sets up the list and adapter,
 * and starts loading. onLoadMore calls getInfoList only when no request is pending, and each
 * request asks for pageSize items starting at the adapter's current count. Replies from any
 * request other than the latest are ignored. A keyboard search and a result from the filter page
 * both clear the adapter, re-enable loading and restart from offset 0, while MyAdapter binds each
 * BaseInfoVo to a cached ViewHolder and opens a detail screen chosen by the item's type.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renlario.childrenpalace.app.vo.BaseInfoVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.CircleImageView;
import com.renlario.childrenpalace.app.widget.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Implements the XListView listener so the list's load-more callback reaches onLoadMore;
 * pull-to-refresh is turned off, so onRefresh does nothing.
 */
public class InfoListActivity extends BaseActivity  implements XListView.IXListViewListener{

	private PeibanApplication application;
	@ViewInject(id = R.id.xlist)
	private XListView listView;
	
	private UserInfoVo userInfoVo;
	private MapVo curMapVo;
	/**
	 * True while a request is outstanding; it is cleared by the latest request's onSuccess or
	 * onFailure, or reset directly when a new search or filter restarts the list.
	 */
	private boolean isReving= false;
	/**
	 * Incremented once per request and captured by its callback, so a reply only takes effect
	 * while its captured number still equals this field.
	 */
	private int requestNo = 0; //只接收最新一次请求的返回
	/**
	 * Recomputed from the adapter's item count just before each request, so the offset always
	 * equals the number of rows already shown.
	 */
	private int startRecord = 0; //列表初始位置
	private int pageSize = 6;    //每页条数
	private String searchVal; //搜索条件
	/**
	 * initData sets at most one of claInfo, teacheres, hot and freeExp from the tag; the rest stay
	 * null and are passed to the API as null.
	 */
	private String claInfo;
	private String	teacheres;
	private String hot;
	private String freeExp;
	/**
	 * Holds the JSON string returned by the filter page, or the distance-ascending preset for tag
	 * 9.
	 */
	private String selection; // 筛选条件
	
	private List<BaseInfoVo> baseInfoVos = new ArrayList<BaseInfoVo>();
	private MyAdapter listAdapter;
	/**
	 * Replaced by the intent's "tag" extra, so callers must pass that extra because initData and
	 * initTitle call equals on it.
	 */
	private String tag = "";
	private String TAG = InfoListActivity.class.getSimpleName();
	private FinalBitmap finalBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infolist_layout);
		// initData runs before the base setup so that tag and the list are ready, since initTitle
		// reads tag.
		initData();
		super.baseInit();
		addListener();
	}
	
	@Override
	protected void initTitle()
	{
		setTitleBack();
		// Tag 9 gets only a title, with no search box and no filter button; every other tag gets
		// both, and tags 0, 7 and 8 keep the search box's default hint.
		if(tag.equals("9"))
		{
			SetTitleName("附近活动");
		}else{
			getTitleSeatchView().setVisibility(View.VISIBLE);
			setTitleRightButton("筛选");
			if(tag.equals("1")){
				getTitleSeatchView().setHint("搜索课程");
			}else if(tag.equals("2")){
				getTitleSeatchView().setHint("搜索课程");
			}else if(tag.equals("3")){
				getTitleSeatchView().setHint("搜索社团");
			}else if(tag.equals("4")){
				getTitleSeatchView().setHint("搜索课程");
			}else if(tag.equals("5")){
				getTitleSeatchView().setHint("搜索培训机构/教师");
			}else if(tag.equals("6")){
				getTitleSeatchView().setHint("搜索活动");
			}
		}
	}
	
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// The filter page gets the session token and user id as query parameters, and its answer
		// comes back as "resultString" in onActivityResult.
		String urlString = "http://www.palace-service.example/ChildpalacePage/work-pages/selection.html" + "?token="+application.getToken() + "&userId=" + userInfoVo.getUserId();
		Intent intent = new Intent(this,MyWebView.class);
		intent.putExtra("url", urlString);
		intent.putExtra("title", "筛选");
		startActivityForResult(intent, SELECTIONREQUEST_CODE);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		curMapVo = application.getCurMapVo();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		Intent intent = getIntent();
		tag = intent.getStringExtra("tag");
		// Tag 0 carries free search text, and an empty text becomes null so no search filter is
		// sent; tags 1 to 6 and 9 set fixed codes, 7 sets hot to "desc" and 8 sets freeExp to "1".
		if(tag.equals("0")){
			searchVal = intent.getStringExtra("searchVal");
			if(TextUtils.isEmpty(searchVal)) searchVal = null;
		}else if(tag.equals("1")){
			claInfo = "18";
		}else if(tag.equals("2")){
			claInfo = "2";
		}else if(tag.equals("3")){
			claInfo = "16";
		}else if(tag.equals("4")){
			claInfo = "3";
		}else if(tag.equals("5")){
			teacheres = "2";
		}else if(tag.equals("6")){
			claInfo = "17";
		}else if(tag.equals("7")){
			hot = "desc";
		}else if(tag.equals("8")){
			freeExp = "1";
		}else if(tag.equals("9")){
			claInfo = "17";
			// Tag 9 has no filter button, so this preset selection is never replaced.
			selection = "{\"distance\":\"asc\"}";
		}
		
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);//上拉加载
		listView.setPullRefreshEnable(false);
        
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);
        // Starts the first page; later pages come through onLoadMore.
        listView.startLoadMore();
	}
	
	private void addListener() {
		getTitleSeatchView().setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                // Only the keyboard's search action restarts the list; returning false leaves the
                // event unconsumed for default handling.
                if(actionId ==EditorInfo.IME_ACTION_SEARCH ){  
                	searchVal = v.getText().toString();
        			if(TextUtils.isEmpty(searchVal)) searchVal = null;
        			// Clearing the adapter makes the next startRecord 0, and resetting isReving
        			// lets a new request start even if an older one is pending, whose reply is
        			// then dropped by the requestNo check.
        			listAdapter.removeAll();
        			listView.setPullLoadEnable(true);
        			isReving = false;
        			listView.startLoadMore();
            	}  
                return false;  
            }  
        });  
		 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Request code that ties the filter page's result back to onActivityResult.
	 */
	public final static int SELECTIONREQUEST_CODE = 11;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int receiverCode = requestCode;
		if(resultCode == RESULT_OK && receiverCode == SELECTIONREQUEST_CODE) {
			// The returned string replaces any earlier selection, and the list restarts from
			// offset 0 just as a search does.
			selection = data.getStringExtra("resultString");
			Logger.v("xdyLog.Return", "resultString:"+selection);
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);
			isReving = false;
			listView.startLoadMore();
			
		}
	}  
	
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// Blocks overlapping requests, so repeated load-more callbacks during a fetch only log.
		if (! isReving) {
			isReving = true;
			getInfoList();
		}else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}
	/**
	 * Stops both indicators, though only load-more is enabled on this list.
	 */
	private void stopLoad(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	/**
	 * 获取信息列表
	 */
	private void getInfoList(){
		// The pre-increment gives this request a new number that the callbacks below compare
		// against.
		final int curRequest = ++requestNo;
		
		PanLvApi.ClientAjaxCallback callback = new PanLvApi.ClientAjaxCallback() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Example: the user searches while request 3 is pending, so request 4 starts; when
				// reply 3 arrives, 3 differs from 4 and it returns without touching isReving or
				// the list.
				if(curRequest != requestNo) return;
				try {
					// The busy flag and indicators are cleared before parsing, so a parse
					// exception caught below still lets the next load run.
					isReving=false;
					stopLoad();
					if(!ErrorCode.isError(InfoListActivity.this, t))
					{
						String data = ErrorCode.getData(null, t);
						if(!TextUtils.isEmpty(data))
						{
							baseInfoVos = JSON.parseArray(data, BaseInfoVo.class);
							Log.v(TAG, data);
							// A page shorter than pageSize marks the end: 4 items is fewer than 6
							// and turns load-more off, while exactly 6 leaves it on, so an empty
							// next page ends it through the else branch.
							if(baseInfoVos.size()< pageSize)
							{
								listView.setPullLoadEnable(false);
							}
							// New items are appended after the rows already shown, never replacing
							// them.
							listAdapter.addList(baseInfoVos);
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
				// A failure leaves the list unchanged and load-more still enabled, so the next
				// load-more retries the same offset.
				if(curRequest != requestNo) return;
				stopLoad();
				isReving=false;
			}
			
		};
		
		BusinessApi api=new BusinessApi();
		// Example: with 12 rows shown, startRecord is 12 and the request asks for 6 items from
		// offset 12.
		startRecord = listAdapter.getCount();
		// Position and area code come from the application's current map value, and offset and
		// page size are sent as strings.
		api.GetInfoListAction(this, curMapVo.getLat(), curMapVo.getLng(), curMapVo.getAreaCode(), searchVal,claInfo,teacheres,hot, freeExp, startRecord+"",pageSize+"",selection,callback);
	}
	
	/**
	 * Stores its rows in the inherited lists field; addList ignores null and appends, and
	 * addObject appends without notifying the list.
	 */
	class MyAdapter extends ObjectBaseAdapter<BaseInfoVo> {
		
		@Override
		public void addList(List<BaseInfoVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				this.notifyDataSetChanged();
			}
		}
		
		@Override
		public void addObject(BaseInfoVo t) {
			lists.add(t);
		}
		
		@Override
		public BaseInfoVo getItem(int position) {
			return (BaseInfoVo) super.getItem(position);
		}
		
		public List<BaseInfoVo> getLists() {
			return lists;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// once per inflated row.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(
						InfoListActivity.this.getBaseContext()).inflate(
						R.layout.infolist_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				
				convertView.setTag(viewHolder);
			}
			// A binding exception is only printed, and the row is still returned.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		private void bindView(ViewHolder viewHolder, final int position,
				View convertView) {
			
			// Each field below either sets text and shows its view or clears and hides it, so a
			// recycled row never keeps the previous item's values.
			final BaseInfoVo baseInfoVo = getItem(position);
			
			String tempString = baseInfoVo.getImgUrl();
			final String typeString = baseInfoVo.getType();
			// The placeholder image depends on the type, and an empty or unknown type falls back
			// to df_pic.
			if(TextUtils.isEmpty(typeString)){
				finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_pic);
			}else if(typeString.equals("activity")){
				finalBitmap.displayEx(viewHolder.imgUrl, tempString,R.drawable.df_activity_circle);
			}else if(typeString.equals("course")){
				finalBitmap.displayEx(viewHolder.imgUrl, tempString,R.drawable.df_course_circle);
			}else if(typeString.equals("group")){
				finalBitmap.displayEx(viewHolder.imgUrl, tempString,R.drawable.df_group_circle);
			}else if(typeString.equals("teacher")){
				finalBitmap.displayEx(viewHolder.imgUrl, tempString,R.drawable.df_teacher_circle);
			}else if(typeString.equals("org")){
				finalBitmap.displayEx(viewHolder.imgUrl, tempString,R.drawable.df_org_circle);
			}else{
				finalBitmap.displayEx(viewHolder.imgUrl, tempString,R.drawable.df_pic);
			}
			
			tempString = baseInfoVo.getTitle();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.title.setText(tempString);
				viewHolder.title.setVisibility(View.VISIBLE);
			}else{
				viewHolder.title.setText("");
				viewHolder.title.setVisibility(View.GONE);
			}
			
			//性别图标标识
			tempString = baseInfoVo.getType();
			// The sex icon is shown only for teachers: sex_woman for "1", sex_man for "0", and
			// hidden for any other value.
			if(!TextUtils.isEmpty(tempString) && tempString.equals("teacher") ) 
			{
				tempString = baseInfoVo.getSex();
				if(TextUtils.isEmpty(tempString)){
					viewHolder.titlesex.setVisibility(View.GONE);
				}else if(tempString.equals("1")){
					//设置icon
					viewHolder.titlesex.setImageResource(R.drawable.sex_woman);
					viewHolder.titlesex.setVisibility(View.VISIBLE);
				}else if(tempString.equals("0")){
					//设置icon
					viewHolder.titlesex.setImageResource(R.drawable.sex_man);
					viewHolder.titlesex.setVisibility(View.VISIBLE);
				}else{
					viewHolder.titlesex.setVisibility(View.GONE);
				}
			}else{
				viewHolder.titlesex.setVisibility(View.GONE);
			}
			
			tempString = baseInfoVo.getPrice();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.price.setVisibility(View.VISIBLE);
				
				// A price that does not parse is shown as raw text without the tip. Otherwise it
				// is rounded half-up to 2 decimals: "0.004" becomes 0.00 and counts as free, while
				// "0.005" becomes 0.01 and shows the price with the tip.
				BigDecimal priceValue;
				try {
					priceValue = new BigDecimal(tempString);
				} catch (NumberFormatException e) {
					priceValue = null;
				}
				if(priceValue == null){
					viewHolder.price.setText(tempString);
					viewHolder.pricetip.setVisibility(View.GONE);
				}else if( priceValue.setScale(2,   BigDecimal.ROUND_HALF_UP).floatValue() > 0){
					viewHolder.price.setText(tempString);
					viewHolder.pricetip.setVisibility(View.VISIBLE);
				}else{
					// Free clubs show an empty price, and other free types show the free label.
					if("group".equals(typeString)){
						viewHolder.price.setText("");//free
					}else{
						viewHolder.price.setText("免费");//free
					}
					viewHolder.pricetip.setVisibility(View.GONE);
					
				}
			}else{
				viewHolder.price.setText("");
				viewHolder.price.setVisibility(View.GONE);
				viewHolder.pricetip.setVisibility(View.GONE);
			}
			
			tempString = baseInfoVo.getTips();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.tips.setText(tempString);
				viewHolder.tips.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tips.setText("");
				viewHolder.tips.setVisibility(View.GONE);
			}
			
			tempString = baseInfoVo.getSubTitle();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.subTitle.setText(tempString);
				viewHolder.subTitle.setVisibility(View.VISIBLE);
			}else{
				viewHolder.subTitle.setText("");
				viewHolder.subTitle.setVisibility(View.GONE);
			}
			
			tempString = baseInfoVo.getBrief();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.brief.setText(tempString);
				viewHolder.brief.setVisibility(View.VISIBLE);
			}else{
				viewHolder.brief.setText("");
				viewHolder.brief.setVisibility(View.GONE);
			}
			
			if(baseInfoVo.getAddress()!=null){
				tempString = baseInfoVo.getAddress().getName();
				if(!TextUtils.isEmpty(tempString)){
					viewHolder.address.setText(tempString);
					viewHolder.address.setVisibility(View.VISIBLE);
					// The listener is set again on every bind; the click does nothing unless both
					// latitude and longitude are non-empty, and it expects them to be numeric
					// strings for parseDouble.
					viewHolder.address.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(TextUtils.isEmpty(baseInfoVo.getAddress().getLat()) || TextUtils.isEmpty(baseInfoVo.getAddress().getLng())) return;
							Intent intent = new Intent(InfoListActivity.this,BaiduMapActivity.class);
							intent.putExtra("latitude",  Double.parseDouble(baseInfoVo.getAddress().getLat()));
							intent.putExtra("longitude", Double.parseDouble(baseInfoVo.getAddress().getLng()));
							intent.putExtra("address", baseInfoVo.getAddress().getName());
							startActivity(intent);
						}
					});
				}else{
					viewHolder.address.setText("");
					viewHolder.address.setVisibility(View.GONE);
				}
			}else{
				viewHolder.address.setText("");
				viewHolder.address.setVisibility(View.GONE);
			}
			
			tempString = baseInfoVo.getDistance();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.distance.setText(tempString);
				viewHolder.distance.setVisibility(View.VISIBLE);
			}else{
				viewHolder.distance.setText("");
				viewHolder.distance.setVisibility(View.GONE);
			}
			
			// Tag 9 always opens activity details whatever the item type; otherwise the type picks
			// the screen, and a tap on any other type does nothing.
			viewHolder.detaillayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(tag.equals("9") || (!TextUtils.isEmpty(baseInfoVo.getType()) && baseInfoVo.getType().equals("activity") ))//活动
					{
						Intent intent=new Intent(InfoListActivity.this, ActivityDetailsGroupActivity.class);
						intent.putExtra("id", baseInfoVo.getGoodInfoId());
						intent.putExtra("type", baseInfoVo.getType());
						startActivity(intent);
					}else if(!TextUtils.isEmpty(baseInfoVo.getType()) && baseInfoVo.getType().equals("course") )//课程
					{
						Intent intent = new Intent(InfoListActivity.this, BasicCourseActivitys.class);
						intent.putExtra("id", baseInfoVo.getGoodInfoId());
						intent.putExtra("type", baseInfoVo.getType());
						startActivity(intent);
					}
					else if(!TextUtils.isEmpty(baseInfoVo.getType()) && baseInfoVo.getType().equals("group") )//社团
					{
						Intent intent = new Intent(InfoListActivity.this, InterestGroupActivity.class);
						intent.putExtra("id", baseInfoVo.getGoodInfoId());
						intent.putExtra("type", baseInfoVo.getType());
						intent.putExtra("price", baseInfoVo.getPrice());
						startActivity(intent);
					}
					else if("teacher".equals(baseInfoVo.getType()) || "org".equals(baseInfoVo.getType()))
					{	//教师/机构
						    // Teachers and organizations share one screen, which receives
						    // goodInfoId as both "id" and "orgId" along with the current user's
						    // id.
						    Intent intent=new Intent(getApplicationContext(),PullToZoomScrollActivity.class);
							intent.putExtra("id", baseInfoVo.getGoodInfoId());//orgId
							intent.putExtra("type", baseInfoVo.getType());
							intent.putExtra("userId", getUserInfoVo().getUserId());
							intent.putExtra("orgId", baseInfoVo.getGoodInfoId());
							startActivity(intent);
					}
				}
			});
		}
		
		
	}
	
	/**
	 * Caches the row's child views; getInstance looks each one up once, right after inflation.
	 */
	static class ViewHolder {
		public LinearLayout detaillayout;
		public CircleImageView imgUrl;
		public TextView title;
		public ImageView titlesex;
		public TextView price;
		public TextView pricetip;
		public TextView tips;
		public TextView subTitle;
		public TextView brief;
		public TextView address;
		public TextView distance;
		
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.detaillayout = (LinearLayout)view.findViewById(R.id.detaillayout);
			viewHolder.imgUrl = (CircleImageView) view.findViewById(R.id.imgUrl);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.titlesex = (ImageView)view.findViewById(R.id.title_sex);
			viewHolder.price = (TextView) view.findViewById(R.id.price);
			viewHolder.pricetip = (TextView) view.findViewById(R.id.pricetip);
			viewHolder.tips = (TextView) view.findViewById(R.id.tips);
			viewHolder.subTitle = (TextView) view.findViewById(R.id.subTitle);
			viewHolder.brief = (TextView) view.findViewById(R.id.brief);
			viewHolder.address = (TextView) view.findViewById(R.id.address);
			viewHolder.distance = (TextView)view.findViewById(R.id.distance);
			return viewHolder;
		}
	}
}
