/*
 * A Serializable photo bean shared by the picker screens: PhotoFolderFragment fills ids and paths,
 * PhotoFragment flips choose, and the adapter reads bitmap or path_file.
 */
package com.renlario.childrenpalace.app.photo.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 一张照片：相册中的 id 与路径、网络地址、是否选中；resId 大于 0 时是按钮图
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * MediaStore image id, passed with the path to ThumbnailsUtil, where thumbnail paths are
	 * stored under this id.
	 */
	private int image_id;
	/**
	 * file:// 形式的地址
	 */
	private String path_file;
	/**
	 * Plain file system path, needed for reading the EXIF orientation.
	 */
	private String path_absolute;
	private String photoUrl;
	/**
	 * Selection flag, which the picker activity resets to false when an album opens.
	 */
	private boolean choose;
	private int resId;
	/**
	 * 已解码的图片，不随 Intent 传递
	 */
	private transient Bitmap bitmap;

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getPath_file() {
		return path_file;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
