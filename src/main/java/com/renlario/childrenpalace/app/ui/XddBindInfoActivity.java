/*
 * Shows the account that is currently bound, using the XddInfoVo held by PeibanApplication, and
 * lets the user either rebind or remove the binding. The login button hands off to
 * XddCreateBindActivity and closes this screen. The delete button checks the network and then
 * sends an unbind request for the current user through BusinessApi. The request callback drives
 * the wait dialog. When the server reports no error, the callback clears the shared binding and
 * the user's student list, then closes the screen.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.XddInfoVo;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class XddBindInfoActivity extends BaseActivity {
	@ViewInject(id = R.id.image)
	private ImageView head;
	@ViewInject(id = R.id.name)
	private TextView name;
	@ViewInject(id=R.id.xddnumber)
	private TextView xddnumber;
	@ViewInject(id = R.id.login_btn)
	private Button btnLogin;
	@ViewInject(id = R.id.delete_btn)
	private Button btnDelete;
	private FinalBitmap finalBitmap;// 图片加载框架
	private UserInfoVo userInfoVo;
	private PeibanApplication application;
	/**
	 * This starting instance is replaced in initData by the one stored on the application.
	 */
	private XddInfoVo xddInfoVo = new XddInfoVo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before baseInit and initData because initData writes into the head,
		// name and xddnumber views.
		setContentView(R.layout.xddbindinfo_layout);
		super.baseInit();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("点点账号信息");
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		this.finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (PeibanApplication) this.getApplication();
		// Both objects are read from the application once, so the delete callback later works on
		// these same shared instances.
		userInfoVo = application.getUserInfoVo();
		xddInfoVo = application.getXddInfoVo();
		String tempString = xddInfoVo.getHead_url();
		finalBitmap.displayEx(head, tempString, R.drawable.default_head);
		tempString = xddInfoVo.getName();
		if(TextUtils.isEmpty(tempString)){
			name.setText("");
		}else{
			name.setText(tempString);
		}
		tempString = xddInfoVo.getLoginName();
		// A null or empty login name blanks the field, instead of showing the prefix followed by
		// "null" as the concatenation below would.
		if(TextUtils.isEmpty(tempString)){
			xddnumber.setText("");
		}else{
			xddnumber.setText("点点号："+tempString);
		}
	}

	/**
	 * 添加按钮监听事件
	 */
	private void addListener() {
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(XddBindInfoActivity.this,XddCreateBindActivity.class);
				// The current screen is closed so that the bind form replaces it rather than
				// stacking on top of it.
				startActivity(intent);
				finish();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DeleteAction();
			}
		});
	}

	/**
	 * The unbind request is sent only when a network is available; otherwise just the offline
	 * toast appears, and no dialog or request follows.
	 */
	void DeleteAction() {
		if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			NetworkUtils.notWorkToast(getBaseContext());
		} else {
			BusinessApi api = new BusinessApi();
			api.DeleteXddBindAction(this, userInfoVo.getUserId(),
					new PanLvApi.ClientAjaxCallback() {

						@Override
						public void onStart() {
							super.onStart();
							// The dialog opens when the request starts and is cancelled in both
							// onSuccess and onFailure, so it never stays open after a reply.
							getWaitDialog().setMessage("解除绑定中..");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								getWaitDialog().cancel();
								// Local state changes only when ErrorCode.isError reports no error
								// for the response; an error response leaves the binding and the
								// screen as they are.
								if (!ErrorCode.isError(XddBindInfoActivity.this, t)) {
									// Both the application's binding and the user's cached student
									// list are cleared, so neither keeps data from the unbound
									// account.
									application.setXddInfoVo(null);
									userInfoVo.setXddStudentVos(null);
									showToast("解除绑定成功");
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any exception thrown while handling the response shows the same
								// failure message as a network failure.
								showToast("解除绑定失败,请稍候再试");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							showToast("解除绑定失败,请稍候再试");
						}
					});
		}
	}
}
