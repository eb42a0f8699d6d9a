/*
 * Lets the user write text under a topic, attach photos from the gallery or the camera, and
 * publish them as an article. On publish, uploadBitmap walks the grid adapter's photos one at a
 * time using the shared counter loadcount. It skips photos that already have a photoUrl, and it
 * decodes, rotates and uploads the rest. Each upload's success callback stores the returned URL
 * and starts the next index. After the last photo, PubArticles joins the URLs and sends them with
 * the text, user id and topic id. The created ArticleVo then goes back to the caller as the
 * activity result.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.AlbumApi;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.FileTool;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.control.DialogDeletePhoto;
import com.renlario.childrenpalace.app.photo.SelectMultiplePhotoActivity;
import com.renlario.childrenpalace.app.photo.adapter.AddMultiplePhotoAdapter;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.vo.ArticleVo;
import com.renlario.childrenpalace.app.vo.CommentListVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.DialogImageSelect;
import com.renlario.childrenpalace.app.widget.NoScrollGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDecoder;

/** 在话题下发布文章 **/
public class PubArticleActivity extends BaseActivity implements OnClickListener {
	private String TAG = "PubArticleActivity";
	private TextView topic_id;
	private EditText label_content;
	private ImageView add_img;
	private TextView btn_confirm;
	private NoScrollGridView gridview;
	private AddMultiplePhotoAdapter gridAdapter;
	private UserInfoVo userInfoVo;
	private ProgressDialog waitDialog;
	private PeibanApplication application;
	/**
	 * Topic id read from the "id" intent extra in initData and sent with the article.
	 */
	private String id;
	/**
	 * Last list returned by the gallery picker; each result replaces it before being appended to
	 * the adapter.
	 */
	private List<PhotoInfo> addList = new ArrayList<PhotoInfo>();
	private ArticleVo pubArticleVo;
	public static final int SELECTIONREQUEST_CODE = 11;
	public static final int PHOTO_CAMERA = 2;
	public static final int PHOTO_LOCAL = 1;
	/**
	 * Width and height bounds passed to the sampled decoder before upload, so large originals are
	 * shrunk before being sent.
	 */
	public static final int outWidth = 640;
	public static final int outHeight = 853;
	/**
	 * Index of the photo the upload chain has reached. It is reset to 0 after publishing and
	 * whenever photos are deleted, so the next run starts from the first item.
	 */
	private int loadcount = 0;
	private File cameraDir;
	private File currCameraPhotoFile;
	/**
	 * Absolute path of the camera output file. It is kept in the saved instance state because the
	 * activity may be recreated while the camera app is in front, and onActivityResult needs this
	 * path afterwards.
	 */
	private String photoNameString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before any view is built, so a camera result arriving after recreation can
			// still find its file.
			photoNameString = savedInstanceState.getString("photoNameString");
		}
		setContentView(R.layout.topic_pubarticle);
		super.baseInit();
		bindView();
		initData();
		addListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoNameString", photoNameString);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("我来说说");
	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();

		// Unlike btn_confirm, this title-bar button checks only the text. With no photos,
		// uploadBitmap goes straight to PubArticles with an empty picture list.
		if (TextUtils.isEmpty(label_content.getText().toString())) {
			showToast("文字不能为空");
		} else {
			commitAlbum();
		}
	}

	private void bindView() {
		topic_id = (TextView) findViewById(R.id.pub_topic_id);
		label_content = (EditText) findViewById(R.id.label_content);
		add_img = (ImageView) findViewById(R.id.add_img);
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		gridview = (NoScrollGridView) findViewById(R.id.gridview);
	}

	private void initData() {
		setTitleRightButton("发布");
		waitDialog = new ProgressDialog(this);
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		id = getIntent().getStringExtra("id");
		topic_id.setText(getIntent().getStringExtra("topic_title"));

		// cameraDir is assigned even when storage is not mounted or mkdirs fails; a failed mkdirs
		// only shows a toast.
		cameraDir = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + getPackageName() + "/Camera");
		if (FileTool.isMounted()) {
			if (!cameraDir.exists()) {
				if (!cameraDir.mkdirs()) {
					Toast.makeText(
							this,
							getResources().getString(R.string.toast_sdcard_mounted),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		gridAdapter = new AddMultiplePhotoAdapter(this);
		gridview.setAdapter(gridAdapter);
	}

	private void addListener() {
		add_img.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	private void commitAlbum() {
		if (!NetworkUtils.haveInternet(PubArticleActivity.this)) {
			Toast.makeText(PubArticleActivity.this,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
		} else {
			// loadcount is normally 0 here, so the chain starts at the first photo.
			uploadBitmap(loadcount);
		}
	}

	private void uploadBitmap(final int index) {

		// Reached when there are no photos at all, or when the counter has already passed the end;
		// either way the article is published directly.
		if (loadcount >= gridAdapter.getCount()) {
			loadcount = 0;
			PubArticles();
		} else {
			// A photo that already has a photoUrl, such as one uploaded before a failed attempt,
			// is not sent again; the counter advances past it, and publishing starts once the last
			// item is reached.
			if (!TextUtils.isEmpty(gridAdapter.getItem(index).getPhotoUrl())) {

				if (loadcount < gridAdapter.getCount() - 1) {
					loadcount = loadcount + 1;
					uploadBitmap(loadcount);
				} else {
					loadcount = 0;
					PubArticles();
				}
			} else {
				// 根据本地路径上传图片
				String imgPath = gridAdapter.getItem(index).getPath_absolute();
				// Photos without a URL are decoded from their local path, sampled down to the
				// outWidth by outHeight bounds.
				Logger.v("xdyLog.Send", "[" + index + "]本地图片:" + imgPath);
				// 对图片进行缩略
				Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(
						imgPath, outWidth, outHeight);

				// A missing or undecodable file stops the chain here; the wait dialog is closed,
				// and nothing is published.
				if (bitmap == null) {
					Toast.makeText(PubArticleActivity.this, "相片不存在", 0).show();
					if (waitDialog.isShowing()) {
						waitDialog.dismiss();
					}
				} else {
					// 判断是否旋转
					Bitmap newbitmap;
					// The EXIF rotation is applied so that the uploaded image is upright; for a
					// degree of 0 the decoded bitmap is sent as it is.
					int degree = getBitmapDegree(imgPath);
					if (degree != 0) {
						newbitmap = rotateBitmapByDegree(bitmap, degree);
					} else {
						newbitmap = bitmap;
					}

					ClientAjaxCallback albumCall = new ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							// The message uses a one-based number, so index 0 is shown as the
							// first photo.
							String message = "正在上传第" + (index + 1) + "张照片...";
							waitDialog.setMessage(message);
							waitDialog.show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							String data = ErrorCode.getData(getBaseContext(), t);
							// An empty data payload is treated as a timeout, and the chain stops
							// without publishing.
							if (TextUtils.isEmpty(data)) {
								Logger.v("xdyLog.Rev", "data为空");
								waitDialog.dismiss();
								Toast.makeText(PubArticleActivity.this, "网络超时,请稍候再试",
										Toast.LENGTH_LONG).show();
							} else {
								JSONObject jsb = JSON.parseObject(data);
								String photoUrl = jsb.getString("photoUrl");
								Logger.v("xdyLog.Rev", "[" + index + "]返回URL:"
										+ photoUrl);
								gridAdapter.getItem(index).setPhotoUrl(photoUrl);
								// Example with three photos: the success at index 0 sets loadcount
								// to 0, which is below 2, so index 1 is uploaded. The same happens
								// at index 1, leading to index 2. At index 2 the counter is no
								// longer below 2, so it is reset and PubArticles runs.
								loadcount = index;
								if (loadcount < gridAdapter.getCount() - 1) {
									// The next upload starts only while the wait dialog is still
									// showing. If the dialog has been dismissed, the chain stops,
									// and the photos already uploaded keep their URLs.
									if (waitDialog.isShowing()) {
										uploadBitmap(loadcount + 1);
									}
								} else {
									loadcount = 0;
									PubArticles();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							waitDialog.dismiss();
							Toast.makeText(PubArticleActivity.this,
									"服务器响应错误:" + strMsg, Toast.LENGTH_LONG)
									.show();
						}
					};
					AlbumApi albumApi = new AlbumApi();
					albumApi.upload(userInfoVo.getUserId(), "2", newbitmap, albumCall);
				}
			}
		}
	}

	/**
	 * 发布文章
	 */
	private void PubArticles() {
		// Builds a comma-separated URL list without a trailing comma; for example, URLs a, b and c
		// give "a,b,c". With zero photos, the list stays an empty string.
		String pics = "";
		if (gridAdapter.getCount() != 0) {
			for (int i = 0; i < gridAdapter.getCount(); i++) {
				if (i != gridAdapter.getCount() - 1) {
					pics += gridAdapter.getItem(i).getPhotoUrl() + ",";
				} else {
					pics += gridAdapter.getItem(i).getPhotoUrl();
				}
			}
		}

		ClientAjaxCallback pubArticleCallBack = new ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				waitDialog.setMessage("发布中...");
				waitDialog.show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				boolean flag = ErrorCode.isError(PubArticleActivity.this, t);
				// Only a response that ErrorCode does not flag as an error, and that has a
				// non-empty data payload, finishes the activity with a result.
				if (flag == false) {
					String data = ErrorCode.getData(null, t);
					if (TextUtils.isEmpty(data)) {
						waitDialog.dismiss();
					} else {
						if (!TextUtils.isEmpty(data)) {
							pubArticleVo = JSON.parseObject(data, ArticleVo.class);
							// The new article is given an empty comment list before it is returned
							// in the "pubArticleVo" extra with RESULT_OK.
							List<CommentListVo> list = new ArrayList<CommentListVo>();
							pubArticleVo.setCommentList(list);
							Intent intent = new Intent();
							intent.putExtra("pubArticleVo", pubArticleVo);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				} else {
					waitDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				waitDialog.dismiss();
				Toast.makeText(PubArticleActivity.this, "服务器繁忙,请稍候再试!",
						Toast.LENGTH_SHORT).show();
				// On a request failure the activity also closes, but without calling setResult, so
				// the caller receives the default cancelled result.
				finish();
			}
		};
		BusinessApi businessApi = new BusinessApi();
		businessApi.getPubArticleAction(PubArticleActivity.this, pics,
				label_content.getText().toString(), userInfoVo.getUserId(), id,
				pubArticleCallBack);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 获取图片的旋转角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 图片的旋转角度
	 */
	private int getBitmapDegree(String path) {
		// Only the three plain rotation values map to 90, 180 or 270. Any other orientation, a
		// missing tag, or an IOException while reading the file gives 0.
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
		// If createBitmap runs out of memory, the original bitmap is returned unrotated. The
		// original is recycled only when a new bitmap was produced, so a caller must not use bm
		// afterwards unless it was returned.
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/** 选择发送照片类型 **/
	private void ShowBitmapDialog() {

		final DialogImageSelect dialogImageSelect = new DialogImageSelect(this);
		dialogImageSelect.show();
		dialogImageSelect.getBtnLocalImage().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();
						Intent intent = new Intent();
						// The current photo count is passed to the picker through the "count"
						// extra.
						intent.putExtra("count", gridAdapter.getCount());
						intent.setClass(PubArticleActivity.this,
								SelectMultiplePhotoActivity.class);
						startActivityForResult(intent, PHOTO_LOCAL);
					}
				});

		dialogImageSelect.getBtnCamera().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();
						// The camera is told, through EXTRA_OUTPUT, to write its full-size image
						// to a new time-named file in cameraDir. The same path is stored in
						// photoNameString so the result can be read back.
						String fileNameString = getPhotoFileName();
						currCameraPhotoFile = new File(cameraDir,
								fileNameString);
						photoNameString = cameraDir + "/" + fileNameString;
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(currCameraPhotoFile));
						startActivityForResult(intent, PHOTO_CAMERA);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == PHOTO_LOCAL) {
				addList = (List<PhotoInfo>) data
						.getSerializableExtra("ImageList");
				gridAdapter.addList(addList);
				// The add button is hidden once nine or more photos are attached, and shown again
				// by the delete actions.
				if (gridAdapter.getCount() >= 9) {
					add_img.setVisibility(View.INVISIBLE);
				}

			} else if (requestCode == PHOTO_CAMERA) {
				// The camera result is read back from the stored path rather than from the
				// returned intent, because the image was written to the EXTRA_OUTPUT file.
				Uri mUri = Uri.fromFile(new File(photoNameString));
				Bitmap bitmap = null;
				InputStream in = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// An inSampleSize of 10 asks for an image downscaled on each side; the decoder
					// may round this down to a power of two. This small bitmap is only used for
					// display in the grid.
					options.inSampleSize = 10;
					in = getContentResolver().openInputStream(mUri);
					bitmap = BitmapFactory.decodeStream(in, null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the file cannot be opened, nothing is added to the grid.
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				Bitmap newbitmap;
				int degree = getBitmapDegree(photoNameString);
				if (degree != 0) {
					newbitmap = rotateBitmapByDegree(bitmap, degree);
				} else {
					newbitmap = bitmap;
				}
				PhotoInfo pinfo = new PhotoInfo();
				// The full-resolution path is kept so that uploadBitmap can decode the original
				// again at upload size.
				pinfo.setPath_absolute(photoNameString);
				pinfo.setPath_file("file://" + photoNameString);
				pinfo.setBitmap(newbitmap);
				gridAdapter.addObject(pinfo);
				if (gridAdapter.getCount() >= 9) {
					add_img.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Tapping a grid photo opens a dialog that can delete all photos or only the tapped one.
	 */
	private class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, final int position,
				long arg3) {
			final DialogDeletePhoto dialogDeletePhoto = new DialogDeletePhoto(PubArticleActivity.this);
			dialogDeletePhoto.show();
			dialogDeletePhoto.getBtnDeleteAll().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDeletePhoto.dismiss();
							// The counter is reset because removing photos shifts the indexes. A
							// later publish walks from the start again and skips photos that
							// already have URLs.
							loadcount = 0;
							gridAdapter.removeAll();
							add_img.setVisibility(View.VISIBLE);
						}
					});
			dialogDeletePhoto.getBtnDeleteOne().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDeletePhoto.dismiss();
							// The position is checked against the adapter's current count, because
							// the grid may have changed between the tap and the button press.
							if (position >= 0
									&& position < gridAdapter.getCount()) {
								loadcount = 0;
								gridAdapter.removeObject(gridAdapter
										.getItem(position));
								add_img.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_img:
			ShowBitmapDialog();
			break;
		case R.id.btn_confirm:
			// This button requires both text and at least one photo before uploading starts.
			if (TextUtils.isEmpty(label_content.getText().toString())) {
				showToast("文字不能为空");
			} else if (gridAdapter.getCount() == 0) {
				showToast("图片不能为空");
			} else {
				commitAlbum();
			}
			break;
		default:
			break;
		}
	}
}
