/*
 * Shows a paged list of the user's coupons, fetched through BusinessApi with type "3", five at a
 * time as the user pulls to load more. The offset of each request is the current list size, and
 * each successful page is appended. The list view then gets a new adapter, and the scroll position
 * is restored to where the previous page ended. Load more turns off once a page returns fewer than
 * pageCount items, and pull to refresh stays off. userId is read from the fragment arguments,
 * which getFragment sets.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.adapter.CoponAdapter;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.vo.ConponVo;
import com.renlario.childrenpalace.app.vo.MyCouponVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class UsedCouponFragment extends Fragment {
	private static final String TAG = "UsedCouponFragment";
	private View view;
	private BusinessApi api;
	/**
	 * Request offset, recomputed from the list size before each call.
	 */
	private int startRecord = 0;
	private int pageCount = 5;
	private String userId;
	private XListView paid_order_listview;
	/**
	 * Size of the list before the latest page, used to keep the scroll position.
	 */
	private int sunNum;
	private List<ConponVo> paid_orderList = new ArrayList<ConponVo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.order_listview_fragment, container, false);
		bindView();
		initData();

		addLisener();
		return view;
	}

	public void bindView() {
		paid_order_listview = (XListView) view.findViewById(R.id.order_listview);
		paid_order_listview.setPullLoadEnable(true);
		paid_order_listview.setPullRefreshEnable(false);	
	}

	public void initData() {
		paid_orderList.clear();
		userId = getArguments().getString("userId");
		api = new BusinessApi();
		getPaidOrder();
	}

	public void getPaidOrder() {
		// The offset equals the number of items already held: 0 on the first call and 5 after one
		// full page.
		startRecord = paid_orderList.size();
		
		api.myCouponAction(getActivity(), userId, "3",
				startRecord + "", pageCount + "",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!ErrorCode.isError(getActivity(), t)) {

							String data = "";
							data = ErrorCode.getData(null, t);
							if (!TextUtils.isEmpty(data)) {
								Log.e(TAG, data + "");
								MyCouponVo couList = JSON.parseObject(data,
										MyCouponVo.class);
								List<ConponVo> newOrderList = couList
										.getCouponList();

								// A page shorter than pageCount turns load more off; a full page
								// keeps it on.
								if (newOrderList.size() < pageCount) {
									paid_order_listview.setPullLoadEnable(false);
								} else {
									paid_order_listview.setPullLoadEnable(true);
								}
								for (ConponVo vo : newOrderList) {
									paid_orderList.add(vo);
								}

								final CoponAdapter adapter = new CoponAdapter(
										getActivity(),
										R.layout.coupon_item_layout,
										paid_orderList, 3);
								paid_order_listview.setAdapter(adapter);
								// sunNum still holds the previous size here: with a page of 5 and
								// then one of 3, the second call selects row 5 and then sets
								// sunNum to 8.
								paid_order_listview.setSelection(sunNum);

								sunNum = paid_orderList.size();
								adapter.notifyDataSetChanged();
								// The load-more listener is set only after a successful page, and
								// each load more fetches the next offset.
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
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	private void addLisener() {
	}

	@SuppressLint("NewApi")
	static Fragment getFragment(String userId) {

		// Puts userId into the arguments that initData reads.
		UsedCouponFragment myFragment = new UsedCouponFragment();

		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);

		myFragment.setArguments(bundle);

		return myFragment;
	}
}
