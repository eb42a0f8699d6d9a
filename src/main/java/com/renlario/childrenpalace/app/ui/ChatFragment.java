/*
 * Chat tab of a live session. It lists messages from a list that may be shared with the hosting
 * activity, and an emoji grid inserts avatar tokens into the input. send posts the text publicly
 * through the Player, then hands a MessageInfo to the host through getListValue. The adapter shows
 * only as many entries as msglist held at the last refresh, so entries added elsewhere appear at
 * the next send, updateInfo or onCreateView. The host activity must implement getListValue, and
 * send needs the Player and user from the three-argument constructor.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.gensee.player.Player;
import com.gensee.view.ChatEditText;
import com.gensee.view.MyTextViewEx;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播的聊天页：显示直播间的公共聊天（与直播页面共用 msglist），发出的消息经 Player 发给所有人，
 * 并经 getListValue 交给直播页面
 */
@SuppressLint("NewApi")
public class ChatFragment extends Fragment implements GridViewAvatarAdapter.SelectAvatarInterface {

	/** 直播页面收下本页发出的消息 */
	public interface getListValue {
		public void getList(MessageInfo info);
	}

	private Player mPlayer;
	private List<MessageInfo> msglist;
	private UserInfoVo userInfoVo;
	private ListView chat_listview;
	private ChatEditText fg_sendtext;
	private GridView chat_grid_view;
	private MsgAdapter adapter;

	/**
	 * Leaves Player and user null. send dereferences both, so an instance built this way can only
	 * display messages.
	 */
	public ChatFragment() {
		this(null, new ArrayList<MessageInfo>(), null);
	}

	/**
	 * 与 DocumentsFragment 一样由构造方法取得 Player
	 */
	public ChatFragment(Player mPlayer, List<MessageInfo> msglist, UserInfoVo userInfoVo) {
		this.mPlayer = mPlayer;
		this.msglist = msglist;
		this.userInfoVo = userInfoVo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_fragment, container, false);
		chat_listview = (ListView) view.findViewById(R.id.chat_listview);
		fg_sendtext = (ChatEditText) view.findViewById(R.id.fg_sendtext);
		chat_grid_view = (GridView) view.findViewById(R.id.chat_grid_view);
		// This fragment receives the grid's selectAvatar callbacks.
		chat_grid_view.setAdapter(new GridViewAvatarAdapter(getActivity(), this));
		adapter = new MsgAdapter();
		chat_listview.setAdapter(adapter);
		refresh();
		view.findViewById(R.id.emoji).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chat_grid_view.setVisibility(chat_grid_view.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
		});
		view.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		return view;
	}

	private void send() {
		// The network check comes first, so an empty message with no network shows only the
		// network toast.
		if (!NetworkUtils.haveInternet(getActivity())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
			return;
		}
		// Whitespace-only text passes, since isEmpty checks only the length.
		if (TextUtils.isEmpty(fg_sendtext.getText().toString())) {
			Toast.makeText(getActivity(), "评论不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The Player gets both getChatText and getRichText; the local MessageInfo keeps only the
		// rich text.
		mPlayer.chatToPublic(fg_sendtext.getChatText(), fg_sendtext.getRichText(), null);
		MessageInfo info = new MessageInfo();
		info.setContent(fg_sendtext.getRichText());
		// fromId holds the sender's nickname here, and the adapter prints it as the name.
		info.setFromId(userInfoVo.getNickName());
		fg_sendtext.setText("");
		chat_grid_view.setVisibility(View.GONE);
		// 直播页面把它加进 msglist
		((getListValue) getActivity()).getList(info);
		// Refreshing after the host's callback lets the message show at once if the host appended
		// it to the shared msglist.
		refresh();
	}

	/**
	 * 直播页面发出的消息（已在 msglist 之外）加到本页
	 */
	public void updateInfo(MessageInfo info) {
		// msglist is whatever list the constructor received, so this add changes it for every
		// other holder too.
		msglist.add(info);
		refresh();
	}

	/** 显示 msglist 到目前为止的消息；直播页面加进 msglist 的公共消息在下次刷新时显示 */
	private void refresh() {
		// getCount reports this snapshot, so items appended to msglist later are not read until
		// the next refresh and the count matches what the list was last told.
		adapter.shown = msglist.size();
		adapter.notifyDataSetChanged();
		// Selecting position shown, one past the last index, scrolls the list to its end.
		chat_listview.setSelection(adapter.shown);
	}

	@Override
	public void selectAvatar(String sAvatar, Drawable resId) {
		fg_sendtext.insertAvatar(sAvatar, 0);
	}

	private class MsgAdapter extends BaseAdapter {
		/**
		 * Number of rows to show; set only by refresh.
		 */
		private int shown;

		@Override
		public int getCount() {
			return shown;
		}

		@Override
		public MessageInfo getItem(int position) {
			return msglist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_card, parent, false);
			}
			MessageInfo info = getItem(position);
			// Senders with no fromId show as "*", and a null content shows as empty text.
			String name = TextUtils.isEmpty(info.getFromId()) ? "*" : info.getFromId();
			((MyTextViewEx) convertView.findViewById(R.id.sendname)).setRichText(
					name + ": " + (info.getContent() == null ? "" : info.getContent()));
			return convertView;
		}
	}
}
