/*
 * Shows a user's coupons of one kind in a pull-to-load list, fetching them five at a time from
 * BusinessApi.myCouponAction. The user id arrives through the argument bundle built by getFragment
 * and read in initData, which requests the first page. Each successful reply is appended to
 * paid_orderList, whose size becomes the offset of the next request, and the load-more listener
 * set after every page calls getPaidOrder again.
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
public class PastCouponFragment extends Fragment {
	private static final String TAG = "UnUsedCouponFragment";
	private BusinessApi api;
	private View view;
	private XListView paid_order_listview;
	private String userId;
	/**
	 * pageCount is the page size; sunNum holds the list size from before the latest append, used
	 * to scroll to where the newly loaded items begin.
	 */
	private int startRecord=0,pageCount=5, sunNum;
	private List<ConponVo> paid_orderList=new ArrayList<ConponVo>();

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

	public void bindView() {
		paid_order_listview = (XListView) view.findViewById(R.id.order_listview);
		paid_order_listview.setPullLoadEnable(true);
		paid_order_listview.setCacheColorHint(getResources().getColor(R.color.awhite));
		// Only loading more is enabled; refreshing from the top is off, and onRefresh below does
		// nothing.
		paid_order_listview.setPullRefreshEnable(false);
	}

	public void initData() {
		userId = getArguments().getString("userId");
		api = new BusinessApi();
		getPaidOrder();
	}
	/**
	 * 分页加载过期的优惠券，起始位置取自列表当前的条目数
	 */
	public void  getPaidOrder(){
			// The number of coupons already held is the offset of the next page; with 5 per page,
			// the second request starts at 5.
			startRecord=paid_orderList.size();
			// "2" is passed as a fixed type argument; the same value goes to the adapter below.
			api.myCouponAction(getActivity(), userId, "2", startRecord+"",pageCount+"",new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
							super.onSuccess(t);
							if (!ErrorCode.isError(getActivity(), t)) {
								String data = ErrorCode.getData(null, t);
								if (!TextUtils.isEmpty(data)) {
										Log.e(TAG, data+"");
										 List<ConponVo> newOrderList = new ArrayList<ConponVo>();
										MyCouponVo couList=JSON.parseObject(data, MyCouponVo.class);
										 newOrderList=couList.getCouponList();
										 // A page shorter than pageCount marks the end: e.g. a
										 // page of 5 then a page of 3 use offsets 0 and 5, and
										 // after the 3-item page load-more is switched off.
										 if(newOrderList.size()<pageCount){
											 paid_order_listview.setPullLoadEnable(false);
										 }else{
											 paid_order_listview.setPullLoadEnable(true);
										 }
										 for(ConponVo bus:newOrderList){
											 paid_orderList.add(bus);
										 }
										// 将优惠券设置到适配器中
										CoponAdapter adapter=new CoponAdapter(getActivity(), R.layout.coupon_item_layout, paid_orderList,2);
										paid_order_listview.setAdapter(adapter);
										paid_order_listview.setSelection(sunNum);// 显示到哪一个位置以上
										sunNum = paid_orderList.size();// 得出本次载入总数
										adapter.notifyDataSetChanged();
										
										//设置拉到底部刷新页面
										paid_order_listview.setXListViewListener(new XListView.IXListViewListener(){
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

	/**
	 * Builds the fragment with the user id in its arguments, which initData reads when the view is
	 * created.
	 */
	@SuppressLint("NewApi")
	static Fragment getFragment(String userId){
		PastCouponFragment myFragment = new PastCouponFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		myFragment.setArguments(bundle);
		return myFragment;
	}
}
