/*
 * Hosts a two-step picker: a PhotoFolderFragment album list, then a PhotoFragment grid for the
 * tapped album, added on top while the list is hidden. backInt counts the grids opened, so back()
 * knows whether to return to the list or close. hasList mirrors the chosen photos of the open grid
 * and drives the title, and the btn_create button returns it as "ImageList" with RESULT_OK.
 */
package com.renlario.childrenpalace.app.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.photo.bean.PhotoSerializable;
import com.renlario.childrenpalace.app.photo.util.CheckImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选多张照片，选好后以 "ImageList" 返回；"count" 为调用方已有的张数，"maxpicsize" 为总数上限（默认 9）
 */
public class SelectMultiplePhotoActivity extends FragmentActivity
		implements PhotoFolderFragment.OnPageLodingClickListener, PhotoFragment.OnPhotoSelectClickListener,
		View.OnClickListener {

	private FragmentManager manager;
	private PhotoFolderFragment photoFolderFragment;
	private int count;
	private Button btnright; // 取消按钮
	private TextView title;
	private int backInt = 0;
	private ArrayList<PhotoInfo> hasList = new ArrayList<PhotoInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		getWindowManager().getDefaultDisplay().getMetrics(
				MyApplication.getDisplayMetrics());
		// PhotoFragment allows 9 - count more photos, so the cap is moved into count
		count = getIntent().getIntExtra("count", 0) + 9 - getIntent().getIntExtra("maxpicsize", 9);
		manager = this.getSupportFragmentManager();
		ImageView btnback = (ImageView) this.findViewById(R.id.title_back);
		btnright = (Button) this.findViewById(R.id.title_right_button);
		title = (TextView) this.findViewById(R.id.title_name);
		findViewById(R.id.btn_create).setOnClickListener(this);
		btnright.setText("取消");
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		btnright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("请选择相册");
		btnright.setVisibility(View.GONE);
		photoFolderFragment = new PhotoFolderFragment();
		FragmentTransaction ts = manager.beginTransaction();
		ts.add(R.id.body, photoFolderFragment);
		ts.addToBackStack(null);
		ts.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {
		title.setText("已选择0张");
		btnright.setVisibility(View.VISIBLE);
		PhotoFragment photoFragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		PhotoSerializable photoSerializable = new PhotoSerializable();
		// These are the folder fragment's own PhotoInfo objects, so flags left from an earlier
		// visit to this album are cleared before the grid opens.
		for (PhotoInfo photoInfoBean : list) {
			photoInfoBean.setChoose(false);
		}
		photoSerializable.setList(list);
		// count already includes the cap: with "count" 2 and "maxpicsize" 5 it is 2 + 9 - 5 = 6,
		// so the grid allows 9 - 6 = 3 more, which is 5 - 2.
		bundle.putInt("count", count);
		bundle.putSerializable("list", photoSerializable);
		photoFragment.setArguments(bundle);
		// The album list is hidden, not removed, so it keeps its loaded folders for the way back.
		manager.beginTransaction().hide(photoFolderFragment).commit();
		FragmentTransaction ts = manager.beginTransaction();
		ts.add(R.id.body, photoFragment);
		ts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ts.addToBackStack(null);
		ts.commit();
		backInt++;
	}

	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {
		// Rebuilt from the grid's full list on each tap, so it only ever holds photos of the album
		// now open.
		hasList.clear();
		for (PhotoInfo photoInfoBean : list) {
			if (photoInfoBean.isChoose()) {
				hasList.add(photoInfoBean);
			}
		}
		title.setText("已选择" + hasList.size() + "张");
	}

	/** 从照片网格回到相册列表，或关闭 */
	private void back() {
		// backInt is 0 when only the album list is showing.
		if (backInt == 0) {
			finish();
		} else {
			backInt--;
			hasList.clear();
			title.setText("请选择相册");
			btnright.setVisibility(View.GONE);
			manager.beginTransaction().show(photoFolderFragment).commit();
			// popBackStack(0, 0) pops down to the entry with id 0 and keeps that entry itself.
			manager.popBackStack(0, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed through back(), so it steps out of a grid
		// instead of closing the picker.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (hasList.size() > 0) {
			Intent intent = new Intent();
			// PhotoInfo is Serializable and its bitmap field is transient, so the list can go into
			// the Intent.
			intent.putExtra("ImageList", hasList);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
		}
	}
}
