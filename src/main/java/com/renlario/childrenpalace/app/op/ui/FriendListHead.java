/*
 * Header view for the friend list, with a search entry, a group-talk entry and an update tip
 * image. The search dialog is built once in the constructor. Search opens it only after the owner
 * has marked contacts as updated through setUpdate; until then a toast asks the user to wait.
 * PromptUpdate shows or hides a given image.
 */
package com.renlario.childrenpalace.app.op.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.op.adapter.SearchSessionAdapter;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.widget.SearchDialog;

public class FriendListHead implements View.OnClickListener {

	private BaseActivity activity;
	private View root;
	private LinearLayout lnrlyt_search;
	private LinearLayout lnrlyt_group_talk;
	private ImageView readTip;

	private SearchDialog dialog;

	/** 联系人是否已更新完成 */
	private boolean isUpdate;

	public FriendListHead(BaseActivity activity, final String type) {
		this.activity = activity;

		root = LayoutInflater.from(activity).inflate(R.layout.friend_list_head, null);

		lnrlyt_search = (LinearLayout) root.findViewById(R.id.lnrlyt_search);
		lnrlyt_group_talk = (LinearLayout) root.findViewById(R.id.lnrlyt_group_talk);
		readTip = (ImageView) root.findViewById(R.id.readtip_image);

		lnrlyt_search.setOnClickListener(this);
		lnrlyt_group_talk.setOnClickListener(this);

		dialog = new SearchDialog.Builder(activity)
		.setAdapter(new SearchSessionAdapter(activity))
		.setDivider(null)
		.create();
	}
	
	/**
	 * 获取提示引导视图
	 */
	public ImageView getTipImageView(){
		return readTip;
	}
	
	/**
	 * 提示更新
	 */
	public void PromptUpdate(ImageView view, boolean isVisual){
		// Hidden uses GONE, so the image also gives up its layout space.
		if(isVisual)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
		
	}

	public View getView() {
		return root;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * 搜索联系人
	 */
	public void searchFriends() {
		// isUpdate starts false, so search is blocked until setUpdate(true) is called.
		if (!isUpdate) {
			activity.showToast("正在更新联系人,请稍候！");
		} else {
			dialog.show();
		}
	}
	
	/**
	 * 群聊
	 */
	private void groupTalk(){
		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Clicks are dispatched by view id. Only the search and group-talk layouts register this
		// listener, so other ids do nothing.
		switch (id) {
		case R.id.lnrlyt_search:
			searchFriends();
			break;
		case R.id.lnrlyt_group_talk:
			groupTalk();
			break;
		default:
			break;
		}
	}

}
