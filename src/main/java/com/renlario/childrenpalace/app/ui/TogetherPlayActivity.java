/*
 * Shows a searchable, paged list of group play activities for the user's current area. Rows are
 * fetched six at a time as the list is pulled up. onCreate runs initData, which makes this
 * activity the list's load-more listener, starts the first load and registers a login-finish
 * receiver. onLoadMore lets only one request run at a time. getInfoList uses the adapter's row
 * count as the offset, appends each parsed page, and stops further loading when a page is short or
 * empty. Creating, inviting and opening a detail need a logged-in user; otherwise a logout
 * broadcast is sent and the login screen opens.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.PlayListVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class TogetherPlayActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	@ViewInject(id = R.id.title_back)
	private ImageView titleBack;
	@ViewInject(id = R.id.remian_belance)
	private TextView tvBalance;
	@ViewInject(id = R.id.title_right2)
	private ImageView titleCreate; // 创建玩法
	@ViewInject(id = R.id.title_right)
	private ImageView titleLink;
	@ViewInject(id = R.id.xlist)
	private XListView listView;
	private MyAdapter listAdapter;
	/**
	 * True while a list request is in flight. onLoadMore sets it and both the success and failure
	 * callbacks clear it, so load-more events during a request are ignored.
	 */
	private boolean isReving = false;
	/**
	 * Offset sent to the server, recomputed from the adapter's row count before each request;
	 * after two full pages of 6 it is 12.
	 */
	private int startRecord = 0;
	/**
	 * A page with fewer rows than this marks the end of the list.
	 */
	private int pageSize = 6;
	/**
	 * Replaced by each parsed page rather than accumulated; the adapter holds every row shown.
	 */
	private List<PlayListVo> PlayListVos = new ArrayList<PlayListVo>();
	private String TAG = "TogetherPlayActivity";
	private MapVo curMapVo;
	private UserInfoVo userInfoVo;
	private FinalBitmap finalBitmap;
	/**
	 * Identifies the return from CreateActivity in onActivityResult.
	 */
	private static final int RESQUEST_CODE = 38;
	@ViewInject(id = R.id.title_search)
	private EditText titleSeatchEditText;
	/**
	 * Null means no search filter; empty strings are turned into null wherever this is set.
	 */
	private String searchVal;
	/**
	 * A value of "0" or an empty string is treated as not logged in.
	 */
	private String userId;
	private PeibanApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.together_play_layout);
		initData();
		addListener();
		super.baseInit();
	}

	private void addListener() {
		titleBack.setOnClickListener(this);
		titleCreate.setOnClickListener(this);
		titleLink.setOnClickListener(this);
		titleSeatchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView arg0, int action,
							KeyEvent arg2) {
						// Only the search action reloads. Clearing the adapter first makes the
						// next request start at offset 0, because getInfoList takes the offset
						// from the row count. Re-enabling pull load undoes an earlier end-of-list
						// state.
						if (action == EditorInfo.IME_ACTION_SEARCH) {
							searchVal = arg0.getText().toString();
							if (TextUtils.isEmpty(searchVal))
								searchVal = null;
							listView.setPullLoadEnable(true);
							listAdapter.removeAll();
							listView.startLoadMore();
						}
						// Returning false leaves the editor action unconsumed, so default handling
						// still runs.
						return false;
					}
				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the list is touch-scrolled or flung and resumed
				// when it settles. Notifying at idle rebinds the visible rows, so they request
				// their images again.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					finalBitmap.onResume();
					listAdapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					finalBitmap.onPause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					finalBitmap.onPause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Also re-run by the login receiver, which replaces the adapter and image loader with fresh
	 * ones.
	 */
	private void initData() {

		application = (PeibanApplication) getApplication();

		userInfoVo = application.getUserInfoVo();
		curMapVo = application.getCurMapVo();
		// Dereferences the stored user info, so the application must already hold one.
		userId = userInfoVo.getUserId();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// The list's load-more listener is this activity, so loading goes through onLoadMore and
		// its in-flight guard.
		listView.startLoadMore();
		listView.setOnItemClickListener(new onItemClickListener());

		// If reading the extra throws, the list is left unfiltered.
		try {
			searchVal = getIntent().getStringExtra("searchVal");
			if (TextUtils.isEmpty(searchVal))
				searchVal = null;
		} catch (Exception e) {
			searchVal = null;
		}

		// Paired with the unregister calls in onDestroy and in the receiver.
		registerRecevier();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRecevier();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Left empty because pull-to-refresh is disabled in initData.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (!isReving) {
			isReving = true;
			getInfoList();
		}
	}

	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	private void getInfoList() {

		PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The flag and the indicator are reset before the error check, so an error
				// response still allows another load.
				try {
					isReving = false;
					stopLoad();
					if (ErrorCode.isError(TogetherPlayActivity.this, t))
						return;

					// An empty payload means there are no more records, so pull loading is turned
					// off.
					String data = ErrorCode.getData(null, t);
					Logger.d(TAG, data);
					if (!TextUtils.isEmpty(data)) {
						PlayListVos = JSON.parseArray(data, PlayListVo.class);
						Log.v(TAG, data);
						// Example: at offset 12 the server returns 4 rows; 4 < 6, so no further
						// page is requested.
						if (PlayListVos.size() < pageSize)
							listView.setPullLoadEnable(false);
						listAdapter.addList(PlayListVos);
						listAdapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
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
		// The offset equals the rows already shown: 0 on the first load or after a search clears
		// the adapter.
		startRecord = listAdapter.getCount();
		// Offset and page size go as strings; searchVal may be null when there is no filter.
		api.playListAction(this, userInfoVo.getUserId(), curMapVo.getAreaCode(), startRecord
				+ "", pageSize + "", searchVal, callBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right2:// 新建
			// A user id of "0" or empty counts as logged out: a logout broadcast is sent and
			// Login2Activity opens with tag "2".
			if (userId.equals("0") || TextUtils.isEmpty(userId)) {
				// 登陆
				Intent intent3 = new Intent();
				intent3.setAction("intent.action.childrenpalace.ACTION_LOGIN_OUT");
				sendBroadcast(intent3);
				Intent intent2 = new Intent(this, Login2Activity.class);
				intent2.putExtra("tag", "2");
				startActivity(intent2);
				break;
			} else {
				Intent intent = new Intent(this, CreateActivity.class);
				// The return is handled in onActivityResult through RESQUEST_CODE.
				startActivityForResult(intent, RESQUEST_CODE);
			}
			break;

		// Opening invitations needs the same login check as creating.
		case R.id.title_right:// 活动邀请
			if (userId.equals("0") || TextUtils.isEmpty(userId)) {
				// 登陆
				Intent intent3 = new Intent();
				intent3.setAction("intent.action.childrenpalace.ACTION_LOGIN_OUT");
				sendBroadcast(intent3);
				Intent intent2 = new Intent(this, Login2Activity.class);
				intent2.putExtra("tag", "2");
				startActivity(intent2);
				break;
			} else {
				Intent intent4 = new Intent(this, LinkActivity.class);
				startActivity(intent4);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from CreateActivity starts another load, whatever the result code. Rows are
		// not cleared, so results are appended at the current row count as offset.
		switch (requestCode) {
		case RESQUEST_CODE:
			listView.startLoadMore();
			listAdapter.notifyDataSetChanged();
			break;

		}
	}

	/**
	 * Stores rows in the inherited lists field that getCount and getItem read.
	 */
	class MyAdapter extends ObjectBaseAdapter<PlayListVo> {

		@Override
		public void addList(List<PlayListVo> list) {
			// A null page is ignored; otherwise rows are appended and the list is notified.
			if (list != null) {
				getLists().addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(PlayListVo item) {
			// Does not notify the list; callers must do that.
			lists.add(item);
		}

		public PlayListVo getItem(int position) {
			return (PlayListVo) super.getItem(position);
		}

		public List<PlayListVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows carry their holder in the tag, so child views are not looked up again.
			if (convertView != null) { // 非首次加载时 直接重用view
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.together_play_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			// If binding throws, the error is printed and the row is still returned, possibly with
			// the previous item's content.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position,
				View convertView) {

			// Each missing field is set to an empty text so a recycled row never keeps the
			// previous item's values.
			PlayListVo playListVo = getItem(position);
			String tempString;
			tempString = playListVo.getAddress();
			if (!TextUtils.isEmpty(tempString))
				viewHolder.play_address.setText(tempString);
			else
				viewHolder.play_address.setText("");

			tempString = playListVo.getImgUrl();
			finalBitmap.displayEx(viewHolder.play_img, tempString,
					R.drawable.df_activity_circle);

			// For a members value of "5" the row reads 已报名5人.
			tempString = playListVo.getMembers();
			if (!TextUtils.isEmpty(tempString))
				viewHolder.play_num.setText("已报名" + tempString + "人");
			else
				viewHolder.play_num.setText("");

			tempString = playListVo.getName();
			if (!TextUtils.isEmpty(tempString))
				viewHolder.play_title.setText(tempString);
			else
				viewHolder.play_title.setText("");

			tempString = playListVo.getDateTime();
			if (!TextUtils.isEmpty(tempString))
				viewHolder.play_time.setText("活动时间：" + tempString);
			else
				viewHolder.play_time.setText("活动时间：");

			// Three known tag names get their own colours; any other name, or no tag, uses
			// tag_else.
			tempString = playListVo.getTagName();
			if (!TextUtils.isEmpty(tempString)) {
				if (tempString.equals("农家乐"))
					viewHolder.play_tag.setBackgroundColor(getResources()
							.getColor(R.color.tag_happy));
				else if (tempString.equals("亲子"))
					viewHolder.play_tag.setBackgroundColor(getResources()
							.getColor(R.color.tag_parent));
				else if (tempString.equals("户外"))
					viewHolder.play_tag.setBackgroundColor(getResources()
							.getColor(R.color.tag_outside));
				else
					viewHolder.play_tag.setBackgroundColor(getResources()
							.getColor(R.color.tag_else));
				viewHolder.play_tag.setText(tempString);
			} else {
				viewHolder.play_tag.setText("");
				viewHolder.play_tag.setBackgroundColor(getResources().getColor(
						R.color.tag_else));
			}
		}
	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		public TextView play_title, play_num, play_time, play_address,
				play_tag;
		public ImageView play_img;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.play_title = (TextView) view
					.findViewById(R.id.play_title);
			viewHolder.play_num = (TextView) view.findViewById(R.id.play_num);
			viewHolder.play_time = (TextView) view.findViewById(R.id.play_time);
			viewHolder.play_address = (TextView) view
					.findViewById(R.id.play_address);
			viewHolder.play_tag = (TextView) view.findViewById(R.id.play_tag);
			viewHolder.play_img = (ImageView) view.findViewById(R.id.play_img);
			return viewHolder;
		}
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Same logged-out test as the title buttons.
			if (userId.equals("0") || TextUtils.isEmpty(userId)) {
				// 登陆
				Intent intent3 = new Intent();
				intent3.setAction("intent.action.childrenpalace.ACTION_LOGIN_OUT");
				sendBroadcast(intent3);
				Intent intent2 = new Intent(TogetherPlayActivity.this,
						Login2Activity.class);
				intent2.putExtra("tag", "2");
				startActivity(intent2);
			} else {

				Intent intent = new Intent(TogetherPlayActivity.this,
						TogetherPlayDetailActivity.class);
				// One is subtracted from the clicked position to index the adapter, so list
				// position 1 opens the first row.
				intent.putExtra("data",
						listAdapter.getItem(position - 1).getId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Listens only for the login-finish broadcast.
	 */
	private void registerRecevier(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent.action.childrenpalace.ACTION_LOGIN_FINISH");
		registerReceiver(refreshUiReceiver, intentFilter);
	}
	private void unregisterRecevier(){
		unregisterReceiver(refreshUiReceiver);
	}

	/**
	 * After login, the user is re-read and initData runs again. That reloads the list. The
	 * receiver is unregistered first, because initData registers it again.
	 */
	private BroadcastReceiver refreshUiReceiver=new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			// Other actions are ignored.
			String action = intent.getAction();
			if ("intent.action.childrenpalace.ACTION_LOGIN_FINISH".equals(action)) {
				// 刷新数据
				Logger.v("xdyLog.Show", "登录成功，刷新<我的>页面");
				// Re-reads the user, so userId reflects the account that just logged in.
				application = (PeibanApplication) getApplication();
				userInfoVo = application.getUserInfoVo();
				userId = userInfoVo.getUserId();
				unregisterRecevier();
				// The new adapter starts empty, so the reload begins at offset 0 for the new user.
				initData();
			}
		};
	};
}
