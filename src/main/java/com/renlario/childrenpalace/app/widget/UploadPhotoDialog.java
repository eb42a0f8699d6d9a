/*
 * Chains asynchronous steps through callbacks. The upload button checks both fields and calls
 * uploadPhoto(0), which moves through the photo list, with each upload's callback starting the
 * next index. Past the end it calls uploadRecord, whose callback calls joinApp. The steps share
 * waitDialog, whose message changes per step; fail, an error reply or the final reply dismisses
 * it. Progress lives in each PhotoInfo's photoUrl and in recordUrl.
 */
package com.renlario.childrenpalace.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.AlbumApi;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDecoder;

/**
 * Bottom sheet that asks for the work's name and author, then uploads a picture book: each photo
 * (JPEG, at most 640x853), then the recording when recordPath is not empty, then joins the work
 * through library/joinApp with the recording's URL as workurl and the photo URLs, comma-separated
 * in page order, as workUrlSets. On success the activity finishes with RESULT_OK. A failure stops
 * the chain with a toast and leaves the sheet open; photos and the recording already uploaded keep
 * their URLs, so the next tap uploads only the rest. builder() must be called before any setter or
 * show, because it creates the views and the dialog.
 */
public class UploadPhotoDialog {
	private Context context;
	private Dialog dialog;
	private EditText workname_et;
	private EditText author_et;
	private Display display;
	private List<PhotoInfo> photos;
	private String userId;
	private String goodsInfoId;
	private String recordPath;
	private String recordUrl;
	private Activity activity;
	/**
	 * Not cancelable, so it cannot be dismissed while an upload step runs.
	 */
	private ProgressDialog waitDialog;

	public UploadPhotoDialog(Context context, List<PhotoInfo> photos, String userId,
			String goodsInfoId, String recordPath, Activity activity) {
		this.context = context;
		this.photos = photos;
		this.userId = userId;
		this.goodsInfoId = goodsInfoId;
		this.recordPath = recordPath;
		this.activity = activity;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		waitDialog = new ProgressDialog(context);
		waitDialog.setCancelable(false);
	}

	public UploadPhotoDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_view_uploadwork, null);
		// The sheet spans the display's width.
		view.setMinimumWidth(display.getWidth());

		workname_et = (EditText) view.findViewById(R.id.workname_et);
		author_et = (EditText) view.findViewById(R.id.author_et);
		view.findViewById(R.id.txt_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed values checked here are the same trimmed values joinApp sends.
				if (TextUtils.isEmpty(workname_et.getText().toString().trim())) {
					Toast.makeText(context, "请输入作品名称", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(author_et.getText().toString().trim())) {
					Toast.makeText(context, "请输入作者", Toast.LENGTH_SHORT).show();
				} else {
					// Restarting at 0 is cheap on a retry, because photos that already have a URL
					// are skipped.
					uploadPhoto(0);
				}
			}
		});
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Left and bottom gravity with x and y of 0 places the sheet against the bottom edge of
		// the screen.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public UploadPhotoDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public UploadPhotoDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private void uploadPhoto(final int index) {
		// An empty photo list goes straight to the recording, and then joinApp sends an empty
		// workUrlSets.
		if (index >= photos.size()) {
			uploadRecord();
			return;
		}
		final PhotoInfo photo = photos.get(index);
		// A photo uploaded on an earlier attempt is not sent again.
		if (!TextUtils.isEmpty(photo.getPhotoUrl())) {
			uploadPhoto(index + 1);
			return;
		}
		// Decoded with sampling toward 640x853. A null result, such as for a missing file, ends
		// the chain.
		Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(photo.getPath_absolute(), 640,
				853);
		if (bitmap == null) {
			fail("第" + (index + 1) + "张照片不存在");
			return;
		}
		waitDialog.setMessage("正在上传第" + (index + 1) + "张照片...");
		waitDialog.show();
		// The bitmap goes up with the type code "2"; on success the callback stores the URL and
		// moves to the next index.
		new AlbumApi().upload(userId, "2", bitmap, new UploadCallback() {
			@Override
			void onUploaded(String url) {
				photo.setPhotoUrl(url);
				uploadPhoto(index + 1);
			}
		});
	}

	private void uploadRecord() {
		// Without a recording, recordUrl stays null and joinApp sends it as the workurl. A
		// non-null recordUrl means a previous attempt already uploaded the recording.
		if (TextUtils.isEmpty(recordPath) || recordUrl != null) {
			joinApp();
			return;
		}
		waitDialog.setMessage("正在上传录音...");
		waitDialog.show();
		try {
			// A FileNotFoundException from upload is caught below and ends the chain with a toast.
			new AlbumApi().upload(userId, "3", new File(recordPath), new UploadCallback() {
				@Override
				void onUploaded(String url) {
					recordUrl = url;
					joinApp();
				}
			});
		} catch (FileNotFoundException e) {
			fail("录音文件不存在");
		}
	}

	private void joinApp() {
		List<String> urls = new ArrayList<String>();
		// By this point each photo has a URL, and list order becomes page order.
		for (PhotoInfo photo : photos) {
			urls.add(photo.getPhotoUrl());
		}
		waitDialog.setMessage("正在提交作品...");
		waitDialog.show();
		new BusinessApi().joinAppAction(context, workname_et.getText().toString().trim(),
				goodsInfoId, userId, author_et.getText().toString().trim(), recordUrl,
				TextUtils.join(",", urls), new ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						waitDialog.dismiss();
						// On an error reply isError shows the message, and the sheet stays open
						// with its uploaded URLs for another try.
						if (!ErrorCode.isError(context, t)) {
							Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							// The result is set before finish so the calling activity receives
							// RESULT_OK.
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						fail("服务器响应错误:" + strMsg);
					}
				});
	}

	/**
	 * The sheet itself stays open; the long toast is the only report.
	 */
	private void fail(String message) {
		waitDialog.dismiss();
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** Reads photoUrl from an upload's reply; a reply without one counts as a failure. */
	private abstract class UploadCallback extends ClientAjaxCallback {
		abstract void onUploaded(String url);

		@Override
		public void onSuccess(String t) {
			// isError shows the server's message itself.
			if (ErrorCode.isError(context, t)) {
				waitDialog.dismiss();
				return;
			}
			String data = ErrorCode.getData(context, t);
			// A reply whose data is empty, or has no photoUrl key, yields null and is treated as a
			// failed upload.
			String url = TextUtils.isEmpty(data) ? null : JSON.parseObject(data).getString("photoUrl");
			if (TextUtils.isEmpty(url)) {
				fail("上传失败，请稍候再试");
			} else {
				onUploaded(url);
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			fail("服务器响应错误:" + strMsg);
		}
	}
}
