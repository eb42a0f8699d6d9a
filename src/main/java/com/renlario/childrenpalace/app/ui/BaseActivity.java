/*
 * Base for the app's activities. setContentView binds every @ViewInject field declared in the
 * subclass chain. baseInit binds them again, looks up the shared title-bar views and wires their
 * clicks to overridable hooks. It then calls initTitle and, once per activity class, onFirstLoad.
 * The title setters therefore work only after baseInit. Dialogs, FinalHttp and bitmap loaders are
 * created lazily and cached per activity, and dialogs still showing are dismissed in onDestroy.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.PromptDialog;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.LoadDialog;

import java.lang.reflect.Field;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 界面基类：绑定 @ViewInject 控件、标题栏（title.xml）、等待框与提示框、常用检查
 */
public class BaseActivity extends Activity {

	/**
	 * 首次打开某界面时显示的引导图，子类在 onFirstLoad 中设置图片
	 */
	protected LoadDialog loadDialog;

	/**
	 * Title-bar views looked up in baseInit; each stays null if the layout has no such view.
	 */
	private Button titleLeftButton;
	private LinearLayout leftTitleLayout;
	private TextView centerTitle;
	private EditText titleSearch;
	private LinearLayout rightTitleLayout;
	private ImageView rightTitleImage;
	private Button titleRightButton;

	/**
	 * Created on the first getter call; onDestroy dismisses them only if created and showing.
	 */
	private ProgressDialogActivity waitDialog;
	private PromptDialog promptDialog;
	private FinalHttp finalHttp;
	private FinalBitmap headBitmap;
	private FinalBitmap photoBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so onFirstLoad and onDestroy can use it without a null check.
		loadDialog = new LoadDialog.Builder(this).create();
	}

	/**
	 * 设置布局后即绑定 @ViewInject 控件：有的界面在 baseInit 之前就用它们
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	private void injectViews() {
		// Walks from the runtime class up to, but not including, BaseActivity, so fields of
		// intermediate subclasses are bound too.
		for (Class<?> c = getClass(); c != null && c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					try {
						field.setAccessible(true);
						// findViewById returns null for an id missing from the layout, so a wrong
						// id shows up later as a null field rather than here.
						field.set(this, findViewById(inject.id()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/**
	 * 在 setContentView 之后调用：绑定 @ViewInject 控件，初始化标题栏并调用 initTitle；
	 * 界面第一次打开时再调用 onFirstLoad
	 */
	protected void baseInit() {
		// Binding again also covers content set without this class's setContentView(int) overload,
		// for example setContentView(View).
		injectViews();
		titleLeftButton = (Button) findViewById(R.id.title_left_button);
		leftTitleLayout = (LinearLayout) findViewById(R.id.left_title_layout);
		centerTitle = (TextView) findViewById(R.id.center_title);
		titleSearch = (EditText) findViewById(R.id.title_search);
		rightTitleLayout = (LinearLayout) findViewById(R.id.right_title_layout);
		rightTitleImage = (ImageView) findViewById(R.id.right_title_image);
		titleRightButton = (Button) findViewById(R.id.title_right_button);
		// The title bar is detected by center_title. A layout that has it must also have the other
		// title views, or the listener calls below throw NullPointerException.
		if (centerTitle != null) {
			titleLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleLeftButtonOnClick();
				}
			});
			leftTitleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleBackOnClick();
				}
			});
			rightTitleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleRightOnClick();
				}
			});
			titleRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleRightButtonOnClick();
				}
			});
		}
		initTitle();
		// The flag is kept per activity class name in the first_load preferences. It is committed
		// before onFirstLoad runs, so the guide appears only once until app data is cleared, even
		// if onFirstLoad throws.
		SharedPreferences preferences = getSharedPreferences("first_load", MODE_PRIVATE);
		String key = getClass().getName();
		if (preferences.getBoolean(key, true)) {
			preferences.edit().putBoolean(key, false).commit();
			onFirstLoad();
		}
	}

	/**
	 * 返回 View（不是泛型），界面代码按旧 API 写成 showAtLocation(findViewById(..), ..)，
	 * 泛型返回值会与 showAtLocation(IBinder, ..) 产生歧义
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * 子类在此设置标题栏
	 */
	protected void initTitle() {
	}

	/**
	 * 界面第一次打开：子类设置了引导图时显示引导图
	 */
	public void onFirstLoad() {
		// A background of 0 means no guide image was set, so nothing is shown.
		if (loadDialog.getBackgroud() != 0) {
			loadDialog.show();
		}
	}

	public void updateGroupList() {
	}

	public void SetTitleName(String title) {
		// centerTitle is null before baseInit or on layouts without a title bar, so this call then
		// throws.
		centerTitle.setText(title);
	}

	/**
	 * 标题栏中的搜索框，默认隐藏
	 */
	public EditText getTitleSeatchView() {
		return titleSearch;
	}

	/**
	 * 显示左上角的返回，点击时调用 titleBackOnClick
	 */
	public void setTitleBack() {
		leftTitleLayout.setVisibility(View.VISIBLE);
	}

	protected void titleBackOnClick() {
		finish();
	}

	/**
	 * 左方按钮：文字加图标，gravity 为 Gravity.LEFT 时图标在文字左边，否则在右边
	 */
	public void setTitleLeftButton(String text, int resId, int gravity) {
		titleLeftButton.setText(text);
		// Any other gravity, including Gravity.START with its different value, puts the icon on
		// the right.
		if (gravity == Gravity.LEFT) {
			titleLeftButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		} else {
			titleLeftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		}
		titleLeftButton.setVisibility(View.VISIBLE);
	}

	protected void titleLeftButtonOnClick() {
	}

	/**
	 * 右方图标，点击时调用 titleRightOnClick
	 */
	public void setTitleRight(int resId) {
		rightTitleImage.setImageResource(resId);
		rightTitleLayout.setVisibility(View.VISIBLE);
	}

	protected void titleRightOnClick() {
	}

	/**
	 * 右方文字按钮，点击时调用 titleRightButtonOnClick
	 */
	public void setTitleRightButton(String text) {
		titleRightButton.setText(text);
		titleRightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 右方图片按钮，点击时调用 titleRightButtonOnClick
	 */
	public void setTitleRightButton(int resId) {
		// Text is cleared so only the background image shows.
		titleRightButton.setText("");
		titleRightButton.setBackgroundResource(resId);
		titleRightButton.setVisibility(View.VISIBLE);
	}

	protected void titleRightButtonOnClick() {
	}

	public ProgressDialogActivity getWaitDialog() {
		if (waitDialog == null) {
			waitDialog = new ProgressDialogActivity(this);
		}
		return waitDialog;
	}

	public PromptDialog getPromptDialog() {
		if (promptDialog == null) {
			promptDialog = new PromptDialog(this);
		}
		return promptDialog;
	}

	public UserInfoVo getUserInfoVo() {
		return getChildrenPalaceApplication().getUserInfoVo();
	}

	/**
	 * 当前用户的数据库
	 */
	public FinalDb getFinalDb() {
		// Not cached: each call asks FinalFactory for the database of whichever user is current at
		// that moment.
		return FinalFactory.createFinalDb(this, getUserInfoVo());
	}

	public FinalHttp getFinalHttp() {
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		return finalHttp;
	}

	/**
	 * 头像
	 */
	public FinalBitmap getHeadBitmap() {
		if (headBitmap == null) {
			headBitmap = FinalFactory.createFinalBitmap(this);
		}
		return headBitmap;
	}

	/**
	 * 图片（加载中与失败时显示默认图）
	 */
	public FinalBitmap getPhotoBitmap() {
		if (photoBitmap == null) {
			photoBitmap = FinalFactory.createFinalAlbumBitmap(this);
		}
		return photoBitmap;
	}

	public PeibanApplication getChildrenPalaceApplication() {
		// The cast requires the manifest's application class to be PeibanApplication.
		return (PeibanApplication) getApplication();
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 收起软键盘
	 */
	public void hideSoftKeyboard() {
		View view = getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 有网络时返回 true，否则提示无网络
	 */
	public boolean checkNetWork() {
		if (NetworkUtils.isnetWorkAvilable(this)) {
			return true;
		}
		NetworkUtils.notWorkToast(this);
		return false;
	}

	/**
	 * SD 卡可用时返回 true，否则提示
	 */
	public boolean checkSdcard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		showToast("SD卡不可用");
		return false;
	}

	public boolean checkNetWorkOrSdcard() {
		// Short-circuits: when the network check fails, the SD card is not checked and only one
		// prompt appears.
		return checkNetWork() && checkSdcard();
	}

	@Override
	protected void onDestroy() {
		// Dialogs still showing are dismissed before super.onDestroy, so their windows do not
		// outlive the activity.
		if (loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		if (promptDialog != null && promptDialog.isShowing()) {
			promptDialog.dismiss();
		}
		super.onDestroy();
	}
}
