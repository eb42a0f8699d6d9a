/*
 * Runs in one of two modes chosen by the "groupVo" extra. Without it, the screen lists the user's
 * groups and the add button creates a group; with it, the screen shows that group's message board,
 * the add button posts a message and the right title button opens the group info. One XListView
 * and one ListAdapter serve both modes; groupVo selects the layouts, the JSON keys and the
 * request. Pull-to-refresh and load-more drive getList. Child screens report back through
 * onActivityResult by request code.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.renlario.childrenpalace.app.vo.HomeGroupInitVo;
import com.renlario.childrenpalace.app.vo.HomeGroupVo;
import com.renlario.childrenpalace.app.widget.XListView;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 家庭组：不带 "groupVo" 打开时列出我的家庭组(home/list)，可创建新组；
 * 带 "groupVo" 打开时是该组的页面：组信息(home/init)和留言板(home/messageList)；
 * 另带 "urlString"（InvestGroupActivity 的活动邀请）时先把它发到留言板
 */
public class FindHomeGroupActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Request codes that onActivityResult uses to tell apart the create-group, group-info and
	 * new-message screens.
	 */
	public static final int CREATE_CODE = 21;
	public static final int INFO_CODE = 22;
	public static final int MESSAGE_CODE = 23;

	private XListView listView;
	@ViewInject(id = R.id.add)
	private Button add;
	@ViewInject(id = R.id.state)
	private TextView state;

	private HomeGroupVo groupVo;
	private HomeGroupInitVo groupInitVo;
	private FinalBitmap finalBitmap;
	private ListAdapter adapter;
	private String userId;
	/**
	 * Page size for message-board requests. A page shorter than this ends paging.
	 */
	private int pageCount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupVo = (HomeGroupVo) getIntent().getSerializableExtra("groupVo");
		setContentView(groupVo == null ? R.layout.find_homelist_layout : R.layout.find_home_group_layout);
		super.baseInit();
		// The list view id differs between the two layouts.
		listView = (XListView) findViewById(groupVo == null ? R.id.xlist : R.id.messageboardlist);
		userId = getUserInfoVo().getUserId();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupVo == null) {
					startActivityForResult(new Intent(FindHomeGroupActivity.this, FindHomeCreateActivity.class), CREATE_CODE);
				} else {
					Intent intent = new Intent(FindHomeGroupActivity.this, FindHomeCreateMessageBoardActivity.class);
					intent.putExtra("id", groupVo.getId());
					startActivityForResult(intent, MESSAGE_CODE);
				}
			}
		});
		if (groupVo == null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 列表第 0 行是下拉刷新的头
					JSONObject item = adapter.getItem(position - 1);
					// Opens this same activity in group mode. When that page returns RESULT_OK,
					// groupVo is null here, so onActivityResult falls through to onRefresh.
					Intent intent = new Intent(FindHomeGroupActivity.this, FindHomeGroupActivity.class);
					intent.putExtra("groupVo", JSON.toJavaObject(item, HomeGroupVo.class));
					startActivityForResult(intent, INFO_CODE);
				}
			});
		} else {
			// Group info is requested at start so that the "组信息" button usually has data.
			getGroupInit();
		}
		// With an invitation, the first load waits until the post finishes, whether it succeeds or
		// fails, so the new message can appear in the first page.
		if (groupVo != null && !TextUtils.isEmpty(getIntent().getStringExtra("urlString"))) {
			pubInvitation(getIntent().getStringExtra("urlString"));
		} else {
			listView.startLoadMore();
		}
	}

	/**
	 * 邀请组员的文字（"urlString"）发到本组留言板，发出后以 RESULT_OK 返回，再载入留言
	 */
	private void pubInvitation(String invitation) {
		new BusinessApi().CreateGroupMessageBoardAction(this, userId, groupVo.getId(), invitation, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(FindHomeGroupActivity.this, t)) {
					showToast("邀请好友发送成功");
					// RESULT_OK is set only when the post succeeds.
					setResult(RESULT_OK);
				}
				listView.startLoadMore();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				listView.startLoadMore();
			}
		});
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		if (groupVo == null) {
			SetTitleName("家庭组");
		} else {
			SetTitleName(groupVo.getName());
			setTitleRightButton("组信息");
		}
	}

	/**
	 * 组信息取到后才能打开组信息界面
	 */
	@Override
	protected void titleRightButtonOnClick() {
		// Before the info has loaded, a tap only requests it again; the user must tap a second
		// time.
		if (groupInitVo == null) {
			getGroupInit();
			return;
		}
		Intent intent = new Intent(this, FindHomeGroupInfoActivity.class);
		intent.putExtra("groupVo", groupVo);
		intent.putExtra("groupInitVo", groupInitVo);
		startActivityForResult(intent, INFO_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// The group-info result is consumed here. Other results, such as CREATE_CODE in list mode
		// or MESSAGE_CODE in group mode, reach onRefresh.
		if (groupVo != null && requestCode == INFO_CODE && data != null) {
			// tag "1"：已解散或已退出本组；"0"：组信息已修改
			if ("1".equals(data.getStringExtra("tag"))) {
				setResult(RESULT_OK);
				finish();
				return;
			}
			// The info screen is expected to return both objects; a null groupVo would throw on
			// the next line.
			groupVo = (HomeGroupVo) data.getSerializableExtra("groupVo");
			groupInitVo = (HomeGroupInitVo) data.getSerializableExtra("groupInitVo");
			SetTitleName(groupVo.getName());
			state.setText(groupVo.getDesc());
			return;
		}
		onRefresh();
	}

	@Override
	public void onRefresh() {
		adapter.removeAll();
		// Paging is switched back on because the last short page turned it off.
		listView.setPullLoadEnable(true);
		getList();
	}

	@Override
	public void onLoadMore() {
		getList();
	}

	private void getGroupInit() {
		// "0" and "1000" sit in the same argument positions where getList passes the offset and
		// the page size.
		new BusinessApi().GetHomeGroupInitAction(this, userId, groupVo.getRoomId(), groupVo.getId(), "0", "1000",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!ErrorCode.isError(FindHomeGroupActivity.this, t)) {
							groupInitVo = JSON.parseObject(ErrorCode.getData(null, t), HomeGroupInitVo.class);
							// The description shown comes from groupVo, not from the fetched init
							// data.
							state.setText(groupVo.getDesc());
						}
					}
				});
	}

	/**
	 * 列表模式取全部家庭组，组页面按页取留言
	 */
	private void getList() {
		PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Both indicators stop whatever the response holds.
				listView.stopLoadMore();
				listView.stopRefresh();
				if (!ErrorCode.isError(FindHomeGroupActivity.this, t)) {
					String data = ErrorCode.getData(null, t);
					int size = 0;
					if (!TextUtils.isEmpty(data)) {
						// Rows are added one at a time, and a single notify follows the loop.
						for (Object o : JSON.parseArray(data)) {
							adapter.addObject((JSONObject) o);
							size++;
						}
						adapter.notifyDataSetChanged();
					}
					// List mode fetches everything in one call, so paging always stops after it.
					// In group mode a page of 7 rows is fewer than 10 and also stops it.
					if (groupVo == null || size < pageCount) {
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
		};
		BusinessApi api = new BusinessApi();
		if (groupVo == null) {
			api.GetHomeListAction(this, userId, "0", "1000", callBack);
		} else {
			// The offset is the number of rows already loaded; after two full pages it is "20".
			api.GetGroupMessageBoardAction(this, userId, groupVo.getId(), adapter.getCount() + "", pageCount + "", callBack);
		}
	}

	class ListAdapter extends ObjectBaseAdapter<JSONObject> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are safe because groupVo never switches between null and non-null
			// within one instance.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						groupVo == null ? R.layout.find_homelist_item : R.layout.find_messageboardlist_item, null);
			}
			JSONObject item = getItem(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.head);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			if (groupVo == null) {
				// Group rows read "imgUrl", "name" and "desc", while message rows read "headUrl",
				// "nickName", "content" and "publishTime".
				finalBitmap.displayEx(head, item.getString("imgUrl"), R.drawable.default_head);
				name.setText(item.getString("name"));
				((TextView) convertView.findViewById(R.id.groupbrief)).setText(item.getString("desc"));
			} else {
				finalBitmap.displayEx(head, item.getString("headUrl"), R.drawable.default_head);
				name.setText(item.getString("nickName"));
				((TextView) convertView.findViewById(R.id.content)).setText(item.getString("content"));
				((TextView) convertView.findViewById(R.id.time)).setText(item.getString("publishTime"));
			}
			return convertView;
		}
	}
}
