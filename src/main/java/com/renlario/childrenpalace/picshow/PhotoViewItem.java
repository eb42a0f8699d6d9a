/*
 * One page of the full-size picture pager. It inflates its layout into itself, finds the zoomable
 * image view, and loads pictures into it through an album FinalBitmap. setData starts a load,
 * reload puts the image back to its fitted, centred view, and getImgPhoto hands the view out.
 */
package com.renlario.childrenpalace.picshow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;

import net.tsz.afinal.FinalBitmap;

/**
 * 看大图时 ViewPager 的一页：一张可缩放的图片
 */
public class PhotoViewItem extends FrameLayout {
	private SclaeView imgPhoto;
	private FinalBitmap finalBitmap;

	public PhotoViewItem(Context context) {
		super(context);
		// With attachToRoot true the layout's views sit directly under this FrameLayout, so
		// findViewById on this finds the image.
		LayoutInflater.from(context).inflate(R.layout.photoview_item, this, true);
		imgPhoto = (SclaeView) findViewById(R.id.photoview_img);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
	}

	/**
	 * 加载 url 的图片；type 是图片来源，调用者都传 "1"（网络图片）
	 */
	public void setData(String url, String type) {
		finalBitmap.display(imgPhoto, url);
	}

	/**
	 * 这一页重新回到 ViewPager 时，图片回到整张居中显示
	 */
	public void reload() {
		imgPhoto.reset();
	}

	public SclaeView getImgPhoto() {
		return imgPhoto;
	}
}
