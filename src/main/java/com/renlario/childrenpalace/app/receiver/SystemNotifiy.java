/*
 * Turns an incoming SNSMessage into one status-bar notification, but only when it is a NotifiyVo.
 * The message type picks the notification text. For a few types it also picks the screen opened on
 * tap and sends a refresh broadcast. Whether the app is in the foreground picks the launch flags.
 * A sound plays at most once per ten minutes per instance, tracked in curTimeMillis.
 */
package com.renlario.childrenpalace.app.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.RunUtil;
import com.renlario.childrenpalace.app.common.SystemMusic;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.op.service.receiver.AbstractNotifiy;
import com.renlario.childrenpalace.app.op.vo.SNSMessage;
import com.renlario.childrenpalace.app.ui.NotifyActivity;
import com.renlario.childrenpalace.app.ui.PlayApplyNoticeActivity;
import com.renlario.childrenpalace.app.vo.NotifiyVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotifiy extends AbstractNotifiy {

	/**
	 * Time of the last sound. Starting at 0 makes the first notification play it, because the gap
	 * from 0 is far more than ten minutes.
	 */
	private long curTimeMillis = 0;
	private String TAG = "SystemNotifiy";
	/**
	 * Every notification here is posted under this one id, so each new post replaces the previous
	 * one instead of stacking.
	 */
	public static final int NOTION_ID = 10023;
	private static final long distanceTime = 10 * 60 * 1000;// 间隔十分钟

	public SystemNotifiy(SnsService context) {
		super(context);
		Logger.v(TAG, TAG + "context");
	}

	// 新消息提醒！
	@Override
	public void notifiy(SNSMessage message) {

		// 点击后跳转分发
		Intent intent = new Intent();
		if (message instanceof NotifiyVo) {
			Logger.v(TAG, message + "message");

			// 根据content中的infoType区分政务消息的类型
			NotifiyVo bean =  (NotifiyVo)message;
			// The infoType value only matters for message type 52. If the content is not valid
			// JSON, the parse throws and type keeps 3. If the JSON parses but lacks infoType,
			// optInt gives 0, which falls to the generic label.
			int type = 3;
			try {
				JSONObject object = new JSONObject(bean.getContent());
				type = object.optInt("infoType", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String msg = "";
			switch (((NotifiyVo) message).getType()) {

			case 1:
				msg = "系统消息";
				break;
			case 3:
				msg = "查看资料";
				break;
			case 4:
				msg = "被评论";
				break;
			case 5:
				msg = "申请查看个人资料";
				break;
			case 6:
				msg = "被好友删除";
				break;
			case 7:
				msg = "添加好友成功!";
				break;
			case 21:
				msg = "宝宝食谱";
				break;
			case 22:
				msg = "晨检信息";
				break;
			case 23:
				msg = "教师点评";
				break;

			case 24:
				msg = "投票信息";
				break;
			case 25:
				msg = "资讯推送";
				break;
			case 26:
				msg = "教学信息";
				break;
			case 27:
				msg = "教师通知";
				break;
			case 28:
				msg = "考勤接送";
				break;
			case 29:
				msg = "专家回答";
				break;
			case 30:
				msg = "宝宝点评";
				break;
			case 31:
				msg = "群邀请";
				break;
			case 42:
				msg = "微通知";
				break;
			case 43:
				msg = "解散群";
				break;
			case 45:
				msg = "评论";
				break;
			case 46:
				msg = "审核通知";
				break;

			case 50:
				msg = "缴费通知";
				break;
			case 51:
				msg = "家长叮嘱";
				break;

			case 52:
				if (type == 3) {
					msg = "政务通知";
				} else if(type == 4) {
					msg = "政策公告";
				} else {
					msg = "政务信息";
				}
				break;

			case 1000:
			case 1001:
				msg = "活动通知";
				break;
			case 2002:
				msg = "成员退出群";
				break;
			case 2003:
				msg = "好友申请";
				break;
			case 2004:
				msg = "好友请求被拒绝";
				break;
			case 2005:
				msg = "添加好友成功!";
				break;

			default:
				break;
			}

			// Only types 7, 2003, 1000 and 1001 set a target activity, and each of these also
			// sends the ACTION_NEW_FRIEND broadcast.
			switch (((NotifiyVo) message).getType()) {
			case 2003:
			case 7:
				intent.setClass(getService(), NotifyActivity.class);
				Intent intentRefresh1 = new Intent(
						"intent.action.ACTION_NEW_FRIEND");
				getService().sendBroadcast(intentRefresh1);
				break;
			case 1000:
			case 1001:
				intent.setClass(getService(), PlayApplyNoticeActivity.class);
				Intent intentRefresh = new Intent(
						"intent.action.ACTION_NEW_FRIEND");
				getService().sendBroadcast(intentRefresh);
				break;
			}
			// 区分当前界面
			if (RunUtil.isRunningForeground(getService())) {
				// setFlags replaces all flags. In the foreground, NO_HISTORY keeps the opened
				// screen off the back stack once left; in the background, the screen starts in a
				// new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			long curTime = System.currentTimeMillis();
			// Example: a message 12 minutes after the last sound plays it and resets the mark,
			// while one 5 minutes after only vibrates.
			if (curTime - curTimeMillis > distanceTime) {
				curTimeMillis = curTime;
				SystemMusic.playSystemMusic(getService());
			}

			// 小图标设置
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_childrenpalace;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// AUTO_CANCEL removes the notification when it is tapped. ONLY_ALERT_ONCE keeps a
			// repost under the same id from alerting again while the old one is still shown.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			notification.when = System.currentTimeMillis();
			// 启动另外一个页面
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getService(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// intent, so the latest message decides which screen opens.
			notification.setLatestEventInfo(getService(), "有新通告!", msg,
					pendingIntent);
			// 提示
			getNotificationManager().notify(NOTION_ID, notification);
		}

	}
}
