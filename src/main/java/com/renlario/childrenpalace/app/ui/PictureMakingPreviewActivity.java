package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.photo.imageaware.RotateImageViewAware;
import com.renlario.childrenpalace.app.photo.util.CheckImageLoaderConfiguration;
import com.renlario.childrenpalace.app.photo.util.ThumbnailsUtil;
import com.renlario.childrenpalace.app.photo.util.UniversalImageLoadTool;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 绘本预览：按页列出 "addList" 的图片，从 "index" 页开始。带 "goodsInfoId" 打开时可进入下一步（上传录音），
 * 上传完成后与绘本制作页一起关闭
 */
public class PictureMakingPreviewActivity extends BaseActivity implements View.OnClickListener {

	private String goodsInfoId;
	private List<PhotoInfo> addList;
	private FinalBitmap finalBitmap;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_marking_preview_view);
		super.baseInit();
		goodsInfoId = getIntent().getStringExtra("goodsInfoId");
		addList = (List<PhotoInfo>) getIntent().getSerializableExtra("addList");
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		ListView preview_listview = (ListView) findViewById(R.id.preview_listview);
		preview_listview.setAdapter(new PreviewAdapter());
		preview_listview.setSelection(getIntent().getIntExtra("index", 0));
		// 点图片打开的预览没有 goodsInfoId，只看不提交
		findViewById(R.id.bottom_view).setVisibility(goodsInfoId == null ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next_step).setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("绘本预览");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next_step:
			Intent intent = new Intent(this, UploadPictureBooksActivity.class);
			intent.putExtra("goodsInfoId", goodsInfoId);
			intent.putExtra("addList", (Serializable) addList);
			startActivityForResult(intent, 11);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 11) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private class PreviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addList.size();
		}

		@Override
		public PhotoInfo getItem(int position) {
			return addList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PictureMakingPreviewActivity.this).inflate(
						R.layout.making_listview_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			PhotoInfo photoInfo = getItem(position);
			if (photoInfo.getPath_absolute() != null) {
				UniversalImageLoadTool.disPlay(
						ThumbnailsUtil.MapgetHashValue(photoInfo.getImage_id(), photoInfo.getPath_file()),
						new RotateImageViewAware(image, photoInfo.getPath_absolute()), R.drawable.ic_launcher);
			} else {
				finalBitmap.display(image, photoInfo.getPhotoUrl());
			}
			((TextView) convertView.findViewById(R.id.index)).setText((position + 1) + "/" + getCount());
			return convertView;
		}
	}
}
