/*
 * Shows the activity notices kept in the local database and adds new ones as they are pushed. On
 * start it loads every stored TogetherPlayApplyVo on a background thread, marks each one read,
 * sends a refresh broadcast and fills the adapter. A receiver, registered in baseInit and
 * unregistered in onDestroy, takes pushed system messages. For types that isFitType accepts, it
 * decodes the content into a new list row on the main thread through the handler. finalDb and
 * finalBitmap have to exist before the list loads or any row is bound.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.renlario.childrenpalace.app.api.UserInfoApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.TranscodingUtil;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.NotifiyVo;
import com.renlario.childrenpalace.app.vo.TogetherPlayApplyVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class PlayApplyNoticeActivity extends BaseActivity {
	@ViewInject(id = R.id.notify_list_lv)
	private ListView listMsgView;

	private BroadcastReceiver receiver;
	private UserInfoApi mUserInfoApi;
	/**
	 * Kept in a field so that onBackPressed can cancel a load that is still running.
	 */
	private AsyncTask<Integer, Void, List<TogetherPlayApplyVo> > loadTask;
	/**
	 * Created on the thread that builds the activity, so runnables posted from the receiver change
	 * the adapter on that same thread.
	 */
	private Handler handler = new Handler();
	private PeibanApplication app;
	private MyAdapter adapter;
	private FinalBitmap finalBitmap;
	private UserInfoVo userInfoVo;
	private FinalDb finalDb;
	private String TAG = "NotifyActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify);
		// Set before baseInit because bindView uses it for every row that has a head URL.
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		app = (PeibanApplication) getApplication();
		// Assigned before registerReceiver, which registers whatever this field holds.
		receiver = new MyBroadcast();
		registerReceiver();
		userInfoVo=getUserInfoVo();
		// Must be set before initAdaperView, whose background task queries and updates this
		// database.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo );
		adapter = new MyAdapter();
		listMsgView.setAdapter(adapter);
		listMsgView.setOnItemClickListener(new NotifiyOnClick());
		initAdaperView();
	}

	class NotifiyOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows whose status equals this literal ignore taps. Other rows open the detail screen
			// only when their type is 2003, and the whole item goes along as the Serializable
			// extra "data".
			if(!((TogetherPlayApplyVo) adapter.getItem(position)).getStatus().equals("已同意")){
				if(((TogetherPlayApplyVo) adapter.getItem(position)).getType() == 2003  ){
					Intent intent = new Intent(PlayApplyNoticeActivity.this,
							AddFriendsDetailActivity.class);
					intent.putExtra("data", (Serializable) adapter.getItem(position));
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void initTitle() {

		SetTitleName("活动通知");
		setTitleBack();
	}

	private void initAdaperView() {
		// Clears the status-bar notification before the stored list is loaded.
		removeNotify();
		loadTask = new AsyncTask<Integer, Void, List<TogetherPlayApplyVo>>() {
				@Override
				protected List<TogetherPlayApplyVo> 
						doInBackground(Integer... params) {
					// mark every stored notice as read
					List<TogetherPlayApplyVo> notifiyVos = finalDb.findAllDESC(TogetherPlayApplyVo.class,"id");
					// Rows arrive in descending id order, and each one is written back on its own
					// on the background thread.
					for(int i =0;i<notifiyVos.size();i++){
						notifiyVos.get(i).setReadStatus("READ");
						finalDb.update(notifiyVos.get(i));
					}
					// Sent only after every update, so listeners see the new read states. This
					// activity's own receiver also listens for this action but acts only on the
					// system-message action.
					sendBroadcast(new Intent("intent.action.ACTION_REFRESH_NOTICE"));
					return notifiyVos;
				}

				@Override
				protected void onPostExecute(List<TogetherPlayApplyVo> result) {
					super.onPostExecute(result);
					if (result != null) {
						adapter.addList(result);
					}
				}
			}.executeOnExecutor(app.getThreadPool(),1);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				"com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		filter.addAction("intent.action.ACTION_REFRESH_NOTICE");
		// From API 33 a registration must say whether other apps may send to it;
		// RECEIVER_NOT_EXPORTED accepts broadcasts from this app only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// A cancelled task never calls onPostExecute, so the adapter stays unfilled.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the one registration made in baseInit.
		unregisterReceiver();
	}

	void notifiyIndexUpdateNotify() {
		// Redraws this list, then tells other screens to refresh their notice counts.
		adapter.notifyDataSetInvalidated();
		sendBroadcast(new Intent(
				"intent.action.childrenpalace.ACTION_REFRESH_NOTIFIY"));
	}

	class MyAdapter extends ObjectBaseAdapter<TogetherPlayApplyVo> {
		public MyAdapter() {
		}

		/**
		 * Toggled by edit and end, and each of them invalidates the list so every row is redrawn.
		 */
		private boolean isEdit = false;

		public void edit() {
			isEdit = true;
			this.notifyDataSetInvalidated();
		}

		public void end() {
			isEdit = false;
			this.notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as a tag, so the child views are not
			// looked up again.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater
						.from(getBaseContext())
						.inflate(
								R.layout.system_notice_new_friend_layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
			}
			convertView.setTag(viewHolder);
			bindView(viewHolder, position);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position) {
			TogetherPlayApplyVo notifiyVo = (TogetherPlayApplyVo) getItem(position);
			// Recycled rows keep their old text, so both fields are cleared first; rows of types
			// other than 1000 and 1001 stay blank.
			viewHolder.txtTitle.setText("");
			viewHolder.txtContent.setText("");
			if(!TextUtils.isEmpty(notifiyVo.getHeadUrl())){
				finalBitmap.display(viewHolder.imgHead,
						notifiyVo.getHeadUrl());
			}else{
				viewHolder.imgHead.setImageResource(R.drawable.default_head);
			}
			int type = notifiyVo.getType();
			switch (type) {
			case 1000://申请加入活动
				viewHolder.btnAgree.setVisibility(View.GONE);
				viewHolder.txtTitle.setText("");
				viewHolder.txtContent.setText(notifiyVo.getNickName() + "申请加入活动"+notifiyVo.getActivityName());
				break;
			case 1001://取消活动
				viewHolder.btnAgree.setVisibility(View.GONE);
				viewHolder.txtTitle.setText("");
				viewHolder.txtContent.setText(notifiyVo.getNickName() + "取消活动"+notifiyVo.getActivityName());
				break;
			default:
				break;
			}
		}
	}

	static class ViewHolder {
		TextView btnAgree;
		TextView txtTitle;
		TextView txtContent;
		ImageView imgHead;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtTitle = (TextView) view
					.findViewById(R.id.system_title);
			viewHolder.txtContent = (TextView) view
					.findViewById(R.id.system_content);
			viewHolder.btnAgree = (TextView) view
					.findViewById(R.id.btn_agree);
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.system_img);
			return viewHolder;
		}
	}

	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh action also reaches this receiver and falls through with no effect.
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE"
					.equals(intent.getAction())) {
				final NotifiyVo notifiyVo = (NotifiyVo) intent
						.getSerializableExtra("extras_message");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Type 11 only sets the head-attest flag on the application's customer
						// object; such a message adds no row.
						if (11 == notifiyVo.getType()) {
							app.getCustomerVo().setHeadattest("1");
						}
						if(isFitType(notifiyVo.getType())){
							// The content is decoded by TranscodingUtil.showData and parsed as
							// JSON. The new row is marked unread, given the status literal and the
							// type from the message.
							TogetherPlayApplyVo friendVo = JSON.toJavaObject(JSON
									.parseObject(TranscodingUtil.showData(notifiyVo.getContent())),
									TogetherPlayApplyVo.class);
							friendVo.setReadStatus("UNREAD");
							friendVo.setStatus("同意");
							friendVo.setType(notifiyVo.getType());
							adapter.addObject(friendVo);
						}
						removeNotify();
					}
				});
			}
		}
	}
	String str;
	private View.OnClickListener delNotifiy = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 
			// Reads the item from the clicked view's tag; a view with no tag deletes nothing.
			TogetherPlayApplyVo notifiyVo = (TogetherPlayApplyVo) v.getTag();
			if (null != notifiyVo) {
				delNotifiyItem(notifiyVo);
			}
		}
	};
	
	// only activity apply (1000) and cancel (1001) notices are shown here
	public static boolean isFitType(int type){
		// Traced: 1000 and 1001 return true, while 2, 7 or any other value such as 5 returns
		// false.
		if(type == 2 ||type == 7){
			return false;
		}
		if(type==1000){
			return true;
		}
		if(type==1001){
			return true;
		}
		return false;
	}

	void modifyNotifiyItem(NotifiyVo notifiyVo) {
		try {
			// A failed update is swallowed, and the list and listeners are refreshed anyway.
			finalDb.update(notifiyVo);
		} catch (Exception e) {
		}
		notifiyIndexUpdateNotify();
	}

	void delNotifiyItem(TogetherPlayApplyVo notifiyVo) {
		// Removing the row first means it leaves the screen even when the database delete throws.
		adapter.removeObject(notifiyVo);
		try {
			finalDb.delete(notifiyVo);
		} catch (Exception e2) {
		}
		try {
			notifiyIndexUpdateNotify();
		} catch (Exception e) {
		}
	}

	private String showData(NotifiyVo notifiyVo) {
		// content is Base64 of a URL-encoded string
		byte[] originStr =   Base64.decode(notifiyVo.getContent().getBytes(), Base64.DEFAULT);
		String s = new String(originStr);
		try {
			str = URLDecoder.decode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	void removeNotify() {
		NotificationManager notificationManager = getNotificationManager();
		// Cancels the one notification id used for these notices; it is called on load and after
		// every received message.
		notificationManager.cancel(10023);
	}
	
}
