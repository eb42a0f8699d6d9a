/*
 * Keeps one GroupChatMessageReceiver per group name and drives multi-user chat rooms in response
 * to local broadcasts. The constructor loads the cached user, opens a database for that user and
 * registers MyBroadcastReceiver for six actions. The receiver dispatches on the action: it joins
 * or rejoins a group, invites users, drops a group, kicks a user, or shuts every group down on
 * service stop or logout. The allcmreMap is shared between the receiver and stop(). Each
 * invitation also posts a notice to a web endpoint, and LoginAjaxCallBack logs the reply.
 */
package com.renlario.childrenpalace.app.op.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.cache.UserInfoCache;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.op.XmppManager;
import com.renlario.childrenpalace.app.receiver.GroupChatMessageReceiver;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class SNSGroupManager {

	private static final String TAG = "SNSGroupManager";

	public static final String EXTRA_GROUPNAME = "group_name";
	public static final String ACTION_ADD_GROUPCHAT = "com.sns.push.xino.ACTION_ADD_GROUPCAHT";
	public static final String ACTION_ADD_GROUPUSER = "com.sns.push.xino.ACTION_ADD_GROUPUSER";
	public static final String ACTION_REMOVE_GROUPCHAT = "com.sns.push.xino.ACTION_REMOVE_GROUPCAHT";
	public static final String ACTION_KICK_GROUPUSER = "com.sns.push.xino.ACTION_KICK_GROUPUSER";

	private BroadcastReceiver broadcastReceiver;
	public XmppManager xmppManager;
	private FinalDb finalDb;
	public UserInfoVo userInfoVo;

	/**
	 * Keyed by group name. An entry is added only after StartGroupChat returns true, removed by
	 * the remove action, and emptied on service stop or logout.
	 */
	private HashMap<String, GroupChatMessageReceiver> allcmreMap =
		new HashMap<String, GroupChatMessageReceiver>();


	public SNSGroupManager(final XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		userInfoVo = this.xmppManager.getSnsService().getUserInfoVo();
		UserInfoCache userInfoCache = new UserInfoCache(this.xmppManager.getSnsService().getBaseContext());
		// The cached user info replaces the value read from the service; this is the user passed
		// to createFinalDb and sent as the inviter's uid.
		userInfoVo = userInfoCache.getCacheUserInfo();
		finalDb = FinalFactory.createFinalDb(this.xmppManager.getSnsService().getBaseContext(), userInfoVo);
		broadcastReceiver = new MyBroadcastReceiver();
		// Listening starts as soon as the manager is built; stop() is the only place that
		// unregisters.
		registerReceiver();
		Logger.v(TAG, "成功开启群服务..");
		Logger.v(TAG + "_", "SNSGroupManager(XmppManager xmppManager)..."); 
	}


	private void registerReceiver() {
		Logger.d(TAG, "registerReceiver()");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ADD_GROUPCHAT);
		filter.addAction(ACTION_ADD_GROUPUSER);
		filter.addAction(ACTION_REMOVE_GROUPCHAT);
		filter.addAction(ACTION_KICK_GROUPUSER);
		filter.addAction("com.sns.xino.service.ACTION_SERVICE_STOP"); // 接收结束广播
		filter.addAction("com.renlario.childrenpalace.action.ACTION_GROUP_LOGOUT"); // 接收注销广播
		// From API 33 the registration can carry an export flag; RECEIVER_NOT_EXPORTED means only
		// broadcasts sent from this app are delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			xmppManager.getSnsService()
			.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			xmppManager.getSnsService()
			.registerReceiver(broadcastReceiver, filter);
		}
	}

	/**
	 * Should run at most once per registration, because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private void stop() {
		xmppManager.getSnsService().unregisterReceiver(broadcastReceiver);
		if (allcmreMap.size() > 0) {
			Iterator it = allcmreMap.entrySet().iterator();
			while (it.hasNext()) {  
				Map.Entry entry = (Map.Entry) it.next();  
				GroupChatMessageReceiver groupChatMessageReceiver = 
					(GroupChatMessageReceiver) entry.getValue();
				groupChatMessageReceiver.stopGroupChat();
			}
			allcmreMap.clear();
		}
	}
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "MyBroadcast:onReceive()");
			String action = intent.getAction();
			Logger.v(TAG, "..." + action);
			if (ACTION_ADD_GROUPCHAT.equals(action)) {
				String group_name = intent.getStringExtra(EXTRA_GROUPNAME);
				GroupChatMessageReceiver cmre = null;
				try {
					// An existing entry is rejoined with reStartGroupChat instead of being
					// replaced. A failed start leaves no entry, so the next broadcast for that
					// name tries again with a new instance.
					if (allcmreMap.containsKey(group_name)) {
						cmre = (GroupChatMessageReceiver) allcmreMap
							.get(group_name);
					}
					try {
						if (cmre == null) {
							cmre = new GroupChatMessageReceiver(xmppManager);
							boolean status = cmre.StartGroupChat(group_name);
							if (status) {
								allcmreMap.put(group_name, cmre);
								Logger.v(TAG, "开启群组:" + group_name
										+ "成功....");
							} else {
								Logger.v(TAG, "开启群组:" + group_name
										+ "失败....");
							}
						} else {
							Logger.v(TAG, "重新登录群组:" + group_name
									+ "....");
							cmre.reStartGroupChat();
						}
					} catch (Exception e) {
						Logger.v(TAG, "开启群组:" + group_name + "失败...." + e);
						e.printStackTrace();
					}
				} catch (Exception e) {
					Logger.v(TAG, "开启群组:" + group_name + "失败...." + e);
					e.printStackTrace();
				}
				
			} else if (ACTION_ADD_GROUPUSER.equals(action)) {
				String addUserids = intent.getStringExtra("addUserids");
				String roomName = intent.getStringExtra("roomName");
				String jid = roomName + "@conference."
					+ xmppManager.getConnection().getServiceName();
				String orgName = "@"
					+ xmppManager.getConnection().getServiceName();
				// addUserids is split on ";", so "12;34" gives two passes. Each id has its own
				// try, so a failure for one user does not stop the rest.
				for (int ii = 0; ii <addUserids.split(";").length; ii++) {
					try {
						MultiUserChat muc = new MultiUserChat(xmppManager
								.getConnection(), jid);
						String jidFlag = addUserids.split(";")[ii] + orgName;
						try {
							// Membership is revoked first and any error is ignored, for example
							// when the user is not yet a member; the user is then invited and
							// granted membership again.
							muc.revokeMembership(jidFlag);
						} catch (Exception e) {
							
						}
						
						muc.invite(jidFlag, "一起来聊聊吧");	
						muc.grantMembership(jidFlag);

						// Each invited user also gets a server notice of type "31" whose content
						// is the room name; the reply goes to LoginAjaxCallBack.
						FinalHttp finalHttp = new FinalHttp();
						AjaxParams params =new AjaxParams();
						params.put("toUid", addUserids.split(";")[ii]);
						params.put("uid", userInfoVo.getUserId());
						params.put("type", "31");
						params.put("content", roomName);		
						finalHttp.post("http://www.service.example/ChildpalacePage/work-pages//notice/Index/action/", params, new LoginAjaxCallBack());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (ACTION_REMOVE_GROUPCHAT.equals(action)) {
				String group_name = intent.getStringExtra(EXTRA_GROUPNAME);
				boolean isExist = allcmreMap.containsKey(group_name);
				Logger.i(TAG, action+":"+group_name+":"+isExist);
				// Only a group that is in the map is stopped; an unknown name is just logged.
				if (isExist) {
					GroupChatMessageReceiver cmre = (GroupChatMessageReceiver) allcmreMap
						.remove(group_name);
					cmre.stopGroupChat();
				}
			} else if (ACTION_KICK_GROUPUSER.equals(action)) {
				String removeUserid = intent.getStringExtra("removeUserid");
				String roomName = intent.getStringExtra("roomName");
				// roomName is reused to hold the full room JID.
				roomName += "@conference."
					+ xmppManager.getConnection().getServiceName();
				String orgName = "@"
					+ xmppManager.getConnection().getServiceName();

				try {
					MultiUserChat muc = new MultiUserChat(xmppManager
							.getConnection(), roomName);
					String jidFlag = removeUserid + orgName;
					// Membership is revoked before the kick, so the user loses member affiliation
					// as well as being removed from the current occupants.
					muc.revokeMembership(jidFlag);
					muc.kickParticipant(jidFlag, "看你不爽");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("com.sns.xino.service.ACTION_SERVICE_STOP".equals(action)) {
				stop();
			} else if ("com.renlario.childrenpalace.action.ACTION_GROUP_LOGOUT"
					.equals(action)) {
				// Logout stops and forgets every group like stop(), but leaves the broadcast
				// receiver registered, so later add actions still work.
				if (allcmreMap.size() > 0) {
					Iterator<Entry<String, GroupChatMessageReceiver>> it = allcmreMap.entrySet()
						.iterator();
					while (it.hasNext()) {
						Entry<String, GroupChatMessageReceiver> entry = (Entry<String, GroupChatMessageReceiver>) it
							.next();
						GroupChatMessageReceiver groupChatMessageReceiver = (GroupChatMessageReceiver) entry
							.getValue();
						groupChatMessageReceiver.stopGroupChat();
					}
					allcmreMap.clear();
				}
			}
		}
	}
	/**
	 * Delegates each callback to the base class and only adds logging of the server reply or
	 * failure message.
	 */
	class LoginAjaxCallBack extends PanLvApi.ClientAjaxCallback {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Logger.i(TAG, "群组邀请===" + t);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Logger.v("群组邀请2===", "===" + strMsg);
		}
	};
}
