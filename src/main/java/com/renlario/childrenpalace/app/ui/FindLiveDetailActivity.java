/*
 * Runs a live-broadcast screen that joins a Gensee stream in a GSVideoView and, next to it, a
 * group chat for the same room. Outgoing chat messages (text, voice, image, location) are added to
 * messageInfos, saved to the local database under a session row, and handed to the chat service by
 * broadcast. Messages that cannot be handed over are parked in unSendMessages until the next send.
 * chatReceiver feeds connection changes, send states, incoming messages and room login status back
 * into shared fields and the list. Older history arrives page by page through getMessageData. A
 * banner pager rotates on a timer, and orientation listeners switch the video between portrait and
 * full-screen landscape.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSVideoView;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.SessionManager;
import com.renlario.childrenpalace.app.action.AudioPlayListener;
import com.renlario.childrenpalace.app.action.AudioRecorderAction;
import com.renlario.childrenpalace.app.action.ImageInfoAction;
import com.renlario.childrenpalace.app.action.ImageInfosAction;
import com.renlario.childrenpalace.app.api.AlbumApi;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.EmojiUtil;
import com.renlario.childrenpalace.app.common.FileTool;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.MessageInfoComparator;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.TextdescTool;
import com.renlario.childrenpalace.app.control.ReaderImpl;
import com.renlario.childrenpalace.app.op.ChatUtil;
import com.renlario.childrenpalace.app.op.GroupStatusManange;
import com.renlario.childrenpalace.app.op.XmppTypeManager;
import com.renlario.childrenpalace.app.op.adapter.EmojiAdapter;
import com.renlario.childrenpalace.app.op.service.ChatService;
import com.renlario.childrenpalace.app.op.vo.MapInfo;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.op.vo.getMessageInfo;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.vo.CompInfoVo;
import com.renlario.childrenpalace.app.vo.HomeGroupVo;
import com.renlario.childrenpalace.app.vo.RoomInitVo;
import com.renlario.childrenpalace.app.vo.SessionList;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.LimitSpeedVewPager;
import com.renlario.childrenpalace.app.widget.XListView;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.FileNameGenerator;
import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as the XListView callback for pull-to-refresh and load-more, which both go to
 * getMessageData, and as the OnPlayListener the Gensee player reports to after initPlayer. Many
 * player callbacks only log or toast.
 */
public class FindLiveDetailActivity extends BaseActivity implements
        XListView.IXListViewListener, OnPlayListener {

    private static final String TAG = "FindLiveDetailActivity";
    private PeibanApplication application;
    private ImageView video_img, img_full_screen, wave_img;
    private LimitSpeedVewPager vwpager_ad;
    private RelativeLayout ad_layout, room_layout, title_layout,
            relativeLayout1;
    private LinearLayout lnrlyt_sub;
    /**
     * Banner entries for the ad pager, filled once in initData: one per room image URL, or two
     * built-in banners when the room has none.
     */
    private List<CompInfoVo> compVos_def = new ArrayList<CompInfoVo>(2);
    /**
     * Request code used by btnLocationAction; onActivityResult treats any other code from a
     * successful result as a camera or gallery result for imageInfosAction.
     */
    public static final int MAPRESQUEST_CODE = 13;
    /**
     * True while a history request is in flight; onRefresh and onLoadMore then only stop the
     * list's loading indicator instead of starting a second request.
     */
    private boolean isReving=false;
    @ViewInject(id = R.id.listview)
    private XListView messagelist;

    @ViewInject(id = R.id.emoji)
    private Button emoji;
    @ViewInject(id = R.id.talk)
    private Button talk;
    @ViewInject(id = R.id.audio)
    private ToggleButton audioToggleButton;
    @ViewInject(id = R.id.emoji_grid)
    private GridView emojiGridView;
    @ViewInject(id = R.id.chat_box_layout_expra)
    private View chatExpra;
    @ViewInject(id = R.id.chat_box_expra_btn_camera)
    private Button btnCamera;
    @ViewInject(id = R.id.chat_box_expra_btn_experssion)
    private Button btnEmoji;
    @ViewInject(id = R.id.chat_box_expra_btn_picture)
    private Button btnPhoto;
    @ViewInject(id = R.id.chat_box_expra_btn_location)
    private Button btnLocation;
    @ViewInject(id = R.id.addmode)
    private Button addmode;
    @ViewInject(id = R.id.sendtext)
    private EditText sendtext;

    /**
     * Paging cursor for history: empty before the first page, then the messageId of the last item
     * of each non-empty page, passed with the next request.
     */
    private String startMsgId = "";
    /**
     * Number of history messages asked for per request; sent to the server as a string.
     */
    private int pageSize = 10;
    private AudioRecorderAction audioRecorder;
    private EmojiAdapter mEmojiAdapter;
    private List<MessageInfo> messageInfos;

    /**
     * Matches "xxx_" followed by up to three digits, the form getEmojiList produces (xxx_001 to
     * xxx_105); bindView hands it to EmojiUtil so such codes inside text rows are drawn as images.
     */
    private static final String EMOJIREX = "xxx_[\\d]{0,3}";

    private AudioPlayListener playListener;
    private ImageInfosAction imageInfosAction;

    private UserInfoVo userInfoVo;

    private MyAdapter adapter;
    private FinalBitmap finalBitmap;

    // 是否连接上服务器
    private boolean opconnectState = false;
    // 是否连接上聊天室
    private boolean roomConnectState = false;

    private ReaderImpl readerImpl;
    private MessageInfoComparator messageInfoComparator;
    private XmppTypeManager xmppTypeManager;
    private GroupStatusManange statusManange;
    private SessionList sessionList;
    private SessionManager sessionManager;

    private TextView roomname, onlinenum;
    /**
     * Built in initData as nickname, "@", user id (nickname "kid" and id "42" give "kid@42").
     * Every outgoing message uses it as fromId, and getView compares fromId with it to choose the
     * own or other layout.
     */
    public String UserName = "";
    /**
     * Room id taken from roomInitVo; it suffixes the per-room broadcast actions and forms the
     * session key "RoomName@conference".
     */
    public String RoomName = "";

    /**
     * Lets upload and download callbacks post addMessageInfo back onto the main thread.
     */
    private Handler handler = new Handler();
    private GSVideoView mGSViedoView;
    private Player mPlayer;
    /**
     * URLs of voice files currently downloading; downVoice checks it so repeated row binds do not
     * start the same download twice.
     */
    private List<String> downVoiceList = new ArrayList<String>();
    private RoomInitVo roomInitVo;
    /**
     * Overwritten in initInitParam from the room type before the player joins.
     */
    private ServiceType serviceType = ServiceType.ST_CASTLINE;

    /**
     * Set by onConfigurationChanged; consulted only when the requested orientation is SENSOR, to
     * decide whether a toggle goes full screen or back to small.
     */
    private boolean isportrait = true;
    private OrientationEventListener mPortOrientationListener;
    private OrientationEventListener mLandOrientationListener;
    /**
     * Double-tap state for the video view's touch listener: lastClick and firstClick hold tap
     * times in milliseconds, count the taps since firstClick.
     */
    private long lastClick;
    private long firstClick;
    private boolean isClick;
    private int count;
    private TimerTask timerTask;
    private MyPagerAdapter adapter_ad;
    /**
     * Banner rotation interval in milliseconds, used both as the first delay and as the period.
     */
    private static long DELAY = 5 * 1000;

    /**
     * Kept so stopLogService stops the same service it started; null if startLogService never ran.
     */
    private Intent serviceIntent;

    /**
     * Order matters: BindView and initData need the layout's views, and addListener must run after
     * initData because its listeners use readerImpl and mEmojiAdapter, which initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.xmpp_chat_livegroup_layout);
        super.baseInit();
        BindView();
        initData();
        addListener();
    }

    private void BindView() {
        messagelist.setXListViewListener(this);
        messagelist.setPullLoadEnable(false);
        messagelist.setPullRefreshEnable(true);

        vwpager_ad = (LimitSpeedVewPager) findViewById(R.id.vwpager_ad);
        lnrlyt_sub = (LinearLayout) findViewById(R.id.lnrlyt_sub);
        roomname = (TextView) findViewById(R.id.roomname);
        onlinenum = (TextView) findViewById(R.id.onlinenum);
        mGSViedoView = (GSVideoView) findViewById(R.id.imvideoview);
        room_layout = (RelativeLayout) findViewById(R.id.room_layout);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        wave_img = (ImageView) findViewById(R.id.wave_img);
        img_full_screen = (ImageView) findViewById(R.id.img_full_screen);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        video_img = (ImageView) findViewById(R.id.video_img);
    }

    @Override
    protected void initTitle() {
        setTitleBack();
        SetTitleName("直播详情");
    }

    /**
     * Prepares the player, room header, banners, chat identity, session manager, receiver, message
     * list, recorder, image picking and emoji grid, and finally joins the stream through
     * initInitParam.
     */
    private void initData() {
        startLogService();
        mPlayer = new Player();
        mPlayer.videoSet(true);
        mPlayer.setGSVideoView(mGSViedoView);

        // Every later step reads roomInitVo, so the starting intent has to carry it under the key
        // "roomInitVo".
        roomInitVo = (RoomInitVo) getIntent().getSerializableExtra("roomInitVo");

        roomname.setText(roomInitVo.getName());
        String online = roomInitVo.getOnline();
        // An empty or "0" count is shown as one viewer; any other value is shown as is, so "25"
        // becomes "25人在线".
        if (TextUtils.isEmpty(online) || online.equals("0")) {
            onlinenum.setText("1人在线");
        } else {
            onlinenum.setText(online + "人在线");
        }

        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
        // Screen width drives both the video width and the banner height of width / 3; a
        // 1080-pixel-wide screen gives a 360-pixel banner.
        int width = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams p = mGSViedoView.getLayoutParams();
        p.width = width;

        // Each room image URL gets its own banner entry with banner4 as resource; with no URLs,
        // two fixed banners are used so the pager still has pages to rotate.
        if (roomInitVo.getImgUrl().size() > 0) {
            for (String url : roomInitVo.getImgUrl()) {
                compVos_def.add(new CompInfoVo(url, null, R.drawable.banner4));
            }
        } else {
            compVos_def.add(new CompInfoVo(null, null,
                    R.drawable.banner4));
            compVos_def.add(new CompInfoVo(null, null,
                    R.drawable.banner5));
        }
        adapter_ad = new MyPagerAdapter();
        adapter_ad.addList(compVos_def);
        vwpager_ad.setAdapter(adapter_ad);
        // The adapter also listens for page changes, which is how it keeps the indicator dots in
        // step with the visible page.
        vwpager_ad.setOnPageChangeListener(adapter_ad);
        vwpager_ad.setScrollSpeed(1100);
        p = vwpager_ad.getLayoutParams();
        p.height = width / 3;

        UserName = new StringBuilder().append(userInfoVo.getNickName())
                .append("@").append(userInfoVo.getUserId()).toString();
        RoomName = roomInitVo.getRoomId();
        xmppTypeManager = new XmppTypeManager(this);
        statusManange = new GroupStatusManange(this);
        unSendMessages = new ArrayList<MessageInfo>();
        messageInfoComparator = new MessageInfoComparator();
        // 判断是否连接
        opconnectState = isOpconnect();
        // Besides reading the login status, RoomConnect asks ChatService to join the room when it
        // is not yet logged in, so opening the screen starts the join.
        roomConnectState = RoomConnect();

        sessionManager = new SessionManager(getFinalDb(), getPhotoBitmap(),
                getBaseContext());
        // Registered here after RoomName is set, because the filter's actions include it;
        // onDestroy unregisters the same receiver.
        registerReceiver();

        messageInfos = new ArrayList<MessageInfo>();
        adapter = new MyAdapter(FindLiveDetailActivity.this);

        messagelist.setAdapter(adapter);
        messagelist.startLoadMore();

        audioRecorder = new AudioRecorderAction(getBaseContext());
        // The recorder reports through stop: an empty path means the recording was too short and
        // only a toast appears, otherwise the file becomes a voice message through sendVoice.
        readerImpl = new ReaderImpl(this, handler, audioRecorder) {
            @Override
            public void stop(String recorderPath) {
                if (TextUtils.isEmpty(recorderPath)) {
                    FindLiveDetailActivity.this.showToast("录制时间太短!");
                } else {
                    File file = new File(recorderPath);
                    FindLiveDetailActivity.this.sendVoice(file);
                }
            }
        };
        // When a voice row's file is needed, the down hook also starts downVoice, which fetches it
        // unless it is already local or already downloading.
        playListener = new AudioPlayListener(getBaseContext()) {
            @Override
            public void down(MessageInfo msg) {
                super.down(msg);
                downVoice(msg);
            }
        };

        imageInfosAction = new ImageInfosAction(FindLiveDetailActivity.this);
        // A camera result arrives as a single bitmap and is sent as one image message.
        imageInfosAction.setOnBitmapListener(new ImageInfoAction.OnBitmapListener() {
            @Override
            public void getToBitmap(int bimType, Bitmap bm) {
                sendPhoto(bm);
            }
        });
        imageInfosAction.setListener(new ImageInfosAction.IPhotoListener() {
            @Override
            public void onPhotos(List<PhotoInfo> photoInfos) {
                for (PhotoInfo photoInfo : photoInfos) {
                    sendPhoto(photoInfo.getBitmap());
                }
            }
        });

        // The grid offers the 105 names from getEmojiList; the item click inserts the chosen one
        // into the text box.
        mEmojiAdapter = new EmojiAdapter(getBaseContext(), this.getEmojiList());
        emojiGridView.setAdapter(mEmojiAdapter);
        // Called last, after the player exists and the views it toggles are bound.
        initInitParam();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addListener() {
        // While the screen is locked to landscape, this waits until the device is actually held
        // near 90 or 270 degrees and then hands orientation back to the sensor; tapping full
        // screen while holding the phone upright therefore does not flip straight back.
        mLandOrientationListener = new OrientationEventListener(this, 3) {

            @Override
            public void onOrientationChanged(int rotation) {
                if ((rotation < 100 && rotation > 80)
                        || (rotation < 280 && rotation > 260)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
        // Both listeners start disabled; onConfigurationChanged enables the one matching the new
        // orientation, and goFullScreen and goSmall disable both before locking.
        mLandOrientationListener.disable();
        // Portrait counterpart: once the device is near 0 or 180 degrees, orientation is returned
        // to the sensor.
        mPortOrientationListener = new OrientationEventListener(this, 3) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation < 10 || rotation > 350
                        || (rotation < 190 && rotation > 170)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
        mPortOrientationListener.disable();
        // Chooses the direction from the requested orientation; when it is SENSOR the actual state
        // in isportrait decides, and any other requested value leaves the tap without effect.
        img_full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClick = true;
                int orientation = getRequestedOrientation();
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    goFullScreen();
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    goSmall();
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    if (isportrait) {
                        goFullScreen();
                    } else {
                        goSmall();
                    }
                }
            }
        });
        // Treats two ACTION_DOWN events within 500 ms as a double tap that toggles full screen.
        // Returning true consumes every touch on the video view.
        mGSViedoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isClick = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // With taps at 0 ms and 300 ms, count reaches 2 and the gap of 300
                        // toggles; a tap at 1000 ms is over 500 ms after firstClick, so count
                        // restarts at 1. A third tap within 500 ms makes count 3 and does nothing.
                        if (firstClick != 0
                                && (System.currentTimeMillis() - firstClick) > 500) {
                            count = 0;
                        }
                        count++;
                        if (count == 1) {
                            firstClick = System.currentTimeMillis();
                        } else if (count == 2) {
                            lastClick = System.currentTimeMillis();
                            if ((lastClick - firstClick) < 500) {
                                int orientation = getRequestedOrientation();
                                if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                        || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                    goFullScreen();
                                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                        || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                    goSmall();
                                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                                    if (isportrait) {
                                        goFullScreen();
                                    } else {
                                        goSmall();
                                    }
                                }
                            }
                        }
                        break;
                }
                return true;
            }
        });
        /**
         * 监听键盘发送键
         */
        sendtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Same gate as the other send actions: network first, then a fresh room check.
                // RoomConnect returns false while it starts a join, so a send while disconnected
                // only shows a toast and must be repeated. Returning false leaves further handling
                // to the IME.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!NetworkUtils.haveInternet(FindLiveDetailActivity.this)) {
                        showToast(getResources().getString(
                                R.string.toast_network));
                        return false;
                    }
                    // 是否连接上聊天室
                    roomConnectState = RoomConnect();
                    if (opconnectState && roomConnectState) {
                        // 发送文本信息
                        sendText();
                    } else {
                        showToast("正在连接聊天室！");
                    }
                }
                return false;
            }
        });
        /**
         * 点击输入框
         */
        sendtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text box closes the emoji grid and the extras panel so they do not
                // sit under the keyboard.
                emojiGridView.setVisibility(View.GONE);
                chatExpra.setVisibility(View.GONE);
            }
        });
        /**
         * 语音、文本切换
         */
        audioToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                emojiGridView.setVisibility(View.GONE);
                chatExpra.setVisibility(View.GONE);
                // Checked means voice mode: the text box, extras and emoji buttons hide and the
                // hold-to-talk button shows; unchecked restores text mode.
                if (audioToggleButton.isChecked()) {
                    sendtext.setVisibility(View.GONE);
                    addmode.setVisibility(View.GONE);
                    emoji.setVisibility(View.GONE);
                    talk.setVisibility(View.VISIBLE);
                } else {
                    sendtext.setVisibility(View.VISIBLE);
                    addmode.setVisibility(View.VISIBLE);
                    emoji.setVisibility(View.VISIBLE);
                    talk.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 录音
         */
        talk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recording starts only when the SD card check, the network and both connection
                // states pass. Returning true keeps the button receiving the gesture so ACTION_UP
                // arrives.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (checkSdcard()) {
                            if (!NetworkUtils.haveInternet(FindLiveDetailActivity.this)) {
                                showToast(getResources().getString(
                                        R.string.toast_network));
                                break;
                            }
                            // 是否连接上聊天室
                            roomConnectState = RoomConnect();
                            if (opconnectState && roomConnectState) {
                                readerImpl.showDg();
                            } else {
                                showToast("正在连接聊天室！");
                            }
                        }
                        break;
                    // Runs on every release, including when the press did not open the recording
                    // dialog.
                    case MotionEvent.ACTION_UP:
                        readerImpl.cancelDg();
                        break;
                }
                return true;
            }
        });
        /**
         * 表情开关
         */
        emoji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches hide the keyboard and the extras panel; only the grid's visibility
                // flips.
                if (emojiGridView.getVisibility() == View.VISIBLE) {
                    hideSoftKeyboard();
                    emojiGridView.setVisibility(View.GONE);
                    chatExpra.setVisibility(View.GONE);
                } else {
                    hideSoftKeyboard();
                    emojiGridView.setVisibility(View.VISIBLE);
                    chatExpra.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 表情点击
         */
        emojiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Inserts the tapped emoji as text "[name]" covered by an ImageSpan of its bitmap,
                // so the box shows the picture while the sent content keeps the code, for example
                // "[xxx_012]".
                if (view instanceof ImageView) {
                    Drawable drawable = ((ImageView) view).getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable emo = ((BitmapDrawable) drawable);
                        Bitmap bitmap = emo.getBitmap();

                        String name = mEmojiAdapter.getItem(position);

                        Drawable mDrawable = new BitmapDrawable(getResources(),
                                bitmap);
                        int width = getResources().getDimensionPixelSize(
                                R.dimen.pl_emoji);
                        // Negative dimension values are clamped to 0, which gives the drawable
                        // empty bounds rather than invalid ones.
                        if (width <= 0) {
                            width = 0;
                        }
                        int height = width;
                        if (height <= 0) {
                            height = 0;
                        }
                        mDrawable.setBounds(0, 0, width, height);
                        ImageSpan span = new ImageSpan(mDrawable);
                        StringBuilder message = new StringBuilder();
                        message.append("[").append(name).append("]");
                        SpannableString spannableString = new SpannableString(
                                message.toString());
                        spannableString.setSpan(span, 0,
                                spannableString.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Editable dEditable = sendtext.getEditableText();
                        // Inserts at the selection start; with text selected, the emoji goes
                        // before the selection instead of replacing it.
                        int index = sendtext.getSelectionStart();
                        dEditable.insert(index, spannableString);
                    }
                }
            }
        });

        /**
         * 拓展点击
         */
        addmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                emojiGridView.setVisibility(View.GONE);
                // Opening the extras panel always closes the emoji grid first, so at most one of
                // the two is visible.
                if (chatExpra.getVisibility() == View.VISIBLE) {
                    chatExpra.setVisibility(View.GONE);
                } else {
                    chatExpra.setVisibility(View.VISIBLE);
                }
            }
        });
        /**
         * 拓展点击拍照
         */
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking a photo is gated the same way as sending text; the panel closes only once
                // the action runs.
                if (!NetworkUtils.haveInternet(FindLiveDetailActivity.this)) {
                    showToast(getResources().getString(R.string.toast_network));
                    return;
                }
                // 是否连接上聊天室
                roomConnectState = RoomConnect();
                if (opconnectState && roomConnectState) {
                    btnCameraAction();
                } else {
                    showToast("正在连接聊天室！");
                }
            }
        });
        /**
         * 拓展点击照片
         */
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery picking uses the same network and room checks as the camera button.
                if (!NetworkUtils.haveInternet(FindLiveDetailActivity.this)) {
                    showToast(getResources().getString(R.string.toast_network));
                    return;
                }
                // 是否连接上聊天室
                roomConnectState = RoomConnect();
                if (opconnectState && roomConnectState) {
                    btnPhotoAction();
                } else {
                    showToast("正在连接聊天室！");
                }
            }

        });
        /**
         * 拓展点击地图
         */
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen opens only after the network and room checks pass; its result
                // comes back through onActivityResult with MAPRESQUEST_CODE.
                if (!NetworkUtils.haveInternet(FindLiveDetailActivity.this)) {
                    showToast(getResources().getString(R.string.toast_network));
                    return;
                }
                // 是否连接上聊天室
                roomConnectState = RoomConnect();
                if (opconnectState && roomConnectState) {
                    btnLocationAction();
                } else {
                    showToast("正在连接聊天室！");
                }
            }

        });
    }

    /**
     * Deletes a message row in the background with a wait dialog. On success the message also
     * leaves messageInfos and the retry queue so it is neither shown nor resent.
     */
    void delMessageAction(MessageInfo messageInfo) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = sessionManager.delMsgDb(messageInfo);
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getWaitDialog().setMessage("删除内容");
                getWaitDialog().show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The dialog's message is set and it is dismissed right after, in both outcomes.
                if (result) {
                    getWaitDialog().setMessage("删除成功");
                    messageInfos.remove(messageInfo);
                    delUnSendMessage(messageInfo);
                    adapter.notifyDataSetInvalidated();
                } else {
                    getWaitDialog().setMessage("删除失败");
                }
                getWaitDialog().dismiss();
            }
        }.execute();
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onResume() {
        super.onResume();
        Adscroll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The value 2 is Configuration.ORIENTATION_LANDSCAPE; anything else is handled as
        // portrait.
        if (newConfig.orientation == 2) {// 横屏
            isportrait = false;
            mLandOrientationListener.enable();
            mPortOrientationListener.disable();
            // In landscape the video takes the full display size and the title, room and chat
            // sections are hidden.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            ViewGroup.LayoutParams layoutParams = mGSViedoView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;

            mGSViedoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            room_layout.setVisibility(View.GONE);
            title_layout.setVisibility(View.GONE);
            relativeLayout1.setVisibility(View.GONE);
            img_full_screen
                    .setImageResource(R.drawable.img_exit_full_screen);

        } else {
            isportrait = true;
            mPortOrientationListener.enable();
            mLandOrientationListener.disable();
            ViewGroup.LayoutParams layoutParams = mGSViedoView.getLayoutParams();
            int width = getResources().getDisplayMetrics().widthPixels;
            // Portrait height is 220 times the dimen_1dp pixel size; with dimen_1dp at 3 pixels
            // the video is 660 pixels high.
            layoutParams.height = getResources().getDimensionPixelSize(
                    R.dimen.dimen_1dp) * 220;
            layoutParams.width = width;
            title_layout.setVisibility(View.VISIBLE);
            room_layout.setVisibility(View.VISIBLE);
            relativeLayout1.setVisibility(View.VISIBLE);
            img_full_screen
                    .setImageResource(R.drawable.img_full_screen);
            // Scrolls the chat to its last row, since it was hidden while in landscape.
            messagelist.setSelection(messageInfos.size());

        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: listeners off, log service stopped, player left and released, receiver
        // unregistered, photo cache flushed, playback stopped, sessions refreshed.
        super.onDestroy();
        mPortOrientationListener.disable();
        mLandOrientationListener.disable();
        stopLogService();
        releasePlayer();
        unregisterReceiver();
        getPhotoBitmap().flushCache();
        playListener.stop();
        notifySessionList();
        if (roomInitVo != null) {
            Logger.v("xdyLog.Show", "Id:" + roomInitVo.getId() + " RoomId:"
                    + roomInitVo.getRoomId());
            // Leaving the screen deletes the room's HomeGroupVo row by id and asks ChatService to
            // remove the group for this room.
            getFinalDb().deleteByWhere(HomeGroupVo.class,
                    "id=" + roomInitVo.getId());
            ChatService.ActionRemoveGroup(FindLiveDetailActivity.this,
                    roomInitVo.getRoomId());
        }
    }

    /**
     * Disables both listeners before locking landscape so sensor readings cannot hand orientation
     * back before the new configuration arrives; onConfigurationChanged then enables the landscape
     * listener.
     */
    public void goFullScreen() {
        mPortOrientationListener.disable();
        mLandOrientationListener.disable();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Mirror of goFullScreen for portrait.
     */
    public void goSmall() {
        mPortOrientationListener.disable();
        mLandOrientationListener.disable();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) timer.cancel();
        timer = null;
    }

    /**
     * Starts rotation only when there is more than one banner and no timer running, which also
     * keeps getNextPage from taking a remainder by zero. Page changes are posted to the UI thread
     * because TimerTask runs on the timer's own thread.
     */
    public void Adscroll() {
        if (adapter_ad.getCount() > 1 && timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    FindLiveDetailActivity.this.runOnUiThread(new Runnable() {// 在UI线程运行
                        public void run() {
                            int page = adapter_ad.getNextPage();
                            // Wrapping to the first page jumps there without animation, so the
                            // pager does not scroll back across every page; the animated call that
                            // follows targets the page already shown.
                            if (page == 0) {
                                vwpager_ad.setCurrentItem(page, false);
                            }
                            vwpager_ad.setCurrentItem(page, true);
                        }
                    });

                }
            };
            timer.scheduleAtFixedRate(timerTask, DELAY, DELAY);
        }
    }

    /**
     * Null whenever no rotation is scheduled; Adscroll and onPause rely on that.
     */
    private Timer timer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MAPRESQUEST_CODE) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String city = b.getString("city");
                    String addr = b.getString("addr");
                    String lat = b.getString("lat");
                    String lng = b.getString("lon");
                    // City and address may be missing; only empty coordinates stop the message,
                    // with an error toast.
                    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                        MapInfo mapInfo = new MapInfo();
                        mapInfo.setCtiy(city);
                        mapInfo.setAddr(addr);
                        mapInfo.setLat(lat);
                        mapInfo.setLon(lng);
                        sendMap(mapInfo);
                    } else {
                        showToast("获取经纬度错误!");
                    }
                }
            } else {
                imageInfosAction.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 拓展点击拍照实现
     */
    private void btnCameraAction() {
        imageInfosAction.getCameraPhoto();
        chatExpra.setVisibility(View.GONE);
    }

    /**
     * 拓展点击照片实现
     */
    private void btnPhotoAction() {
        imageInfosAction.getLocalPhoto();
        chatExpra.setVisibility(View.GONE);
    }

    /**
     * 拓展点击地图实现
     */
    private void btnLocationAction() {
        Intent intent = new Intent(FindLiveDetailActivity.this,
                BaiduMapActivity.class);
        startActivityForResult(intent, MAPRESQUEST_CODE);
        chatExpra.setVisibility(View.GONE);
    }

    /**
     * 发送信息
     *
     * @param msg
     */
    private void SendMessage(MessageInfo msg) {
        // Hands a message to the chat service when the room login status is true, marking it sent
        // state 1; otherwise it is marked 0, parked in unSendMessages and the list is redrawn to
        // show the failure.
        boolean status = isSend();
        if (status) {
            msg.setSendState(1);
            // 发起通知
            Intent intent = new Intent();
            // The action is per room, and the message travels under "extras_messae", the same key
            // chatReceiver reads on the send-state broadcast.
            intent.setAction("ACTION_ADD_GROUP_SENDCHAT_" + RoomName);
            intent.putExtra("extras_messae", msg);
            sendBroadcast(intent);
        } else {
            msg.setSendState(0);
            addUnSendMessage(msg);
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 该信息已经存在,更新信息数据库
     *
     * @param msg
     */
    private void sendBroad2Update(MessageInfo msg) {
        // Resends a message that already has a list row and a database row: times are renewed,
        // SendMessage runs, and the row is updated.
        Logger.d(TAG, "sendBroad2Update()");
        // The msg object is already in messageInfos, so after its times change addMessageInfo
        // finds the same object by sendTime and only refreshes the list.
        msg.setSendTime(new StringBuilder().append(System.currentTimeMillis())
                .toString());
        msg.setPullTime(new StringBuilder().append(System.currentTimeMillis())
                .toString());
        SendMessage(msg);
        addMessageInfo(msg);
        // A failed database update is ignored; the in-memory state set above stays.
        try {
            getFinalDb().update(msg);
        } catch (Exception e) {

        }
    }

    /**
     * 该信息不存在,更新会话，并保存信息数据库
     *
     * @param msg
     */
    private void sendBroad2Save(MessageInfo msg) {
        // Sends a new message: shows it, saves it under the room session when the session row
        // exists, sends it, then retries everything parked in unSendMessages.
        Logger.d(TAG, "sendBroad2Save()");
        addMessageInfo(msg);
        // If the session row could not be saved, the message is shown and sent but not stored.
        if (createSessionList(msg)) {
            msg.setSessionId(sessionList.getId());
            getFinalDb().save(msg);
        }
        SendMessage(msg);
        // 重新发送之前未发送成功的信息
        UnSendMessage();
    }

    /**
     * 重新发送未发送成功的信息
     */
    private void UnSendMessage() {
        // Walks the queue from the end, removing each entry before resending it. Entries still
        // unsendable are appended back, so [A, B] with the room offline ends as [B, A], and each
        // entry is tried once per call.
        int size = unSendMessages.size();
        for (int i = size - 1; i >= 0; i--) {
            MessageInfo info = unSendMessages.remove(i);
            sendBroad2Update(info);
        }
    }

    /**
     * 更新会话列表的数据库
     *
     * @param msg
     */
    private boolean createSessionList(MessageInfo msg) {
        // Ensures sessionList holds the room's session row and updates it for msg. Order: the
        // field, then a lookup by fuid "RoomName@conference", then a new row. Returns false only
        // when saving a new row fails.
        boolean sessionState = true;
        if (sessionList != null) {
            updateSessionList(msg);
        } else {
            if (sessionList == null) {
                List<SessionList> sessionLists = getFinalDb().findAllByWhere(
                        SessionList.class,
                        String.format("fuid='%s@conference'", RoomName));
                if (sessionLists != null && !sessionLists.isEmpty()) {
                    sessionList = sessionLists.get(0);
                    updateSessionList(msg);
                    return sessionState;
                }
            }
            sessionList = new SessionList();
            sessionList.setCreateTime(System.currentTimeMillis());
            sessionList.setFuid(new StringBuilder().append(RoomName)
                    .append("@conference").toString());
            // saveBindId's result becomes the return value; callers skip saving the message when
            // it is false.
            sessionState = getFinalDb().saveBindId(sessionList);
            updateSessionList(msg);
        }
        return sessionState;
    }

    /**
     * 开始更新会话列表
     *
     * @param msg
     */
    private void updateSessionList(MessageInfo msg) {
        // Resets the unread count, stamps the update time and sets the preview text by type: fixed
        // labels for image (1), voice (2) and location (4), the text for type 3 and any other
        // type.
        if (sessionList != null) {
            sessionList.setNotReadNum(0);
            sessionList.setFuid(new StringBuilder().append(RoomName)
                    .append("@conference").toString());
            sessionList.setUpdateTime(System.currentTimeMillis());
            sessionList.setLastContent(msg.getContent());
            switch (msg.getType()) {
                // 图片
                case 1:
                    sessionList.setLastContent("图片");
                    break;
                // 语音
                case 2:
                    sessionList.setLastContent("语音");
                    break;
                // 普通文本
                case 3:
                    sessionList.setLastContent(msg.getContent());
                    break;
                // 地址信息
                case 4:
                    sessionList.setLastContent("位置信息");
                    break;
            }
            notifySessionList();
        }
    }

    /**
     * 会话通知
     */
    private void notifySessionList() {
        // Tells other screens to reload their session lists; also sent once from onDestroy.
        Intent intent = new Intent();
        intent.setAction("com.renlario.childrenpalace.action.ACTION_REFRESH_SESSION");
        sendBroadcast(intent);
    }

    /**
     * 是否发送
     *
     * @return
     */
    private boolean isSend() {
        // Room login status as held by GroupStatusManange for RoomName.
        boolean status = statusManange.getLoginStatus(RoomName);
        return status;
    }

    /**
     * 是否发送，未连接时连接聊天室
     *
     * @return
     */
    private boolean RoomConnect() {
        // Returns the current status and, as a side effect, asks ChatService to join the room when
        // not logged in; the answer arrives later through the login-status broadcast.
        boolean status = isSend();
        if (!status) {
            connectRoom();
        }
        return status;
    }

    /**
     * 检测服务是否连接上
     */
    private boolean isOpconnect() {
        // Maps the stored XMPP type through ChatUtil to a connected flag; chatReceiver keeps
        // opconnectState current afterwards.
        return ChatUtil.getType(xmppTypeManager.getXmppType());
    }

    /**
     * 连接聊天室
     */
    private void connectRoom() {
        // Asks ChatService to prioritise this room, which is how a join is requested.
        ChatService.ActionImprovePriority(FindLiveDetailActivity.this, RoomName);
    }

    /**
     * Adds msg unless a message with the same sendTime string is already listed; either way the
     * list is redrawn. Two messages created in the same millisecond count as one.
     */
    private void addMessageInfo(MessageInfo msg) {
        for (MessageInfo messageInfo : messageInfos) {
            if (messageInfo.getSendTime().equals(msg.getSendTime())) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
        messageInfos.add(msg);
        adapter.notifyDataSetChanged();
        // Scrolls to the end so the new message is visible.
        messagelist.setSelection(messageInfos.size());
    }

    /**
     * Messages that SendMessage could not hand over; filled by addUnSendMessage, drained by
     * UnSendMessage. contains and remove go through MessageInfo's equals.
     */
    private List<MessageInfo> unSendMessages;

    private void addUnSendMessage(MessageInfo msg) {
        if (!unSendMessages.contains(msg)) {
            unSendMessages.add(msg);
        }
    }

    private void delUnSendMessage(MessageInfo msg) {
        if (unSendMessages.contains(msg)) {
            unSendMessages.remove(msg);
        }
    }

    /**
     * Listens for service connection changes, this room's send states and new messages, and room
     * login results.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sns.xino.childrenpalace.service.ACTION_CONNECT_CHANGE");
        filter.addAction("ACTION_GROUP_SEND_STATE_" + RoomName);
        filter.addAction("ACTION_GROUP_NEWS_MESSAGE_" + RoomName);
        filter.addAction("com.sns.push.xino.ACTION_GROUP_CHAT_LOGIN_STATUS");
        registerReceiver(chatReceiver, filter);
    }

    private void unregisterReceiver() {
        this.unregisterReceiver(chatReceiver);
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles single quotes so text fits inside a quoted SQL literal: "it's" becomes "it''s".
        // A null stays null and is then formatted as the word null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs on the main thread for broadcasts from the chat service and updates shared fields and
     * messageInfos directly.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sns.xino.childrenpalace.service.ACTION_CONNECT_CHANGE".equals(action)) {
                Logger.d(TAG, "receiver:" + action);
                // A connected type triggers a room join right away, so the room reconnects after
                // the service does.
                String type = intent.getExtras().getString("extra_change");
                opconnectState = ChatUtil.getType(type);
                Logger.d(TAG, "receiver:Exper" + type + ":" + opconnectState);
                if (opconnectState) {
                    connectRoom();
                }
            } else if (("ACTION_GROUP_SEND_STATE_" + RoomName)
                    .equals(action)) {
                MessageInfo messageInfo = (MessageInfo) intent
                        .getSerializableExtra("extras_messae");
                if (messageInfo != null) {
                    Logger.d(TAG, String.format("receiver:%s:%s", action,
                            JSON.toJSONString(messageInfo)));
                    // indexOf relies on MessageInfo's equals; a message not in the list is
                    // ignored.
                    int index = messageInfos.indexOf(messageInfo);
                    if (index != -1) {
                        MessageInfo tempInfo = messageInfos.get(index);
                        tempInfo.setSendState(messageInfo.getSendState());
                        // Finds the database id of the matching stored message. Session id and
                        // type are each written twice, quoted and unquoted, so the match works
                        // whether the column holds text or a number; session 5 gives "in ('5',5)".
                        String sql = String
                                .format("select id from message where sessionId in ('%s',%s) and toId='%s' and fromId='%s' and type in ('%s',%s) and content='%s'",
                                        messageInfo.getSessionId(),
                                        messageInfo.getSessionId(),
                                        escapeSql(messageInfo.getToId()),
                                        escapeSql(messageInfo.getFromId()),
                                        messageInfo.getType(),
                                        messageInfo.getType(),
                                        escapeSql(messageInfo.getContent()));
                        DbModel model = getFinalDb().findDbModelBySQL(sql);
                        if (model != null) {
                            // The in-memory copy gets the row id so later database calls on it
                            // address the stored row.
                            int id = model.getInt("id");
                            tempInfo.setId(id);
                        }
                        Logger.d(TAG, "信息姿状态已更新===" + tempInfo.getContent());
                    }
                }
            } else if (("ACTION_GROUP_NEWS_MESSAGE_" + RoomName)
                    .equals(action)) {
                // New messages come under "extras_message", a different key from the send-state
                // broadcast.
                MessageInfo msg = (MessageInfo) intent
                        .getSerializableExtra("extras_message");
                if (msg != null) {
                    Logger.i(TAG,
                            new StringBuilder().append(action).append(":")
                                    .append(JSON.toJSONString(msg)).toString());
                    // A message whose sendTime is already listed is dropped; return leaves
                    // onReceive.
                    for (MessageInfo messageInfo : messageInfos) {
                        if (messageInfo.getSendTime().equals(msg.getSendTime())) {
                            return;
                        }
                    }
                    messageInfos.add(msg);
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.sns.push.xino.ACTION_GROUP_CHAT_LOGIN_STATUS"
                    .equals(action)) {
                String groupName = intent
                        .getStringExtra("GROUP_LOGIN_GROUP_NAME");
                if (RoomName.equals(groupName)) {
                    // A missing code reads as 0, which marks the room as not connected.
                    int code = intent.getIntExtra(
                            "GROUP_LOGIN_CODE", 0);
                    if (code == 0) {
                        roomConnectState = false;
                    } else {
                        roomConnectState = true;
                    }
                }
            }
        }
    };

    /**
     * 发送文本信息
     */
    private void sendText() {
        // Sends the box's text as a type 3 message. Text made only of whitespace, tabs or line
        // breaks is not sent; otherwise the untrimmed text is sent and the box is cleared.
        Logger.d(TAG, "sendText()");
        String str = sendtext.getText().toString();
        if (null != str && false == str.trim().replaceAll("\r", "")
                .replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "")
                .equals("")) {
            // 清空文本框
            sendtext.setText("");
            // Send and pull times are the current milliseconds as strings, separate calls that can
            // differ by a millisecond.
            MessageInfo msg = new MessageInfo();
            msg.setContent(str);
            msg.setFromId(UserName);
            msg.setToId(RoomName);
            msg.setType(3);
            msg.setSendTime(new StringBuilder().append(System.currentTimeMillis())
                    .toString());
            msg.setPullTime(new StringBuilder().append(System.currentTimeMillis())
                    .toString());
            sendBroad2Save(msg);
        }
    }

    /**
     * 发送地图信息
     *
     * @param mapInfo
     */
    private void sendMap(MapInfo mapInfo) {
        // Location messages carry the serialised MapInfo as content and need no upload; bindView
        // parses it back with MapInfo.getInfo.
        Logger.d(TAG, "sendMap()");
        MessageInfo msg = new MessageInfo();
        msg.setContent(MapInfo.getInfo(mapInfo));
        msg.setFromId(UserName);
        msg.setToId(RoomName);
        msg.setType(4);
        msg.setSendTime(new StringBuilder().append(System.currentTimeMillis())
                .toString());
        msg.setPullTime(new StringBuilder().append(System.currentTimeMillis())
                .toString());
        sendBroad2Save(msg);
    }

    /**
     * 上传选择的图片
     *
     * @param bitmap
     */
    private void sendPhoto(Bitmap bitmap) {
        // Caches the bitmap under a local key made from the current time, records an image message
        // with that key as content and starts the upload; a null bitmap only shows a toast.
        Logger.d(TAG, "sendPhoto()");
        if (null == bitmap) {
            showToast("选择图片错误!");
            return;
        }

        String tempUrl = new StringBuilder().append("http://localhost:8080/")
                .append(System.currentTimeMillis()).toString();

        // With the bitmap cached under the key, the row can display it before and after the upload
        // even without a server URL.
        getPhotoBitmap().addBitmapToCache(tempUrl, bitmap);

        MessageInfo msg = new MessageInfo();

        msg.setContent(tempUrl);
        msg.setFromId(UserName);
        msg.setToId(RoomName);
        msg.setType(1);
        msg.setSendTime(new StringBuilder().append(System.currentTimeMillis())
                .toString());
        msg.setPullTime(new StringBuilder().append(System.currentTimeMillis())
                .toString());
        // 上传图片
        uploadBitmap(msg, bitmap);
    }

    /**
     * 发送录音文件
     *
     * @param filePath
     */
    private void sendVoice(File filePath) {
        // The content is only the file name until uploadVoice replaces it with the server URL; the
        // recording length is cut to an int.
        Logger.d(TAG, "sendVoice()");
        if (filePath.exists()) {
            MessageInfo msg = new MessageInfo();
            msg.setContent(filePath.getName());
            msg.setFromId(UserName);
            msg.setToId(RoomName);
            msg.setType(2);
            msg.setVoiceTime((int) readerImpl.getReaderTime());
            msg.setSendTime(new StringBuilder().append(System.currentTimeMillis())
                    .toString());
            msg.setPullTime(new StringBuilder().append(System.currentTimeMillis())
                    .toString());
            // 上传录音
            uploadVoice(msg, filePath);
        } else {
            showToast("录音失败!");
        }
    }

    /**
     * 在没有网络或SDCard时候不管用
     *
     * @param msg
     */
    private synchronized void downVoice(final MessageInfo msg) {
        // Downloads a voice message's file into the audio directory when network and SD card are
        // available, unless the file exists or the same URL is already downloading. The local name
        // comes from FileNameGenerator applied to the URL, the same naming uploadVoice gives
        // uploaded recordings.
        if (checkNetWorkOrSdcard()) {
            String tag = FileNameGenerator.generator(msg.getContent());
            File voicePath = ReaderImpl.getAudioPath(getBaseContext());
            final File tagFile = new File(voicePath, tag);
            if (!tagFile.exists()) {
                // A second request for the same URL while it downloads only shows a toast.
                if (downVoiceList.contains(msg.getContent())) {
                    showToast("下载音频");
                } else {
                    downVoiceList.add(msg.getContent());
                    String tagName = tagFile.getAbsolutePath();
                    getFinalHttp().download(msg.getContent(), tagName,
                            new AjaxCallBack<File>() {
                                @Override
                                public void onSuccess(File t) {
                                    // The URL is removed from downVoiceList on success and on
                                    // failure, so a failed download can be retried later.
                                    super.onSuccess(t);
                                    downVoiceSuccess(msg);
                                    downVoiceList.remove(msg.getContent());
                                }

                                @Override
                                public void onFailure(Throwable t, String strMsg) {
                                    super.onFailure(t, strMsg);
                                    showToast("下载音频出错：" + strMsg);
                                    downVoiceList.remove(msg.getContent());
                                }
                            });
                }
            }
        }
    }

    /**
     * Marks the message as state 1, stores that, and redraws the row through the main-thread
     * handler.
     */
    private void downVoiceSuccess(final MessageInfo msg) {
        msg.setSendState(1);
        getFinalDb().update(msg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                addMessageInfo(msg);
            }
        });
    }

    /**
     * Saves and shows the voice message in state 2 (progress bar), uploads the file, and on
     * success renames the local file after the returned URL and resends the message with that URL.
     * Failures set state 0, store it and redraw the row.
     */
    private void uploadVoice(final MessageInfo msg, final File filePath) {
        Logger.d(TAG, "uploadVoice()");
        msg.setSendState(2);

        if (createSessionList(msg)) {
            msg.setSessionId(sessionList.getId());
            getFinalDb().saveBindId(msg);
        }
        addMessageInfo(msg);

        try {
            AlbumApi albumApi = new AlbumApi();
            albumApi.upload(userInfoVo.getUserId(), "3",
                    filePath, new PanLvApi.ClientAjaxCallback() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // Only a non-error response with data is processed; a parse error or
                            // missing data falls back to state 0.
                            if (!ErrorCode.isError(null, t)) {
                                String data = ErrorCode.getData(
                                        getBaseContext(), t);
                                if (data != null) {
                                    try {
                                        JSONObject jsonObject = JSON
                                                .parseObject(data);
                                        String photoUrl = jsonObject
                                                .getString("photoUrl");
                                        String voice = FileNameGenerator
                                                .generator(photoUrl);
                                        // The local file takes the name downVoice derives from the
                                        // URL, so the sender's own recording is found locally
                                        // later.
                                        FileTool.reNameFile(filePath, voice);
                                        Logger.i(TAG, voice);
                                        msg.setContent(photoUrl);
                                        // sendBroad2Update sets the final send state from the room
                                        // login status.
                                        sendBroad2Update(msg);
                                    } catch (Exception e) {
                                        msg.setSendState(0);
                                        try {
                                            getFinalDb().update(msg);
                                        } catch (Exception e2) {

                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                addMessageInfo(msg);
                                            }
                                        });
                                    }
                                } else {
                                    msg.setSendState(0);
                                    try {
                                        getFinalDb().update(msg);
                                    } catch (Exception e2) {

                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addMessageInfo(msg);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            // Marks the message failed, stores it, redraws and shows a toast; the
                            // database update is made twice.
                            msg.setSendState(0);
                            try {
                                getFinalDb().update(msg);
                            } catch (Exception e) {

                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    addMessageInfo(msg);
                                }
                            });
                            showToast("服务器响应失败");
                            try {
                                getFinalDb().update(msg);
                            } catch (Exception e) {

                            }

                        }
                    });
        } catch (FileNotFoundException e) {
            // Raised by the upload setup; the message is marked failed and redrawn without a
            // database update.
            e.printStackTrace();
            msg.setSendState(0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addMessageInfo(msg);
                }
            });
        }
    }

    /**
     * Same flow as uploadVoice for an image: state 2 while uploading, then the returned URL
     * replaces the local key and the message is resent, or state 0 on failure.
     */
    private void uploadBitmap(final MessageInfo msg, final Bitmap bitmap) {
        Logger.d(TAG, "uploadBitmap()");
        msg.setSendState(2);

        if (createSessionList(msg)) {
            msg.setSessionId(sessionList.getId());
            getFinalDb().saveBindId(msg);

        }
        addMessageInfo(msg);

        AlbumApi albumApi = new AlbumApi();
        albumApi.upload(userInfoVo.getUserId(), "2", bitmap,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (!ErrorCode.isError(null, t)) {
                            String data = ErrorCode.getData(getBaseContext(), t);
                            if (data != null) {
                                try {
                                    JSONObject jsonObject = JSON
                                            .parseObject(data);
                                    String photoUrl = jsonObject
                                            .getString("photoUrl");
                                    // Moves the bitmap in the head-bitmap cache from the local key
                                    // to the returned URL before the content changes.
                                    getHeadBitmap().clearCache(msg.getContent());
                                    getHeadBitmap().addBitmapToCache(photoUrl,
                                            bitmap);
                                    msg.setContent(photoUrl);
                                    sendBroad2Update(msg);
                                } catch (Exception e) {
                                    msg.setSendState(0);
                                    try {
                                        getFinalDb().update(msg);
                                    } catch (Exception e2) {

                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addMessageInfo(msg);
                                        }
                                    });
                                }
                            } else {
                                msg.setSendState(0);
                                try {
                                    getFinalDb().update(msg);
                                } catch (Exception e) {

                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addMessageInfo(msg);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        msg.setSendState(0);
                        try {
                            getFinalDb().update(msg);
                        } catch (Exception e) {

                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addMessageInfo(msg);
                            }
                        });
                        showToast("服务器响应失败");
                        try {
                            getFinalDb().update(msg);
                        } catch (Exception e) {

                        }

                    }
                });
    }

    /**
     * 获取表情的文件名
     */
    private List<String> getEmojiList() {
        // Builds 105 names with three-digit padding: i = 7 gives "xxx_007", i = 105 gives
        // "xxx_105".
        List<String> emojiList = new ArrayList<String>();
        for (int i = 1; i <= 105; i++) {
            int value = i;
            StringBuilder builder = new StringBuilder();
            builder.append("xxx_").append(String.format("%03d", value));
            emojiList.add(builder.toString());
        }
        return emojiList;
    }

    /**
     * List adapter over messageInfos with two row layouts, own messages and others', chosen by
     * comparing fromId with UserName.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context ctx) {
            this.mInflater = LayoutInflater.from(ctx);
            // Also replaces the activity's finalBitmap, which the banner pager uses to load
            // images.
            finalBitmap = FinalFactory.createFinalAlbumBitmap(ctx);
        }

        public int getCount() {
            return messageInfos.size();
        }

        public MessageInfo getItem(int arg0) {
            return messageInfos.get(arg0);
        }

        public long getItemId(int id) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Picks type 0 for own messages and 1 for others, inflates or reuses a row of that layout,
         * and binds it.
         */
        public View getView(int index, View view, ViewGroup parent) {
            final MessageInfo messageInfo = getItem(index);
            int type = 0;
            if (messageInfo.getFromId().equals(UserName)) {
                type = 0; // 当前用户
            } else {
                type = 1; // 别人
            }
            Logger.i(TAG, "getView:" + messageInfo.getFromId() + ":"
                    + UserName + ":" + type);
            ViewHolder viewHolder;
            if (view == null) {
                if (1 == type) {
                    view = mInflater.inflate(R.layout.xmpp_talk_other, parent,
                            false);
                } else {
                    view = mInflater.inflate(R.layout.xmpp_talk_me, parent,
                            false);
                }
                viewHolder = ViewHolder.getInstance(view);
                viewHolder.flag = type;
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                // A recycled row may come from the other layout, so the stored flag is compared
                // and a fresh row is inflated on a mismatch.
                if (type != viewHolder.flag) {
                    if (1 == type) {
                        view = mInflater.inflate(R.layout.xmpp_talk_other,
                                parent, false);
                    } else {
                        view = mInflater.inflate(R.layout.xmpp_talk_me, parent,
                                false);
                    }
                    viewHolder = ViewHolder.getInstance(view);
                    viewHolder.flag = type;
                    view.setTag(viewHolder);
                }
            }
            bindView(viewHolder, messageInfo);
            return view;
        }

        /**
         * Fills the sender label and the per-type part of a row; the send time in brackets follows
         * text content, and stands alone for other types.
         */
        private void bindView(ViewHolder viewHolder, MessageInfo messageInfo) {

            String timeString = "("
                    + TextdescTool.getTimeEx(messageInfo.getSendTime()) + ")";
            // Shows the part of fromId before the first '@', cut to six characters: "abcdefgh@42"
            // becomes "【abcdef...】:".
            String nameString = messageInfo.getFromId().split("@")[0];
            if (nameString.length() > 6) {
                nameString = new StringBuilder()
                        .append(nameString.substring(0, 6)).append("...")
                        .toString();
            }
            viewHolder.name.setText(new StringBuilder().append("【")
                    .append(nameString).append("】:").toString());
            switch (messageInfo.getType()) {
                // 图片
                case 1:
                    viewHolder.txtVoiceNum.setVisibility(View.GONE);
                    viewHolder.layoutinfo1.setVisibility(View.VISIBLE);
                    viewHolder.content.setText(timeString);
                    viewHolder.txtMsgMap.setVisibility(View.GONE);
                    // A local key in state 2 means the image is still uploading, so a progress bar
                    // replaces it. After a failed upload the local key stays, and the cached
                    // bitmap is displayed instead.
                    final String content = messageInfo.getContent();
                    // 正在上传的本地图片
                    if (content.startsWith("http://localhost")
                            && 2 == messageInfo
                            .getSendState()) {
                        if (viewHolder.wiatProgressBar != null) {
                            viewHolder.imgMsgVoice.setVisibility(View.GONE);
                            viewHolder.imgMsgPhoto.setVisibility(View.GONE);
                            viewHolder.wiatProgressBar
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHolder.wiatProgressBar != null) {
                            viewHolder.wiatProgressBar.setVisibility(View.GONE);
                        }
                        viewHolder.imgMsgVoice.setVisibility(View.GONE);
                        // The URL (or local key) is also stored as the view's tag and opened in
                        // PicShowActivity as a one-item list on tap.
                        getPhotoBitmap().display(viewHolder.imgMsgPhoto,
                                content);
                        viewHolder.imgMsgPhoto.setVisibility(View.VISIBLE);
                        viewHolder.imgMsgPhoto.setTag(content);

                        viewHolder.imgMsgPhoto
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (TextUtils.isEmpty(content)) {
                                            showToast("地图地址为空");
                                        } else {
                                            List<String> urllist = new ArrayList<String>();
                                            urllist.add(content);
                                            Intent intent = new Intent(
                                                    FindLiveDetailActivity.this,
                                                    PicShowActivity.class);
                                            intent.putExtra("list",
                                                    (Serializable) urllist);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    }
                    break;
                // 语音
                case 2:
                    viewHolder.layoutinfo1.setVisibility(View.VISIBLE);
                    viewHolder.content.setText(timeString);
                    viewHolder.txtMsgMap.setVisibility(View.GONE);
                    // State 2 shows the progress bar; otherwise binding starts downVoice, so
                    // scrolling a voice row into view fetches its file.
                    if (2 == messageInfo.getSendState()) {
                        if (viewHolder.wiatProgressBar != null) {
                            viewHolder.imgMsgVoice.setVisibility(View.GONE);
                            viewHolder.imgMsgPhoto.setVisibility(View.GONE);
                            viewHolder.wiatProgressBar
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHolder.wiatProgressBar != null) {
                            viewHolder.wiatProgressBar.setVisibility(View.GONE);
                        }
                        downVoice(messageInfo);
                        viewHolder.imgMsgPhoto.setVisibility(View.GONE);
                        viewHolder.imgMsgVoice.setVisibility(View.VISIBLE);
                        // playListener reads the message from this tag when the icon is tapped.
                        viewHolder.imgMsgVoice.setTag(messageInfo);
                        viewHolder.imgMsgVoice.setOnClickListener(playListener);
                        viewHolder.txtVoiceNum.setVisibility(View.VISIBLE);
                        viewHolder.txtVoiceNum.setText(new StringBuilder()
                                .append(messageInfo.getVoiceTime()).append("''")
                                .toString());
                        // Resets the icon's animation to its first frame, since a recycled row may
                        // still show a playing one; a non-animation drawable is ignored.
                        try {
                            AnimationDrawable drawable = (AnimationDrawable) viewHolder.imgMsgVoice
                                    .getDrawable();
                            drawable.stop();
                            drawable.selectDrawable(0);
                        } catch (Exception e) {
                        }
                    }
                    break;
                // 普通文本
                case 3:
                    viewHolder.txtVoiceNum.setVisibility(View.GONE);
                    viewHolder.layoutinfo1.setVisibility(View.GONE);
                    // Content and time are joined first, then emoji codes matching EMOJIREX become
                    // images.
                    viewHolder.content.setText(EmojiUtil
                            .getExpressionString(FindLiveDetailActivity.this.getBaseContext(),
                                    new StringBuilder()
                                            .append(messageInfo.getContent())
                                            .append(timeString).toString(),
                                    EMOJIREX));
                    break;
                // 地址信息
                case 4:
                    viewHolder.txtVoiceNum.setVisibility(View.GONE);
                    viewHolder.layoutinfo1.setVisibility(View.VISIBLE);
                    viewHolder.content.setText(timeString);
                    if (viewHolder.wiatProgressBar != null) {
                        viewHolder.wiatProgressBar.setVisibility(View.GONE);
                    }
                    viewHolder.imgMsgVoice.setVisibility(View.GONE);
                    viewHolder.imgMsgPhoto.setVisibility(View.GONE);
                    viewHolder.txtMsgMap.setVisibility(View.VISIBLE);
                    // A content that does not parse leaves the previous address text in place.
                    try {
                        MapInfo mapInfo = MapInfo.getInfo(messageInfo
                                .getContent());
                        if (mapInfo != null) {
                            viewHolder.txtMsgMap.setText(mapInfo.getAddr());
                        }
                    } catch (Exception e) {
                    }
                    viewHolder.txtMsgMap.setTag(messageInfo);
                    viewHolder.txtMsgMap
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (messageInfo != null) {
                                        String content = messageInfo
                                                .getContent();
                                        MapInfo mapInfo = MapInfo
                                                .getInfo(content);
                                        if (mapInfo != null) {
                                            Intent intent = new Intent(
                                                    FindLiveDetailActivity.this,
                                                    BaiduMapActivity.class);
                                            // Opens BaiduMapActivity on the stored coordinates,
                                            // parsed from the strings MapInfo holds.
                                            intent.putExtra("latitude",
                                                    Double.parseDouble(mapInfo
                                                            .getLat()));
                                            intent.putExtra("longitude",
                                                    Double.parseDouble(mapInfo
                                                            .getLon()));
                                            intent.putExtra("address",
                                                    mapInfo.getAddr());
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Caches one row's views; flag records which layout the row was inflated from. findViewById
     * returns null for ids a layout lacks, which is why bindView checks wiatProgressBar first.
     */
    static class ViewHolder {
        int flag = 0;
        TextView name;
        TextView content;
        ImageView imgMsgPhoto;
        ImageView imgMsgVoice;
        ProgressBar wiatProgressBar;
        TextView txtMsgMap;
        TextView txtVoiceNum;
        LinearLayout layoutinfo1;

        public static ViewHolder getInstance(View view) {
            ViewHolder temp = new ViewHolder();
            temp.name = (TextView) view.findViewById(R.id.name);
            temp.content = (TextView) view.findViewById(R.id.content);
            temp.txtMsgMap = (TextView) view
                    .findViewById(R.id.chat_talk_msg_map);
            temp.imgMsgPhoto = (ImageView) view
                    .findViewById(R.id.chat_talk_msg_info_msg_photo);
            temp.imgMsgVoice = (ImageView) view
                    .findViewById(R.id.chat_talk_msg_info_msg_voice);
            temp.wiatProgressBar = (ProgressBar) view
                    .findViewById(R.id.chat_talk_msg_progressBar);
            temp.layoutinfo1 = (LinearLayout) view
                    .findViewById(R.id.chat_talk_msg_info);
            temp.txtVoiceNum = (TextView) view
                    .findViewById(R.id.chat_talk_voice_num);
            return temp;
        }
    }

    @Override
    public void onRefresh() {
        if(isReving){
            stopLoad();
        }else {
            getMessageData(1);
        }
    }

    @Override
    public void onLoadMore() {

        if(isReving){
            stopLoad();
        }else {
            getMessageData(0);
        }
    }

    /**
     * Ends both list indicators, whichever started the load.
     */
    private void stopLoad() {
        messagelist.stopLoadMore();
        messagelist.stopRefresh();
    }


    /**
     * Requests one page after startMsgId and merges it into messageInfos. Responses clear isReving
     * and stop the indicators before parsing, so a bad response does not leave loading stuck.
     */
    private void getMessageData(final int type) {

        isReving=true;
        final BusinessApi api = new BusinessApi();
        api.GetLiveMessageAction(FindLiveDetailActivity.this,
                userInfoVo.getUserId(), roomInitVo.getRoomId(), startMsgId,
                String.valueOf(pageSize), new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        stopLoad();
                        isReving=false;
                        try {
                            if (!ErrorCode.isError(FindLiveDetailActivity.this, t)) {
                                String data = ErrorCode.getData(null, t);
                                if (!TextUtils.isEmpty(data)) {
                                    List<getMessageInfo> list = JSON.parseArray(
                                            data, getMessageInfo.class);
                                    // An empty page means no more history, and pull-up loading is
                                    // turned off.
                                    if (list.size() == 0) {
                                        messagelist.setPullLoadEnable(false);
                                    } else {
                                        // The last item's id becomes the cursor for the next page.
                                        startMsgId = list.get(list.size() - 1)
                                                .getMessageId();
                                        for (getMessageInfo getMessageInfo : list) {
                                            MessageInfo info = getMessageInfo
                                                    .getContent();
                                            // Each item not already listed by sendTime is put at
                                            // index 0, so a page [A, B, C] ends up as C, B, A
                                            // ahead of the existing rows.
                                            int i = 0;
                                            for (; i < messageInfos.size(); i++) {
                                                MessageInfo messageInfo = messageInfos
                                                        .get(i);
                                                if (messageInfo
                                                        .getSendTime()
                                                        .equals(info.getSendTime()))
                                                    break;
                                            }
                                            if (i == messageInfos.size()) {
                                                messageInfos.add(0, info);
                                            }
                                        }
                                        // Refresh re-sets the adapter to rebuild the list;
                                        // load-more only notifies.
                                        if (type == 1) {
                                            messagelist.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }


                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        stopLoad();
                        isReving=false;
                    }

                });

    }

    /**
     * Two constants whose values, 1 and 2, match the what codes onJoin sends to mHandler.
     */
    interface HANDlER {
        int JOIN_TOO_EARLY = 2;
        int SUCCESSJOIN = 1;
    }

    /**
     * Joins the stream only when domain and living id both differ from the empty string: the
     * banner and wave image hide and the video shows. Otherwise the banner stays and the screen is
     * locked to portrait. Room type "webcast" selects ST_CASTLINE, any other type ST_TRAINING.
     */
    public void initInitParam() {

        String domain = roomInitVo.getDomin();
        String livingid = roomInitVo.getLivingid();
        String loginAccount = "";
        String loginPwd = "";
        String joinpwd = roomInitVo.getAttendeetoken();
        String clientname = userInfoVo.getNickName();

        if (!"".equals(domain) && !"".equals(livingid)) {// 防护
            ad_layout.setVisibility(View.GONE);
            wave_img.setVisibility(View.GONE);
            mGSViedoView.setVisibility(View.VISIBLE);
            img_full_screen.setVisibility(View.VISIBLE);
            InitParam p = new InitParam();
            p.setDomain(domain);
            p.setLiveId(livingid);
            p.setLoginAccount(loginAccount);
            p.setLoginPwd(loginPwd);
            p.setNickName(clientname);
            p.setJoinPwd(joinpwd);

            if (!TextUtils.isEmpty(roomInitVo.getType())
                    && roomInitVo.getType().equals("webcast")) {
                serviceType = ServiceType.ST_CASTLINE;
            } else {
                serviceType = ServiceType.ST_TRAINING;
            }
            p.setServiceType(serviceType);
            initPlayer(p);
        } else {
            ad_layout.setVisibility(View.VISIBLE);
            wave_img.setVisibility(View.VISIBLE);
            mGSViedoView.setVisibility(View.GONE);
            img_full_screen.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The activity itself is the listener, so the player's results come back through onJoin, onErr
     * and the other callbacks below.
     */
    public void initPlayer(InitParam p) {
        mPlayer.join(getApplicationContext(), p, this);
    }

    public void onAudioLevel(int level) {
    }

    /**
     * Shows a toast when buffering starts and when it ends.
     */
    public void onCaching(boolean isCaching) {
        GenseeLog.d(TAG, "onCaching isCaching = " + isCaching);
        toastMsg(isCaching ? "正在缓冲" : "缓冲完成");
    }

    public void onDocSwitch(int docId, String docName) {
    }

    /**
     * Turns the player's error code into a toast; codes not listed show the raw number.
     */
    public void onErr(int code) {
        String msg = null;
        switch (code) {
            case -104:
                msg = "网络不可用，请检查网络连接正常后再试";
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
            case 0:
                msg = "编号不存在";
                break;
            case 4:
                msg = "口令错误";
                break;
            case 5:
                msg = "站点登录帐号或登录密码错误";
                break;
            case -106:
                msg = "service  错误，请确认是webcast还是training";
                break;
            case -108:
                msg = "第三方认证失败";
                break;
            case -107:
                msg = "initparam参数不全";
                break;
            default:
                msg = "错误：errCode = " + code;
                break;
        }
        toastMsg(msg);
    }

    /**
     * Result 6 hides video_img and result 11 shows it, both through mHandler; 6 and 7 show no
     * toast, every other result does.
     */
    public void onJoin(int result) {
        String msg = null;
        switch (result) {
            case 6:
                mHandler.sendEmptyMessage(1);
                break;
            case 7:
                break;
            case 8:
                msg = "连接失败";
                break;
            case 10:
                msg = "连接服务器失败";
                break;
            case 11:
                msg = "直播还未开始";
                mHandler.sendEmptyMessage(2);
                break;
            case 12:
                msg = "人数已满";
                break;
            default:
                msg = "加入返回错误" + result;
                break;
        }
        toastMsg(msg);
    }

    /**
     * Created with the activity on the main thread, so view changes requested from player
     * callbacks run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    video_img.setVisibility(View.GONE);
                    break;
                case 2:
                    video_img.setVisibility(View.VISIBLE);

                    break;

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Known reasons get a toast; any other reason leaves msg null, and toastMsg shows nothing.
     */
    public void onLeave(int reason) {
        String msg = null;
        switch (reason) {
            case 1:
                msg = "您已经退出直播间";
                break;
            case 2:
                msg = "您已被踢出直播间";
                break;
            case 3:
                msg = "连接超时，您已经退出直播间";
                break;
            case 4:
                msg = "直播已经停止";
                break;
            case 5:
                msg = "您已退出直播间，请检查网络、直播间等状态";
                break;
            default:
                break;
        }
        toastMsg(msg);
    }

    /**
     * Shows the document size as a toast.
     */
    public void onPageSize(int docId, int w, int h) {
        toastMsg("文档分辨率 w = " + w + " h = " + h);
    }

    public void onPublicMsg(long srcId, String content) {
        GenseeLog.d(TAG, "onPublicMsg userId = " + srcId + " msg = " + content);

    }

    public void onPublish(boolean isPublish) {

    }

    public void onReconnecting() {
        GenseeLog.d(TAG, "onReconnecting");
    }

    public void onRosterTotal(int total) {
        GenseeLog.d(TAG, "onRosterTotal total = " + total);
    }

    public void onSubject(String subject) {
        GenseeLog.d(TAG, "onSubject subject = " + subject);
    }

    public void onUserJoin(UserInfo userInfo) {

    }

    public void onUserLeave(UserInfo userInfo) {

    }

    public void onUserUpdate(UserInfo userInfo) {
    }

    public void onVideoBegin() {
        GenseeLog.d(TAG, "onVideoBegin");
    }

    public void onVideoEnd() {
        GenseeLog.d(TAG, "onVideoEnd");
    }

    public void onVideoSize(int width, int height, boolean isVideoMode) {

    }

    /**
     * Shows a non-cancellable-on-outside alert with title and message and no buttons.
     */
    protected void dialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你已经被踢出");
        builder.setTitle("提示");

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Keeps the intent so stopLogService can stop the service in onDestroy.
     */
    private void startLogService() {
        serviceIntent = new Intent(this, LogCatService.class);
        startService(serviceIntent);
    }

    private void stopLogService() {
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    /**
     * Leaves the session before releasing player resources.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.leave();
            mPlayer.release(this);
        }
    }

    public void onFileShare(int fileId, String clientName, String url) {

    }

    public void onFileShareDl(int fileId, String clientName, String url) {

    }

    public void onInvite(int type, boolean canAction) {

    }

    public void onLiveText(String strUTC, String strText) {

    }

    public void onLottery(int type, String key) {

    }

    public void onMicNotify(int arg0) {

    }

    public void onRollcall(int type) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int orientation = getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                rtn = super.onKeyDown(keyCode, event);
            }
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }

    /**
     * Null messages are skipped; toasts are posted to the UI thread, so callers on any thread can
     * use it.
     */
    private void toastMsg(final String msg) {
        if (null == msg) {
            return;
        }
        this.runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(getApplicationContext(), msg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Banner pager: one full-size ImageView per entry plus a dot in lnrlyt_sub. The current page's
     * dot is yellow and the rest white, and getNextPage drives the timed rotation.
     */
    public class MyPagerAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {

        private List<ImageView> vwpager_content_vws = new ArrayList<ImageView>();
        private List<ImageView> stubVws = new ArrayList<ImageView>();
        private List<CompInfoVo> compVos = new ArrayList<CompInfoVo>();
        /**
         * Horizontal spacing of the indicator dots.
         */
        private final int padding = getResources().getDimensionPixelSize(
                R.dimen.circle_padding);
        /**
         * Index of the page whose dot is yellow; onPageSelected and getNextPage both rely on it.
         */
        private int curPage;

        /**
         * Replaces all pages and dots. An empty or null list leaves the adapter with no pages and
         * no dots.
         */
        public void addList(final List<CompInfoVo> icompVos) {
            vwpager_content_vws.clear();
            stubVws.clear();
            compVos.clear();
            lnrlyt_sub.removeAllViews();
            if (null == icompVos || icompVos.isEmpty())
                return;

            for (CompInfoVo compVo : icompVos) {
                ImageView v = new ImageView(FindLiveDetailActivity.this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
                v.setLayoutParams(layoutParams);
                v.setScaleType(ImageView.ScaleType.FIT_XY);
                vwpager_content_vws.add(v);
                v = new ImageView(FindLiveDetailActivity.this);
                v.setImageResource(R.drawable.circle_white);
                v.setPadding(padding, 0, padding, 20);
                stubVws.add(v);
                lnrlyt_sub.addView(v);
                compVos.add(compVo);
            }
            // The list is non-empty here, so dot 0 exists and is marked as current.
            stubVws.get(0).setImageResource(R.drawable.circle_yellow);
            curPage = 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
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
        // 删除一个内容
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view only for an index still in range.
            if (position < vwpager_content_vws.size()) {
                ImageView v = vwpager_content_vws.get(position);
                ((ViewPager) container).removeView(v);
            }
        }

        // 返回一个obj对象告诉基类这个page就是这个View
        @Override
        public Object instantiateItem(View container, int position) {
            // Shows the entry's image from its URL through finalBitmap, or its resource when the
            // URL is empty, and adds the view to the pager.
            ViewPager pager = ((ViewPager) container);
            ImageView v = vwpager_content_vws.get(position);
            final CompInfoVo compInfoVo = compVos.get(position);
            String val1 = compInfoVo.getImgUrl();
            if (TextUtils.isEmpty(val1)) {
                v.setImageResource(compInfoVo.getResId());
            } else
                finalBitmap.display(v, val1);
            pager.addView(v);

            // 为添加在屏幕上的内容指定事件
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    String type = compInfoVo.getType();
                    String url = compInfoVo.getUrl();
                    Logger.v("xdyLog.Show", "type：" + type + " url:" + url);
                    // Entries without a link do nothing. Type empty or "0" opens the link in
                    // MyWebView; type "1" treats the link as JSON and opens the detail screen for
                    // its goodsInfoId.
                    if (!TextUtils.isEmpty(url)) {
                        if (TextUtils.isEmpty(type) || type.equals("0")) {
                            Intent intent = new Intent(FindLiveDetailActivity.this,
                                    MyWebView.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", compInfoVo.getMsgTopic());
                            startActivity(intent);
                        } else if (type.equals("1")) {
                            JSONObject jsonObject = JSON.parseObject(url);
                            if (jsonObject.containsKey("goodsInfoId")) {
                                String id = jsonObject.getString("goodsInfoId");
                                if (!TextUtils.isEmpty(id)) {
                                    Intent intent = new Intent(
                                            FindLiveDetailActivity.this,
                                            ActivityDetailsGroupActivity.class);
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
            stubVws.get(curPage).setImageResource(R.drawable.circle_white);
            curPage = position;
            stubVws.get(curPage).setImageResource(R.drawable.circle_yellow);
        }

        public int getNextPage() {
            // Next page with wrap-around: with 3 pages, page 2 leads to (2 + 1) % 3 = 0.
            int next = curPage + 1;
            return next % getCount();
        }
    }

}
