/*
 * Lets the user write a post and attach up to nine photos, taken from a multi-select picker or the
 * camera, then uploads each photo and publishes the post. Photos live only in the grid adapter.
 * When the user taps publish, uploadBitmap walks the adapter one item at a time, using the field
 * loadcount as its cursor. Each upload's success callback starts the next one, so only one request
 * is in flight at once. When the walk passes the last item, Release joins the returned URLs with
 * commas and sends the publish request chosen by tag. waitDialog shows progress, and it must still
 * be showing for the chain to go on.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import com.renlario.childrenpalace.app.vo.MapVo;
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

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.bitmap.core.BitmapDecoder;

/**
 * 添加多张图片
 */
public class AddMultiplePhotoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Shows typed characters over the limit; initData sets it to 0/num and the text watcher
	 * updates it.
	 */
	@ViewInject(id = R.id.limit_number)
	private TextView limitNuber;

	@ViewInject(id = R.id.gridview)
	private NoScrollGridView gridview;

	@ViewInject(id = R.id.content)
	private EditText content;

	@ViewInject(id = R.id.add_img)
	private ImageView add_img;

	/**
	 * The adapter is the only store of selected photos; validation, uploading, joining URLs and
	 * the add-button limit all read their counts and items from it.
	 */
	private AddMultiplePhotoAdapter gridAdapter;// 适配器

	public final static int SELECTIONREQUEST_CODE = 11;
	/**
	 * Character limit, replaced by the intent extra "num" (default 200); used both by the
	 * LengthFilter and by the watcher's trimming.
	 */
	private int num = 200;
	/**
	 * Once the adapter holds this many photos or more, the add button is hidden; any deletion
	 * makes it visible again.
	 */
	private int maxpicsize = 9;// 最大上传图片数量

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	public final static int PHOTO_LOCAL = 1;// 本地相册
	public final static int PHOTO_CAMERA = 2;// 照相机

	private File cameraDir;
	private File currCameraPhotoFile;
	/**
	 * Absolute path of the pending camera capture. It is saved in onSaveInstanceState and restored
	 * in onCreate, so the path is still known if the activity is recreated while the camera app is
	 * in front.
	 */
	private String photoNameString;

	/**
	 * Bounds handed to the sampled decoder before each upload.
	 */
	public final static int outWidth = 640;
	public final static int outHeight = 853;

	private String titleString = "添加动态";
	private String contenthint = "请输入主题内容";
	/**
	 * Chooses validation and endpoint: "1" needs text, "3" needs photos, "2" needs both.
	 */
	private String tag = "1";// 1 添加动态;2 添加相册;3活动现场

	/**
	 * Sent to the server only by the tag "3" publish call.
	 */
	private String id = "";// 相册id或活动id

	private ProgressDialog waitDialog;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private MapVo mapVo;

	private List<PhotoInfo> addList = new ArrayList<PhotoInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoNameString = savedInstanceState.getString("photoNameString");
		}
		setContentView(R.layout.addmultiplephoto_layout);
		initData();
		super.baseInit();
		addListener();

		// Camera captures are written into this app-specific folder on external storage.
		cameraDir = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + this.getPackageName() + "/Camera");

		// The folder is created only while storage is mounted; if mkdirs fails, a toast reports
		// it.
		if (FileTool.isMounted() && !cameraDir.exists()) {
			boolean ok = cameraDir.mkdirs();
			if (!ok) {
				Toast.makeText(
						AddMultiplePhotoActivity.this,
						getResources().getString(R.string.toast_sdcard_mounted),
						Toast.LENGTH_SHORT).show();
				return;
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
		super.initTitle();
		setTitleBack();
		setTitleRightButton("发布");
		SetTitleName(titleString);
	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// Text is checked before photos, so only the first failing rule is reported.
		if (tag.equals("1") || tag.equals("2")) {
			if (TextUtils.isEmpty(content.getText().toString().trim())) {
				showToast(contenthint);
				return;
			}
		}
		// 添加相册和活动现场必须提交照片
		if (tag.equals("2") || tag.equals("3")) {
			if (gridAdapter.getCount() == 0) {
				showToast("请添加图片");
				return;
			}
		}
		commitAlbum();
	}

	private void initData() {
		waitDialog = new ProgressDialog(this);
		application = ((PeibanApplication) this.getApplication());
		userInfoVo = application.getUserInfoVo();
		mapVo = application.getCurMapVo();

		Bundle bundle = this.getIntent().getExtras();
		// Each getString/getInt default applies when the caller left that extra out.
		tag = bundle.getString("tag", "1");
		contenthint = bundle.getString("contenthint", "请输入主题内容");
		titleString = bundle.getString("title", "添加动态");// 主题
		id = bundle.getString("id", "");
		num = bundle.getInt("num", 200);

		content.setHint(contenthint);
		// Caps input at num characters; the watcher below trims too.
		content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				num) });

		gridAdapter = new AddMultiplePhotoAdapter(this);
		gridview.setAdapter(gridAdapter);

		limitNuber.setText("0/" + num);

	}

	private void addListener() {
		// 添加文本输入事件
		content.addTextChangedListener(mTextWatcher);
		add_img.setOnClickListener(this);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 监听内容输入框，显示剩余字数
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Latest text from onTextChanged, compared with num in afterTextChanged.
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter shows the characters typed so far, for example 50/200 after 50 have been
			// typed.
			int number = s.length();
			limitNuber.setText(number + "/" + num);
			selectionStart = content.getSelectionStart();
			selectionEnd = content.getSelectionEnd();
			// When over the limit, removes the character before the caret through the selection
			// end, then puts the caret back. setText fires the watcher again, but the text is then
			// within num, so it stops. Example: num 200, 201 characters, caret at 150 →
			// delete(149,150) leaves 200.
			if (temp.length() > num) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				content.setText(s);
				content.setSelection(tempSelection);
			}
		}
	};

	/**
	 * 提交动态
	 */
	private void commitAlbum() {

		// Nothing is uploaded without a network connection.
		if (!NetworkUtils.haveInternet(this)) {
			Toast.makeText(AddMultiplePhotoActivity.this,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// loadcount is normally 0 here, because it is reset after each finished run and after any
		// deletion.
		uploadBitmap(loadcount);
	}

	/**
	 * Upload cursor shared by uploadBitmap, its success callback and the delete handlers.
	 */
	private int loadcount = 0;
	/**
	 * 递归方式处理
	 * 
	 * @param index
	 */
	private void uploadBitmap(final int index) {
		// With zero photos (allowed for tag "1"), this goes straight to Release with an empty
		// picture list.
		if (loadcount >= gridAdapter.getCount()) {
			loadcount = 0;
			Release();
			return;
		}
		// Items that already have a URL from an earlier attempt are skipped. A publish retried
		// after a failure then uploads only the rest. If the skipped item is the last one,
		// publishing starts.
		if (!TextUtils.isEmpty(gridAdapter.getItem(index).getPhotoUrl())) {
			if (loadcount < gridAdapter.getCount()-1) {
				loadcount++;
				uploadBitmap(loadcount);
				return;
			}else {
				loadcount = 0;
				Release();
				return;
			}		
		}
		
		final String imgPath = gridAdapter.getItem(index).getPath_absolute();

		Logger.v("xdyLog.Send", "[" + index + "]本地图片:" + imgPath);
		// 将图片压缩至640x853
		Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(imgPath,
				outWidth, outHeight);
		// A decode failure ends the chain without publishing; earlier items keep their URLs.
		if (bitmap == null) {
			Toast.makeText(this, "相片不存在", Toast.LENGTH_SHORT).show();
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			return;
		}
		// Decoding drops EXIF orientation, so the pixels are rotated to match before upload.
		int degree = getBitmapDegree(imgPath);
		if (degree != 0) {
			// 旋转照片角度，防止照片横着显示
			bitmap = rotateBitmapByDegree(bitmap, degree);
		}

		AlbumApi albumApi = new AlbumApi();
		// Each upload's callbacks decide whether to continue, so photos go up strictly one after
		// another.
		albumApi.upload(userInfoVo.getUserId(), "2", bitmap,
				new ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						// index is zero-based, so the message counts from 1.
						String tipString = "正在上传第"+(index+1)+"张照片...";
						waitDialog.setMessage(tipString);
						waitDialog.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(
								AddMultiplePhotoActivity.this.getBaseContext(),
								t);
						// An empty payload stops the chain. This item keeps no URL, so the next
						// publish retries it.
						if (TextUtils.isEmpty(data)) {
							Logger.v("xdyLog.Rev", "data为空");
							waitDialog.dismiss();// 关闭正在进行中的对话界面
							Toast.makeText(AddMultiplePhotoActivity.this,
									"网络超时,请稍候再试", Toast.LENGTH_LONG).show();
						} else {
							String photoUrl = JSON.parseObject(data).getString(
									"photoUrl");// 获取云相册URL
							Logger.v("xdyLog.Rev", "[" + index + "]返回URL:" + photoUrl);

							// Storing the URL on the item lets Release join it and lets later
							// attempts skip it.
							gridAdapter.getItem(index).setPhotoUrl(photoUrl);
							loadcount = index;
							if (loadcount < gridAdapter.getCount() - 1) {
								// The next upload starts only while the dialog is still showing;
								// if it was dismissed, the chain ends here without publishing.
								if (waitDialog.isShowing()) {
									uploadBitmap(loadcount+1);
								}								
							} else {
								loadcount = 0;
								Release();
								return;
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);

						// Failure stops the chain; items that were already uploaded keep their
						// URLs.
						waitDialog.dismiss();// 关闭正在进行中的对话界面
						Toast.makeText(AddMultiplePhotoActivity.this,
								"服务器响应错误:" + strMsg, Toast.LENGTH_LONG).show();

					}
				});
	}

	private void Release() {
		// 拼接云空间PhotoUrl
		String pics = "";
		// Joins URLs in grid order, e.g. three items a, b, c give "a,b,c"; an empty grid gives "".
		if (gridAdapter.getCount() != 0) {
			for (int i = 0; i < gridAdapter.getCount(); i++) {
				if (i != gridAdapter.getCount() - 1) {
					pics += gridAdapter.getItem(i).getPhotoUrl() + ",";
				} else {
					pics += gridAdapter.getItem(i).getPhotoUrl();
				}
			}
		}

		ClientAjaxCallback callback = new ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				waitDialog.setMessage("发布中...");
				waitDialog.show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode
						.isError(AddMultiplePhotoActivity.this, t)) {// 判断是否正确
					// On success, RESULT_OK tells the caller that a post was created.
					AddMultiplePhotoActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					waitDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				waitDialog.dismiss();
				Toast.makeText(AddMultiplePhotoActivity.this, "服务器繁忙,请稍候再试!",
						Toast.LENGTH_SHORT).show();
			}

		};

		BusinessApi businessApi = new BusinessApi();
		// Tag "1" publishes the text together with the area name and coordinates of the current
		// map location; tag "3" publishes the photos and text against the activity id.
		if (tag.equals("1")) {
			businessApi.publishInfoAction(this, userInfoVo.getUserId(), content
					.getText().toString(), mapVo.getAreaName(),
					mapVo.getLng(), mapVo.getLat(), pics, null, callback);
		} else if (tag.equals("2")) {

		} else if (tag.equals("3")) {
			businessApi.ActivityPhoneAction(this, id, userInfoVo.getUserId(),
					pics, content.getText().toString(), callback);
		}
	}

	// 选择图片来源：本地相册或拍照
	private void ShowBitmapDialog() {

		final DialogImageSelect dialogImageSelect = new DialogImageSelect(this);
		dialogImageSelect.show();
		dialogImageSelect.getBtnLocalImage().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();
						// 本地相册
						Intent intent1 = new Intent();
						/*
						 * 动态添加图片，因为有删除操作，所以数量有减少 传入已选的数量
						 */
						intent1.putExtra("count", gridAdapter.getCount());
						intent1.setClass(AddMultiplePhotoActivity.this,
								SelectMultiplePhotoActivity.class);
						startActivityForResult(intent1, PHOTO_LOCAL);
					}
				});

		// 照相机
		dialogImageSelect.getBtnCamera().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();
						// The name is built from the current time to the second, so two captures
						// within the same second get the same file.
						String fileNameString = getPhotoFileName();
						currCameraPhotoFile = new File(cameraDir,
								fileNameString);
						// The camera writes the full image to this file through EXTRA_OUTPUT;
						// onActivityResult reads it back by this path.
						photoNameString = cameraDir + "/" + fileNameString;
						Intent intent2 = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						intent2.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(currCameraPhotoFile));

						startActivityForResult(intent2, PHOTO_CAMERA);

					}
				});

	}

	// 处理选择图片和拍照的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) { // 如果返回
			if (requestCode == PHOTO_LOCAL) { // 返回信息为获取本地图库回来的
				// The picker returns the chosen photos as a serializable list under "ImageList".
				addList = (List<PhotoInfo>) data
						.getSerializableExtra("ImageList");
				gridAdapter.addList(addList);
				if (gridAdapter.getCount() >= maxpicsize) {
					add_img.setVisibility(View.INVISIBLE);
				}
			} else if (requestCode == PHOTO_CAMERA) { // 系统拍照返回
				// Reads back the file the camera wrote, using the path saved before launch.
				Uri uri = Uri.fromFile(new File(this.photoNameString));
				Bitmap bitmap = null;
				InputStream in = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// A heavily downsampled preview for the grid only; uploadBitmap later decodes
					// the full file again from path_absolute.
					options.inSampleSize = 10;
					in = this.getContentResolver().openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(in, null,
							options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the file is missing, no item is added.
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
				// The preview is rotated too, so the grid shows it upright.
				int degree = getBitmapDegree(photoNameString);
				if (degree != 0) {
					// 旋转照片角度，防止照片横着显示
					bitmap = rotateBitmapByDegree(bitmap, degree);
				}

				PhotoInfo info = new PhotoInfo();
				info.setPath_absolute(photoNameString);
				info.setPath_file("file://" + photoNameString);
				info.setBitmap(bitmap);
				gridAdapter.addObject(info);

				if (gridAdapter.getCount() >= maxpicsize) {
					add_img.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_img:
			ShowBitmapDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 用于拍照生成文件的名称
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 点击图片弹出删除对话框，可删除单张或全部
	 */
	private class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long rowId) {
			final DialogDeletePhoto dialogDeletePhoto = new DialogDeletePhoto(
					AddMultiplePhotoActivity.this);
			dialogDeletePhoto.show();
			dialogDeletePhoto.getBtnDeleteAll().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDeletePhoto.dismiss();
							// Deleting changes the item order, so the upload cursor restarts from
							// the first item.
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
							// Guards against a position that is no longer valid after earlier
							// removals.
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

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	private int getBitmapDegree(String path) {
		// Stays 0 for normal, unknown or flipped orientations and when EXIF can't be read.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation values map to an angle; all other orientation values
			// leave 0.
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
		// On OutOfMemoryError the original bitmap is returned unchanged. Otherwise the original is
		// recycled, so callers must use only the returned bitmap.
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// The final true turns on filtering, which smooths the rotated pixels.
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

}
