/*
 * Lists the user's coupons in pages of five, fetched through BusinessApi and shown through
 * CoponAdapter. getFragment builds the fragment with the userId argument that initData reads.
 * onCreateView finds the list and the host activity's radio controls, then requests the first
 * page. Further pages are requested from the list's load-more callback until a page comes back
 * shorter than pageCount.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

/**
 * @Description:未使用优惠券列表
 */
@SuppressLint("NewApi")
public class UnUsedCouponFragment extends Fragment {

	private static final String TAG = "UnUsedCouponFragment";
	private View view;
	private XListView paid_order_listview;
	private BusinessApi api;
	private String userId;
	private int startRecord = 0;
	/**
	 * Page size sent with each request; a shorter page turns load-more off.
	 */
	private int pageCount = 5;
	/**
	 * Number of coupons held before the latest page, used as the scroll position after the adapter
	 * is rebuilt.
	 */
	private int sunNum;
	/**
	 * Every page is appended here and the adapter is rebuilt over it.
	 */
	private List<ConponVo> paid_orderList = new ArrayList<ConponVo>();
	private RadioGroup rg;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_listview_fragment, container,
				false);
		bindView();
		initData();
		addLisener();
		return view;
	}

	/**
	 * 
	 * @Description:获取控件
	 */
	public void bindView() {
		paid_order_listview = (XListView) view
				.findViewById(R.id.order_listview);
		paid_order_listview.setPullLoadEnable(true);
		paid_order_listview.setPullRefreshEnable(false);
		// These controls are looked up in the host activity, not in this fragment's layout, so the
		// activity's layout must contain them.
		rg=(RadioGroup) getActivity().findViewById(R.id.rg);
		rb1=(RadioButton)getActivity().findViewById(R.id.rb1);
		rb2=(RadioButton)getActivity().findViewById(R.id.rb2);
		rb3=(RadioButton)getActivity().findViewById(R.id.rb3);
	}

	/**
	 * 
	 * @Description:初始化数据
	 */
	public void initData() {
		// Clearing first makes the first request start at offset 0.
		paid_orderList.clear();
		userId = this.getArguments().getString("userId");
		api = new BusinessApi();
		getPaidOrder();
	}

	/**
	 * 
	 * @Description:获取优惠券列表
	 */
	public void getPaidOrder() {
		// The offset is the number of coupons already held, so paging continues after every row
		// already shown.
		startRecord = paid_orderList.size();
		// Sends userId, the fixed "1" argument, the offset and the page size, all as strings.
		api.myCouponAction(getActivity(), userId, "1", startRecord + "",
				pageCount + "", new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!ErrorCode.isError(getActivity(), t)) {
							String data = ErrorCode.getData(null, t);
							if (!TextUtils.isEmpty(data)) {
								Log.e(TAG, data+"");
								List<ConponVo> newOrderList = new ArrayList<ConponVo>();
								// The response data is one object; only its coupon list feeds the
								// display.
								MyCouponVo couList=JSON.parseObject(data, MyCouponVo.class);
								couList.getPastNum();
								newOrderList = couList.getCouponList();
								// With pageCount 5, a page of 5 keeps load-more on and a page of 3
								// turns it off.
								if (newOrderList.size() < pageCount) {
									paid_order_listview.setPullLoadEnable(false);
								} else {
									paid_order_listview.setPullLoadEnable(true);
								}
								for (ConponVo coponVo : newOrderList) {
									paid_orderList.add(coponVo);
								}
								// A new CoponAdapter over the whole accumulated list, with 1 as
								// its last argument, is attached after each page.
								CoponAdapter adapter = new CoponAdapter(
										getActivity(),
										R.layout.coupon_item_layout,
										paid_orderList,1);
								paid_order_listview.setAdapter(adapter);
								// Scrolls to the first row of the new page. Example: after 5
								// coupons, a page of 3 selects row 5 and sunNum becomes 8.
								paid_order_listview.setSelection(sunNum);
								sunNum = paid_orderList.size();
								adapter.notifyDataSetChanged();
								// Set again after each page; load-more calls getPaidOrder, which
								// continues from the current list size.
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

	/**
	 * 
	 * @Description:事件监听
	 */
	private void addLisener() {
	}

	@SuppressLint("NewApi")
	static Fragment getFragment(String userId) {
		UnUsedCouponFragment myFragment = new UnUsedCouponFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		myFragment.setArguments(bundle);
		return myFragment;
	}

}
