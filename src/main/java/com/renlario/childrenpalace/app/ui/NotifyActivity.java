/*
 * Shows the stored AddFriendVo notices for the signed-in user and keeps the list current. On
 * start, initAdaperView loads every stored row on the application's thread pool, marks each READ
 * in the database, broadcasts a refresh and hands the list to MyAdapter. MyBroadcast turns
 * incoming system-message broadcasts of a fitting type into unread rows appended to the adapter. A
 * type 2003 row can be accepted inline through getInfoList or opened in AddFriendsDetailActivity,
 * and when that screen returns the list is cleared and reloaded. updateGroupList separately
 * replaces the user's stored GroupVo rows with groups parsed from a server reply.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.api.UserInfoApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.TranscodingUtil;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.AddFriendVo;
import com.renlario.childrenpalace.app.vo.GroupVo;
import com.renlario.childrenpalace.app.vo.NotifiyVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 系统消息界面
 */
public class NotifyActivity extends BaseActivity {

	/**
	 * onCreate sets the layout before baseInit, which attaches the adapter and item click listener
	 * to this list.
	 */
	@ViewInject(id = R.id.notify_list_lv)
	private ListView listMsgView;
	private UserInfoApi mUserInfoApi;
	private FinalBitmap finalBitmap;
	private PeibanApplication app;
	private MyAdapter adapter;
	private BroadcastReceiver receiver;
	private UserInfoVo userInfoVo;
	/**
	 * Per-user database opened in baseInit; every notice load, update and delete in this class
	 * goes through it.
	 */
	private FinalDb finalDb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		// Created before baseInit builds the adapter, whose bindView loads head images through it.
		baseInit();
	}
	@Override
	protected void baseInit() {
		super.baseInit();
		app = (PeibanApplication) getApplication();
		receiver = new MyBroadcast();
		// registerReceiver passes the receiver field, so the field must be assigned first.
		registerReceiver();
		userInfoVo = getUserInfoVo();
		// The database is opened for the current user, so userInfoVo must be read before this
		// line.
		finalDb=FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		adapter = new MyAdapter();
		listMsgView.setAdapter(adapter);
		listMsgView.setOnItemClickListener(new NotifiyOnClick());
		// Runs last, after the adapter is attached, so onPostExecute has an adapter to fill.
		initAdaperView();
	}
	@Override
	protected void initTitle() {
		SetTitleName("新朋友");
		setTitleBack();
	}

	private void initAdaperView() {
		removeNotify();
		loadTask = new AsyncTask<Integer, Void, List<AddFriendVo>>() {
			@Override
			protected List<AddFriendVo> doInBackground(Integer... arg0) {
				
				// Reads every stored notice, ordered on the id column.
				List<AddFriendVo> notifiyVos = finalDb.findAllDESC(AddFriendVo.class,"id");																																				
				// Each row is written back as READ before the list is shown, so opening this
				// screen clears the unread state of all stored notices; an empty table yields an
				// empty list.
				for (int i = 0; i < notifiyVos.size(); i++) {
					notifiyVos.get(i).setReadStatus("READ");
					finalDb.update(notifiyVos.get(i));
				}
				// Sent after the updates so listeners can recount unread items; this activity also
				// receives this action, but MyBroadcast acts only on the system-message action.
				NotifyActivity.this.sendBroadcast(new Intent(
						"intent.action.ACTION_REFRESH_NOTICE"));
				return notifiyVos;
			}

			@Override
			protected void onPostExecute(List<AddFriendVo> result) {
				super.onPostExecute(result);
				if (result != null) {
					// addList appends, which is why onActivityResult calls removeAll before
					// reloading.
					adapter.addList(result);
				}
			}
		};
		loadTask.executeOnExecutor(app.getThreadPool(), 1);
	}

	/**
	 * Covers both the system-message action and the refresh action that initAdaperView itself
	 * sends.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				"com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		filter.addAction("intent.action.ACTION_REFRESH_NOTICE");
		registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		// Must stay paired with registerReceiver in baseInit, since unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}

	private AsyncTask<Integer, Void, List<AddFriendVo>> loadTask;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only a task that has not finished is cancelled; a cancelled AsyncTask does not run
		// onPostExecute, so the adapter is not filled afterwards.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(intent
					.getAction())) {
				// The sender must put a NotifiyVo under extras_message; the posted runnable reads
				// it directly.
				final NotifiyVo notifiyVo = (NotifiyVo) intent
						.getSerializableExtra("extras_message");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Type 11 sets a flag on the shared customer object; the same notice can
						// still be listed, because 11 also passes isFitType.
						if (11==notifiyVo.getType()) {
							app.getCustomerVo().setHeadattest("1");
						}
						
						if (isFitType(notifiyVo.getType())) {
							// The content is decoded by TranscodingUtil.showData, parsed as JSON
							// and mapped onto AddFriendVo; the row starts UNREAD, gets the status
							// text shown, and takes the notice id as a string, e.g. id 57 becomes
							// "57".
							AddFriendVo friendVo = JSON
									.toJavaObject(JSON.parseObject(TranscodingUtil.showData(notifiyVo.getContent())), AddFriendVo.class);			
							friendVo.setReadStatus("UNREAD");
							friendVo.setStatus("同意");
							friendVo.setId(notifiyVo.getId()+"");
							adapter.addObject(friendVo);
						}
						// Clears the status-bar notification once the message has reached this
						// screen.
						removeNotify();
					}
				});
			}
		}
	}

	/**
	 * Request code for AddFriendsDetailActivity; onActivityResult reloads the list on it whatever
	 * the result code.
	 */
	private final static int REQUESTFORADD=10303;

	// 显示条目
	class MyAdapter extends ObjectBaseAdapter<AddFriendVo> {
		private boolean isEdit = false;

		/**
		 * Turns edit mode on and invalidates the data set so every visible row is rebuilt.
		 */
		public void edit() {
			isEdit = true;
			notifyDataSetInvalidated();
		}

		public void end() {
			isEdit = false;
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder in its tag; a new row is inflated from
			// the notice layout and its holder built once.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(NotifyActivity.this
						.getBaseContext()).inflate(
						R.layout.system_notice_new_friend_layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
			}
			// Needed for newly inflated rows so the next reuse finds the holder.
			convertView.setTag(viewHolder);
			bindView(viewHolder, position);
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, int position) {
			final AddFriendVo notifiyVo = (AddFriendVo) getItem(position);
			// Recycled rows can carry text from another type, so both fields are cleared before
			// the switch. btnAgree is shown only for 2003 and hidden for every other type.
			viewHolder.txtTitle.setText("");
			viewHolder.txtContent.setText("");
			// The head image is loaded for every type, before the switch picks the texts.
			finalBitmap.displayEx(viewHolder.imgHead, notifiyVo.getHeadUrl(),R.drawable.default_head);
			// For a 2004 row the title stays empty and the content is the nickname followed by the
			// refusal text; for a type not listed, both texts stay empty and only the head image
			// shows.
			switch (notifiyVo.getType()) {
			case 2003:
				viewHolder.btnAgree.setVisibility(View.VISIBLE);
				viewHolder.txtContent.setText(notifiyVo.getMemo());
				viewHolder.txtTitle.setText(notifiyVo.getNickName());
				viewHolder.btnAgree.setText(notifiyVo.getStatus());
				// The click listener is set only while the status is neither accepted nor refused.
				// Otherwise it is cleared, so a recycled row keeps no listener of an earlier 2003 row.
				if (!notifiyVo.getStatus().equals("已同意") && !notifiyVo.getStatus().equals("已拒绝")) {
					viewHolder.btnAgree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Sends type "1" with no refusal memo; the button and stored row
							// change only when the server reply carries no error.
							getInfoList(viewHolder.btnAgree,notifiyVo, "1",null);
						}
					});
				} else {
					viewHolder.btnAgree.setOnClickListener(null);
				}
				break;
			case 2004:
				viewHolder.btnAgree.setVisibility(View.GONE);
				viewHolder.txtTitle.setText("");
				viewHolder.txtContent.setText(notifiyVo.getNickName()+"已经拒绝您的好友请求");
				break;
			case 2005:
				viewHolder.btnAgree.setVisibility(View.GONE);
				viewHolder.txtTitle.setText("");
				viewHolder.txtContent.setText(notifiyVo.getNickName()+"已经同意您的好友请求");
				break;
			case 31:
				viewHolder.btnAgree.setVisibility(View.GONE);
				viewHolder.txtTitle.setText(notifiyVo.getNickName());
				viewHolder.txtContent.setText("群邀请");
				break;
			default:
				viewHolder.btnAgree.setVisibility(View.GONE);
				break;
			}
		}
	}

	private Handler handler = new Handler();

	// 长按删除
	class NotifiyOnLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The confirm action removes this row from the adapter and database, then closes the
			// shared prompt dialog.
			final AddFriendVo notifiyVo = (AddFriendVo) adapter.getItem(position);

			getPromptDialog().addCannel();
			getPromptDialog().setMessage("是否要删除该条通知!");
			getPromptDialog().setConfirmText("删除");
			getPromptDialog().addConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delNotifiyItem(notifiyVo);
					getPromptDialog().cancel();
				}
			});
			getPromptDialog().show();
			return true;
		}
	}

	private View.OnClickListener delNotifiy = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view must carry its AddFriendVo as tag; a view with no tag is ignored.
			AddFriendVo notifiyVo = (AddFriendVo) v.getTag();
			if (notifiyVo != null) {
				delNotifiyItem(notifiyVo);
			}
		}
	};

	/**
	 * 通知首页刷新未读消息数量
	 */
	void notifiyIndexUpdateNotify() {
		// Rebuilds the visible rows and broadcasts the refresh action so the home screen recounts
		// unread notices.
		adapter.notifyDataSetInvalidated();
		sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_REFRESH_NOTIFIY"));
	}

	void modifyNotifiyItem(NotifiyVo notifiyVo) {
		try {
			// Database errors are swallowed, so the list and home screen are refreshed even if the
			// update fails.
			finalDb.update(notifiyVo);
		} catch (Exception e) {
		}
		notifiyIndexUpdateNotify();
	}

	void delNotifiyItem(AddFriendVo notifiyVo) {
		// The row leaves the adapter first, so it disappears from the list even if the database
		// delete throws.
		adapter.removeObject(notifiyVo);
		try {
			finalDb.delete(notifiyVo);
		} catch (Exception e) {
		}
		try {
			notifiyIndexUpdateNotify();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUESTFORADD:
				// Cleared first because initAdaperView appends the stored rows rather than
				// replacing them.
				adapter.removeAll();
				initAdaperView();
				break;
			default:
				break;
		}
	}

	String decodedContent;
private String showData(NotifiyVo notifiyVo){
	// Base64-decodes the content, builds a String with the platform charset, then URL-decodes it
	// as UTF-8; on UnsupportedEncodingException the field keeps and returns the value from the
	// previous call, null at first.
	byte[] result=Base64.decode(notifiyVo.getContent().getBytes(), Base64.DEFAULT);
	String s1=new String(result);
	try {
		decodedContent=URLDecoder.decode(s1,"utf-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
	return decodedContent;
}
	void removeNotify() {
		getNotificationManager().cancel(10023); // 清除系统通知栏

	}
	
	@Override
	public void updateGroupList() {
		FinalHttp finalHttp = new FinalHttp();
		// The query carries the current user's id; GetGroupAjaxCallBack stores the reply.
		finalHttp.get("http://chat.server.example:6091/xinochatting/group/getmygrouplist.php"+"?username=" + getUserInfoVo().getUserId(), new GetGroupAjaxCallBack());
	}


	class GetGroupAjaxCallBack extends PanLvApi.ClientAjaxCallback {


		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			Logger.v("9080===", response);
			try {
				if (response == "") {
				} else {
					List<GroupVo> cVos = new LinkedList<GroupVo>();
					String ChatUserList =response;

					FinalDb db = FinalFactory.createFinalDb(NotifyActivity.this, getUserInfoVo());
					GroupVo vo1 = new GroupVo();
					// Every stored group of this user is deleted before parsing, so the parsed
					// list replaces them.
					db.deleteByWhere(vo1.getClass(), " uid='" + getUserInfoVo().getUserId() + "'");
					// Groups are separated by '$' and fields by '|' as id, name, description,
					// role; e.g. "7|Art|Paint|1$9|Music|Choir|0" gives two groups, and a group
					// with fewer than four fields throws inside the inner try and is skipped.
					for (int i = 0; i < ChatUserList.split("\\$").length; i++) {
						GroupVo gvo = new GroupVo();
						try {
							String c1 = ChatUserList.split("\\$")[i];
							if (c1 != "") {
								gvo.setGroupid(c1.split("\\|")[0]);
								gvo.setGroupname(c1.split("\\|")[1]);
								gvo.setGroupdes(c1.split("\\|")[2]);
								gvo.setRole(c1.split("\\|")[3]);
								gvo.setUid(getUserInfoVo().getUserId());
							} else {
								continue;
							}
							cVos.add(gvo);
						} catch (Exception e) {
						}
					}
					// Saves only the groups that parsed, after the earlier delete has run.
					db.saveList(cVos);
				}
			} catch (Exception e) {
			}


		}

		@Override
		public void onFailure(Throwable throwable, String strMsg) {
			super.onFailure(throwable, strMsg);
		}

	}

	/**
	 * Types 2 and 7 are rejected first; otherwise any type up to 12, or 31, 43, 2002, 2003, 2004
	 * or 2005, passes, e.g. 5 gives true, 7 false, 40 false, 43 true.
	 */
	public static boolean isFitType(int type){
		if (type != 2 && type != 7) {
			if (type <= 12 || type == 31 || type == 2003 || type == 43 || type == 2002 || type == 2005 || type == 2004) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the check action as the signed-in user toward addVo's user, passing type and memo
	 * through; on an error-free reply it disables the button, shows the accepted text, refreshes
	 * the list and writes the accepted status to finalDb, and any exception is printed.
	 */
	private void getInfoList(final TextView btnAgree,final AddFriendVo addVo,String type,String refuseMemo) {
		BusinessApi mapi = new BusinessApi();
		mapi.applyFriendCheckAction(NotifyActivity.this, app.getUserInfoVo().getUserId(), 
				app.getUserInfoVo().getHeadUrl(), app.getUserInfoVo().getNickName(), addVo.getUserId(), type, refuseMemo, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					if (ErrorCode.isError(NotifyActivity.this, response)) {

					} else {
						String data = ErrorCode.getData(null, response);
						Logger.v(TAG, "data=" + data);
						if (ErrorCode.isError(NotifyActivity.this, response)) {

						} else {
							showToast("发送请求成功");
							btnAgree.setText("已同意");
							btnAgree.setClickable(false);
							btnAgree.setFocusable(false);
							btnAgree.setOnClickListener(null);
							adapter.notifyDataSetChanged();
							addVo.setStatus("已同意");
							finalDb.update(addVo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String strMsg) {
				super.onFailure(throwable, strMsg);
			}
		});

	}

	private String TAG = "NotifyActivity";
	String name = "";


	class NotifiyOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Opens the detail screen only for type 2003 rows whose status is neither accepted nor
			// refused; other taps do nothing, and the row is passed as a Serializable extra.
			if (!((AddFriendVo) adapter.getItem(position)).getStatus().equals("已同意") && !((AddFriendVo) adapter.getItem(position)).getStatus().equals("已拒绝") && ((AddFriendVo) adapter.getItem(position)).getType() == 2003) {
				Intent intent = new Intent(NotifyActivity.this,AddFriendsDetailActivity.class);
				intent.putExtra("data", (Serializable) adapter.getItem(position));
				NotifyActivity.this.startActivityForResult(intent, REQUESTFORADD);
			}
		}
	}

	static class ViewHolder {
		TextView txtTitle,txtContent,btnAgree;
		ImageView imgHead;

		/**
		 * Looks up the four views once per inflated row; getView stores the holder in the row's
		 * tag for reuse.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtTitle = (TextView) view.findViewById(R.id.system_title);
			viewHolder.txtContent = (TextView) view.findViewById(R.id.system_content);
			viewHolder.btnAgree = (TextView) view.findViewById(R.id.btn_agree);
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.system_img);
			return viewHolder;
		}
	}
}
