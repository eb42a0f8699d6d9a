/*
 * Shows the user's friends in a list with a letter side bar for quick jumps, under a header that
 * offers two ways to invite: sharing to Wechat or opening the group invite screen. The room id,
 * share URL and title come from the intent and go into every invite path. GetFriendList fetches
 * the whole friend list in one request, and AddFriendList replaces the adapter contents and
 * rebuilds the letter-to-position map that the side bar uses. Tapping a friend opens a chat with
 * prepared invite text. The title-right button sends an invitation to the checked friends. Any
 * child screen that returns RESULT_OK for REQUEST_CODE closes this activity too.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.PingYinUtil;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.op.ui.ChatActivity;
import com.renlario.childrenpalace.app.vo.FriendInfoVo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.SideBar;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class InvestFriendActivity extends ShareBaseActivity implements
		XListView.IXListViewListener, PlatformActionListener, Handler.Callback {

	public static String TEST_IMAGE;
	private static final String FILE_NAME = "/share_xddpic.jpg";
	
	@ViewInject(id = R.id.xlist)
	private XListView listView;
	@ViewInject(id = R.id.sidebar_alaph)
	private SideBar alaph_sideBar;
	@ViewInject(id = R.id.txtvw_alaph)
	private TextView alaph_textView;

	private FinalBitmap finalBitmap;

	@ViewInject(id = R.id.headlayout)
	private LinearLayout headLayout;

	private MyAdapter adapter;// 适配器
	private PeibanApplication application;
	private UserInfoVo  userInfoVo;
	/**
	 * Letters shown in the side bar. "*" comes first and groups names whose first spell is empty
	 * or "@".
	 */
	public static String[] strings = { "*", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	/**
	 * Maps a group letter to the position of that letter's first friend in the adapter data.
	 * Rebuilt on every load.
	 */
	private HashMap<String, Integer> alaphIndex = new HashMap<String, Integer>();// 快速索引

	@ViewInject(id = R.id.name)
	private EditText name;

	private int changeNum = 0;
	private LinearLayout investWei;
	private LinearLayout investGroup;
	private String roomId;
	private String shareUrl;
	private String title;
	/**
	 * Used for both the group invite screen and the chat screen, so a RESULT_OK from either one
	 * finishes this activity.
	 */
	public static final int REQUEST_CODE=16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_homecreate_layout);
		super.baseInit();
		// If a cast fails, the exception is swallowed and the remaining fields stay null.
		try {
			roomId=(String) getIntent().getSerializableExtra("roomId");
			shareUrl=(String) getIntent().getSerializableExtra("shareUrl");
			title=(String) getIntent().getSerializableExtra("title");
		} catch (Exception e) {

		}

		// The header view is added in BindView, before initData sets the adapter, which older
		// ListView versions require.
		BindView();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("邀请好友");
	}

	private void BindView() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The activity's own head layout is hidden. The invite options sit in the list's header
		// view instead.
		headLayout.setVisibility(View.GONE);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.invest_fridends_head, null);
		investWei=(LinearLayout) headView.findViewById(R.id.invest_weixin);
		investGroup=(LinearLayout) headView.findViewById(R.id.invest_group);
		listView.addHeaderView(headView);
	}

	private void initData() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// 设置快速索引
		alaph_sideBar.SetB(strings);// 索引表
		listView.startLoadMore();
	}
	
	private void addLisener(){
		//注册 自定义快速索引条onTouch事件
		alaph_sideBar.setTextDialog(alaph_textView);
		alaph_sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// An index of -1 means no friend starts with that letter, so the list does
						// not move.
						int index = getAlaphIndex(s);
						if (index != -1) {
							// The position is an index into the friend data, so the list's header
							// rows are added to reach the matching row.
							listView.setSelection(index + listView.getHeaderViewsCount());
						}
					}
				});
		
		investWei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shares the title and share URL through the inherited Wechat share helper.
				ShareToWechat(Wechat.NAME, 4, title, "", "", shareUrl);
			}
		});
		investGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent(InvestFriendActivity.this,
							InvestGroupActivity.class);
					intent.putExtra("roomId", roomId);
					intent.putExtra("shareUrl", shareUrl);
					intent.putExtra("title", title);
					// Passes the same room, URL and title on. A RESULT_OK coming back closes this
					// screen in onActivityResult.
					startActivityForResult(intent, REQUEST_CODE);
			}
		});
		
	}
	
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// Builds a comma-separated id list from the checked friends, e.g. 11 and 42 give "11,42".
		// With none checked it stays null, and CreateGroup shows a toast.
		String ids=null;
		for (FriendInfoVo vo:adapter.getLists()) {
			
			if(vo.getIscheck()){
				if(TextUtils.isEmpty(ids)){
					ids=vo.getUserId();
				}else {
					ids=ids+","+vo.getUserId();
				}
			}
		}
		CreateGroup(ids);

	}

	// 发送广播通知刷新会话列表
	private void notifySessionList() {
		Intent intent = new Intent("com.renlario.childrenpalace.action.ACTION_REFRESH_SESSION");
		sendBroadcast(intent);
	}

	private int getAlaphIndex(String s) {
		if (alaphIndex != null && alaphIndex.containsKey(s)) {
			return alaphIndex.get(s);
		} else
			return -1;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 添加数据到ListView上去
	private void AddFriendList(List<FriendInfoVo> vos) {
		// Clears both the rows and the index before adding, so each load replaces the list instead
		// of appending to it.
		adapter.removeAll();
		alaphIndex.clear();
		adapter.addList(vos);
		if (vos != null) {
			int len = vos.size();
			for (int i = 0; i < len; i++) {
				FriendInfoVo vo = vos.get(i);
				// The group letter is the first character of the name's first spell. An empty
				// result or "@" becomes "*".
				String catalog = PingYinUtil.converterToFirstSpell(vo
						.getNickName());
				if (TextUtils.isEmpty(catalog) || catalog.equals("@"))
					catalog = "*";
				else
					catalog = catalog.substring(0, 1);
				// Only the first position per letter is kept, so a jump lands on the first friend
				// of that group.
				if (!alaphIndex.containsKey(catalog))
					alaphIndex.put(catalog, i);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more both fetch the full list again.
		GetFriendList();
	}

	@Override
	public void onLoadMore() {
		GetFriendList();
	}

	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	// 从服务器获取好友列表
	private void GetFriendList() {
		BusinessApi api = new BusinessApi();
		api.getFriendListAction(this, userInfoVo.getUserId(), "", "", "0",
				"1000", new PanLvApi.ClientAjaxCallback() {
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							// Loading indicators stop first, so they also stop on error responses
							// and parse failures.
							stopLoad();
							if (ErrorCode.isError(
									InvestFriendActivity.this, t)) {
								return;
							}
							String data = ErrorCode.getData(null, t);
							if (!TextUtils.isEmpty(data)) {
								List<FriendInfoVo> listVos = JSON.parseArray(
										data, FriendInfoVo.class);
								// Pull-to-load is turned off after any successful answer, because
								// one request returns the whole list.
								listView.setPullLoadEnable(false);
								AddFriendList(listVos);
							} else {
								listView.setPullLoadEnable(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						stopLoad();
					}
				});
	}
	
	
	private void CreateGroup(String ids) {
		if(ids==null){
			showToast("请选择好友！");
			return;
		}
		BusinessApi api = new BusinessApi();
		api.inviteFriendAction(this, userInfoVo.getUserId(), ids, roomId, new PanLvApi.ClientAjaxCallback(){
			// The wait dialog cannot be closed by an outside touch. Both success and failure
			// dismiss it.
			public void onStart() {
				super.onStart();
    			getWaitDialog().setMessage("发送邀请中,请稍候...");
    			getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			
			public void onSuccess(String t) {
			super.onSuccess(t);
			getWaitDialog().dismiss();
			if (ErrorCode.isError(
			InvestFriendActivity.this, t)) {
			return;
			}
			showToast("邀请好友发送成功");
			// After a successful invitation the activity closes. On an error response it stays
			// open.
			finish();
			}
			
			public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			getWaitDialog().dismiss();
			showToast("邀请失败,请稍候再试");
			}
			});
	}
	
	
	
	
	/**
	 * Backed by the base adapter's lists field. addList appends and notifies the list, while
	 * addObject appends without notifying.
	 */
	class MyAdapter extends ObjectBaseAdapter<FriendInfoVo> {

		public void addList(List<FriendInfoVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				this.notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(FriendInfoVo t) {
			lists.add(t);
		}

		@Override
		public FriendInfoVo getItem(int position) {
			return (FriendInfoVo) super.getItem(position);
		}

		public List<FriendInfoVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			final FriendInfoVo vo = getItem(position);
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.friend_list_item, parent, false);
				viewHolder = ViewHolder.getInstance(convertView);
				viewHolder.checkbox.setTag(vo);
				convertView.setTag(viewHolder);
			}
			viewHolder.checkbox.setVisibility(View.GONE);
			try {
				// Binding errors are caught, so the row view is still returned.
				bindView(viewHolder, position, convertView,vo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position, View convertView,final FriendInfoVo vo) {

			// On a check change, the flag is written to the friend stored in the checkbox tag,
			// which titleRightButtonOnClick reads.
			viewHolder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							FriendInfoVo person = (FriendInfoVo) buttonView
									.getTag();
							person.setIscheck(isChecked);
						}
					});
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chat opens with the invite text followed directly by the share URL.
					String shareString = "一起参加\"" + title + "\"活动吧"+shareUrl;
					MyFriendsVo myFriendsVo = new MyFriendsVo();
					myFriendsVo.setUserId(vo.getUserId());
					myFriendsVo.setImgUrl(vo.getImgUrl());
					myFriendsVo.setNickName(vo.getNickName());
					Intent intent = new Intent(InvestFriendActivity.this,
							ChatActivity.class);
					intent.putExtra("urlString", shareString);
					intent.putExtra("myFriendsVo", myFriendsVo);
					startActivityForResult(intent, REQUEST_CODE);
				}
			});
			viewHolder.checkbox.setSelected(vo.getIscheck());
			String nickName = vo.getNickName();
			String catalog = PingYinUtil.converterToFirstSpell(nickName);
			if (TextUtils.isEmpty(catalog) || catalog.equals("@"))
				catalog = "*";
			else
				catalog = catalog.substring(0, 1);
			// A group letter header is shown only when a row's letter differs from the previous
			// row's, e.g. letters A, A, B show headers at positions 0 and 2.
			if (position == 0) {// 最上面的Item显示catalog
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(catalog);
			} else {
				String lastCatalog = PingYinUtil
						.converterToFirstSpell(getItem(position - 1)
								.getNickName());
				// Like the current row, the previous name's "@" is mapped to "*", so such rows
				// share one header.
				if (TextUtils.isEmpty(lastCatalog) || lastCatalog.equals("@"))
					lastCatalog = "*";
				else
					lastCatalog = lastCatalog.substring(0, 1);
				if (catalog.equals(lastCatalog)) {
					viewHolder.catalog.setVisibility(View.GONE);
				} else {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText(catalog);
				}
			}
			viewHolder.nickName.setText(nickName);
			String tempString = vo.getImgUrl();
			// The head image loads asynchronously, with the default head drawable shown until it
			// arrives.
			finalBitmap.displayEx(viewHolder.headimage,
					tempString, R.drawable.default_head);
		}
	}

	/**
	 * Caches a friend row's views. It is stored in the row's tag for reuse.
	 */
	static class ViewHolder {
		public TextView catalog;
		public CheckBox checkbox;
		public ImageView headimage;
		public TextView nickName;
		public LinearLayout layout;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			viewHolder.headimage = (ImageView) view
					.findViewById(R.id.headimage);
			viewHolder.nickName = (TextView) view.findViewById(R.id.nickName);
			viewHolder.layout=(LinearLayout) view.findViewById(R.id.layout);
			return viewHolder;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result from another request code, or a cancelled child, leaves this screen open.
		if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE) {
			finish();
		}
	}
}
