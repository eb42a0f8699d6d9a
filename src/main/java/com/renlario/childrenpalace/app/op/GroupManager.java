/*
 * Keeps the current user's chat groups in memory, syncs them with the server list and joins or
 * leaves each room by broadcasting intents. updateGroupList fetches the list, isUpdate diffs it
 * against allGroupVos, and any groups to be joined are queued in loginGroupVos, which Login then
 * drains. Both collections are shared across methods and guarded by locking on the collections
 * themselves. Groups dropped by the server are purged from the database through removeGroup.
 * Changes are announced with a refresh broadcast.
 */
package com.renlario.childrenpalace.app.op;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.op.vo.groupuseritem;
import com.renlario.childrenpalace.app.vo.HomeGroupVo;
import com.renlario.childrenpalace.app.vo.SessionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * 群组管理
 */
public class GroupManager {
	private static final String TAG = "GroupManager";
	/**
	 * Double-checked locking needs volatile so other threads never see a partly built instance.
	 */
	private static volatile GroupManager instance; // 单例对象
	
	private int retryCount;
	
	private Context ctx;
	private FinalDb finalDb;
	private FinalHttp finalHttp;
	private PeibanApplication app;
	
	private HashMap<String, HomeGroupVo> allGroupVos; // 所有群组
	/**
	 * Queue of groups waiting to be joined, kept sorted by priority so that Login takes the
	 * highest priority first.
	 */
	private List<HomeGroupVo> loginGroupVos;

	private GroupComparator groupComparator;
	
	/**
	 * Only the first call's context is used, and later callers get the same instance whatever
	 * context they pass.
	 */
	public static GroupManager getInstance(Context ctx){
		if(instance == null){  
			synchronized(GroupManager.class){  
				if(instance == null){  
					instance = new GroupManager(ctx);  
				}  
			}  
		}  
		
		return instance;  
	}

	private GroupManager(Context ctx){
		app = (PeibanApplication) ctx.getApplicationContext();
		allGroupVos = new HashMap<String, HomeGroupVo>();
		loginGroupVos = new ArrayList<HomeGroupVo>();
		retryCount = 0;
		this.ctx = ctx;
		
		groupComparator = new GroupComparator();
		finalHttp = new FinalHttp();
		finalDb = FinalFactory.createFinalDb(ctx, app.getUserInfoVo());
	}

	/**
	 * Walks from the end so each remove(i) is cheap and index-safe; because improveGroup sorts
	 * ascending, the highest-priority group sits last and is joined first.
	 */
	public void Login(){
		Logger.v(TAG, "登录群组：" + loginGroupVos.size());
		synchronized (loginGroupVos) {
			int len = loginGroupVos.size();
			for (int i = len - 1; i >= 0; i--) {
				HomeGroupVo groupVo = loginGroupVos.remove(i);
				LoginGroup(groupVo.getRoomId());
			}
		}
	}
	
	/**
	 * Sends a leave broadcast for every known group, then queues them all again so a later Login
	 * rejoins them.
	 */
	public void Loginout(){
		Logger.v(TAG, "退出群组：" + allGroupVos.size());
		synchronized (allGroupVos) {
			Collection<HomeGroupVo> groupVos = allGroupVos.values();
			for (HomeGroupVo groupVo : groupVos) {
				LoginoutGroup(groupVo.getRoomId());
			}
			loginGroupVos.addAll(allGroupVos.values());
		}
	}
	
	public void LoginGroup(String RoomName){
		Logger.d(TAG, "LoginGroup(" + RoomName + ")");
		Intent intent = new Intent("com.sns.push.xino.ACTION_ADD_GROUPCAHT");
		intent.putExtra("group_name", RoomName);
		ctx.sendBroadcast(intent);
	}
	
	public void LoginoutGroup(String RoomName){
		Logger.d(TAG, "LoginoutGroup(" + RoomName + ")");
		Intent intent = new Intent("com.sns.push.xino.ACTION_REMOVE_GROUPCAHT");
		intent.putExtra("group_name", RoomName);
		ctx.sendBroadcast(intent);
	}
	
	private boolean isConnect(){
		XmppTypeManager typeManager = new XmppTypeManager(ctx);
		return ChatUtil.getType(typeManager.getXmppType());
	}
	
	private boolean isRun = false;
	/**
	 * isRun stops a second request from starting while one is in flight.
	 */
	public void updateGroupList(){
		if(!isRun){
			isRun = true;
			BusinessApi api = new BusinessApi();
			Logger.v("xdyLog.Login", app.getUserInfoVo().getUserId());
			api.GetHomeListAction(ctx,
					app.getUserInfoVo().getUserId(),
					"0", "1000",
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// Opens a fresh database handle on each response, using whichever user
							// is current at that moment.
							FinalDb db = FinalFactory.createFinalDb(ctx, app.getUserInfoVo());
							String data;
							try {
								if (ErrorCode.isError(null, t)){
									return;
								}
								data = ErrorCode.getData(null, t);
								if(!TextUtils.isEmpty(data)){
									List<HomeGroupVo> listVos = JSON.parseArray(data, HomeGroupVo.class);

									HashMap<String, HomeGroupVo> localGroupVos = new HashMap<String, HomeGroupVo>();
									for (int i = 0; i < listVos.size(); i++)
										localGroupVos.put(listVos.get(i).getRoomId(), listVos.get(i));
									
									// 需要被更新群组
									isUpdate(localGroupVos);
									
									//save to db
									db.deleteByWhere(HomeGroupVo.class, "1=1");
									List<HomeGroupVo> groupVos = new ArrayList<HomeGroupVo>();
									groupVos.addAll(allGroupVos.values());
									for (HomeGroupVo groupVo : groupVos) {
										db.save(groupVo);
									}
									
									notifyGroup(true);
								}else{
									// An empty server list clears the stored groups, but
									// allGroupVos in memory is left as it was.
									db.deleteByWhere(HomeGroupVo.class, "1=1");
									notifyGroup(true);
								}
							} catch (Exception e) {
							}
							isRun = false;
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							isRun = false;
							// Retries while retryCount is below 2, so one streak of failures makes
							// at most three attempts, and the counter goes back to 0 once they are
							// used up.
							if(retryCount < 2){
								retryCount++;
								updateGroupList();
							}else{
								retryCount = 0;
							}
						}
					});
		}
	}

	/**
	 * 判断是否需要重新加载登录所有room
	 */
	private boolean isUpdate(HashMap<String, HomeGroupVo> localGroupVos){
		boolean isSame = false;
		
		// 交集
		HashMap<String, HomeGroupVo> updateGroupVo = new HashMap<String, HomeGroupVo>();
		Iterator<Entry<String, HomeGroupVo>> iterator = localGroupVos.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, HomeGroupVo> entry = iterator.next();
			if(allGroupVos.containsKey(entry.getKey())){
				// Taking the shared ids out here leaves allGroupVos holding only the groups the
				// server no longer lists.
				allGroupVos.remove(entry.getKey());
				updateGroupVo.put(entry.getKey(), entry.getValue());
			}
		}
		
		boolean result = false;
		int size = allGroupVos.size();
		if(size > 0){
			// removeGroup removes from allGroupVos, so iterate over a copy
			Iterator<Entry<String, HomeGroupVo>> del_iterator = new HashMap<String, HomeGroupVo>(allGroupVos).entrySet().iterator();
			while (del_iterator.hasNext()) {
				Entry<String, HomeGroupVo> entry = del_iterator.next();
				removeGroup(entry.getKey(), false);
			}
			allGroupVos.clear();
			result = true;
		}

		// True when every server group was already known, so nothing new needs joining.
		if (updateGroupVo.size() == localGroupVos.size())
			isSame = true;
		
		//save
		allGroupVos.putAll(localGroupVos);

		if (!isSame) {
			for (Entry<String, HomeGroupVo> entry : updateGroupVo.entrySet()) {
				// After this loop, localGroupVos holds only new groups; this runs after putAll, so
				// allGroupVos has already received the full set.
				localGroupVos.remove(entry.getKey());
			}
			synchronized (loginGroupVos) {
				loginGroupVos.addAll(localGroupVos.values());
			}
			
			// Without a live connection the new groups stay queued until Login is called later.
			if(isConnect())
				Login();
			
			return true;
		}
		
		return result;
	}
	
	private void notifyGroup(boolean isUpdate){
		Logger.i(TAG, "notifyGroup()" + isUpdate);
		Intent intent = new Intent("com.renlario.childrenpalace.action.ACTION_REFRESH_GROUP");
		intent.putExtra("com.renlario.childrenpalace.action.EXTRA_GROUP_UPDATE", isUpdate);
		ctx.sendBroadcast(intent);
	}

	/**
	 * 移除群组
	 */
	public void removeGroup(String groupname, boolean isSend){
		Logger.d(TAG, "removeGroup(" + groupname + ")");
		synchronized (allGroupVos) {
			FinalDb db = FinalFactory.createFinalDb(ctx, app.getUserInfoVo());
			if(allGroupVos.containsKey(groupname)){
				
				db.deleteByWhere(MessageInfo.class, "toId=" + DatabaseUtils.sqlEscapeString(groupname));
				db.deleteByWhere(SessionList.class, "fuid=" + DatabaseUtils.sqlEscapeString(groupname + "@conference"));
				db.deleteByWhere(HomeGroupVo.class, "roomId=" + DatabaseUtils.sqlEscapeString(groupname));
				
				HomeGroupVo groupVo = allGroupVos.remove(groupname);
				loginGroupVos.remove(groupVo);
				LoginoutGroup(groupname);
			}else{
				LoginoutGroup(groupname);
			}

			if(isSend){
				Intent intent = new Intent("com.renlario.childrenpalace.action.ACTION_REFRESH_GROUP");
				intent.putExtra("com.renlario.childrenpalace.action.EXTRA_GROUP_UPDATE", true);
				ctx.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * 群组提升优先权
	 */
	public boolean improveGroup(String groupname){
		// Only a group that is both known and still queued gets priority 3 and a re-sort;
		// otherwise this returns false.
		synchronized (allGroupVos) {
			if(allGroupVos.containsKey(groupname)){
				HomeGroupVo groupVo = allGroupVos.get(groupname);
				if(loginGroupVos.contains(groupVo)){
					groupVo.setPriority(3);
					Collections.sort(loginGroupVos, groupComparator);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * 提醒去登录群组
	 */
	public void reminderGroup(String groupname){
		synchronized (allGroupVos) {
			if(allGroupVos.containsKey(groupname)){
				LoginGroup(groupname);
			}
		}
	}
	
	/**
	 * 重新加入待登录群组并登录
	 */
	public void addLoginGroup(String groupName){
		synchronized (allGroupVos) {
			if(allGroupVos.containsKey(groupName)){
				HomeGroupVo groupVo = allGroupVos.get(groupName);
				// Login drains the whole queue, not only this group, and is called while the
				// allGroupVos lock is held.
				loginGroupVos.add(groupVo);
				Login();
			}
		}
	}
	
	public void clear(){
		// Loginout refills the queue with every group, so it must run before both collections are
		// cleared.
		Loginout();
		allGroupVos.clear();
		synchronized (loginGroupVos) {
			loginGroupVos.clear();
		}
	}
	
	/**
	 * 解析并保存群成员
	 */
	class LoginAjaxCallBack extends PanLvApi.ClientAjaxCallback {
		String RoomName;
		FinalDb db;

		public LoginAjaxCallBack(String roomName, FinalDb db) {
			RoomName = roomName;
			this.db = db;
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Logger.v(TAG, t + ":" + t.getBytes().length);
			try {
				if (t != "" && t.trim() != "") {
					db.deleteByWhere(groupuseritem.class,
							"groupid=" + DatabaseUtils.sqlEscapeString(RoomName));
					String ChatUserList = "";
					int len = t.getBytes().length;
					// Drops the first three bytes of the default-charset encoding when there are
					// at least three bytes.
					if (len >= 3)
						ChatUserList = new String(t.getBytes(), 3, len - 3);
					else
						ChatUserList = new String(t.getBytes(), "utf-8");

					// Entries are split on '$' and fields on '|' as jid, name, face and role;
					// "a|Ann|f.png|1" gives role 1, and a malformed entry is skipped by the inner
					// catch.
					for (int i = 0; i < ChatUserList.split("\\$").length; i++) {
						try {
							String c1 = ChatUserList.split("\\$")[i];
							if (c1 != "") {
								groupuseritem ritem = new groupuseritem();
								ritem.setUserjid(c1.split("\\|")[0]);
								ritem.setUsername(c1.split("\\|")[1]);
								ritem.setUserface(c1.split("\\|")[2]);
								ritem.setRole(Integer.parseInt(c1.split("\\|")[3]));
								ritem.setGroupid(RoomName);
								db.saveBindId(ritem);
							}
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
