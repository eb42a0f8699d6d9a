/*
 * Binds each PhotoInfo of the list to a grid cell's ImageView. It prefers a decoded bitmap and
 * otherwise loads path_file through an album FinalBitmap made once per adapter.
 */
package com.renlario.childrenpalace.app.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;

import net.tsz.afinal.FinalBitmap;

/**
 * 发布时已选照片的表格，每格一张照片（添加按钮在表格外）。
 * 拍照得到的照片带着缩略图（bitmap），从相册选的照片按 path_file 加载。
 */
public class AddMultiplePhotoAdapter extends ObjectBaseAdapter<PhotoInfo> {
	private LayoutInflater inflater;
	private FinalBitmap finalBitmap;

	public AddMultiplePhotoAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgvw;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addmultiplephoto_item, parent, false);
			imgvw = (ImageView) convertView.findViewById(R.id.ItemImage);
			// The ImageView is kept as the tag so recycled cells skip findViewById.
			convertView.setTag(imgvw);
		} else {
			imgvw = (ImageView) convertView.getTag();
		}
		PhotoInfo info = getItem(position);
		// A bitmap set in memory wins; after serialization it is null, since the field is
		// transient, and the file path is used instead.
		if (info.getBitmap() != null) {
			imgvw.setImageBitmap(info.getBitmap());
		} else {
			finalBitmap.display(imgvw, info.getPath_file());
		}
		return convertView;
	}
}
