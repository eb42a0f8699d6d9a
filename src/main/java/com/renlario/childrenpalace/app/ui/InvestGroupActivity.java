/*
 * Shows the signed-in user's family groups and play groups in one list, so an activity can be
 * shared with a group or an invite sent to the groups picked. GetFriendList fetches both lists for
 * the user, joins them and hands them to MyAdapter. It records where the family groups end, and
 * bindView uses that boundary to place the two section headers. Tapping a row opens
 * FindHomeGroupActivity for a result with the share text and the chosen group. A success result
 * from that screen closes this one as well, while the title's confirm button sends invites to
 * every row marked as checked.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.HomeGroupVo;
import com.renlario.childrenpalace.app.vo.HomeRoomList;
import com.renlario.childrenpalace.app.vo.LinkGroupVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class InvestGroupActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    private String TAG = "LinkGroupCreateActivity";

    @ViewInject(id = R.id.xlist)
    private XListView listView;
    @ViewInject(id = R.id.btn_create)
    private Button btnCreate;

    private FinalBitmap finalBitmap;
    private PeibanApplication application;
    private MyAdapter adapter;
    private UserInfoVo userInfoVo;
    /**
     * Count of family groups at the head of the merged list, also the index where play groups
     * begin; bindView reads it to place section headers.
     */
    private int homeListSise = 0;
    /**
     * Number of rows currently checked, recounted from scratch on each checkbox change.
     */
    private int changeNum = 0;
    /**
     * Request code for FindHomeGroupActivity; onActivityResult reacts only to results carrying it.
     */
    public static final int REQUEST_CODE = 16;
    private String roomId;
    private String shareUrl;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_group_create_layout);
        super.baseInit();
        // The extras are read as Serializable and cast to String; any failure is swallowed,
        // leaving the field null, so the share text then holds the literal "null".
        try {
            roomId = (String) getIntent().getSerializableExtra("roomId");
            shareUrl = (String) getIntent().getSerializableExtra("shareUrl");
            title = (String) getIntent().getSerializableExtra("title");
        } catch (Exception e) {
        }
        // Views must be bound before initData, because initData installs the adapter on the list.
        BindView();
        initData();
        addLisener();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleBack();

        SetTitleName("家庭群组");
        // The create button is hidden on this screen, so its click handler in onClick cannot be
        // reached through the UI.
        btnCreate.setVisibility(View.GONE);
    }

    private void BindView() {

        listView.setXListViewListener(this);
        // Load-more stays on only until the first successful response, which turns it off; refresh
        // is never enabled.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
    }

    private void initData() {
        finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Puts the list into its loading state before any data exists; the fetch itself runs in
        // GetFriendList, which both onLoadMore and onRefresh call.
        listView.startLoadMore();
    }

    private void addLisener() {
        btnCreate.setOnClickListener(this);
    }

    @Override
    protected void titleRightButtonOnClick() {
        super.titleRightButtonOnClick();
        // Stays null when nothing is checked, and CreateGroup treats null as "nothing selected".
        String ids = null;
        for (HomeRoomList vo : adapter.getLists()) {
            if (vo.getIscheck()) {
                // Joins the checked ids with commas, e.g. ids 3 and 7 checked give "3,7".
                if (TextUtils.isEmpty(ids)) {
                    ids = vo.getId() + "";
                } else {
                    ids += "," + vo.getId();
                }
            }
        }
        CreateGroup(ids);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void AddFriendList(List<HomeRoomList> vos) {
        // Replaces rather than appends: the old rows are cleared and each new row starts
        // unchecked.
        adapter.removeAll();
        for (int i = 0; i < vos.size(); i++) {
            vos.get(i).setIscheck(false);
        }
        adapter.addList(vos);
    }

    @Override
    public void onRefresh() {
        GetFriendList();
    }

    @Override
    public void onLoadMore() {
        GetFriendList();
    }

    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    private void GetFriendList() {
        BusinessApi api = new BusinessApi();
        // Requests the user's group lists; the callback below stops the list's loading indicators
        // on success and on failure alike.
        api.groupListAction(this, userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    stopLoad();
                    // The body is parsed only when ErrorCode does not flag the response as an
                    // error.
                    if (!ErrorCode.isError(InvestGroupActivity.this, t)) {
                        String data = ErrorCode.getData(null, t);
                        Logger.v(TAG, data);
                        if (!TextUtils.isEmpty(data)) {
                            LinkGroupVo linkVo = JSON.parseObject(data, LinkGroupVo.class);
                            List<HomeRoomList> homeRoomList = linkVo.getHomeRoomList();
                            List<HomeRoomList> playRoomList = linkVo.getPlayRoomList();

                            // Saved before the merge, so it marks the boundary: with 2 family and
                            // 3 play groups it is 2, and the play groups sit at positions 2 to 4.
                            homeListSise = homeRoomList.size();
                            // 合起来
                            for (int i = 0; i < playRoomList.size(); i++) {
                                // Play groups are appended to the family list itself, so that list
                                // object becomes the merged result.
                                homeRoomList.add(playRoomList.get(i));
                            }
                            // One successful load fills the whole list, so load-more is turned
                            // off.
                            listView.setPullLoadEnable(false);

                            AddFriendList(homeRoomList);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures, or a missing list in the response, end here and leave the
                    // adapter unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoad();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                showToast("创建群组");
                Intent intent = new Intent(InvestGroupActivity.this,
                        CreateGroupActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Adapter over the merged group list; its rows come from the inherited lists field, which
     * getLists exposes directly.
     */
    class MyAdapter extends ObjectBaseAdapter<HomeRoomList> {

        private Map<Integer, Boolean> isCheckedMap = new HashMap<Integer, Boolean>();

        @Override
        public void addList(List<HomeRoomList> lists) {
            if (lists != null) {
                getLists().addAll(lists);

                // Only this method refreshes the list view; addObject appends without notifying
                // it.
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(HomeRoomList t) {
            lists.add(t);
        }

        @Override
        public HomeRoomList getItem(int position) {
            return (HomeRoomList) super.getItem(position);
        }

        public List<HomeRoomList> getLists() {
            return lists;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.group_list_item, parent, false);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The checkbox is hidden on every row, though bindView still wires and sets it.
            viewHolder.checkbox.setVisibility(View.GONE);
            try {
                // Binding errors are caught per row, so one bad item still returns a view.
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }

        private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
            final HomeRoomList vo = getItem(position);

            String nickName = vo.getName();

            // With family groups present, the header "家庭组" goes on row 0 and "一起玩群组" on row
            // homeListSise; e.g. with 2 family groups the headers sit on rows 0 and 2.
            if (homeListSise != 0) {
                if (position == 0) {
                    viewHolder.catalog.setVisibility(View.VISIBLE);
                    viewHolder.catalog.setText("家庭组");
                } else if (homeListSise == position) {
                    viewHolder.catalog.setVisibility(View.VISIBLE);
                    viewHolder.catalog.setText("一起玩群组");
                } else {
                    viewHolder.catalog.setVisibility(View.GONE);
                }
            } else {
                // With no family groups, homeListSise is 0 and the list holds only play groups.
                if (position == 0) {
                    viewHolder.catalog.setVisibility(View.VISIBLE);
                    viewHolder.catalog.setText("一起玩群组");
                } else {
                    viewHolder.catalog.setVisibility(View.GONE);
                }

                if (homeListSise == position) {
                    viewHolder.catalog.setVisibility(View.VISIBLE);
                    viewHolder.catalog.setText("一起玩群组");
                } else {
                    viewHolder.catalog.setVisibility(View.GONE);
                }
            }

            viewHolder.nickName.setText(nickName);

            String tempString = vo.getDesc();
            if (!TextUtils.isEmpty(tempString)) {
                viewHolder.groupDes.setText(vo.getDesc());
            } else {
                viewHolder.groupDes.setText("");
            }

            tempString = vo.getImgUrl();
            // Loads the group image, with a circle placeholder drawable, into the row's image
            // view.
            finalBitmap.displayEx(viewHolder.headimage,
                    tempString, R.drawable.df_chatgroup_circle);
            // The listener is replaced before setChecked runs below. If it ran afterwards, a
            // recycled view's old listener, bound to another position, would write this row's
            // state into that other item.
            viewHolder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            adapter.getItem(position).setIscheck(isChecked);
                            // Recounts every row instead of adding or subtracting one, so the
                            // count stays right even when setChecked fires with an unchanged
                            // value.
                            changeNum = 0;
                            for (HomeRoomList hoMemberVo : adapter.getLists()) {
                                if (hoMemberVo.getIscheck()) {
                                    changeNum++;
                                }
                            }
                            // The confirm button shows the count once anything is checked, e.g.
                            // "确定(2)"; with none it shows just "确定".
                            if (changeNum <= 0) {
                                setTitleRightButton("确定");
                            } else {
                                setTitleRightButton("确定" + "(" + changeNum
                                        + ")");
                            }
                        }
                    });

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share text is the activity title in quotes followed directly by the share
                    // link.
                    String shareString = "一起参加\"" + title + "\"活动吧" + shareUrl;

                    HomeGroupVo groupVo = new HomeGroupVo();
                    groupVo.setId(vo.getId() + "");
                    groupVo.setRoomId(vo.getRoomId());
                    groupVo.setImgUrl(vo.getImgUrl());
                    groupVo.setName(vo.getName());

                    Intent intent = new Intent(InvestGroupActivity.this, FindHomeGroupActivity.class);
                    intent.putExtra("urlString", shareString);
                    intent.putExtra("groupVo", groupVo);
                    // Opened for a result so a successful share can close this screen too, through
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });

            viewHolder.checkbox.setChecked(adapter.getItem(position)
                    .getIscheck());
        }
    }

    private void CreateGroup(String ids) {
        // A null ids string means no row was checked, so no request is sent.
        if (ids == null) {
            showToast("请选择群组！");
        } else {
            BusinessApi api = new BusinessApi();
            // Sends the invite for the chosen group ids against the room passed in through the
            // intent.
            api.inviteFriendAction(this, userInfoVo.getUserId(), ids, roomId,
                    new PanLvApi.ClientAjaxCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();

                            // Modal wait dialog for the request; both the success and failure
                            // callbacks dismiss it.
                            getWaitDialog().setMessage("发送邀请中,请稍候...");
                            getWaitDialog().setCanceledOnTouchOutside(false);
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);

                            getWaitDialog().dismiss();
                            if (!ErrorCode.isError(InvestGroupActivity.this, t)) {
                                showToast("邀请好友发送成功");
                                // Closes the screen only when ErrorCode accepts the response;
                                // otherwise the user stays on the list.
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);

                            getWaitDialog().dismiss();
                            showToast("邀请失败,请稍候再试");
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == REQUEST_CODE) {
            // Passes the success on to the caller, then closes, so both screens finish together.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Caches a row's child views once per inflated row; getView stores it in the view's tag and
     * reads it back on reuse.
     */
    public static final class ViewHolder {
        public TextView catalog;
        public TextView nickName;
        public TextView groupDes;
        public ImageView headimage;
        public CheckBox checkbox;
        public LinearLayout layout;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            viewHolder.headimage = (ImageView) view.findViewById(R.id.headimage);
            viewHolder.nickName = (TextView) view.findViewById(R.id.nickName);
            viewHolder.groupDes = (TextView) view.findViewById(R.id.group_des);
            return viewHolder;
        }
    }

}
