/*
 * A screen for picking people to add to a home group or remove from it, with the mode set by the
 * "tag" intent extra ("1" adds, "2" removes). In add mode, the friend list comes from
 * getFriendListAction through the XListView pull callbacks. Each friend becomes a
 * HomeGroupMemberVo, anyone already in groupInitVo's member list is dropped, and a first-letter
 * index is built for the SideBar. In remove mode, the list is the current members minus the
 * logged-in user. Ticking rows sets ischeck on the items, and confirming sends the checked ids to
 * the server; on success the activity updates groupInitVo's member list and returns it with
 * RESULT_OK.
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
import com.renlario.childrenpalace.app.vo.HomeGroupInitVo;
import com.renlario.childrenpalace.app.vo.HomeGroupMemberVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.SideBar;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class FindHomeMemberAddOrDelActivity extends BaseActivity implements XListView.IXListViewListener{

	private PeibanApplication application;
	@ViewInject(id=R.id.name)private EditText name;
	@ViewInject(id=R.id.xlist)private XListView listView;
	private MyAdapter adapter;
	private FinalBitmap finalBitmap;
	@ViewInject(id = R.id.sidebar_alaph)private SideBar alaph_sideBar; // 侧边索引
	@ViewInject(id = R.id.txtvw_alaph)private TextView alaph_textView; //放大的提示字母
	/**
	 * Maps a catalog letter to the position of the first item in that group. Only AddFriendList
	 * fills it, so in remove mode a sidebar touch finds no entry and does nothing.
	 */
	private HashMap<String, Integer> alaphIndex = new HashMap<String, Integer>();
	private UserInfoVo userInfoVo;
	
	/**
	 * Must be in the intent, because initData calls tag.equals on it directly.
	 */
	private String tag;//1为添加成员  2为删除成员
	/**
	 * Letters shown on the sidebar; "*" is the group for names whose first spell is empty or "@".
	 */
	public static String [] strings = new String []{"*","A","B","C","D","E","F"
		,"G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U"
		,"V","W","X","Y","Z"};
	/**
	 * Count of checked items, recounted over the whole list on every checkbox change and shown on
	 * the title button.
	 */
	private int changeNum = 0;
	/**
	 * Rebuilt on each confirm and read by the success callback, which adds these objects to or
	 * removes them from the group's member list.
	 */
	private List<HomeGroupMemberVo> checkVos = new ArrayList<HomeGroupMemberVo>();
	/**
	 * Read from the intent; it is the source list in remove mode, the filter in add mode, and the
	 * result sent back.
	 */
	private HomeGroupInitVo groupInitVo;
	private String roomId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_homecreate_layout);
		
		this.baseInit();
		
		BindView();
		
		initData();
		
		addLisener();
	}
	
	protected void initTitle() {
		super.initTitle();
		
		setTitleBack();
		setTitleRightButton("确定");
	}
	
	
	private void BindView() {
		name.setVisibility(View.GONE);
		listView.setXListViewListener(this);
	}
	
	private void initData(){
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		
		Intent intent = getIntent();
		groupInitVo = (HomeGroupInitVo) intent.getSerializableExtra("groupInitVo");
		tag = intent.getStringExtra("tag");
		roomId = intent.getStringExtra("roomId");
		
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		alaph_sideBar.SetB(FindHomeMemberAddOrDelActivity.this.strings);
		if(tag.equals("1")){
			SetTitleName("添加组成员");
		
			// Both pull gestures end up in GetFriendList through onRefresh and onLoadMore.
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.startLoadMore();
		}else if(tag.equals("2")){
			SetTitleName("删除组成员");
			
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			List<HomeGroupMemberVo> tempvos = new ArrayList<HomeGroupMemberVo>();
			// The objects here are the group's own member objects, so removeAll on success matches
			// them; ischeck is reset so no stale selection shows.
			for(HomeGroupMemberVo vo : groupInitVo.getMemberList()){
				if(!vo.getUserId().equals(userInfoVo.getUserId())){
					vo.setIscheck(false);
					tempvos.add(vo);
				}
			}
			adapter.addList(tempvos);
		}
	}
	
	private void addLisener(){
		alaph_sideBar.setTextDialog(alaph_textView);
		alaph_sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = getAlaphIndex(s);
				if (position != -1) {
					// Header views occupy the first list positions, so the data index is shifted
					// by their count.
					listView.setSelection(position + listView.getHeaderViewsCount());
				}
			}
		});
	}

	@Override
    protected void titleRightButtonOnClick() {
    	super.titleRightButtonOnClick();
    	
    	// Checked ids are joined with commas, e.g. users 12 and 34 give "12,34". It stays null
    	// when nothing is checked, which leads to the toast instead of a request.
    	String ids = null;
		checkVos.clear();
		for(HomeGroupMemberVo vo : adapter.getLists()){
			
			if(vo.getIscheck()){
				checkVos.add(vo);
				
				if(TextUtils.isEmpty(ids)){
					ids = vo.getUserId();
				}else{
					ids = ids+","+vo.getUserId();
				}
			}
		}
		
		if(TextUtils.isEmpty(ids)){
			showToast("请先选择成员");
		}else{
			AddOrDelMember(ids);
		}
    }
	
	/**
	 * Returns -1 when no loaded item starts with that letter.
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
	 * 加载成员的列表方法
	 * @param vos
	 */
	private void AddFriendList(List<FriendInfoVo> vos){
		// Clearing first makes a refresh replace the list rather than append a second copy.
		adapter.removeAll();
		alaphIndex.clear();
		
		List<HomeGroupMemberVo> addList = new ArrayList<HomeGroupMemberVo>();
		for(FriendInfoVo vo : vos){
			HomeGroupMemberVo groupMemberVo = new HomeGroupMemberVo();
			groupMemberVo.setUserId(vo.getUserId());
			groupMemberVo.setNickName(vo.getNickName());
			groupMemberVo.setGroupNickName(vo.getNickName());
			groupMemberVo.setHeadUrl(vo.getImgUrl());
			addList.add(groupMemberVo);
		}
		//去除已加入的人员
		for(int i = addList.size()-1;i>=0;i--){
			HomeGroupMemberVo homeGroupMemberVo = addList.get(i);
			for(HomeGroupMemberVo ischeckVo : groupInitVo.getMemberList()){
				if(homeGroupMemberVo.getUserId().equals(ischeckVo.getUserId())){
					addList.remove(homeGroupMemberVo);
					break;
				}
			}
		}
		
		adapter.addList(addList);
		
		if(vos!=null){
			int len = addList.size();
			// Records only the first position of each letter, e.g. nicknames starting A, A, B give
			// A→0 and B→2. This relies on the list already being ordered by letter.
			for(int i=0;i<len;i++){
				HomeGroupMemberVo vo = addList.get(i);
				String catalog = PingYinUtil.converterToFirstSpell(vo.getNickName());
				if(TextUtils.isEmpty(catalog)||catalog.equals("@")){
					catalog = "*";
				}else{
					catalog = catalog.substring(0, 1);
				}
				if(!alaphIndex.containsKey(catalog)){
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
	
	private void stopLoad(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	private void GetFriendList(){
		BusinessApi api = new BusinessApi();
		// The whole friend list is requested in a single call with the arguments "0" and "1000".
		api.getFriendListAction(this, userInfoVo.getUserId(),"","", 
				"0", "1000", new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Loading indicators are stopped before parsing, so a parse exception caught
					// below still leaves the list idle.
					stopLoad();
					
					if(!ErrorCode.isError(FindHomeMemberAddOrDelActivity.this, t)){
						String data = ErrorCode.getData(null, t);
						if(!TextUtils.isEmpty(data)){
							List<FriendInfoVo> listVos = JSON.parseArray(data, FriendInfoVo.class);
							// Further pull-to-load is disabled after any successful response,
							// whether or not it held data.
							listView.setPullLoadEnable(false);
							AddFriendList(listVos);
						}else{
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
	
	//添加或删除成员
	private void AddOrDelMember(String ids){
		PanLvApi.ClientAjaxCallback ajaxCallback = new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onStart() {
				super.onStart();
				
				getWaitDialog().setMessage("处理中,请稍候...");
				// The wait dialog cannot be dismissed by touching outside it, so the screen is
				// blocked until the request finishes.
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				getWaitDialog().dismiss();
				// When ErrorCode reports an error, the dialog closes and the activity stays open
				// with the selection intact.
				if(!ErrorCode.isError(FindHomeMemberAddOrDelActivity.this, t)){
					if(tag.equals("1")){
						groupInitVo.getMemberList().addAll(checkVos);
					}else if(tag.equals("2")){
						groupInitVo.getMemberList().removeAll(checkVos);
					}
					Intent intent = new Intent();
					intent.putExtra("groupInitVo", groupInitVo);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				
				getWaitDialog().dismiss();
				showToast("处理失败,请稍候再试");
			}
		};
		
		BusinessApi api = new BusinessApi();
		if(tag.equals("1")){
			api.InviteMemberAction(this, userInfoVo.getUserId(), ids, roomId, ajaxCallback);
		}else if(tag.equals("2")){
			api.RemoveMemberAction(this, userInfoVo.getUserId(), ids, roomId, ajaxCallback);
		}
	}
	
	/**
	 * Backs the list with HomeGroupMemberVo items. addList notifies the view, but addObject does
	 * not.
	 */
	class MyAdapter extends ObjectBaseAdapter<HomeGroupMemberVo>{
		@Override
		public void addList(List<HomeGroupMemberVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(HomeGroupMemberVo t) {
			getLists().add(t);
		}

		@Override
		public HomeGroupMemberVo getItem(int position) {
			return (HomeGroupMemberVo) super.getItem(position);
		}

		public List<HomeGroupMemberVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder in its tag, so the child views are not
			// looked up again.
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
			HomeGroupMemberVo vo = getItem(position);
			String nickName = vo.getGroupNickName();
			
			String catalog = PingYinUtil.converterToFirstSpell(nickName);
			if(TextUtils.isEmpty(catalog)||catalog.equals("@")){
				catalog = "*";
			}else{
				catalog = catalog.substring(0, 1);
			}
			
			// The letter header appears on the first row and wherever the letter differs from the
			// previous item's.
			if (position == 0) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(catalog);
			} else {
				// The previous item's letter is taken from its nickName, while the current row
				// uses groupNickName; AddFriendList sets the two to the same value.
				String lastCatalog = PingYinUtil.converterToFirstSpell(getItem(position-1).
						getNickName());
				if(TextUtils.isEmpty(lastCatalog)||lastCatalog.equals("@")){
					lastCatalog = "*";
				}else{
					lastCatalog = lastCatalog.substring(0, 1);
				}
				if (catalog.equals(lastCatalog)) {
					viewHolder.catalog.setVisibility(View.GONE);
				} else {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText(catalog);
				}
			}
			
			viewHolder.nickName.setText(nickName);//昵称显示
			
			String tempString = vo.getHeadUrl();//头像显示
			if (!TextUtils.isEmpty(tempString)) {
				finalBitmap.display(viewHolder.headimage, tempString);
			} else {
				viewHolder.headimage.setImageResource(R.drawable.default_head);
			}
			
			// The listener is replaced before setChecked below restores the state. Otherwise a
			// recycled row's old listener would write that state into the item at its previous
			// position.
			viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					adapter.getItem(position).setIscheck(isChecked);
					changeNum = 0;
					for(HomeGroupMemberVo vo : adapter.getLists()){
						if(vo.getIscheck()){
							changeNum++;
						}
					}
					if(changeNum<=0){
						FindHomeMemberAddOrDelActivity.this.setTitleRightButton("确定");
					}else{
						FindHomeMemberAddOrDelActivity.this.setTitleRightButton("确定("+changeNum+")");
					}
				}
			});
			// Tapping anywhere on the row toggles the checkbox, which fires the listener above.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(viewHolder.checkbox.isChecked()){
						viewHolder.checkbox.setChecked(false);
					}else{
						viewHolder.checkbox.setChecked(true);
					}
				}
			});
			viewHolder.checkbox.setChecked(adapter.getItem(position).getIscheck());
			
		}
	
	}
	
	static class ViewHolder {
		public LinearLayout layout;
		public TextView catalog, nickName;
		public ImageView headimage;
		public CheckBox checkbox;

		/**
		 * Looks up the row's child views once, so recycled rows can reuse them.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout)view.findViewById(R.id.layout);
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			viewHolder.headimage = (ImageView) view.findViewById(R.id.headimage);
			viewHolder.nickName = (TextView) view.findViewById(R.id.nickName);
			return viewHolder;
		}
	}
}
