/*
 * Shows the user's bean count, passed in the data extra, in a list header with help, earn and
 * spend links. Below it is a paged list of bean records loaded only by load-more. Each request
 * sends the adapter's current count as offset and pageCount as size. The response supplies both
 * the records and the link URLs, so the links do nothing until the first page arrives. isReving
 * prevents overlapping requests, and load-more is switched off once a short or empty page comes
 * back.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.BeansVo;
import com.renlario.childrenpalace.app.vo.CardBeansVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的益豆：卡包传来的益豆数，帮助、赚取、消费三个说明页，以及分页的益豆记录
 */
public class CardBeansActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(id = R.id.xlist)
	private XListView listView;

	private TextView beansNum;
	private CardBeansVo cardBeansVo;
	private MyAdapter listAdapter;
	/**
	 * True while a page request is in flight; cleared in both the success and failure callbacks.
	 */
	private boolean isReving = false;
	/**
	 * Page size, and also the threshold for detecting the last page.
	 */
	private int pageCount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_beans_layout);
		super.baseInit();
		initData();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("我的益豆");
	}

	private void initData() {
		View head = LayoutInflater.from(this).inflate(R.layout.card_beans_head_layout, null);
		beansNum = (TextView) head.findViewById(R.id.beans_num);
		String data = getIntent().getStringExtra("data");
		beansNum.setText(TextUtils.isEmpty(data) ? "0" : data);
		head.findViewById(R.id.beans_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cardBeansVo is null until the first page loads, and openPage ignores null or
				// empty URLs, so early taps do nothing.
				openPage(cardBeansVo == null ? null : cardBeansVo.getHelpUrl(), "益豆帮助");
			}
		});
		head.findViewById(R.id.bring_beans).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPage(cardBeansVo == null ? null : cardBeansVo.getGainUrl(), "赚取益豆");
			}
		});
		head.findViewById(R.id.cost_beans).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPage(cardBeansVo == null ? null : cardBeansVo.getConsumeUrl(), "消费益豆");
			}
		});
		// The header is added before setAdapter, since ListView on older Android versions rejects
		// addHeaderView once an adapter is set.
		listView.addHeaderView(head);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// Starts loading the first page right away; onRefresh stays empty because pull-to-refresh
		// is disabled.
		listView.startLoadMore();
	}

	private void openPage(String url, String title) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(this, MyWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (!isReving) {
			getBeansList();
		}
	}

	private void getBeansList() {
		isReving = true;
		BusinessApi api = new BusinessApi();
		// The offset is the number of records already shown. After two full pages of 10, the third
		// request asks from 20 for 10 more.
		api.beansHisRecordAction(this, getUserInfoVo().getUserId(), listAdapter.getCount() + "",
				pageCount + "", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						isReving = false;
						listView.stopLoadMore();
						// When isError reports an error, nothing is added and load-more stays
						// enabled.
						if (!ErrorCode.isError(CardBeansActivity.this, t)) {
							String data = ErrorCode.getData(null, t);
							if (!TextUtils.isEmpty(data)) {
								// Each page replaces cardBeansVo, so the link URLs follow the
								// latest response.
								cardBeansVo = JSON.parseObject(data, CardBeansVo.class);
								List<BeansVo> list = cardBeansVo.getRecordList();
								// 不足一页即为最后一页
								if (list == null || list.size() < pageCount) {
									listView.setPullLoadEnable(false);
								}
								// Appended even on the last page. For example, 7 records (fewer
								// than 10) switch load-more off and are still added.
								listAdapter.addList(list);
							} else {
								// An empty data field also ends paging.
								listView.setPullLoadEnable(false);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// Load-more stays enabled after a failure, so pulling up again retries the
						// same offset.
						isReving = false;
						listView.stopLoadMore();
					}
				});
	}

	class MyAdapter extends ObjectBaseAdapter<BeansVo> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CardBeansActivity.this).inflate(
						R.layout.card_beans_item_layout, null);
			}
			// position counts records only; ListView keeps the header outside this adapter's
			// positions.
			BeansVo beansVo = getItem(position);
			((TextView) convertView.findViewById(R.id.beans_item_title)).setText(beansVo.getMemo());
			((TextView) convertView.findViewById(R.id.beans_item_time)).setText(beansVo.getTime());
			((TextView) convertView.findViewById(R.id.beans_item_number)).setText(beansVo.getNum());
			return convertView;
		}
	}
}
