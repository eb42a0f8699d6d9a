/*
 * Shows the signed-in user's shopping cart as a swipeable list and lets the user tick items,
 * delete them, move one to favourites, and start checkout for the ticked items. The cart list, the
 * tick count, the running total and the badge are static fields shared with the nested adapter.
 * The adapter's static position-to-boolean map records which rows are ticked, so the activity's
 * helpers and the row click handlers read and write the same state. Row clicks report back through
 * the activity's handler with message codes 1, 2 and 3. A successful load rebuilds the adapter and
 * resets all selection state. Checkout then opens the payment screen, finishes when nothing is
 * owed, or offers to remove items the server reports as no longer valid.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.pay.PayMessageActivity;
import com.renlario.childrenpalace.app.vo.MyCarVo;
import com.renlario.childrenpalace.app.widget.BadgeView;
import com.renlario.childrenpalace.app.widget.SwipeMenu;
import com.renlario.childrenpalace.app.widget.SwipeMenuCreator;
import com.renlario.childrenpalace.app.widget.SwipeMenuItem;
import com.renlario.childrenpalace.app.widget.SwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的购物车
 * 
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "OrderDetailActivity";
	private ImageView img_platform_payment_security; // 平台交易安保
	private TextView edit; // 删除
	private TextView btn_shopping_cart, tv_total;
	private ImageView img_check_all; // 全选
	/**
	 * Running total of the ticked rows' prices, rounded to two decimals; static so the adapter's
	 * click handler can write it and handler message 3 can display it.
	 */
	static float price;
	/**
	 * Badge over the total button showing seleteNum; static so row clicks in the adapter can
	 * update it.
	 */
	static BadgeView badge;
	private TextView btn_total;
	/**
	 * The cart currently shown; each successful load replaces it and hands it to the adapter as
	 * its list, so positions here match adapter positions and keys of the selection map.
	 */
	static List<MyCarVo> myCarList = new ArrayList<MyCarVo>();
	/**
	 * Number of ticked rows, kept in step with the selection map by row clicks, select-all and the
	 * resets after loads and deletes.
	 */
	static int seleteNum = 0;
	private BusinessApi api;
	private String userId;
	/**
	 * Target state for select-all; it must be set before selectedAll() runs, since it is unboxed
	 * there.
	 */
	private Boolean flag;
	private SwipeMenuCreator creator = null;
	private OrderAdapter adapter;
	private String objType;
	private String id;
	/**
	 * Comma-joined cart ids of the last delete or checkout request.
	 */
	private String ids;
	private SwipeMenuListView order_detail_listview;
	/**
	 * Id arrays from a checkout reply with state "1"; dialog() joins all three into one removal
	 * request.
	 */
	private List<Object> outGoodslist = new ArrayList<Object>();// 失效
	private List<Object> moreGoodsList = new ArrayList<Object>();// 更多失效
	private List<Object> soldOutIdsList = new ArrayList<Object>();// 售罄

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		// Runs on the main thread for messages posted by row clicks in the adapter: what 1 carries
		// the all-selected flag, what 2 whether anything is ticked, and what 3 asks to show the
		// static price (its object is not read).
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				img_check_all.setSelected(((Boolean) msg.obj).booleanValue());
			} else if (msg.what == 2) {
				// With nothing ticked the checkout button loses its click listener and turns gray,
				// so it can't be pressed; ticking any row restores both.
				if (!(Boolean) msg.obj) {
					btn_shopping_cart.setOnClickListener(null);
					btn_shopping_cart.setBackgroundResource(R.drawable.bg_gray);
				} else {
					btn_shopping_cart
							.setBackgroundResource(R.drawable.background_share_btn);
					btn_shopping_cart.setOnClickListener(OrderDetailActivity.this);
				}
			} else if (msg.what == 3) {
				tv_total.setText(price + "");
			}

		}
	};

	/******** 支付宝返回码 ********/
	public static final int ALIPAYREQUEST_CODE = 0x000000b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views must be bound before initData() writes to them and before
		// addListener() attaches clicks.
		setContentView(R.layout.order_details);
		baseInit();
		bindView();
		initData();
		addListener();
	}

	@Override
	protected void titleBackOnClick() {
		Intent intent = new Intent();
		// Returns result code -1, which equals RESULT_OK, on leaving by the title back button, the
		// same as the hardware back key in onKeyDown.
		setResult(-1, intent);
		finish();
	};

	public void bindView() {
		order_detail_listview = (SwipeMenuListView) findViewById(R.id.order_detail_listview);
		img_platform_payment_security = (ImageView) findViewById(R.id.img_platform_payment_security);
		btn_shopping_cart = (TextView) findViewById(R.id.btn_shopping_cart);
		btn_total = (TextView) findViewById(R.id.btn_total);
		tv_total = (TextView) findViewById(R.id.tv_total);
		edit = (TextView) findViewById(R.id.edit);
		img_check_all = (ImageView) findViewById(R.id.img_check_all);
	}

	public void initData() {
		// Reset the static counters, since they outlive a previous instance of this screen.
		seleteNum = 0;
		price = 0;
		edit.setText("删除");
		api = new BusinessApi();
		// objType comes from the launching intent and is only passed along with the favourites
		// request.
		objType = getIntent().getStringExtra("objType");
		badge = new BadgeView(this, btn_total);
		badge.setText(seleteNum + "");
		badge.show();
		tv_total.setText(price + "");

		// A missing user id becomes the sentinel "0", which later blocks loading and deleting with
		// a login prompt.
		if (!TextUtils.isEmpty(getUserInfoVo().getUserId())) {
			userId = getUserInfoVo().getUserId();
		} else {
			userId = "0";
		}
		if (userId.equals("0")) {
			showToast("请先登录");
		} else {
			// The load, the swipe menu and its actions are only set up for a signed-in user; a
			// guest sees an empty list.
			getMyCarList("");

			// step 1. create a MenuCreator
			creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create "open" item
					SwipeMenuItem openItem = new SwipeMenuItem(
							getApplicationContext());
					// Menu index 0 (move to favourites) is added first and index 1 (delete)
					// second; the click switch below relies on that order.
					openItem.setBackground(R.drawable.background_collect);
					openItem.setWidth(dp2px(90));
					openItem.setTitle("移入收藏");
					openItem.setTitleSize(18);
					openItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(openItem);

					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getApplicationContext());
					deleteItem.setBackground(R.drawable.background_delete);
					deleteItem.setWidth(dp2px(90));
					deleteItem.setTitle("删除");
					deleteItem.setTitleSize(18);
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			order_detail_listview.setMenuCreator(creator);

			order_detail_listview
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(final int position,
								SwipeMenu menu, int index) {
							switch (index) {
							case 0:
								// Sends the swiped row's cart id to favourites; the cart list and
								// selection are left unchanged.
								id = myCarList.get(position).getId();
								api.getCollectAction(OrderDetailActivity.this, id,
										userId, objType,
										new PanLvApi.ClientAjaxCallback() {
											@Override
											public void onSuccess(String t) {
												super.onSuccess(t);
												if (!ErrorCode.isError(OrderDetailActivity.this, t)) {
													showToast("收藏成功");

												}
											}

											@Override
											public void onFailure(
													Throwable t, String strMsg) {
												super.onFailure(t, strMsg);
											}
										});
								break;
							case 1:
								ids = myCarList.get(position).getId();
								api.getRemoveCarAction(OrderDetailActivity.this,
										ids, userId, new PanLvApi.ClientAjaxCallback() {
											@Override
											public void onSuccess(String t) {
												if (!ErrorCode.isError(OrderDetailActivity.this, t)) {
													// After the server confirms, the row is removed
													// locally and every remaining row is unticked
													// through selectedAll(), so the count and total go
													// back to zero without reloading.
													myCarList.remove(position);
													flag = false;
													selectedAll();
													adapter.notifyDataSetChanged();
													seleteNum = 0;
													badge.setText(seleteNum + "");
													badge.show();
													price = 0;
													tv_total.setText(price + "");
												}
											}

											@Override
											public void onFailure(
													Throwable t,
													String strMsg) {
											}
										});
								break;
							}

							return false;
						}
					});
		}
	}

	public void getMyCarList(final String goodsId) {
		// On success, replaces myCarList, builds a new adapter (which clears the selection map)
		// and zeroes the count, badge and total. An empty data string keeps the previous list and
		// adapter.
		api.getMyCarList(this, userId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(OrderDetailActivity.this,t)) {
					String data = ErrorCode.getData(null, t);
					if (!TextUtils.isEmpty(data)) {
						myCarList = JSON.parseArray(data, MyCarVo.class);
						adapter = new OrderAdapter(
								OrderDetailActivity.this,
								R.layout.order_detail_listview_item, handler,
								myCarList, goodsId);
						order_detail_listview.setAdapter(adapter);
						// Pull-to-load and pull-to-refresh are switched off, so the list only
						// changes through these calls.
						order_detail_listview.setPullLoadEnable(false);
						order_detail_listview.setPullRefreshEnable(false);
						adapter.notifyDataSetChanged();
						seleteNum = 0;
						badge.setText(seleteNum + "");
						badge.show();
						price = 0;
						tv_total.setText(price + "");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("我的购物车");
	}

	private int dp2px(int dp) {
		// Converts dp to pixels for the current screen density; for example 90 dp at a density of
		// 2.0 gives 180 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	static class ViewHolder {
		LinearLayout goods_layout;
		ImageView img_item_check;
		LinearLayout layout_img_check;
		TextView order_course_name;
		TextView order_course_place;
		TextView order_class_hour;
		TextView order_course_price;
		ImageView order_course_image;
		TextView text_item_check;

		/**
		 * Looks up every row view once, so recycled rows reuse the references through the view
		 * tag.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.img_item_check = (ImageView) view
					.findViewById(R.id.img_item_check);
			viewHolder.order_course_name = (TextView) view
					.findViewById(R.id.order_course_name);
			viewHolder.order_course_place = (TextView) view
					.findViewById(R.id.order_course_place);
			viewHolder.order_class_hour = (TextView) view
					.findViewById(R.id.order_class_hour);
			viewHolder.order_course_price = (TextView) view
					.findViewById(R.id.order_course_price);
			viewHolder.order_course_image = (ImageView) view
					.findViewById(R.id.order_course_image);
			viewHolder.layout_img_check = (LinearLayout) view
					.findViewById(R.id.layout_img_check);
			viewHolder.goods_layout = (LinearLayout) view
					.findViewById(R.id.goods_layout);
			viewHolder.text_item_check = (TextView) view
					.findViewById(R.id.text_item_check);

			return viewHolder;
		}

	}

	public static class OrderAdapter extends BaseAdapter {

		private FinalBitmap finalBitmap;
		private List<MyCarVo> list;
		private int layout;
		private Context context;
		Handler mHandler;
		// 用来控制CheckBox的选中状况
		private static HashMap<Integer, Boolean> isSelected;
		private String OutGoodsId;

		/**
		 * Builds a fresh static selection map with every position from 0 to size-1 set to false;
		 * because the map is static, the newest adapter's map is the one the activity's helpers
		 * read.
		 */
		@SuppressLint("UseSparseArrays")
		public OrderAdapter(Context context, int layout, Handler mHandler,
				List<MyCarVo> list, String OutGoodsId) {
			this.context = context;
			this.layout = layout;
			this.mHandler = mHandler;
			this.list = list;
			this.OutGoodsId = OutGoodsId;

			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				getIsSelected().put(i, false);
			}

		}

		public static HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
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
			// A new row is inflated and tagged with its holder only when the list has no view to
			// reuse.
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

		@SuppressLint("ResourceAsColor")
		public void bindView(final ViewHolder viewHolder, final int position) {
			final MyCarVo myCarVo = list.get(position);
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			// invalidFlag "1" swaps the tick icon for the text label, so the row can't be ticked;
			// "0" shows the icon and hides the label, and an empty flag shows the icon without
			// touching the label.
			if (!TextUtils.isEmpty(myCarVo.getInvalidFlag())) {
				if (myCarVo.getInvalidFlag().equals("1")) {
					viewHolder.img_item_check.setVisibility(View.GONE);
					viewHolder.text_item_check.setVisibility(View.VISIBLE);
				} else if (myCarVo.getInvalidFlag().equals("0")) {
					viewHolder.img_item_check.setVisibility(View.VISIBLE);
					viewHolder.text_item_check.setVisibility(View.GONE);

				}


			} else {
				viewHolder.img_item_check.setVisibility(View.VISIBLE);
			}
			// Missing fields are set to empty text so a recycled row does not keep the previous
			// item's values.
			if (!TextUtils.isEmpty(myCarVo.getGoodsName())) {
				viewHolder.order_course_name.setText(myCarVo.getGoodsName());

			} else {
				viewHolder.order_course_name.setText("");
			}
			if (!TextUtils.isEmpty(myCarVo.getAddressName())) {
				viewHolder.order_course_place.setText("地点："
						+ myCarVo.getAddressName());

			} else {
				viewHolder.order_course_place.setText("");

			}
			if (!TextUtils.isEmpty(myCarVo.getClassHour())) {
				viewHolder.order_class_hour.setText("课时："
						+ myCarVo.getClassHour() + "课时");

			} else {
				viewHolder.order_class_hour.setText("");

			}

			if (!TextUtils.isEmpty(myCarVo.getPrice())) {
				viewHolder.order_course_price.setText("价格：" + "¥"
						+ myCarVo.getPrice() + "");
			} else {
				viewHolder.order_course_price.setText("");
			}

			finalBitmap.displayEx(viewHolder.order_course_image,
					myCarVo.getImgUrl(), R.drawable.df_course_circle);
			// listView中点击按钮时记录按钮的位置
			// 根据isSelected来设置checkbox的选中状况

			viewHolder.img_item_check.setSelected(getIsSelected()
					.get(position));
			// Ticking toggles the icon, adjusts seleteNum by one, records the new state by
			// position, then re-sums the price over all of myCarList from the map. Example: ticked
			// prices "19.9" and "30.05" sum as floats to about 49.95, and BigDecimal HALF_UP to
			// two places yields 49.95. Each ticked price must parse as a float or parseFloat
			// throws.
			viewHolder.img_item_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean flag = !viewHolder.img_item_check.isSelected();
					if (flag) {
						seleteNum++;
					} else {
						seleteNum--;
					}
					badge.setText(seleteNum + "");
					badge.show();
					viewHolder.img_item_check.setSelected(flag);
					getIsSelected().put(position, flag);
					price = 0;
					for (int i = 0; i < myCarList.size(); i++) {
						if (getIsSelected().get(i)) {
							price += Float
									.parseFloat(myCarList.get(i).getPrice());
						}
					}
					price = new BigDecimal(price).setScale(2,
							BigDecimal.ROUND_HALF_UP).floatValue();
					// The three messages are handled on the main thread by the activity's handler,
					// which refreshes the select-all icon, the checkout button and the total.
					mHandler.sendMessage(mHandler.obtainMessage(1, Boolean
							.valueOf(isAllSelected())));
					mHandler.sendMessage(mHandler.obtainMessage(2, Boolean
							.valueOf(hasSelected())));
					mHandler.sendMessage(mHandler.obtainMessage(3, Float
							.valueOf(price)));
				}
			});

		}

		/**
		 * True once any position in the map is ticked; false for an empty list.
		 */
		final boolean hasSelected() {
			boolean flag = false;
			for (int i = 0; i < list.size(); i++) {
				if (getIsSelected().get(i)) {
					flag = true;
					break;
				}
			}
			return flag;
		}

		/**
		 * False at the first unticked position; for an empty list it returns true.
		 */
		final boolean isAllSelected() {
			boolean flag = true;
			for (int i = 0; i < list.size(); i++) {
				if (!getIsSelected().get(i)) {
					flag = false;
					break;
				}
			}
			return flag;
		}
	}

	public void addListener() {
		img_platform_payment_security.setOnClickListener(this);
		img_check_all.setOnClickListener(this);
		edit.setOnClickListener(this);
		btn_shopping_cart.setOnClickListener(this);
	}

	/**
	 * 全选
	 */
	private void selectedAll() {
		// Applies flag to the select-all icon and to every position of the current list, sets the
		// count to the list size or zero, recomputes the total from the map and redraws the rows.
		// The checkout button is enabled or grayed to match.
		img_check_all.setSelected(flag);
		for (int i = 0; i < myCarList.size(); i++) {
			OrderAdapter.getIsSelected().put(i, flag);
		}
		if (flag) {
			seleteNum = myCarList.size();
		} else {
			seleteNum = 0;
		}
		badge.setText(seleteNum + "");
		badge.show();
		price = getDeleteOrCheckOutShopPrice();
		tv_total.setText(price + "");

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (!flag) {
			btn_shopping_cart.setOnClickListener(null);
			btn_shopping_cart.setBackgroundResource(R.drawable.bg_gray);
		} else {
			btn_shopping_cart
					.setBackgroundResource(R.drawable.background_share_btn);
			btn_shopping_cart.setOnClickListener(this);

		}
	}

	/**
	 * 选中列
	 * 
	 * @return
	 */
	private String deleteOrCheckOutShop() {
		// Builds the ticked positions in ascending order, comma-joined with the trailing comma
		// removed, e.g. "1,3"; empty when nothing is ticked. The delete callback uses it to remove
		// rows locally.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < myCarList.size(); i++) {
			if (OrderAdapter.getIsSelected().get(i)) {
				sb.append(i);
				sb.append(",");
			}
		}
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);// 去除最后一个逗号
		}
		return sb.toString();
	}

	/**
	 * ids
	 * 
	 * @return
	 */
	private String getDeleteOrCheckOutShopId() {
		// Same walk as above but joins the cart ids of ticked rows, e.g. two ticked rows with ids
		// a and b give "a,b"; this string is sent to the server for removal or checkout.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < myCarList.size(); i++) {
			if (OrderAdapter.getIsSelected().get(i)) {
				sb.append(myCarList.get(i).getId());
				sb.append(",");
			}
		}
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);// 去除最后一个逗号
		}
		return sb.toString();
	}

	/**
	 * 删除或者结算 价格
	 * 
	 * @return
	 */
	private float getDeleteOrCheckOutShopPrice() {
		// Sums the ticked rows' prices into the static price, rounds half up to two decimals
		// through BigDecimal, and returns that same value.
		price = 0;
		for (int i = 0; i < myCarList.size(); i++) {
			if (OrderAdapter.getIsSelected().get(i)) {
				price += Float.parseFloat(myCarList.get(i).getPrice());
			}
		}
		BigDecimal b = new BigDecimal(price);
		price = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		return price;
	}

	/**
	 * 购物车 课程名字
	 * 
	 * @return
	 */
	private String getDeleteOrCheckOutShopName() {
		// Joins the goods names of ticked rows; the result becomes the body extra of the payment
		// screen.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < myCarList.size(); i++) {
			if (OrderAdapter.getIsSelected().get(i)) {
				sb.append(myCarList.get(i).getGoodsName());
				sb.append(",");
			}
		}
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);// 去除最后一个逗号
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 全选或反选
		case R.id.img_check_all:
			// Select-all toggles against the icon's current state, so pressing it while all rows
			// are ticked unticks every row.
			flag = !(img_check_all.isSelected());
			selectedAll();
			break;
		// 删除
		case R.id.edit:
			// Delete only proceeds when something is ticked and the user is signed in.
			ids = getDeleteOrCheckOutShopId();
			if (!TextUtils.isEmpty(ids)) {
				if (userId.equals("0")) {
					showToast("请先登录");
				} else {
					api.getRemoveCarAction(OrderDetailActivity.this, ids,
							userId, new PanLvApi.ClientAjaxCallback() {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									if (!ErrorCode.isError(OrderDetailActivity.this,t)) {
										// Positions come back ascending, and each removal shifts
										// later rows left by one, so the k-th removal subtracts k.
										// Example: "1,3" removes index 1, then index 3-1=2, which
										// was originally row 3. The map is read after the reply,
										// so it must still reflect the ticks that were sent.
										String[] delShopIndex = deleteOrCheckOutShop()
												.split(",");
										int number = 0;
										for (String string : delShopIndex) {
											int index = Integer
													.valueOf(string);
											myCarList.remove(index - number);
											number++;
										}
										// 还原全选按钮状态
										flag = false;
										// Clears all ticks, the count and the total; selectedAll()
										// also redraws the list.
										selectedAll();
										seleteNum = 0;
										badge.setText(seleteNum + "");
										badge.show();
										price = 0;
										tv_total.setText(price + "");
									}
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
								}
							});
				}
			}
			break;
		// 去结算
		case R.id.btn_shopping_cart:
			ids = getDeleteOrCheckOutShopId();
			String goodName = getDeleteOrCheckOutShopName();
			// Checkout needs at least one ticked row; otherwise only a toast is shown.
			if (TextUtils.isEmpty(ids)) {
				showToast("您还没有选择商品");
			} else {
				ShoppingCarPayOrderAction(ids, goodName);
			}
			break;
		}

	}

	// 支付方法
	public void ShoppingCarPayOrderAction(String ids, final String goodName) {
		// Asks the server to create a combined order for the given cart ids and shows a wait
		// dialog that touching outside it can't dismiss while the request runs.
		if (checkNetWork()) {
			BusinessApi busA = new BusinessApi();
			busA.shoppingCarpayOrderAction(this, userId, ids,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("获取中...");
							Logger.v("xdyLog.Send", "获取订单号...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().cancel();
							Logger.v("xdyLog.Rev", "获取合并支付订单ID:"
									+ t);

							if (!ErrorCode.isError(null, t)) {
								String data = ErrorCode.getData(null, t);
								if (!TextUtils.isEmpty(data)) {
									JSONObject jsonObject = JSON
											.parseObject(data);
									String state = jsonObject
											.getString("state");
									// State "0" means the order was created: orderNum and
									// alipayrenmsgurl must both be present, and account holds the
									// amount to pay. Any state other than "0" or "1" does nothing.
									if (state.equals("0")) {
										String orderNum = jsonObject
												.getString("orderNum");
										String alipayrenmsgurl = jsonObject
												.getString("alipayrenmsgurl");
										String account = jsonObject
												.getString("account");
										if (TextUtils.isEmpty(orderNum)) {
											showToast("数据异常2!");
											Logger.v("xdyLog.Rev",
													"orderNum为空");
										} else if (TextUtils
												.isEmpty(alipayrenmsgurl)) {
											showToast("数据异常3!");
											Logger.v("xdyLog.Rev",
													"alipayrenmsgurl为空");
										} else {
											// An empty account leaves the screen as is. The amount
											// is rounded half up to two decimals into a local
											// price that shadows the static total. A positive
											// amount opens PayMessageActivity, whose result comes
											// back in onActivityResult; zero or less is treated as
											// already paid and finishes with RESULT_OK.
											if (!TextUtils.isEmpty(account)) {
												BigDecimal b = new BigDecimal(
														account);
												float price = b
														.setScale(
																2,
																BigDecimal.ROUND_HALF_UP)
														.floatValue();
												if (price > 0) {
													Intent intent = new Intent(
															OrderDetailActivity.this,
															PayMessageActivity.class);
													intent.putExtra(
															"subject",
															getResources()
																	.getString(
																			R.string.app_name)
																	+ "支付");
													intent.putExtra("body",
															goodName);
													intent.putExtra("price",
															account);
													intent.putExtra(
															"orderConId",
															orderNum);

													intent.putExtra(
															"alipayrenmsgurl",
															alipayrenmsgurl);
													intent.putExtra("orderType",
															"1");

													startActivityForResult(
															intent,
															ALIPAYREQUEST_CODE);
												} else {
													showToast("支付成功!");
													setResult(RESULT_OK);
													finish();
												}
											}
										}
									} else if (state.equals("1")) {
										// State "1" reports cart items that can't be bought; the
										// three id arrays are kept for dialog(), which asks
										// whether to remove them.
										img_check_all.setSelected(false);
										outGoodslist = jsonObject
												.getJSONArray("goodsId");
										moreGoodsList = jsonObject
												.getJSONArray("moreGoodsId");
										soldOutIdsList = jsonObject
												.getJSONArray("soldOutIds");
										dialog();

									}
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "获取合并支付订单ID");

						}
					});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen with result -1 (RESULT_OK) and consumes the event; other
		// keys go to the default handling.
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(-1, intent);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void dialog() {
		// Both answers reload the cart. Confirming first removes every id from the three lists,
		// joined with commas, and reloads only if the server accepts; cancelling reloads straight
		// away.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("部分商品已无效，是否立即删除")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < outGoodslist.size(); i++) {
									sb.append(outGoodslist.get(i));
									sb.append(",");
								}
								for (int i = 0; i < moreGoodsList.size(); i++) {
									sb.append(moreGoodsList.get(i));
									sb.append(",");
								}
								for (int i = 0; i < soldOutIdsList.size(); i++) {
									sb.append(soldOutIdsList.get(i));
									sb.append(",");
								}

								if (sb.length() != 0) {
									sb.deleteCharAt(sb.length() - 1);// 去除最后一个逗号
								}
								String ids = sb.toString();
								api.getRemoveCarAction(
										OrderDetailActivity.this, ids, userId,
										new PanLvApi.ClientAjaxCallback() {
											@Override
											public void onSuccess(String t) {
												if (!ErrorCode.isError(
														OrderDetailActivity.this,t)) {
													seleteNum = 0;
													badge.setText(seleteNum
															+ "");
													badge.show();
													price = 0;
													tv_total.setText(price + "");
													getMyCarList("");
												}
											}

											@Override
											public void onFailure(
													Throwable t, String strMsg) {
											}
										});
							}
						})
				.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								getMyCarList("");

							}

						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from the payment screen, whatever its result, the cart is reloaded and the
		// tick count, total and select-all icon are reset.
		if (requestCode == ALIPAYREQUEST_CODE) {
			getMyCarList(null);
			seleteNum = 0;
			badge.setText("0");
			badge.show();
			tv_total.setText("0");
			img_check_all.setSelected(false);

		}
	}
}
