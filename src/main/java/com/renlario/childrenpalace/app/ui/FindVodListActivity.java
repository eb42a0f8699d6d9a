/*
 * Shows a paged, searchable list of on-demand recordings fetched through BusinessApi, and opens a
 * chosen one with the VodSite SDK. Loading goes through the XListView load-more callback,
 * onLoadMore, which calls getVodList; each reply is parsed with fastjson and appended to
 * MyAdapter, and the adapter's row count becomes the next request's offset. Tapping a row checks
 * the item's authority and freeTime, sometimes asks for a passphrase, then JoinVod requests a
 * VodObject. The SDK answers through onVodObject, which posts to mHandler, and the handler starts
 * FindVodPlayActivity using the freeTime, authority and attendeeToken fields saved at tap time. A
 * logout broadcast closes the screen.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.vod.VodSite;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.LiveInfoListVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class FindVodListActivity extends BaseActivity implements XListView.IXListViewListener,VodSite.OnVodListener{
    /**
     * Blocks overlapping requests. It is set before getVodList and cleared in both the success and
     * failure callbacks; while it is true, onLoadMore only logs.
     */
    private boolean  isReving = false; 
    /**
     * Offset sent to the server. It is recomputed from the adapter count before each request, so
     * after two full pages of 6 rows it is 12.
     */
    private int startRecord = 0;
    /**
     * Rows asked for per request. A reply with fewer rows than this is taken as the last page.
     */
    private int pageSize =6;
    /**
     * Search filter from the title box; null sends the request with no filter.
     */
    private String searchVal;
    private FinalBitmap finalBitmap;
    private PeibanApplication application;
    private UserInfoVo userInfoVo;
    private MapVo curMapVo;
    private VodSite vodSite;
    /**
     * These three fields are written when a row is tapped and read later by mHandler when the play
     * screen opens, so each tap overwrites the values of the previous one.
     */
    private String authority;
    private String attendeeToken;
    private int freeTime;

    /**
     * Holds only the page parsed last, and each reply replaces it. The full list lives in the
     * adapter.
     */
    private List<LiveInfoListVo> listVos = new ArrayList<LiveInfoListVo>();

    public static final int SELECTIONREQUEST_CODE = 11;

    @ViewInject(id = R.id.listView)
    private XListView listView;

    private MyAdapter listAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout);
        // The SDK is initialised here before any VodSite is created, and released in onDestroy.
        VodSite.init(this, null);
        initData();
        super.baseInit();
        addListener();
        // Registered here and paired with the unregister call in onDestroy.
        registerRecevier();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with VodSite.init in onCreate.
        VodSite.release();
        unregisterRecevier();
    }

    @Override
    protected void initTitle() {
        setTitleBack();
        getTitleSeatchView().setVisibility(View.VISIBLE);
        getTitleSeatchView().setHint("搜索点播主题");
    }

    private void initData() {

        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        curMapVo = application.getCurMapVo();
        finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
        listView.setXListViewListener(this);
        // Only load-more is used, and pull-to-refresh stays off, which matches the empty
        // onRefresh. startLoadMore below begins the first page with an empty adapter, so its
        // offset is 0.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);
        listView.startLoadMore();
    }
    
    private void addListener() {
        getTitleSeatchView().setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                // Only the IME search action triggers a new query. Returning false leaves the
                // event unconsumed.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchVal = v.getText().toString();
                    // An empty box becomes null, so the server gets no filter rather than an empty
                    // string.
                    if(TextUtils.isEmpty(searchVal)){
                        searchVal = null;
                    }
                    // Clearing the adapter resets the offset, because getVodList takes startRecord
                    // from the adapter count. Load-more is turned back on because a short page
                    // from the previous query may have turned it off.
                    listAdapter.removeAll();
                    listView.setPullLoadEnable(true);
                    listView.startLoadMore();
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // Image loading is paused while the list moves and resumed when it stops. The list
                // is then redrawn so rows scrolled past during the pause get their images.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                
                    finalBitmap.onResume();
                    listAdapter.notifyDataSetChanged();
                    break;
                    
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    finalBitmap.onPause();
                    break;
                    
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    finalBitmap.onPause();
                    break;
                    
                default:
                    break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
            }
        });
    }
    
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (!isReving) {
            isReving = true;
            getVodList();
        } else {
            Logger.v("xdyLog.Send", "正在接收数据中");
        }
    }

    /**
     * Resets both the footer and header loading indicators. It runs on every reply, success or
     * failure.
     */
    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    private void getVodList() {
        PanLvApi.ClientAjaxCallback callback = new PanLvApi.ClientAjaxCallback() {
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // The flag and indicators are reset before parsing, so they are cleared even
                    // if parsing throws and the exception is caught below.
                    isReving = false;
                    stopLoad();
                    // When the reply is an error, nothing is added and load-more stays enabled.
                    if (!ErrorCode.isError(FindVodListActivity.this, t)) {
                        String data = ErrorCode.getData(null, t);
                        
                        if (!TextUtils.isEmpty(data)) {
                            listVos = JSON.parseArray(data, LiveInfoListVo.class);
                            // A short page ends paging. For example, 4 rows < 6 turns load-more
                            // off. Exactly 6 rows leaves it on, so the next request may come back
                            // empty and take the else branch.
                            if (listVos.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                            }
                            listAdapter.addList(listVos);
                            listAdapter.notifyDataSetChanged();
                        }else{
                            // Empty data also means there is nothing more to load.
                            listView.setPullLoadEnable(false);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // On failure load-more stays enabled, so the user can pull again to retry the same
                // offset.
                stopLoad();
                isReving = false;
            }
        };
        BusinessApi api = new BusinessApi();
        // The number of rows shown so far is the offset for the next page.
        startRecord = listAdapter.getCount();
        // Location comes from the application's current map position, and the paging numbers are
        // sent as strings.
        api.GetVodListAction(this, userInfoVo.getUserId(), curMapVo.getLat(), curMapVo.getLng(), searchVal, startRecord+"",
                pageSize+"", callback);
    }

    /**
     * Builds the SDK parameters from the row: its id, domain and nickname, with the attendee token
     * as the recording password. The type string picks the service type, and "webcast" or any
     * unrecognised type falls back to ST_CASTLINE. The answer arrives asynchronously through
     * onVodObject or onVodErr.
     */
    private void JoinVod(LiveInfoListVo infoListVo){
        InitParam initParam = new InitParam();
        initParam.setDomain(infoListVo.getDomin());
        initParam.setLiveId(infoListVo.getId());
        initParam.setVodPwd(infoListVo.getAttendeeToken());
        initParam.setNickName(userInfoVo.getNickName());
        if(infoListVo.getType().equals("webcast")){
            initParam.setServiceType(ServiceType.ST_CASTLINE);
        }
        else if(infoListVo.getType().equals("training")){
            initParam.setServiceType(ServiceType.ST_TRAINING);
        }
        else if(infoListVo.getType().equals("meeting")){
            initParam.setServiceType(ServiceType.ST_MEETING);
        }else{
            initParam.setServiceType(ServiceType.ST_CASTLINE);
        }
        // A new VodSite is made on each join, with this activity as the listener for its
        // callbacks.
        vodSite = new VodSite(this);
        vodSite.setVodListener(this);
        vodSite.getVodObject(initParam);
    }
    
    /**
     * Required by OnVodListener; chat and Q&A history are not used on this screen.
     */
    @Override
    public void onChatHistory(String id, List<ChatMsg> msgs, int pageIndex,
            boolean more) {
        
    }

    @Override
    public void onQaHistory(String id, List<QAMsg> msgs, int pageIndex,
            boolean more) {
        
    }

    @Override
    public void onVodDetail(VodObject vodObj) {
        if(vodObj != null){
            vodObj.getDuration();
            vodObj.getEndTime();
            vodObj.getStartTime();
            vodObj.getStorage();
        }
    }

    /**
     * Moves onto the UI thread before showing a toast. Codes for which getErrMsg has no message
     * produce neither a log nor a toast. The toast shows only the numeric code, and the detailed
     * text goes to the log.
     */
    @Override
    public void onVodErr(final int errCode) {
        runOnUiThread(new Runnable(){
            public void run()
            {
                String msg = getErrMsg(errCode);
                if(!"".equals(msg))
                {
                    Logger.v("xdyLog.Error", msg);
                    showToast("进入点播失败("+errCode+")");
                }
            }
        });
    }

    @Override
    public void onVodObject(String vodId) {
        // Hands the id to mHandler, which was created on the main thread, so startActivity runs
        // there.
        mHandler.sendMessage(mHandler.obtainMessage(RESULT.ON_GET_VODOBJ, vodId));
    }

    /**
     * Maps SDK error codes to readable text. Unmapped codes return an empty string, which onVodErr
     * takes as a signal to stay silent.
     */
    private String getErrMsg(int errCode) {
        String msg = "";
        switch (errCode)
        {
          case -107:
            msg = "请检查参数";
            break;
          case -101:
            msg = "超时";
            break;
          case -100:
            msg = "domain 不正确";
            break;
          case 14:
            msg = "调用getVodObject失败";
            break;
          case 15:
            msg = "点播编号不存在或点播不存在";
            break;
          case 16:
            msg = "点播密码错误";
            break;
          case 17:
            msg = "登录帐号或登录密码错误";
            break;
          case 18:
            msg = "不支持移动设备";
            break;
          case -106:
            msg = "请检查填写的serviceType";
            break;
          case -103:
            msg = "站点不可用";
            break;
          case -104:
            msg = "无网络请检查网络连接";
            break;
          case -105:
            msg = "数据过期";
            break;
          case -201:
            msg = "请先调用getVodObject";
        }


        return msg;
    }

    /**
     * Message codes for mHandler; in this activity the handler acts only on ON_GET_VODOBJ.
     */
    public interface RESULT {
        public static final int ON_GET_VODOBJ = 100;

        public static final int DOWNLOAD_ERROR = 2;

        public static final int DOWNLOAD_STOP = 3;

        public static final int DOWNLOADER_INIT = 4;

        public static final int DOWNLOAD_START = 5;
        
    }

    /**
     * Adapter that keeps adding each page to the base class's lists.
     */
    class MyAdapter extends ObjectBaseAdapter<LiveInfoListVo>
    {
        /**
         * A null page is ignored. Otherwise the rows are appended and the list is told to redraw.
         */
        public void addList(List<LiveInfoListVo> lists) {
            if (lists != null) {
                getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends a single row without notifying the list, so a caller must call
         * notifyDataSetChanged itself.
         */
        @Override
        public void addObject(LiveInfoListVo t) {
            lists.add(t);
        }

        @Override
        public LiveInfoListVo getItem(int position) {
            return (LiveInfoListVo) super.getItem(position);
        }

        public List<LiveInfoListVo> getLists() {
            return lists;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated once and its holder stored as the
         * tag, and recycled rows reuse that holder. Errors while binding are caught, so one bad
         * row does not stop the list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext())
                        .inflate(R.layout.find_livelist_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            try {
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        
        private void bindView(ViewHolder viewHolder, int position,
                View convertView) {
            final LiveInfoListVo vo = getItem(position);
            String tempString;

            tempString = vo.getImgUrl();
            // Loads the row image, with a default drawable shown until it arrives or if it fails.
            finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_live_circle);

            tempString = vo.getName();
            // Every field is reset in both branches, clearing the text and hiding the view when
            // empty. Otherwise a recycled row would still show the previous item's values.
            if (!TextUtils.isEmpty(tempString)) {
                viewHolder.title.setText(tempString);
                viewHolder.title.setVisibility(View.VISIBLE);
            } else {
                viewHolder.title.setText("");
                viewHolder.title.setVisibility(View.GONE);
            }
            
             // Tag and date stay visible and are only cleared when empty.
             tempString = vo.getTag();
             if (!TextUtils.isEmpty(tempString)) {
                 viewHolder.tag.setText(tempString);
             } else {
                 viewHolder.tag.setText("");
             }
             
             tempString = vo.getState();
                if (!TextUtils.isEmpty(tempString)) {
                    viewHolder.state.setText(tempString);
                    viewHolder.state.setVisibility(View.GONE);
                } else {
                    viewHolder.state.setText("");
                    viewHolder.state.setVisibility(View.GONE);
                }
                
                tempString = vo.getMemo();
                if (!TextUtils.isEmpty(tempString)) {
                    viewHolder.memo.setText(tempString);
                    viewHolder.memo.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.memo.setText("");
                    viewHolder.memo.setVisibility(View.GONE);
                }
                
                tempString = vo.getDateStr();
                if (!TextUtils.isEmpty(tempString)) {
                    viewHolder.dateStr.setText(tempString);
                } else {
                    viewHolder.dateStr.setText("");
                }
                
                // A null address is handled the same way as an empty one.
                if (vo.getAddress() != null) {
                    tempString = vo.getAddress();
                    if (!TextUtils.isEmpty(tempString)) {
                        viewHolder.address.setText(tempString);
                        viewHolder.address.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.address.setText("");
                        viewHolder.address.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder.address.setText("");
                    viewHolder.address.setVisibility(View.GONE);
                }
                
                tempString = vo.getDistance();
                if (!TextUtils.isEmpty(tempString)) {
                    viewHolder.distance.setText(tempString);
                    viewHolder.distance.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.distance.setText("");
                    viewHolder.distance.setVisibility(View.GONE);
                }
                
                // The listener is attached again on each bind and captures this row's item, so a
                // recycled view always opens its current item.
                viewHolder.detaillayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        // A missing or non-numeric free time counts as 0. For example, "30" gives
                        // 30 and "abc" gives 0.
                        if(TextUtils.isEmpty(vo.getFreeTime()) ){
                            freeTime = 0;
                        }else{
                            try {
                                freeTime = Integer.parseInt(vo.getFreeTime());
                            } catch (Exception e) {
                                freeTime = 0;
                            }
                        }
                        authority = vo.getAuthority();
                        attendeeToken = vo.getAttendeeToken();
                        
                        // Empty authority is stored as "0" and joins directly. "2" joins when
                        // freeTime > 0 and otherwise asks for a passphrase. "3" joins when
                        // freeTime > 0 and otherwise shows a sign-up toast. Any other value joins
                        // directly.
                        if (TextUtils.isEmpty(authority)) {
                            authority = "0";
                            JoinVod(vo);
                        }else if(authority.equals("2")){
                            if(freeTime>0){
                                JoinVod(vo);
                            } else {
                                final EditText edit=new EditText(FindVodListActivity.this);
                                new AlertDialog.Builder(FindVodListActivity.this).setTitle("请输入口令")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(edit)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //按下确定键后的事件
                                        if(edit.getText().toString().equals(vo.getAttendeeToken())){
                                            // The typed text must match the item's attendee token
                                            // exactly, including case. On a match the keyboard is
                                            // hidden before joining; a mismatch shows a toast and
                                            // does not join.
                                            InputMethodManager inputManager =
                                                    (InputMethodManager)edit.getContext().getSystemService(
                                                            Context.INPUT_METHOD_SERVICE);
                                                            inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                                            JoinVod(vo);
                                        }else{
                                            showToast("口令错误！");
                                        }
                                    
                                    }
                                }).setNegativeButton("取消",null).show();
                            }
                        }else if(authority.equals("3")){
                            if(freeTime > 0){
                                JoinVod(vo);
                            }
                            else{
                                showToast("报名后才能观看，请先参加活动或课程");
                            }  
                        }else{
                            JoinVod(vo);
                        }
                    }
                });
                
                viewHolder.gotomap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        }
    }

    /**
     * Caches the row's child views, so findViewById runs once per inflated row rather than on
     * every bind.
     */
    static class ViewHolder {
        public LinearLayout detaillayout;
        public ImageView imgUrl;
        public TextView title;
        public TextView tag;
        public TextView state;
        public TextView memo;
        public TextView dateStr;
        public TextView address;
        public TextView distance;
        public RelativeLayout gotomap;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.detaillayout = (LinearLayout) view.findViewById(R.id.detaillayout);
            viewHolder.imgUrl = (ImageView) view.findViewById(R.id.imgUrl);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.tag = (TextView) view.findViewById(R.id.tag);
            viewHolder.state = (TextView) view.findViewById(R.id.state);
            viewHolder.memo = (TextView) view.findViewById(R.id.memo);
            viewHolder.dateStr = (TextView) view.findViewById(R.id.dateStr);
            viewHolder.address = (TextView) view.findViewById(R.id.address);
            viewHolder.distance = (TextView) view.findViewById(R.id.distance);
            viewHolder.gotomap = (RelativeLayout) view.findViewById(R.id.gotomap);
            return viewHolder;
        }
    }
    
    /**
     * Runs on the main thread and reads the shared fields when the message is handled, so the play
     * screen gets the values from the most recent row tap.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FindVodListActivity.RESULT.ON_GET_VODOBJ:
                    String vodId = (String)msg.obj; 
                    Intent i = new Intent(FindVodListActivity.this, FindVodPlayActivity.class);
                    // The access details and the SDK's vod id are passed to the play screen under
                    // these extra keys.
                    i.putExtra("freeTime", freeTime);
                    i.putExtra("authority", authority);
                    i.putExtra("attendeeToken",attendeeToken);
                    i.putExtra("play_param", vodId);
                    startActivity(i);
                    
                    break;
             
            }
        }
    };
    
    /**
     * Listens for the logout-finished broadcast, for as long as the activity lives.
     */
    private void registerRecevier(){
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH"); 
        registerReceiver(refreshUiReceiver, mFilter);
    }
    
    private void unregisterRecevier(){
        unregisterReceiver(refreshUiReceiver);
    }
    
    private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            // Closes this screen once logout completes, matching the action string used at
            // registration.
            if("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH".equals(action)){ 
                FindVodListActivity.this.finish();
            }
        }
    }; 
}
