/*
 * Base activity for sharing through ShareSDK. onCreate starts the SDK with connect and read
 * timeouts, and a background thread writes the app icon to a JPEG to use as the default image.
 * Three share methods build ShareParams for their platforms and register this activity as the
 * listener. The listener callbacks wrap each result in a Message, with arg1 set to 1 for success,
 * 2 for an error and 3 for a cancel. UIHandler delivers these to handleMessage, which shows a
 * matching toast. onDestroy stops the SDK.
 */
package com.renlario.childrenpalace.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.mob.tools.utils.UIHandler;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ShareBaseActivity extends BaseActivity implements
		PlatformActionListener, Handler.Callback {

	public static final String FILE_NAME = "/share_qimingxing.jpg";
	/**
	 * Shared by all instances. It stays null until initImagePath finishes, and is set back to null
	 * if writing the file fails.
	 */
	public static String TEST_IMAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(50000);
		ShareSDK.setReadTimeout(100000);
		new Thread() {
			public void run() {
				initImagePath();
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK();
	}

	public void initImagePath() {

		try {
			// Uses external storage when it is mounted and its root exists; otherwise the file
			// goes in the app's private files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			// The icon is written only once, and later launches reuse the existing file.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_childrenpalace);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}

	}

	/**
	 * The title falls back to the app name. An image is attached only for SHARE_IMAGE and
	 * SHARE_WEBPAGE, and a webpage with no imgUrl uses the local icon file. Other share types
	 * carry only the title and text.
	 */
	public void ShareToWechat(String platfrom, int sharetype, String title,
			String text, String imgUrl, String url) {

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(sharetype);
		if (TextUtils.isEmpty(title)) {
			sp.setTitle(getResources().getString(R.string.app_name));
		} else {
			sp.setTitle(title);
		}

		if (!TextUtils.isEmpty(text)) {
			sp.setText(text);
		}

		Platform plat = ShareSDK.getPlatform(platfrom);

		if (sharetype == Platform.SHARE_IMAGE) {
			sp.setImageUrl(imgUrl);
		} else if (sharetype == Platform.SHARE_WEBPAGE) {
			if (!TextUtils.isEmpty(imgUrl)) {
				sp.setImageUrl(imgUrl);
			}else{
				sp.setImagePath(TEST_IMAGE);
			}

			sp.setUrl(url);
		}

		plat.setPlatformActionListener(this);
		plat.share(sp);

	}

	/**
	 * The title, link and text are passed through unchanged. The site name is always the app name,
	 * and the local icon is used when imageUrl is empty.
	 */
	public void ShareToTencent(String platfrom, String title, String titleUrl,
			String text, String imageUrl) {

		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		if (TextUtils.isEmpty(imageUrl)) {
			sp.setImagePath(TEST_IMAGE);
		} else {
			sp.setImageUrl(imageUrl);
		}
		sp.setSite(getResources().getString(R.string.app_name));
		sp.setSiteUrl("http://share.example");
		Platform plat = ShareSDK.getPlatform(platfrom);

		plat.setPlatformActionListener(this);
		plat.share(sp);

	}

	public void ShareToSina(String url, String text, String imageUrl) {

		Platform.ShareParams sp = new Platform.ShareParams();
		if (TextUtils.isEmpty(text)) {
			text = getResources().getString(R.string.app_name);
		}

		if (!TextUtils.isEmpty(url)) {
			// The URL is appended with no separator: "Hello" plus "/page" becomes "Hello/page".
			text = text + url;
		}

		sp.setText(text);
		if (TextUtils.isEmpty(imageUrl)) {
			sp.setImagePath(TEST_IMAGE);
		} else {
			sp.setImageUrl(imageUrl);
		}

		// Always shares to the SinaWeibo platform, whatever platform the caller has in mind.
		Platform qzone = ShareSDK.getPlatform(SinaWeibo.NAME);
		qzone.setPlatformActionListener(this);
		qzone.share(sp);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Logger.v("xdyLog.Show", "msg:" + msg);

		String text;
		switch (msg.arg1) {
		case 1:
			text = getString(R.string.share_completed);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		case 2:
			text = getString(R.string.share_failed);
			// For errors, msg.obj is the Throwable, and its simple class name chooses the
			// client-unavailable text. Any other error gets the generic failure message.
			if ("WechatClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj
					.getClass().getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			}
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		case 3:
			text = getString(R.string.share_canceled);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		}

		// Returning false reports the message as not handled to the caller of this callback.
		return false;
	}

	public void onCancel(Platform platform, int action) {
		Logger.v("xdyLog.Rev", "分享取消");
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		// Hands the result to handleMessage through UIHandler, which shows the toast there.
		UIHandler.sendMessage(msg, this);
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		Logger.v("xdyLog.Rev", "分享成功");
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Logger.v("xdyLog.Rev", "分享错误");
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, obj holds the exception, because handleMessage inspects
		// its class in case 2.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}
}
