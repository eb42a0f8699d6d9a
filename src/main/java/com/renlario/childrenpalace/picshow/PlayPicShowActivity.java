/*
 * Shows the photos passed in the launching intent as full-screen pages in a ViewPager, starting at
 * the requested index. The pager is titled with a position counter, and each page change asks the
 * server, through getDetail, for that photo's like and comment counts and like state. The like
 * button sends the stored like state to the server and reloads the detail. The comment and detail
 * buttons open other screens for a result and reload the detail when those return an image id. The
 * title-bar menu saves the current bitmap to the gallery or shares its URL to WeChat through
 * ShareSDK, whose callbacks are routed to handleMessage for a toast.
 */
package com.renlario.childrenpalace.picshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.mob.tools.utils.UIHandler;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.action.ImageInfoAction;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.control.DialogMultSelect;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.ui.PlayPhotoDetailActivity;
import com.renlario.childrenpalace.app.ui.PlayPhotoPublishCommentActivity;
import com.renlario.childrenpalace.app.vo.ActivityPhotoVo;
import com.renlario.childrenpalace.app.vo.PlayPhotoDetailVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.utils.Utils;

/**
 * 点图片列表进入的大图列表
 */
public class PlayPicShowActivity extends BaseActivity implements PlatformActionListener,Handler.Callback,View.OnClickListener{

    /**
     * Log tag used for the like and detail server responses.
     */
    private String TAG = "PlayPicShowActivity";

    /**
     * Index of the page on screen. initData clamps it into the list, onPageSelected updates it,
     * and the buttons and menu use it to pick the photo in urlList and the view in picAdapter.
     */
    private int curPostion;
    private String titleString;//pic标题
    /**
     * Activity id from the intent. Every detail request sends it, and it is forwarded to the
     * detail screen.
     */
    private String id;//活动ID
    @ViewInject(id = R.id.photo_view)
    private ViewPager photoView;
    /**
     * Photo list read from the intent extra "list"; the adapter pages over this same list.
     */
    private List<ActivityPhotoVo> urlList;
    /**
     * Image URL of the current photo, captured when the menu opens so the share handlers can read
     * it later.
     */
    private String urlString;
    private PicAdapter picAdapter;
    private PeibanApplication application;
    private String uid;
    private UserInfoVo userInfoVo;
    private BusinessApi api = new BusinessApi();
    /**
     * Stays null until the first getDetail response arrives, and is replaced by each later
     * response.
     */
    private String isApplause;//是否点赞，0是未点赞，1为点过赞
    @ViewInject(id = R.id.play_like)
    private TextView btnLike;
    @ViewInject(id = R.id.play_comment)
    private TextView btnComment;
    @ViewInject(id = R.id.play_detail)
    private LinearLayout btnDetail;
    @ViewInject(id = R.id.tv_play_like)
    private TextView tvLike;
    @ViewInject(id = R.id.tv_play_comment)
    private TextView tvComment;

    int fromType ;
    /**
     * Shared by the comment and detail screens, so onActivityResult treats both returns the same
     * way.
     */
    private final static int REQUEST_CODE = 111;

    /**
     * Set by initImagePath on a background thread, and set to null if writing the file fails.
     * Being static, it is shared by every instance of this activity.
     */
    public static String TEST_IMAGE;//分享图片路经
    /**
     * Starts with a slash because it is appended to a directory path that has no trailing
     * separator.
     */
    private final static String FILE_NAME = "/share_qimingxing.jpg";

    /**
     * initData and AddLister touch the injected view fields, so they run only after setContentView
     * and baseInit.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildrenPalaceApplication().setActivity(this);
        setContentView(R.layout.play_photo);
        super.baseInit();
        initData();
        AddLister();
        // 初始化平台参数
        ShareSDK.initSDK(this);
        // 设置网络连接超时
        ShareSDK.setConnTimeout(50000);
        // 读取超时时间
        ShareSDK.setReadTimeout(100000);

        // The placeholder share image involves file I/O, so it is written on a separate thread
        // rather than during onCreate.
        new Thread() {
            public void run() {
                initImagePath();
            }
        }.start();
        baseInit();
    }

    /**
     * Reads the user, title, activity id, photo list and start index from the intent, then builds
     * the pager and loads the detail for the first page shown.
     */
    private void initData() {
        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUserId();
        titleString = getIntent().getStringExtra("title");
        id = (String ) getIntent().getSerializableExtra("id");

        if (TextUtils.isEmpty(titleString)) {
            titleString = "活动相册";
        }

        urlList = (List<ActivityPhotoVo>) getIntent().getSerializableExtra("list");
        // With no photos there is nothing to page, so the activity finishes and returns before the
        // adapter or any request is made.
        if (urlList.isEmpty() || urlList.size() <=0 ) {
            finish();
            return;
        }

        curPostion = getIntent().getIntExtra("index", 0);
        // Keeps an out-of-range index from reaching the list; for example, index 5 with 3 photos
        // falls back to 0.
        if (curPostion < 0 || curPostion >= urlList.size()) {
            curPostion = 0;
        }
        showWorks(urlList);
        // The page-change listener is only attached later in AddLister, so the first page's detail
        // has to be fetched explicitly here.
        getDetail(urlList.get(curPostion).getImgId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    /**
     * When the comment or detail screen returns an image id, that photo's counts and like state
     * are reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // data is null when the launched activity finishes without setting a result, for
                // example on back, so nothing is refreshed in that case.
                if (data == null) {
                    break;
                }
                String imgId = data.getStringExtra("imgId");
                getDetail(imgId);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the title counter from the one-based position; with 10 photos and curPostion 2 it
     * reads title(3/10).
     */
    protected void showWorks(List<ActivityPhotoVo> list) {
        picAdapter = new PicAdapter(PlayPicShowActivity.this, list);
        photoView.setAdapter(picAdapter);
        String picName = titleString + "(" + (curPostion + 1) + "/" + picAdapter.getCount() + ")";
        photoView.setVisibility(View.VISIBLE);
        // setCurrentItem comes after setAdapter, because the pager needs the adapter before it can
        // move to a page.
        photoView.setCurrentItem(curPostion);
        SetTitleName(picName);
    }

    private void AddLister() {
        btnLike.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnDetail.setOnClickListener(this);

        // On a page change, the title counter and curPostion are updated and the counters are
        // filled from the list. getDetail then overwrites the counters with fresh server values.
        photoView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                String picName = titleString + "(" + (index + 1) + "/" + picAdapter.getCount() + ")";
                curPostion = index;
                // The list's raw counts are shown at once, with no prefix, until the getDetail
                // response replaces them with text such as 赞12.
                tvLike.setText(urlList.get(index).getApplauseNum());
                tvComment.setText(urlList.get(index).getCommentNum());
                SetTitleName(picName);
                getDetail(urlList.get(index).getImgId());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    /**
     * 分页adapter
     *
     */
    public class PicAdapter extends PagerAdapter {

        private List<ActivityPhotoVo> lists;
        private Context context;
        /**
         * Caches one PhotoViewItem per position. Entries are never removed, so a page view is
         * built and added to the container at most once.
         */
        private HashMap<Integer, PhotoViewItem> photoHashMap;

        @SuppressLint("UseSparseArrays")
        public PicAdapter(Context con, List<ActivityPhotoVo> list) {
            this.context = con;
            photoHashMap = new HashMap<Integer, PhotoViewItem>();
            this.lists = list;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        /**
         * Nothing is removed here, so pages stay in the container and in photoHashMap, and
         * instantiateItem reuses them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Returns null for a position whose page was never instantiated; the save handler checks
         * for that.
         */
        public PhotoViewItem getItem(int index){
            return photoHashMap.get(index);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        /**
         * 对每一个页面进行初始化
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PhotoViewItem photoViewItem;
            if (photoHashMap.containsKey(position)) {
                photoViewItem = photoHashMap.get(position);
                photoViewItem.reload();
            } else {
                photoViewItem = new PhotoViewItem(this.context);
                photoHashMap.put(position, photoViewItem);
                container.addView(photoViewItem);
            }
            try {
                String picUrl = lists.get(position).getImgUrl();
                photoViewItem.setData(picUrl,"1");
                // The like and comment counters are only set for the current page, so ViewPager's
                // off-screen preloading of a neighbour does not overwrite them.
                if (position == curPostion) {
                    tvLike.setText(lists.get(position).getApplauseNum());
                    tvComment.setText(lists.get(position).getCommentNum());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return photoViewItem;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means no pager state is carried across a restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }
    }

    /**
     * Sets up the title bar with a back button and a right-hand button that opens the action menu.
     */
    @Override
    protected void initTitle() {
        setTitleBack();
        setTitleRight(R.drawable.play_more);
    }

    /**
     * Offers four actions for the current photo: save, share to a WeChat friend, share to WeChat
     * Moments, and cancel. No menu opens when the photo has no URL.
     */
    @Override
    protected void titleRightOnClick() {
        super.titleRightButtonOnClick();
        urlString = urlList.get(curPostion).getImgUrl();
        if (!TextUtils.isEmpty(urlString)) {
            final String[] btnStrings = { "下载保存", "发送给微信好友", "分享到微信朋友圈", "取消" };
            final DialogMultSelect dialogMultSelect = new DialogMultSelect(PlayPicShowActivity.this, btnStrings);
            dialogMultSelect.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
            dialogMultSelect.show();
            // The i++ calls hand out buttons 0, 1, 2 and 3 in the same order as btnStrings, so
            // each listener matches its label.
            int i=0;
            dialogMultSelect.getBtnButton(i++).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogMultSelect.dismiss();

                    //保存图片
                    if(null!= picAdapter){
                        // Only a page that has been instantiated has a view and bitmap to save;
                        // each missing link in the chain skips the save.
                        PhotoViewItem photoViewItem =  picAdapter.getItem(curPostion);
                        if(null!=photoViewItem){
                            SclaeView sclaeView = photoViewItem.getImgPhoto();
                            if(null!=sclaeView){
                                saveBitmap(sclaeView.getImage());
                            }
                        }
                    }

                }
            });

            // Shares the URL captured when the menu opened, not the one on screen at tap time,
            // through the WeChat friend platform. Any exception is only printed.
            dialogMultSelect.getBtnButton(i++).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogMultSelect.dismiss();

                    try {
                        Logger.v("xdyLog.Share", "发送给微信好友:" + urlString);
                        getShareParams(v, Wechat.NAME, urlString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            })  ;

            // Same as the friend share, but sent to the WeChat Moments platform.
            dialogMultSelect.getBtnButton(i++).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogMultSelect.dismiss();
                    try {
                        Logger.v("xdyLog.Share", "分享到微信朋友圈:" + urlString);

                        getShareParams(v, WechatMoments.NAME, urlString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            })  ;

            dialogMultSelect.getBtnButton(i++).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.v("xdyLog.Click", "点击了取消");
                    dialogMultSelect.dismiss();
                }
            }) ;
        }
    }

    /**
     * 保存图片并通知图库
     */
    @SuppressLint("SimpleDateFormat")
    private void saveBitmap(Bitmap drawable) {
        if(!checkSdcard())return;
        if (null != drawable) {
            File dirfile = new File(
                    Utils.getExternalCacheDir(getBaseContext()).getParentFile(),
                    "chatImg");
            if (!dirfile.exists()) {
                // A failed mkdirs only shows a toast. Opening the stream below then throws, and
                // the catch shows the save-failed toast.
                if (!dirfile.mkdirs()) {
                    showToast("创建目录失败!");
                }
            }

            File file = new File(dirfile, ImageInfoAction.getPhotoFileName());
            FileOutputStream fos;

            try {
                fos = new FileOutputStream(file);
                // compress reports success as a boolean. The stream is flushed and closed before
                // the result is checked, so it is closed in both cases.
                boolean ht = drawable.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                if (ht) {
                    Toast.makeText(getBaseContext(),
                            "保存成功:" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                    // 最后通知图库更新
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    Date ss = new Date();
                    String sf = sdf.format(ss);

                    String url = MediaStore.Images.Media.insertImage(
                            getContentResolver(), file.getAbsolutePath(), sf,
                            null);
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } else {
                    showToast("保存失败"); 
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToast("保存失败");
            }
        } else {
            showToast("保存失败!");
        }

    }

    /**
     * Picks the external storage root when it is mounted and exists, otherwise the app's files
     * directory, and writes the app icon there as a JPEG. Any Throwable clears TEST_IMAGE.
     */
    private void initImagePath() {
        try {
            String cachePath = "";
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
                cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                TEST_IMAGE = cachePath +  FILE_NAME;
            } else {
                cachePath = getApplication().getFilesDir().getAbsolutePath();
                TEST_IMAGE = cachePath +  FILE_NAME;
            }
            File file = new File(TEST_IMAGE);
            // An existing file is kept as it is, so the icon is written only the first time.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_childrenpalace);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch(Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * 快捷分享项目步骤1——设置分享参数
     */
    private void getShareParams(View v, String platfrom, String url) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImageUrl(url);
        sp.setTitle("来自启明星");

        Platform plat = ShareSDK.getPlatform(platfrom);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }

//  微信分享回调
    public boolean handleMessage(Message msg) {
        Logger.v("xdyLog.Show", "msg:" + msg.toString());
        String text = null;
        switch (msg.arg1) {
            case 1: {
                // 成功
                text = getString(R.string.share_completed);
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }
            break;
            case 2: {
                // 失败
                text = getString(R.string.share_failed);
                // For errors, obj holds the Throwable from onError. The WeChat client-missing and
                // timeline-unsupported cases are matched by class simple name and get the same
                // client-unavailable text.
                if ("WechatClientNotExistException".equals(msg.obj.getClass()
                        .getSimpleName())) {
                    text = getString(R.string.wechat_client_inavailable);
                } else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass()
                        .getSimpleName())) {
                    text = getString(R.string.wechat_client_inavailable);
                }
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }
            break;
            case 3: {
                // 取消
                text = getString(R.string.share_canceled);
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }
            break;
        }
        return false;
    }

    /**
     * 快捷分享项目步骤2——实现PlatformActionListener接口，实现要分享的SNS平台的回调
     */
    public void onCancel(Platform platform, int action) {
        Logger.v("xdyLog.Rev", "分享取消");
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Logger.v("xdyLog.Rev", "分享成功");
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        Logger.v("xdyLog.Rev", "分享错误");
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        // The Throwable, not the platform, goes in obj, so handleMessage can read its class name.
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_like:
                // isApplause is the like state getDetail loaded for the photo shown (on opening
                // and on each page change); the tap is ignored while it has not been loaded.
                if (isApplause != null) {
                    applauseAction(urlList.get(curPostion).getImgId(),isApplause);
                }
                break;
            case R.id.play_comment:
                // The comment screen gets only the image id. The detail screen gets the whole
                // photo object plus the activity id. Both use REQUEST_CODE so that their return
                // reloads the detail.
                Intent intent = new Intent(this, PlayPhotoPublishCommentActivity.class);
                intent.putExtra("imgId", urlList.get(curPostion).getImgId());
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.play_detail:
                Intent i = new Intent(this, PlayPhotoDetailActivity.class);
                i.putExtra("data", urlList.get(curPostion));
                i.putExtra("id", id);
                startActivityForResult(i, REQUEST_CODE);
                break;
        }

    }

    //用户点赞或取消点赞
    public void applauseAction(final String imgId,final String type){
        Logger.v(TAG,"点赞结果type" + type);
        api.playApplauseAction(this, userInfoVo.getUserId(), imgId, ""+type,new PanLvApi.ClientAjaxCallback(){
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    Logger.v(TAG,"点赞结果" +t);
                    if (!ErrorCode.isError(PlayPicShowActivity.this, t)) {
                        // type is the state before the request: "1" means the photo was already
                        // liked, so the call removed the like.
                        if (type.equals("1")) {
                            Toast.makeText(PlayPicShowActivity.this, "取消点赞成功", Toast.LENGTH_SHORT).show();
                        } else if (type.equals("0")) {
                            Toast.makeText(PlayPicShowActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                        }
                        getDetail(imgId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the detail of one photo for this user and activity. On a non-error response it
     * parses PlayPhotoDetailVo, writes the counters and stores isApplause. A failure only calls
     * super, leaving the counters and isApplause as they were.
     */
    private void getDetail(final String imgId) {
        api.photoDetailAction(this, userInfoVo.getUserId(), id, imgId, "0", "1000", new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!ErrorCode.isError(PlayPicShowActivity.this, t)) {
                    String data = ErrorCode.getData(PlayPicShowActivity.this, t);
                    Logger.d(TAG, data);
                    PlayPhotoDetailVo photoVo = JSON.parseObject(data, PlayPhotoDetailVo.class);
                    String temp = photoVo.getApplauseNum();
                    // An applause count of 12 shows as 赞12, and a null or empty count shows as 赞0;
                    // the comment counter below follows the same rule with 评论.
                    if (!TextUtils.isEmpty(temp)) {
                        tvLike.setText("赞" + temp);
                    } else {
                        tvLike.setText("赞" + 0);
                    }
                    temp = photoVo.getCommentNum();
                    if (!TextUtils.isEmpty(temp)) {
                        tvComment.setText("评论" + temp);
                    } else {
                        tvComment.setText("评论" + 0);
                    }
                    isApplause = photoVo.getIsApplause();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }
        });
    }
}
