/*
 * Shows the account balance passed in by the caller and a paged history of balance changes loaded
 * from the server. onCreate reads the balance extra, and initData sets up the list for pull-up
 * paging only, then calls startLoadMore. onLoadMore calls getInfoList, which asks for the next
 * page using the adapter's current row count as the offset. Its callback appends the parsed
 * records and turns paging off once a page comes back short or empty. The isReving flag makes sure
 * only one page request is in flight at a time.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.RemainSumVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class RemainSumActivity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(id = R.id.remian_belance)
	private TextView tvBalance;

	@ViewInject(id = R.id.xlist)
	private XListView listView;
	/**
	 * Guards onLoadMore against overlapping requests; set by onLoadMore, cleared in both callbacks.
	 */
	private boolean isReving = false;
	private MyAdapter listAdapter;
	private int startRecord = 0;
	private int pageSize = 6;
	private List<RemainSumVo> RemainSumVos = new ArrayList<RemainSumVo>();
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String TAG = "RemainSumActivity";
	private String balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remain_layout);
		try {
			// If the extra is not a String, the cast throws and the catch shows "￥0" instead.
			balance = (String) getIntent().getSerializableExtra("data");
			tvBalance.setText("￥" + balance);
		} catch (Exception e) {
			tvBalance.setText("￥0");
		}
		initData();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("账户明细");
	}

	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Only pull-up paging is enabled, and onRefresh has an empty body.
		listView.setPullRefreshEnable(false);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.startLoadMore();
	}

	/**
	 * Accumulates every page that has been loaded, and each row shows one RemainSumVo from that
	 * list.
	 */
	class MyAdapter extends ObjectBaseAdapter<RemainSumVo> {
		@Override
		public void addList(List<RemainSumVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(RemainSumVo t) {
			// Unlike addList, this does not call notifyDataSetChanged, so the caller must refresh
			// the list itself.
			lists.add(t);
		}

		@Override
		public RemainSumVo getItem(int position) {
			return (RemainSumVo) super.getItem(position);
		}

		/**
		 * Returns the adapter's live backing list, not a copy, so changes to it show up in the
		 * list view.
		 */
		public List<RemainSumVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reused rows already carry their ViewHolder as a tag, so findViewById runs only when
			// a new row is inflated.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.remain_item_layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			try {
				// An exception during binding is printed, not thrown, so getView still returns the
				// row.
				bindView(viewHolder, position, convertView);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position,
				View convertView) {
			final RemainSumVo RemainSumVo1 = getItem(position);
			String tempString = RemainSumVo1.getTime();
			// Each field is reset when it is empty because recycled rows still hold values from an
			// earlier record.
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.remian_time.setText(tempString);
			} else {
				viewHolder.remian_time.setText("");
			}
			tempString = RemainSumVo1.getTypeName();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.remian_type_name.setText(tempString);
				viewHolder.remian_type_name.setVisibility(View.VISIBLE);
			} else {
				viewHolder.remian_type_name.setText("");
				viewHolder.remian_type_name.setVisibility(View.GONE);
			}
			tempString = RemainSumVo1.getChangeNum();
			if (!TextUtils.isEmpty(tempString)) {
				// The sign picks the color: "+50" shows in red, while "-20" or an unsigned value
				// shows in blue_bg.
				if (tempString.startsWith("+")) {
					viewHolder.remian_change_num.setTextColor(getResources()
							.getColor(R.color.red));
				} else {
					viewHolder.remian_change_num.setTextColor(getResources()
							.getColor(R.color.blue_bg));
				}
				viewHolder.remian_change_num.setText(tempString);
				viewHolder.remian_change_num.setVisibility(View.VISIBLE);
			} else {
				viewHolder.remian_change_num.setVisibility(View.GONE);
			}

			tempString = RemainSumVo1.getSerialNumber();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.remian_serial_number.setText(tempString);
				viewHolder.remian_serial_number.setVisibility(View.VISIBLE);
			} else {
				viewHolder.remian_serial_number.setText("");
				viewHolder.remian_serial_number.setVisibility(View.GONE);
			}

			tempString = RemainSumVo1.getTopUpMethod();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.reamin_top_up_method.setText(tempString);
				viewHolder.reamin_top_up_method.setVisibility(View.VISIBLE);
			} else {
				viewHolder.reamin_top_up_method.setText("");
				viewHolder.reamin_top_up_method.setVisibility(View.GONE);
			}
			tempString = RemainSumVo1.getCardNo();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.reamin_card_no.setText(tempString);
				viewHolder.reamin_card_no.setVisibility(View.VISIBLE);
			} else {
				viewHolder.reamin_card_no.setText("");
				viewHolder.reamin_card_no.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches the six TextViews of one inflated row so that binding does not repeat the view
	 * lookups.
	 */
	static class ViewHolder {
		public TextView remian_time;
		public TextView remian_type_name; // 类型名称
		public TextView remian_change_num;
		public TextView reamin_top_up_method;
		public TextView remian_serial_number; // 流水号
		public TextView reamin_card_no; // 卡号

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.remian_time = (TextView) view
					.findViewById(R.id.remian_time);
			viewHolder.remian_type_name = (TextView) view
					.findViewById(R.id.remian_type_name);
			viewHolder.remian_change_num = (TextView) view
					.findViewById(R.id.remian_change_num);
			viewHolder.reamin_top_up_method = (TextView) view
					.findViewById(R.id.reamin_top_up_method);
			viewHolder.remian_serial_number = (TextView) view
					.findViewById(R.id.remian_serial_number);
			viewHolder.reamin_card_no = (TextView) view
					.findViewById(R.id.reamin_card_no);
			return viewHolder;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Drops any load-more trigger that arrives while a request is still pending.
		if (!isReving) {
			isReving = true;
			getInfoList();
		}
	}

	/**
	 * Stops both the footer and the header indicators, whichever one is showing.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	private void getInfoList() {
		PanLvApi.ClientAjaxCallback callback = new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// The flag is cleared before parsing, so a parse exception cannot block later
					// pages.
					isReving = false;
					stopLoad();
					if (!ErrorCode.isError(RemainSumActivity.this, t)) {
						final String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							// This field holds only the latest page; the adapter keeps the full
							// history.
							RemainSumVos = JSON.parseArray(data,
									RemainSumVo.class);
							Log.v(TAG, data);
							// A short page means the server has no more rows. For example, 4
							// records against a pageSize of 6 turns pull loading off.
							if (RemainSumVos.size() < pageSize) {
								listView.setPullLoadEnable(false);
							}

							listAdapter.addList(RemainSumVos);
							listAdapter.notifyDataSetChanged();
						} else {
							// An error-free reply with empty data also ends paging.
							listView.setPullLoadEnable(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
			}
		};
		BusinessApi api = new BusinessApi();
		// The offset is the number of rows already shown. After pages of 6 and 6, the next request
		// asks for startRecord 12 and pageSize 6.
		startRecord = listAdapter.getCount();
		api.remainSumChnHisAction(this, userInfoVo.getUserId(),
				startRecord + "", pageSize + "", callback);
	}

}
