/*
 * Shows the signed-in user's friends in the order the server returns them, with a letter heading
 * wherever the first letter of a friend's nickname spelling changes. A side bar jumps to a letter,
 * and the title search box filters by name. onCreate runs bindView, initData and addLisener in
 * that order. initData sends a guest user (id "0") to the login screen; for anyone else it
 * requests the list. On success, getFriendsList saves the friend ids locally, rebuilds alaphIndex
 * from letter to list position, and binds a new adapter and click handler. The "type" extra
 * chooses between returning a friend's name and phone number to the caller ("1") and opening the
 * friend's details, and returning from the details screen reloads the list.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.PingYinUtil;
import com.renlario.childrenpalace.app.op.vo.FriendListVo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.SideBar;
import com.renlario.childrenpalace.app.widget.XListView;
import com.renlario.childrenpalace.dao.ScheduleDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

@SuppressLint("NewApi")
public class MyAddressBookActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "MyAddressBookActivity";
    /**
     * ActivityForResult requestCode
     */
    public static final int ADDREQUEST_CODE = 11;

    private TextView alaph_textView;
    private SideBar alaph_sideBar;
    private XListView listView;
    private MyAddressBookAdapter adapter;
    private List<MyFriendsVo> friendsList = new ArrayList<MyFriendsVo>();
    /**
     * Maps a heading letter, or "*", to the list view position of the first friend under it. It is
     * cleared and rebuilt on every successful load.
     */
    private HashMap<String, Integer> alaphIndex = new HashMap<String, Integer>();
    /**
     * The letters passed to the side bar through SetB in initData.
     */
    public static String[] strings =
            { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                    "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
                    "V", "W", "X", "Y", "Z" };

    private BusinessApi api;
    private ScheduleDAO dao;
    private String type;
    private PeibanApplication application;
    private UserInfoVo userInfoVo;
    private String userId;
    private LinearLayout headlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_friends_list_layout);
        // bindView has to run before initData and addLisener, because both of them use the side
        // bar, the list view and the header layout it looks up.
        super.baseInit();
        bindView();
        initData();
        addLisener();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleBack();
        getTitleSeatchView().setVisibility(View.VISIBLE);
        getTitleSeatchView().setHint("我的好友");
    }


    @SuppressLint("InflateParams")
    public void bindView() {
        alaph_textView = (TextView) findViewById(R.id.txtvw_alaph);
        alaph_sideBar = (SideBar) findViewById(R.id.sidebar_alaph);
        listView = (XListView) findViewById(R.id.xlist);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // This extra header row is the "new friends" entry; clicking it opens AddFriendsActivity,
        // both through the item click handler and through headlayout.
        View headView = LayoutInflater.from(this).inflate(R.layout.myfriends_list_item, null);
        listView.addHeaderView(headView);
        TextView catalogView = (TextView) findViewById(R.id.catalog);
        catalogView.setVisibility(View.GONE);
        TextView nameView = (TextView) findViewById(R.id.friends_name);
        nameView.setText("新的朋友");
        headlayout = (LinearLayout) findViewById(R.id.headlayout);
    }

    public void initData() {
        dao = new ScheduleDAO(MyAddressBookActivity.this);
        api = new BusinessApi();
        type = getIntent().getStringExtra("type");
        // With no "type" extra the value defaults to "0", so tapping a friend opens the friend's
        // details instead of returning a result.
        if (TextUtils.isEmpty(type)) {
            type = "0";
        }

        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        // The application must already hold a UserInfoVo; its user id is read before the guest
        // check runs.
        userId = userInfoVo.getUserId();

        if (isLogin()) {
            getFriendsList();
        }

        alaph_sideBar.SetB(strings);
    }

    public void addLisener() {
        headlayout.setOnClickListener(this);
        alaph_sideBar.setTextDialog(alaph_textView);
        alaph_sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // A letter with no friends gives -1 and leaves the scroll position unchanged.
                int position = getAlaphIndex(s);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        getTitleSeatchView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Returning false lets the editor carry on with
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String character = v.getText().toString();
                    // Searching with empty text shows the full list again.
                    if (!TextUtils.isEmpty(character)) {
                        List<MyFriendsVo> temp = new ArrayList<MyFriendsVo>();
                        for (MyFriendsVo friend : friendsList) {
                            // Matches when the text appears in either the nickname or the
                            // username. A null nickname or username does not match.
                            if ((friend.getNickName() != null && friend.getNickName().contains(character))
                                    || (friend.getUserName() != null && friend.getUserName().contains(character))) {
                                temp.add(friend);
                            }
                        }
                        // The filtered list is a new list, while alaphIndex still describes the
                        // full list. The click handler reads from the current adapter's list, so
                        // after a search, positions refer to the filtered rows.
                        adapter = new MyAddressBookAdapter(MyAddressBookActivity.this,
                                R.layout.myfriends_list_item, temp);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyAddressBookAdapter(MyAddressBookActivity.this,
                                R.layout.myfriends_list_item, friendsList);
                        listView.setAdapter(adapter);
                    }
                }
                return false;
            }
        });
    }

    private Boolean isLogin() {
        // A guest user gets a logout broadcast and the login screen with tag "2", and this
        // activity finishes. Returning false stops initData from requesting the list.
        if (userInfoVo.getUserId().equals("0")) {//如果userId为0表明是游客身份
            Intent i = new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT");
            sendBroadcast(i);
            Intent intent = new Intent(MyAddressBookActivity.this, Login2Activity.class);
            intent.putExtra("tag", "2");
            startActivity(intent);
            finish();
            return false;
        } else {
            return true;
        }
    }

    private int getAlaphIndex(String s) {
        // A letter missing from the index gives -1.
        if (alaphIndex != null && alaphIndex.containsKey(s)) {
            return alaphIndex.get(s);
        }
        return -1;
    }

    /**
     * 获取好友列表，并建立首字母索引
     */
    public void getFriendsList() {
        api.getMyFriendsList(MyAddressBookActivity.this, userId,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if (ErrorCode.isError(MyAddressBookActivity.this, content))
                            return;
                        String data = ErrorCode.getData(null, content);
                        if (TextUtils.isEmpty(data))
                            return;

                        // Replaces the reference, so later searches filter the newly loaded list.
                        friendsList = JSON.parseArray(data, MyFriendsVo.class);

                        if (friendsList != null) {
                            // Friend ids are saved before indexing. saveFriendList catches its own
                            // exceptions, so a storage failure does not stop the list from being
                            // shown.
                            saveFriendList(friendsList);
                            alaphIndex.clear();
                            int len = friendsList.size();
                            for (int i = 0; i < len; i++) {
                                MyFriendsVo vo = friendsList.get(i);
                                // The heading comes from the nickname's first-letter spelling: a
                                // spelling starting with "Z" gives "Z", and an empty spelling or
                                // "@" gives "*". Only the first friend with a given letter is
                                // recorded, so if friends 0 and 1 both fall under "Z", the index
                                // holds Z → 2.
                                String catalog = PingYinUtil.converterToFirstSpell(vo
                                        .getNickName());
                                if (TextUtils.isEmpty(catalog) || catalog.equals("@")) {
                                    catalog = "*";
                                } else {
                                    catalog = catalog.substring(0, 1);
                                }
                                if (!alaphIndex.containsKey(catalog)) {
                                    // The index is offset by 2 because setSelection counts the
                                    // two header rows.
                                    alaphIndex.put(catalog, i + 2);
                                }
                            }
                        }
                        adapter = new MyAddressBookAdapter(MyAddressBookActivity.this,
                                R.layout.myfriends_list_item, friendsList);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                // Position 1 is the "new friends" header row, and friend k of the
                                // adapter's list sits at position k + 2.
                                if (position == 1) {
                                    Intent intent = new Intent(MyAddressBookActivity.this, AddFriendsActivity.class);
                                    startActivity(intent);
                                } else if (type.equals("1")) {
                                    Intent intent = new Intent();
                                    // The String value is cast to Serializable, so the
                                    // putExtra(String, Serializable) overload is called.
                                    intent.putExtra("name", (Serializable) adapter.list.get(position - 2).getNickName());
                                    intent.putExtra("phone", (Serializable) adapter.list.get(position - 2).getPhoneNum());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(MyAddressBookActivity.this, FriendsInfoActivity.class);
                                    intent.putExtra("friendsVo", (Serializable) adapter.list.get(position - 2));
                                    // When this activity comes back, onActivityResult reloads the
                                    // list.
                                    startActivityForResult(intent, ADDREQUEST_CODE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }
                });
    }

    //将相关的联系人数据保存到数据库中。
    public boolean saveFriendList(List<MyFriendsVo> myFriendsVos) {
        try {
            // The database is obtained through FinalFactory using the current user's info.
            FinalDb finalDb = FinalFactory.createFinalDb(this, userInfoVo);
            // One FriendListVo instance is reused for every friend. For each friend, its uid is
            // set, rows with that uid are deleted, and the object is saved again. Every saved row
            // gets the same updateTime, taken once before the loop.
            FriendListVo friendListVo = new FriendListVo();
            friendListVo.setUpdateTime(System.currentTimeMillis() + "");
            for (int i = 0; i < myFriendsVos.size(); i++) {
                MyFriendsVo myFriendsVo = myFriendsVos.get(i);
                friendListVo.setUid(myFriendsVo.getUserId());
                // 以字符串常量形式拼接并转义单引号
                String uid = String.valueOf(myFriendsVo.getUserId()).replace("'", "''");
                finalDb.deleteByWhere(FriendListVo.class, "uid in ('" + uid + "')");
                finalDb.save(friendListVo);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * ActionBar Home返回键监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = false;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            val = true;
        } else {
            val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    /**
     * 好友信息回调监听,刷新好友列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded when a started activity returns either OK or canceled, whatever the
        // request code.
        if (RESULT_OK == resultCode || resultCode == RESULT_CANCELED) {
            getFriendsList();
        }
    }

    /**
     * Caches the row's views, which are looked up once when the row is inflated.
     */
    static class ViewHolder {
        public LinearLayout layout;
        public ImageView friends_img_head;
        public TextView friends_name;
        public TextView catalog;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
            viewHolder.friends_img_head = (ImageView) view
                    .findViewById(R.id.friends_img_head);
            viewHolder.friends_name = (TextView) view.findViewById(R.id.friends_name);
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            return viewHolder;
        }
    }

    public class MyAddressBookAdapter extends BaseAdapter {
        private List<MyFriendsVo> list;
        private Context context;
        private int layout;
        /**
         * A new FinalBitmap is created on each bindView call.
         */
        private FinalBitmap finalBitmap;

        public MyAddressBookAdapter(Context context, int layout, List<MyFriendsVo> list) {
            this.context = context;
            this.layout = layout;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layout, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindView(viewHolder, position);
            return convertView;
        }

        public void bindView(ViewHolder viewHolder, int position) {
            // The image loader is fetched again for every row that is bound.
            finalBitmap = FinalFactory
                    .createFinalAlbumBitmap(MyAddressBookActivity.this);

            MyFriendsVo friendsVo = list.get(position);

            String name = friendsVo.getNickName();
            String py = PingYinUtil.converterToFirstSpell(name);
            String catalog;
            if (TextUtils.isEmpty(py) || py.equals("@")) {
                catalog = "*";
            } else {
                catalog = py.substring(0, 1);
            }
            // The first row always shows its heading. Each later row shows one only when its
            // letter differs from the row before: for spellings "An", "Bo", "Bi", headings A and B
            // are shown and the third row's heading is hidden.
            if (position == 0) {
                viewHolder.catalog.setVisibility(View.VISIBLE);
                viewHolder.catalog.setText(catalog);
            } else {
                String pre = PingYinUtil.converterToFirstSpell(list.get(position - 1)
                        .getNickName());
                if (TextUtils.isEmpty(pre)) {
                    pre = "*";
                } else {
                    pre = pre.substring(0, 1);
                }
                if (catalog.equals(pre)) {
                    viewHolder.catalog.setVisibility(View.GONE);
                } else {
                    viewHolder.catalog.setVisibility(View.VISIBLE);
                    viewHolder.catalog.setText(catalog);
                }
            }
            // Loads the friend's image into the row, with default_head given as the fallback
            // image.
            finalBitmap.displayEx(viewHolder.friends_img_head, friendsVo.getImgUrl(), R.drawable.default_head);

            // The row label prefers the username and falls back to the nickname, while the heading
            // letter always comes from the nickname.
            if (!TextUtils.isEmpty(friendsVo.getUserName())) {
                viewHolder.friends_name.setText(friendsVo.getUserName());
            } else {
                if (!TextUtils.isEmpty(friendsVo.getNickName())) {
                    viewHolder.friends_name.setText(friendsVo.getNickName());
                } else {
                    viewHolder.friends_name.setText("");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header layout is registered with this listener, in addLisener.
        switch (v.getId()) {
            case R.id.headlayout:
                Intent intent = new Intent(MyAddressBookActivity.this, AddFriendsActivity.class);
                startActivity(intent);
                break;
        }
    }
}
