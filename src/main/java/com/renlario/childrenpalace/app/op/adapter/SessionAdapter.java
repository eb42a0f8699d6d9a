package com.renlario.childrenpalace.app.op.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.common.EmojiUtil;
import com.renlario.childrenpalace.app.common.FinalOnloadBitmap;
import com.renlario.childrenpalace.app.common.SessionComparator;
import com.renlario.childrenpalace.app.common.TextdescTool;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.SessionList;
import com.renlario.childrenpalace.app.vo.SessionVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class SessionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SessionVo> sessionLists;
	private SessionComparator mSessionComparator;

	private FinalDb finalDb;

	private String userId;
	protected BaseActivity activity;
	private BusinessApi api;

	public SessionAdapter(BaseActivity activity, String userId,
			BusinessApi api, FinalDb finalDb) {
		this.activity = activity;
		this.userId = userId;
		this.api = api;
		this.finalDb = finalDb;
		mInflater = LayoutInflater.from(activity);
		sessionLists = new ArrayList<SessionVo>();
		mSessionComparator = new SessionComparator();
		initSessionList();
	}

	@Override
	public int getCount() {

		return sessionLists.size();
	}

	@Override
	public SessionVo getItem(int pos) {

		return sessionLists.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		SessionVo sessionVo = sessionLists.get(pos);
		ViewHolder viewHolder;

		if (convertView != null)// 数据复用
			viewHolder = (ViewHolder) convertView.getTag();

		else {
			convertView = mInflater.inflate(R.layout.chat_list_item, arg2,
					false);
			viewHolder = ViewHolder.getViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		bindViewHolder(viewHolder, sessionVo);

		return convertView;
	}

	private void bindViewHolder(ViewHolder viewHolder, SessionVo sessionVo) {
		long time = sessionVo.getSessionList().getUpdateTime();
		sessionVo.getMyFriendsVo();
		String userName = sessionVo.getMyFriendsVo().getNickName();
		int noReadNum = sessionVo.getSessionList().getNotReadNum();

		viewHolder.txtUsername.setText(userName);
		if (noReadNum != 0) {
			viewHolder.txtNoreadNum.setVisibility(View.VISIBLE);
			viewHolder.txtNoreadNum.setText(new StringBuilder()
					.append(noReadNum).toString());
		} else
			viewHolder.txtNoreadNum.setVisibility(View.GONE);
		viewHolder.txtTime.setVisibility(View.VISIBLE);
		viewHolder.txtTime.setText(TextdescTool.timeDifference(time));

		// 头像显示
		if (null != activity.getHeadBitmap()) {
			FinalOnloadBitmap.finalDisplay( activity,
					sessionVo.getMyFriendsVo(), viewHolder.imgHead,
					activity.getHeadBitmap());
			viewHolder.imgHead.setTag(sessionVo.getMyFriendsVo());
		} else {

			viewHolder.imgHead.setImageResource(R.drawable.default_head);
		}

		if (!TextUtils
				.isEmpty((sessionVo.getSessionList().getLastContent()))) {
			viewHolder.txtSign.setText(EmojiUtil.getExpressionString(activity,
					sessionVo.getSessionList().getLastContent(),
					"emoji_[\\d]{0,3}"));
		} else
			viewHolder.txtSign.setText("");
	}

	public void addSessionList(List<SessionVo> list, boolean issort) {
		sessionLists.addAll(list);
		if (issort)
			sort();
		notifyDataSetChanged();
	}

	public void sort() {
		Collections.sort(sessionLists, mSessionComparator);
	}

	public void addSession(SessionVo session) {
		sessionLists.add(session);
		sort();
		notifyDataSetChanged();
	}

	public void initSessionList() {
		List<SessionList> lSessionLists = activity.getFinalDb().findAllDESC(
				SessionList.class, "createTime");
		if (lSessionLists == null || lSessionLists.isEmpty())
			return;
		List<SessionVo> data = new ArrayList<SessionVo>();
		for (SessionList sessionList : lSessionLists) {
			try {
				MyFriendsVo customerVo = activity.getFinalDb().findById(
						sessionList.getFuid(), MyFriendsVo.class);
				if (customerVo == null)
					continue;
				SessionVo sessionVo = new SessionVo();
				sessionVo.setMyFriendsVo(customerVo);
				sessionVo.setCustomerVo(activity.getFinalDb().findById(sessionList.getFuid(), CustomerVo.class));
				sessionVo.setSessionList(sessionList);
				data.add(sessionVo);
			} catch (Exception e) {
			}
		}
		addSessionList(data, true);
	}

	public void removeSessionListAll() {
		sessionLists.clear();
		notifyDataSetChanged();
	}

	public void removeSession(SessionVo session) {
		sessionLists.remove(session);
		notifyDataSetChanged();
	}

	public void removeSession(int pos) {
		if (pos < getCount() && pos > -1) {
			sessionLists.remove(pos);
			notifyDataSetChanged();
		}

	}

	public void removeSession(List<SessionVo> session) {
		sessionLists.removeAll(session);
		notifyDataSetChanged();
	}

	static class ViewHolder {

		ImageView imgSubscript;

		ImageView imgHead;

		ImageView imgSex;

		TextView txtUsername;

		TextView txtNoreadNum;

		TextView txtAge;

		TextView txtLocation;

		TextView txtLine;

		TextView txtSign;

		TextView txtTime;

		public static ViewHolder getViewHolder(View tempView) {

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imgSubscript = (ImageView) tempView
					.findViewById(R.id.list_item_img_subscript);// 右下角角标

			viewHolder.imgHead = (ImageView) tempView
					.findViewById(R.id.list_item_img_head);// 头像

			viewHolder.imgSex = (ImageView) tempView
					.findViewById(R.id.list_img_sex);// 性别图标

			viewHolder.txtUsername = (TextView) tempView
					.findViewById(R.id.list_txt_title);

			viewHolder.txtNoreadNum = (TextView) tempView
					.findViewById(R.id.list_txt_type);// 未阅读数

			viewHolder.txtAge = (TextView) tempView
					.findViewById(R.id.list_txt_age);// 年龄

			viewHolder.txtLocation = (TextView) tempView
					.findViewById(R.id.list_txt_location);

			viewHolder.txtLine = (TextView) tempView
					.findViewById(R.id.list_txt_state);

			viewHolder.txtSign = (TextView) tempView
					.findViewById(R.id.list_txt_message_info);

			viewHolder.txtTime = (TextView) tempView
					.findViewById(R.id.list_txt_time);// 时间

			return viewHolder;

		}
	}

	public void updateOrInsertSession(SessionVo sessionVo,
			SessionList sessionList) {
		int position = sessionLists.indexOf(sessionVo);
		if (position != -1) {
			SessionVo exitSessionVo = sessionLists.get(position);
			sessionVo.setMyFriendsVo(exitSessionVo.getMyFriendsVo());
			sessionVo.setCustomerVo(exitSessionVo.getCustomerVo());
			sessionLists.remove(exitSessionVo);
			sessionLists.add(0, sessionVo);
		} else {
			MyFriendsVo myFriendsVo = activity.getFinalDb().findById(
					sessionList.getFuid(), MyFriendsVo.class);
			if(myFriendsVo != null){
				sessionVo.setMyFriendsVo(myFriendsVo);
				sessionVo.setCustomerVo(activity.getFinalDb().findById(sessionList.getFuid(), CustomerVo.class));
				sessionLists.add(0, sessionVo);
			}
		}
		notifyDataSetChanged();
	}
}
