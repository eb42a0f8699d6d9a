/*
 * Shows one user's orders of a single category as a list that loads more at the bottom, with each
 * order's goods nested inside its row. getFragment stores the user id as an argument, and initData
 * reads it before the first request. Each successful response is parsed into MyOrderVo items and
 * appended to orderList. A RefundRecordAdapter is then rebuilt over that list, and each order row
 * gets a GoodsAdapter for its goods. Scrolling to the bottom calls getRefundRecord again, and the
 * second button on a goods row opens RefundProgressActivity for that order.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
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
import com.renlario.childrenpalace.app.vo.GoodsVo;
import com.renlario.childrenpalace.app.vo.MyOrderVo;
import com.renlario.childrenpalace.app.widget.NoScrollListView;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class RefundRecordFragment extends Fragment {

	private static final String TAG = "RefundRecordFragment";
	private View view;
	private XListView order_listview;
	private FinalBitmap finalBitmap;
	private BusinessApi api;
	private List<MyOrderVo> orderList;
	private String userId;
	/**
	 * Order count after the previous response; used as the scroll target when the next page
	 * arrives.
	 */
	private int sunNum;
	/**
	 * Recomputed from orderList.size() before every request, so 0 is only its value before the
	 * first call.
	 */
	private int startRecord = 0;
	/**
	 * Page size sent to the server, and also the threshold below which load-more is switched off.
	 */
	private int pageCount = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		view = inflater.inflate(R.layout.order_listview_fragment, container,
				false);
		// bindView must run first so order_listview is set before initData starts the request
		// whose callback uses it.
		bindView();
		initData();
		addLisener();
		return view;
	}

	public void bindView() {
		order_listview = (XListView) view.findViewById(R.id.order_listview);
		// Only loading more at the bottom is offered; the refresh callback registered later does
		// nothing.
		order_listview.setPullRefreshEnable(false);
		order_listview.setPullLoadEnable(true);
	}

	public void initData() {
		// Expects the arguments set by getFragment; without them getArguments() returns null and
		// this line throws.
		userId = getArguments().getString("userId");
		orderList = new ArrayList<MyOrderVo>();
		// Shared by every GoodsAdapter to load goods images from their URLs.
		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		api = new BusinessApi();
		getRefundRecord();
	}

	private void addLisener() {
	}

	/**
	 * Pages by the number of orders already held, so each load-more call asks the server for the
	 * next pageCount orders after those shown. The "2" argument selects the order category listed
	 * here.
	 */
	public void getRefundRecord() {
		// For example, the first call asks for start 0 and count 5; after 5 orders have arrived,
		// the next asks for start 5 and count 5.
		startRecord = orderList.size();
		api.getMyOrderAction(getActivity(), userId, "2", startRecord + "",
				pageCount + "", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!ErrorCode.isError(getActivity(), t)) {
							String orderData = ErrorCode.getData(null, t);
							// An empty data payload leaves the list, the adapter and the load-more
							// state as they were.
							if (!TextUtils.isEmpty(orderData)) {
								Log.e(TAG, orderData + "");
								List<MyOrderVo> prodList = new ArrayList<MyOrderVo>();
								prodList = JSON.parseArray(orderData,
										MyOrderVo.class);
								
								// fewer items than a full page means there is nothing more to load
								if(prodList.size() < pageCount){
									// For example, a page of 3 orders with pageCount 5 hides
									// load-more, while a page of exactly 5 keeps it on.
									order_listview.setPullLoadEnable(false);
								}else{
									order_listview.setPullLoadEnable(true);
								}
								
								// Appends rather than replaces, so orderList keeps every page
								// received so far.
								for (MyOrderVo prod : prodList){
									orderList.add(prod);
								}
								// A new adapter is built on every page, but it wraps the same
								// orderList instance.
								RefundRecordAdapter courseListViewAdapter = new RefundRecordAdapter(
										getActivity(), R.layout.order_listview_item,
										orderList);
								order_listview.setAdapter(courseListViewAdapter);
								// sunNum still holds the count from before this page, so the list
								// jumps to the first new order. For example, with 5 held and 5
								// received, it jumps to position 5, and sunNum becomes 10.
								order_listview.setSelection(sunNum);
								sunNum = orderList.size();
								courseListViewAdapter.notifyDataSetChanged();
								// The load-more listener is only attached after the first
								// non-empty response, and each later response replaces it with an
								// equivalent one.
								order_listview
										.setXListViewListener(new XListView.IXListViewListener() {

											@Override
											public void onRefresh() {
															
											}

											@Override
											public void onLoadMore() {
												getRefundRecord();
											}

										});
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// Failures go only to the base callback; the list and the load-more state
						// are unchanged.
						super.onFailure(t, strMsg);
					}
				});
	}

	/**
	 * Renders one row per order. It keeps the list reference it is given, so orders appended to
	 * the fragment's list are counted by getCount.
	 */
	public class RefundRecordAdapter extends BaseAdapter {
		private Context context;
		private int layout;
		private List<MyOrderVo> list;
		/**
		 * Overwritten by each bindView call with the goods of the order being bound.
		 */
		private List<GoodsVo> goodsList = new ArrayList<GoodsVo>();

		public RefundRecordAdapter(Context context, int layout,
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
			ViewHolder viewHolder = null;
			// The holder is built once per inflated row and kept in the view's tag, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindView(viewHolder, position);
			return convertView;
		}

		public void bindView(ViewHolder viewHolder, int position) {
			MyOrderVo prod = list.get(position);
			if (!TextUtils.isEmpty(prod.getOrderNo())) {
				viewHolder.tv_order_number.setText("订单号：" + prod.getOrderNo());
			} else {
				viewHolder.tv_order_number.setText("");
			}
			if (!TextUtils.isEmpty(prod.getAmount())) {
				viewHolder.order_price.setText("¥" + prod.getAmount());
			} else {
				viewHolder.order_price.setText("");
			}
			if (!TextUtils.isEmpty(prod.getOrderTime())) {
				viewHolder.tv_order_time.setText(prod.getOrderTime());
			} else {
				viewHolder.tv_order_time.setText("");
			}
			// Each bind creates a fresh GoodsAdapter for this order's goods and puts it in the
			// nested NoScrollListView.
			goodsList = prod.getGoodsList();
			GoodsAdapter goodsAdapter = new GoodsAdapter(context,
					R.layout.order_noscrolllistview_item, goodsList);
			viewHolder.noScrollListView.setAdapter(goodsAdapter);
		}

	}

	/**
	 * Renders the goods of one order inside that order's row, reusing the same ViewHolder type.
	 */
	public class GoodsAdapter extends BaseAdapter {
		private Context context;
		private int layout;
		private List<GoodsVo> list;

		public GoodsAdapter(Context context, int layout, List<GoodsVo> list) {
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindView(viewHolder, position);
			return convertView;
		}

		public void bindView(ViewHolder viewHolder, int position) {
			// Declared final so the click listener below can read this goods item's order id.
			final GoodsVo prod = list.get(position);
			if (!TextUtils.isEmpty(prod.getGoodsName())) {
				viewHolder.goods_name.setText(prod.getGoodsName());
			} else {
				viewHolder.goods_name.setText("");
			}

			if (!TextUtils.isEmpty(prod.getPrice())) {
				viewHolder.goods_price.setText("¥" + prod.getPrice());
			} else {
				viewHolder.goods_price.setText("");
			}
			if (!TextUtils.isEmpty(prod.getOrgName())) {
				viewHolder.orgName.setText(prod.getOrgName());
			} else {
				viewHolder.orgName.setText("");
			}
			if (!TextUtils.isEmpty(prod.getOrderStu())) {
				viewHolder.orderStu.setText(prod.getOrderStu());
			} else {
				viewHolder.orderStu.setText("");
			}
			// A non-empty image URL takes priority. Without one, goods type "0", "1" or "2" picks
			// a default circle image; any other non-empty type, or a missing type, falls back to
			// pic_default.
			if (!TextUtils.isEmpty(prod.getImgUrl())) {
				finalBitmap.display(viewHolder.img_order,
						prod.getImgUrl());
			} else if (!TextUtils.isEmpty(prod.getGoodsType())) {
				if (prod.getGoodsType().equals("0")) {
					viewHolder.img_order.setImageResource(R.drawable.df_course_circle);
				} else if (prod.getGoodsType().equals("1")) {
					viewHolder.img_order.setImageResource(R.drawable.df_group_circle);
				} else if (prod.getGoodsType().equals("2")) {
					viewHolder.img_order.setImageResource(R.drawable.df_activity_circle);
				} else {
					viewHolder.img_order.setImageResource(R.drawable.pic_default);
				}
			} else {
				viewHolder.img_order.setImageResource(R.drawable.pic_default);
			}

			// Every goods row hides the first button and turns the second into the refund-progress
			// query.
			viewHolder.button1.setVisibility(View.GONE);
			viewHolder.button2.setText("查询退款进度");
			viewHolder.button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							RefundProgressActivity.class);
					intent.putExtra("orderId", prod.getOrderId());
					// Calls the enclosing fragment's startActivity, because this is an inner
					// class.
					startActivity(intent);
				}
			});

		}

	}

	/**
	 * Factory that passes the user id through fragment arguments, which initData reads back.
	 */
	@SuppressLint("NewApi")
	static Fragment getFragment(String userId) {

		RefundRecordFragment myFragment = new RefundRecordFragment();
		Bundle args = new Bundle();
		args.putString("userId", userId);
		myFragment.setArguments(args);
		return myFragment;
	}

	/**
	 * One holder type serves both the order rows and the goods rows. findViewById returns null for
	 * any id missing from the inflated layout, so such fields stay null in that holder.
	 */
	static class ViewHolder {
		ImageView img_delete;
		TextView tv_order_number;
		TextView order_price;
		TextView tv_order_time;
		ImageView img_order;
		TextView goods_name;
		TextView goods_price;
		TextView orgName;
		TextView orderStu;
		Button button1;
		Button button2;
		NoScrollListView noScrollListView;

		public static ViewHolder getInstance(View convertView) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.img_delete = (ImageView) convertView
					.findViewById(R.id.img_delete);
			viewHolder.tv_order_number = (TextView) convertView
					.findViewById(R.id.tv_order_number);
			viewHolder.order_price = (TextView) convertView
					.findViewById(R.id.order_price);
			viewHolder.tv_order_time = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			viewHolder.img_order = (ImageView) convertView
					.findViewById(R.id.img_order);
			viewHolder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			viewHolder.orgName = (TextView) convertView
					.findViewById(R.id.orgName);
			viewHolder.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			viewHolder.orderStu = (TextView) convertView
					.findViewById(R.id.orderStu);
			viewHolder.button2 = (Button) convertView
					.findViewById(R.id.button2);
			viewHolder.button1 = (Button) convertView
					.findViewById(R.id.button1);
			viewHolder.noScrollListView = (NoScrollListView) convertView
					.findViewById(R.id.noScrollListView);
			return viewHolder;
		}

	}

}
