/*
 * Starts the camera, the gallery or the system crop screen with startActivityForResult and
 * finishes the work when the host forwards onActivityResult. The crop variants chain two steps:
 * the photo result is sent to the crop screen, and its result comes back under PHOTO_CROP. Camera
 * shots are written to currCameraPhotoFile, which must stay set between the request and the
 * result. Decoded or cropped bitmaps go to the OnBitmapListener, and a null bitmap shows a toast
 * instead.
 */
package com.renlario.childrenpalace.app.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.renlario.childrenpalace.app.ui.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照或从相册选一张图（可再裁剪），结果经 onActivityResult 解码后交给 OnBitmapListener。
 * 界面须把 onActivityResult 转给本类
 */
public class ImageInfoAction {

	/**
	 * 请求码，也是 getToBitmap 的 bimType
	 */
	public static final int PHOTO_CAMERA = 0x3101;
	public static final int PHOTO_LOCAL = 0x3102;
	public static final int PHOTO_CROP = 0x3103;
	/**
	 * Private codes for the first step of a crop flow; callers only ever see PHOTO_CROP as the
	 * final type.
	 */
	private static final int CROP_CAMERA = 0x3104;
	private static final int CROP_LOCAL = 0x3105;

	protected BaseActivity activity;
	private OnBitmapListener onBitmapListener;
	private File currCameraPhotoFile;
	private int outWidth;
	private int outHeight;

	public ImageInfoAction(BaseActivity activity) {
		this.activity = activity;
	}

	public void setOnBitmapListener(OnBitmapListener onBitmapListener) {
		this.onBitmapListener = onBitmapListener;
	}

	/**
	 * 裁剪输出的宽
	 */
	public void setOutWidth(int outWidth) {
		this.outWidth = outWidth;
	}

	/**
	 * 裁剪输出的高
	 */
	public void setOutHeight(int outHeight) {
		this.outHeight = outHeight;
	}

	/**
	 * 最近一次拍照的文件
	 */
	public File getCurrCameraPhotoFile() {
		return currCameraPhotoFile;
	}

	public void getCameraPhoto() {
		startCamera(PHOTO_CAMERA);
	}

	public void getLocalPhoto() {
		startLocal(PHOTO_LOCAL);
	}

	public void getCropCameraPhoto() {
		startCamera(CROP_CAMERA);
	}

	public void getCropLocolPhoto() {
		startLocal(CROP_LOCAL);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick is ignored, so the listener gets no call.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_CAMERA:
			// The camera saves to the file named in EXTRA_OUTPUT, so the returned intent is not
			// read.
			toBitmap(PHOTO_CAMERA, decode(Uri.fromFile(currCameraPhotoFile)));
			break;
		case PHOTO_LOCAL:
			if (data != null && data.getData() != null) {
				toBitmap(PHOTO_LOCAL, decode(data.getData()));
			}
			break;
		case CROP_CAMERA:
			startCrop(Uri.fromFile(currCameraPhotoFile));
			break;
		case CROP_LOCAL:
			if (data != null && data.getData() != null) {
				startCrop(data.getData());
			}
			break;
		case PHOTO_CROP:
			if (data != null) {
				// return-data is true, so the crop screen normally puts a small bitmap in the
				// "data" extra; otherwise the returned URI is decoded.
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap == null && data.getData() != null) {
					bitmap = decode(data.getData());
				}
				toBitmap(PHOTO_CROP, bitmap);
			}
			break;
		default:
			break;
		}
	}

	public static String getPhotoFileName() {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	private void startCamera(int requestCode) {
		// Without a usable SD card nothing starts, and currCameraPhotoFile keeps its previous
		// value.
		if (!activity.checkSdcard()) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + activity.getPackageName() + "/Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name has one-second resolution, so two shots in the same second get the same file
		// name.
		currCameraPhotoFile = new File(dir, getPhotoFileName());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currCameraPhotoFile));
		activity.startActivityForResult(intent, requestCode);
	}

	private void startLocal(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect and output use the same pair, so the crop box has the shape of the output; both
		// stay 0 unless the setters were called.
		intent.putExtra("aspectX", outWidth);
		intent.putExtra("aspectY", outHeight);
		intent.putExtra("outputX", outWidth);
		intent.putExtra("outputY", outHeight);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, PHOTO_CROP);
	}

	private void toBitmap(int bimType, Bitmap bitmap) {
		if (bitmap == null) {
			activity.showToast("读取图片失败");
		} else if (onBitmapListener != null) {
			onBitmapListener.getToBitmap(bimType, bitmap);
		}
	}

	/**
	 * 按屏幕大小缩小解码
	 */
	private Bitmap decode(Uri uri) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size; the stream is then consumed, so it is
			// opened again for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// The sample doubles while the halved image still covers the screen in both
			// directions: a 3000x4000 photo on a 720x1280 screen gives 2, because at 4 the height
			// 1000 is below 1280, so 1500x2000 is decoded.
			while (options.outWidth / (sample * 2) >= metrics.widthPixels
					&& options.outHeight / (sample * 2) >= metrics.heightPixels) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// A missing or unreadable URI gives null, and toBitmap then shows the failure toast.
			return null;
		}
	}

	public interface OnBitmapListener {
		void getToBitmap(int bimType, Bitmap bm);
	}
}
