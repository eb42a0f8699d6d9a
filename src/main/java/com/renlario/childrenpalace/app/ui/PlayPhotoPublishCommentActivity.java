/*
 * Lets the user type a comment on one image, whose id arrives as the "imgId" extra. Tapping the
 * title bar's right button "完成" sends the comment. On a non-error response it shows a toast and
 * finishes. Every exit path returns RESULT_OK with the same imgId, so the caller can refresh that
 * image.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

public class PlayPhotoPublishCommentActivity extends BaseActivity{
	BusinessApi api = new BusinessApi();
	@ViewInject(id=R.id.edit_comment)
    private EditText comment;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String imgId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_commentayout);
		super.baseInit();
		
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		
		try {
			// If the extra is missing, imgId stays null and is sent that way in both the request
			// and the result.
			imgId = (String) getIntent().getSerializableExtra("imgId");
		} catch (Exception e) {
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// 标题初始化
		setTitleBack();
		SetTitleName("评论");
		setTitleRightButton("完成");
	}
	
	@Override
	protected void titleBackOnClick() {
		Intent intent = new Intent();
		intent.putExtra("imgId",imgId);
		//返回结果
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sets the same result as titleBackOnClick, so the back key and the title back button
			// look the same to the caller.
			Intent intent = new Intent();
			intent.putExtra("imgId",imgId);
			//返回结果
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
//	替换标题栏右侧按钮
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// Only a completely empty field is rejected; the text is not trimmed before it is sent.
		if(TextUtils.isEmpty(comment.getText().toString())){
			showToast("请输入评论");
		}else{
			addComment(comment.getText().toString());
		}
		
	};
	public void addComment(String comtent) {
		api.playPubCommentAction(PlayPhotoPublishCommentActivity.this,userInfoVo.getUserId(), imgId,comtent, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// On an error response the screen stays open with the text kept, so the user
					// can try again.
					if (!ErrorCode.isError(PlayPhotoPublishCommentActivity.this, t)) {
						showToast("评论成功");
						Intent intent = new Intent();
						intent.putExtra("imgId",imgId);
						//返回结果
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
}
