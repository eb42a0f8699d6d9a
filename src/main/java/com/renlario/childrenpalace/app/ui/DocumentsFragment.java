/*
 * Hosts a document view for a player session. onCreateView inflates the layout and then calls
 * bindView, which attaches the view to the Player given in the constructor, fills it and sets a
 * white background. addLisener then registers the tap handlers. With the no-argument constructor
 * the player stays null, and the view is shown without being attached to any player.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.pdu.GSDocView;
import com.gensee.player.Player;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.renlario.childrenpalace.R;

@SuppressLint("NewApi")
public class DocumentsFragment extends Fragment{
	private static final String TAG = "DocumentsFragment";
	private Player mPlayer;
	private View view;
	private GSDocViewGx mGlDocView;

	public DocumentsFragment() {
	}

	/**
	 * bindView reads the player during onCreateView, so it has to be set here, before the view is
	 * created.
	 */
	public DocumentsFragment(Player mPlayer) {
		this.mPlayer = mPlayer;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.document_fragment, container, false);
		bindView();
		initData();
		addLisener();
		return view;
	}

	@SuppressLint("ResourceAsColor")
	public void bindView() {
		mGlDocView = (GSDocViewGx) view.findViewById(R.id.imGlDocView);
		if (mPlayer != null) {
			mPlayer.setGSDocViewGx(mGlDocView);
		}
		mGlDocView.showFillView();
		mGlDocView.setBackgroundColor(mGlDocView.getResources().getColor(
				R.color.white));
	}

	public void initData() {

	}

	private void addLisener() {
		mGlDocView.setOnDocViewClickedListener(new GSDocView.OnDocViewEventListener() {

			@Override
			public boolean onSingleClicked(GSDocView view) {
				GenseeLog.d(TAG, "onSingleClicked ");

				return true;
			}

			@Override
			public boolean onEndHDirection(GSDocView view, int left, int right) {

				return false;
			}

			@Override
			public boolean onDoubleClicked(GSDocView view) {
				GenseeLog.d(TAG, "onDoubleClicked ");
				Log.d(TAG, "onDoubleClicked");
				return true;
			}
		});
	}
}
