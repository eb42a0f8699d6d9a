/*
 * Runs as a started, unbound Android service that keeps chat group logins in step with connection
 * and login broadcasts. Callers use the static Action helpers, which send start intents carrying
 * an integer command code and sometimes a group name. onStartCommand passes these commands to
 * GroupManager. A receiver registered at creation handles connection changes, per-group login
 * results, logout and group removal, and records each outcome in the GroupStatusManange instance.
 * onDestroy unregisters that receiver before clearing the manager.
 */
package com.renlario.childrenpalace.app.op.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.op.ChatUtil;
import com.renlario.childrenpalace.app.op.GroupManager;
import com.renlario.childrenpalace.app.op.GroupStatusManange;

public class ChatService extends Service{
	
	public static final String TAG = "ChatService";
	
	private GroupManager groupManager;//群组管理
	private GroupStatusManange statusManange;//保存登录群组的状态 
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.v(TAG, "onCreate");
		groupManager = GroupManager.getInstance(this);
		groupManager.updateGroupList();
		statusManange = new GroupStatusManange(this);
		// The receiver is registered last, so both fields it uses are already set when the first
		// broadcast arrives.
		registerBroadcast();
	}

	@Override
	public void onDestroy() {
		Logger.i(TAG, "onDestroy");	
		// This undoes the registration made in onCreate. It runs before groupManager is cleared
		// and nulled, so no broadcast reaches the receiver after that.
		unregisterReceiver(chatReceiver);
		if(groupManager !=null){
			groupManager.clear();
			groupManager = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 8192 matches no case below. An intent without the extra, or a null intent whose
		// getIntExtra throws into the empty catch, therefore does nothing. For example,
		// ActionStartService sends no extra, so flag stays 8192.
		int flag = 8192;
		try {
			flag = intent.getIntExtra("com.renlario.childrenpalace.action.EXTRA_GROUP", flag);
		} catch (Exception e) {
		}
		switch (flag) {
		case 8193:
			groupManager.updateGroupList();
			break;
		case 8194:
			String delGroupName = intent.getStringExtra("com.renlario.childrenpalace.action.EXTRA_GROUP_NAME");
			if (!TextUtils.isEmpty(delGroupName)) {
				groupManager.removeGroup(delGroupName, true);
			}
			break;
		case 8195:
			String improveGroupName = intent.getStringExtra("com.renlario.childrenpalace.action.EXTRA_GROUP_NAME");
			if (!TextUtils.isEmpty(improveGroupName)) {
				// If improveGroup returns false, the code falls back to LoginGroup with the same
				// name.
				boolean isImprove = groupManager.improveGroup(improveGroupName);
				if(!isImprove){
					groupManager.LoginGroup(improveGroupName);
				}
			}
		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 注册服务广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sns.xino.childrenpalace.service.ACTION_CONNECT_CHANGE");
		filter.addAction("com.sns.push.xino.ACTION_GROUP_CHAT_LOGIN_STATUS");
		filter.addAction("com.renlario.childrenpalace.action.ACTION_GROUP_LOGOUT");
		filter.addAction("com.sns.push.xino.ACTION_REMOVE_GROUPCAHT");
		registerReceiver(chatReceiver, filter);
	}
	
	/**
	 * This is a plain start with no command code, so onStartCommand takes no action for it.
	 */
	public static void ActionStartService(Context ctx){
		Intent intent = new Intent(ctx,ChatService.class);
		ctx.startService(intent);
	}
	
	public static void ActionStopService(Context ctx){
		Intent intent = new Intent(ctx,ChatService.class);
		ctx.stopService(intent);
	}
	
	public static void ActionUpdateGroup(Context ctx){
		Intent intent = new Intent(ctx,ChatService.class);
		intent.putExtra("com.renlario.childrenpalace.action.EXTRA_GROUP", 8193);
		ctx.startService(intent);
	}
	
	public static void ActionRemoveGroup(Context ctx,String groupname){
		Intent intent = new Intent(ctx,ChatService.class);
		intent.putExtra("com.renlario.childrenpalace.action.EXTRA_GROUP", 8194);
		intent.putExtra("com.renlario.childrenpalace.action.EXTRA_GROUP_NAME", groupname);
		ctx.startService(intent);
	}
	
	public static void ActionImprovePriority(Context ctx,String groupname){
		Intent intent = new Intent(ctx,ChatService.class);
		intent.putExtra("com.renlario.childrenpalace.action.EXTRA_GROUP", 8195);
		intent.putExtra("com.renlario.childrenpalace.action.EXTRA_GROUP_NAME", groupname);
		ctx.startService(intent);
	}
	
	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sns.xino.childrenpalace.service.ACTION_CONNECT_CHANGE".equals(action)) {//链接状态改变
				Logger.d(TAG, "receiver:" + action);
				if (groupManager != null) {
					// ChatUtil.getType turns the extra_change string into a boolean. True calls
					// Login. False clears the stored statuses and then calls Loginout, the same
					// pair of steps the logout action runs.
					String type = intent.getExtras().getString("extra_change");
					boolean opconnectState = ChatUtil.getType(type);
					if (opconnectState) {
						groupManager.Login();		
					} else {
						statusManange.clear();
						groupManager.Loginout();
					}
				}
			}else if("com.sns.push.xino.ACTION_GROUP_CHAT_LOGIN_STATUS".equals(action)){//获取登录状态
				// code defaults to 0 when the extra is missing, so a broadcast without a code
				// counts as a failure. The group is passed to addLoginGroup and marked failed.
				int code = intent.getIntExtra("GROUP_LOGIN_CODE", 0);
				String groupName = intent.getStringExtra("GROUP_LOGIN_GROUP_NAME");
				if(code==0){
					groupManager.addLoginGroup(groupName);
					statusManange.loginFailure(groupName);
					Logger.v(TAG, "==登入"+groupName+"聊天室失败!!");
				}else{
					statusManange.loginSuccee(groupName);
					Logger.v(TAG, "==登入"+groupName+"聊天室成功!!");
				}
				
			}else if("com.renlario.childrenpalace.action.ACTION_GROUP_LOGOUT".equals(action)){//登出
				statusManange.clear();
				groupManager.Loginout();
			}else if("com.sns.push.xino.ACTION_REMOVE_GROUPCAHT".equals(action)){
				String group_name = intent.getStringExtra("group_name");
				// Removal only marks the group's status as failed; groupManager is not touched
				// here.
				statusManange.loginFailure(group_name);
			}
		}
	};
}
