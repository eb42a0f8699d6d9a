/*
 * Runs the home screen: an auto-advancing banner pager, a grid of entry tiles, a short list of hot
 * items, and a hidden WebView whose page can call back into the app. onCreate builds the views and
 * may log in automatically from the saved account list. It then loads ads and the hot list for the
 * current area and starts a one-second polling runnable that waits for a stored location fix. Once
 * a fix exists, getGpsArea asks the server for the matching area, and ChangeCity rewrites the
 * shared curMapVo, reloads ads, refreshes the list and records the area history. ChangeCity is
 * also reached from the area picker. User and area state live in PeibanApplication and are
 * mirrored in fields here; a broadcast receiver re-reads the user after login or logout.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.local.LocationAction;
import com.renlario.childrenpalace.app.local.LocationShared;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.BaseInfoVo;
import com.renlario.childrenpalace.app.vo.CompInfoVo;
import com.renlario.childrenpalace.app.vo.GpsAreaVo;
import com.renlario.childrenpalace.app.vo.HistoryAreaVo;
import com.renlario.childrenpalace.app.vo.LoginUserVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.XddLoginUserVo;
import com.renlario.childrenpalace.app.widget.LimitSpeedVewPager;
import com.renlario.childrenpalace.app.widget.XddSheetDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 首页
 * 
 */
public class HomeActivity extends BaseActivity {
	// 地区选中界面
	public static final int CHANGEAREAREQUEST_CODE = 11;
	// 二维码扫描
	public static final int QRCODEQUEST_CODE = 12;

	/**
	 * Main-thread handler that runs the location polling runnable; onCreate replaces this instance
	 * with a new one before the first post, and onDestroy removes the pending callback from it.
	 */
	private Handler handler = new Handler();
	// 轮播广告
	@ViewInject(id = R.id.vwpager_ad)
	private LimitSpeedVewPager vwpager_ad;
	/**
	 * Banner adapter that also acts as the pager's page-change listener, so one object owns the
	 * pages, the indicator dots and the current page index.
	 */
	private MyPagerAdapter adapter_ad;

	/**
	 * Row that holds the indicator dots; MyPagerAdapter.addList empties it and adds one dot per
	 * banner each time it is called.
	 */
	@ViewInject(id = R.id.lnrlyt_sub)
	private LinearLayout lnrlyt_sub;

	//WebView
	@ViewInject(id = R.id.webview)
	private WebView webView;

	/**
	 * Application object that holds the shared user, area, ad and saved-account state that this
	 * screen reads and writes back.
	 */
	private PeibanApplication application;
	private FinalBitmap finalBitmap;
	/**
	 * Current user; a user id of "0" is treated as not logged in by initData and isLogin. Login
	 * replaces it, and refreshUiReceiver reloads it from the application.
	 */
	private UserInfoVo userInfoVo;
	/**
	 * Taken from the application in initData; ChangeCity and getLocation change its fields and
	 * then hand it back with setCurMapVo, so it must not be replaced with a new object without
	 * also updating the application.
	 */
	private MapVo curMapVo;
	/**
	 * Area resolved from location, either from the server in getGpsArea or from the picker result
	 * when it reports isgps as "1"; the confirm dialog in getGpsArea reads it when the button is
	 * pressed.
	 */
	private MapVo gpsMapVo = new MapVo();
	// 定位动作
	private LocationAction locationAction;

	@ViewInject(id = R.id.home_list)
	private ListView listView;

	@ViewInject(id = R.id.home_more)
	private TextView moreTextView;

	@ViewInject(id = R.id.home_01)
	private LinearLayout home_01;
	@ViewInject(id = R.id.home_02)
	private LinearLayout home_02;
	@ViewInject(id = R.id.home_03)
	private LinearLayout home_03;
	@ViewInject(id = R.id.home_04)
	private LinearLayout home_04;
	@ViewInject(id = R.id.home_05)
	private LinearLayout home_05;
	@ViewInject(id = R.id.home_06)
	private LinearLayout home_06;
	@ViewInject(id = R.id.home_07)
	private LinearLayout home_07;
	@ViewInject(id = R.id.home_08)
	private LinearLayout home_08;
	@ViewInject(id = R.id.home_09)
	private LinearLayout home_09;

	@ViewInject(id = R.id.home_layout3)
	private LinearLayout home_layout3;
	@ViewInject(id = R.id.home01_image)
	private ImageView home01_image;
	@ViewInject(id = R.id.home02_image)
	private ImageView home02_image;
	@ViewInject(id = R.id.home03_image)
	private ImageView home03_image;
	@ViewInject(id = R.id.home04_image)
	private ImageView home04_image;
	@ViewInject(id = R.id.home05_image)
	private ImageView home05_image;
	@ViewInject(id = R.id.home06_image)
	private ImageView home06_image;
	@ViewInject(id = R.id.home07_image)
	private ImageView home07_image;

	@ViewInject(id = R.id.home08_image)
	private ImageView home08_image;
	@ViewInject(id = R.id.home09_image)
	private ImageView home09_image;

	/**
	 * List adapter for the hot items; its addList appends, so callers clear it with removeAll
	 * first.
	 */
	private MyAdapter listAdapter;

	/**
	 * 首页热门展示数据源
	 */
	private List<BaseInfoVo> baseInfoVos = new ArrayList<BaseInfoVo>();
	/**
	 * Built-in banners (three drawables, no image URL) shown at start and restored by ChangeCity
	 * while a new area's ads load.
	 */
	private List<CompInfoVo> compVos_def = new ArrayList<CompInfoVo>(2);

	/**
	 * Saved phone and password of the last account, filled only when auto-login is allowed; Login
	 * also uses them to rebuild the saved account record.
	 */
	private String loginName;
	private String loginPassword;

	/**
	 * Banner auto-scroll timer; null means not running, which is the condition Adscroll checks
	 * before creating a new one.
	 */
	private Timer timer;

	private TimerTask timerTask;

	/**
	 * Milliseconds both before the first banner advance and between later advances.
	 */
	private static long DELAY = 5000;
	/**
	 * Set only in initData when the last account has both remember-password and auto-login flags
	 * set to "1".
	 */
	private boolean isauto = false;
	private boolean isXdd = false;
	/**
	 * Accounts returned by the last XddLogin call; the sheet dialog's click listener indexes into
	 * it.
	 */
	private List<XddLoginUserVo> userList = new ArrayList<XddLoginUserVo>();

	/**
	 * Polling state for runnable: "1" keeps polling, "2" is set by getLocation once a fix is used,
	 * and "0" is set when there is no network. Any value other than "1" stops the loop.
	 */
	private String isRunning;

	/**
	 * Order matters: initData sets up the adapters, curMapVo and application before addListener
	 * and the polling runnable, and getLocation relies on those fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		super.baseInit();
		initData();
		addListener();
		registerRecevier();
		// Setting the state to "1" before posting is what lets the first run of runnable call
		// getLocation.
		isRunning = "1";
		handler = new Handler();
		handler.post(runnable);
	}

	@Override
	protected void initTitle() {
		// The left button shows the application's current area name. ChangeCity later rewrites
		// this label directly when the area changes.
		getTitleSeatchView().setVisibility(View.VISIBLE);
		setTitleRight(R.drawable.home_sweep);
		setTitleLeftButton(getChildrenPalaceApplication().getCurMapVo().getAreaName(), R.drawable.home_down, 4);
	}

	// 左边按钮事件
	@Override
	protected void titleLeftButtonOnClick() {
		super.titleLeftButtonOnClick();
		// The picker's result comes back through onActivityResult under CHANGEAREAREQUEST_CODE.
		Intent intent = new Intent(HomeActivity.this, Area_ListActivity.class);
		startActivityForResult(intent, CHANGEAREAREQUEST_CODE);
	}

	// 右边按钮事件
	@Override
	protected void titleRightOnClick() {
		super.titleRightOnClick();

		// The scan screen is started for a result with request code 0, which onActivityResult here
		// does not act on.
		Intent openCameraIntent = new Intent(this, QrCodeActivity.class);
		startActivityForResult(openCameraIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the area picker's successful result is handled; a cancelled pick or any other
		// request code leaves the area unchanged.
		if (resultCode == RESULT_OK && requestCode == CHANGEAREAREQUEST_CODE) {
			MapVo mapVo = (MapVo) data.getSerializableExtra("mapvo");
			String isgps = data.getStringExtra("isgps");
			// A picker result flagged "1" is also kept as the location-derived area, so a later
			// getGpsArea comparison uses it.
			if (!TextUtils.isEmpty(isgps) && isgps.equals("1")) {
				gpsMapVo = mapVo;
			}
			// The picked area always goes through ChangeCity, even if it is the current one, so
			// coordinates, the title, the list and the history are refreshed.
			ChangeCity(mapVo);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		// Sets up the image loader, list, WebView, tile sizes and banner defaults, then derives
		// login state and starts the first network loads if a connection exists.
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);

		//WebView
		webView.setVisibility(View.GONE);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled so the page can call AndroidResult on the object registered under
		// the name "AndroidFunction".
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true); // 关键点
		webSettings.setLoadWithOverviewMode(true);
		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");

		// Tile icons are sized from screen width. On a 1080-pixel-wide screen, the first five
		// icons get 135 px, icons six and seven get 180 px, icons eight and nine get 90 px, and
		// both the third row and the banner pager are 360 px high.
		int width = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams params = home01_image.getLayoutParams();
		params.height = width / 8;
		params.width = width / 8;

		params = home02_image.getLayoutParams();
		params.height = width / 8;
		params.width = width / 8;

		params = home03_image.getLayoutParams();
		params.height = width / 8;
		params.width = width / 8;

		params = home04_image.getLayoutParams();
		params.height = width / 8;
		params.width = width / 8;

		params = home05_image.getLayoutParams();
		params.height = width / 8;
		params.width = width / 8;

		params = home_layout3.getLayoutParams();
		params.height = width / 3;

		params = home06_image.getLayoutParams();
		params.height = width / 6;
		params.width = width / 6;

		params = home07_image.getLayoutParams();
		params.height = width / 6;
		params.width = width / 6;
		params = home08_image.getLayoutParams();
		params.height = width / 12;
		params.width = width / 12;

		params = home09_image.getLayoutParams();
		params.height = width / 12;
		params.width = width / 12;

		adapter_ad = new MyPagerAdapter();
		// Three default banners are added before the adapter is attached, so the pager is never
		// empty at start and Adscroll can run, since its count is above 1.
		compVos_def.add(new CompInfoVo(null, null, R.drawable.banner1));
		compVos_def.add(new CompInfoVo(null, null, R.drawable.banner2));
		compVos_def.add(new CompInfoVo(null, null, R.drawable.banner3));
		adapter_ad.addList(compVos_def);
		vwpager_ad.setAdapter(adapter_ad);
		// The adapter is registered as the page listener so onPageSelected can move the yellow dot
		// as pages change.
		vwpager_ad.setOnPageChangeListener(adapter_ad);
		vwpager_ad.setScrollSpeed(1100);

		params = vwpager_ad.getLayoutParams();
		params.height = width / 3;

		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		curMapVo = application.getCurMapVo();
		List<LoginUserVo> loginUserVos = application.getLoginUserVos();
		// For a guest (user id "0"), the phone is first set to "888" and is replaced only if
		// auto-login is chosen below.
		if (userInfoVo.getUserId().equals("0")) {
			userInfoVo.setPhone("888");
			for (LoginUserVo loginUserVo : loginUserVos) {
				// Only the first saved account flagged as last used is checked. The break stops
				// the loop there, whether or not that account qualifies for auto-login.
				if (loginUserVo.getIslast().equals("1")) {
					// Both flags must be "1"; an account that remembers the password without
					// auto-login leaves isauto false, and no login request is sent.
					if (loginUserVo.getIsrememberpassword().equals("1") && loginUserVo.getIsauto().equals("1")) {
						loginName = loginUserVo.getPhone();
						loginPassword = loginUserVo.getPassword();
						isXdd = loginUserVo.isXdd();
						userInfoVo.setPhone(loginName);
						isauto = true;
					}
					break;
				}
			}
		}
		// The updated user, with its phone possibly changed, is stored back before any request
		// reads it.
		application.setUserInfoVo(userInfoVo);
		// 获取服务器数据
		if (NetworkUtils.haveInternet(this)) {
			if (isauto) {
				// Accounts marked isXdd go through XddLogin, which may end in one or more Login
				// calls; the others log in directly. Both receive the password after
				// Md5Util.encode.
				if (isXdd) {
					XddLogin(loginName, Md5Util.encode(loginPassword));
				} else {
					Login(loginName, Md5Util.encode(loginPassword));
				}
			}
			// Ads and the hot list are requested in parallel with any login and use the area held
			// when initData ran.
			getAdvert(curMapVo.getAreaCode());
			getHotInfoList();
		}
	}

	/**
	 * Wires the tiles, the "more" link and the title search box to their target screens, each
	 * passing a tag string that the target reads.
	 */
	private void addListener() {
		home_01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, InfoListActivity.class);
				intent.putExtra("tag", "1");
				startActivity(intent);
			}
		});
		home_02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, InfoListActivity.class);
				intent.putExtra("tag", "2");
				startActivity(intent);

			}
		});
		home_03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, InfoListActivity.class);
				intent.putExtra("tag", "3");
				startActivity(intent);
			}
		});
		home_04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, InfoListActivity.class);
				intent.putExtra("tag", "4");
				startActivity(intent);
			}
		});
		home_05.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, InfoListActivity.class);
				intent.putExtra("tag", "5");
				startActivity(intent);
			}
		});
		home_06.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, InfoListActivity.class);
				intent.putExtra("tag", "6");
				startActivity(intent);
			}
		});
		home_07.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, InfoListActivity.class);
				// This tile passes tag "8", while the "more" link below passes "7".
				intent.putExtra("tag", "8");
				startActivity(intent);
			}
		});
		home_08.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the target only for a logged-in user; otherwise isLogin sends the user to
				// the login screen instead.
				if(isLogin()){
					Intent intent = new Intent(HomeActivity.this, FindLiveListActivity.class);
					startActivity(intent);
				}
			}
		});
		home_09.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, ConsultActivity.class);
				intent.putExtra("tag", "1");
				startActivity(intent);
			}
		});
		moreTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, InfoListActivity.class);
				intent.putExtra("tag", "7");
				startActivity(intent);
			}
		});
		getTitleSeatchView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action of the keyboard starts a search, using tag "0" and the
				// box text as searchVal; returning false leaves the event to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchVal = v.getText().toString();
					Intent intent = new Intent(HomeActivity.this, InfoListActivity.class);
					intent.putExtra("tag", "0");
					intent.putExtra("searchVal", searchVal);
					startActivity(intent);
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts banner auto-scrolling, which onPause stopped by cancelling and clearing the
		// timer.
		Adscroll();

	}

	@Override
	public void onBackPressed() {
		// Instead of calling the superclass, this broadcasts the app's exit action, so whichever
		// receiver handles that action decides what closes.
		sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_EXIT_PEIBAN"));
	}

	/**
	 * Called once a second by runnable while polling. It either starts location updates or, once a
	 * full fix is stored, stops them, ends polling and resolves the area.
	 */
	private void getLocation() {
		LocationShared locationShared = LocationShared.getInstance(getBaseContext());
		// Created once and reused, so repeated polls do not start multiple location actions.
		if (locationAction == null)
			locationAction = new LocationAction(getApplicationContext(), this);
		// An empty stored address or coordinate means location has not been fixed yet, so updates
		// keep running until one arrives.
		if (!"".equals(locationShared.getLocationaddr()) && !"".equals(locationShared.getLocationlat()) && !"".equals(locationShared.getLocationlon())) {
			locationAction.locationStop();
			// Setting "2" makes the next run of runnable remove itself, so the area lookup below
			// happens once per polling cycle.
			isRunning = "2";
			LocationShared shared = LocationShared.getInstance(getBaseContext());
			String lat = shared.getLocationlat();
			String lng = shared.getLocationlon();
			String city = shared.getLocationcity();
			Logger.v("xdyLog.Show", "当前位置lat:" + lat + "  lng:" + lng + "  city:"+city);
			// Only the coordinates of the current area change here; the area code and name change
			// only if getGpsArea later calls ChangeCity.
			curMapVo.setLat(lat);
			curMapVo.setLng(lng);
			application.setCurMapVo(curMapVo);
			getGpsArea(lat, lng, city);

		} else {
			Logger.v("xdyLog.Show", "位置获取中");
			locationAction.locationStart();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with registerRecevier in onCreate; location updates are stopped
		// and any pending poll is removed so neither outlives the screen.
		super.onDestroy();
		unregisterRecevier();
		if (locationAction != null)
			locationAction.locationStop();
		try {
			handler.removeCallbacks(runnable);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, so the field is set to null, and Adscroll
		// in onResume builds a new one.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	/**
	 * 获取广告
	 * 
	 * @param citycode
	 */
	private void getAdvert(String citycode) {
		// Requests the area's ads. All ads are stored in the application, but only those with
		// advertType "1" replace the banners; if none qualify, the current banners stay.
		BusinessApi api = new BusinessApi();
		api.GetAdvertAction(this, citycode, userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// The wait dialog is cancelled on every outcome: success, parse failure in the
					// catch, and network failure in onFailure.
					getWaitDialog().cancel();
					if (!ErrorCode.isError(null, t)) {
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							JSONObject jsonObject = JSON.parseObject(data);
							if (jsonObject.containsKey("adList")) {
								String adListString = jsonObject.getString("adList");
								if (!TextUtils.isEmpty(adListString)) {
									List<CompInfoVo> comlist = JSON.parseArray(adListString, CompInfoVo.class);
									if (comlist.size() > 0) {
										application.setCompVos(comlist);
										List<CompInfoVo> homeList = new ArrayList<CompInfoVo>();
										for (CompInfoVo compInfoVo : comlist) {
											// The type is compared directly, so an ad without
											// advertType throws, and the catch leaves the banners
											// as they were.
											if (compInfoVo.getAdvertType().equals("1")) {
												homeList.add(compInfoVo);
											}
										}

										if (homeList.size() > 0) {
											adapter_ad.addList(homeList);
											// The adapter is set again after its lists are
											// rebuilt, so the pager discards its old pages and
											// instantiates the new ones.
											vwpager_ad.setAdapter(adapter_ad);
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					getWaitDialog().cancel();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
			}

		});
	}

	/**
	 * Starts auto-advance only when there are at least two banners and no timer is already
	 * running, so repeated calls do not stack timers.
	 */
	public void Adscroll() {
		if (adapter_ad.getCount() > 1 && timer == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The Timer thread only schedules the work; the page change is posted to the
					// UI thread because the pager may only be touched there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int page = adapter_ad.getNextPage();
							// On wrap-around to 0, the pager first jumps without animation and
							// then selects 0 again with animation. With three banners, page 2 goes
							// straight to page 0 instead of scrolling back across page 1.
							if (page == 0) {
								vwpager_ad.setCurrentItem(page, false);
							}
							vwpager_ad.setCurrentItem(page, true);
						}
					});
				}

			};
			// The first advance comes DELAY (5000 ms) after starting, then one every 5000 ms.
			timer.scheduleAtFixedRate(timerTask, DELAY, DELAY);
		}
	}

	/**
	 * 获取当前的地区
	 * 
	 * @param lat
	 * @param lng
	 * @param city
	 */
	private void getGpsArea(String lat, String lng, String city) {
		// Maps coordinates to a server area. A closed area (isOpen "0") or a failure does nothing;
		// a different open area prompts the user, and the same area refreshes silently.
		BusinessApi api = new BusinessApi();
		api.GetLocationAction(this, lat, lng, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					if (!ErrorCode.isError(null, t)) {
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							GpsAreaVo gpsareavo = JSON.toJavaObject(JSON.parseObject(data), GpsAreaVo.class);
							if (gpsareavo != null) {
								gpsMapVo = gpsareavo.getLocation();
								// A missing location or isOpen of "0" ends the flow here, with no
								// dialog and no area change.
								if (gpsMapVo != null && !gpsMapVo.getIsOpen().equals("0")) {
									// 如果城市不相同
									if (!gpsMapVo.getAreaCode().equals(curMapVo.getAreaCode())) {
										String tipString = "您当前选择的城市为" + curMapVo.getAreaName() + ",是否切换至"
												+ gpsMapVo.getAreaName() + "?";
										// Choosing OK switches to gpsMapVo as it stands when the
										// button is pressed; Cancel keeps the current area, and
										// the dialog is not offered again in this polling cycle.
										new AlertDialog.Builder(HomeActivity.this).setMessage(tipString).setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												ChangeCity(gpsMapVo);
											}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();

									} else {
										// For the same area code, ChangeCity skips the ad reload
										// but still refreshes coordinates, title, list and
										// history.
										ChangeCity(gpsMapVo);
									}

								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "onSuccess failure");
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Logger.v("xdyLog.Show", "onFailure");
			}

		});
	}

	/**
	 * 切换城市
	 * 
	 * @param mapVo
	 */
	private void ChangeCity(MapVo mapVo) {
		// The comparison must happen before curMapVo is overwritten below; after that, both codes
		// would match and the ads would never reload.
		if (!mapVo.getAreaCode().equals(curMapVo.getAreaCode())) {
			// 恢复默认广告
			adapter_ad.addList(compVos_def);
			vwpager_ad.setAdapter(adapter_ad);
			application.setCompVos(null);
			// 获取广告
			getAdvert(mapVo.getAreaCode());
		}

		// curMapVo is changed field by field rather than replaced, so it keeps being the object
		// the application holds.
		curMapVo.setAreaName(mapVo.getAreaName());
		curMapVo.setAreaCode(mapVo.getAreaCode());
		curMapVo.setLat(mapVo.getLat());
		curMapVo.setLng(mapVo.getLng());
		application.setCurMapVo(curMapVo);
		setTitleLeftButton(mapVo.getAreaName(), R.drawable.home_down, 4);
		// The list is emptied at once so old items do not stay visible while getHotInfoList
		// fetches the new area's items.
		listAdapter.removeAll();
		getHotInfoList();
		// 更新历史地区
		HistoryAreaVo tempHistoryAreaVo = new HistoryAreaVo();
		tempHistoryAreaVo.setAreaCode(mapVo.getAreaCode());
		tempHistoryAreaVo.setAreaName(mapVo.getAreaName());
		tempHistoryAreaVo.setIsLast("1");
		tempHistoryAreaVo.setLat(mapVo.getLat());
		tempHistoryAreaVo.setLng(mapVo.getLng());
		FinalDb tempDb = FinalFactory.createFinalDb(this, userInfoVo);
		// All history rows are first cleared of the last-used flag, and the row saved below is the
		// only one written with islast "1".
		tempDb.execSql("update tb_historyareas set islast = '0' where islast = '1'");
		// The area code is passed as the id to delete, so a previous row for this area is removed
		// before the fresh one is saved.
		tempDb.deleteById(HistoryAreaVo.class, curMapVo.getAreaCode());
		tempDb.save(tempHistoryAreaVo);
	}

	/**
	 * 获取最新的热门数据
	 */
	private void getHotInfoList() {

		BusinessApi api = new BusinessApi();
		// Requests hot items near curMapVo's coordinates and area code, reading curMapVo when
		// called, so ChangeCity must update it first.
		api.GetInfoListAction(this, curMapVo.getLat(), curMapVo.getLng(), curMapVo.getAreaCode(), null, null, null, "desc", null, "0", "6", null, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				try {
					getWaitDialog().cancel();
					if (!ErrorCode.isError(null, t)) {
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							// The parsed result replaces baseInfoVos, and the adapter is cleared
							// before adding it, so a reply replaces the list instead of appending
							// to it.
							baseInfoVos = JSON.parseArray(data, BaseInfoVo.class);
							listAdapter.removeAll();
							listAdapter.addList(baseInfoVos);
							listAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					getWaitDialog().cancel();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
			}

		});
	}

	/**
	 * 登录请求网络
	 * 
	 * @param username
	 * @param password
	 */
	private void Login(final String username, String password) {

		// 自动登录请求
		LoginApi api = new LoginApi();
		// Sends the login with the given name and password. On success, it stores the new user in
		// the application, saves the account as last used with auto-login on, and broadcasts
		// ACTION_LOGIN_FINISH.
		api.LoginAction(this, username, password, "0", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					if (!ErrorCode.isError(null, t)) {
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							userInfoVo = JSON.toJavaObject(JSON.parseObject(data), UserInfoVo.class);
							// Phone and password are taken from loginName and loginPassword, not
							// from the parameters, so an XddLogin sub-account is saved under the
							// outer account's phone.
							userInfoVo.setPhone(loginName);
							// The user object keeps the Md5Util.encode form, while the saved
							// LoginUserVo below keeps loginPassword as it was loaded.
							userInfoVo.setPassword(Md5Util.encode(loginPassword));
							userInfoVo.setIsrememberpassword("1");
							userInfoVo.setXdd(isXdd);
							application.setUserInfoVo(userInfoVo);
							MobclickAgent.onProfileSignIn(username);

							LoginUserVo tempLoginUserVo = new LoginUserVo();
							tempLoginUserVo.setIslast("1");
							tempLoginUserVo.setIsrememberpassword("1");
							tempLoginUserVo.setPhone(loginName);
							tempLoginUserVo.setPassword(loginPassword);
							tempLoginUserVo.setXdd(isXdd);
							tempLoginUserVo.setIsauto("1");
							application.UpdateLoginUserVos(tempLoginUserVo);
							application.setIsgetxdd(false);
							application.setXddInfoVo(null);
							// This activity also receives the broadcast, and refreshUiReceiver
							// then reloads userInfoVo from the application.
							sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_FINISH"));

							Logger.v("xdyLog.Show", "自动登录成功");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);

			}

		});

	}

	/*
	 * 小带登陆
	 */
	private void XddLogin(String username, String password) {

		// Checks an Xdd account and picks what follows from the reply: status "4" opens SMS
		// verification, one account logs in directly, several open a chooser, and an empty list
		// does nothing.
		LoginApi api = new LoginApi();
		api.XddLoginAction(this, username, password, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("验证中..");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					getWaitDialog().cancel();
					// Unlike the other callbacks, this passes a context to ErrorCode, so errors
					// here may be shown to the user.
					if (!ErrorCode.isError(HomeActivity.this, t)) {
						String data = ErrorCode.getData(getBaseContext(), t);
						if (!TextUtils.isEmpty(data)) {
							getWaitDialog().setMessage("验证成功..");
							JSONObject obj = JSON.parseObject(data);
							String status = obj.getString("status");
							String uid = obj.getString("uid");
							String objList = obj.getString("userList");
							// 小带Vo集合
							userList = JSON.parseArray(objList, XddLoginUserVo.class);
							// The status check comes before the account count, so status "4" goes
							// to SMS verification even if accounts were returned.
							if (status.equals("4")) {
								// 提出填写验证码界面
								Intent intent = new Intent(HomeActivity.this, SmsActivityActivity.class);
								String username = loginName;
								intent.putExtra("username", username);
								intent.putExtra("uid", uid);
								startActivityForResult(intent, 1);
							} else if (userList.size() != 0) {
								if (userList.size() == 1) {
									// 如果只有一个登录账号，直接登陆
									Login(userList.get(0).getUserName(), userList.get(0).getPassword());
								} else {
									// 弹出选择登陆账号界面
									XddSheetDialog dialog = new XddSheetDialog(HomeActivity.this).builder().setTitle("请选择登陆账号").setCancelable(false).setCanceledOnTouchOutside(false);
									for (int i = 0; i < userList.size(); i++) {
										dialog.addSheetItem(userList.get(i).getUserName(), userList.get(i).getUserId(), XddSheetDialog.SheetItemColor.Black, new XddSheetDialog.OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												// The code subtracts one from which before indexing
												// userList, treating which as a 1-based item number.
												Login(userList.get(which - 1).getUserName(), userList.get(which - 1).getPassword());
											}
										});
									}
									dialog.show();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					getWaitDialog().cancel();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				// Only a network failure shows a toast; an error reply reaches the ErrorCode check
				// above instead.
				Toast.makeText(getBaseContext(), "未找到服务!", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 注册广播
	 */
	private void registerRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_FINISH");
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH");
		
		// Both actions only refresh userInfoVo. The receiver stays registered until onDestroy, so
		// it also updates while the screen is in the background.
		registerReceiver(refreshUiReceiver, filter);
	}

	/**
	 * 取消注册广播
	 */
	private void unregisterRecevier() {
		unregisterReceiver(refreshUiReceiver);
	}

	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 登录成功
			if ("intent.action.childrenpalace.ACTION_LOGIN_FINISH".equals(action)) {
				Logger.v("xdyLog.Login", "登录成功，刷新<首页>页面");
				// Both branches take the user from the application, which Login or the logout flow
				// has already updated before the broadcast.
				userInfoVo = application.getUserInfoVo();
			} else if ("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH".equals(action)) {
				Logger.v("xdyLog.Login", "注销成功，刷新<首页>页面");
				userInfoVo = application.getUserInfoVo();
			}
		}
	};

	// 小贴士跳转
	public class JavaScriptInterface {
		/**
		 * Kept from construction; AndroidResult starts activities through the outer activity
		 * instead.
		 */
		Context context;

		/**
		 * Instantiate the interface and set the context
		 */
		JavaScriptInterface(Context c) {
			context = c;
		}

		@JavascriptInterface
		public void AndroidResult(String resultString) {
			// Expects a JSON text with a non-empty "url" and opens it in MyWebView; empty text,
			// missing keys or unparsable JSON do nothing, since parse errors are caught.
			if (!TextUtils.isEmpty(resultString)) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(resultString);
					if (jsonObject.containsKey("url")) {
						String urlString = jsonObject.getString("url");
						if (!TextUtils.isEmpty(urlString)) {
							Intent intent = new Intent(HomeActivity.this, MyWebView.class);
							intent.putExtra("url", urlString);
							intent.putExtra("title", "小贴士");
							HomeActivity.this.startActivity(intent);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 针对ListView所使用的内部类
	 * 
	 */
	class MyAdapter extends ObjectBaseAdapter<BaseInfoVo> {
		/**
		 * 获取数据lists
		 */
		public List<BaseInfoVo> getLists() {
			// Exposes the base class's backing list, which addList appends into.
			return lists;
		}

		/**
		 * 重写方法，批量添加数据
		 */
		@Override
		public void addList(List<BaseInfoVo> lists) {
			// A null list is ignored. Otherwise items are appended, not replaced, and the view is
			// notified once for the whole batch.
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		/**
		 * 重写方法，添加单个数据
		 */
		@Override
		public void addObject(BaseInfoVo t) {
			// Unlike addList, this does not notify the list view; the caller must call
			// notifyDataSetChanged.
			this.lists.add(t);
		}

		/**
		 * 重写方法，获取数据
		 */
		@Override
		public BaseInfoVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder stored in its tag, and only a new row is
			// inflated and scanned for its views.
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.home_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			try {
				// Any exception while binding, such as an unparsable price, is caught, so the row
				// still returns showing whatever was set before the failure.
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;

		}

		/**
		 * Each field either sets text and shows its view or clears and hides it, so a recycled row
		 * never shows a value left over from another item.
		 */
		private void bindView(ViewHolder viewHolder, int position, View convertView) {
			final BaseInfoVo baseInfoVo = getItem(position);
			String tempString = baseInfoVo.getImgUrl();
			String typeString = baseInfoVo.getType();
			// The placeholder drawable depends on type; an empty or unknown type uses the generic
			// picture.
			if (TextUtils.isEmpty(typeString)) {
				finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_pic);
			} else if (typeString.equals("activity")) {
				finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_activity);

			} else if (typeString.equals("course")) {
				finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_course);
			} else if (typeString.equals("group")) {
				finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_group);
			} else if (typeString.equals("teacher")) {
				finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_teacher);
			} else if (typeString.equals("org")) {
				finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_org);
			} else {
				finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_pic);
			}
			tempString = baseInfoVo.getTitle();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.title.setText(tempString);
				viewHolder.title.setVisibility(View.VISIBLE);
			} else {
				viewHolder.title.setText("");
				viewHolder.title.setVisibility(View.GONE);
			}
			tempString = baseInfoVo.getType();
			// The sex icon is shown only for teachers: "1" shows the woman icon, "0" the man icon,
			// and anything else hides it.
			if (!TextUtils.isEmpty(tempString) && tempString.equals("teacher")) {
				tempString = baseInfoVo.getSex();

				if (TextUtils.isEmpty(tempString)) {
					viewHolder.titlesex.setVisibility(View.GONE);
				} else {

					if (tempString.equals("1")) {
						viewHolder.titlesex.setImageResource(R.drawable.sex_woman);
						viewHolder.titlesex.setVisibility(View.VISIBLE);
					} else if (tempString.equals("0")) {
						viewHolder.titlesex.setImageResource(R.drawable.sex_man);
						viewHolder.titlesex.setVisibility(View.VISIBLE);
					} else {
						viewHolder.titlesex.setVisibility(View.GONE);
					}
				}

			} else {
				viewHolder.titlesex.setVisibility(View.GONE);
			}

			tempString = baseInfoVo.getPrice();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.price.setVisibility(View.VISIBLE);
				// The price text must be numeric, or BigDecimal throws. It is rounded to two
				// places half-up only to test for zero: "0.004" becomes 0.00 and shows "免费", while
				// "0.005" becomes 0.01 and the original text "0.005" is shown.
				BigDecimal b = new BigDecimal(tempString);
				Float f = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				if (f > 0) {
					viewHolder.price.setText(tempString);
					viewHolder.pricetip.setVisibility(View.VISIBLE);
				} else {
					viewHolder.price.setText("免费");
					viewHolder.pricetip.setVisibility(View.GONE);
				}
			} else {
				viewHolder.price.setText("");
				viewHolder.price.setVisibility(View.GONE);
				viewHolder.pricetip.setVisibility(View.GONE);
			}

			tempString = baseInfoVo.getTips();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.tips.setText(tempString);
				viewHolder.tips.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tips.setText("");
				viewHolder.tips.setVisibility(View.GONE);
			}

			tempString = baseInfoVo.getSubTitle();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.subTitle.setText(tempString);
				viewHolder.subTitle.setVisibility(View.VISIBLE);
			} else {
				viewHolder.subTitle.setText("");
				viewHolder.subTitle.setVisibility(View.GONE);
			}
			tempString = baseInfoVo.getBrief();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.brief.setText(tempString);
				viewHolder.brief.setVisibility(View.VISIBLE);
			} else {
				viewHolder.brief.setText("");
				viewHolder.brief.setVisibility(View.GONE);
			}

			// A missing address or empty name hides the address view; otherwise tapping it opens
			// the map, but only when both latitude and longitude are non-empty, since both are
			// parsed to double.
			if (baseInfoVo.getAddress() != null) {
				tempString = baseInfoVo.getAddress().getName();
				if (!TextUtils.isEmpty(tempString)) {
					viewHolder.address.setText(tempString);
					viewHolder.address.setVisibility(View.VISIBLE);

					viewHolder.address.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(TextUtils.isEmpty(baseInfoVo.getAddress().getLat()) || TextUtils.isEmpty(baseInfoVo.getAddress().getLng())) return;
							Intent intent = new Intent(HomeActivity.this, BaiduMapActivity.class);
							intent.putExtra("latitude", Double.parseDouble(baseInfoVo.getAddress().getLat()));
							intent.putExtra("longitude", Double.parseDouble(baseInfoVo.getAddress().getLng()));
							intent.putExtra("address", baseInfoVo.getAddress().getName());
							HomeActivity.this.startActivity(intent);

						}
					});
				} else {
					viewHolder.address.setText("");
					viewHolder.address.setVisibility(View.GONE);
				}
			} else {
				viewHolder.address.setText("");
				viewHolder.address.setVisibility(View.GONE);
			}
			tempString = baseInfoVo.getDistance();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.distance.setText(tempString);
				viewHolder.distance.setVisibility(View.GONE);
			} else {
				viewHolder.distance.setText("");
				viewHolder.distance.setVisibility(View.GONE);
			}
			// Each type is checked in its own if, and the values are distinct, so at most one
			// target opens; an unknown or empty type does nothing.
			viewHolder.detaillayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty type matches none of the branches below.
					if (!TextUtils.isEmpty(baseInfoVo.getType()) && (baseInfoVo.getType().equals("org") || baseInfoVo.getType().equals("teacher"))) {
						Intent intent = new Intent(HomeActivity.this, PullToZoomScrollActivity.class);
						intent.putExtra("id", baseInfoVo.getGoodInfoId());
						intent.putExtra("type", baseInfoVo.getType());
						// For an org, its own goods id is sent as orgId; for a teacher, the item's
						// orgId is sent instead.
						if (baseInfoVo.getType().equals("org")) {
							intent.putExtra("orgId", baseInfoVo.getGoodInfoId());
						} else {
							intent.putExtra("orgId", baseInfoVo.getOrgId());
						}
						intent.putExtra("userId", getUserInfoVo().getUserId());
						HomeActivity.this.startActivity(intent);
					}
					// 活动
					if (!TextUtils.isEmpty(baseInfoVo.getType()) && baseInfoVo.getType().equals("activity")) {
						Intent intent = new Intent(HomeActivity.this, ActivityDetailsGroupActivity.class);
						intent.putExtra("id", baseInfoVo.getGoodInfoId());
						intent.putExtra("type", baseInfoVo.getType());
						HomeActivity.this.startActivity(intent);
					}
					// 课程
					if (!TextUtils.isEmpty(baseInfoVo.getType()) && baseInfoVo.getType().equals("course")) {
						Intent intent = new Intent(HomeActivity.this, BasicCourseActivitys.class);
						intent.putExtra("id", baseInfoVo.getGoodInfoId());
						intent.putExtra("type", baseInfoVo.getType());
						HomeActivity.this.startActivity(intent);
					}
					// 兴趣组
					if (!TextUtils.isEmpty(baseInfoVo.getType()) && baseInfoVo.getType().equals("group")) {
						Intent intent = new Intent(HomeActivity.this, InterestGroupActivity.class);
						intent.putExtra("id", baseInfoVo.getGoodInfoId());
						intent.putExtra("type", baseInfoVo.getType());
						intent.putExtra("price", baseInfoVo.getPrice());
						HomeActivity.this.startActivity(intent);
					}
				}
			});

		}
	}

	/**
	 * Holds the row's views so that findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	static class ViewHolder {
		public LinearLayout detaillayout;
		public ImageView imgUrl;
		public TextView title;
		public ImageView titlesex;
		public TextView price;
		public TextView pricetip;
		public TextView tips;
		public TextView subTitle;
		public TextView brief;
		public TextView address;
		public TextView distance;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.detaillayout = (LinearLayout) view.findViewById(R.id.detaillayout);
			viewHolder.imgUrl = (ImageView) view.findViewById(R.id.imgUrl);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.titlesex = (ImageView) view.findViewById(R.id.title_sex);
			viewHolder.price = (TextView) view.findViewById(R.id.price);
			viewHolder.pricetip = (TextView) view.findViewById(R.id.pricetip);
			viewHolder.tips = (TextView) view.findViewById(R.id.tips);
			viewHolder.subTitle = (TextView) view.findViewById(R.id.subTitle);
			viewHolder.brief = (TextView) view.findViewById(R.id.brief);
			viewHolder.address = (TextView) view.findViewById(R.id.address);
			viewHolder.distance = (TextView) view.findViewById(R.id.distance);
			return viewHolder;
		}

	}

	/**
	 * 轮播广告
	 * 
	 */
	public class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		/**
		 * Banner pages, indicator dots and banner data are three parallel lists with equal size,
		 * where each index refers to the same banner.
		 */
		private List<ImageView> vwpager_content_vws = new ArrayList<ImageView>();

		private List<ImageView> stubVws = new ArrayList<ImageView>();

		private List<CompInfoVo> compVos = new ArrayList<CompInfoVo>();

		/**
		 * Index of the page whose dot is yellow; getNextPage counts from it.
		 */
		private int curPage;

		private final int padding = getResources().getDimensionPixelSize(R.dimen.circle_padding);

		/**
		 * Copies the given entries into the adapter's own lists, so the caller's list such as
		 * compVos_def is not kept. Every call first clears all three lists and the dot row.
		 */
		public void addList(List<CompInfoVo> icompVos) {

			vwpager_content_vws.clear();
			stubVws.clear();
			compVos.clear();
			lnrlyt_sub.removeAllViews();

			// Null or empty input leaves zero pages and no dots, and Adscroll will not start for
			// that.
			if (icompVos == null || icompVos.isEmpty())
				return;

			for (CompInfoVo compVo : icompVos) {
				ImageView v = new ImageView(HomeActivity.this);
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				vwpager_content_vws.add(v);

				v = new ImageView(HomeActivity.this);
				v.setImageResource(R.drawable.circle_white);
				v.setPadding(padding, 0, padding, 20);
				stubVws.add(v);
				lnrlyt_sub.addView(v);
				compVos.add(compVo);
			}

			// The list is known to be non-empty here, so the first dot can be marked yellow and
			// the index reset to 0.
			stubVws.get(0).setImageResource(R.drawable.circle_yellow);
			curPage = 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its ImageView, which instantiateItem returns, so identity is the
			// match.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return vwpager_content_vws.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The bounds check covers a pager destroying a position from before addList shrank the
			// lists.
			if (position < vwpager_content_vws.size()) {
				ImageView v = vwpager_content_vws.get(position);
				((ViewPager) container).removeView(v);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pager = (ViewPager) container;
			ImageView v = vwpager_content_vws.get(position);
			final CompInfoVo compInfoVo = compVos.get(position);
			String val1 = compInfoVo.getImgUrl();
			// Built-in banners have no image URL and use their drawable resource; server banners
			// load from the URL.
			if (TextUtils.isEmpty(val1)) {
				v.setImageResource(compInfoVo.getResId());
			} else {
				finalBitmap.display(v, val1);
			}

			// The page's view is kept in vwpager_content_vws and reused, so adding it again
			// depends on destroyItem having removed it first.
			pager.addView(v);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String type = compInfoVo.getType();
					String url = compInfoVo.getUrl();
					Logger.v("xdyLog.Show", "type：" + type + " url:" + url);
					if (!TextUtils.isEmpty(url)) {
						// For a non-empty url: type empty or "0" opens it as a web page, while
						// type "1" reads url as JSON and opens the activity named by goodsInfoId.
						// Other types do nothing.
						if (TextUtils.isEmpty(type) || type.equals("0")) {
							Intent intent = new Intent(HomeActivity.this, MyWebView.class);
							intent.putExtra("url", url);
							intent.putExtra("title", compInfoVo.getMsgTopic());
							startActivity(intent);
						} else if (type.equals("1")) {
							JSONObject jsonObject = JSON.parseObject(url);
							if (jsonObject.containsKey("goodsInfoId")) {
								String id = jsonObject.getString("goodsInfoId");
								if (!TextUtils.isEmpty(id)) {
									Intent intent = new Intent(HomeActivity.this, ActivityDetailsGroupActivity.class);
									intent.putExtra("id", id);
									intent.putExtra("type", "activity");
									startActivity(intent);
								}
							}
						}
					}
				}
			});

			return vwpager_content_vws.get(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The old page's dot turns white before curPage moves, so exactly one dot stays
			// yellow.
			stubVws.get(curPage).setImageResource(R.drawable.circle_white);
			curPage = position;
			stubVws.get(curPage).setImageResource(R.drawable.circle_yellow);
		}

		public int getNextPage() {
			// Wraps to the first page: with 3 pages, curPage 2 gives (2 + 1) % 3 = 0. Adscroll
			// only schedules this when there are at least two pages, so getCount is never 0 here.
			return (curPage + 1) % getCount();
		}

	}

	/**
	 * 定位或是启动状态转换状态
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Polls once a second while the state is "1" and a connection exists; no connection
			// sets "0", and getLocation setting "2" ends the loop at the next run.
			if ("1".equals(isRunning)) {
				// 判断网络是否可用
				if (NetworkUtils.haveInternet(HomeActivity.this)) {
					getLocation();
					// The repeat is posted after getLocation, so a getLocation that sets "2" still
					// has this one extra run, which then stops.
					handler.postDelayed(runnable, 1 * 1000);
				} else {
					isRunning = "0";
					handler.removeCallbacks(runnable);
				}

			} else {

				// removeCallbacks only drops pending posts; polling actually stops because this
				// branch posts nothing new.
				handler.removeCallbacks(runnable);
			}

		}

	};

	/**
	 * A guest (user id "0") triggers a logout broadcast and the login screen with tag "2", and the
	 * method returns false so the caller skips its action.
	 */
	private Boolean isLogin(){
		if (userInfoVo.getUserId().equals("0")) {
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(HomeActivity.this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			return false;
		}
		return true;
	}

}
