/*
 * Builds a share menu over a dimmed background. Its six items either pass the stored title, text,
 * image URL and link to the host ShareBaseActivity for WeChat, WeChat Moments, QQ, QZone and Sina
 * Weibo, or save the given bitmap. Both constructors copy the share content into fields, inflate
 * share_layout and wire every item to one click listener. The longer constructor also keeps type,
 * shareId and userId and creates a BusinessApi, so each share can first be reported to the server.
 * Every click dismisses the window before acting.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.action.ImageInfoAction;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.utils.Utils;

public class SharePopupWindow extends PopupWindow{
	private View mMenuView;
	private ShareBaseActivity activity;
	private String title;// 标题
	private String titleUrl;// 标题网址
	private String text;// 分享文本
	private String url;// 分享链接
	private Bitmap bitmap;// bitmap
	private LinearLayout share_01; // 选项
	private LinearLayout share_02; // 选项
	private LinearLayout share_03; // 选项
	private LinearLayout share_04; // 选项
	private LinearLayout share_05; // 选项
	private LinearLayout share_06; // 选项
	private int sharetype; // 分享类型
	private String type;//类型
	private String shareId;//分享对象id
	private String userId;//用户id
	private String imageUrl;
	private BusinessApi api;
	/**
	 * One listener serves all six items and switches on the clicked view's id. The report call
	 * runs only when both shareId and userId are non-empty. The short constructor leaves both
	 * null, so api is reached only after the long constructor has set it. The fifth report
	 * argument, "0" to "4", tells which channel was used, in item order.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			switch (v.getId()) {
			case R.id.share_01: // 微信分享

				if(!TextUtils.isEmpty(shareId)&&!TextUtils.isEmpty(userId)){
					api.shareRecordAction(activity, userId, url, type, shareId, "0", callBack);
				}
				
				activity.ShareToWechat(Wechat.NAME, sharetype, title,
						text, imageUrl, url);
				break;

			case R.id.share_02: // 微信朋友圈
				
				if(!TextUtils.isEmpty(shareId)&&!TextUtils.isEmpty(userId)){
					api.shareRecordAction(activity, userId, url, type, shareId, "1", callBack);
				}
				
				// Moments falls back to the text as its title when the title is empty. For
				// example, title "" with text "Spring show" sends "Spring show" as both. The
				// change stays in the field for later clicks.
				if(TextUtils.isEmpty(title)&&!TextUtils.isEmpty(text)){
					title=text;
				}
				activity.ShareToWechat(WechatMoments.NAME, sharetype, title,
						text, imageUrl, url);
				break;
			case R.id.share_03: // 腾讯qq好友分享

				if(!TextUtils.isEmpty(shareId)&&!TextUtils.isEmpty(userId)){
					api.shareRecordAction(activity, userId, url, type, shareId, "2", callBack);
				}
				
				activity.ShareToTencent(QQ.NAME, title, titleUrl,
						text, imageUrl);
				break;
			case R.id.share_04: // 腾讯qq空间分享

				if(!TextUtils.isEmpty(shareId)&&!TextUtils.isEmpty(userId)){
					api.shareRecordAction(activity, userId, url, type, shareId, "3", callBack);
				}
				
				activity.ShareToTencent(QZone.NAME, title, titleUrl,
						text, imageUrl);
				break;
			case R.id.share_05: // 新浪微博分享

				if(!TextUtils.isEmpty(shareId)&&!TextUtils.isEmpty(userId)){
					api.shareRecordAction(activity, userId, url, type, shareId, "4", callBack);
				}
				
				// This is the reverse fallback for Weibo, which receives only link, text and
				// image. An empty text is replaced by the title, and that change is also kept in
				// the field.
				if(TextUtils.isEmpty(text)&&!TextUtils.isEmpty(title)){
					text=title;
				}
				activity.ShareToSina(url,
						text, imageUrl);
				break;
			case R.id.share_06: // 保存
				// This item is made visible only for share type 2 with a non-null bitmap.
				saveBitmap(bitmap);
				break;
			}
		}

	};
	
	/**
	 * Handles the share report's response by passing it to ErrorCode.isError with the activity.
	 * Success and failure otherwise lead nowhere, and the share call that follows does not depend
	 * on either.
	 */
	PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback() {
		@Override
		public void onSuccess(String t) {
			if(ErrorCode.isError(activity, t)){
				return;
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
		}
	};

	
	public SharePopupWindow(ShareBaseActivity context, int sharetype,
			String title, String titleUrl, String text, String imageUrl,
			String url, Bitmap bitmap) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.activity = context;
		this.sharetype = sharetype;
		this.imageUrl = imageUrl;
		this.bitmap = bitmap;

		// For share type 2 the title, titleUrl, text and url fields stay null. Only the image URL
		// and the bitmap then carry content.
		if (sharetype != 2) {
			this.title = title;
			this.titleUrl = titleUrl;
			this.text = text;
			this.url = url;
		}
		// 获取布局文件的View
		mMenuView = inflater.inflate(R.layout.share_layout, null);
		share_01 = (LinearLayout) mMenuView.findViewById(R.id.share_01);
		share_02 = (LinearLayout) mMenuView.findViewById(R.id.share_02);
		share_03 = (LinearLayout) mMenuView.findViewById(R.id.share_03);
		share_04 = (LinearLayout) mMenuView.findViewById(R.id.share_04);
		share_05 = (LinearLayout) mMenuView.findViewById(R.id.share_05);
		share_06 = (LinearLayout) mMenuView.findViewById(R.id.share_06);

		share_01.setOnClickListener(itemsOnClick);
		share_02.setOnClickListener(itemsOnClick);
		share_03.setOnClickListener(itemsOnClick);
		share_04.setOnClickListener(itemsOnClick);
		share_05.setOnClickListener(itemsOnClick);
		share_06.setOnClickListener(itemsOnClick);

        // INVISIBLE rather than GONE, so the save slot keeps its space in the layout.
        if (sharetype == 2 && bitmap != null) {
        	share_06.setVisibility(View.VISIBLE);
		}
		else
		{
            share_06.setVisibility(View.INVISIBLE);
		}
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明黑色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// The content view fills the window's width, and the area above pop_layout acts as the
		// outside. A finger lifting at a y above pop_layout's top closes the window. Returning
		// true consumes every touch that reaches the content view.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * The full form also stores the target kind, the shared object's id and the user id. It
	 * creates the BusinessApi that reports each share.
	 */
	public SharePopupWindow(ShareBaseActivity context, int sharetype,
			String title, String titleUrl, String text, String imageUrl,
			String url, Bitmap bitmap,String type,String shareId,String userId) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.activity = context;
		this.sharetype = sharetype;
		this.imageUrl = imageUrl;
		this.bitmap = bitmap;

		if (sharetype != 2) {
			this.title = title;
			this.titleUrl = titleUrl;
			this.text = text;
			this.url = url;
		}
		
		this.type=type;
		this.shareId=shareId;
		this.userId=userId;
		
		api=new BusinessApi();
		
		// 获取布局文件的View
		mMenuView = inflater.inflate(R.layout.share_layout, null);
		share_01 = (LinearLayout) mMenuView.findViewById(R.id.share_01);
		share_02 = (LinearLayout) mMenuView.findViewById(R.id.share_02);
		share_03 = (LinearLayout) mMenuView.findViewById(R.id.share_03);
		share_04 = (LinearLayout) mMenuView.findViewById(R.id.share_04);
		share_05 = (LinearLayout) mMenuView.findViewById(R.id.share_05);
		share_06 = (LinearLayout) mMenuView.findViewById(R.id.share_06);

		share_01.setOnClickListener(itemsOnClick);
		share_02.setOnClickListener(itemsOnClick);
		share_03.setOnClickListener(itemsOnClick);
		share_04.setOnClickListener(itemsOnClick);
		share_05.setOnClickListener(itemsOnClick);
		share_06.setOnClickListener(itemsOnClick);

        if (sharetype == 2 && bitmap != null) {
        	share_06.setVisibility(View.VISIBLE);
		}
		else
		{
            share_06.setVisibility(View.INVISIBLE);
		}
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明黑色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * 保存图片
	 */
	private void saveBitmap(Bitmap bitmap) {
		// When checkSdcard returns false nothing happens, not even a toast.
		if (activity.checkSdcard()) {
			if (bitmap != null) {
				File picName;
				// The "chatImg" folder sits in the parent of the app's external cache folder. A
				// failed mkdirs shows a toast, but the method goes on. Any exception from the
				// write below ends in the catch.
				File file = new File(Utils.getExternalCacheDir(activity)
						.getParentFile(), "chatImg");
				if (!file.exists()) {
					boolean result = file.mkdirs();
					if (!result) {
						activity.showToast("创建目录失败!");
					}
				}

				picName = new File(file, ImageInfoAction.getPhotoFileName());

				try {

					// The bitmap is written as a full-quality JPEG. If compress returns false, the
					// "保存失败" toast in the else branch appears instead of the catch.
					FileOutputStream fos = new FileOutputStream(picName);
					boolean save = bitmap.compress(Bitmap.CompressFormat.JPEG,
							100, fos);
					fos.close();

					if (save) {
						Toast.makeText(activity, "保存成功:" + picName.getAbsolutePath(),
								Toast.LENGTH_LONG).show();

						// 再把相片插入到相册里面去
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						// The current time in yyyyMMddHHmmss form becomes the title of the gallery
						// entry.
						Date date = new Date(System.currentTimeMillis());
						// 格式化时间
						String time = sdf.format(date);

						// insertImage adds the file to the media store under that title. The
						// broadcast then asks the media scanner to index the saved file itself.
						String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
								picName.getAbsolutePath(), time, null);

						// 最后通知图库更新
						activity.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.fromFile(picName)));
					}
					else
					{
						activity.showToast("保存失败");	
					}
				} catch (Exception e) {
					// Any exception from opening, writing or inserting shows the same failure
					// toast.
					e.printStackTrace();
					activity.showToast("保存失败");
				}
			} else {
				// A null bitmap gets its own message, ending with an exclamation mark.
				activity.showToast("保存失败!");
			}
		}
	}
}
