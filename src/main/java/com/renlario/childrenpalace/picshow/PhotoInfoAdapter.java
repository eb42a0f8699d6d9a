/*
 * Shows the photos picked for an upload as a grid of square thumbnails, with an "add" button kept
 * as the last item while fewer than maxNum photos are held. Tapping the button opens a dialog to
 * pick gallery photos or take a camera shot through ImageInfosAction, whose listeners insert the
 * results just before the button. Tapping a photo removes it, after a confirm dialog when
 * isVisualDel is set, and puts the button back if the grid was full. The hosting activity must
 * pass its results to onActivityResult so the action can deliver them.
 */
package com.renlario.childrenpalace.picshow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.action.ImageInfoAction;
import com.renlario.childrenpalace.app.action.ImageInfosAction;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.photo.imageaware.RotateImageViewAware;
import com.renlario.childrenpalace.app.photo.util.ThumbnailsUtil;
import com.renlario.childrenpalace.app.photo.util.UniversalImageLoadTool;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.widget.DialogImageSelect;

import java.io.File;
import java.util.List;

/**
 * Each list item is either a photo or the add button, which is marked by a positive resource id.
 */
public class PhotoInfoAdapter extends ObjectBaseAdapter<PhotoInfo> implements
		AdapterView.OnItemClickListener {

	private LayoutInflater inflater;
	/**
	 * Width in pixels of each thumbnail, also used as its height.
	 */
	private int itemWidth;
	private ImageInfosAction action;
	private DialogImageSelect dialogImageSelect;
	/**
	 * Limit on the number of photos, not counting the add button.
	 */
	private int maxNum = 9;
	private AlertDialog deleteDialog;
	/**
	 * Index of the photo awaiting delete confirmation, or -1 when none is pending.
	 */
	private int position = -1;

	public PhotoInfoAdapter(BaseActivity context, int itemWidth) {
		inflater = LayoutInflater.from(context);
		this.itemWidth = itemWidth;

		action = new ImageInfosAction(context);
		action.setListener(new ImageInfosAction.IPhotoListener() {

			@Override
			public void onPhotos(List<PhotoInfo> photoInfos) {
				// Gallery picks go in just before the last item, e.g. with 2 photos plus the
				// button, at index 2.
				addList(getCount() - 1, photoInfos);
			}
		});
		action.setOnBitmapListener(new ImageInfoAction.OnBitmapListener() {

			@Override
			public void getToBitmap(int bimType, Bitmap bm) {
				PhotoInfo info = new PhotoInfo();
				info.setBitmap(bm);
				File file = action.getCurrCameraPhotoFile();
				info.setPath_absolute(file.getAbsolutePath());
				info.setPath_file(Uri.fromFile(file).toString());
				// A camera shot is shown from its in-memory bitmap and goes in before the button.
				addObjByPos(getCount() - 1, info);
			}
		});
		action.setBigPicture(false);

		dialogImageSelect = new DialogImageSelect(context);
		dialogImageSelect.getBtnLocalImage().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();
						// Photos already held plus (9 - maxNum): with maxNum 9 and 3 photos shown
						// (count 4) this passes 3.
						action.getLocalPhotos(getCount() - 1 + 9 - maxNum);
					}
				});
		dialogImageSelect.getBtnCamera().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();
						action.getCameraPhoto();
					}
				});
		addInitButton();
		deleteDialog = new AlertDialog.Builder(context).setMessage("是否删除")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (position != -1) {
							// Clearing position after removal keeps a later dialog from acting on
							// a stale index.
							removeObject(getItem(position));
							position = -1;
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						position = -1;

					}
				}).create();

	}

	private void addInitButton() {
		PhotoInfo info = new PhotoInfo();
		info.setResId(R.drawable.addphoto_btn);
		lists.add(info);
	}

	private boolean isVisualDel = true;

	public void setVisualDel(boolean isVisualDel) {
		this.isVisualDel = isVisualDel;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	/**
	 * Recycled rows keep their ImageView in the tag, so the size is set only when a row is first
	 * inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgvw;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_only_images, parent,
					false);
			imgvw = (ImageView) convertView.findViewById(R.id.imgvw_only_img);
			ViewGroup.LayoutParams params = imgvw.getLayoutParams();
			params.width = itemWidth;
			params.height = params.width;
			convertView.setTag(imgvw);
		} else {
			imgvw = (ImageView) convertView.getTag();
		}
		PhotoInfo info = getItem(position);
		// Images are drawn from a resource id, a bitmap or a loaded file, in that order of
		// preference.
		if (info.getResId() > 0) {
			imgvw.setImageResource(info.getResId());
		} else if (info.getBitmap() != null) {
			imgvw.setImageBitmap(info.getBitmap());
		} else {
			UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(
					info.getImage_id(), info.getPath_file()),
					new RotateImageViewAware(imgvw, info.getPath_absolute()),
					R.drawable.ic_launcher);
		}
		return convertView;
	}

	@Override
	public void addList(List<PhotoInfo> lists) {
		this.lists.addAll(lists);
		this.notifyDataSetChanged();
	}

	public void addList(int pos, List<PhotoInfo> lists) {
		this.lists.addAll(pos, lists);
		// Reaching maxNum + 1 items means maxNum photos plus the button, so the last item, the
		// button, is dropped: with maxNum 9, 7 photos plus the button plus 2 new ones gives 10,
		// and 9 photos remain.
		if (getCount() == maxNum + 1) {
			this.lists.remove(getCount() - 1);
		}
		this.notifyDataSetChanged();
	}

	public void addObjByPos(int pos, PhotoInfo info) {
		this.lists.add(pos, info);
		this.notifyDataSetChanged();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		action.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PhotoInfo info = getItem(position);
		if (info.getResId() > 0) {
			if (getCount() - 1 < maxNum) {
				dialogImageSelect.show();
			} else {
				Toast.makeText(PeibanApplication.getContext(), "一次最多选九张", 1).show();
			}
		} else {
			//如果尾部没有按钮几添加按钮
			if (getCount() == maxNum) {
				PhotoInfo info2 = getItem(getCount() - 1);
				if (info2.getResId() != R.drawable.addphoto_btn) {
					addInitButton();
				}
			}
			if (isVisualDel) {
				this.position = position;
				if (this.position != -1) {
					deleteDialog.show();
				}
			} else {
				removeObject(info);
			}

		}
	}
}
