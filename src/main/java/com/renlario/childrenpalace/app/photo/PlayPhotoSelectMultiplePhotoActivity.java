/*
 * Lets the user pick a photo folder, pick photos from it, upload each chosen photo in turn, and
 * then publish the returned URLs as one action. PhotoFolderFragment reports a folder's photos
 * through onPageLodingClickListener, which hides the folder list and stacks a PhotoFragment over
 * it. PhotoFragment reports selection changes through onPhotoSelectClickListener, which rebuilds
 * hasList. The create button runs commitAlbum, which walks hasList through chained upload
 * callbacks with loadcount as the shared cursor, and then PubArticles posts the comma-joined URLs
 * under id. backInt records which of the two screens is showing, and both back paths use it to
 * undo the folder-to-photos step.
 */
package com.renlario.childrenpalace.app.photo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.AlbumApi;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.photo.bean.PhotoSerializable;
import com.renlario.childrenpalace.app.photo.util.CheckImageLoaderConfiguration;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDecoder;

public class PlayPhotoSelectMultiplePhotoActivity extends FragmentActivity
		implements PhotoFolderFragment.OnPageLodingClickListener, PhotoFragment.OnPhotoSelectClickListener,
		View.OnClickListener {

	private FragmentManager manager;
	private PhotoFolderFragment photoFolderFragment;
	/**
	 * Read from the intent extra "count" with a default of 0 and passed unchanged to PhotoFragment
	 * under the same key.
	 */
	private int count;
	private ImageView btnback;
	private Button btnright; // 取消按钮
	private Button btnUpdate; // 发布按钮
	private TextView title;
	/**
	 * 0 while the folder list shows and 1 after a folder is opened; onPageLodingClickListener
	 * raises it and both back handlers lower it.
	 */
	private int backInt = 0;
	private String id;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * The photos currently marked chosen; each one's photoUrl is set as its upload succeeds, so a
	 * retried commit skips photos already uploaded.
	 */
	private List<PhotoInfo> hasList;
	private ProgressDialog waitDialog; // 进度框
	/**
	 * Target size handed to decodeSampledBitmapFromFile when each photo is loaded for upload.
	 */
	public final static int outWidth = 640;
	public final static int outHeight = 853;
	/**
	 * Index of the photo the upload chain is at; reset to 0 once publishing starts, but left in
	 * place when an upload stops early so a retry resumes there.
	 */
	private int loadcount = 0;

	/** 当Activity第一次被创建的时候会调用 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paly_selectphoto);
		getWindowManager().getDefaultDisplay().getMetrics(
				MyApplication.getDisplayMetrics());
		count = getIntent().getIntExtra("count", 0);
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		Logger.v("xdyLog.Show", "selectedcount:" + count);
		try {
			// If the extra is missing, id stays null; any exception from the cast is swallowed and
			// also leaves id null.
			id = (String) getIntent().getSerializableExtra("id");
		} catch (Exception e) {
		}
		manager = this.getSupportFragmentManager();
		waitDialog = new ProgressDialog(this);
		hasList = new ArrayList<PhotoInfo>();
		btnback = (ImageView) this.findViewById(R.id.title_back);
		btnright = (Button) this.findViewById(R.id.title_right_button);
		btnUpdate = (Button) findViewById(R.id.btn_create);
		btnUpdate.setOnClickListener(this);
		title = (TextView) this.findViewById(R.id.title_name);
		btnback.setVisibility(View.VISIBLE);
		btnright.setText("取消");

		// 左上角返回键监听
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backInt == 0) {
					finish();
				} else if (backInt == 1) {
					// Going back from the photo grid drops the selection, because a new folder
					// resets every choose flag anyway.
					backInt--;
					hasList.clear();
					title.setText("请选择相册");
					btnright.setVisibility(View.GONE);
					FragmentTransaction ts = manager.beginTransaction();
					// The folder fragment was hidden by a transaction that was not added to the
					// back stack, so popping alone would not make it visible again; it has to be
					// shown explicitly first.
					ts.show(photoFolderFragment).commit();
					manager.popBackStack(0, 0);
				}
			}
		});

		// 右上角取消键监听
		btnright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title.setText("请选择相册");
		btnright.setVisibility(View.GONE);
		// 如果Mactivity申明为FragmentActivity的时候 那么创建fragment的话就要申明为Framgnet.support包中的
		photoFolderFragment = new PhotoFolderFragment();
		FragmentTransaction ts = manager.beginTransaction();
		ts.add(R.id.body, photoFolderFragment);
		// The folder fragment is the first back-stack entry, and the back handlers pop the entries
		// above it.
		ts.addToBackStack(null);
		ts.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	/*
	 * 这里是接口 将参数传入 接收并处理
	 */
	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {
		title.setText("已选择0张");
		btnright.setVisibility(View.VISIBLE);
		FragmentTransaction ts = manager.beginTransaction();
		// 如果Mactivity申明为FragmentActivity的时候 那么创建fragment的话就要申明为Framgnet.support包中的

		PhotoFragment photoFragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		PhotoSerializable photoSerializable = new PhotoSerializable();
		// Clears earlier choices so a reopened folder starts with nothing selected, matching the
		// "0 chosen" title set above.
		for (PhotoInfo photoInfoBean : list) {
			photoInfoBean.setChoose(false);
		}
		photoSerializable.setList(list);
		bundle.putInt("count", count);
		bundle.putSerializable("list", photoSerializable);
		photoFragment.setArguments(bundle);

		ts = this.manager.beginTransaction();
		// The hide is committed on its own, outside the back stack, while the add below is pushed,
		// so a pop removes the PhotoFragment but leaves the folder list hidden.
		ts.hide(photoFolderFragment).commit();
		ts = this.manager.beginTransaction();
		ts.add(R.id.body, photoFragment);
		ts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ts.addToBackStack(null);
		ts.commit();

		backInt++;
	}

	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {
		// Rebuilt from the full list on every callback; for example, five photos with two marked
		// chosen give a title showing 2.
		hasList.clear();
		for (PhotoInfo photoInfoBean : list) {
			if (photoInfoBean.isChoose()) {
				hasList.add(photoInfoBean);
			}
		}
		title.setText("已选择" + hasList.size() + "张");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title-bar back button: the first screen closes the activity, and the photo
		// screen returns to the folder list.
		if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 1) {
			backInt--;
			hasList.clear();
			title.setText("请选择相册");
			FragmentTransaction ts = manager.beginTransaction();
			ts.show(photoFolderFragment).commit();
			manager.popBackStack(0, 0);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create:
			// Publishing requires at least one chosen photo.
			if (hasList.size() > 0) {
				commitAlbum();
			} else {
				Toast.makeText(this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 提交选中的图片
	 */
	private void commitAlbum() {
		if (!NetworkUtils.haveInternet(this)) {
			Toast.makeText(this, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
		} else {
			// loadcount is 0 on a first commit, or the index of the last successful upload after a
			// failed one.
			uploadBitmap(loadcount);
		}
	}

	/**
	 * 上传图片到服务器(加载链接)
	 * 
	 * @param index
	 */
	private void uploadBitmap(final int index) {
		// Cursor past the end means every photo has a URL, so publishing starts.
		if (loadcount >= hasList.size()) {// 已经上传完成
			loadcount = 0;
			PubArticles();
		} else if (!TextUtils.isEmpty(hasList.get(index).getPhotoUrl())) {
			if (loadcount < hasList.size() - 1) {
				loadcount++;
				uploadBitmap(loadcount);
			} else {
				loadcount = 0;
				PubArticles();
			}

		} else {
			String imgPath = hasList.get(index).getPath_absolute(); // 获取本地图片路径
			Logger.v("xdyLog.Send", "[" + index + "]本地图片:" + imgPath);
			Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(imgPath,
					outWidth, outHeight);
			// An undecodable file stops the chain here with loadcount unchanged.
			if (bitmap == null) {
				Toast.makeText(this, "相片不存在", Toast.LENGTH_SHORT).show();
				if (waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			} else {
				// Turns the pixels to match the EXIF orientation, so the uploaded image is upright
				// without that metadata.
				int degree = getBitmapDegree(imgPath);
				Bitmap bits;
				if (degree != 0) {
					bits = rotateBitmapByDegree(bitmap, degree);
				} else {
					bits = bitmap;
				}
				AlbumApi albumApi = new AlbumApi();
				albumApi.upload(userInfoVo.getUserId(), "2", bits,
						new PanLvApi.ClientAjaxCallback() {
							@Override
							public void onStart() {
								super.onStart();
								// index + 1 gives a 1-based count in the progress message.
								String tipString = "正在上传第" + (index + 1)
										+ "张照片...";
								waitDialog.setMessage(tipString);
								waitDialog.show();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// An empty payload from ErrorCode.getData is treated as a failed
								// upload.
								final String data = ErrorCode.getData(
										getBaseContext(), t);
								if (!TextUtils.isEmpty(data)) {
									JSONObject obj = JSON.parseObject(data);
									String str = obj.getString("photoUrl");
									Logger.v("xdyLog.Rev", "[" + index
											+ "]返回URL:" + str);
									// Storing the URL both feeds PubArticles and lets a later
									// retry skip this photo.
									hasList.get(index).setPhotoUrl(str);
									loadcount = index;
									if (loadcount < hasList.size() - 1) {
										// The next upload starts only while the dialog is still
										// showing; if it has been dismissed, the chain stops at
										// this index.
										if (waitDialog.isShowing()) {
											uploadBitmap(loadcount + 1);
										}
									} else {
										loadcount = 0;
										PubArticles();
									}
								} else {
									Logger.v("xdyLog.Rev", "data为空");
									// Ends the chain without publishing; loadcount keeps the last
									// successful index for a retry.
									waitDialog.dismiss();
									Toast.makeText(PlayPhotoSelectMultiplePhotoActivity.this, "网络超时,请稍候再试",
											Toast.LENGTH_LONG).show();
								}

							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								waitDialog.dismiss();
								Toast.makeText(PlayPhotoSelectMultiplePhotoActivity.this,
										"服务器响应错误:" + strMsg, Toast.LENGTH_LONG)
										.show();
							}
						});
			}
		}
	}

	/**
	 * 上传动态
	 */
	private void PubArticles() {
		// Joins the URLs with commas and no trailing comma: URLs a, b and c become "a,b,c", and an
		// empty list gives "".
		String pics = "";
		if (hasList.size() != 0) {
			for (int i = 0; i < hasList.size(); i++) {
				if (i != hasList.size() - 1) {
					pics += hasList.get(i).getPhotoUrl() + ",";
				} else {
					pics += hasList.get(i).getPhotoUrl();
				}
			}
		}

		BusinessApi businessApi = new BusinessApi();
		businessApi.updatePhotoAction(this, userInfoVo.getUserId(), id, pics,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						waitDialog.setMessage("发布中...");
						waitDialog.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// On a server-reported error the dialog is closed and the activity stays
						// open.
						if (!ErrorCode.isError(PlayPhotoSelectMultiplePhotoActivity.this, t)) {
							Toast.makeText(PlayPhotoSelectMultiplePhotoActivity.this, "上传成功",
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							// -1 is Activity.RESULT_OK, reported to the caller before closing.
							setResult(-1, intent);
							PlayPhotoSelectMultiplePhotoActivity.this.finish();
						} else {
							waitDialog.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// A transport failure closes the activity, while a server-reported error
						// above keeps it open.
						waitDialog.dismiss();
						Toast.makeText(PlayPhotoSelectMultiplePhotoActivity.this,
								"服务器繁忙,请稍候再试!", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	/**
	 * 读取照片exif信息中的旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return角度
	 */
	private int getBitmapDegree(String path) {
		// Only the three pure rotations map to an angle; normal, mirrored, or missing orientation,
		// or an IOException while reading, give 0.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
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

	/*
	 * 旋转图片
	 * 
	 * @param bm
	 * 
	 * @param degree
	 * 
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Rotating a 640x853 bitmap by 90 degrees gives 853x640; filtering is on for smoother
		// edges.
		Bitmap returnBm = null;

		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// On OutOfMemoryError returnBm stays null, and the original bitmap is returned
			// unrotated.
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// createBitmap can hand back its input unchanged, so the source is recycled only when a
		// new bitmap actually replaced it.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
}
