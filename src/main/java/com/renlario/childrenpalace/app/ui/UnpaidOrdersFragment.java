/*
 * Shows a paged list of one user's unpaid orders in an XListView. Each order row also shows its
 * own nested list of goods. Pages of pageCount records are fetched through BusinessApi and
 * appended to orderList, which is the single list shared by the fetch callback, the order adapter
 * and the cancel handler. A row's delete icon cancels that order on the server and drops it from
 * the list. Its pay button opens PayMessageActivity, and a RESULT_OK reply clears the list and
 * reloads from offset 0.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.pay.PayMessageActivity;
import com.renlario.childrenpalace.app.vo.GoodsVo;
import com.renlario.childrenpalace.app.vo.MyOrderVo;
import com.renlario.childrenpalace.app.widget.NoScrollListView;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class UnpaidOrdersFragment extends Fragment {
	private static final String TAG = "UnpaidOrdersFragment";

	/**
	 * Inflated root of the fragment, kept so bindView can look up child views after onCreateView
	 * inflates it.
	 */
	private View view;
	private XListView order_listview;
	private String userId;
	private BusinessApi api;
	/**
	 * Replaced with a new instance on every successful page load; the cancel callback notifies
	 * whichever instance is current.
	 */
	private UnpaidOrdersAdapter adapter;
	/**
	 * Accumulates every page loaded so far; its size is also the offset for the next load-more
	 * request.
	 */
	private List<MyOrderVo> orderList;
	private FinalBitmap finalBitmap;
	/**
	 * Request code for the payment screen, matched in onActivityResult to trigger a full reload.
	 */
	public static final int ADDREQUEST_CODE = 11;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation must come first, because bindView reads views from this root and initData's
		// first fetch uses the list view.
		view = inflater.inflate(R.layout.order_listview_fragment, container, false);
		bindView();
		initData();
		addLisener();
		return view;
	}
	
	public void bindView(){
		order_listview = (XListView) view.findViewById(R.id.order_listview);
		// Load-more starts enabled and is switched off once a short page arrives; pull-to-refresh
		// is never used.
		order_listview.setPullLoadEnable(true);
		order_listview.setPullRefreshEnable(false);
	}
	
	public void initData(){
		orderList = new ArrayList<MyOrderVo>();
		// Requires the "userId" argument that getFragment puts in the bundle; creating the
		// fragment any other way leaves getArguments() null here.
		userId = getArguments().getString("userId");
		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		api = new BusinessApi();
		// The first page is requested from offset 0 as soon as the view is built.
		getUnpaidOrder(0);
	}
	private int startRecord=0;
	/**
	 * Page size sent to the server; a reply with fewer records than this means there are no more
	 * pages.
	 */
	private int pageCount=5;
	
	/**
	 * Asks the server for up to pageCount orders starting at startRecord, and appends whatever
	 * comes back to orderList. The list view is rebound and scrolled so that the first new row is
	 * visible. Nothing is appended if the reply is an error or carries empty data.
	 */
	public void getUnpaidOrder(final int startRecord){
		api.getMyOrderAction(getActivity(), userId, "0", ""+startRecord+"", ""+pageCount+"", new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				 if(!ErrorCode.isError(getActivity(), t)){
            		 // Pulls the data payload out of the raw response, which is then parsed as a
            		 // JSON array of MyOrderVo.
            		 String data = ErrorCode.getData(null,t);
            		 if(!TextUtils.isEmpty(data)){
            			 Log.e(TAG, data+"");
            			 List<MyOrderVo> newOrderList=new ArrayList<MyOrderVo>(); 
            			 newOrderList=JSON.parseArray(data,MyOrderVo.class);	
            			 // For example, with pageCount 5, a reply of 3 orders turns load-more off,
            			 // while a reply of 5 keeps it on for another request.
            			 if(newOrderList.size()<pageCount){
            					order_listview.setPullLoadEnable(false);
            				}else{
            					order_listview.setPullLoadEnable(true);
            				}
            			 
            			 for (MyOrderVo myOrderVo : newOrderList) {
            				 orderList.add(myOrderVo);
            			}
            			 
            				// A new adapter is built over the same growing orderList each time, so
            				// every loaded page stays visible after the rebind.
            				adapter = new UnpaidOrdersAdapter(getActivity(),
							R.layout.order_listview_item, orderList);
            			 order_listview.setAdapter(adapter);
            			 // sunNum still holds the row count from before this page was appended, so
            			 // selection jumps to the first new row. With 5 rows already shown and 3
            			 // arriving, selection becomes 5 and sunNum becomes 8.
            			 order_listview.setSelection(sunNum);
             			sunNum=orderList.size();
            			 adapter.notifyDataSetChanged();
            			 
            				// The listener is re-set on every successful load. It reads
            				// orderList.size() at the moment of scrolling, not at the moment it is
            				// registered.
            				order_listview.setXListViewListener(new XListView.IXListViewListener() {
            					@Override
            					public void onRefresh() {

            					}
            					@Override
            					public void onLoadMore() {
            						// The next offset is the number of orders already held, so
            						// each load-more asks for the records after those displayed.
            						getUnpaidOrder(orderList.size());
            					}
            				});
            				 
            		 }
            	 }
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
		
	}
	
	/**
	 * Binds one order's goods into the nested NoScrollListView inside an order row, reusing the
	 * shared ViewHolder.
	 */
	public class GoodsAdapter extends BaseAdapter{
		private Context context;
		private int layout;
		private List<GoodsVo> list;
		public GoodsAdapter(Context context, int layout, List<GoodsVo> list){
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
			// Rows are inflated only when the list has no recycled view to offer. A recycled view
			// already carries its ViewHolder in its tag, which saves repeated findViewById calls.
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindView(viewHolder, position);
			return convertView;
		}
		
		/**
		 * Every text field is set explicitly, falling back to an empty string, so a recycled row
		 * never shows values from an earlier goods item.
		 */
		public void bindView(ViewHolder viewHolder, int position){
			GoodsVo goodsVo = list.get(position);
			if(!TextUtils.isEmpty(goodsVo.getGoodsName())){
				viewHolder.goods_name.setText(goodsVo.getGoodsName());
			}else{
				viewHolder.goods_name.setText("");
			}
			if(!TextUtils.isEmpty(goodsVo.getPrice())){
				viewHolder.goods_price.setText("¥"+goodsVo.getPrice());
			}else{
				viewHolder.goods_price.setText("");
			}
			if(!TextUtils.isEmpty(goodsVo.getOrgName())){
				viewHolder.orgName.setText(goodsVo.getOrgName());
			}else{
				viewHolder.orgName.setText("");
			}
			if(!TextUtils.isEmpty(goodsVo.getOrderStu())){
				viewHolder.orderStu.setText(goodsVo.getOrderStu());
			}else{
				viewHolder.orderStu.setText("");
			}
			// A non-empty image URL wins and is loaded by FinalBitmap. Otherwise goods type "0",
			// "1" or "2" picks a built-in drawable, and a missing type shows pic_default. Any
			// other type leaves whatever image the recycled view already had.
			if(!TextUtils.isEmpty(goodsVo.getImgUrl())){
				finalBitmap.display(viewHolder.img_order, goodsVo.getImgUrl());
			}else if(!TextUtils.isEmpty(goodsVo.getGoodsType())){
				if(goodsVo.getGoodsType().equals("0")){
					viewHolder.img_order.setImageResource(R.drawable.df_course_circle);
				}else if(goodsVo.getGoodsType().equals("1")){
					viewHolder.img_order.setImageResource(R.drawable.df_group_circle);
				}else if(goodsVo.getGoodsType().equals("2")){
					viewHolder.img_order.setImageResource(R.drawable.df_activity_circle);
				}				
			}else{
				viewHolder.img_order.setImageResource(R.drawable.pic_default);
			}
			// Both extra buttons in the goods row layout are hidden in every case.
			viewHolder.button1.setVisibility(View.GONE);
			viewHolder.button2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adapter for the outer order list. It holds a reference to orderList itself, so removals made
	 * in the cancel callback show up after notifyDataSetChanged.
	 */
	public class UnpaidOrdersAdapter extends BaseAdapter {
		private List<GoodsVo> goodsList = new ArrayList<GoodsVo>();
		private Context context;
		private int layout;
		private List<MyOrderVo> list;

		public UnpaidOrdersAdapter(Context context, int layout,
				List<MyOrderVo> list) {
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
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindView(viewHolder, position);
			return convertView;
		}

		/**
		 * Fills the order header and wires the delete and pay actions. It then hands the order's
		 * goods to a fresh GoodsAdapter on the nested list.
		 */
		public void bindView(ViewHolder viewHolder, final int position) {
			final MyOrderVo myOrderVo = list.get(position);
			if(!TextUtils.isEmpty(myOrderVo.getOrderNo())){
				viewHolder.tv_order_number.setText("订单号："+myOrderVo.getOrderNo());
			}else{
				viewHolder.tv_order_number.setText("");
			}
			if(!TextUtils.isEmpty(myOrderVo.getAmount())){
				viewHolder.order_price.setText("¥"+myOrderVo.getAmount());
			}else{
				viewHolder.order_price.setText("");
			}
			if(!TextUtils.isEmpty(myOrderVo.getOrderTime())){
				viewHolder.tv_order_time.setText(myOrderVo.getOrderTime());
			}else{
				viewHolder.tv_order_time.setText("");
			}
			viewHolder.img_delete.setVisibility(View.VISIBLE);
			viewHolder.btn_payment.setVisibility(View.VISIBLE);
			viewHolder.img_delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Cancellation goes through the server first, and the row is removed only
					// after a non-error reply, using the position captured when this row was
					// bound.
					api.cancelOrderAction(context, userId, myOrderVo.getMainOrderId(), new PanLvApi.ClientAjaxCallback(){
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							 if(!ErrorCode.isError(context, t)){
		                		 orderList.remove(position);
		                		 adapter.notifyDataSetChanged();
		                	 }
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}						
					});
				}	
			});
			viewHolder.btn_payment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Joins the goods names with commas and trims the trailing comma. For goods
					// "A" and "B" this gives "A,B", and an empty goods list gives an empty body.
					StringBuffer sb = new StringBuffer();
					for(int i=0;i<myOrderVo.getGoodsList().size();i++){
						sb.append(myOrderVo.getGoodsList().get(i).getGoodsName());
						sb.append(",");
					}
					if(sb.length()!=0){
						sb.deleteCharAt(sb.length()-1);
					}
					// Starts the payment screen for a result, so that onActivityResult can refresh
					// the list when payment returns RESULT_OK.
					Intent intent = new Intent(context,PayMessageActivity.class);
					intent.putExtra("subject", getResources().getString(R.string.app_name)+"支付");
					intent.putExtra("body", sb.toString());
					intent.putExtra("price", myOrderVo.getAmount());
					intent.putExtra("orderConId", myOrderVo.getOrderNo());
					intent.putExtra("orderType", "1");
					intent.putExtra("alipayrenmsgurl", myOrderVo.getAlipayrenmsgurl());
					startActivityForResult(intent,ADDREQUEST_CODE);
				}	
			});
			
			// A new GoodsAdapter is created on every bind, so a recycled row always shows the
			// goods of the order now at this position.
			goodsList=myOrderVo.getGoodsList();
			GoodsAdapter adapter = new GoodsAdapter(context, R.layout.order_noscrolllistview_item, goodsList);
			viewHolder.noScrollListView.setAdapter(adapter);
			
		}
	}
	/**
	 * Number of orders shown before the latest page was appended; used as the scroll target when
	 * the next page arrives.
	 */
	private int sunNum;
	/**
	 * One holder type serves both the order row and the goods row layouts. findViewById returns
	 * null for any id that a given layout does not contain, so each adapter touches only the
	 * fields present in its own layout.
	 */
	static class ViewHolder {
		TextView tv_order_number;
		TextView order_price;
		TextView tv_order_time;
		ImageView img_delete;
		ImageView img_order;
		ImageView img_line;
		TextView goods_name;
		TextView orgName;
		TextView goods_price;
		TextView orderStu;
		NoScrollListView noScrollListView;
		Button button1;
		Button button2;
		Button btn_payment;
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.img_line = (ImageView) view.findViewById(R.id.img_line);
			viewHolder.img_delete = (ImageView) view.findViewById(R.id.img_delete);
			viewHolder.tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
			viewHolder.order_price = (TextView) view.findViewById(R.id.order_price);
			viewHolder.tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
			viewHolder.img_order = (ImageView) view.findViewById(R.id.img_order);
			viewHolder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			viewHolder.orgName = (TextView) view.findViewById(R.id.orgName);
			viewHolder.goods_price = (TextView) view.findViewById(R.id.goods_price);
			viewHolder.orderStu = (TextView) view.findViewById(R.id.orderStu);
			viewHolder.button2 = (Button) view.findViewById(R.id.button2);
			viewHolder.button1 = (Button) view.findViewById(R.id.button1);
			viewHolder.btn_payment = (Button) view.findViewById(R.id.btn_payment);
			viewHolder.noScrollListView = (NoScrollListView) view.findViewById(R.id.noScrollListView);
			return viewHolder;
		}
	}
	
	@SuppressLint("NewApi")
	static Fragment getFragment(String userId){
		UnpaidOrdersFragment myFragment = new UnpaidOrdersFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		myFragment.setArguments(bundle);
		return myFragment;
	}
	
	private void addLisener(){
		
	}
	
	/**
	 * After a successful payment, the list and the scroll counter are reset and the first page is
	 * fetched again. The paid order then no longer appears in the reloaded list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == ADDREQUEST_CODE) {
				orderList.removeAll(orderList);
				sunNum=0;
				getUnpaidOrder(0);
			}
		}
	}
	
}
