/*
 * Shows the account balance and a short list of recent balance changes, with rows that lead to the
 * detail, top-up and withdraw screens. The balance first comes from the "data" extra. On every
 * resume, GetCardBag fetches it again and overwrites both the text and the balance field. The
 * list's load-more callback, onLoadMore, is guarded by isReving and calls getInfoList, which
 * replaces the adapter's contents with one page and then turns load-more off. MyAdapter and
 * ViewHolder turn each RemainSumVo into a row, hiding fields that are empty.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.CardBagVo;
import com.renlario.childrenpalace.app.vo.RemainSumVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;
import com.renlario.childrenpalace.app.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 账户余额
 */
public class RemainMoneyActivity extends BaseActivity implements IXListViewListener {
	/**
	 * Taken from the application in initData; its user id is the only parameter that identifies
	 * the account in both requests.
	 */
	private UserInfoVo userInfoVo;
	private PeibanApplication application;
	@ViewInject(id = R.id.remainmoney)
	private TextView tvBalance;
	/**
	 * Holds the balance text currently shown; it is passed on to RemainSumActivity, so it carries
	 * the latest value GetCardBag received.
	 */
	private String balance;

	@ViewInject(id = R.id.detail)
	private RelativeLayout detail;

	@ViewInject(id = R.id.recharge)
	private RelativeLayout recharge;

	@ViewInject(id = R.id.withdraw)
	private RelativeLayout withDraw;

	@ViewInject(id = R.id.xlist)
	private XListView listView;

	/**
	 * Set while a history request is in flight so that repeated load-more events do not send
	 * duplicates. onLoadMore sets it before a request and the success and failure callbacks clear it.
	 */
	private boolean isReving = false;
	/**
	 * getInfoList resets this to 0 before every request, so the offset sent is always "0" and the
	 * count is always "5".
	 */
	private int startRecord = 0;
	private int pageSize = 5;

	/**
	 * Replaced, not appended to, by each parsed page; the adapter keeps its own list.
	 */
	private List<RemainSumVo> RemainSumVos = new ArrayList<RemainSumVo>();
	private MyAdapter listAdapter;

	private String TAG = "RemainMoneyActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remainmoney_layout);
		// The cast assumes the caller stored a String under "data"; any other Serializable type
		// throws ClassCastException here.
		balance = (String) this.getIntent().getSerializableExtra("data");
		tvBalance.setText(balance);
		// initData must run before onResume, because both requests made there read userInfoVo,
		// which it sets.
		initData();
		addListener();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("账户余额");
	}

	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		listView.setXListViewListener(this);
		// Load-more starts enabled but is switched off after the first response that carries data,
		// or after one whose data is empty. After a flagged error it stays on, so another
		// load-more can retry.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);

	}

	private void addListener() {

		// 明细直接跳转
		detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RemainMoneyActivity.this, RemainSumActivity.class);
				intent.putExtra("data", balance);
				startActivity(intent);
			}
		});

		// 充值
		recharge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemainMoneyActivity.this, MeTopupActivity.class);
				startActivity(intent);
			}
		});

		// 提现
		withDraw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showToast("此功能暂未开放!");
			}
		});

	}

	@Override
	protected void onResume() {
		// The history load and the balance request both start here, and each runs again every time
		// the screen returns to the foreground.
		listView.startLoadMore();
		GetCardBag();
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
		// A second load-more event while a request is pending is dropped instead of sending a
		// duplicate.
		if (isReving) {
			return;
		}
		isReving = true;
		getInfoList();
	}

	/**
	 * Both loading indicators are reset together, even though refresh is disabled in initData.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Six TextViews are looked up once per inflated row, and the holder is stored as the row's tag
	 * so recycled rows can skip the lookups.
	 */
	static class ViewHolder {
		public TextView remian_time;
		public TextView remian_type_name;
		public TextView remian_change_num;
		public TextView reamin_top_up_method;
		public TextView remian_serial_number;
		public TextView reamin_card_no;

		public static ViewHolder getInstance(View view) {

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.remian_time = (TextView) view.findViewById(R.id.remian_time);
			viewHolder.remian_type_name = (TextView) view.findViewById(R.id.remian_type_name);
			viewHolder.remian_change_num = (TextView) view.findViewById(R.id.remian_change_num);
			viewHolder.reamin_top_up_method = (TextView) view.findViewById(R.id.reamin_top_up_method);
			viewHolder.remian_serial_number = (TextView) view.findViewById(R.id.remian_serial_number);
			viewHolder.reamin_card_no = (TextView) view.findViewById(R.id.reamin_card_no);

			return viewHolder;
		}
	}

	private void getInfoList() {

		ClientAjaxCallback ajaxCallback = new ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// The flag is cleared before anything that could throw, so an exception while
					// parsing cannot block every later load.
					isReving = false;
					stopLoad();
					if (!ErrorCode.isError(RemainMoneyActivity.this, t)) {
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							// The adapter is cleared and refilled with only this page, and loading
							// more is then disabled. The list therefore shows one page of at most
							// pageSize (5) records, fetched from offset 0, so each resume reloads
							// the newest records.
							RemainSumVos = JSON.parseArray(data, RemainSumVo.class);
							Log.v(TAG, data);
							listView.setPullLoadEnable(false);
							listAdapter.removeAll();
							listAdapter.addList(RemainSumVos);
							listAdapter.notifyDataSetChanged();
						} else {
							// An empty page also turns load-more off but leaves the rows already
							// shown.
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
		BusinessApi businessApi = new BusinessApi();
		startRecord = 0;
		businessApi.remainSumChnHisAction(this, userInfoVo.getUserId(), startRecord + "", pageSize + "", ajaxCallback);

	}

	/**
	 * 获取账户余额
	 * 
	 */
	private void GetCardBag() {
		// On a successful response with data, remainSum from the parsed CardBagVo becomes both the
		// shown text and the balance field. On an error or empty data, the earlier value stays.
		BusinessApi businessApi = new BusinessApi();
		businessApi.myCardBagAction(this, userInfoVo.getUserId(), new ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {

				super.onSuccess(t);
				getWaitDialog().cancel();
				Log.e(TAG, t + "");
				if (!ErrorCode.isError(RemainMoneyActivity.this, t)) {
					String data = ErrorCode.getData(RemainMoneyActivity.this, t);
					if (!TextUtils.isEmpty(data)) {
						CardBagVo vo = JSON.parseObject(data, CardBagVo.class);
						balance = vo.getRemainSum();
						tvBalance.setText(balance);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
			}

		});
	}

	/**
	 * Holds the rows shown in the list. addList appends a non-null list and notifies, and
	 * getInfoList calls removeAll first so each response replaces the rows.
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
			// Unlike addList, this appends without notifying, so the caller must call
			// notifyDataSetChanged.
			lists.add(t);
		}

		@Override
		public RemainSumVo getItem(int position) {
			return (RemainSumVo) super.getItem(position);
		}

		public List<RemainSumVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				// A row is inflated only when no recycled view is offered; recycled rows reuse the
				// holder stored in their tag.
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.remain_item_layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			// A binding error is printed and the row is still returned, possibly showing text left
			// over from a recycled row.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Every field except time is hidden with GONE when empty, so recycled rows never show a
		 * value from an earlier item. The time field stays visible with empty text.
		 */
		private void bindView(ViewHolder viewHolder, int position, View convertView) {

			RemainSumVo remainSumVo = getItem(position);
			String tempString;
			tempString = remainSumVo.getTime();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.remian_time.setText(tempString);
			} else {
				viewHolder.remian_time.setText("");
			}
			tempString = remainSumVo.getTypeName();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.remian_type_name.setText(tempString);
				viewHolder.remian_type_name.setVisibility(View.VISIBLE);
			} else {
				viewHolder.remian_type_name.setText("");
				viewHolder.remian_type_name.setVisibility(View.GONE);
			}

			tempString = remainSumVo.getChangeNum();
			if (!TextUtils.isEmpty(tempString)) {
				// The sign picks the colour: "+50.00" is shown in red, and "-20.00" or any
				// unsigned value in blue_bg.
				if (tempString.startsWith("+")) {
					viewHolder.remian_change_num.setTextColor(getResources().getColor(R.color.red));
				} else {
					viewHolder.remian_change_num.setTextColor(getResources().getColor(R.color.blue_bg));
				}

				viewHolder.remian_change_num.setText(tempString);
				viewHolder.remian_change_num.setVisibility(View.VISIBLE);
			} else {
				viewHolder.remian_change_num.setVisibility(View.GONE);
			}
			tempString = remainSumVo.getSerialNumber();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.remian_serial_number.setText(tempString);
				viewHolder.remian_serial_number.setVisibility(View.VISIBLE);
			} else {
				viewHolder.remian_serial_number.setText("");
				viewHolder.remian_serial_number.setVisibility(View.GONE);
			}

			tempString = remainSumVo.getTopUpMethod();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.reamin_top_up_method.setText(tempString);
				viewHolder.reamin_top_up_method.setVisibility(View.VISIBLE);
			} else {
				viewHolder.reamin_top_up_method.setText("");
				viewHolder.reamin_top_up_method.setVisibility(View.GONE);
			}
			tempString = remainSumVo.getCardNo();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.reamin_card_no.setText(tempString);
				viewHolder.reamin_card_no.setVisibility(View.VISIBLE);
			} else {
				viewHolder.reamin_card_no.setText("");
				viewHolder.reamin_card_no.setVisibility(View.GONE);
			}
		}

	}

}
