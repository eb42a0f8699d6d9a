package com.renlario.childrenpalace.app.ui;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.PromptDialog;
import com.renlario.childrenpalace.app.common.PromptUtil;
import com.renlario.childrenpalace.app.op.service.ChatService;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.receiver.MainBroadcastReceiver;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * @description 首页tab
 */
public class IndexTabActivity extends TabActivity implements Handler.Callback {
	public static final int MAXDISPLAYNUM = 1;

	public static final String ACTION_LOGIN_OUT_FINISH = "intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH";// 注销完成
	public static final String ACTION_LOGIN_FINISH = "intent.action.childrenpalace.ACTION_LOGIN_FINISH";// 登录完成
	public static final String ACTION_EXIT_PEIBAN = "intent.action.childrenpalace.ACTION_EXIT_PEIBAN";// 退出
	public static final String ACTION_CALLBACK = "intent.action.childrenpalace.ACTION_CALLBACK";// 返回tab位置
	public static final String ACTION_LOGIN_OUT = "intent.action.childrenpalace.ACTION_LOGIN_OUT";

	public static final String ACTION_REFRESH_FRIEND = "intent.action.childrenpalace.ACTION_REFRESH_FRIEND";// 跟新好友列表广播
	public static final String ACTION_REFRESH_NOTIFIY = "intent.action.childrenpalace.ACTION_REFRESH_NOTIFIY";// 更新消息告知

	public static final String ACTION_EXIT = "intent.action.childrenpalace.ACTION_EXIT";// 退出
	
	public static String TEST_IMAGE;

	public static String TEST_IMAGE_URL;

	private Future<?> serverFuture;

	private MainBroadcastReceiver receiver;
	private String[] tabTags = { "home", "programme", "find", "me" };
	private String[] tabDescs = { "首页", "日程", "发现", "我的" };
	private int[] tabImgIds = { R.drawable.tab_item_1, R.drawable.tab_item_2, R.drawable.tab_item_3, R.drawable.tab_item_4 };

	private String currTag = tabTags[0];
	private TabHost mTabHost;
	private PeibanApplication application;// 全局
	private UserInfoVo userInfoVo;// 用户

	private Handler handler = new MyHandler();
	private PromptDialog promptDialog;

	private int systemNum;

	private ImageView systemPrompt;// 更新提示
	private String TAG = "IndexTabActivity";
	private Timer timer;
	private StartServiceTask serviceTask;// 服务任务

	private FinalDb finalDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_tab_mini);
		initData();
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		registerRecevier();
		initWidget();
		getTab();
	
		checkIntent(getIntent());
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		systemNum = 0;
		competitionPromptUpdate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkIntent(intent);
	}

	private void checkIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String tag = bundle.getString("tag");
			if (!TextUtils.isEmpty(tag)) {
				currTag = tag;
				mTabHost.setCurrentTabByTag(currTag);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * 初始化widget
	 */
	private void initWidget() {
		mTabHost = getTabHost();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	void pointExit() {
		if (null == promptDialog) {
			promptDialog = new PromptDialog(this);
			promptDialog.setMessage(R.string.exit_app_name);
			promptDialog.addCannel();
			promptDialog.addConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatService.ActionStopService(IndexTabActivity.this);
					IndexTabActivity.this.finish();
					IndexTabActivity.this.sendBroadcast(new Intent("com.intent.ACTION_EXIT"));
					promptDialog.cancel();
				}
			});
		}
		promptDialog.show();
	}

	/**
	 * @descrpition callback定位tab位置
	 */
	void callbackLocation() {
		currTag = tabTags[0];
		mTabHost.setCurrentTabByTag(currTag);
	}

	/**
	 * 获得tab
	 */
	@SuppressWarnings("deprecation")
	private void getTab() {
		Intent[] tabContents = new Intent[] { new Intent(this, HomeActivity.class), // 首页
				new Intent(this, CalendarActivity.class), // 日程
				new Intent(this, FindActivity.class), // 发现
				new Intent(this, MeActivity.class) // 我的
		};

		for (int i = 0; i < tabTags.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
			ImageView img = (ImageView) view.findViewById(R.id.tab_img);// 图像
			switch (i) {
			case 2:
				systemPrompt = (ImageView) view.findViewById(R.id.readtip_image);
				break;
			}

			img.setBackgroundResource(tabImgIds[i]);
			TextView desc = (TextView) view.findViewById(R.id.tab_desc);// 描述
			desc.setText(tabDescs[i]);
			mTabHost.addTab(mTabHost.newTabSpec(tabTags[i]).setIndicator(view).setContent(tabContents[i]));
			
			//更新提示
			competitionPromptUpdate();
		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Logger.v("xdyLog.Show", "上一个:" + currTag + " 当前点击:" + tabId);
				
				
				
				currTag = tabId;
				
				
			}
		});
		mTabHost.setCurrentTabByTag(currTag);
	}

	/**
	 * 注册广播接收器
	 */
	private void registerRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CALLBACK);
		filter.addAction(ACTION_EXIT_PEIBAN);

		filter.addAction(ACTION_LOGIN_OUT);
		filter.addAction(ACTION_LOGIN_FINISH);
		filter.addAction(ACTION_LOGIN_OUT_FINISH);
		registerReceiver(refreshUiReceiver, filter);
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20483:// 未读提示
				if (systemNum < MAXDISPLAYNUM) {
					systemPrompt.setVisibility(View.GONE);
				} else {
					systemPrompt.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * 更新竞赛提示信息
	 */
	public void competitionPromptUpdate() {
		PromptUtil.StartThread(application.getThreadPool(), new Runnable() {
			public void run() {
				// 读取消息数量
				if (systemNum < 10) {
					try {
						String sql = String.format("select count(*) num from tb_friend where readStatus='%s';", "UNREAD");
						DbModel model = finalDb.findDbModelBySQL(sql);
						if (model != null) {
							systemNum = model.getInt("num");
						}
					} catch (Exception e) {
						Logger.v(TAG, "baocuo");
					}
				}
				handler.obtainMessage(20483).sendToTarget();
			}
		}, serverFuture, systemNum);
	}

	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_CALLBACK.equals(action)) {
				callbackLocation();
			} else if (ACTION_EXIT_PEIBAN.equals(action)) {
				pointExit();
			} else if (ACTION_LOGIN_OUT.equals(action)) {

			} else if (ACTION_LOGIN_FINISH.equals(action)) {
				// 开启服务定时器
				ChatService.ActionStartService(IndexTabActivity.this);
				serviceTask = new StartServiceTask(IndexTabActivity.this);
				timer = new Timer("启动服务.");
				timer.scheduleAtFixedRate(serviceTask, 0, 5000);
			} else if (ACTION_LOGIN_OUT_FINISH.equals(action)) {
				try {
					timer.cancel();// 服务定时器
				} catch (Exception e) {
				}
				ChatService.ActionStopService(IndexTabActivity.this);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshUiReceiver);
		try {
			timer.cancel();// 服务定时器
			cancelNotification();// 取消通知栏
		} catch (Exception e) {
		}
		FinalFactory.createFinalBitmap(getBaseContext()).clearMemoryCache();
		super.onDestroy();

	}

	/**
	 * 取消通知栏显示
	 */
	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * 开启服务定时器
	 */
	private final class StartServiceTask extends TimerTask {
		private Context context;

		StartServiceTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			userInfoVo = application.getUserInfoVo();
			if (!userInfoVo.getUserId().equals("0")) {
				Intent intent = new Intent(getBaseContext(), SnsService.class);
				context.startService(intent);
			}
		}
	}
}
