/*
 * Shows the detail screen of one activity, whose id comes from the "data" extra, with its sign-up
 * avatars and photo strip. It lets the user sign up or cancel, open map, discussion and invite
 * screens, and add photos. onCreate starts three BusinessApi requests: detail, sign-ups and
 * photos. The detail response fills playVo and isJoin, which the click handlers read before
 * acting. A camera photo goes from onActivityResult through commitAlbum and uploadBitmap, which
 * decodes, rotates and uploads it through AlbumApi, then to PubArticles, which attaches the
 * returned URL to the activity and reloads the photo list. An album pick only reloads that list.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.action.ImageInfoAction;
import com.renlario.childrenpalace.app.api.AlbumApi;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FileTool;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.control.DialogMultSelect;
import com.renlario.childrenpalace.app.photo.PlayPhotoSelectMultiplePhotoActivity;
import com.renlario.childrenpalace.app.vo.ActivityPhotoVo;
import com.renlario.childrenpalace.app.vo.ApplyVo;
import com.renlario.childrenpalace.app.vo.PlayDetialVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.HorizontalListView;
import com.renlario.childrenpalace.picshow.PlayPicShowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.bitmap.core.BitmapDecoder;

public class TogetherPlayDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Log tag used when the raw responses of the loads are logged.
	 */
	private String TAG = "TogetherPlayDetailActivity";

	@ViewInject(id = R.id.play_upload)
	private Button btnUpload;
	/**
	 * Null until the detail request succeeds; the map, discussion, invite and apply handlers check
	 * for null and do nothing before then.
	 */
	private PlayDetialVo playVo;

	// 面板Top
	@ViewInject(id = R.id.play_img)
	private ImageView playImg;
	@ViewInject(id = R.id.play_content)
	private TextView playContent;
	@ViewInject(id = R.id.play_title)
	private TextView playTitle;
	@ViewInject(id = R.id.play_time)
	private TextView playTime;
	@ViewInject(id = R.id.play_address)
	private TextView palyAddress;
	@ViewInject(id = R.id.play_type)
	private TextView playType;
	@ViewInject(id = R.id.together_apply_item)
	private RelativeLayout applyItem;// 报名点击

	@ViewInject(id = R.id.horizontalListview)
	private HorizontalListView hListview_teacher;// 报名的老师列表
	@ViewInject(id = R.id.horizontalListview2)
	private HorizontalListView hListview_photo;// 活动图片列表

	@ViewInject(id = R.id.play_more)
	private TextView btnMore;
	@ViewInject(id = R.id.btn_apply)
	private TextView btnApply;// 底部转发，投票等
	@ViewInject(id = R.id.btn_discuss)
	private TextView btnDiscuss;
	@ViewInject(id = R.id.btn_invest)
	private TextView btnInvest;// 底部转发，投票等
	@ViewInject(id = R.id.paly_right_img)
	private ImageView imgRight;

	private PeibanApplication application;
	private FinalBitmap finalBitmap;
	private UserInfoVo userInfoVo;
	private BusinessApi api = new BusinessApi();

	private ProgressDialog waitDialog;
	private String userId;// 用户
	private String id;// 活动
	/**
	 * Sign-up flag copied from each detail response; only "1" counts as joined, and null or empty
	 * is treated as not joined.
	 */
	private String isJoin = "0";
	/**
	 * Request code for PlayApplyActivity; its OK result reloads the detail so isJoin and the
	 * button label catch up.
	 */
	private int requestCodeForApply = 100;

	/** 照片文件的目录 */
	private File cameraDir;
	/** 当前拍照照片文件 */
	private File currCameraPhotoFile;
	/** 当前拍照照片的路径 */
	private String photoNameString;

	/**
	 * PHOTO_LOCAL and PHOTO_CAMERA are the request codes for the album picker and the camera,
	 * matched in onActivityResult.
	 */
	public static final int PHOTO_LOCAL = 1;// 本地
	private ImageInfoAction imageInfoAction;
	public static final int PHOTO_CAMERA = 2;// 相机
	// 图片的宽和高
	public final static int outWidth = 640;
	/**
	 * With outWidth, the target size given to BitmapDecoder in uploadBitmap, so the upload is a
	 * sampled bitmap near 640 by 853 rather than the full camera image.
	 */
	public final static int outHeight = 853;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.together_play_detail);
		super.baseInit();
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();
		waitDialog = new ProgressDialog(this);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		// Restores the camera target path saved in onSaveInstanceState, so a camera result that
		// arrives after the activity was recreated still finds its file.
		if (savedInstanceState != null)
			photoNameString = savedInstanceState.getString("photoNameString");
		// If the extra is missing, id stays null; if it is not a String, the cast exception is
		// swallowed and id also stays null, and the requests below are sent with that value.
		try {
			id = (String) getIntent().getSerializableExtra("data");
		} catch (Exception e) {
		}
		// The camera directory is prepared before any load starts; the three requests are started
		// one after another and nothing here orders their callbacks.
		addListener();
		initData();
		getPlayDetail();// 拉取详情
		getApplyList();
		getPhotoList();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending camera path so the restore in onCreate can find it.
		outState.putString("photoNameString", photoNameString);
	}

	@Override
	protected void initTitle() {
		SetTitleName("活动详情");
		setTitleBack();
	}

	/**
	 * Only these six views route to onClick; photo items get their own listener in PhotoAdapter.
	 */
	private void addListener() {
		btnUpload.setOnClickListener(this);
		btnDiscuss.setOnClickListener(this);
		btnInvest.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		palyAddress.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 前往活动地址的百度地图
		case R.id.play_address:
			Intent intent1 = new Intent(this, BaiduMapActivity.class);
			// Opens the map only once the detail has loaded and has an address, lat and lng; lat
			// and lng must then be numeric strings or parseDouble throws.
			if (playVo != null && !TextUtils.isEmpty(playVo.getAddressName()) && !TextUtils.isEmpty(playVo.getLat())
					&& !TextUtils.isEmpty(playVo.getLng())) {
				intent1.putExtra("latitude",
						Double.parseDouble(playVo.getLat()));
				intent1.putExtra("longitude",
						Double.parseDouble(playVo.getLng()));
				intent1.putExtra("address", playVo.getAddressName());
				startActivity(intent1);
			}
			break;
		case R.id.play_upload:// 上传
			setCover();
			break;
		case R.id.btn_discuss:// 讨论组
			if (playVo == null)
				break;
			Intent intent = new Intent(this, PlayGroupActivity.class);
			intent.putExtra("roomId", playVo.getRoomId());
			startActivity(intent);
			break;
		case R.id.btn_invest:// 邀请
			if (playVo == null)
				break;
			Intent intent2 = new Intent(this, InvestFriendActivity.class);
			intent2.putExtra("roomId", playVo.getRoomId());
			intent2.putExtra("shareUrl", playVo.getShareUrl());
			intent2.putExtra("title", playVo.getName());
			startActivity(intent2);
			break;
		case R.id.btn_apply:// 报名
			if (playVo == null)
				break;
			// When the detail reports the user as joined, the same button cancels the sign-up, and
			// the return leaves onClick at once.
			if (!TextUtils.isEmpty(isJoin) && isJoin.equals("1")) {// 取消报名操作
				cancelApply();
				return;
			}
			// Any non-empty isNeedTel other than "0" opens PlayApplyActivity with the whole detail
			// object, with the result handled under requestCodeForApply; for example "1" opens the
			// form, while null, empty or "0" signs up directly.
			if (!TextUtils.isEmpty(playVo.getIsNeedTel())&&!playVo.getIsNeedTel().equals("0")){
			Intent intent10 = new Intent(this, PlayApplyActivity.class);
			intent10.putExtra("data", playVo);
			startActivityForResult(intent10, requestCodeForApply);
			}
			else
			applayAction();
			break;
		default:
			break;
		}
	}

	/**
	 * Rounds to five decimals by formatting with "0.00000" and parsing the text back; for example
	 * 31.2345678 becomes "31.23457" and then 31.23457.
	 */
	public static double get4Double(double number) {
		DecimalFormat df = new DecimalFormat("0.00000");
		return new Double(df.format(number).toString());
	}

	/**
	 * 报名
	 */
	private void applayAction() {
		// Sends the user's id, avatar and nickname with the activity's id, name and creator; the
		// three trailing nulls are passed as they stand.
		BusinessApi api = new BusinessApi();
		api.applyAction(TogetherPlayDetailActivity.this, userInfoVo.getUserId(),
				userInfoVo.getHeadUrl(), userInfoVo.getNickName(),
				playVo.getId(), playVo.getName(), playVo.getCreateUid(), null,
				null, null, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("报名中,请稍候...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().dismiss();
						// The sign-up counts as done only when ErrorCode.isError finds no error;
						// reloading the detail then turns isJoin to "1" and the label to cancel.
						if (!ErrorCode.isError(TogetherPlayDetailActivity.this,
								t)) {
							showToast("报名成功");
							getPlayDetail();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().dismiss();
						showToast("创建失败,请稍候再试");
					}

				});
	}

	/**
	 * 获取活动详情
	 */
	private void getPlayDetail() {
		// Fetches the detail for the current user and activity id; on a non-error response it
		// replaces playVo and repaints the header, tag, cover and apply button from it.
		api.PlayDetailAction(this, userId, id, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("努力加载中，请稍后..");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				Log.e(TAG, "" + t);
				if (!ErrorCode.isError(TogetherPlayDetailActivity.this, t)) {
					// The payload from ErrorCode.getData is parsed into a new PlayDetialVo that
					// replaces the previous one.
					String data = ErrorCode.getData(null, t);
					playVo = JSON.parseObject(data, PlayDetialVo.class);

					// An empty address hides the address line, which also removes the tap target
					// for the map.
					if (!TextUtils.isEmpty(playVo.getAddressName()))
						palyAddress.setText(playVo.getAddressName());
					else {
						palyAddress.setText("");
						palyAddress.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(playVo.getDateTime()))
						playTime.setText("活动时间：" + playVo.getDateTime());
					else
						playTime.setText("活动时间：");
					if (!TextUtils.isEmpty(playVo.getName()))
						playTitle.setText(playVo.getName());
					else
						playTitle.setText("");
					// Three known tag names each get their own background colour; any other tag
					// name, or an empty one, gets tag_else.
					if (!TextUtils.isEmpty(playVo.getTagName())) {
						String tempString = playVo.getTagName();
						if (tempString.equals("农家乐"))
							playType.setBackgroundColor(getResources().getColor(
									R.color.tag_happy));
						else if (tempString.equals("亲子"))
							playType.setBackgroundColor(getResources().getColor(
									R.color.tag_parent));
						else if (tempString.equals("户外"))
							playType.setBackgroundColor(getResources().getColor(
									R.color.tag_outside));
						else
							playType.setBackgroundColor(getResources().getColor(
									R.color.tag_else));

						playType.setText(playVo.getTagName());
					} else {
						playType.setText("");
						playType.setBackgroundColor(getResources().getColor(
								R.color.tag_else));
					}
					if (!TextUtils.isEmpty(playVo.getMemo()))
						playContent.setText(playVo.getMemo());
					else
						playContent.setText("");
					// The cover loads through FinalBitmap, with df_activity as the placeholder.
					finalBitmap.displayEx(playImg, playVo.getCoverImgUrl(),
							R.drawable.df_activity);
					// isJoin from this response drives both the label set here and the
					// cancel-or-apply branch in onClick.
					isJoin = playVo.getIsJoin();
					if (!TextUtils.isEmpty(isJoin) && isJoin.equals("1"))
						btnApply.setText("取消报名");
					else
						btnApply.setText("立即报名");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
			}
		});
	}

	/**
	 * 初始化工具方法
	 */
	private void initData() {
		// Camera photos go to a Camera folder under the app's directory on external storage; it is
		// only created when storage is mounted, and a toast appears if mkdirs fails.
		cameraDir = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + getPackageName() + "/Camera");
		// 如果拍照的文件目录不存在，则新建该目录
		if (FileTool.isMounted() && !cameraDir.exists()) {
			if (!cameraDir.mkdirs()) {
				Toast.makeText(
						this,
						getResources().getString(R.string.toast_sdcard_mounted),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取报名列表
	 */
	private void getApplyList() {
		// Requests the sign-ups with the fixed arguments "1", "0" and "1000" as they stand.
		api.PlayApplyListAction(this, userId, id, "1", "0", "1000",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("努力加载中，请稍后..");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						Log.e(TAG, "" + t);
						if (!ErrorCode.isError(TogetherPlayDetailActivity.this,
								t)) {
							String data = ErrorCode.getData(null, t);
							// An empty payload or the literal "[]" hides the right arrow and keeps
							// the old adapter; otherwise the arrow shows and a new TeacherAdapter
							// replaces the list.
							if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
								imgRight.setVisibility(View.VISIBLE);
								List<ApplyVo> applyList = JSON.parseArray(data,
										ApplyVo.class);
								TeacherAdapter adapter = new TeacherAdapter(
										TogetherPlayDetailActivity.this,
										R.layout.apply_item, applyList);
								hListview_teacher.setAdapter(adapter);
							} else
								imgRight.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
					}
				});
	}

	/**
	 * 取消报名
	 */
	private void cancelApply() {
		// Cancels without a wait dialog; a non-error response reloads the detail so isJoin drops
		// back and the label returns to sign up, while a failure shows nothing.
		api.cancelApplyAction(TogetherPlayDetailActivity.this, userId, id,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.e(TAG, "" + t);
						if (!ErrorCode
								.isError(TogetherPlayDetailActivity.this, t)) {
							showToast("取消报名成功");
							getPlayDetail();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	/**
	 * 获取所有照片
	 */
	private void getPhotoList() {
		api.PlayImgListAction(TogetherPlayDetailActivity.this, userId, id,
				"0", "1000", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("努力加载中，请稍后..");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						Log.e(TAG, "照片" + t);
						if (!ErrorCode.isError(TogetherPlayDetailActivity.this,
								t)) {
							String data = ErrorCode.getData(null, t);
							List<ActivityPhotoVo> applyList = JSON.parseArray(
									data, ActivityPhotoVo.class);
							// parseArray can return null, for example on an empty payload, and
							// PhotoAdapter's constructor and getCount need a list, so null becomes
							// an empty one.
							if (applyList == null)
								applyList = new ArrayList<ActivityPhotoVo>();
							PhotoAdapter adapter = new PhotoAdapter(
									TogetherPlayDetailActivity.this,
									R.layout.activity_photo, applyList);
							hListview_photo.setAdapter(adapter);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
					}
				});
	}

	/**
	 * 上传照片
	 */
	private void setCover() {
		// The buttons are fetched by index in label order: 0 is the camera, 1 the album, 2 cancel.
		String[] btnStrings = { "拍照", "从手机相册选择", "取消" };
		final DialogMultSelect dialogMultSelect = new DialogMultSelect(this,
				btnStrings);
		dialogMultSelect.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
		dialogMultSelect.show();
		int index = 0;
		dialogMultSelect.getBtnButton(index++).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						// The target file and its full path are stored in fields before the camera
						// starts, because onActivityResult reads the picture back from
						// photoNameString.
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
		dialogMultSelect.getBtnButton(index++).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						// The picker gets count 0 and the activity id; on an OK result this screen
						// only reloads the photo list.
						Intent intent = new Intent();
						intent.putExtra("count", 0);
						intent.putExtra("id", id);
						intent.setClass(TogetherPlayDetailActivity.this,
								PlayPhotoSelectMultiplePhotoActivity.class);
						startActivityForResult(intent, PHOTO_LOCAL);
					}
				});
		dialogMultSelect.getBtnButton(index++).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialogMultSelect.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; cancelled or failed results change nothing.
		if (-1 == resultCode) {
			if (requestCode == PHOTO_LOCAL) {
				getPhotoList();
			} else if (requestCode == PHOTO_CAMERA) {// 如果从相机回调
				// Reads the file the camera wrote with inSampleSize 10, which the decoder may
				// round down to a power of two; if the file is missing, the method returns without
				// uploading.
				final Uri uri = Uri.fromFile(new File(photoNameString));
				Bitmap photoBitmap = null;
				InputStream in = null;
				try {
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 10; // width，hight设为原来的十分一
					in = getContentResolver().openInputStream(uri);
					photoBitmap = BitmapFactory.decodeStream(in, null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
				int degree = getBitmapDegree(photoNameString);
				if (degree != 0)
					rotateBitmapByDegree(photoBitmap, degree);
				// commitAlbum works from the path alone and decodes the file again itself.
				commitAlbum(photoNameString);
			} else if (requestCode == requestCodeForApply) {
				// An OK from the sign-up form reloads the detail so isJoin and the button update.
				getPlayDetail();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 读取照片图片旋转角度
	 *
	 * @param path
	 *            照片的路径
	 * @return 图片旋转角度
	 */
	private int getBitmapDegree(String path) {
		// Maps EXIF orientation to clockwise degrees; an unreadable file or any other value, flips
		// included, gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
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
	 * 将图片进行旋转的操作
	 *
	 * @param bm
	 *            要进行旋转的图片
	 * @param degree
	 *            旋转的角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Rotates the whole bitmap; for example a 640 by 853 bitmap turned 90 degrees comes back
		// 853 by 640. On OutOfMemoryError the input is returned unchanged, and bm is recycled only
		// when a new bitmap was made, so callers must switch to the returned bitmap.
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

	/**
	 * 提交照片更新
	 *
	 * @param imgPath
	 *            上传的照片路径
	 */
	private void commitAlbum(String imgPath) {
		// Offline shows a toast and uploads nothing; the connectivity check comes before any
		// decoding.
		if (!NetworkUtils.haveInternet(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
		} else {
			uploadBitmap(imgPath);
		}
	}

	/**
	 * 上传照片
	 *
	 * @param imgPath
	 *            照片的路径
	 */
	private void uploadBitmap(String imgPath) {
		// Decodes a bitmap sampled toward 640 by 853; a null result, such as for a missing file,
		// shows a toast, dismisses any showing dialog and stops.
		Bitmap photoBitmap = BitmapDecoder
				.decodeSampledBitmapFromFile(imgPath, outWidth, outHeight);
		if (photoBitmap == null) {
			Toast.makeText(this, "相片不存在", Toast.LENGTH_SHORT).show();
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			return;
		}
		// 旋转一个角度，保持图片显示的方向正确
		int degree = getBitmapDegree(imgPath);
		if (degree != 0) {
			photoBitmap = rotateBitmapByDegree(photoBitmap, degree);
		}
		AlbumApi albumApi = new AlbumApi();
		// Uploads with the user id and type "2" as they stand; on a non-empty payload the dialog
		// stays up and PubArticles takes over and dismisses it later.
		albumApi.upload(userInfoVo.getUserId(), "2", photoBitmap,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();

						waitDialog.setMessage("正在上传照片，请稍后。。。");
						waitDialog.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(getBaseContext(), t);
						if (TextUtils.isEmpty(data)) {
							Logger.v("xdyLog.Rev", "data为空");
							waitDialog.dismiss();
							Toast.makeText(TogetherPlayDetailActivity.this,
									"网络超时,请稍候再试", Toast.LENGTH_LONG)
									.show();
						} else {
							JSONObject jsonObject = JSON.parseObject(data);
							String photoUrl = jsonObject.getString("photoUrl");
							PubArticles(photoUrl);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						waitDialog.dismiss();
						Toast.makeText(TogetherPlayDetailActivity.this,
								"服务器响应错误:" + strMsg, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Attaches the uploaded photo URL to this activity; success reloads the photo list, while
	 * failure shows a toast and closes the screen.
	 */
	private void PubArticles(String photoUrl) {
		BusinessApi businessApi = new BusinessApi();
		businessApi.updatePhotoAction(this, userInfoVo.getUserId(), id,
				photoUrl, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						waitDialog.setMessage("发布中...");
						waitDialog.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						waitDialog.dismiss();
						if (!ErrorCode.isError(TogetherPlayDetailActivity.this,
								t)) {
							Toast.makeText(TogetherPlayDetailActivity.this,
									"上传成功", Toast.LENGTH_LONG).show();
							getPhotoList();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						waitDialog.dismiss();
						Toast.makeText(TogetherPlayDetailActivity.this,
								"服务器繁忙,请稍候再试!", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	/**
	 * Shows one avatar per sign-up in the first horizontal list; only the image of each row is
	 * bound.
	 */
	public class TeacherAdapter extends BaseAdapter {
		private Context context;
		private int layout;
		private List<ApplyVo> list;
		private FinalBitmap finalBitmap;

		public TeacherAdapter(Context context, int layout, List<ApplyVo> list) {
			this.context = context;
			this.layout = layout;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row inflates the layout and keeps its ViewHolder in the tag, and a reused row
			// reads it back, so the layout must contain headcircleimage.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			bindView(viewHolder, position);
			return view;
		}

		public void bindView(ViewHolder viewHolder, int position) {
			// Loads the sign-up avatar, with default_head as the placeholder.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			finalBitmap.displayEx(viewHolder.headcircleimage, list.get(position).getApplyImgUrl(),
					R.drawable.default_head);
		}
	}

	/**
	 * Shows the activity photos in the second horizontal list; tapping one opens the full-screen
	 * viewer at that photo.
	 */
	public class PhotoAdapter extends BaseAdapter {
		private Context context;
		private int layout;
		private List<ActivityPhotoVo> list;
		private FinalBitmap finalBitmap;
		private List<String> imgList = new ArrayList<String>();

		public PhotoAdapter(Context context, int layout, List<ActivityPhotoVo> list) {
			this.context = context;
			this.layout = layout;
			this.list = list;
			for (int i = 0; i < list.size(); i++) {
				imgList.add(list.get(i).getImgUrl());
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			bindView(viewHolder, position);
			return view;
		}

		/**
		 * position is final because the click listener captures it; the listener is set again on
		 * each bind, so a recycled view opens its current index. The list is passed as
		 * Serializable with the index and activity id.
		 */
		public void bindView(ViewHolder viewHolder, final int position) {
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			finalBitmap.displayEx(viewHolder.headcircleimage, list.get(position).getImgUrl(),
					R.drawable.default_pic);
			viewHolder.headcircleimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TogetherPlayDetailActivity.this, PlayPicShowActivity.class);
					intent.putExtra("list", (Serializable) list);
					intent.putExtra("index", position);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});

		}
	}

	/**
	 * Shared by both adapters; it holds the one ImageView with id headcircleimage that each row
	 * layout must provide.
	 */
	static class ViewHolder {
		private ImageView headcircleimage; // 图片

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.headcircleimage = (ImageView) view
					.findViewById(R.id.headcircleimage);
			return viewHolder;
		}
	}

}
