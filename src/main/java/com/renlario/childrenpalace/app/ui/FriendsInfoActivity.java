/*
 * Shows one user's profile in one of two modes, chosen by which Intent extra is present: an
 * existing friend (MyFriendsVo) or a search result (SearchUserVo). The friend extra wins if both
 * are present. onCreate binds the views, fills them from the extra, then attaches click listeners.
 * The confirm button opens chat or a friend-application screen. The remarks row opens a memo
 * editor whose result updates the shown name. The title's right button confirms and then calls the
 * delete API. The back key, the title back button and a successful delete finish with RESULT_OK.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.ui.ChatActivity;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.SearchUserVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;

/**
 * @description 可编辑的用户信息
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FriendsInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FriendsInfoActivity";
	private PeibanApplication application;// 全局
	private UserInfoVo userInfoVo;// 用户

	private BusinessApi api;
	private FinalBitmap finalBitmap;
	private MyFriendsVo friendsVo;// 好友VO
	private SearchUserVo searchUserVo;
	
	/**
	 * Request code passed when launching RemarksInfoActivity and matched in onActivityResult, so
	 * the returned memo is applied only for that launch.
	 */
	public static final int ADDREQUEST_CODE=11;
	
	private TextView info_name,info_num,btn_confirm;
	private ImageView info_head;
	private LinearLayout remarks_layout;
	/**
	 * Set only when the viewed user is already a friend (a friend extra, or a search result whose
	 * isFriends is "1"); deleteFriend sends it, and otherwise it stays null.
	 */
	private String friendUserId; // 好友ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friend_info_layout);
		super.baseInit();
		// Views must be bound before initData writes to them and before addLisener attaches
		// listeners, or both would touch null fields.
		bindView();
		initData();	
		addLisener();
	}
	
	
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("用户信息");
	}

	@Override
	protected void titleBackOnClick() {
		super.titleBackOnClick();
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true after finishing with RESULT_OK, so the
		// default back handling does not also run.
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			this.finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		dialog();
	}

	/**
	 * 绑定控件
	 */
	public void bindView() {
		info_name=(TextView)findViewById(R.id.info_name);
		info_head=(ImageView)findViewById(R.id.info_head);
		info_num=(TextView)findViewById(R.id.info_num);
		btn_confirm=(TextView)findViewById(R.id.btn_confirm);
		remarks_layout=(LinearLayout)findViewById(R.id.remarks_layout);
	}

	/**
	 * 设置数据 1. 设置好友基本信息
	 */
	public void initData() {
		api = new BusinessApi();
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// Either extra may be absent; if both are missing, initData leaves the views at their
		// layout defaults and neither click branch does anything.
		searchUserVo = (SearchUserVo) getIntent().getSerializableExtra("searchUserVo");
		friendsVo = (MyFriendsVo) getIntent().getSerializableExtra("friendsVo");
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		if (friendsVo != null) {
			setTitleRightButton("删除好友");// 右方标题
			friendUserId=friendsVo.getUserId();
			if (!TextUtils.isEmpty(friendsVo.getImgUrl())) {
				finalBitmap.display(info_head, friendsVo.getImgUrl());
			} else {
				info_head.setImageResource(R.drawable.default_head);
			}
			// A non-empty userName is treated as the remark name and shown as the title, with the
			// nickname on a second line; otherwise the nickname becomes the title and the second
			// line is hidden.
			if (!TextUtils.isEmpty(friendsVo.getUserName())) {
				info_name.setText(friendsVo.getUserName());
				info_num.setVisibility(View.VISIBLE);
				info_num.setText("昵称："+friendsVo.getNickName());
			} else {
				info_name.setText(friendsVo.getNickName());
				info_num.setVisibility(View.GONE);
			}
			btn_confirm.setText("发消息");
			remarks_layout.setVisibility(View.VISIBLE);
		}else if(searchUserVo != null){
			info_num.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(searchUserVo.getNickName())) {
				info_name.setText(searchUserVo.getNickName());
			} else {
				info_name.setText("");
			}
			if (!TextUtils.isEmpty(searchUserVo.getImgUrl())) {
				finalBitmap.display(info_head, searchUserVo.getImgUrl());
			}else{
				info_head.setImageResource(R.drawable.default_head);
			}
			// "0" gives add-friend mode with the remarks row hidden; "1" gives friend mode with a
			// delete button and friendUserId set; an empty or other value leaves the button text
			// and row as laid out.
			if(!TextUtils.isEmpty(searchUserVo.getIsFriends())){
				if(searchUserVo.getIsFriends().equals("0")){
					btn_confirm.setText("添加好友");	
					remarks_layout.setVisibility(View.GONE);
				}else if(searchUserVo.getIsFriends().equals("1")){
					setTitleRightButton(R.drawable.delete);// 右方标题
					friendUserId=searchUserVo.getUserId();
					btn_confirm.setText("发消息");	
					remarks_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 删除好友
	 */
	public void deleteFriend(){
		// Sends the logged-in user's id, taken from the application's UserInfoVo, together with
		// friendUserId.
		api.deleteFriendAction(FriendsInfoActivity.this, userInfoVo.getUserId(), friendUserId, new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Only a response that ErrorCode.isError does not flag leads to the toast,
				// RESULT_OK and closing; a transport failure just falls through to the superclass
				// handler.
				boolean is = ErrorCode.isError(FriendsInfoActivity.this, t);
				if (!is) {
					showToast("删除成功");
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					FriendsInfoActivity.this.finish();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});		
	}

	public void addLisener() {
		btn_confirm.setOnClickListener(this);
		remarks_layout.setOnClickListener(this);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The action-bar home item finishes without setting a result, unlike the back key and the
		// title back button.
		case android.R.id.home:
			FriendsInfoActivity.this.finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * @descrpition 弹出确认框
	 */
	public void dialog() {
		// Deletion runs only from the positive button; the negative button just dismisses the
		// dialog.
		new AlertDialog.Builder(FriendsInfoActivity.this).setTitle("提示").setMessage("确定删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {		
					public void onClick(DialogInterface dialog, int which) {
						deleteFriend();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * @description 设置好友备注名回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the "memo" extra from data, so the remarks screen must return an Intent whenever
		// it answers with RESULT_OK.
		switch (resultCode) {
		case RESULT_OK: 
			switch(requestCode){
			case ADDREQUEST_CODE:
				String memo=data.getStringExtra("memo");
				if(friendsVo != null){
					// The memo is stored as userName so that later displays follow the same rule
					// as initData: for example, memo "Tom" gives the title "Tom" plus a nickname
					// line, while an empty memo shows only the nickname.
					friendsVo.setUserName(memo);
					if (!TextUtils.isEmpty(memo)) {
						info_name.setText(memo);
						info_num.setVisibility(View.VISIBLE);
						info_num.setText("昵称："+friendsVo.getNickName());
					} else {
						info_name.setText(friendsVo.getNickName());
						info_num.setVisibility(View.GONE);
					}
				}else if(searchUserVo != null){
					searchUserVo.setUserName(memo);
					if (!TextUtils.isEmpty(memo)) {
						info_name.setText(memo);
						info_num.setVisibility(View.VISIBLE);
						info_num.setText("昵称："+searchUserVo.getNickName());
					} else {
						info_name.setText(searchUserVo.getNickName());
						info_num.setVisibility(View.GONE);
					}
				}
				
				break;
			}
			
			
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_confirm :
			if (friendsVo != null) {
				Intent intent = new Intent(FriendsInfoActivity.this,ChatActivity.class);
				intent.putExtra("myFriendsVo", friendsVo);
				startActivity(intent);
			}else if(searchUserVo != null){
				if(!TextUtils.isEmpty(searchUserVo.getIsFriends())){
					if(searchUserVo.getIsFriends().equals("0")){
						Intent intent = new Intent(FriendsInfoActivity.this,ApplyFriendsActivity.class);
						intent.putExtra("addUserId", searchUserVo.getUserId());
						startActivity(intent);
					}else if(searchUserVo.getIsFriends().equals("1")){
						// For a search result that is already a friend, a MyFriendsVo is built
						// from the search fields, so ChatActivity receives the same "myFriendsVo"
						// extra as in friend mode.
						MyFriendsVo tempFriendsVo = new MyFriendsVo();
						tempFriendsVo.setImgUrl(searchUserVo.getImgUrl());
						tempFriendsVo.setNickName(searchUserVo.getNickName());
						tempFriendsVo.setUserId(searchUserVo.getUserId());
						tempFriendsVo.setUserName(searchUserVo.getUserName());
						Intent intent = new Intent(FriendsInfoActivity.this,ChatActivity.class);
						intent.putExtra("myFriendsVo", tempFriendsVo);
						startActivity(intent);
					}
				}	
			}						
			break;
		case R.id.remarks_layout :
			// In search mode the row is reachable only when isFriends is not "0", because initData
			// hides it in that case.
			if (friendsVo != null) {
				Intent tempintent = new Intent(FriendsInfoActivity.this,RemarksInfoActivity.class);
				tempintent.putExtra("friendUserId", friendsVo.getUserId());
				tempintent.putExtra("friendUserName", friendsVo.getUserName());
				tempintent.putExtra("friendNickName", friendsVo.getNickName());
				startActivityForResult(tempintent, ADDREQUEST_CODE);
			}else if(searchUserVo != null){
				Intent tempintent = new Intent(FriendsInfoActivity.this,RemarksInfoActivity.class);
				tempintent.putExtra("friendUserId", searchUserVo.getUserId());
				// Search mode passes the nickname for both the name and the nickname extras.
				tempintent.putExtra("friendUserName", searchUserVo.getNickName());
				tempintent.putExtra("friendNickName", searchUserVo.getNickName());
				startActivityForResult(tempintent, ADDREQUEST_CODE);
			}
			
			break;
		}
	}

}
