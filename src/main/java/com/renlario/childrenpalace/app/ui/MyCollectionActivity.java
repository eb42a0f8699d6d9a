/*
 * Shows the signed-in user's collected items as a paged list and opens the matching detail screen
 * when a row is tapped. onCreate binds the XListView and reads the user and current map position
 * from the application object. If the user id is not "0", it requests the first page. Each
 * successful page is appended to collectionList, and the load-more listener calls getMyCollection
 * again with an offset equal to the list size, while failures, error responses and empty responses
 * only re-arm load-more through resetLoadMore. The inner adapter picks one of two row layouts by
 * each item's type field: ViewHolder2 for topics (type 5) and ViewHolder for every other type.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.MyCollectionVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 *描述：“我的收藏” 界面
 */
@SuppressLint("NewApi") @TargetApi(11)
public class MyCollectionActivity extends BaseActivity implements OnClickListener
{
	private static final String TAG = "MyCollectionActivity";
	
	/**
	 * Pull-to-refresh is off and load-more is on. Its listener is installed again after every
	 * response rather than once at setup.
	 */
	private XListView colletion_listView;

	/**
	 * Holds the list size after the previous successful page and is used as the scroll position
	 * for the next adapter. For example, after a first page of 6 rows it is 6, so when the second
	 * page arrives setSelection(6) scrolls to the first new row.
	 */
	private int sunNum;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;	
	private BusinessApi api;
	private MapVo mapVo;
	/**
	 * Overwritten from collectionList.size() before every request, so its initial value only
	 * matters until the first call.
	 */
	private int startRecord=0;//开始记录
	/**
	 * Used both as the page size sent to the server and as the threshold that decides whether more
	 * pages may exist.
	 */
	private int pageCount=6;//每页的记录数
	/**
	 * The same list is handed to every adapter created here and is only ever appended to, so rows
	 * from all loaded pages stay in order.
	 */
	private List<MyCollectionVo>collectionList=new ArrayList<MyCollectionVo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection_listview);
		super.baseInit();
		// The view must be bound before initData, because initData may start a request whose
		// callback uses colletion_listView.
		bindView();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("我的收藏");
	}
	
	public void bindView()
	{
		colletion_listView = (XListView) findViewById(R.id.colletion_listView);	
		colletion_listView.setPullRefreshEnable(false);
		colletion_listView.setPullLoadEnable(true);
	}
	
	public void initData() 
	{
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// The position's lat and lng are sent with every request, and getMyCollection dereferences
		// both userInfoVo and mapVo, so they must be set before it runs.
		mapVo=application.getCurMapVo();
		api = new BusinessApi();
		// isLogin may already have finished this screen and opened the login screen. The first
		// request is made only when it returns true.
		if(isLogin()){
			getMyCollection();
		}
	}	
	
	/**
	 * 获取我的收藏
	 */
	public void getMyCollection() 
	{
		// The paging offset is the number of collected items already shown, so each load-more
		// asks for the rows after those rather than keeping a separate counter.
		startRecord=collectionList.size();
		// The offset and page size are sent as strings. For example, with 6 rows already shown the
		// second request sends "6" and "6".
		api.getMyCollectionAction(this, userInfoVo.getUserId(), mapVo.getLat(), mapVo.getLng(), startRecord+"",	pageCount+"",new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// A response flagged as an error appends nothing and leaves load-more
						// armed for another try.
						if (ErrorCode.isError(MyCollectionActivity.this, t)) {
							resetLoadMore();
							return;
						}
						String data = ErrorCode.getData(null, t);
						// An empty data payload returns here, so pull-to-load is reset for a
						// retry and nothing is appended.
						if (TextUtils.isEmpty(data)){
							resetLoadMore();
							return;
						}
						List<MyCollectionVo >newColletionList = new ArrayList<MyCollectionVo >();
						// The parsed array replaces the empty list created on the previous line.
						newColletionList=JSON.parseArray(data,MyCollectionVo.class);
						// A short page means the server has no more rows. For example, 4 rows
						// (less than 6) disables load-more, while exactly 6 keeps it on, so a
						// final full page leads to one more request that may come back short or
						// empty.
						if(newColletionList.size()<pageCount)
						{
							colletion_listView.setPullLoadEnable(false);
						}
						else
						{
							colletion_listView.setPullLoadEnable(true);
						}
						Iterator<MyCollectionVo> it = newColletionList.iterator();
						while(it.hasNext())
						{   
							collectionList.add(it.next());
						}
						// A new adapter is built over the shared list after every page. Because
						// setAdapter resets the scroll position, setSelection(sunNum) restores it
						// before sunNum moves on to the new size.
						MyCollectionAdapter adapter = new MyCollectionAdapter(MyCollectionActivity.this,collectionList);
						colletion_listView.setAdapter(adapter);
						colletion_listView.setSelection(sunNum);
						sunNum=collectionList.size();
						adapter.notifyDataSetChanged();
						// The listener is installed again on each success so that load-more keeps
						// fetching the next offset.
						colletion_listView.setXListViewListener(new XListView.IXListViewListener() {
							
							@Override
							public void onRefresh() 
							{			
								
							}
							
							@Override
							public void onLoadMore() 
							{
								getMyCollection();
							}
						});
				    }
	
					@Override
					public void onFailure(Throwable t, String strMsg) {
						// A failed request appends nothing and resets pull-to-load for a retry.
						super.onFailure(t, strMsg);
						resetLoadMore();
					}
		});
	}

	/**
	 * Also installs the load-more listener, which matters when the very first request fails before
	 * any success has installed one.
	 */
	private void resetLoadMore()
	{
		colletion_listView.setPullLoadEnable(true);
		colletion_listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh()
			{
			}

			@Override
			public void onLoadMore()
			{
				getMyCollection();
			}
		});
	}
	
	
	/**
	 * Rows are read directly from the list by position. getItem always returns null and getItemId
	 * always returns 0, so nothing here uses them.
	 */
	public class MyCollectionAdapter extends BaseAdapter {

		private Context context;
		private List<MyCollectionVo> list;
		private FinalBitmap finalBitmap;// 图片加载操作类

		public MyCollectionAdapter(Context context, List<MyCollectionVo> list) {
			this.context = context;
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
			// A fresh row is inflated on every call and convertView is never reused, so exactly
			// one of the two holders is non-null when bindView runs.
			ViewHolder viewHolder = null;//课程列表combox的布局
			ViewHolder2 viewHolder2 = null;//话题列表combox的布局

			String type=list.get(position).getType();//我的收藏对应的类型：0是机构,1是老师，2是兴趣小组，3是活动,4是课程,5是话题
	        // The type must be a decimal integer string. Otherwise Integer.parseInt throws
	        // NumberFormatException and the row cannot be built.
	        if(Integer.parseInt(type)==5)
			{   convertView = LayoutInflater.from(context).inflate(
						R.layout.topic_listview, null);
				viewHolder2 = ViewHolder2.getInstance(convertView);
				convertView.setTag(viewHolder2);
			} 
			else 
			{  convertView = LayoutInflater.from(context).inflate(
					   R.layout.mycollection_course_item, null);
			   viewHolder = ViewHolder.getInstance(convertView);
			   convertView.setTag(viewHolder);
			}
			bindView(viewHolder, viewHolder2, position);
			return convertView;
		}
		
		public void bindView(final ViewHolder viewHolder,final ViewHolder2 viewHolder2, final int position) 
		{
			final MyCollectionVo collectionVo =  list.get(position);
			// A bitmap loader is fetched from FinalFactory on every bind and stored in the field,
			// replacing the previous one.
			finalBitmap=FinalFactory.createFinalAlbumBitmap(context);
			final String type=list.get(position).getType();//我的收藏对应的类型：0是机构,1是老师，2是兴趣小组，3是活动,4是课程,5是话题
			// Repeats the test from getView, so each branch only touches the holder that getView
			// actually created.
			if(Integer.parseInt(type)==5)
			{
			    if(!TextUtils.isEmpty(collectionVo.getTitle()))
				{
					viewHolder2.tv_title.setText(collectionVo.getTitle());
				}
				else
				{
					viewHolder2.tv_title.setText("");
				}
				
				if(!TextUtils.isEmpty(collectionVo.getMessage()))
				{
					viewHolder2.tv_content.setText(collectionVo.getMessage());
				}
				else
				{
					viewHolder2.tv_content.setText("");
				}
				if(!TextUtils.isEmpty(collectionVo.getCommentNum()))
				{
					viewHolder2.tv_comment.setText(collectionVo.getCommentNum());
				}
				else
				{
					viewHolder2.tv_comment.setText("");
				}
				if(!TextUtils.isEmpty(collectionVo.getVisitorsNum()))
				{
					viewHolder2.tv_read.setText(collectionVo.getVisitorsNum());
				}
				else
				{
					viewHolder2.tv_read.setText("");
				}
				// df_topic is passed as the local default image for topic rows.
				finalBitmap.displayEx(viewHolder2.img_head,collectionVo.getImgUrl(), R.drawable.df_topic);
				viewHolder2.topic_layout.setOnClickListener(new OnClickListener() {	 
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(MyCollectionActivity.this,TopicDetailActivity.class);
				        // The topic screen receives the id under the key "topicId", unlike the
				        // non-topic rows, which use "id".
				        intent.putExtra("topicId", collectionVo.getId());
				        startActivity(intent);
					}
				});
			}
			else
			{   
			    
				if(!TextUtils.isEmpty(collectionVo.getTitle()))
				{
					viewHolder.course_title.setText(collectionVo.getTitle());
					viewHolder.course_title.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.course_title.setText("");
					viewHolder.course_title.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(collectionVo.getMessage()))
				{
					viewHolder.course_message.setText(collectionVo.getMessage());
					viewHolder.course_message.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.course_message.setText("");
					viewHolder.course_message.setVisibility(View.GONE);
				}
				String priceString=collectionVo.getPrice();//课程价格
				if(!TextUtils.isEmpty(priceString))
				{  
					//处理金额
			        viewHolder.course_price.setVisibility(View.VISIBLE);
					// A price that is not numeric makes the BigDecimal constructor throw
					// NumberFormatException.
					BigDecimal db  = new  BigDecimal(priceString);
					// Rounding to two places happens only for the free-or-paid test, and the label
					// shows the original string. For example, "0.004" rounds to 0.00 and shows 免费,
					// while "12.5" shows ¥12.5.
					float price = db.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue(); 
				    if(price>0)
					{
						viewHolder.course_price.setText("¥"+priceString);
						viewHolder.pricetip.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.course_price.setText("免费");
						// pricetip is made INVISIBLE rather than GONE, so it keeps its space in
						// the row, while course_price itself is removed only when there is no
						// price string.
						viewHolder.pricetip.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					viewHolder.course_price.setText("");
					viewHolder.course_price.setVisibility(View.GONE);
					viewHolder.pricetip.setVisibility(View.INVISIBLE);
				}
				// Types 1 and 4 get the class-size label and every other non-topic type gets the
				// head-count-limit label.
				if(Integer.parseInt(type)==1||Integer.parseInt(type)==4)//老师或课程
				{   
					viewHolder.course_tips.setText("班级人数:已报");
				}
				else
				{
					viewHolder.course_tips.setText("人数限制:已报");
				}
				if(!TextUtils.isEmpty(collectionVo.getApplyNum()))
				{
					viewHolder.course_applyNum.setText(collectionVo.getApplyNum());
				}
				else
				{
					viewHolder.course_applyNum.setText("");
				}
				if(!TextUtils.isEmpty(collectionVo.getTotal()))
				{
					// The "/" prefix makes the apply count and the total read as a pair, such as 3
					// followed by /20.
					viewHolder.course_total.setText( "/"+collectionVo.getTotal());
				}
				else
				{
					viewHolder.course_total.setText("");
				}
				if(!TextUtils.isEmpty(collectionVo.getTimeArrange()))
				{
					 String tag="";
					 // The prefix depends on the type: 3 gets the activity label, 2 gets the
					 // schedule label, and any other type, such as 0 or 1, gets the
					 // course-schedule label.
					 if(Integer.parseInt(type)==3)
					 {
						 tag="活动时间:";
					 }
					 else if(Integer.parseInt(type)==2)
					 {
						 tag="时间安排:";
					 }
					 else
					 {
					 	tag="课程安排:";
					 }
				    viewHolder.course_subTitle.setText(tag+collectionVo.getTimeArrange());
					viewHolder.course_subTitle.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.course_subTitle.setText("");
					viewHolder.course_subTitle.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(collectionVo.getState()))
				{
					viewHolder.course_brief.setText(collectionVo.getState());
					viewHolder.course_brief.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.course_brief.setText("");
					viewHolder.course_brief.setVisibility(View.GONE);
				}
				String tempString=collectionVo.getLocation();//位置信息
				if(!TextUtils.isEmpty(tempString))
				{
					viewHolder.course_address.setText(tempString);
					viewHolder.course_address.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.course_address.setText("");
					viewHolder.course_address.setVisibility(View.GONE);
				}
				tempString=collectionVo.getDistance();
				if(!TextUtils.isEmpty(tempString))
				{
					viewHolder.course_distance.setText(tempString);
					viewHolder.course_distance.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.course_distance.setText("");
					viewHolder.course_distance.setVisibility(View.GONE);
				}
			    /**
			     * 设置头像，按类型指定本地的默认图标
			     */
		        if (Integer.parseInt(type)==0) 
			   {  
			     // Each of types 0 to 4 has its own default icon. Any other non-topic type loads
			     // no image at all.
			     finalBitmap.displayEx(viewHolder.course_imgUrl,collectionVo.getImgUrl(), R.drawable.df_org_circle);
			   }
			   else if(Integer.parseInt(type)==1) //老师
			   {
			     finalBitmap.displayEx(viewHolder.course_imgUrl,collectionVo.getImgUrl(), R.drawable.df_teacher_circle);
			   }   
			   else if(Integer.parseInt(type)==2)//兴趣小组
			   {
			     finalBitmap.displayEx(viewHolder.course_imgUrl,collectionVo.getImgUrl(), R.drawable.df_group_circle);
			   } 
			   else if(Integer.parseInt(type)==3)//活动
			   {
			     finalBitmap.displayEx(viewHolder.course_imgUrl,collectionVo.getImgUrl(), R.drawable.df_activity_circle);
			   } 
	           else if(Integer.parseInt(type)==4)//课程
			   {
			     finalBitmap.displayEx(viewHolder.course_imgUrl,collectionVo.getImgUrl(), R.drawable.df_course_circle);
			   } 
				
				/**
		         * 设置监听
		         * */
		        viewHolder.collection_layout.setOnClickListener(new OnClickListener() {
				@Override
		        public void onClick(View v) 
			    {
			        // Types 0 and 1 open the same PullToZoomScrollActivity and are told apart only
			        // by the "type" extra. They also pass orgId and the current userId. Types 2 to
			        // 4 pass only id and type. Any other type falls through the switch, and the
			        // tap does nothing.
			        Intent intent;
					switch (Integer.parseInt(type)) 
			        {
			        case 0://机构
				     intent=new Intent(getApplicationContext(),PullToZoomScrollActivity.class);
				     intent.putExtra("id",collectionVo.getId());
				     intent.putExtra("type","org");
				     intent.putExtra("orgId",collectionVo.getOrgId());
				     intent.putExtra("userId",userInfoVo.getUserId());
				     startActivity(intent);
				     break;
                case 1://老师
				     intent=new Intent(getApplicationContext(),PullToZoomScrollActivity.class);
				     intent.putExtra("id",collectionVo.getId());
				     intent.putExtra("type","teacher");
				     intent.putExtra("orgId",collectionVo.getOrgId());
				     intent.putExtra("userId",userInfoVo.getUserId());
				     startActivity(intent);
				     break;
                case 2://兴趣小组
				     intent=new Intent(context,InterestGroupActivity.class);
				     intent.putExtra("id", collectionVo.getId());
				     intent.putExtra("type","group");
				     startActivity(intent);
				     break;
                case 3://活动
				     intent=new Intent(context,ActivityDetailsGroupActivity.class);
				     intent.putExtra("id", collectionVo.getId());
				     intent.putExtra("type","activity");
				     startActivity(intent);
				     break;
                case 4://课程
				     intent=new Intent(context,BasicCourseActivitys.class);
				     intent.putExtra("id", collectionVo.getId());
				     intent.putExtra("type","course");
				     startActivity(intent);
				     break;
			     }
			   }
			 });
			}
		}
	}
    /**
	 * 课程列表combox的布局
	 * 
	 */
	static class ViewHolder 
	{
        LinearLayout collection_layout ;//“我的收藏列表”布局
	    ImageView course_imgUrl;//课程，机构，老师等对应的图标
	    TextView course_title;//课程，老师等标题
	    TextView course_price;//每个课程的价格
	    TextView pricetip;//价格提示
	    TextView course_message;//标题的简述
	    TextView course_applyNum;//已经报名数
	    TextView course_total;//总人数
	    TextView course_tips;//“已报”对应的提示语
	    TextView course_subTitle;//课程安排描述
	    TextView course_brief;//状态
	    TextView course_address;//位置信息
	    TextView course_distance;//距离

		/**
		 * Every child view is looked up once per freshly inflated row. A missing id would leave
		 * that field null.
		 */
		public static ViewHolder getInstance(View view) 
		{
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.collection_layout = (LinearLayout) view.findViewById(R.id.collection_layout);	
			viewHolder.course_imgUrl = (ImageView) view	.findViewById(R.id.course_imgUrl);
			viewHolder.course_title = (TextView) view.findViewById(R.id.course_title);
			viewHolder.course_price = (TextView) view.findViewById(R.id.course_price);	
			viewHolder.pricetip = (TextView) view.findViewById(R.id.pricetip);
			viewHolder.course_message = (TextView) view.findViewById(R.id.course_message);
			viewHolder.course_applyNum = (TextView) view.findViewById(R.id.course_applyNum);
			viewHolder.course_total = (TextView) view.findViewById(R.id.course_total);
			viewHolder.course_tips = (TextView) view.findViewById(R.id.course_tips);
			viewHolder.course_subTitle = (TextView) view.findViewById(R.id.course_subTitle);
			viewHolder.course_brief = (TextView) view.findViewById(R.id.course_brief);
			viewHolder.course_address = (TextView) view.findViewById(R.id.course_address);
			viewHolder.course_distance = (TextView) view.findViewById(R.id.course_distance);
			return viewHolder;
		}
	}
	
	/**
	 * 话题列表combox的布局
	 */
	static class ViewHolder2 
	{
        LinearLayout topic_layout;
        ImageView img_head;
        TextView tv_title, tv_content, tv_comment, tv_read;
 
	    /**
	     * Built only for topic rows inflated from topic_listview.
	     */
	    public static ViewHolder2 getInstance(View view) 
		{
			ViewHolder2 viewHolder2 = new ViewHolder2();
			viewHolder2.topic_layout = (LinearLayout) view.findViewById(R.id.topic_layout);
			viewHolder2.img_head = (ImageView) view.findViewById(R.id.img_head);
			viewHolder2.tv_title = (TextView) view.findViewById(R.id.tv_title);
			viewHolder2.tv_content=(TextView) view.findViewById(R.id.tv_content);
			viewHolder2.tv_comment=(TextView) view.findViewById(R.id.tv_comment);
			viewHolder2.tv_read=(TextView) view.findViewById(R.id.tv_read);
			return viewHolder2;
	    }
    }
	
	
	/**
	 * Registers nothing. The list's load-more listener is installed in getMyCollection's callbacks
	 * and in resetLoadMore instead.
	 */
	public void addLisener() 
	{

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home (up) button closes this screen and consumes the event. All other items go to
		// the base class.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Only the default case exists, so any click routed to this listener does nothing.
		switch (v.getId()) 
		{
		default:
		   break;
		}
	}

	
	/**
	 * 先判断登录状态
	 */
	private Boolean isLogin() {  	
		  Boolean nLogin=true;
		  // A userId of "0" means not logged in. In that case the app is told to switch to the
		  // logged-out state, the login screen opens with tag "2", this screen finishes, and false
		  // is returned so no request is made.
		  if (userInfoVo.getUserId().equals("0"))//userId=0,表示未登录
		 {
			this.sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));//设置登录状态是非登录
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			finish();
			nLogin=false;
		 }
	    return nLogin;
   }
}
