package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.widget.XListView;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 活动讨论组：按页列出活动群("roomId")的聊天记录(play/chatList)
 */
public class PlayGroupActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(id = R.id.listView)
	private XListView listView;

	private String roomId;
	private FinalBitmap finalBitmap;
	private ChatAdapter adapter;
	private int pageCount = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);
		super.baseInit();
		roomId = getIntent().getStringExtra("roomId");
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.startLoadMore();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("讨论组");
	}

	@Override
	public void onRefresh() {
		adapter.removeAll();
		listView.setPullLoadEnable(true);
		getChatList();
	}

	@Override
	public void onLoadMore() {
		getChatList();
	}

	private void getChatList() {
		new BusinessApi().chatListAction(this, getUserInfoVo().getUserId(), roomId, adapter.getCount() + "",
				pageCount + "", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						listView.stopLoadMore();
						listView.stopRefresh();
						if (!ErrorCode.isError(PlayGroupActivity.this, t)) {
							String data = ErrorCode.getData(null, t);
							int size = 0;
							if (!TextUtils.isEmpty(data)) {
								for (Object o : JSON.parseArray(data)) {
									adapter.addObject((JSONObject) o);
									size++;
								}
								adapter.notifyDataSetChanged();
							}
							if (size < pageCount) {
								listView.setPullLoadEnable(false);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						listView.stopLoadMore();
						listView.stopRefresh();
					}
				});
	}

	class ChatAdapter extends ObjectBaseAdapter<JSONObject> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.find_messageboardlist_item, null);
			}
			JSONObject item = getItem(position);
			finalBitmap.displayEx((ImageView) convertView.findViewById(R.id.head), item.getString("headUrl"),
					R.drawable.default_head);
			((TextView) convertView.findViewById(R.id.name)).setText(item.getString("nickName"));
			((TextView) convertView.findViewById(R.id.content)).setText(item.getString("content"));
			((TextView) convertView.findViewById(R.id.time)).setText(item.getString("publishTime"));
			return convertView;
		}
	}
}
