/*
 * Shows a passed-in place as text with its coordinates, plus the user's cached location from
 * LocationShared. The location line is refreshed in onResume, so it updates whenever the screen
 * returns. With no address extra the screen acts as a picker: the title changes, and tapping the
 * location line returns city, address, latitude and longitude with RESULT_OK.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.local.LocationShared;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 地图：显示传入的地点（address、latitude、longitude）和自己的位置；
 * 不带地点打开（startActivityForResult）时，点"我的位置"把自己的位置（city、addr、lat、lon）返回。
 * 百度地图的渲染不在此重建，地图处是一个显示地点的文字视图
 */
public class BaiduMapActivity extends BaseActivity implements View.OnClickListener {
	// 地图（显示地点）
	@ViewInject(id = R.id.bmap_View)
	private TextView bmapView;
	// 我的位置
	@ViewInject(id = R.id.bmap_local_myself)
	private TextView localMyself;

	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		// address must be read before baseInit, because baseInit calls initTitle, which picks the
		// title from it.
		address = getIntent().getStringExtra("address");
		super.baseInit();
		if (TextUtils.isEmpty(address)) {
			bmapView.setVisibility(View.GONE);
		} else {
			// Missing coordinate extras show as 0.0.
			bmapView.setText(address + "\n" + getIntent().getDoubleExtra("latitude", 0) + ","
					+ getIntent().getDoubleExtra("longitude", 0));
		}
		localMyself.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationShared shared = LocationShared.getInstance(this);
		// An empty cached latitude is taken to mean no fix has arrived yet.
		if (TextUtils.isEmpty(shared.getLocationlat())) {
			localMyself.setText("我的位置：定位中...");
		} else {
			localMyself.setText("我的位置：" + shared.getLocationaddr() + "\n" + shared.getLocationlat() + ","
					+ shared.getLocationlon());
		}
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName(TextUtils.isEmpty(address) ? "选择位置" : "地图");
	}

	@Override
	public void onClick(View v) {
		LocationShared shared = LocationShared.getInstance(this);
		// Ignored in display mode and while no latitude is cached, so an empty position is never
		// returned.
		if (!TextUtils.isEmpty(address) || TextUtils.isEmpty(shared.getLocationlat())) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("city", shared.getLocationcity());
		data.putExtra("addr", shared.getLocationaddr());
		data.putExtra("lat", shared.getLocationlat());
		data.putExtra("lon", shared.getLocationlon());
		setResult(RESULT_OK, data);
		finish();
	}
}
