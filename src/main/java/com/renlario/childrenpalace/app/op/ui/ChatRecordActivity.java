/*
 * Screen listing the user's chat sessions. It uses a SessionAdapter backed by the per-user
 * database and the business API. The list is rebuilt on each resume, and while the screen is in
 * the foreground a broadcast receiver keeps it current. A friendship event reloads the whole list,
 * and a new chat message updates or inserts one session. Tapping a session clears its unread count
 * and opens the chat with that contact. The filter button opens a search dialog over sessions.
 */
package com.renlario.childrenpalace.app.op.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.SearchSessionAdapter;
import com.renlario.childrenpalace.app.op.adapter.SessionAdapter;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.SessionList;
import com.renlario.childrenpalace.app.vo.SessionVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.SearchDialog;

import net.tsz.afinal.FinalDb;

public class ChatRecordActivity extends BaseActivity {
	private ListView lstvw_chat;
	private FinalDb finalDb;
	private UserInfoVo userInfoVo;

	private SessionAdapter adapter_chat;
	//过滤按钮
	private Button btn_filter;
	
	private MyBroadcastReceiver receiver;
	private BusinessApi api;

	private PeibanApplication application;
	private SearchDialog searchDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_record);
		
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		api = new BusinessApi();
		// The database is chosen per logged-in user, so sessions of different accounts stay apart.
		finalDb = FinalFactory.createFinalDb(this, userInfoVo);
		
		// baseInit needs userInfoVo, api and finalDb for the adapter, so it must come after they
		// are set.
		baseInit();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		super.setTitleBack();
		SetTitleName("聊天");
		btn_filter = (Button) findViewById(R.id.btn_filter);
		btn_filter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchDialog.show();
			}
		});
		lstvw_chat = (ListView) findViewById(R.id.lstvw_chat);
		adapter_chat = new SessionAdapter(this, userInfoVo.getUserId(), api, finalDb);
		lstvw_chat.setAdapter(adapter_chat);
		lstvw_chat.setOnItemClickListener(itemClickListener);
		receiver= new MyBroadcastReceiver();
		
		searchDialog = new SearchDialog.Builder(this)
		.setAdapter(new SearchSessionAdapter(this))
		.setDivider(null)
		.create();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so broadcasts are only handled while the
		// screen is visible.
		registerReceiver();
		// The adapter is emptied and reloaded on every resume so changes made on other screens
		// show up.
		adapter_chat.removeSessionListAll();
		adapter_chat.initSessionList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	/**
	 * 广播注册
	 */

	private void registerReceiver(){
			
		IntentFilter filter  =new IntentFilter();
		filter.addAction("com.renlario.childrenpalace.action.ACTION_FRIENDED");
		filter.addAction("com.sns.notify.xino.ACTION_NOTIFY_CHAT_MESSAGE");
		
		registerReceiver(receiver, filter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SessionList sl = adapter_chat.getItem(position).getSessionList();
			boolean callbackResult = false;
			if(sl != null) {
				// The id is matched both as a number and as text; for id 42 this gives "where id
				// in (42,'42')", covering either storage form of the column.
				String upStr = String.format("update session set notReadNum='0' where id in (%d,'%d')", sl.getId(), sl.getId());
				callbackResult = getFinalDb().execSql(upStr);
			}
			CustomerVo customerVo = adapter_chat.getItem(position).getCustomerVo();
			if(customerVo != null){
				Intent intent = new Intent(getBaseContext(), ChatMainActivity.class);
				intent.putExtra("data", customerVo);
				startActivity(intent);
			}
			// The in-memory count is cleared only when the database update succeeded, so the list
			// never shows zero for a session still unread in storage.
			if(callbackResult){
				adapter_chat.getItem(position).getSessionList().setNotReadNum(0);
				adapter_chat.notifyDataSetChanged();
			}
			
		}
	};
	
	/**
	 * Handles the two actions registered in registerReceiver. A friendship change rebuilds the
	 * whole session list. A chat-message broadcast wraps the session from the extra in a SessionVo
	 * and merges it into the adapter. If that extra is missing, the broadcast is ignored.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.renlario.childrenpalace.action.ACTION_FRIENDED".equals(action)){
				adapter_chat.removeSessionListAll();
				adapter_chat.initSessionList();
			}
			else if("com.sns.notify.xino.ACTION_NOTIFY_CHAT_MESSAGE".equals(action)){
				SessionList sl = (SessionList)intent.getSerializableExtra("extras_session");
				if(sl != null){					
					SessionVo temp = new SessionVo();
					temp.setSessionList(sl);
					adapter_chat.updateOrInsertSession(temp, sl);
				}
			}
		}
	}
	
		
}
