/*
 * Shows chat sessions whose messages contain a search text, as rows of a list. filter starts a
 * background QueryTask that reads the local database twice, once for one-to-one sessions and once
 * for group sessions. Its onPostExecute then replaces the backing list and sorts it with the
 * SessionComparator. getView reuses row views through ViewHolder and binds each row either as a
 * customer row or as a group row. Tapping a row clears its unread count and, for customer rows,
 * opens ChatMainActivity; the add and remove methods edit the same backing list and each ends with
 * notifyDataSetChanged.
 */
package com.renlario.childrenpalace.app.op.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.EmojiUtil;
import com.renlario.childrenpalace.app.common.FinalOnloadBitmap;
import com.renlario.childrenpalace.app.common.PromptUtil;
import com.renlario.childrenpalace.app.common.SessionComparator;
import com.renlario.childrenpalace.app.common.TextdescTool;
import com.renlario.childrenpalace.app.op.ui.ChatMainActivity;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.GroupVo;
import com.renlario.childrenpalace.app.vo.SessionList;
import com.renlario.childrenpalace.app.vo.SessionVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class SearchSessionAdapter extends SearchAdapter<SessionVo> {
	/**
	 * Host activity; supplies the database, the sdcard check, the default head bitmap and the
	 * context for starting chats.
	 */
	private BaseActivity activity;
	private LayoutInflater inflater;
	/**
	 * Backing list for every position; getCount, getItem and getView all index it, and each search
	 * result replaces its whole content.
	 */
	private List<SessionVo> sessionLists;
	private SessionComparator mSessionComparator;
	
	/**
	 * Most recent search, kept so that a newer search can cancel it.
	 */
	private QueryTask queryTask;

	public SearchSessionAdapter(BaseActivity activity) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		sessionLists = new ArrayList<SessionVo>();
		mSessionComparator  = new SessionComparator();
	}

	@Override
	public int getCount() {
		return sessionLists.size();
	}

	@Override
	public SessionVo getItem(int arg0) {
		return sessionLists.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		return null;
	}
	
	
	/**
	 * Runs the search through QueryTask rather than through getFilter; the filter text must be
	 * non-null, since toString is called on it.
	 */
	@Override
	public void filter(CharSequence filter) {
		// A cancelled AsyncTask does not run onPostExecute, so a slow earlier search cannot
		// overwrite the results of a later one.
		if(queryTask != null)queryTask.cancel(true);
		queryTask = new QueryTask();
		queryTask.execute(filter.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap does nothing when checkSdcard returns false.
		if(activity.checkSdcard()){
			SessionList sessionList = getItem(position).getSessionList();

			// The count is changed on the SessionList object held by the row, so the redraw picks
			// up zero without reloading data.
			if(sessionList.getNotReadNum() > 0) {
				sessionList.setNotReadNum(0);              //实现单击后未读信息设置0
				SearchSessionAdapter.this.notifyDataSetChanged(); //未读信息
			}

			
			CustomerVo customerVo = getItem(position).getCustomerVo();
			// Rows without a CustomerVo, meaning group rows or one-to-one sessions whose customer
			// was not found, start no chat.
			if(customerVo != null){
	            Intent intent = new Intent(activity, ChatMainActivity.class);
	            // The whole CustomerVo goes to ChatMainActivity as the extra named data.
	            intent.putExtra("data", customerVo);
	            activity.startActivity(intent);
			}else{
				getItem(position).getGroupVo();
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SessionVo sessionVo = sessionLists.get(position);
		
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as its tag, so the lookups by id run once
		// per inflated row.
		if(convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.chat_list_item, parent, false);
			
			viewHolder = ViewHolder.getViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		
		// Every bind sets each field again, because a recycled view may still show a previous row
		// of the other kind.
		bindViewHolder(viewHolder, sessionVo);
		
		return convertView;
	}
	
	private void bindViewHolder(ViewHolder viewHolder, SessionVo sessionVo) {
		// A row with neither a CustomerVo nor a GroupVo is drawn as a group row with an empty
		// name.
		if(sessionVo.getCustomerVo() == null)
			bindViewHolderGroupVo(viewHolder, sessionVo);
		else {
			
			//性别
			if("1".equals(sessionVo.getCustomerVo().getSex())) {
				// Sex "1" picks the man icon; any other value, null included, picks the woman
				// icon.
				viewHolder.imgSex.setImageResource(R.drawable.sex_man);
			} else
				viewHolder.imgSex.setImageResource(R.drawable.sex_woman);

			//小角标
			String userType = sessionVo.getCustomerVo().getCustomertype();
			
			// Customer type "1" shows the agent badge first, else the head-attest badge; other
			// types can only show a VIP badge. Each branch sets visibility because the view may be
			// recycled.
			if("1".equals(userType)) {//普通用户
				//用户身份验证  
				if("1".equals(sessionVo.getCustomerVo().getAgent())) {
					//用户是否为代理商
					viewHolder.imgSubscript.setImageResource(R.drawable.subscript_economic);
					viewHolder.imgSubscript.setVisibility(ImageView.VISIBLE);
				}else if("1".equals(sessionVo.getCustomerVo().getHeadattest())) {
					//用户真实身份
					viewHolder.imgSubscript.setImageResource(R.drawable.subscript_auth);
					viewHolder.imgSubscript.setVisibility(ImageView.VISIBLE);
				} else {
					viewHolder.imgSubscript.setVisibility(ImageView.GONE);
				}
			} else {
				//用户是否vip
				if("1".equals(sessionVo.getCustomerVo().getVip())) {
					viewHolder.imgSubscript.setImageResource(R.drawable.subscript_vip);
					viewHolder.imgSubscript.setVisibility(ImageView.VISIBLE);
				} else {
					viewHolder.imgSubscript.setVisibility(ImageView.GONE);
				}
			}
			// Customer rows must carry a SessionList; its update time and unread count are read
			// here without the null check the group branch makes.
			long time = sessionVo.getSessionList().getUpdateTime();
			String userName = TextdescTool.getCustomerName(sessionVo.getCustomerVo());//用户昵称
			int noReadNum =  sessionVo.getSessionList().getNotReadNum(); //未读消息
			String age = sessionVo.getCustomerVo().getBirthday();//年龄
			String location = sessionVo.getCustomerVo().getLocal();//位置
			String line = sessionVo.getCustomerVo().getOnline();//状态
			
			viewHolder.txtUsername.setText(userName);
			viewHolder.txtLocation.setText(location);
			if(noReadNum != 0){
				viewHolder.txtNoreadNum.setVisibility(TextView.VISIBLE);
				viewHolder.txtNoreadNum.setText(noReadNum + "");
			}else{
				viewHolder.txtNoreadNum.setVisibility(TextView.GONE);
			}
			
			viewHolder.txtTime.setVisibility(TextView.VISIBLE);
			viewHolder.txtTime.setText(TextdescTool.timeDifference(time));
			
			// A dateToAge result of 0 or below leaves the age blank; a result of 7, for example,
			// shows as 7岁.
			int ageint = TextdescTool.dateToAge(age);
			if(ageint > 0){
				viewHolder.txtAge.setText(ageint + "岁");
			}else{
				viewHolder.txtAge.setText("");
			}
			
			viewHolder.txtLocation.setText(location);
			viewHolder.txtLine.setText(line); 
			// The head image is loaded for this customer with the activity's head bitmap passed
			// along, and the tag then ties the image view to the row's customer.
			FinalOnloadBitmap.finalDisplay(activity, sessionVo.getCustomerVo(), viewHolder.imgHead, activity.getHeadBitmap());
			viewHolder.imgHead.setTag(sessionVo.getCustomerVo());
			
			// With no last content the message line is cleared, as in the group branch.
			if (!TextUtils.isEmpty(sessionVo.getSessionList().getLastContent())){
				// The pattern emoji_ followed by up to three digits is passed to EmojiUtil
				// together with the text.
				viewHolder.txtSign.setText(EmojiUtil.getExpressionString(activity, sessionVo.getSessionList().getLastContent(),"emoji_[\\d]{0,3}"));
			}else{
				viewHolder.txtSign.setText("");
			}
		}
		
	}
	
	/**
	 * Draws a group row with the fixed group icon; it blanks the sex, location, age and online
	 * fields a recycled customer row may have left, and checks the SessionList for null before
	 * each read.
	 */
	private void bindViewHolderGroupVo(ViewHolder viewHolder, SessionVo sessionVo) {
		viewHolder.imgHead.setImageResource(R.drawable.banjiqun);
		viewHolder.imgSubscript.setVisibility(ImageView.GONE);

		String userName = sessionVo.getGroupVo() == null ? "" : sessionVo.getGroupVo().getGroupname();//用户昵称

		viewHolder.imgSex.setImageBitmap(null);
		viewHolder.txtLocation.setText("");
		viewHolder.txtAge.setText("");
		viewHolder.txtLine.setText("");
		
		viewHolder.txtUsername.setText(userName);
		
		if(sessionVo.getSessionList() != null){
			int noReadNum =  sessionVo.getSessionList().getNotReadNum(); //未读消息
			
			// Here the badge is left to PromptUtil, while customer rows set it directly.
			PromptUtil.onPrompt(viewHolder.txtNoreadNum, noReadNum);
		}else{
			viewHolder.txtNoreadNum.setVisibility(TextView.GONE);
		}
		
		viewHolder.txtTime.setVisibility(TextView.VISIBLE);
		
		if(sessionVo.getSessionList() != null){
			long time = sessionVo.getSessionList().getUpdateTime();
			viewHolder.txtTime.setText(TextdescTool.timeDifference(time));
		}else{
			viewHolder.txtTime.setText("");
		}
		
		if (sessionVo.getSessionList() != null && !TextUtils.isEmpty(sessionVo.getSessionList().getLastContent())){
			viewHolder.txtSign.setText(EmojiUtil.getExpressionString(activity, sessionVo.getSessionList().getLastContent(),"emoji_[\\d]{0,3}"));
		}else{
			viewHolder.txtSign.setText("");
		}
	}
	
	/**
	 * Appends without checking for duplicates; sorting is optional here, unlike in addSession.
	 */
	public void addSessionList(List<SessionVo> sessionVos, boolean isSort) {
		sessionLists.addAll(sessionVos);
		
		if(isSort)sort();
		notifyDataSetChanged();
	}
	
	public void sort() {
		Collections.sort(sessionLists, mSessionComparator);
	}
	
	/**
	 * Always re-sorts, so the new session lands at its comparator position rather than at the end.
	 */
	public void addSession(SessionVo sessionVo){
		sessionLists.add(sessionVo);
		sort();
		notifyDataSetChanged();
	}
	
	public void removeSessionListAll() {
		sessionLists.clear();
		notifyDataSetChanged();
	}
	
	public void removeSession(SessionVo sessionVo) {
		// Removes the first element equal to the argument; nothing changes if there is none.
		sessionLists.remove(sessionVo);
		notifyDataSetChanged();
	}
	
	public void removeSession(int position) {
		// Out-of-range positions are ignored; with 3 rows, for example, position 3 or -1 does
		// nothing.
		if(position < getCount() && position > -1) {
			sessionLists.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void removeSession(List<SessionVo> sessionVo) {
		// Removes every element equal to any element of the given list.
		sessionLists.removeAll(sessionVo);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list, so changes made through it only show after the caller runs
	 * notifyDataSetChanged.
	 */
	public List<SessionVo> getSessionVos() {
		return sessionLists;
	}
	
	/**
	 * Runs both queries off the UI thread, then swaps the list contents on the UI thread in
	 * onPostExecute; the single parameter is the search text.
	 */
	private class QueryTask extends AsyncTask<String, Integer, List<SessionVo>> {

		@Override
		protected List<SessionVo> doInBackground(String... params) {
			List<SessionVo> sessionVos = new ArrayList<SessionVo>();
			if(params != null && params.length > 0){
				
				// Both queries share one try, so if queryGroup fails the one-to-one results
				// already added are still returned; if querySession fails, the group query is
				// skipped.
				try {
					querySession(params[0], sessionVos);
					queryGroup(params[0], sessionVos);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Missing text gives null, which onPostExecute treats like an empty result: the
				// list is only cleared.
				sessionVos = null;
			}
			return sessionVos;
		}
		
		@Override
		protected void onPostExecute(List<SessionVo> result) {
			super.onPostExecute(result);
			// Old rows are dropped first, so a search with no hits leaves the list empty.
			removeSessionListAll();
			if(result != null && !result.isEmpty()){
				addSessionList(result, true);
			}
		}
		

		
		private void querySession(String content, List<SessionVo> sessionVos) throws Exception{
			// single quotes are doubled so the search text stays inside the SQL literal
			List<DbModel> dbModels = activity.getFinalDb().findDbModelListBySQL(
					"SELECT DISTINCT session.id, " +
					" session.notReadNum, " +
					"session.fuid, " +
					"session.lastContent, " +
					"session.updateTime " +
					"FROM message,session " +
					"WHERE content like '%" + content.replace("'", "''") + "%' " +
					"and session.id=message.sessionId " +
					"and fuid NOT like '%@conference' " +
					"and type in (3,'3');");
			
			for(DbModel dbModel : dbModels){
				SessionList sessionList = new SessionList();
				sessionList.setId(dbModel.getInt("id"));
				sessionList.setNotReadNum(dbModel.getInt("notReadNum"));
				sessionList.setFuid(dbModel.getString("fuid"));
				sessionList.setLastContent(dbModel.getString("lastContent"));
				sessionList.setUpdateTime(dbModel.getLong("updateTime"));
				// The customer is looked up with fuid as its id; when none is found the row has no
				// CustomerVo and is drawn as a group row.
				CustomerVo customerVo = activity.getFinalDb().findById(sessionList.getFuid(), CustomerVo.class);
				SessionVo sessionVo = new SessionVo();
				sessionVo.setSessionList(sessionList);
				sessionVo.setCustomerVo(customerVo);
				sessionVos.add(sessionVo);
			}
		}
		
		private void queryGroup(String content, List<SessionVo> sessionVos) throws Exception{
			
			List<DbModel> dbModels = activity.getFinalDb().findDbModelListBySQL(
					"SELECT DISTINCT session.id, " +
					"session.createTime, " +
					"session.notReadNum, " +
					"session.fuid, " +
					"session.lastContent, " +
					"session.updateTime " +
					"FROM message,session " +
					"WHERE content like '%" + content.replace("'", "''") + "%' " +
					"and session.id=message.sessionId " +
					"and fuid like '%@conference' " +
					"and type in (3,'3');");
			
			for(DbModel dbModel : dbModels){
				SessionList sessionList = new SessionList();
				sessionList.setId(dbModel.getInt("id"));
				sessionList.setCreateTime(dbModel.getLong("createTime"));
				sessionList.setNotReadNum(dbModel.getInt("notReadNum"));
				sessionList.setFuid(dbModel.getString("fuid"));
				sessionList.setLastContent(dbModel.getString("lastContent"));
				sessionList.setUpdateTime(dbModel.getLong("updateTime"));
				// The group name is the fuid before its first @, with quotes doubled for the
				// literal; fuid abc@conference, for example, gives groupname='abc'.
				String where = String.format("groupname='%s'", sessionList.getFuid().split("@")[0].replace("'", "''"));
				List<GroupVo> groupVos = activity.getFinalDb().findAllByWhere(GroupVo.class, where);
				SessionVo sessionVo = new SessionVo();
				sessionVo.setSessionList(sessionList);
				// When no group matches, the row has no GroupVo and is drawn with an empty name.
				if(groupVos != null && !groupVos.isEmpty()){
					// When several groups match, the first one returned is used.
					sessionVo.setGroupVo(groupVos.get(0));
				}
				sessionVos.add(sessionVo);
			}
		}
	}
	
	/**
	 * Child views of one chat_list_item row, found once by getViewHolder when the row is inflated.
	 */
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

		public static ViewHolder getViewHolder(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imgSubscript = (ImageView) view.findViewById(R.id.list_item_img_subscript);//小角标  
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.list_item_img_head);//头像
			viewHolder.imgSex = (ImageView) view.findViewById(R.id.list_img_sex);//性别
			viewHolder.txtUsername = (TextView) view.findViewById(R.id.list_txt_title); //昵称
			viewHolder.txtNoreadNum = (TextView) view.findViewById(R.id.list_txt_type);//消息未读标记
			viewHolder.txtAge = (TextView) view.findViewById(R.id.list_txt_age);//年龄
			viewHolder.txtLocation = (TextView) view.findViewById(R.id.list_txt_location);//地址
			viewHolder.txtLine = (TextView) view.findViewById(R.id.list_txt_state);//在线，离线
			viewHolder.txtSign = (TextView) view.findViewById(R.id.list_txt_message_info);//消息内容
			viewHolder.txtTime = (TextView) view.findViewById(R.id.list_txt_time);//消息发送时间
			return viewHolder;
		}
	}
}
