/*
 * Downloads the user's friend list when constructed. On a non-error response it writes three rows
 * per friend into the user's database: the full profile, a friend marker with a shared update
 * time, and a name-and-avatar summary. The optional callback is called after saving, with the raw
 * response or the failure.
 */
package com.renlario.childrenpalace.app.op.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.op.vo.FriendListVo;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 创建时从服务器取用户的好友列表，存进用户的数据库：好友资料（MyFriendsVo，会话列表与搜索读的CustomerVo）与好友标记（FriendListVo）。
 * 存好后再把结果交给 callBack（可为 null）
 */
public class FriendListAction {

	public FriendListAction(Context context, UserInfoVo userInfoVo, final ClientAjaxCallback callBack) {
		// The database is opened per user, so friend rows are kept apart for each account.
		final FinalDb finalDb = FinalFactory.createFinalDb(context, userInfoVo);
		new BusinessApi().getMyFriendsList(context, userInfoVo.getUserId(), new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Only a non-error response with non-empty data is parsed and saved. callBack
				// still receives the raw response in every case.
				if (!ErrorCode.isError(null, t)) {
					String data = ErrorCode.getData(null, t);
					if (!TextUtils.isEmpty(data)) {
						save(finalDb, JSON.parseArray(data, MyFriendsVo.class));
					}
				}
				if (callBack != null) {
					callBack.onSuccess(t);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (callBack != null) {
					callBack.onFailure(t, strMsg);
				}
			}
		});
	}

	private void save(FinalDb finalDb, List<MyFriendsVo> friends) {
		// One timestamp is shared by every marker row saved in this batch.
		String updateTime = String.valueOf(System.currentTimeMillis());
		for (MyFriendsVo friend : friends) {
			// Deleting by user ID before saving makes each save a replacement, so running the
			// fetch again overwrites a friend's rows instead of adding duplicates. Rows for
			// friends missing from the new list stay in place.
			finalDb.deleteById(MyFriendsVo.class, friend.getUserId());
			finalDb.save(friend);
			FriendListVo friendListVo = new FriendListVo();
			friendListVo.setUid(friend.getUserId());
			friendListVo.setUpdateTime(updateTime);
			finalDb.deleteById(FriendListVo.class, friend.getUserId());
			finalDb.save(friendListVo);
			// The summary row copies the nickname and image URL into the name and head fields,
			// keyed by the same user ID.
			CustomerVo customerVo = new CustomerVo();
			customerVo.setUid(friend.getUserId());
			customerVo.setName(friend.getNickName());
			customerVo.setHead(friend.getImgUrl());
			finalDb.deleteById(CustomerVo.class, friend.getUserId());
			finalDb.save(customerVo);
		}
	}
}
