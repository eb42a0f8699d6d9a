/*
 * Shows one incoming friend request, received in the Intent as an AddFriendVo under "data", and
 * lets the user agree to it or refuse it. Either button sends applyFriendCheckAction with the
 * current user's id, head image and nickname, the applicant's id and a type code: "1" to agree,
 * "2" to refuse. On success the request's status text is written back to the local FinalDb and
 * applyItem is hidden. A broadcast receiver, registered in baseInit and unregistered in onDestroy,
 * listens for system-message notifications and clears one system notification for each.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.AddFriendVo;
import com.renlario.childrenpalace.app.vo.NotifiyVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class AddFriendsDetailActivity extends BaseActivity implements View.OnClickListener{

	private PeibanApplication app;

	private Handler handler = new Handler();

	@ViewInject(id = R.id.friend_apply_item)
	private LinearLayout applyItem;
	@ViewInject(id = R.id.system_title)
	private TextView sysTitle;
	@ViewInject(id = R.id.system_img)
	private ImageView systemImg;
	@ViewInject(id = R.id.system_content)
	private TextView systemContent;
	
	@ViewInject(id = R.id.btn_refuse)
	private Button btnRefuse;
	@ViewInject(id = R.id.btn_agree)
	private Button btnAgree;
	
	private AddFriendVo addVo;
	private UserInfoVo userInfoVo;
	private String TAG = "AddFriendsDetailActivity";
	private FinalBitmap finalBitmap;
	private FinalDb finalDb;
	
	private BroadcastReceiver receiver;
	private AsyncTask<Integer, Void, List<NotifiyVo>> loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_friend_apply);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		// The Intent must carry this extra, because initDate reads its fields unconditionally.
		addVo = (AddFriendVo) getIntent().getSerializableExtra("data");
		baseInit();
		initDate();

	}

	private void initDate() {
		sysTitle.setText(addVo.getNickName());
		systemContent.setText(addVo.getMemo());
		finalBitmap.displayEx(systemImg, addVo.getHeadUrl(), R.drawable.default_head);
		
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		app = (PeibanApplication) getApplication();
		receiver = new MyBroadcast();
		registerReceiver();
		
		userInfoVo = getUserInfoVo();
		finalDb = FinalFactory.createFinalDb(getBaseContext(),userInfoVo);
		btnRefuse.setOnClickListener(this);
		btnAgree.setOnClickListener(this);
	}

	@Override
	protected void titleBackOnClick() {
		// Always reports RESULT_OK when leaving through the title back button, whether or not a
		// decision was sent.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Sends the agree or refuse decision for addVo; onClick always passes null as refuseMemo.
	 */
	private void getInfoList(final AddFriendVo addVo, final String type, final String refuseMemo) {
		BusinessApi api = new BusinessApi();
		
		api.applyFriendCheckAction(AddFriendsDetailActivity.this, 
				app.getUserInfoVo().getUserId(), app.getUserInfoVo().getHeadUrl(),
				app.getUserInfoVo().getNickName(), 
				addVo.getUserId(), type, refuseMemo, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The whole success path is wrapped, so a failing database update is only printed;
				// in that case applyItem stays visible even though the toast has already been
				// shown.
				try {
					if (ErrorCode.isError(AddFriendsDetailActivity.this, t)) {
						return;
					}
					String data = ErrorCode.getData(null, t);
					Logger.v(TAG, "data=" + data);
					if (ErrorCode.isError(AddFriendsDetailActivity.this, t)) {
						return;
					}
					showToast("发送请求成功");
					// Any type other than "2" is recorded as agreed.
					if (type.equals("2")) {
						addVo.setStatus("已拒绝");
						
					} else {
						addVo.setStatus("已同意");
					}
					finalDb.update(addVo);
					applyItem.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
		
	}
	

	@Override
	protected void initTitle() {
		SetTitleName("添加好友");
		setTitleBack();
	}

	private void registerReceiver() {
		// The same action string is matched again in MyBroadcast.onReceive.
		IntentFilter filter = new IntentFilter("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		registerReceiver(receiver, filter);
	}
	
	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancels loadTask only if one exists and has not finished; when none exists this does
		// nothing.
		if (null != loadTask && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in baseInit, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver();
	}
	
	void notifiyIndexUpdateNotify() {
		sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_REFRESH_NOTIFIY"));
	}

	void modifyNotifiyItem(NotifiyVo notifiyVo) {
		// Update failures are swallowed, and the refresh broadcast is sent either way.
		try {
			finalDb.update(notifiyVo);
		} catch (Exception e) {
		}
		notifiyIndexUpdateNotify();
	}

	void removeNotify() {
		// Cancel the system message notification
		getNotificationManager().cancel(10023);
	}

	/**
	 * The first clause is true for every int, so the result depends on the second: for example 5,
	 * 31 and 2003 give true, while 13 gives false.
	 */
	public static boolean isFitType(int type) {
		return (type != 2 || type != 7)
				&& (type <= 12 || type == 31 || type == 2003
						|| type == 43
						|| type == 2002);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refuse:
			
			
			
			getInfoList(addVo, "2", null);
			break;
		case R.id.btn_agree:
			getInfoList(addVo,"1",null);
			
			break;
		}
	}

	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(action)) {
				final NotifiyVo notifiyVo = (NotifiyVo) intent.getSerializableExtra("extras_message");

				// The receiver's work is posted through handler, which is created along with the
				// activity.
				handler.post(new Runnable() {
					public void run() {
						// Type 11 sets the customer's head-attest flag to "1"; every matching
						// broadcast then cancels notification 10023.
						if (11 == notifiyVo.getType()) {
							app.getCustomerVo().setHeadattest("1");
						}

						isFitType(notifiyVo.getType());
						removeNotify();
					}
				});

			}
		}
	}
}
