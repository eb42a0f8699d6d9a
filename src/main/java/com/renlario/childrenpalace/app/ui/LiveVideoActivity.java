/*
 * Plays a live broadcast through the Player library, with a header overlay over the video for
 * chat, likes and the audience count, and a lower pane that shows a document fragment or a chat
 * fragment. onCreate installs the header, zoom and content views, binds them, loads room and user
 * data, joins the broadcast and then wires the listeners, in that order. Player callbacks and chat
 * events become messages on mHandler, which updates the views on the main thread. A
 * self-rescheduling heartbeat polls the server each second for the like total and plays a burst of
 * animations for new likes. The button, a double-tap or Back toggles the screen orientation, and
 * sensor listeners release the orientation lock.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnChatListener;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.view.ChatEditText;
import com.gensee.view.GSVideoView;
import com.gensee.view.MyTextViewEx;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.ui.ChatFragment.getListValue;
import com.renlario.childrenpalace.app.ui.GridViewAvatarAdapter.SelectAvatarInterface;
import com.renlario.childrenpalace.app.vo.HeartBreakVo;
import com.renlario.childrenpalace.app.vo.LiveVideoCountVo;
import com.renlario.childrenpalace.app.vo.RoomInitVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.ChatResource;
import com.renlario.childrenpalace.app.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Implements the player, gesture, avatar-pick and chat-list callback interfaces itself, so this
 * activity receives the events of all four.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class LiveVideoActivity extends ShareBaseActivity implements OnPlayListener,
		OnGestureListener ,SelectAvatarInterface,getListValue{
	private static final String TAG = "LiveVideoActivity";
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioGroup rg;
	private ImageView loadPhoto;
	private CircleImageView iv_user_head;
	private TextView live_video_username;
	private ImageView live_video_close;
	private LinearLayout no_start_flag;
	private ImageView change_btn;
	private Intent serviceIntent;
	private GSVideoView mGSViedoView;
	private PullToZoomScrollViewEx scrollView;
	private TextView fab;
	private Player mPlayer;
	private RoomInitVo roomInitVo;
	private TextView live_video_time;
	private TextView audience_num;
	private TextView share_btn;
	private RelativeLayout layout_view;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	/**
	 * Built during field initialisation with this activity as its listener. dispatchTouchEvent and
	 * two view touch listeners feed it events, so onFling can toggle bottom_layout.
	 */
	private GestureDetector detector= new GestureDetector((OnGestureListener) this);
	private ChatEditText sendtext;
	private LiveVideoCountVo countVo;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private HeartBreakVo heartBreakVo;
	private BusinessApi api;
	private int FLING_MIN_DISTANCE =300;
	private RelativeLayout bottom_layout;
	private SharePopupWindow menuWindow;
	private FinalBitmap finalBitmap;
	private ImageView live_end_img;
	private TextView live_end_name;
	private TextView live_end_duration;
	private TextView live_end_audience;
	private TextView live_end_praise;
	/**
	 * Counts taps on the video view within the current double-tap window. It is reset when a tap
	 * arrives more than 500 ms after firstClick.
	 */
	private int count;
	private ImageView end_video_close;
	/**
	 * Time of the first tap in the current window. It is zero until the first tap, which keeps the
	 * reset check from firing on that tap.
	 */
	private long firstClick;
	private long lastClick;
	private MeipaiLayout meipaiLayout;
	private ListView msg_listview;
	/**
	 * Public chat messages received so far. Each new ChatFragment is handed this list, and
	 * UPDATE_LIST_PUBLIC and getList append to it.
	 */
	private List<MessageInfo> msglist = new ArrayList<MessageInfo>();
	private MyAdapter adapter;
	/**
	 * Set from the last configuration delivered to onConfigurationChanged. It is consulted when
	 * the requested orientation is SENSOR, because that lock value does not tell which way the
	 * screen is.
	 */
	private boolean isportrait = true;
	private LinearLayout content_view;
	/**
	 * Like total shown on fab. The first heartbeat seeds it, and each tap and each heartbeat
	 * increase raises it.
	 */
	private int localCount;
	/**
	 * Portrait content pane, inflated once in loadViewForCode and kept so CONFIG_CHANGE_PORTRAIT
	 * can put it back after landscape swaps it out.
	 */
	private View contentView;
	private GridView mGridView;
	private GridViewAvatarAdapter mGridViewAvatarAdapter;
	private ImageView emoji;
	private TextView send_btn;
	private OrientationEventListener mPortOrientationListener;
	private OrientationEventListener mLandOrientationListener;
	/**
	 * Stays false until the first heartbeat response with data arrives; that response only seeds
	 * localCount and plays no animation.
	 */
	private boolean isNotFirst;
	private int secondCount;
	/**
	 * Increase of the server like total over localCount from the latest heartbeat. runnable1 uses
	 * it as the number of animations per second.
	 */
	private int changeCount;
	/**
	 * Set once VIEDO_END has shown the end summary, so a later JOIN_TOO_EARLY does not show the
	 * not-started flag.
	 */
	private boolean isEnd;
	
	/**
	 * initInitParam reassigns this on both branches before passing it to the join.
	 */
	private ServiceType serviceType = ServiceType.ST_CASTLINE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display awake while the stream plays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.live_video_layout);
		super.baseInit();
		// The order matters. loadViewForCode installs the views that bindView searches, initData
		// needs those bound views and creates mPlayer, and addLisener registers on mPlayer and on
		// the views bound earlier.
		loadViewForCode();
		bindView();
		initData();
		registerRecevier();
		addLisener();
		
	}
	public void bindView() {
		// Most views are found inside the scroll view's header or zoom view, and the radio group
		// and content pane inside its pull root view, because loadViewForCode inflated them
		// separately.
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		msg_listview=(ListView) scrollView.getHeaderView().findViewById(R.id.msg_listview);
		mGSViedoView = (GSVideoView) scrollView.getZoomView().findViewById(R.id.imvideoview);
		loadPhoto=(ImageView)scrollView.getZoomView().findViewById(R.id.iv_zoom);
		iv_user_head = (CircleImageView)scrollView.getHeaderView().findViewById(R.id.iv_user_head);
		live_video_username = (TextView)scrollView.getHeaderView().findViewById(R.id.live_video_username);
		live_video_time= (TextView)scrollView.getHeaderView().findViewById(R.id.live_video_time);
		sendtext=(ChatEditText) scrollView.getHeaderView().findViewById(R.id.sendtext);
		live_video_close = (ImageView)scrollView.getHeaderView().findViewById(R.id.live_video_close);
		bottom_layout = (RelativeLayout) scrollView.getHeaderView().findViewById(R.id.bottom_layout);
		audience_num=(TextView) scrollView.getHeaderView().findViewById(R.id.audience_num);
		share_btn=(TextView) scrollView.getHeaderView().findViewById(R.id.share_btn);
		meipaiLayout=(MeipaiLayout) scrollView.getHeaderView().findViewById(R.id.meippailayout);
		no_start_flag=(LinearLayout) scrollView.getZoomView().findViewById(R.id.no_start_flag);
		fab=(TextView) scrollView.getHeaderView().findViewById(R.id.fab);
		mGridView = (GridView)scrollView.getHeaderView().findViewById(R.id.chat_grid_view);
		emoji = (ImageView)scrollView.getHeaderView().findViewById(R.id.emoji);
		send_btn = (TextView)scrollView.getHeaderView().findViewById(R.id.send_btn);
		layout_view = (RelativeLayout) scrollView.getHeaderView().findViewById(R.id.layout_view);
		rg = (RadioGroup)scrollView.getPullRootView().findViewById(R.id.rg);
		rb1 = (RadioButton)scrollView.getPullRootView().findViewById(R.id.rb1);
		rb2 = (RadioButton)scrollView.getPullRootView().findViewById(R.id.rb2);
		content_view = (LinearLayout) scrollView.getPullRootView().findViewById(R.id.content_view);
		change_btn=(ImageView)scrollView.getHeaderView().findViewById(R.id.change_btn);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 	
		int width = getResources().getDisplayMetrics().widthPixels;
 		int height = getResources().getDisplayMetrics().heightPixels;
		
		// Sizes the header to a 16:9 box across the screen width. For a width of 1080 pixels, 9 *
		// 67.5 gives 607 after the cast.
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(width, (int)(9.0F * (width / 16.0F)));
		scrollView.setHeaderLayoutParams(headerParams);
		ViewGroup.LayoutParams lp = content_view.getLayoutParams();
		// Sets the content pane's height to the rest of the screen below a 16:9 header, using
		// integer division. A width of 1080 gives 1080/16 = 67 and 67*9 = 603, so a height of 1920
		// leaves 1920 - 603 - 3 = 1314.
		lp.height = height - (width/16)*9 - 3;
	}

	public void initData() {
		// Matches the overlay to the starting orientation: landscape shows layout_view and hides
		// change_btn, and portrait does the reverse. Any other value leaves both as inflated.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			layout_view.setVisibility(View.VISIBLE);
			change_btn.setVisibility(View.GONE);
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			layout_view.setVisibility(View.GONE);
			change_btn.setVisibility(View.VISIBLE);
		}
		
		scrollView.setParallax(false);
		scrollView.setHideHeader(false);
		scrollView.setZoomEnabled(false);
		
		api=new BusinessApi();
		application=(PeibanApplication)getApplication();
		userInfoVo=application.getUserInfoVo();
		finalBitmap=FinalFactory.createFinalAlbumBitmap(this);
		// The caller must put a RoomInitVo under the "roomInitVo" extra, since every later step
		// reads its fields. getImgUrl must hold at least one entry for the get(0) calls.
		roomInitVo=(RoomInitVo) getIntent().getSerializableExtra("roomInitVo");
		ChatResource.initChatResource(this);
		// Runs the first heartbeat at once. The runnable then reschedules itself every second on
		// mHandler until its callbacks are removed.
		runnable.run();
		startLogService();
		// mPlayer must exist before setDefaultFragment, which hands it to DocumentsFragment, and
		// before addLisener sets its chat listener.
		mPlayer = new Player(); 
		mPlayer.videoSet(true);
		mGSViedoView.setRenderMode(GSVideoView.RenderMode.RM_FILL_CENTER_CROP);
		mPlayer.setGSVideoView(mGSViedoView);
		rb1.setSelected(true);
		setDefaultFragment();
		finalBitmap.displayEx(iv_user_head, roomInitVo.getImgUrl().get(0), R.drawable.df_live_circle);
		live_video_username.setText(roomInitVo.getName());
		adapter = new MyAdapter();
		msg_listview.setAdapter(adapter);
		mGridViewAvatarAdapter = new GridViewAvatarAdapter(mGridView.getContext(),this);
		mGridView.setAdapter(mGridViewAvatarAdapter);
		// The join starts last, after the video view has been attached to mPlayer.
		initInitParam();
	}
	/**
	 * Fetches the final stats of the ended broadcast and fills the end-summary views. Those views
	 * are bound only in the VIEDO_END branch, so this must run after that branch.
	 */
	public void getCount() {
		api.getCountByLivingIdAction(this, userInfoVo.getUserId(), roomInitVo.getLivingid(), new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Returns early when ErrorCode.isError reports the reply as an error.
				if (ErrorCode.isError(LiveVideoActivity.this, t)) {
					return;
				}
				String data = ErrorCode.getData(null, t);
				if (!TextUtils.isEmpty(data)) {
					countVo = JSON.parseObject(data, LiveVideoCountVo.class);
					// timeCount is parsed as whole seconds and formatted by secToTime.
					String result =secToTime(Integer.parseInt(countVo.getTimeCount()));
					if(!TextUtils.isEmpty(result))
					{
						live_end_duration.setText(result);
					}
					else 
					{
						live_end_duration.setText("00:00:00");
					}
					// An empty count is shown as 0 rather than left blank.
					if(!TextUtils.isEmpty(countVo.getLookCount()))
					{
						live_end_audience.setText(countVo.getLookCount());
					}
					else 
					{
						live_end_audience.setText("0");
					}
					if(!TextUtils.isEmpty(countVo.getPraiseCount()))
					{
						live_end_praise.setText(countVo.getPraiseCount());
					}
					else 
					{
						live_end_praise.setText("0");
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	/**
	 * Formats seconds as HH:MM:SS. For example, 125 gives minute 2 and second 5, so "00:02:05".
	 * 3725 gives minute 62, which becomes hour 1 and minute 2, with second 3725 - 3600 - 120 = 5,
	 * so "01:02:05".
	 */
	public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero and negative inputs both give all zeros.
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // Hours are capped at two digits: 360000 seconds gives hour 100, so the 99:59:59
                // ceiling is returned.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }
    /**
     * Pads 0 through 9 with a leading zero, so 7 gives "07". Values of 10 and up, and negative
     * values, are printed as they are.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
	/**
	 * Heartbeat poll for the server's like total, which drives the number on fab and the like
	 * animation. runnable calls it every second.
	 */
	public void getRealTimeData() {
		api.heartBreakAction(this, userInfoVo.getUserId(), roomInitVo.getLivingid(), new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(LiveVideoActivity.this, t)) {
					return;
				}
				String data = ErrorCode.getData(null, t);
				if (!TextUtils.isEmpty(data)) {
					heartBreakVo = JSON.parseObject(data, HeartBreakVo.class);
					// Parses the total into secondCount. The first response only seeds localCount;
					// later responses animate the difference.
					secondCount=Integer.parseInt(heartBreakVo.getAppreciateNum());
					if(isNotFirst)
					{
						// Example: localCount 10 and a server total of 13 give changeCount 3, so
						// fab shows 13 and runnable1 plays three animations spaced 333 ms apart. A
						// total at or below localCount changes nothing, so a tap counted locally
						// before the server catches up is not undone.
						changeCount=secondCount-localCount;
						if(changeCount>0)
						{
							localCount=secondCount;
							fab.setText(heartBreakVo.getAppreciateNum());
							runnable1.run();
						}
					}
					else
					{
						localCount=Integer.parseInt(heartBreakVo.getAppreciateNum());
						fab.setText(heartBreakVo.getAppreciateNum());
					}
					isNotFirst=true;
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	/**
	 * Gives loadDialog a one-image background list before the inherited first-load handling runs.
	 */
	@Override
	public void onFirstLoad() {
		List<Integer>res=new ArrayList<Integer>();
		res.add(R.drawable.first_living);
		loadDialog.setBackgroud(res);
		super.onFirstLoad();
	}
	/**
	 * Builds the join parameters from the room's domain, live id and attendee token plus the
	 * user's nickname. The login account and password are sent as empty strings.
	 */
	public void initInitParam() {
		String domain = roomInitVo.getDomin();
		String liveId = roomInitVo.getLivingid();
		String userName = "";
		String password = "";
		String joinPwd = roomInitVo.getAttendeetoken();
		String nickName = userInfoVo.getNickName();
		InitParam initParam = new InitParam();
		initParam.setDomain(domain);
		initParam.setLiveId(liveId);
		initParam.setLoginAccount(userName);
		initParam.setLoginPwd(password);
		initParam.setNickName(nickName);
		initParam.setJoinPwd(joinPwd);
		// Only a type of exactly "webcast" selects ST_CASTLINE. A null, empty or any other type
		// joins as ST_TRAINING.
		if(!TextUtils.isEmpty(roomInitVo.getType())&&roomInitVo.getType().equals("webcast"))
		{
			serviceType=ServiceType.ST_CASTLINE;
		}
		else
		{
			serviceType=ServiceType.ST_TRAINING;
		}
		initParam.setServiceType(serviceType);

		initPlayer(initParam);
	}
	/**
	 * Passes this activity as the listener, so results arrive in onJoin, onErr, onLeave and the
	 * other OnPlayListener methods below.
	 */
	public void initPlayer(InitParam p) {
		mPlayer.join(getApplicationContext(), p, this);
	}
	/**
	 * Starts LogCatService and keeps the intent, so stopLogService can stop the same service in
	 * onDestroy.
	 */
	private void startLogService(){		
		serviceIntent = new Intent(LiveVideoActivity.this, LogCatService.class);
		startService(serviceIntent);		
	}
	private void stopLogService(){	
		// The null check covers a destroy that happens before startLogService ran.
		if (serviceIntent != null){
			stopService(serviceIntent);
		}
	}
	/**
	 * Feeds every touch to the gesture detector before normal dispatch, so a fling is seen even
	 * when a child view consumes the events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * The other gesture callbacks do nothing and report their events as unhandled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	/**
	 * A horizontal fling longer than a third of the screen width toggles bottom_layout:
	 * right-to-left shows it, left-to-right hides it. On a 1080-pixel width the threshold is 360
	 * pixels. Returning false leaves the events unconsumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		int width = getResources().getDisplayMetrics().widthPixels;
		if (e1.getX()-e2.getX()>width/3 ) {
			bottom_layout.setVisibility(View.VISIBLE);
		}
		else if(e2.getX()-e1.getX()>width/3){
			bottom_layout.setVisibility(View.GONE);
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * when user select one avatar.
	 * @param sAvatar
	 * @param resId
	 */
	@Override
	public void selectAvatar(String sAvatar, Drawable resId) {
		sendtext.insertAvatar(sAvatar, 0);
	}
	/**
	 * Back leaves full screen first: a landscape lock returns to portrait, a portrait lock stops
	 * both runnables and finishes, and SENSOR decides by isportrait. Back is always consumed, even
	 * for requested orientations that no case lists.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			
			int orientation = getRequestedOrientation(); 
			switch (orientation)
			{
			// The raw values 6 and 7 share the landscape and portrait branches with the named
			// constants.
			case 6: 
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				goSmall();
				flag = true;
				break;
			case 7: 
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				// Removes the pending heartbeat and animation callbacks before finishing, so they
				// stop posting to mHandler.
				mHandler.removeCallbacks(runnable);
				mHandler.removeCallbacks(runnable1);
				finish();
				flag = true;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
				if(isportrait)
				{
					mHandler.removeCallbacks(runnable);
					mHandler.removeCallbacks(runnable1);
					finish();
				}
				else
				{
					goSmall();
				}
				flag = true;
				break;
			default: 
				flag = true;
				break;
			}
		}
		else 
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Listens for the logout-finished broadcast. unregisterRecevier undoes this in onDestroy.
	 */
	private void registerRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH");
		registerReceiver(refreshUiReceiver, filter);
	}
	private void unregisterRecevier() {
		unregisterReceiver(refreshUiReceiver);
	}
	public void addLisener()
	{
		// Both orientation listeners start disabled, and onConfigurationChanged enables the one
		// that matches the new orientation. After goFullScreen locks landscape, this listener
		// waits until the device is physically within 10 degrees of 90 or 270, then hands control
		// back to the sensor.
		mLandOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
		{
			@Override
			public void onOrientationChanged(int i)
			{
				if ((i<100 && i>80) || (i<280 && i>260))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		};
		mLandOrientationListener.disable();	
		mPortOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
		{
			@Override
			public void onOrientationChanged(int i)
			{
				// Portrait counts as within 10 degrees of 0, 360 or 180.
				if (i<10 || i>350 || (i<190 && i>170))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		};
		mPortOrientationListener.disable();
		// Toggles between the landscape and portrait locks. Under SENSOR it goes by isportrait;
		// any other requested orientation is ignored.
		change_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int orientation = getRequestedOrientation(); 
				switch (orientation)
				{
				case 7: 
				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					goFullScreen();
					break;
				case 6: 
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					goSmall();
					break;
				case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
					if (isportrait) {
						goFullScreen();
					} else {
						goSmall();
					}
					break;
				default: 
					break;
				}
			}
		});
		// Detects a double tap on the video from ACTION_DOWN times and toggles full screen the
		// same way change_btn does. Trace: a tap at 0 ms sets count to 1 and records firstClick; a
		// tap at 300 ms makes count 2 and, being under 500 ms later, toggles. A second tap at 600
		// ms would instead reset count and open a new window.
		mGSViedoView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){ 
				case MotionEvent.ACTION_DOWN : 
					//双击后超过500ms不算双击 
					if(firstClick!= 0&&System.currentTimeMillis()-firstClick > 500) { 
							count = 0; 
					} 
					count++; 
					// count is not reset after a toggle, so a third tap inside the same 500 ms
					// window does nothing.
					if(count == 1){ 
						firstClick = System.currentTimeMillis(); 
					} else if(count == 2){ 
						lastClick = System.currentTimeMillis(); 
							//两次点击小于500ms 也就是连续点击 
						if(lastClick -  firstClick < 500){ 
							int orientation = getRequestedOrientation(); 
							switch (orientation)
							{
							case 7: 
							case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
								goFullScreen();
								break;
							case 6: 
							case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
								goSmall();
								break;
							case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
								if(isportrait)
								{
									goFullScreen();
								}
								else
								{
									goSmall();
								}
								break;
							default: 
								break;
							}
						} 
					} 
					break; 
					default: 
						break; 
			    	} 
				// Returning false lets the touch continue to the view's own handling.
				return false;
			}
		});
		// Each check builds a new fragment and replaces the one in content_fragment. The chat
		// fragment gets the shared player, msglist and user, and it is tagged "chat" so the
		// UPDATE_LIST_ME branch can find it.
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transactions = fm.beginTransaction();
				switch (checkedId) {
				case R.id.rb1:
					rb1.setSelected(true);
					rb2.setSelected(false);
					DocumentsFragment fragment = new DocumentsFragment(mPlayer);
					transactions.replace(R.id.content_fragment, fragment);
					break;
				case R.id.rb2:
					rb2.setSelected(true);
					rb1.setSelected(false);
					ChatFragment chatFragment = new ChatFragment(mPlayer,msglist,userInfoVo);
					transactions.replace(R.id.content_fragment, chatFragment,"chat");
					break;
				default:
					break;
				}
				transactions.commit();
			}
		});
		// Toggles the emoji grid and hides the keyboard when the grid opens. The adapter is
		// created again only if it is null; otherwise it is just refreshed.
		emoji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGridView.getVisibility() == View.GONE) {
					mGridView.setVisibility(View.VISIBLE);
					hideSoftKeyboard();
				}
				else if (mGridView.getVisibility() == View.VISIBLE) {
					mGridView.setVisibility(View.GONE);
				}
				if (mGridViewAvatarAdapter == null) {
					mGridViewAvatarAdapter = new GridViewAvatarAdapter(mGridView.getContext(),LiveVideoActivity.this);
					mGridView.setAdapter(mGridViewAvatarAdapter);				
				}else{
					mGridViewAvatarAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// A like is shown at once, before the server call: one animation plays and localCount goes
		// up by one. The next heartbeat animates only if the server total exceeds localCount, so
		// the tap is not replayed once the server has counted it. A failed call shows a toast but
		// leaves the local count raised.
		fab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkNetWork())
				{
					meipaiLayout.addImageView();
					localCount+=1;
					fab.setText(String.valueOf(localCount));
					api.applauseAction(LiveVideoActivity.this, userInfoVo.getUserId(), roomInitVo.getLivingid(), new ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (ErrorCode.isError(LiveVideoActivity.this, t)) {
								return;
							}
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							showToast("点赞失败,请稍后再试");
						}
					});
				}
			}
		});
		
		share_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the share popup with the room's name, share link, first image and ids. The
				// 4 and "0" are passed through to SharePopupWindow as they stand.
				menuWindow = new SharePopupWindow(LiveVideoActivity.this,4,roomInitVo.getName(),roomInitVo.getShareUrl(),null,roomInitVo.getImgUrl().get(0), roomInitVo.getShareUrl(),null,"0",roomInitVo.getLivingid(),userInfoVo.getUserId());
				menuWindow.showAtLocation(LiveVideoActivity.this.findViewById(R.id.share_btn),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// loadPhoto consumes its touches after feeding them to the detector, while msg_listview
		// returns false so the list keeps scrolling.
		loadPhoto.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});
		msg_listview.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		// In portrait the close icon finishes the activity; in landscape it returns to portrait
		// first. SENSOR and any unlisted orientation fall through to the isportrait check.
		live_video_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int orientation = getRequestedOrientation(); 
				switch (orientation)
				{
				case 7: 
				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					finish();
					break;
				case 6: 
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					goSmall();
					break;
				case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
				default: 
					if(isportrait)
					{
						finish();
					}
					else
					{
						goSmall();
					}
					break;
				}
			}
		});
		// Only public chat is handled; the other chat callbacks are left empty.
		mPlayer.setOnChatListener(new OnChatListener() {
			
			@Override
			public void onRoomMute(boolean isMute) {
				
			}
			@Override
			public void onReconnection() {
				
			}
			@Override
			public void onPublish(boolean isPublish) {
				
			}
			@Override
			public void onMute(boolean isMute) {
				
			}
			@Override
			public void onChatWithPublic(final long time ,final String fromId, final int fromRole,final String text,final String richText, final int msgType) {
				Log.e(TAG, "发送者："+fromId+"  内容："+text+"  富文本内容："+richText);
				// The rich text becomes the message content, and fromId becomes the sender label
				// shown in the overlay.
				MessageInfo info = new MessageInfo();
				info.setContent(richText);
				info.setFromId(fromId);
				
				// The message is posted to mHandler instead of touching the adapter here. mHandler
				// was created along with the activity on the main thread, so the list changes
				// happen there.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				message.setData(bundle);
				message.what=HANDlER.UPDATE_LIST_PUBLIC;
				mHandler.sendMessage(message);
			}
			@Override
			public void onChatWithPerson(long time, String fromId, int fromRole,
					String text, String richText, int msgType) {
				
			}
		});
		// Checks connectivity and non-empty text, then sends both the chat text and the rich text
		// to the room. It then echoes the message locally under the user's nickname through
		// UPDATE_LIST_ME.
		send_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.haveInternet(LiveVideoActivity.this)) {
					showToast(getResources().getString(R.string.toast_network));
					return;
				}
				if(TextUtils.isEmpty(sendtext.getText().toString())){
					showToast("评论不能为空");
				}else{
				mPlayer.chatToPublic(sendtext.getChatText(), sendtext.getRichText(), null);
				MessageInfo info = new MessageInfo();
				info.setContent(sendtext.getRichText());
				info.setFromId(userInfoVo.getNickName());
				// The input is cleared only after both chat forms have been read from it.
				sendtext.setText("");
				hideSoftKeyboard();
				mGridView.setVisibility(View.GONE);
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				message.setData(bundle);
				message.what=HANDlER.UPDATE_LIST_ME;
				mHandler.sendMessage(message);
				}
			}
		});
		// Uses the same send path for the keyboard's send action, except that the keyboard is not
		// hidden. Returning false also leaves the action to the default handling.
		sendtext.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (!NetworkUtils.haveInternet(LiveVideoActivity.this)) {
						showToast(getResources().getString(R.string.toast_network));
						return false;
					}
					if(TextUtils.isEmpty(sendtext.getText().toString())){
						showToast("评论不能为空");
					} else {
				mPlayer.chatToPublic(sendtext.getChatText(), sendtext.getRichText(), null);
				MessageInfo info = new MessageInfo();
				info.setContent(sendtext.getRichText());
				info.setFromId(userInfoVo.getNickName());
				sendtext.setText("");
				mGridView.setVisibility(View.GONE);
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				message.setData(bundle);
				message.what=HANDlER.UPDATE_LIST_ME;
				mHandler.sendMessage(message);
					}
				}
				return false;
			}
		});

	}
	/**
	 * Shows the documents tab at start, matching rb1 being selected in initData. Later switches go
	 * through the radio group listener.
	 */
	private void setDefaultFragment() {
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
		DocumentsFragment fragment = new DocumentsFragment(mPlayer);
		transaction.replace(R.id.content_fragment, fragment);
		transaction.commit();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the activity directly, with no orientation handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inflates the header, zoom and portrait content views and installs them in the scroll view.
	 * bindView can find its views only after this has run.
	 */
	private void loadViewForCode() {
		// load ui
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(this).inflate(R.layout.live_video_head_view, null, false);
		View zoomView = LayoutInflater.from(this).inflate(R.layout.live_video_zoom_view, null, false);
		contentView = LayoutInflater.from(this).inflate(R.layout.live_video_portrait_zoom_view, null, false);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
	}

	@Override
	public void onAudioLevel(int level) {
	}
	@Override
	public void onCaching(boolean isCaching) {
	}
	@Override
	public void onDocSwitch(int docType, String docName) {
	}
	/**
	 * Maps the join error codes to messages, and an unknown code shows the raw number. toastMsg
	 * then posts the message on the UI thread.
	 */
	@Override
	public void onErr(int errCode) {
		String msg = null;
		switch(errCode){
			case 0:
				msg = "编号不存在";
				break;
			case 4:
				msg = "口令错误";
				break;
			case 5:
				msg = "站点登录帐号或登录密码错误";
				break;
			case -100:
				msg = "域名domain不正确";
				break;
			case -101:
				msg = "请求超时，稍后重试";
				break;
			case -103:
				msg = "站点不可用，请联系客服或相关人员";
				break;
			case -104:
				msg = "网络不可用，请检查网络连接正常后再试";
				break;
			case -106:
				msg = "service  错误，请确认是webcast还是training";
				break;
			case -107:
				msg = "initparam参数不全";
				break;
			case -108:
				msg = "第三方认证失败";
				break;
			default:
				msg = "错误：errCode = " + errCode;
				break;
				
		}
		toastMsg(msg);
	}
	@Override
	public void onFileShare(int cmd, String fileName, String fileUrl) {
	}
	@Override
	public void onFileShareDl(int cmd, String fileName, String fileUrl) {
	}
	@Override
	public void onInvite(int type, boolean isOpen) {
	}
	/**
	 * Only a successful join and a too-early join change the views, through mHandler. Those two
	 * and a repeat join leave msg null, so toastMsg shows nothing for them; other results only
	 * toast.
	 */
	@Override
	public void onJoin(int result) {
		String msg = null;
		switch(result){
			case 6: /** 加入成功*/
				mHandler.sendEmptyMessage(HANDlER.SUCCESSJOIN);
				break;
			case 7: /** 重复加入*/
				break;
			case 8: /** 连接失败*/
				msg = "连接失败";		
				break;
			case 10: /** 连接服务器失败*/
				msg = "连接服务器失败";	
				break;
			case 11: /** 加入过早，服务端未开始*/	
				mHandler.sendEmptyMessage(HANDlER.JOIN_TOO_EARLY);
				break;
			case 12: /** 人数已满*/
				msg = "人数已满";		
				break;
			default:
				msg = "加入返回错误"+result;
		}
		toastMsg(msg);
	}
	@Override
	public void onLeave(int result) {
		String msg = null;
		switch(result){
			case 1: /** 退出会议*/
				msg = "您已经退出直播间";
				break;
			case 2: /** 被踢*/
				msg = "您已被踢出直播间";
				break;
			case 3: /** 连接超时*/
				msg = "连接超时，您已经退出直播间";
				break;
			case 4: /** 会议停止*/
				msg = "直播已经停止";
				mHandler.sendEmptyMessage(HANDlER.VIEDO_END);
				break;
			case 5: /** 未知原因*/
				msg = "您已退出直播间，请检查网络、直播间等状态";
				break;
			default:
				break;
		}
		toastMsg(msg);
	}
	@Override
	public void onLiveText(String language, String text) {
	}
	@Override
	public void onLottery(int cmd, String info) {
	}
	@Override
	public void onMicNotify(int notify) {
	}
	@Override
	public void onPageSize(int pos, int width, int height) {
	}
	@Override
	public void onPublicMsg(long userId, String msg) {
	}
	@Override
	public void onPublish(boolean isPublish) {
	}
	@Override
	public void onReconnecting() {
	}
	@Override
	public void onRollcall(int timeout) {
	}
	@Override
	public void onRosterTotal(int number) {
		Logger.e(TAG, number+"");
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("num", number);
		message.setData(bundle);
		message.what=HANDlER.UPDATE_NUM;
		mHandler.sendMessage(message);
		
	}
	@Override
	public void onSubject(String subject) {
	}
	@Override
	public void onUserJoin(UserInfo userInfo) {
	}
	@Override
	public void onUserLeave(UserInfo userInfo) {
	}
	@Override
	public void onUserUpdate(UserInfo userInfo) {
	}
	@Override
	public void onVideoBegin() {
	}
	@Override
	public void onVideoEnd() {
	}
	@Override
	public void onVideoSize(int width, int height, boolean isAs) {
	}
	/**
	 * Message codes for mHandler. Each value must stay distinct, because handleMessage switches on
	 * what.
	 */
	interface HANDlER {
		int SUCCESSJOIN = 1;
		int JOIN_TOO_EARLY = 2;
		int UPDATE_LIST_ME = 3;
		int UPDATE_NUM = 4;
		int VIEDO_END = 5;
		int CONFIG_CHANGE_LANDSCAPE = 6;   //如果取屏幕的宽高进行计算的时候，应该在这里更新
		int CONFIG_CHANGE_PORTRAIT = 7;   //如果取屏幕的宽高进行计算的时候，应该在这里更新
		int UPDATE_LIST_PUBLIC = 8;
	}
	/**
	 * Created during construction, so it runs on the main thread; every branch here touches views.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case HANDlER.UPDATE_NUM:
							int num=msg.getData().getInt("num");
							// A total of zero hides the audience label instead of showing 0.
							if(num!=0)
							{
								live_video_time.setVisibility(View.VISIBLE);
								live_video_time.setText("观众 "+num);
							}
							else 
							{
								live_video_time.setVisibility(View.GONE);
							}
					
					break;
				// A successful join swaps the placeholder image for the video view.
				case HANDlER.SUCCESSJOIN:
					loadPhoto.setVisibility(View.GONE);
					mGSViedoView.setVisibility(View.VISIBLE);
					no_start_flag.setVisibility(View.GONE);
					break;
				// Before the broadcast starts, the placeholder stays up. The not-started flag is
				// shown with it unless the end summary is already showing.
				case HANDlER.JOIN_TOO_EARLY:
					loadPhoto.setVisibility(View.VISIBLE);
					mGSViedoView.setVisibility(View.GONE);
					if(!isEnd)
					{
						no_start_flag.setVisibility(View.VISIBLE);
					}
					else 
					{
						no_start_flag.setVisibility(View.GONE);
					}
					break;
				// Own messages go to the overlay and, when one is attached under the "chat" tag,
				// to the chat fragment, but not into msglist.
				case HANDlER.UPDATE_LIST_ME:
					adapter.addObject((MessageInfo) msg.getData().getSerializable("info"));
					adapter.notifyDataSetChanged();
					// Scrolling to the adapter's row count moves to the end of the list.
					msg_listview.setSelection(adapter.getCount());
					ChatFragment chatFragment = (ChatFragment) getFragmentManager().findFragmentByTag("chat");
					if(chatFragment!=null)
					{
						chatFragment.updateInfo((MessageInfo) msg.getData().getSerializable("info"));
					}
					break;
				case HANDlER.UPDATE_LIST_PUBLIC:
					// Incoming public messages go into msglist, which later chat fragments
					// receive, and into the overlay.
					msglist.add((MessageInfo) msg.getData().getSerializable("info"));
					adapter.addObject((MessageInfo) msg.getData().getSerializable("info"));
					adapter.notifyDataSetChanged();
					msg_listview.setSelection(adapter.getCount());
					break;
				case HANDlER.VIEDO_END:
					// Replaces the header with the end-summary layout and binds its views.
					// getCount comes last because it writes into those views.
					View headView = LayoutInflater.from(LiveVideoActivity.this).inflate(R.layout.living_end_data_view, null, false);
					scrollView.setHeaderView(headView);
					live_end_img=(ImageView) scrollView.getHeaderView().findViewById(R.id.live_end_img);
					live_end_name= (TextView) scrollView.getHeaderView().findViewById(R.id.live_end_name);
					live_end_duration=(TextView) scrollView.getHeaderView().findViewById(R.id.live_end_duration);
					live_end_audience=(TextView) scrollView.getHeaderView().findViewById(R.id.live_end_audience);
					live_end_praise=(TextView) scrollView.getHeaderView().findViewById(R.id.live_end_praise);
					end_video_close=(ImageView) scrollView.getHeaderView().findViewById(R.id.end_video_close);
					isEnd=true;
					no_start_flag.setVisibility(View.GONE);
					end_video_close.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					finalBitmap.display(live_end_img, roomInitVo.getImgUrl().get(0));
					live_end_name.setText(roomInitVo.getName());
					getCount();
					break;
				case HANDlER.CONFIG_CHANGE_LANDSCAPE:
							hideSoftKeyboard();
						    int width = getResources().getDisplayMetrics().widthPixels;
					 		int height = getResources().getDisplayMetrics().heightPixels;
							
							// Landscape gives the header the whole screen and swaps the content
							// pane for a base_item view.
							scrollView.setHeaderLayoutParams(new LinearLayout.LayoutParams(width, height));
							layout_view.setVisibility(View.VISIBLE);
							change_btn.setVisibility(View.GONE);
							View content = LayoutInflater.from(LiveVideoActivity.this).inflate(R.layout.base_item, null, false);
							scrollView.setScrollContentView(content);
							msg_listview.setSelection(adapter.getCount());
						break;
					case HANDlER.CONFIG_CHANGE_PORTRAIT:
					    hideSoftKeyboard();
					    int width2 = getResources().getDisplayMetrics().widthPixels;
						
						// Portrait restores the 16:9 header, so a width of 1080 gives a height of
						// 607. It also puts back the contentView kept from loadViewForCode.
						scrollView.setHeaderLayoutParams(new LinearLayout.LayoutParams(width2, (int)(width2 * (9.0F / 16))));
						layout_view.setVisibility(View.GONE);
						change_btn.setVisibility(View.VISIBLE);
						scrollView.setScrollContentView(contentView);
						break;
					default:
						break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Heartbeat: polls, reschedules itself one second later and cancels any pending runnable1, so
	 * each like burst lasts at most until the next tick.
	 */
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			getRealTimeData();
			mHandler.postDelayed(this, 1000);
			mHandler.removeCallbacks(runnable1);
		}
	};
	/**
	 * Plays one like animation, then reposts itself 1000/changeCount ms later, so changeCount
	 * animations fit into about one second before runnable cancels it. For example, changeCount 4
	 * repeats every 250 ms. A changeCount of 0 stops it.
	 */
	Runnable runnable1=new Runnable() {
		@Override
		public void run() {
			if(changeCount!=0) 
			{
				meipaiLayout.addImageView();
				mHandler.postDelayed(this, 1000/changeCount);
			}
		}
	};
	/**
	 * Leaves the room before releasing the player. The null check covers a destroy that happens
	 * before initData created it.
	 */
	private void releasePlayer() {
		if (null != mPlayer) {
			mPlayer.leave();
			mPlayer.release(this);
		}
	}
	/**
	 * A null message means no toast, which the callbacks use for codes that need none.
	 * runOnUiThread lets player callbacks call this from any thread.
	 */
	private void toastMsg(final String msg){
		if (msg != null){
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLogService();
		releasePlayer();
		unregisterRecevier();
		mHandler.removeCallbacks(runnable);
		mHandler.removeCallbacks(runnable1);
		mPortOrientationListener.disable();
		mLandOrientationListener.disable();
	}

	/**
	 * 消息发送者
	 */
	class MyAdapter extends ObjectBaseAdapter<MessageInfo> {
		@Override
		public void addList(List<MessageInfo> list) {
			if (list != null) {
				getLists().addAll(list);
				notifyDataSetChanged();
			}
		}
		@Override
		public void addObject(MessageInfo t) {
			lists.add(t);
			notifyDataSetChanged();
		}
		@Override
		public MessageInfo getItem(int position) {
			return (MessageInfo) super.getItem(position);
		}
		@SuppressWarnings("unchecked")
		public List<MessageInfo> getLists() {
			return lists;
		}
		/**
		 * Reuses the row's ViewHolder from the tag when a view is recycled. A failure while
		 * binding is printed, and the row is still returned.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.list_item_card, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			try {
				bindView(holder, position, convertView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return convertView;
		}
		/**
		 * Builds "name: content" for a row, showing an empty name as "*". num[0] covers the name
		 * plus ": " and num[1] the content, which gives the gray and white span ranges. For
		 * example, name "abc" and content "hi" give "abc: hi", gray over 0 to 5 and white over 5
		 * to 7.
		 */
		private void bindView(ViewHolder holder, int position, View convertView) {
			MessageInfo info=lists.get(position);
			String nameString = info.getFromId();
			String contentString=info.getContent();
			String content;
			int[] num=new int[2];
			if(TextUtils.isEmpty(nameString))
			{
				nameString="*";
				num[0]=nameString.length()+2;
				content=nameString+": ";
			}
			else
			{
				num[0]=nameString.length()+2; 
				content=nameString+": ";
			}
			if(!TextUtils.isEmpty(contentString))
			{
				num[1]=contentString.length();
				content+=contentString;
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			int start=0;
			int curRtn=0;
			if(num[0]!=0)
			{
				curRtn=num[0];
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)), start, start+curRtn,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start=start+curRtn;
			}
			if(num[1]!=0)
			{
				curRtn=num[1];
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_white)), start, start+curRtn,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start=start+curRtn;
			}
			holder.sendname.setRichText(builder.toString());
		}
	}
	/**
	 * 封装组件
	 */
	static class ViewHolder {
		MyTextViewEx line1;
		MyTextViewEx sendname;
		/**
		 * Looks up both text views once for each inflated row.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder vh = new ViewHolder();
			vh.line1 = (MyTextViewEx) view.findViewById(R.id.line1);
			vh.sendname = (MyTextViewEx) view.findViewById(R.id.sendname);
			return vh;
		}
	}
	/**
	 * Finishes the activity when the logout-finished broadcast arrives, so the stream does not
	 * continue after logout.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH".equals(action)) {
				Logger.v("xdyLog.Login", "注销成功，结束直播");
				LiveVideoActivity.this.finish();
			} 
		}
	};
	/**
	 * Disables both orientation listeners and locks landscape. onConfigurationChanged then enables
	 * the landscape listener, which later returns control to the sensor.
	 */
	public void goFullScreen(){
		mPortOrientationListener.disable();
		mLandOrientationListener.disable();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	/**
	 * Mirror of goFullScreen for portrait: disables both listeners and locks portrait.
	 */
	public void goSmall(){
		mPortOrientationListener.disable();
		mLandOrientationListener.disable();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isportrait = false;
			mLandOrientationListener.enable();
			mPortOrientationListener.disable();
			mHandler.sendEmptyMessage(HANDlER.CONFIG_CHANGE_LANDSCAPE);
		} else {
			isportrait = true;
			mPortOrientationListener.enable();
			mLandOrientationListener.disable();
			mHandler.sendEmptyMessage(HANDlER.CONFIG_CHANGE_PORTRAIT);
		}
	}
	@Override
	public void getList(MessageInfo info) {
		msglist.add(info);
		adapter.addObject(info);
		adapter.notifyDataSetChanged();
		msg_listview.setSelection(adapter.getCount());
	}
}
