/*
 * Lists new friend entries through NewFriendAdapter, which also handles item clicks and long
 * clicks. The list reloads when an "intent.action.ACTION_NEW_FRIEND" broadcast arrives while the
 * activity is resumed, and after a child result with request 16385 and result 20481. Going back
 * marks every unread friend row read and returns result 16386 to the caller started by go.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.adapter.NewFriendAdapter;

public class NewFriendActivity extends BaseActivity {

	private ListView lstvw_history;
	private NewFriendAdapter adapter_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfriend);
		// Calls the overridden baseInit below, which also sets the title and wires the list.
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		setTitleBack();
		SetTitleName("新的朋友");

		lstvw_history = (ListView) findViewById(R.id.lstvw_history);
		adapter_history = new NewFriendAdapter(this);
		lstvw_history.setAdapter(adapter_history);
		lstvw_history.setOnItemClickListener(adapter_history);
		lstvw_history.setOnItemLongClickListener(adapter_history);
	}

	@Override
	public void onBackPressed() {
		// Both status values are fixed literals; every row with status UNREAD becomes READ.
		String sql = String.format(
				"update tb_friend set readStatus='%s' where readStatus='%s'",
				"READ", "UNREAD");
		getFinalDb().execSql(sql);
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives 16386.
		setResult(16386, new Intent());
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registration in onResume, so the receiver is only registered while the
		// activity is in the foreground.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registBroadcast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request/result pair reloads the list; anything else goes to the base class.
		if (requestCode == 16385
				&& resultCode == 20481) {
			adapter_history.reloadData();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.ACTION_NEW_FRIEND");
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter_history.reloadData();
		}
	};

	public static void go(BaseActivity activity) {
		Intent intent = new Intent(activity, NewFriendActivity.class);
		// Request code 28673 lets the caller match the 16386 result sent when the user backs out.
		activity.startActivityForResult(intent, 28673);
	}
}
