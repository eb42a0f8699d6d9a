package com.renlario.childrenpalace.app.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.AddFriendVo;
import com.renlario.childrenpalace.app.vo.NotifiyVo;
import com.renlario.childrenpalace.app.vo.TogetherPlayApplyVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * Summary screen with two rows, friend notices and activity notices. Each row shows the newest
 * stored record and an unread badge read from the local database.
 */
public class SystemNoticeActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.system_notice_item)
	private RelativeLayout systemItem;
	@ViewInject(id = R.id.activity_notice_item)
	private RelativeLayout activityItem;

	@ViewInject(id = R.id.system_sub)
	private TextView systemSub;
	@ViewInject(id = R.id.system_sub2)
	private TextView activitySub;

	@ViewInject(id = R.id.system_time)
	private TextView systemTime;
	@ViewInject(id = R.id.system_time2)
	private TextView activityTime;

	@ViewInject(id = R.id.system_content)
	private TextView systemContent;
	@ViewInject(id = R.id.system_content2)
	private TextView activityContent;
	private FinalDb finalDb;

	private PeibanApplication app;

	private Handler handler = new Handler();

	private BroadcastReceiver receiver;

	private UserInfoVo userInfoVo;

	private AsyncTask<Integer, Void, List<NotifiyVo>> loadTask;

	private int systemNum;

	private String TAG = "SystemNoticeActivity";

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.system_notice_item_layout);
		baseInit();
		initDate();
	}

	/**
	 * Fills both rows from the local database. It runs from onCreate, again from every onResume,
	 * and on each refresh broadcast, so all text is set fresh each time.
	 */
	@SuppressWarnings("unchecked")
	private void initDate() {

		// Rows are sorted by id descending, so element 0 is the most recently stored notice.
		List<AddFriendVo> list = finalDb.findAllDESC(AddFriendVo.class, "id");
		if (list.size() == 0) {
			systemContent.setText("暂无通知");
			systemTime.setText("");
		} else {

			AddFriendVo addVo = list.get(0);

			// Only types 2003, 2004 and 2005 get text. Any other type keeps whatever systemContent
			// held before, while the time is still updated.
			switch (addVo.getType()) {
			case 2003:
				systemContent.setText(addVo.getNickName() + "请求加为好友");
				break;
			case 2004:
				systemContent.setText(addVo.getNickName() + "拒绝您的好友请求");
				break;
			case 2005:
				systemContent.setText(addVo.getNickName() + "同意您的好友请求");
				break;
			default:
				break;
			}
			systemTime.setText(addVo.getDateTime());
		}

		// Counting failures are swallowed, so the badge keeps its previous state instead of
		// stopping the screen.
		try {
			String sql = String.format("select count(*) num from %s where %s='%s';", "tb_friend", "readStatus", "UNREAD");
			DbModel model = finalDb.findDbModelBySQL(sql);
			if (model != null) {
				systemNum = model.getInt("num");
				// The badge is only ever shown here, never hidden. A count that drops to 0 leaves
				// the old number visible.
				if (systemNum > 0) {
					systemSub.setText(systemNum + "");
					systemSub.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {

		}

		List<TogetherPlayApplyVo> list2 = finalDb.findAllDESC(
				TogetherPlayApplyVo.class, "id");
		if (list2.size() == 0) {
			activityContent.setText("暂无通知");
			activityTime.setText("");
		} else {
			TogetherPlayApplyVo addVo = list2.get(0);
			activityContent.setText(addVo.getNickName() + "发来的活动通知");
			activityTime.setText(addVo.getDateTime());
		}

		// Same count as above but on the "tb_paly" table. systemNum is overwritten with this
		// second count.
		try {
			String sql = String.format("select count(*) num from %s where %s='%s';", "tb_paly", "readStatus", "UNREAD");
			DbModel model = finalDb.findDbModelBySQL(sql);
			if (model != null) {
				systemNum = model.getInt("num");
				if (systemNum > 0) {
					activitySub.setText(systemNum + "");
					activitySub.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		initDate();
	}

	/**
	 * The receiver and database are set up before the first load. initDate runs right after this
	 * in onCreate and needs finalDb.
	 */
	@Override
	protected void baseInit() {
		super.baseInit();
		this.app = (PeibanApplication) getApplication();
		receiver = new MyBroadcast();
		registerReceiver();
		userInfoVo = getUserInfoVo();
		// The database is opened for the current user, so counts and latest notices belong to that
		// user.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		systemItem.setOnClickListener(this);
		activityItem.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		SetTitleName("消息中心");
		setTitleBack();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.ACTION_REFRESH_NOTICE");
		SystemNoticeActivity.this.registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		SystemNoticeActivity.this.unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Cancels a pending load so it does not finish after the screen has closed.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Pairs with the registration in baseInit. Each registration must be released exactly once
		// when the screen is destroyed.
		unregisterReceiver();
	}

	/**
	 * 通知消息菜单有刷新
	 */
	void notifiyIndexUpdateNotify() {
		// 通知<通知>菜单有刷新
		Intent storeIntent = new Intent("intent.action.childrenpalace.ACTION_REFRESH_NOTIFIY");
		sendBroadcast(storeIntent);
	}

	/**
	 * 修改数据库里某条通知通知
	 * 
	 * @param notifiyVo
	 */
	void modifyNotifiyItem(NotifiyVo notifiyVo) {
		try {
			finalDb.update(notifiyVo);
		} catch (Exception e) {
		}
		// 更新主界面通知信息数
		notifiyIndexUpdateNotify();
	}

	/**
	 * Clears the status-bar notification with id 10023 once the notices have been reloaded.
	 */
	void removeNotify() {
		NotificationManager mNotificationManager = getNotificationManager();
		mNotificationManager.cancel(10023);
	}

	/**
	 * 判断消息是否适合现在类型
	 * 
	 * @param notifiyType
	 * @return true: 显示 false: 不显示
	 */
	public static boolean isFitType(int notifiyType) {
		return (notifiyType != 2 || notifiyType != 7)
				&& (notifiyType <= 12 || notifiyType == 31
						|| notifiyType == 2003 || notifiyType == 43
						|| notifiyType == 2002);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_notice_item:
			Intent intent = new Intent(SystemNoticeActivity.this,
					NotifyActivity.class);
			startActivity(intent);
			break;

		case R.id.activity_notice_item:
			Intent intentDrt = new Intent(SystemNoticeActivity.this,
					PlayApplyNoticeActivity.class);
			startActivity(intentDrt);
			break;

		default:
			break;
		}
	}

	/**
	 * On a refresh broadcast, reloads both rows and clears the status-bar notification. The work
	 * is posted to the handler so the views are updated on the main thread.
	 */
	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("intent.action.ACTION_REFRESH_NOTICE".equals(intent
					.getAction())) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						initDate();
						removeNotify();
					}
				});

			}
		}
	}

}
