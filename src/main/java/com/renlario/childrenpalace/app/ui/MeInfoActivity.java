/*
 * Shows the signed-in user's profile (nickname, avatar, identity, VIP level) from the user info
 * held by PeibanApplication, and lets the user change the avatar or open the nickname editor.
 * Tapping the avatar row opens a choice dialog that hands off to ImageInfoAction. The picked photo
 * comes back through onActivityResult to the bitmap listener and then to selectPhoto. From there
 * upLoadHead sends the photo, its success response supplies photoUrl to EditInfo, and EditInfo's
 * success updates the shared user info and shows the thumbnail. Tapping the QR row shows a dialog
 * encoding an add-friend link for this user.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.action.ImageInfoAction;
import com.renlario.childrenpalace.app.api.AlbumApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.BitmapUtils;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.control.DialogMultSelect;
import com.renlario.childrenpalace.app.qrcode.view.QrcodeEnDialog;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class MeInfoActivity extends BaseActivity {
	@ViewInject(id = R.id.headlayout)
	private LinearLayout headlayout;
	@ViewInject(id = R.id.name_layout)
	private RelativeLayout name_layout;
	@ViewInject(id = R.id.headimage)
	private ImageView headimage;
	@ViewInject(id = R.id.name)
	private TextView nameTextView;
	
	@ViewInject(id = R.id.type)
	private TextView type;
	@ViewInject(id = R.id.level)
	private TextView level;
	@ViewInject(id = R.id.qrcode_layout)
	private LinearLayout qrcode_layout;
	
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private FinalBitmap finalBitmap;
	private ImageInfoAction imageInfoAction;
	private ImageInfoAction.OnBitmapListener imageBitmapListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_infolayout);
		super.baseInit();
		initParam();
		addListener();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("个人信息");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Views are filled here rather than in onCreate so a nickname saved in
		// MeInfoNickNameActivity, which writes to the same application-held object, is shown when
		// the user comes back.
		initData();
	}
	private void initData()
	{
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		
		nameTextView.setText(userInfoVo.getNickName());
		// TextUtils.isEmpty is true for both null and "", so a missing head URL shows the default
		// drawable instead of loading from the network.
		if(TextUtils.isEmpty(userInfoVo.getHeadUrl()))
			headimage.setImageResource(R.drawable.default_head);
		else
			finalBitmap.display(headimage,userInfoVo.getHeadUrl());
		// Blank identity or VIP level values are shown as empty text.
		if(TextUtils.isEmpty(userInfoVo.getIdentity()))
			type.setText("");
		else
			type.setText(userInfoVo.getIdentity());
		if(TextUtils.isEmpty(userInfoVo.getVipLevelName()))
			level.setText("");
		else
			level.setText(userInfoVo.getVipLevelName());
	}
	private void addListener()
	{
		headlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setHead();
			}
		});
		name_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeInfoActivity.this,MeInfoNickNameActivity.class);
				startActivity(intent);
			}
		});
		qrcode_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String qrcodeurl = userInfoVo.getQRCodeUrl();
				if(!TextUtils.isEmpty(qrcodeurl))
				{
					qrcodeurl +="?qrcodeType=addFriend&qrcodeUserId="+userInfoVo.getUserId();
					QrcodeEnDialog enDialog = new QrcodeEnDialog(MeInfoActivity.this, "昵称："+userInfoVo.getNickName(), qrcodeurl, "可通过扫描二维码加我好友");
					enDialog.getWindow().setGravity(Gravity.CENTER);
					enDialog.show();
				}
			}
		});
	}
	private void initParam()
	{
		// bimType is ignored, so every bitmap the action delivers is treated as the new avatar.
		imageBitmapListener = new ImageInfoAction.OnBitmapListener() {
			
			@Override
			public void getToBitmap(int bimType, Bitmap bm) {
				selectPhoto(bm);
			}
		};
		
		imageInfoAction = new ImageInfoAction(this);
		imageInfoAction.setOnBitmapListener(imageBitmapListener);
		// Sets the output size on the instance that the dialog buttons in setHead later use, 320
		// high by 240 wide.
		imageInfoAction.setOutHeight(320);
		imageInfoAction.setOutWidth(240);
	}
    /**
     * tempBitmap is the 150x150 copy shown in headimage once the server accepts the change.
     * selectBitmap is the bitmap that gets uploaded.
     */
    private Bitmap tempBitmap;
	private Bitmap selectBitmap;
    void selectPhoto(Bitmap bitmap)
    {
    	// A null bitmap starts no upload and leaves both stored bitmaps as they are.
    	if(bitmap!= null)
    	{
    		// The bitmaps from an earlier pick are recycled before being replaced, releasing their
    		// pixel memory.
    		if(tempBitmap!=null)
    			tempBitmap.recycle();
    		tempBitmap = BitmapUtils.resizeImage(bitmap, 150, 150);
    		if(selectBitmap!= null)
    			selectBitmap.recycle();
    		selectBitmap = bitmap;
    		upLoadHead();
    	}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets ImageInfoAction finish the camera or gallery flow and call
		// imageBitmapListener.
		imageInfoAction.onActivityResult(requestCode, resultCode, data);
	}
	private void setHead()
	{
		String[] btnStrings={"拍照","从手机相册选择","取消"};
		final DialogMultSelect dialogMultSelect = new DialogMultSelect(this, btnStrings);
		dialogMultSelect.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);  
		dialogMultSelect.show();
		// The button indices follow the order of btnStrings: 0 takes a photo, 1 picks from the
		// gallery, and 2 cancels. The index++ calls bind the listeners in that same order.
		int index =0;
		dialogMultSelect.getBtnButton(index++).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogMultSelect.dismiss();
				imageInfoAction.getCropCameraPhoto();
			}
		});
		dialogMultSelect.getBtnButton(index++).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogMultSelect.dismiss();
				imageInfoAction.getCropLocolPhoto();
			}
		});
		dialogMultSelect.getBtnButton(index++).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogMultSelect.dismiss();
			}
		});
	}
	
	private void upLoadHead()
	{
		AlbumApi api = new AlbumApi();
		// The first of two chained requests: this one uploads selectBitmap, and only its success
		// response leads to EditInfo. The wait dialog ignores outside touches so the user cannot
		// dismiss it during the upload.
		api.upload(userInfoVo.getUserId(), "2", selectBitmap, new PanLvApi.ClientAjaxCallback()
        {
        	@Override
        	public void onStart() {
        		super.onStart();
        		getWaitDialog().setMessage("上传头像..");
        		getWaitDialog().setCanceledOnTouchOutside(false);
        		getWaitDialog().show();
        	}
        	public void onSuccess(String t) {
        		super.onSuccess(t);
        		getWaitDialog().dismiss();
        		if(!ErrorCode.isError(MeInfoActivity.this, t))
        		{
        			// The returned data must be JSON with a photoUrl field. That URL, not the
        			// local bitmap, is what the profile update stores.
        			String data = ErrorCode.getData(MeInfoActivity.this, t);
        			if(data!=null)
        			{
        				String photoUrl = JSON.parseObject(data).getString("photoUrl");
        				Logger.v("xdyLog.Rev", "photoUrl:"+photoUrl);
        				EditInfo(photoUrl);
        			}
        		}
        	}
        	// On a failed upload the shown avatar and stored user info stay unchanged.
        	public void onFailure(Throwable t, String strMsg) {
        		super.onFailure(t, strMsg);
        		getWaitDialog().dismiss();
        		showToast("上传头像失败,请稍候再试");
        	}
        });
	}
	private void EditInfo(final String imageurl)
	{
		LoginApi api = new LoginApi();
		// The nickname argument is null, so only the avatar URL is sent. MeInfoNickNameActivity
		// passes the reverse.
		api.UpdateInformationAction(this,userInfoVo.getUserId(), imageurl, null,new PanLvApi.ClientAjaxCallback()
        {
        	@Override
        	public void onStart() {
        		super.onStart();
        		getWaitDialog().setMessage("提交中..");
        		getWaitDialog().setCanceledOnTouchOutside(false);
        		getWaitDialog().show();
        	}
        	public void onSuccess(String t) {
        		super.onSuccess(t);
        		getWaitDialog().dismiss();
        		if(!ErrorCode.isError(MeInfoActivity.this, t))
        		{
        			// Local state changes only after the server confirms. Writing back to the
        			// application lets the next onResume and other screens see the new URL.
        			// tempBitmap is shown directly, so the new image is not downloaded again.
        			userInfoVo.setHeadUrl(imageurl);
        			application.setUserInfoVo(userInfoVo);
        			headimage.setImageBitmap(tempBitmap);
        			showToast("修改成功");
        		}
        	}
        	public void onFailure(Throwable t, String strMsg) {
        		super.onFailure(t, strMsg);
        		getWaitDialog().dismiss();
        		showToast("修改失败,请稍候再试");
        	}
        });
	}
	
}
