/*
 * An Android screen that lets the user pick one group from a combined list of family groups and
 * play groups and hand it back to the screen that opened it. On start it asks groupListAction for
 * the current user's groups, puts the play rooms after the home rooms, and remembers how many home
 * rooms lead the list in homeListSise. MyAdapter uses that count to place the two section headers.
 * It keeps selection to one row through a position-keyed states map plus each item's ischeck flag.
 * The title's right button returns the checked item with RESULT_OK. The create button opens
 * CreateGroupActivity and reloads the list when that screen returns.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.renlario.childrenpalace.app.vo.HomeRoomList;
import com.renlario.childrenpalace.app.vo.LinkGroupVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关联群组
 */
public class LinkGroupCreateActivity extends BaseActivity implements
		XListView.IXListViewListener, android.view.View.OnClickListener {
	@ViewInject(id = R.id.xlist)
	private XListView listView;
	private MyAdapter adapter;
	private FinalBitmap finalBitmap;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String TAG = "LinkGroupCreateActivity";
	@ViewInject(id = R.id.btn_create)
	private Button btnCreate;
	/**
	 * Number of family groups at the front of the merged list, which is also the index where play
	 * groups begin; with 3 home rooms and 2 play rooms, positions 0-2 are family groups and 3-4
	 * are play groups.
	 */
	private int homeListSise = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_group_create_layout);
		super.baseInit();
		// BindView and initData both use listView, so they run only after the layout is set and
		// the base setup has run.
		BindView();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("关联群组");
		this.setTitleRightButton("确定");
	}

	private void BindView() {
		listView.setXListViewListener(this);
		// Pull-to-load stays on for the first fetch; GetFriendList turns it off after a successful
		// response.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}

	private void initData() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.startLoadMore();// 默认启动加载动作
	}

	private void addLisener() {
		btnCreate.setOnClickListener(this);
	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// Starts from an empty HomeRoomList, so the result always carries the extra even when no
		// row is checked; if several items were flagged, the last one in list order wins.
		HomeRoomList home = new HomeRoomList();
		List<HomeRoomList> homeRoomLists = adapter.getLists();
		for (HomeRoomList vo : homeRoomLists) {
			if (vo.getIscheck()) {
				home = vo;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("homeRoomList", home);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void AddFriendList(List<HomeRoomList> list) {
		// Replaces rather than appends: old rows and their position-keyed check states are
		// dropped, and every new item is unflagged, so a reload starts with nothing selected.
		adapter.removeAll();
		adapter.states.clear();
		for (int i = 0; i < list.size(); i++)
			list.get(i).setIscheck(false);
		adapter.addList(list);
	}

	@Override
	public void onRefresh() {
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

	private void GetFriendList() {
		// Fetches the user's group lists; both the success and failure callbacks stop the list's
		// loading indicators.
		BusinessApi api = new BusinessApi();
		api.groupListAction(this, userInfoVo.getUserId(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							// Runs before any parsing, so the indicators stop even if the JSON
							// handling below throws and lands in the catch.
							stopLoad();
							if (!ErrorCode.isError(LinkGroupCreateActivity.this,
									t)) {
								String data = ErrorCode.getData(null, t);
								Logger.v(TAG, data);
								if (!TextUtils.isEmpty(data)) {
									final LinkGroupVo linkVo = JSON
											.parseObject(data,
													LinkGroupVo.class);
									List<HomeRoomList> homeRoomList = linkVo
											.getHomeRoomList();
									List<HomeRoomList> playRoomList = linkVo
											.getPlayRoomList();
									// Taken before the play rooms are appended, so it counts only
									// the family groups.
									homeListSise = homeRoomList.size();
									for (int i = 0; i < playRoomList.size(); i++) {
										homeRoomList.add(playRoomList.get(i));
									}
									// The whole list comes back in one response, so there is
									// nothing further to page in.
									listView.setPullLoadEnable(false);
									AddFriendList(homeRoomList);
								} else {
									listView.setPullLoadEnable(false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, final String strMsg) {
						super.onFailure(t, strMsg);
						// On failure the indicators stop and the current rows are left as they
						// were.
						stopLoad();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create:
			Intent intent = new Intent(this, CreateGroupActivity.class);
			// The request code is matched in onActivityResult to trigger a reload.
			startActivityForResult(intent, requestCodeForCreate);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestCodeForCreate:
			// Reloads whatever the result code is, so a group created on the other screen can
			// appear in the list.
			listView.startLoadMore();// 默认启动加载动作
		default:
			break;
		}

	}

	/**
	 * 群组列表
	 */
	class MyAdapter extends ObjectBaseAdapter<HomeRoomList> {

		@Override
		public void addList(List<HomeRoomList> list) {
			// A null list is ignored, so the adapter keeps its rows and skips the redraw.
			if (list != null) {
				getLists().addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(HomeRoomList t) {
			lists.add(t);
		}

		public HomeRoomList getItem(int position) {
			return (HomeRoomList) super.getItem(position);
		}

		public List<HomeRoomList> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, so a fresh
			// ViewHolder is built for each bind.
			View view = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.group_list_item, null);
			ViewHolder viewHolder = ViewHolder.getInstance(view);
			try {
				this.bindView(viewHolder, position, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Maps a row position, as a string, to whether its checkbox is checked; bindView uses it
		 * to restore the checkbox after each redraw.
		 */
		private HashMap<String, Boolean> states = new HashMap<String, Boolean>();

		private void bindView(final ViewHolder viewHolder, final int position,
				View convertView) {
			final HomeRoomList vo = getItem(position);
			String nickName = vo.getName();
			// Headers go above the first row of each section. With homeListSise 3, position 0
			// shows the family header and position 3 the play header. With homeListSise 0,
			// position 0 gets the play header from both checks below and every other row hides it.
			if (homeListSise != 0) {
				if (position == 0) {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText("家庭组");
				} else if (homeListSise == position) {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText("一起玩群组");
				} else {
					viewHolder.catalog.setVisibility(View.GONE);
				}
			} else {
				if (position == 0) {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText("一起玩群组");
				} else {
					viewHolder.catalog.setVisibility(View.GONE);
				}
				if (homeListSise == position) {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText("一起玩群组");
				} else {
					viewHolder.catalog.setVisibility(View.GONE);
				}
			}
			viewHolder.nickName.setText(nickName);
			String tempString  = vo.getDesc();
			if(!TextUtils.isEmpty(tempString)){
				viewHolder.groupDes.setText(vo.getDesc());
			}else{
				viewHolder.groupDes.setText("");
			}

			// The selected look follows the item's ischeck flag, while the checked state is set at
			// the end from states.
			if (vo.getIscheck()) {
				viewHolder.checkbox.setSelected(true);
			} else {
				viewHolder.checkbox.setSelected(false);
			}

			tempString = vo.getImgUrl();
			if (!TextUtils.isEmpty(tempString)) {
				finalBitmap.display(viewHolder.headimage, tempString);
			} else {
				viewHolder.headimage.setImageResource(R.drawable.pic_default);
			}

			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			viewHolder.checkbox = checkBox;
			viewHolder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Clears every stored state, records this position, unflags every
							// item, flags only this one and redraws, so at most one row stays
							// checked.
							for (String key : states.keySet()) {

								states.put(key, false);
							}
							states.put(String.valueOf(position),
									viewHolder.checkbox.isChecked());
							for (HomeRoomList item : getLists())
								item.setIscheck(false);
							vo.setIscheck(isChecked);
							adapter.notifyDataSetChanged();
						}
					});
			boolean res = false;
			// A position with no entry counts as unchecked and is stored as false, so the
			// listener's reset loop will reach it later.
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);
			} else
				res = true;

			viewHolder.checkbox.setChecked(res);
		}

	}

	static class ViewHolder {
		public TextView catalog;
		public CheckBox checkbox;
		public ImageView headimage;
		public TextView nickName;
		public TextView groupDes;

		/**
		 * Looks up each row widget by id once, so bindView can fill the row through the holder's
		 * fields.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			viewHolder.headimage = (ImageView) view.findViewById(R.id.headimage);
			viewHolder.nickName = (TextView) view.findViewById(R.id.nickName);
			viewHolder.groupDes = (TextView) view.findViewById(R.id.group_des);
			return viewHolder;
		}

	}

	/**
	 * Request code for the create-group screen, checked in onActivityResult.
	 */
	private static final int requestCodeForCreate = 20;// 新建群组

}
