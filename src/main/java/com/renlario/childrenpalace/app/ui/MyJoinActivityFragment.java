/*
 * Shows the list of activities the user joined. The list is fetched from
 * BusinessApi.linkListAction with list type "3" and loaded page by page. onCreateView inflates the
 * layout, binds the XListView, reads the "userId" argument and sends the first request. Each
 * successful response appends to paid_orderList, rebuilds the adapter, restores the scroll
 * position and registers the load-more listener, which requests the next page. Tapping an item
 * opens TogetherPlayDetailActivity with that item's id. The fragment relies on the arguments
 * bundle that getFragment sets.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.adapter.TogetherPlayAdapter;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.vo.PlayListVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * @description 我加入的活动
 */

@SuppressLint("NewApi")
public class MyJoinActivityFragment extends Fragment {

	private static final String TAG = "MyJoinActivityFragment";
	private View view;
	private BusinessApi api;
	private XListView paid_order_listview;
	/**
	 * Recomputed from the list size before each request, so the offset always equals the number of
	 * items already loaded.
	 */
	private int startRecord = 0;
	/**
	 * Page size sent with each request. A response shorter than this turns off pull-to-load.
	 */
	private int pageCount = 100;
	/**
	 * Size of the list before the latest append, used as the scroll target after the adapter is
	 * replaced.
	 */
	private int sunNum;
	private List<PlayListVo> paid_orderList = new ArrayList<PlayListVo>();
	private FinalBitmap finalBitmap;
	private String userId;
	private TogetherPlayAdapter listAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// bindView must run before initData, because the request callback uses
		// paid_order_listview.
		view = inflater.inflate(R.layout.order_listview_fragment, container, false);
		bindView();
		initData();
		addLisener();
		return view;
	}

	/**
	 * @description 注册控件
	 */
	public void bindView() {
		paid_order_listview = (XListView) view.findViewById(R.id.order_listview);
		paid_order_listview.setPullLoadEnable(true);
		// Refresh stays off; the onRefresh handler below is empty.
		paid_order_listview.setPullRefreshEnable(false);
	}

	/**
	 * @description 初始化数据
	 */
	public void initData() {
		// Clearing resets the first request's offset to 0 even if this fragment instance kept
		// items from an earlier view.
		paid_orderList.clear();
		userId = getArguments().getString("userId");
		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		api = new BusinessApi();
		getPaidOrder();
	}

	/**
	 * @description 活动列表
	 */
	public void getPaidOrder() {
		// Example: after two full pages the list holds 200 items, so the request asks for records
		// from 200.
		startRecord = paid_orderList.size();
		api.linkListAction(getActivity(), userId, startRecord + "", pageCount + "",
				"3", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// On an error response nothing changes and the previous listener stays in
						// place.
						if (!ErrorCode.isError(getActivity(), result)) {
							String jsonString = ErrorCode.getData(null, result);
							if (!TextUtils.isEmpty(jsonString)) {
								Log.e(TAG, jsonString + "");
								List<PlayListVo> newOrderList = new ArrayList<PlayListVo>();
								newOrderList = JSON.parseArray(jsonString,
										PlayListVo.class);

								// Example: 100 returned keeps loading enabled; 37 returned
								// disables it, so onLoadMore stops firing.
								if (newOrderList.size() < pageCount) {
									paid_order_listview.setPullLoadEnable(false);
								} else {
									paid_order_listview.setPullLoadEnable(true);
								}
								for (PlayListVo vo : newOrderList) {
									paid_orderList.add(vo);
								}
								// A fresh adapter over the same growing list replaces the old one,
								// which resets the scroll position.
								listAdapter = new TogetherPlayAdapter(getActivity(),
										finalBitmap, R.layout.together_play_item,
										paid_orderList);
								paid_order_listview.setAdapter(listAdapter);
								// Runs before sunNum is updated, so it selects the first newly
								// added row. Example: first page 100 → select 0, sunNum 100; next
								// 40 → select 100, sunNum 140.
								paid_order_listview.setSelection(sunNum);
								sunNum = paid_orderList.size();
								listAdapter.notifyDataSetChanged();
								// The listener is only attached after the first non-empty
								// successful response, so load-more cannot fire before data
								// exists.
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
						// Failures only reach the base callback; the list and listener are left as
						// they were.
						super.onFailure(t, strMsg);
					}
				});
	}

	private void addLisener() {
		paid_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), TogetherPlayDetailActivity.class);
				// The click position is shifted down by one before indexing the adapter, so
				// position 1 maps to the first item.
				intent.putExtra("data", ((PlayListVo) listAdapter.getItem(position - 1)).getId());
				startActivity(intent);
			}
		});
	}

	@SuppressLint("NewApi")
	static Fragment getFragment(String userInfo) {
		MyJoinActivityFragment myFragment = new MyJoinActivityFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userInfo);
		myFragment.setArguments(bundle);
		return myFragment;
	}
}
