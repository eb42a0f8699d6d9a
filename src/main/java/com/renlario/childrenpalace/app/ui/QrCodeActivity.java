package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.Logger;

import java.io.IOException;

/**
 * 扫一扫：相机预览的画面交给解码线程用 zxing 读二维码，读不出就取下一帧。
 * 活动签到码（qrcodeType=sign，qrcodeActivityId 为活动编号）打开签到页面
 */
public class QrCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				handleDecode((String) msg.obj);
				break;
			case R.id.decode_failed:
			case R.id.restart_preview:
				if (camera != null) {
					camera.setOneShotPreviewCallback(QrCodeActivity.this);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_layout);
		super.baseInit();
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("扫一扫");
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == R.id.quit) {
					getLooper().quit();
				}
			}
		};
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			showToast("无法打开相机");
			finish();
			return;
		}
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
		handler.sendEmptyMessage(R.id.restart_preview);
	}

	@Override
	protected void onPause() {
		handler.removeMessages(R.id.restart_preview);
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		decodeHandler.sendEmptyMessage(R.id.quit);
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				Logger.e("QrCodeActivity", "预览失败:" + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** 一帧预览画面（NV21，前 width*height 字节为亮度）交给解码线程 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
		} catch (ReaderException e) {
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	private void handleDecode(String text) {
		Uri uri = Uri.parse(text);
		String activityId = uri.isHierarchical() ? uri.getQueryParameter("qrcodeActivityId") : null;
		if ("sign".equals(uri.isHierarchical() ? uri.getQueryParameter("qrcodeType") : null)
				&& activityId != null) {
			Intent intent = new Intent(this, QrCodeJoinActivity.class);
			intent.putExtra("id", activityId);
			startActivity(intent);
			finish();
		} else {
			showToast("无法识别的二维码");
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
		}
	}
}
