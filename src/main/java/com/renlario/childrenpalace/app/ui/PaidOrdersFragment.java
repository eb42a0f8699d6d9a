/*
 * Shows a paged list of the user's paid orders. getFragment stores the userId in the arguments.
 * onCreateView binds the list, reads that id, and requests the first page through
 * BusinessApi.getMyOrderAction with the fixed argument "1". Each response appends to
 * paid_orderList and rebuilds a PaidOrdersAdapter. Each order row nests a GoodsAdapter in a
 * NoScrollListView, and each goods row's buttons open the refund or booking screen. A RESULT_OK
 * from the refund screen clears the list and reloads from offset 0, with load-more listeners
 * chaining further pages.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.vo.EvenVo;
import com.renlario.childrenpalace.app.vo.GoodsVo;
import com.renlario.childrenpalace.app.vo.MyOrderVo;
import com.renlario.childrenpalace.app.widget.NoScrollListView;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 已支付订单
 * 
 */
@SuppressLint("NewApi")
public class PaidOrdersFragment extends Fragment {

	/**
	 * Inflated root from onCreateView; bindView looks up the list view inside it, so it must be
	 * set before bindView runs.
	 */
	private View view;
	private BusinessApi api;
	private FinalBitmap finalBitmap;
	/**
	 * All orders loaded so far, in response order; its size is the offset for the next page, and
	 * onActivityResult replaces it with a new empty list to restart paging.
	 */
	private List<MyOrderVo> paid_orderList;
	/**
	 * 已支付订单
	 */
	private XListView paid_order_listview;

	/**
	 * Offset sent with each request; getPaidOrder recomputes it from paid_orderList's size rather
	 * than advancing it here.
	 */
	private int startRecord = 0;
	/**
	 * Also the threshold for a short page: fewer items back than this turns pull-to-load off.
	 */
	private int pageCount = 5; // 每页5条数据

	private int clickPosition = 0;// 记录当前的点击事件的位置

	/**
	 * Request code checked in onActivityResult; the refund button launches with the literal 11,
	 * which equals this value.
	 */
	public static final int ADDREQUEST_CODE = 11;// 申请退款返回

	private String userId;

	private static final String TAG = "PaidOrdersFragment";

	/**
	 * The order matters: bindView needs view, and the request started in initData uses the list
	 * view and userId when its response arrives.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_listview_fragment, container,
				false);
		bindView();
		initData();
		addLisener();
		return view;
	}

	public void bindView() {
		paid_order_listview = (XListView) view
				.findViewById(R.id.order_listview);
		paid_order_listview.setPullRefreshEnable(false);// 禁止上拉刷新
		paid_order_listview.setPullLoadEnable(true);// 打开下加载
	}

	public void initData() {
		// Needs the arguments bundle that getFragment sets under the "userId" key.
		userId = getArguments().getString("userId");
		paid_orderList = new ArrayList<MyOrderVo>();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		api = new BusinessApi();
		getPaidOrder();
	}

	/**
	 * Requests the next page starting at the number of orders already held; e.g. after two full
	 * pages paid_orderList holds 10, so startRecord is 10 and pageCount 5 asks for orders 10 to
	 * 14.
	 */
	public void getPaidOrder() {
		startRecord = paid_orderList.size();
		api.getMyOrderAction(getActivity(), userId, "1",
				startRecord + "", pageCount + "",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Only a response that ErrorCode does not flag and whose data string is
						// non-empty changes the list; otherwise nothing is appended and this path
						// attaches no listener.
						if (!ErrorCode.isError(getActivity(), t)) {
							String s = ErrorCode.getData(null, t);
							if (!TextUtils.isEmpty(s)) {
								Log.e(TAG, s + "");
								List<MyOrderVo> orderList = new ArrayList<MyOrderVo>();
								orderList = (List<MyOrderVo>) JSON
										.parseArray(s, MyOrderVo.class);
								// A short page marks the end: 3 orders back with pageCount 5
								// disables pull-to-load, while a full 5 keeps it on.
								if (orderList.size() < pageCount) {
									// 当返回的数据不够一页的时候，GONE掉上拉加载更多
									paid_order_listview
											.setPullLoadEnable(false);
								} else {
									paid_order_listview.setPullLoadEnable(true);
								}
								for (MyOrderVo myOrderVo : orderList) {
									paid_orderList.add(myOrderVo);
								}
								// A fresh adapter is built over the shared paid_orderList on every
								// response, so the list always shows the whole accumulated set.
								final PaidOrdersAdapter adapter = new PaidOrdersAdapter(
										getActivity(),
										R.layout.order_listview_item,
										paid_orderList);
								paid_order_listview
										.setAdapter(adapter);

								// sunNum still holds the size before this page, so the list
								// scrolls to the first new row: with 5 shown and 5 appended it
								// selects position 5, then sunNum becomes 10 for the next page.
								paid_order_listview.setSelection(sunNum);
								sunNum = paid_orderList.size();

								adapter.notifyDataSetChanged();

								// The load-more listener is attached after the first response,
								// whether it succeeds or fails.
								paid_order_listview
										.setXListViewListener(new XListView.IXListViewListener() {

											@Override
											public void onRefresh() {
											}

											@Override
											public void onLoadMore() {
												// Loading more just calls getPaidOrder again, which
												// derives the new offset from the list size.
												getPaidOrder();
											}
										});
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// The response can arrive after the fragment has lost its activity, so the
						// toast is shown only while one is attached.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络连接失败，请上拉重试",
									Toast.LENGTH_SHORT).show();
						}
						// A failed load-more leaves the footer loading; stop it so pulling retries.
						paid_order_listview.stopLoadMore();
						paid_order_listview
								.setXListViewListener(new XListView.IXListViewListener() {

									@Override
									public void onRefresh() {
									}

									@Override
									public void onLoadMore() {
										getPaidOrder();
									}
								});
					}
				});

	}

	private void addLisener() {

	}

	@SuppressLint("NewApi")
	static Fragment getFragment(String userId) {
		Fragment myFragment = new PaidOrdersFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	/**
	 * One holder type serves both adapters: it looks up every view id in whichever row it is
	 * given, and each adapter's bindView touches only the fields its own layout uses.
	 */
	static class ViewHolder {
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			// 删除订单
			viewHolder.img_delete = (ImageView) view
					.findViewById(R.id.img_delete);
			// 订单号
			viewHolder.tv_order_number = (TextView) view
					.findViewById(R.id.tv_order_number);
			// 订单价格
			viewHolder.order_price = (TextView) view
					.findViewById(R.id.order_price);
			// 订单生成时间
			viewHolder.tv_order_time = (TextView) view
					.findViewById(R.id.tv_order_time);

			// 订单商品图片
			viewHolder.img_order = (ImageView) view
					.findViewById(R.id.img_order);
			// 订单商品名字
			viewHolder.goods_name = (TextView) view
					.findViewById(R.id.goods_name);

			// 机构名字
			viewHolder.orgName = (TextView) view.findViewById(R.id.orgName);

			// 商品价格
			viewHolder.goods_price = (TextView) view
					.findViewById(R.id.goods_price);
			// 报名学生
			viewHolder.orderStu = (TextView) view.findViewById(R.id.orderStu);

			// 申请退款
			viewHolder.button2 = (Button) view.findViewById(R.id.button2);
			// 现场约课
			viewHolder.button1 = (Button) view.findViewById(R.id.button1);

			// 商品列表
			viewHolder.noScrollListView = (NoScrollListView) view
					.findViewById(R.id.noScrollListView);

			viewHolder.courseSchdule = (TextView) view
					.findViewById(R.id.courseSchdule);

			return viewHolder;
		}

		ImageView img_delete;
		TextView tv_order_number;// 订单号
		TextView order_price;// 订单价格
		TextView tv_order_time;// 订单生成时间

		ImageView img_order;// 订单图片
		TextView goods_name;// 商品名字

		TextView orgName;// 机构名字

		TextView goods_price;// 商品价格
		TextView orderStu;// 报名学生
		Button button2;// 申请退款
		Button button1;// 现场约课
		NoScrollListView noScrollListView;// 商品列表

		TextView courseSchdule;// 课程消耗的节数
	}

	/**
	 * 已支付订单界面的适配器
	 * 
	 */
	public class PaidOrdersAdapter extends BaseAdapter {
		/**
		 * Keeps the list reference it is given, the same list getPaidOrder appends to, so getCount
		 * follows the accumulated orders.
		 */
		private Context context;
		private int layout;
		private List<MyOrderVo> list;

		public PaidOrdersAdapter(Context context, int layout,
				List<MyOrderVo> list) {
			super();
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

		/**
		 * Overwritten in every bindView call with the goods of the row just bound; it only hands
		 * that list to the row's GoodsAdapter.
		 */
		List<GoodsVo> goodsList = new ArrayList<GoodsVo>();

		@Override
		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {
			ViewHolder viewHolder;

			// Rows are inflated once, and their ViewHolder is stored as the tag; recycled rows
			// reuse it, so bindView must reset every field it sets.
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
		 * 绑定数据
		 * 
		 * @param viewHolder
		 * @param position
		 */
		public void bindView(ViewHolder viewHolder, int position) {
			// An empty order number, amount or time blanks the text instead of leaving a recycled
			// row's old value.
			MyOrderVo myOrderVo = list.get(position);

			if (!TextUtils.isEmpty(myOrderVo.getOrderNo())) {
				viewHolder.tv_order_number.setText("订单号："
						+ myOrderVo.getOrderNo());
			} else {
				viewHolder.tv_order_number.setText("");
			}

			if (!TextUtils.isEmpty(myOrderVo.getAmount())) {
				viewHolder.order_price.setText("¥" + myOrderVo.getAmount());
			} else {
				viewHolder.order_price.setText("");
			}

			if (!TextUtils.isEmpty(myOrderVo.getOrderTime())) {
				viewHolder.tv_order_time.setText(myOrderVo.getOrderTime());
			} else {
				viewHolder.tv_order_time.setText("");
			}

			goodsList = myOrderVo.getGoodsList();

			// Each order row gets its own GoodsAdapter carrying the order time and main order id,
			// which the goods buttons later pass on to the booking and refund screens.
			GoodsAdapter adapter = new GoodsAdapter(myOrderVo.getOrderTime(), context,
					R.layout.order_noscrolllistview_item, goodsList,
					myOrderVo.getMainOrderId());

			viewHolder.noScrollListView.setAdapter(adapter);

		}
	}

	/**
	 * Lists the goods of one order inside its NoScrollListView and wires each goods row's refund
	 * and booking buttons.
	 */
	public class GoodsAdapter extends BaseAdapter {
		private Context context;
		private int layout;
		private List<GoodsVo> list;
		private String mainOrderId;
		private String orderTime;
		
		public GoodsAdapter(String orderTime, Context context, int layout,
				List<GoodsVo> list, String mainOrderId) {
			super();
			this.orderTime = orderTime;
			this.context = context;
			this.layout = layout;
			this.list = list;
			this.mainOrderId = mainOrderId;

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
		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {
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
		 * 绑定数据
		 * 
		 * @param viewHolder
		 * @param position
		 */
		public void bindView(ViewHolder viewHolder, final int position) {
			final GoodsVo goodsVo = list.get(position);

			if (!TextUtils.isEmpty(goodsVo.getGoodsName())) {
				viewHolder.goods_name.setText(goodsVo.getGoodsName());
			} else {
				viewHolder.goods_name.setText("");
			}
			if (!TextUtils.isEmpty(goodsVo.getPrice())) {
				viewHolder.goods_price.setText("¥" + goodsVo.getPrice());
			} else {
				viewHolder.goods_price.setText("");
			}

			if (!TextUtils.isEmpty(goodsVo.getOrgName())) {
				viewHolder.orgName.setText(goodsVo.getOrgName());
			} else {
				viewHolder.orgName.setText("");
			}

			if (!TextUtils.isEmpty(goodsVo.getOrderStu())) {
				viewHolder.orderStu.setText(goodsVo.getOrderStu());
			} else {
				viewHolder.orderStu.setText("");
			}

			// A remote image takes priority. Without one, goodsType "0", "1" or "2" picks a
			// built-in drawable, and an empty type uses the default picture. Any other type leaves
			// whatever image the reused row last showed.
			if (!TextUtils.isEmpty(goodsVo.getImgUrl())) {
				finalBitmap.display(viewHolder.img_order, goodsVo.getImgUrl());
			} else {

				if (!TextUtils.isEmpty(goodsVo.getGoodsType())) {

					if (goodsVo.getGoodsType().equals("0")) {
						// 课程
						viewHolder.img_order
								.setImageResource(R.drawable.df_course_circle);

					} else if (goodsVo.getGoodsType().equals("1")) {
						// 小组
						viewHolder.img_order
								.setImageResource(R.drawable.df_group_circle);
					} else if (goodsVo.getGoodsType().equals("2")) {
						// 活动
						viewHolder.img_order
								.setImageResource(R.drawable.df_activity_circle);
					}

				} else {
					// 默认
					viewHolder.img_order.setImageResource(R.drawable.pic_default);
				}
			}

			// 约课进度
			viewHolder.courseSchdule.setVisibility(View.VISIBLE);
			// With aboutNum "3" and courseTotal "10" the text reads 约课记录:3/10; an empty aboutNum
			// blanks it regardless of the total.
			if (!TextUtils.isEmpty(goodsVo.getAboutNum())) {
				viewHolder.courseSchdule.setText("约课记录:" + goodsVo.getAboutNum()
						+ "/" + goodsVo.getCourseTotal());
			} else {
				viewHolder.courseSchdule.setText("");
			}

			// 申请退款
			viewHolder.button2.setText("申请退款");
			// 现场约课
			viewHolder.button1.setText("现在约课");

			// 申请退款
			if (!TextUtils.isEmpty(goodsVo.getRefundTag())) {
				// The refund button appears only when refundTag is "0" and the price is not the
				// literal string "0". A missing price does not count as "0".
				if (goodsVo.getRefundTag().equals("0") && !"0".equals(goodsVo.getPrice())) {
					// 显示
					viewHolder.button2.setVisibility(View.VISIBLE);
				} else {
					// 不显示
					viewHolder.button2.setVisibility(View.INVISIBLE);
				}
			} else {
				// 不显示
				viewHolder.button2.setVisibility(View.INVISIBLE);
			}

			// 现场约课
			if (!TextUtils.isEmpty(goodsVo.getClassTag())) {
				// Values other than "0" and "1" leave the button's visibility as the reused row
				// last set it.
				if (goodsVo.getClassTag().equals("0")) {
					// 显示
					viewHolder.button1.setVisibility(View.VISIBLE);
					// 可以现场约课
				} else if (goodsVo.getClassTag().equals("1")) {
					// 不显示
					viewHolder.button1.setVisibility(View.INVISIBLE);
					// 不能够约课
				}
			} else {
				// 不显示
				viewHolder.button1.setVisibility(View.INVISIBLE);
			}

			// 申请退款
			viewHolder.button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the tapped goods row; the position is captured per row through the
					// final parameter.
					clickPosition = position;
					// 申请退款
					Intent intent = new Intent(context,
							ApplicationRefundActivity.class);

					intent.putExtra("refundNum", goodsVo.getRefundNum());
					intent.putExtra("mainOrderId", mainOrderId);
					intent.putExtra("orderId", goodsVo.getOrderId());
					// Fragment.startActivityForResult routes the result back to this fragment's
					// onActivityResult, and 11 equals ADDREQUEST_CODE, so a successful refund
					// reloads the list.
					startActivityForResult(intent, 11);

				}

			});

			// 现场约课
			viewHolder.button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context,
							DataClassActivity.class);

					// The remaining lessons are total minus booked; for example, total "10" and
					// booked "3" give 7. Both strings must parse as integers or the booking
					// screen is not opened.
					int iscourse;
					try {
						iscourse = Integer.parseInt(goodsVo.getCourseTotal())
								- Integer.parseInt(goodsVo.getAboutNum());
					} catch (NumberFormatException e) {
						Toast.makeText(context, "课程数据有误", Toast.LENGTH_SHORT).show();
						return;
					}
					// Passed under the "data" extra; orderTime is the parent order's time, and
					// iscourse is the remaining count computed above.
					EvenVo evenVo = new EvenVo();
					evenVo.setPercent(goodsVo.getCourseSchdule());// 百分比
					evenVo.setOrderId(goodsVo.getOrderId());
					evenVo.setCourseId(goodsVo.getGoodsId());
					evenVo.setCourseHour(goodsVo.getCourseTotal());
					evenVo.setEvenName(goodsVo.getGoodsName());
					evenVo.setTeachWay(goodsVo.getGoodsType());
					evenVo.setEvenTime(orderTime);
					evenVo.setIscourse(iscourse);
					
					intent1.putExtra("data", evenVo);
					startActivity(intent1);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads; a cancelled refund keeps the current list and scroll position.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case ADDREQUEST_CODE:
				// sunNum is reset so the reloaded first page scrolls to the top. A new empty list
				// replaces the shown one, so getPaidOrder starts at offset 0.
				sunNum = 0;
				paid_orderList = new ArrayList<MyOrderVo>();
				getPaidOrder();
				break;

			}
		}
	}

	/**
	 * Number of orders shown before the latest response; it is the scroll target for a new page
	 * and is reset to 0 on reload.
	 */
	private int sunNum = 0;
}
