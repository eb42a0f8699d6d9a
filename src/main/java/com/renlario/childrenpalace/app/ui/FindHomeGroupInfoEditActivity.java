/*
 * Lets the user edit one property of a home group (its name, description or group nickname),
 * chosen by the "tag" intent extra: "1", "2" or "3". initData takes the signed-in user from the
 * application object, then reads the tag and two serializable group objects from the intent and
 * prefills the text view. Pressing the right title button checks that the trimmed text is not
 * empty and sends it through BusinessApi. When the response is not an error, the activity updates
 * its copies of the group objects, returns both with RESULT_OK and finishes.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.HomeGroupInitVo;
import com.renlario.childrenpalace.app.vo.HomeGroupVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 家庭群信息编辑
 *
 */
public class FindHomeGroupInfoEditActivity extends BaseActivity {
	/**
	 * 标记 1 群名称  2群简介  3群组昵称
	 */
	private String tag;
	/** 全局变量 */
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private HomeGroupVo groupVo;//群组信息
	private HomeGroupInitVo groupInitVo;//群组初始化信息
	@ViewInject(id=R.id.name)
	private TextView nameTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_nicknamelayout);
		super.baseInit();
		initData();
	}
	@Override
	protected void initTitle() {
		setTitleBack();
		setTitleRightButton("完成");
	}
	
	/**
	 * 实例化参数
	 */
	private void initData(){
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		Intent intent = getIntent();
		tag = intent.getStringExtra("tag");
		groupVo = (HomeGroupVo) intent.getSerializableExtra("groupVo");
		groupInitVo = (HomeGroupInitVo) intent.getSerializableExtra("groupInitVo");
		// Any tag other than "1", "2" or "3" leaves both the title and the text unset. Tags 1 and
		// 2 read from groupVo, while tag 3 reads from groupInitVo.
		if(tag.equals("1")){
			SetTitleName("编辑组名称");
			nameTextView.setText(groupVo.getName());
		}else if(tag.equals("2")){
			SetTitleName("编辑组简介");
			nameTextView.setText(groupVo.getDesc());
		}else if(tag.equals("3")){
			SetTitleName("编辑组昵称");
			nameTextView.setText(groupInitVo.getGroupNickName());
		}
	}
	
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		final String nameString = nameTextView.getText().toString().trim();
		// Empty input is reported by replacing the title text rather than with a toast, and no
		// request is sent.
		if(TextUtils.isEmpty(nameString)){
			if(tag.equals("1")){
				SetTitleName("组名称不能为空");
			}else if(tag.equals("2")){
				SetTitleName("组简介不能为空");
			}else if(tag.equals("3")){
				SetTitleName("组昵称不能为空");
			}
		}else{
			EditInfo(nameString);
		}
	}
	
	/**
	 * 编辑组信息
	 * @param nameString
	 */
	private void EditInfo(final String nameString){
		BusinessApi api = new BusinessApi();
		PanLvApi.ClientAjaxCallback ajax = new PanLvApi.ClientAjaxCallback() {
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog cannot be dismissed by touching outside it, so the user cannot submit
				// twice while a request is pending.
				getWaitDialog().setMessage("提交中..");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				// Local objects change only when ErrorCode.isError rejects nothing. On an error
				// response the dialog is closed and the screen stays open.
				if(!ErrorCode.isError(FindHomeGroupInfoEditActivity.this, t)){
					if(tag.equals("1")){
						groupVo.setName(nameString);
						// A name change is written to both objects so that both copies returned to
						// the caller agree.
						groupInitVo.setName(nameString);
					}else if(tag.equals("2")){
						groupVo.setDesc(nameString);
					}else if(tag.equals("3")){
						groupInitVo.setGroupNickName(nameString);
					}
					showToast("修改成功");
					Intent intent = new Intent();
					// Both objects are returned even when only one of them changed, so the caller
					// can replace its copies as a whole.
					intent.putExtra("groupVo", groupVo);
					intent.putExtra("groupInitVo", groupInitVo);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("修改失败,请稍候再试");
			}
			
		};
		// Each tag puts the new value in a different argument and passes null for the other two:
		// tag 1 uses the third argument, tag 3 the fourth and tag 2 the fifth. Every branch takes
		// the room id from groupVo, so groupVo must be present even for a nickname edit.
		if(tag.equals("1")){
			api.GetHomeGroupInfoEditAction(FindHomeGroupInfoEditActivity.this, userInfoVo.getUserId(), nameString, null, null, groupVo.getRoomId(), ajax);
		}else if(tag.equals("2")){
			api.GetHomeGroupInfoEditAction(FindHomeGroupInfoEditActivity.this, userInfoVo.getUserId(), null, null, nameString, groupVo.getRoomId(), ajax);
		}else if(tag.equals("3")){
			api.GetHomeGroupInfoEditAction(FindHomeGroupInfoEditActivity.this, userInfoVo.getUserId(), null, nameString, null, groupVo.getRoomId(), ajax);
		}
	}
}
