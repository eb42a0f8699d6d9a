/*
 * Screen for creating a family group: it fetches the signed-in user's friend list, shows it as a
 * checkable list grouped under first-letter headers, and sends the checked friends' ids with the
 * typed name to create the group. Pulls on the list call GetFriendList, whose success replaces the
 * adapter contents and rebuilds alaphIndex in AddFriendList. The side bar then looks up a touched
 * letter in alaphIndex to scroll there. Check state lives on each FriendInfoVo, and a running
 * count in changeNum drives the confirm button label. After a successful creation it opens the
 * group screen with the returned group and finishes with RESULT_OK.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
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

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.PingYinUtil;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.FriendInfoVo;
import com.renlario.childrenpalace.app.vo.HomeGroupVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.SideBar;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 创建群组
 */

public class FindHomeCreateActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(id = R.id.xlist)
	private XListView listView;
	private MyAdapter adapter;
	@ViewInject(id = R.id.name)
	private EditText name;
	@ViewInject(id = R.id.sidebar_alaph)
	private SideBar alaph_sideBar;
	@ViewInject(id = R.id.txtvw_alaph)
	private TextView alaph_textView;
	private FinalBitmap finalBitmap;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	// 首字母 -> 列表中该字母的第一个位置
	private HashMap<String, Integer> alaphIndex = new HashMap<String, Integer>();

	/**
	 * Letters handed to the side bar; "*" is the bucket that AddFriendList and bindView use for
	 * names with an empty or "@" first spell.
	 */
	public static String[] strings = new String[] { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_homecreate_layout);
		// BindView, initData and addLisener all touch the @ViewInject fields, so they run only
		// after the layout is set and baseInit has been called.
		super.baseInit();
		BindView();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("创建家庭组");
		setTitleRightButton("确定");
	}

	private void BindView() {
		listView.setXListViewListener(this);
		// Both pull gestures end in GetFriendList, through onLoadMore and onRefresh.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
	}

	private void initData() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		alaph_sideBar.SetB(strings);
		listView.startLoadMore();
	}

	private void addLisener() {
		alaph_sideBar.setTextDialog(alaph_textView);
		alaph_sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				int index = getAlaphIndex(letter);
				if (index != -1) {
					// alaphIndex holds adapter positions, while setSelection counts header rows
					// too, so the header count is added.
					listView.setSelection(index + listView.getHeaderViewsCount());
				}
			}
		});
	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// The name is trimmed, so a name of only spaces is treated as empty and gets the toast
		// instead of a request.
		String groupNameString = name.getText().toString().trim();
		String ids = null;
		if (!TextUtils.isEmpty(groupNameString)) {
			List<FriendInfoVo> friendInfoVos = adapter.getLists();
			// Check state is read straight from the adapter's live list. Checked friends with user
			// ids 12 and 34 give "12,34". If nothing is checked, ids stays null and is still
			// passed to CreateGroup.
			for (FriendInfoVo friendInfoVo : friendInfoVos) {
				if (friendInfoVo.getIscheck()) {
					if (TextUtils.isEmpty(ids)) {
						ids = friendInfoVo.getUserId();
					} else {
						ids += "," + friendInfoVo.getUserId();
					}
				}
			}
			CreateGroup(ids, groupNameString);
		} else {
			showToast("请输入群名称");
		}
	}

	/**
	 * Returns -1 for a letter with no friends, and the side bar listener takes that to mean no
	 * scroll.
	 */
	private int getAlaphIndex(String key) {
		if (alaphIndex != null && alaphIndex.containsKey(key)) {
			return alaphIndex.get(key);
		} else {
			return -1;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replaces the list rather than appending: the adapter and alaphIndex are cleared first, so
	 * repeated refreshes do not duplicate rows or leave stale positions.
	 */
	private void AddFriendList(List<FriendInfoVo> lists) {
		adapter.removeAll();
		alaphIndex.clear();
		adapter.addList(lists);
		// parseArray may hand back null; adapter.addList ignores null, and this guard leaves
		// alaphIndex empty.
		if (lists != null) {
			int len = lists.size();
			for (int i = 0; i < len; i++) {
				FriendInfoVo friendInfoVo = lists.get(i);
				// The key is the first letter of the first-spell string, matching the single
				// letters the side bar sends.
				String catalog = PingYinUtil.converterToFirstSpell(friendInfoVo.getNickName());
				if (TextUtils.isEmpty(catalog) || catalog.equals("@")) {
					catalog = "*";
				} else {
					catalog = catalog.substring(0, 1);
				}
				// Only the first position per letter is kept. For example, friends at positions 0
				// and 1 sharing a letter and a friend at 2 with another letter give that first
				// letter 0 and the second letter 2.
				if (!alaphIndex.containsKey(catalog)) {
					alaphIndex.put(catalog, i);
				}
			}
		}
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
		BusinessApi businessApi = new BusinessApi();
		businessApi.getFriendListAction(FindHomeCreateActivity.this, userInfoVo.getUserId(), "", "", "0", 1000 + "", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Loading indicators are stopped before parsing, so they end even if the
					// response is an error or parsing throws.
					stopLoad();
					if (!ErrorCode.isError(FindHomeCreateActivity.this, t)) {
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							List<FriendInfoVo> listVos = JSON.parseArray(data, FriendInfoVo.class);
							// Pull-to-load is turned off after any non-error response, with or
							// without data, so later loads come only from pull-to-refresh.
							listView.setPullLoadEnable(false);
							AddFriendList(listVos);
						} else {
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
			}
		});
	}

	/**
	 * The wait dialog is shown when the request starts and is dismissed on both success and
	 * failure.
	 */
	private void CreateGroup(String ids, String groupName) {
		BusinessApi businessApi = new BusinessApi();
		businessApi.CreateGroupAction(FindHomeCreateActivity.this, userInfoVo.getUserId(), ids, groupName, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("创建中,请稍候...");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				// An error response only dismisses the dialog, so the user stays here with their
				// selection intact.
				if (!ErrorCode.isError(FindHomeCreateActivity.this, t)) {
					String data = ErrorCode.getData(null, t);
					HomeGroupVo groupVo = JSON.parseObject(data, HomeGroupVo.class);
					showToast("群组创建成功");
					Intent intent = new Intent(FindHomeCreateActivity.this, FindHomeGroupActivity.class);
					intent.putExtra("groupVo", groupVo);
					startActivity(intent);
					// The result is set before finish so the calling screen receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("创建失败,请稍候再试");
			}
		});
	}

	// 已选中的好友数
	private int changeNum = 0;

	/**
	 * Adapter over FriendInfoVo rows; addList appends and refreshes the view, while addObject
	 * appends without notifying.
	 */
	class MyAdapter extends ObjectBaseAdapter<FriendInfoVo> {
		@Override
		public void addList(List<FriendInfoVo> t) {
			if (t != null) {
				getLists().addAll(t);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(FriendInfoVo t) {
			this.lists.add(t);
		}

		@Override
		public FriendInfoVo getItem(int position) {
			return (FriendInfoVo) super.getItem(position);
		}

		/**
		 * Returns the backing list itself, so changes to check state made through the rows are
		 * visible to titleRightButtonOnClick.
		 */
		public List<FriendInfoVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.friend_list_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
			FriendInfoVo friendInfoVo = getItem(position);
			String nickName = friendInfoVo.getNickName();
			String catalog = PingYinUtil.converterToFirstSpell(nickName);
			if (TextUtils.isEmpty(catalog) || catalog.equals("@")) {
				catalog = "*";
			} else {
				catalog = catalog.substring(0, 1);
			}
			// 只在每个首字母分组的第一项显示字母标题
			if (position == 0) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(catalog);
			} else {
				String lastCatalog = PingYinUtil.converterToFirstSpell(getItem(position - 1).getNickName());
				if (TextUtils.isEmpty(lastCatalog)) {
					lastCatalog = "*";
				} else {
					lastCatalog = lastCatalog.substring(0, 1);
				}
				if (catalog.equals(lastCatalog)) {
					viewHolder.catalog.setVisibility(View.GONE);
				} else {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText(catalog);
				}
			}
			viewHolder.nickName.setText(nickName);
			String tempString = friendInfoVo.getImgUrl();
			finalBitmap.displayEx(viewHolder.headimage, tempString, R.drawable.default_head);
			// The old listener is removed before setChecked. On a recycled row it would otherwise
			// fire for the previous item and change its check state and changeNum.
			viewHolder.checkbox.setOnCheckedChangeListener(null);
			viewHolder.checkbox.setChecked(friendInfoVo.getIscheck());
			viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Uses the position captured at bind time, which is the item this row
					// currently shows.
					adapter.getItem(position).setIscheck(isChecked);
					if (isChecked) {
						changeNum += 1;
					} else {
						changeNum -= 1;
					}
					// The label tracks the count: checking two friends and unchecking one shows
					// "确定(1)", and reaching zero restores the plain label.
					if (changeNum == 0) {
						setTitleRightButton("确定");
					} else {
						setTitleRightButton("确定(" + changeNum + ")");
					}
				}
			});
			// Tapping anywhere on the row toggles the checkbox, which goes through the listener
			// above so the item and count stay in step.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHolder.checkbox.isChecked()) {
						viewHolder.checkbox.setChecked(false);
					} else {
						viewHolder.checkbox.setChecked(true);
					}
				}
			});
		}

	}

	/**
	 * Caches a row's child views in the convertView tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public LinearLayout layout;
		public TextView catalog;
		public CheckBox checkbox;
		public ImageView headimage;
		public TextView nickName;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			viewHolder.headimage = (ImageView) view.findViewById(R.id.headimage);
			viewHolder.nickName = (TextView) view.findViewById(R.id.nickName);
			return viewHolder;
		}
	}

}
