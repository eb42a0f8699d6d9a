/*
 * Fragment that lists apply notices for the userId passed in through getFragment's arguments.
 * Pages of up to pageCount notices are requested from linkListAction, with the number of notices
 * already held as the offset and a fixed "1" argument. Each response payload is split on commas,
 * and each piece is transcoded and parsed into an ApplyNoticeVo before being appended.
 * Pull-to-load-more stays on only while a full page comes back. Tapping a row opens
 * TogetherPlayDetailActivity with that notice's id.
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
import com.renlario.childrenpalace.adapter.ApplyNoticeAdapter;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.TranscodingUtil;
import com.renlario.childrenpalace.app.vo.ApplyNoticeVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 申请通知
 *
 */
@SuppressLint("NewApi")
public class ApplyNoticeFragment extends Fragment {
	private static final String TAG = "ApplyNoticeFragment";
	private XListView paid_order_listview;
	private ApplyNoticeAdapter listAdapter;
	private FinalBitmap finalBitmap;
	private BusinessApi api;
	private int startRecord = 0;
	/**
	 * Page size. A reply with fewer items than this is taken as the last page.
	 */
	private int pageCount = 100;
	/**
	 * Number of notices held before the latest page was appended; the list scrolls to this
	 * position after each load.
	 */
	private int sunNum;
	private String userId;
	private List<ApplyNoticeVo> paid_orderList = new ArrayList<ApplyNoticeVo>();
	private View view;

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
		paid_order_listview.setPullLoadEnable(true);
		// Only loading more is supported; pull-to-refresh is turned off.
		paid_order_listview.setPullRefreshEnable(false);
	}

	public void initData() {
		// Clearing first makes the first request start at offset 0.
		paid_orderList.clear();
		userId = getArguments().getString("userId");
		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		api = new BusinessApi();
		getPaidOrder();
	}

	public void getPaidOrder() {
		// The next page's offset is the number of notices already held.
		startRecord = paid_orderList.size();
		api.linkListAction(getActivity(), userId, startRecord + "", pageCount
				+ "", "1", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (!ErrorCode.isError(getActivity(), result)) {
					String arrayData = ErrorCode.getData(null, result);
					if (!TextUtils.isEmpty(arrayData)) {
						Log.e(TAG, arrayData + "");
						List<ApplyNoticeVo> newOrderList = new ArrayList<ApplyNoticeVo>();
						// Each comma-separated piece is decoded and parsed on its own. If any
						// piece throws, the loop stops and the pieces parsed before it are still
						// used.
						String[] strings = arrayData.trim().split(",");
						try {
							for (int i = 0; i < strings.length; i++) {
								strings[i] = TranscodingUtil.showData(strings[i]);
								ApplyNoticeVo vo = JSON.parseObject(strings[i],
										ApplyNoticeVo.class);
								newOrderList.add(vo);
							}
						} catch (Exception e) {
						}

						// For example, 37 parsed items turn load-more off and 100 leave it on.
						if (newOrderList.size() < pageCount) {
							paid_order_listview.setPullLoadEnable(false);
						} else {
							paid_order_listview.setPullLoadEnable(true);
						}
						for (ApplyNoticeVo object : newOrderList) {
							paid_orderList.add(object);
						}
						// A new adapter is built over the whole accumulated list each time, not
						// just the new page.
						listAdapter = new ApplyNoticeAdapter(getActivity(), finalBitmap,
								R.layout.apply_notice, paid_orderList);
						paid_order_listview.setAdapter(listAdapter);
						// sunNum still holds the count from before this page, so the list lands on
						// the first new notice. It is then updated for the next page.
						paid_order_listview.setSelection(sunNum);
						sunNum = paid_orderList.size();
						 listAdapter.notifyDataSetChanged();
						// The listener is set again on every successful load. Load-more fetches
						// the next page, and refresh does nothing.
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

			// 假如访问服务器错误，调用该方法
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}

	private void addLisener() {
		paid_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), TogetherPlayDetailActivity.class);
				// The click position is lowered by one before it is used to index the adapter,
				// because the list view's positions run one ahead of the adapter's.
				intent.putExtra("data", ((ApplyNoticeVo) listAdapter.getItem(position-1)).getId());
				startActivity(intent);
			}
		});
	}
	
	@SuppressLint("NewApi")
	static Fragment getFragment(String userId) {
		ApplyNoticeFragment myFragment = new ApplyNoticeFragment();
		Bundle bd = new Bundle();
		bd.putString("userId", userId);
		myFragment.setArguments(bd);
		return myFragment;
	}
}
