package com.renlario.childrenpalace.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.SessionAdapter;
import com.renlario.childrenpalace.app.op.ui.ChatActivity;
import com.renlario.childrenpalace.app.vo.AddFriendVo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.SessionList;
import com.renlario.childrenpalace.app.vo.SessionVo;
import com.renlario.childrenpalace.app.vo.TogetherPlayApplyVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * @info 消息中心
 */
public class ChatRecordActivity extends BaseActivity {

    /**
     * Count at which an unread badge stops showing the exact number and shows "9+" instead; 9
     * still shows as "9", 10 shows "9+".
     */
    public static final int MAXDISPLAYNUM = 10;

    private String TAG = "ChatRecordActivity";
    private ListView lstvw_chat; //载体
    private SessionAdapter adapter_chat; //会话列表适配器

    private PeibanApplication application; //全局数据
    private UserInfoVo userInfoVo; //个人数据
    private BusinessApi api; //系统接口
    private FinalDb finalDb;

    //头部系统消息列表
    private View headView;
    private RelativeLayout systemItem, activityItem;
    private TextView systemContent, activityContent, systemSub, activitySub, systemTime, activityTime;
    private int systemNum = 0, activityNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record);
        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        api = new BusinessApi();

        finalDb = FinalFactory.createFinalDb(this, userInfoVo);

        baseInit();//初始化
    }

    protected void baseInit() {
        super.baseInit();
        setTitleBack();
        SetTitleName("消息中心");

        //头部信息
        headView = LayoutInflater.from(this).inflate(R.layout.system_notice_item_layout, null);

        systemItem = (RelativeLayout) headView.findViewById(R.id.system_notice_item);
        activityItem = (RelativeLayout) headView.findViewById(R.id.activity_notice_item);

        systemContent = (TextView) headView.findViewById(R.id.system_content);
        activityContent = (TextView) headView.findViewById(R.id.system_content2);

        systemSub = (TextView) headView.findViewById(R.id.system_sub);
        activitySub = (TextView) headView.findViewById(R.id.system_sub2);

        systemTime = (TextView) headView.findViewById(R.id.system_time);
        activityTime = (TextView) headView.findViewById(R.id.system_time2);

        //监听事件
        systemItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatRecordActivity.this, NotifyActivity.class);
                startActivity(intent);
            }
        });

        activityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatRecordActivity.this, PlayApplyNoticeActivity.class);
                startActivity(intent);
            }
        });

        // Runs before the header is attached to the list, so the two header rows already hold
        // their latest text and badges when the list first draws.
        initDate();

        //重新获取好友列表，缓存朋友数据
        getFriendsList();

        /* 聊天列表信息 */
        lstvw_chat = (ListView) findViewById(R.id.lstvw_chat);
        // The header takes list position 0, so every adapter position is off by one; the item
        // listeners subtract 1 before calling getItem.
        lstvw_chat.addHeaderView(headView);
        adapter_chat = new SessionAdapter(this, userInfoVo.getUserId(), api, finalDb);
        lstvw_chat.setAdapter(adapter_chat);

        //监听事件
        lstvw_chat.setOnItemClickListener(itemClickListener);

        //创建广播接收器
        receiver = new MyBroadcastReceiver();
    }

    /**
     * Fills the two header rows from the local database. Each row shows the newest record by
     * descending id, or "暂无消息" with an empty time when the table is empty. It runs again on resume
     * and on the refresh-notice broadcast.
     */
    private void initDate() {

        List<AddFriendVo> notifiyVos = finalDb.findAllDESC(AddFriendVo.class, "id");

        if (notifiyVos.size() == 0) {
            systemContent.setText("暂无消息");
            systemTime.setText("");
        } else {
            AddFriendVo addVo = notifiyVos.get(0);
            // Only types 2003, 2004, 2005 and 31 set the content text. Any other type leaves whatever
            // text the row already had, while the time is still updated.
            switch (addVo.getType()) {
                case 2003: {
                    systemContent.setText(addVo.getNickName() + "请求加为好友");
                    break;
                }
                case 2004: {
                    systemContent.setText(addVo.getNickName() + "拒绝您的好友请求");
                    break;
                }
                case 2005: {
                    systemContent.setText(addVo.getNickName() + "同意您的好友请求");
                    break;
                }
                case 31: {
                    systemContent.setText(addVo.getNickName() + "群邀请");
                    break;
                }
                default: {
                    break;
                }
            }
            systemTime.setText(addVo.getDateTime());
        }

        //统计未读个数
        try {
            // Counts rows in tb_friend whose readStatus is UNREAD. If the query fails, the catch
            // keeps the badge as it was and the activity continues.
            String sql = String.format("select count(*) num from tb_friend where readStatus='%s';", "UNREAD");
            DbModel model = finalDb.findDbModelBySQL(sql);
            if (null != model) {
                systemNum = model.getInt("num");
                Logger.v(TAG, "systemNum = " + systemNum);

                // Badge rule: 10 or more shows "9+", 1 to 9 shows the number, and 0 hides the
                // badge.
                if (MAXDISPLAYNUM <= systemNum) {
                    systemSub.setText("9+");
                    systemSub.setVisibility(View.VISIBLE);
                } else if (0 < systemNum && MAXDISPLAYNUM > systemNum) {
                    systemSub.setText(systemNum + "");
                    systemSub.setVisibility(View.VISIBLE);
                } else {
                    systemSub.setText("");
                    systemSub.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }

        //下面活动提醒
        List<TogetherPlayApplyVo> palyVos = finalDb.findAllDESC(TogetherPlayApplyVo.class, "id");

        if (palyVos.size() == 0) {
            activityContent.setText("暂无消息");
            activityTime.setText("");
        } else {
            TogetherPlayApplyVo addVo = palyVos.get(0);
            activityContent.setText(addVo.getNickName() + "发来的活动通知");
            activityTime.setText(addVo.getDateTime());
        }

        //统计未读个数
        try {
            // Same unread count and badge rule, applied to tb_paly for the activity notice row.
            String sql = String.format("select count(*) num from tb_paly where readStatus='%s';", "UNREAD");
            DbModel model = finalDb.findDbModelBySQL(sql);
            if (null != model) {
                activityNum = model.getInt("num");
                Logger.v(TAG, "activityNum = " + activityNum);
                if (MAXDISPLAYNUM <= activityNum) {
                    activitySub.setText("9+");
                    activitySub.setVisibility(View.VISIBLE);
                } else if (0 < activityNum && MAXDISPLAYNUM > activityNum) {
                    activitySub.setText(activityNum + "");
                    activitySub.setVisibility(View.VISIBLE);
                } else {
                    activitySub.setText("");
                    activitySub.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    // item点击监听器
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Clearing the unread count and opening the chat are independent. A row with no friend
        // still has its count cleared, and a row with no session still opens the chat.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Logger.d(TAG, "position = " + position);

            SessionList sessionList = adapter_chat.getItem(position - 1).getSessionList();

            boolean result = false;
            if (null != sessionList) { //清空未读消息
                // The id is written both bare and quoted, so the row matches whether the column
                // stores it as a number or as text.
                String sql = String.format("update session set notReadNum='0' where id in (%d,'%d')",
                        sessionList.getId(), sessionList.getId());
                result = getFinalDb().execSql(sql);
            }
            MyFriendsVo customerVo = adapter_chat.getItem(position - 1).getMyFriendsVo();
            if (null != customerVo) {
                Intent intent = new Intent(ChatRecordActivity.this, ChatActivity.class);
                intent.putExtra("myFriendsVo", customerVo);
                startActivity(intent);
            }

            // The in-memory count is reset only when the database update reports success, so the
            // list never shows a state the database does not hold.
            if (result) {
                adapter_chat.getItem(position - 1).getSessionList().setNotReadNum(0);
                //直接刷新adapter
                adapter_chat.notifyDataSetChanged();
            }
        }
    };

    // item长按监听器
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.d(TAG, "position = " + position);

            SessionList sessionList = adapter_chat.getItem(position - 1).getSessionList();
            boolean result = false;
            if (null != sessionList) { //删除会话
                // Deletes the session row using the same numeric-or-quoted id match as the click
                // handler. Returning false leaves the long press unconsumed.
                String sql = String.format("delete from session where id in (%d,'%d')", sessionList.getId(), sessionList.getId());
                result = getFinalDb().execSql(sql);
            }
            if (result) {
                //重新加载会话列表
                adapter_chat.removeSessionListAll(); //清空原有列表数据
                adapter_chat.initSessionList();
            }
            return false;
        }
    };

    /* 获取好友列表并缓存到本地 */
    public void getFriendsList() {
        api.getMyFriendsList(this, userInfoVo.getUserId(),
                new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);

                        // Only a response that ErrorCode accepts, and that carries non-empty data,
                        // reaches the local cache. A failed request leaves the cached friends as
                        // they were.
                        if (!ErrorCode.isError(ChatRecordActivity.this, t)) {

                            String data = null;
                            data = ErrorCode.getData(null, t);

                            if (!TextUtils.isEmpty(data)) {
                                List<MyFriendsVo> friendsList = JSON.parseArray(data, MyFriendsVo.class);
                                if (null != friendsList) {
                                    // 把好友列表存到本地数据库
                                    saveFriendList(friendsList);
                                }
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
     * Replaces each friend by userId, deleting any existing record before saving. Feeding the same
     * list in twice therefore never duplicates rows. The first exception stops the loop and
     * returns false, and friends already saved stay saved.
     */
    public boolean saveFriendList(List<MyFriendsVo> myFriendsVos) {
        try {
            for (int i = 0; i < myFriendsVos.size(); i++) {
                MyFriendsVo myFriendsVo = myFriendsVos.get(i);
                if (null != finalDb.findById(myFriendsVo.getUserId(), MyFriendsVo.class)) { //存在此记录信息，删除
                    finalDb.deleteByWhere(MyFriendsVo.class, "userId in (" + (myFriendsVo.getUserId()) + ")");
                }

                finalDb.save(myFriendsVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // The receiver is registered on every resume, and unregistered on every pause.
        super.onResume();
        //注册广播
        registerReceiver();

        initDate();

        //全部刷新
        adapter_chat.removeSessionListAll(); //清空原有列表数据
        adapter_chat.initSessionList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //注销广播
        unregisterReceiver(receiver);
    }

    private MyBroadcastReceiver receiver;

    /**
     * Listens for three actions: the friend list changed, a chat message arrived, and a notice
     * needs refreshing. Each one drives a different refresh in MyBroadcastReceiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlario.childrenpalace.action.ACTION_FRIENDED");
        filter.addAction("com.sns.notify.xino.ACTION_NOTIFY_CHAT_MESSAGE");
        filter.addAction("intent.action.ACTION_REFRESH_NOTICE");

        registerReceiver(receiver, filter);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.renlario.childrenpalace.action.ACTION_FRIENDED".equals(action)) { //添加朋友
                /** 选择或者删除朋友后，刷新会话列表 **/
                adapter_chat.removeSessionListAll(); //清空原有列表数据
                adapter_chat.initSessionList();
            } else if ("com.sns.notify.xino.ACTION_NOTIFY_CHAT_MESSAGE".equals(action)) {//有聊天消息，更新会话列表

                // A chat message updates or inserts only its own session, with no full reload.
                // Intents without a SessionList extra are ignored.
                SessionList sessionList = (SessionList) intent.getSerializableExtra("extras_session");
                if (null != sessionList) {
                    SessionVo tempSessionVo = new SessionVo();//整理数据给UI
                    tempSessionVo.setSessionList(sessionList);
                    adapter_chat.updateOrInsertSession(tempSessionVo, sessionList);
                }
            } else if ("intent.action.ACTION_REFRESH_NOTICE".equals(action)) {//有通知消息
                initDate();
            }
        }
    }
}
