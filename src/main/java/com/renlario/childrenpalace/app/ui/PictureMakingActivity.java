/*
 * Lets the user build a picture book from gallery picks and camera shots, show them in a numbered
 * grid, and pass them on to the preview or upload screens. Clicks open either the multi-photo
 * picker or the camera app. onActivityResult turns each result into PhotoInfo entries and appends
 * them both to addList and to the adapter's own list. The two lists are kept in the same order, so
 * index-based removal hits the same photo in each. The pending camera file path is kept in
 * photoNameString and saved across recreation, because the result arrives only after the camera
 * app returns.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FileTool;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.photo.SelectMultiplePhotoActivity;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.photo.imageaware.RotateImageViewAware;
import com.renlario.childrenpalace.app.photo.util.ThumbnailsUtil;
import com.renlario.childrenpalace.app.photo.util.UniversalImageLoadTool;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PictureMakingActivity extends BaseActivity implements
		View.OnClickListener {

	/** 本地图片 **/
	public static final int PHOTO_LOCAL = 1;
	/** 照相 **/
	public static final int PHOTO_CAMERA = 2;

	/** 绘本制作步骤 **/

	private LinearLayout picture_view;
	/** 箭头图片 **/
	private ImageView add_img, img_arrow;
	private GridView gridview;
	/** 添加操作布局 **/
	private TextView local_upload_tv, photograph_tv, btn_preview,
			btn_next_step;
	/** 相机摄影取得的 */
	private File cameraDir, currCameraPhotoFile;
	private MakingAdapter gridAdapter;

	/**
	 * Absolute path of the pending camera photo. It is set before the camera is launched and read
	 * back in onActivityResult, so it is saved in onSaveInstanceState and restored in onCreate.
	 */
	private String photoNameString;

	private FinalBitmap finalBitmap;

	/**
	 * Passed through unchanged to the preview and upload screens.
	 */
	private String goodsInfoId;

	private PeibanApplication application;
	private UserInfoVo userInfoVo;

	/**
	 * Mirror of the adapter's list: adding a photo and the adapter's removeObject and
	 * removePosition update both lists. The preview and next-step buttons use its size to require
	 * at least one photo.
	 */
	public List<PhotoInfo> addList = new ArrayList<PhotoInfo>();

	/**
	 * **************************************************************
	 * 
	 * 启动/退出
	 * 
	 * ***************************************************************
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera path, so a recreated activity can still handle the camera
		// result.
		if (savedInstanceState != null) {
			photoNameString = savedInstanceState.getString("photoNameString");
		}
		setContentView(R.layout.picture_marking_view);
		super.baseInit();
		// Views must be bound before initData sets the adapter and addListener attaches the click
		// handlers.
		bindView();
		initData();
		addListener();

		// Camera photos go to <external storage>/Android/data/<package>/Camera. The folder is
		// created only when storage is mounted, and a toast reports a failed mkdirs.
		cameraDir = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + this.getPackageName() + "/Camera");
		// sd卡是否挂载
		if (FileTool.isMounted() && !cameraDir.exists()) {
			if (!cameraDir.mkdirs()) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.toast_sdcard_mounted),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoNameString", photoNameString);
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("绘本制作");
	}

	private void bindView() {

		add_img = (ImageView) findViewById(R.id.add_img);
		img_arrow = (ImageView) findViewById(R.id.img_arrow);
		picture_view = (LinearLayout) findViewById(R.id.picture_view);

		gridview = (GridView) findViewById(R.id.gridview);
		btn_preview = (TextView) findViewById(R.id.btn_preview);
		btn_next_step = (TextView) findViewById(R.id.btn_next_step);

		local_upload_tv = (TextView) findViewById(R.id.local_upload_tv);
		photograph_tv = (TextView) findViewById(R.id.photograph_tv);

	}

	/**
	 * 初始化
	 */
	private void initData() {
		Intent intent = getIntent();
		goodsInfoId = intent.getStringExtra("goodsInfoId");
		gridAdapter = new MakingAdapter(this);
		gridview.setAdapter(gridAdapter);

	}

	private void addListener() {
		add_img.setOnClickListener(this);
		local_upload_tv.setOnClickListener(this);
		photograph_tv.setOnClickListener(this);
		btn_preview.setOnClickListener(this);
		btn_next_step.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Treats user id "0" as logged out: it broadcasts the logout action, opens the login screen
	 * with tag "2" and returns false.
	 */
	private Boolean isLogin() {
		Boolean isLogin = true;
		if (userInfoVo.getUserId().equals("0")) {
			// 清楚登录信息
			sendBroadcast(new Intent(
					"intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent loginIntent = new Intent(this, Login2Activity.class);
			loginIntent.putExtra("tag", "2");
			startActivity(loginIntent);
			isLogin = false;
		}
		return isLogin;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.add_img:
			// Toggles the arrow and the add-photo panel together. A visibility other than GONE or
			// VISIBLE leaves both unchanged.
			if (img_arrow.getVisibility() == View.GONE) {
				img_arrow.setVisibility(View.VISIBLE);
				picture_view.setVisibility(View.VISIBLE);
			} else if (img_arrow.getVisibility() == View.VISIBLE) {
				img_arrow.setVisibility(View.GONE);
				picture_view.setVisibility(View.GONE);
			}
			break;
		case R.id.local_upload_tv:

			intent = new Intent();
			// Sends a cap of 100 and the number of photos already in the grid to the picker as
			// extras.
			intent.putExtra("maxpicsize", 100);
			intent.putExtra("count", gridAdapter.getCount());
			intent.setClass(PictureMakingActivity.this,
					SelectMultiplePhotoActivity.class);
			startActivityForResult(intent, PHOTO_LOCAL);

			break;
		case R.id.photograph_tv:

			// The file name comes from the current time. The path stored in photoNameString is the
			// same file the camera app writes to through EXTRA_OUTPUT.
			String fileNameString = getPhotoFileName();
			currCameraPhotoFile = new File(cameraDir, fileNameString);
			photoNameString = cameraDir + "/" + fileNameString;
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(currCameraPhotoFile));
			startActivityForResult(imageCaptureIntent, PHOTO_CAMERA);

			break;

		case R.id.btn_preview:
			// 预览

			if (addList.size() == 0) {
				showToast("请选择参赛图片");
				return;
			}
			intent = new Intent(this, PictureMakingPreviewActivity.class);
			intent.putExtra("goodsInfoId", goodsInfoId);
			intent.putExtra("addList", (Serializable) gridAdapter.getList());
			// When this screen comes back with RESULT_OK under code 11, onActivityResult finishes
			// this activity too.
			startActivityForResult(intent, 11);

			break;

		case R.id.btn_next_step:
			// 验证

			if (addList.size() == 0) {
				showToast("请选择参赛图片");
				return;
			}

			intent = new Intent(PictureMakingActivity.this,
					UploadPictureBooksActivity.class);
			intent.putExtra("goodsInfoId", goodsInfoId);
			intent.putExtra("addList", (Serializable) gridAdapter.getList());
			startActivityForResult(intent, 11);

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; cancelled or failed results are ignored entirely.
		if (-1 == resultCode) {
			if (requestCode == PHOTO_LOCAL) {
				// 相册
				// 选择的图片集
				List<PhotoInfo> selected = (List<PhotoInfo>) data
						.getSerializableExtra("ImageList");
				addList.addAll(selected);
				gridAdapter.addList(selected);
			} else if (requestCode == PHOTO_CAMERA) {
				// 拍照

				Uri uri = Uri.fromFile(new File(photoNameString));
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// A sample size of 10 decodes a reduced copy, which keeps memory low for
					// full-size camera images.
					int height = 10;
					options.inSampleSize = height;
					InputStream in = getContentResolver().openInputStream(uri);
					try {
						bitmap = BitmapFactory.decodeStream(in, null, options);
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}

				int degree = getBitmapDegree(photoNameString);
				if (degree != 0) {
					rotateBitmapByDegree(bitmap, degree);
				}

				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setPath_absolute(photoNameString);
				photoInfo.setPath_file("file://" + photoNameString);

				addList.add(photoInfo);
				gridAdapter.addObject(photoInfo);

			} else {
				// Any other OK result, such as code 11 from the preview or upload screens, closes
				// this screen.
				finish();
			}
		}

	}

	/**
	 * Builds names as "IMG_" plus yyyyMMdd_HHmmss plus ".jpg", with the quoted IMG kept as literal
	 * text. Two calls within the same second return the same name.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to a degree. Normal, mirrored or missing
			// orientation, or an IOException while reading, all yield 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// If createBitmap runs out of memory, returnBm stays null and the original bitmap is
		// returned unrotated.
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// The input is recycled only when a new bitmap was produced, so callers must use the
		// returned bitmap and drop the one they passed in.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Grid adapter over its own PhotoInfo list. Each cell is a square image half the screen width,
	 * with a 1-based position label and a delete button.
	 */
	public class MakingAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private FinalBitmap finalBitmap;

		public MakingAdapter(Context context) {
			ImageLoaderConfiguration.createDefault(context);
			mInflater = LayoutInflater.from(context);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			// Used for both sides of every cell image; for example, a screen 1080 px wide gives
			// 540 x 540 cells.
			width = dm.widthPixels / 2;
		}

		private int width;

		public List<PhotoInfo> getList() {
			return list;
		}

		public List<PhotoInfo> list = new ArrayList<PhotoInfo>();

		/**
		 * Appends without checking for duplicates, unlike addObject.
		 */
		public void addList(List<PhotoInfo> lists) {
			list.addAll(lists);
			this.notifyDataSetInvalidated();

		}

		public void addObject(PhotoInfo t) {
			// Duplicates, as judged by PhotoInfo.equals, are skipped and no refresh is sent.
			if (!list.contains(t)) {
				list.add(t);
				this.notifyDataSetChanged();
			} else {
				return;
			}

		}

		/**
		 * Removes by index from both this list and the activity's addList, which relies on the two
		 * lists having the same order.
		 */
		public void removePosition(int pos) {

			list.remove(pos);
			addList.remove(pos);
			this.notifyDataSetChanged();

		}

		/**
		 * Removes the first equal entry from each list, then invalidates the grid.
		 */
		public void removeObject(PhotoInfo t) {

			list.remove(t);
			addList.remove(t);
			this.notifyDataSetInvalidated();

		}

		public void removeAll() {
			list.clear();
			this.notifyDataSetInvalidated();

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public PhotoInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cached child views of one cell, stored as that cell's tag.
		 */
		public class ViewHolder {
			public ImageView delete_btn;
			public ImageView image;
			public TextView potition_tv;
		}

		private ViewHolder viewHolder;

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are inflated and looked up only for a new cell; recycled cells reuse the
			// holder kept in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.making_photo_item,
						null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				viewHolder.potition_tv = (TextView) convertView
						.findViewById(R.id.potition_tv);
				viewHolder.delete_btn = (ImageView) convertView
						.findViewById(R.id.delete_btn);

				convertView.setTag(viewHolder);
			} else {
				// 取出holder
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Forces the image to the square size computed in the constructor.
			ViewGroup.LayoutParams lp = viewHolder.image.getLayoutParams();
			lp.width = width;
			lp.height = width;
			viewHolder.image.setLayoutParams(lp);

			final PhotoInfo photoInfo = list.get(position);

			Bitmap bitmap = null;

			// 拍照得到的图片（无相册 id）直接从文件解码
			if (photoInfo.getImage_id() == 0) {

				// The camera file is decoded again on every bind at the same reduced sample size,
				// then turned upright by its EXIF angle. A missing file leaves bitmap null.
				Uri uri = Uri.fromFile(new File(photoInfo.getPath_absolute()));
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					int height = 10;
					options.inSampleSize = height;
					InputStream in = getContentResolver().openInputStream(uri);
					try {
						bitmap = BitmapFactory.decodeStream(in, null, options);
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				int degree = getBitmapDegree(photoInfo.getPath_absolute());

				// 把图片旋转为正的方向
				if (degree != 0) {
					bitmap = rotateBitmapByDegree(bitmap, degree);
				}
			}

			// Labels start at 1, so position 0 shows "1".
			viewHolder.potition_tv.setText((position + 1) + "");

			if (photoInfo != null) {
				// Without a decoded bitmap, entries with an absolute path load through the
				// universal image loader, keyed by image id and file URI and drawn through a
				// rotating view wrapper. Entries without one are fetched from photoUrl through
				// FinalBitmap.
				if (bitmap != null) {
					viewHolder.image.setImageBitmap(bitmap);
				} else {
					if (photoInfo.getPath_absolute() != null) {
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue(
										photoInfo.getImage_id(),
										photoInfo.getPath_file()),
								new RotateImageViewAware(viewHolder.image,
										photoInfo.getPath_absolute()),
								R.drawable.ic_launcher);
					} else {
						finalBitmap.display(viewHolder.image,
								photoInfo.getPhotoUrl());
					}
				}

			}

			// Opens the preview at this cell's index without waiting for a result.
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PictureMakingActivity.this,
							PictureMakingPreviewActivity.class);
					intent.putExtra("index", position);
					intent.putExtra("addList",
							(Serializable) gridAdapter.getList());
					startActivity(intent);
				}
			});

			viewHolder.delete_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position was captured when the cell was bound. The check stops a stale
					// listener from indexing past the end after earlier deletions.
					if (position < 0 || position >= gridAdapter.getCount()) {
						return;
					}

					gridAdapter.removeObject(gridAdapter.getItem(position));

				}
			});

			return convertView;
		}

	}

}
