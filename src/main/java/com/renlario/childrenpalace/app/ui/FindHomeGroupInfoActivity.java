/*
 * Shows a family group's name, description and the user's own nickname in it, plus a grid of its
 * members, and lets the user change these, add or remove members, clear the local chat history, or
 * leave or dissolve the group. The group arrives as two serialized extras, groupVo and
 * groupInitVo, which initData reads and draws. Edit screens send updated copies back through
 * onActivityResult, which replaces the fields and rebuilds the grid. isEdited records that
 * anything changed, so that leaving by the title back button or the back key returns the current
 * copies with tag "0". A successful exit returns tag "1" instead.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.service.ChatService;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.vo.HomeGroupInitVo;
import com.renlario.childrenpalace.app.vo.HomeGroupMemberVo;
import com.renlario.childrenpalace.app.vo.HomeGroupVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 家庭群信息界面
 */
public class FindHomeGroupInfoActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to decide which extras
     * to read back and whether groupVo is replaced as well as groupInitVo.
     */
    public static final int EDITINFOQUEST_CODE = 11;
    public static final int ADDORDELMEMBERQUEST_CODE = 12;

    @ViewInject(id = R.id.nicknamelayout)
    private LinearLayout nicknamelayout;
    @ViewInject(id = R.id.nickname)
    private TextView nickname;
    @ViewInject(id = R.id.cleanlayout)
    private LinearLayout cleanlayout;
    @ViewInject(id = R.id.gridview)
    private GridView gridview;
    @ViewInject(id = R.id.groupname)
    private TextView groupname;
    @ViewInject(id = R.id.groupnamelayout)
    private LinearLayout groupnamelayout;
    @ViewInject(id = R.id.groupnameimage)
    private ImageView groupnameimage;
    @ViewInject(id = R.id.grouptip)
    private TextView grouptip;
    @ViewInject(id = R.id.grouptiplayout)
    private LinearLayout grouptiplayout;
    @ViewInject(id = R.id.grouptipimage)
    private ImageView grouptipimage;
    @ViewInject(id = R.id.exitbutton)
    private Button exitbutton;

    /**
     * groupInitVo supplies the name, the user's nickname, the owner flag and the member list;
     * groupVo supplies the description, id, roomId and name used by the clear and exit actions.
     * Both are replaced with the copies an edit screen returns.
     */
    private HomeGroupInitVo groupInitVo;
    private HomeGroupVo groupVo;
    private UserInfoVo userInfoVo;
    // "1" means the current user owns the group
    private String isOwner = "0";

    private GridViewAdapter adapter;

    private FinalBitmap finalBitmap;
    private PeibanApplication application;
    /**
     * Set by CleanMessage and by every OK result from a child screen; only when true do the back
     * paths hand data back to the caller.
     */
    private Boolean isEdited=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_homegroup_infolayout);
        // initData and addListener run after the layout is set, because both write to the bound
        // views.
        super.baseInit();

        initData();
        addListener();
    }

    @Override
    protected void initTitle() {
        setTitleBack();
        SetTitleName("家庭组信息");
    }

    @Override
    protected void titleBackOnClick() {
       // When nothing changed, the screen closes without calling setResult, so the caller gets the
       // default canceled result. When something changed, the caller gets the latest groupVo and
       // groupInitVo.
       if(isEdited){
           Intent intent=new Intent();
           intent.putExtra("tag", "0");
           intent.putExtra("groupVo", groupVo);
           intent.putExtra("groupInitVo", groupInitVo);
           setResult(RESULT_OK, intent);
           finish();
       }else{
           finish();
       }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the result is set here. Returning the super call leaves the usual back handling to
        // close the screen, and the result is already in place by then.
        if(keyCode==KeyEvent.KEYCODE_BACK && isEdited){
            Intent intent=new Intent();
            intent.putExtra("tag", "0");
            intent.putExtra("groupVo", groupVo);
            intent.putExtra("groupInitVo", groupInitVo);
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
        Intent intent = getIntent();
        groupVo = (HomeGroupVo) intent.getSerializableExtra("groupVo");
        groupInitVo = (HomeGroupInitVo) intent.getSerializableExtra("groupInitVo");
        // Non-owners get the two edit arrows hidden with INVISIBLE, which keeps their space so the
        // rows line up the same as for the owner.
        isOwner = groupInitVo.getIsOwner();
        if (!isOwner.equals("1")) {
            groupnameimage.setVisibility(View.INVISIBLE);
            grouptipimage.setVisibility(View.INVISIBLE);
        }

        // An empty value leaves whatever text the layout already shows.
        if (!TextUtils.isEmpty(groupInitVo.getName()))
            groupname.setText(groupInitVo.getName());
        if (!TextUtils.isEmpty(groupInitVo.getGroupNickName()))
            nickname.setText(groupInitVo.getGroupNickName());
        if (!TextUtils.isEmpty(groupVo.getDesc()))
            grouptip.setText(groupVo.getDesc());

        // A new list is built so the extra cells are not added to groupInitVo's own member list,
        // which is passed on to other screens. Example: with 3 members, the owner sees 5 cells
        // (members at 0 to 2, add at 3, delete at 4), and a non-owner sees 4.
        List<HomeGroupMemberVo> list = new ArrayList<HomeGroupMemberVo>();
        list.addAll(groupInitVo.getMemberList());
        HomeGroupMemberVo tempMemberVo = new HomeGroupMemberVo();
        tempMemberVo.setEx("1");
        list.add(tempMemberVo);
        if (isOwner.equals("1")) {
            HomeGroupMemberVo delMemberVo = new HomeGroupMemberVo();
            delMemberVo.setEx("2");
            list.add(delMemberVo);
        }

        adapter = new GridViewAdapter(this, list);
        gridview.setAdapter(adapter);
    }

    private void addListener() {

        // The name row and the description row open the edit screen only for the owner; for anyone
        // else the click does nothing. The tag tells the edit screen which row was tapped: "1" for
        // the name, "2" for the description.
        groupnamelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOwner.equals("1")) {
                    Intent intent = new Intent(FindHomeGroupInfoActivity.this,
                            FindHomeGroupInfoEditActivity.class);
                    intent.putExtra("tag", "1");
                    intent.putExtra("groupVo", groupVo);
                    intent.putExtra("groupInitVo", groupInitVo);
                    startActivityForResult(intent, EDITINFOQUEST_CODE);
                }
            }
        });

        grouptiplayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOwner.equals("1")) {
                Intent intent = new Intent(FindHomeGroupInfoActivity.this,
                        FindHomeGroupInfoEditActivity.class);
                intent.putExtra("tag", "2");
                intent.putExtra("groupVo", groupVo);
                intent.putExtra("groupInitVo", groupInitVo);
                startActivityForResult(intent, EDITINFOQUEST_CODE);
                }
            }
        });

        // The nickname row has no owner check, so any member can change their own nickname (tag
        // "3").
        nicknamelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindHomeGroupInfoActivity.this,
                        FindHomeGroupInfoEditActivity.class);
                intent.putExtra("tag", "3");
                intent.putExtra("groupVo", groupVo);
                intent.putExtra("groupInitVo", groupInitVo);
                startActivityForResult(intent, EDITINFOQUEST_CODE);
            }
        });

        cleanlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation first. The negative button has an empty handler, so it
                // only closes the dialog.
                String tempString = "清空将无法还原，确定清空?";
                new AlertDialog.Builder(FindHomeGroupInfoActivity.this)
                        .setMessage(tempString)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        CleanMessage();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {

                                    }
                                }).show();
            }
        });

        exitbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 // The dissolve warning is the default; non-owners see a leave prompt instead,
                 // matching the two server calls chosen in ExitInfo.
                 String tempString = "解散将无法还原，确定解散?";
                 if(!isOwner.equals("1")){
                     tempString="确定退出本组?";
                 }
                 new AlertDialog.Builder(FindHomeGroupInfoActivity.this)
                         .setMessage(tempString)
                         .setPositiveButton("确定",
                                 new DialogInterface.OnClickListener() {

                                     @Override
                                     public void onClick(DialogInterface dialog,
                                             int which) {
                                         ExitInfo();
                                     }
                                 })
                         .setNegativeButton("取消",
                                 new DialogInterface.OnClickListener() {

                                     @Override
                                     public void onClick(DialogInterface dialog,
                                             int which) {

                                     }
                                 }).show();
            }
        });
    }

    /**
     * Deletes this room's stored MessageInfo rows on a background thread. The rows are matched by
     * toId against two forms of the room id: the bare id and the id with the conference suffix.
     * isEdited is set before the task runs, so the caller is told of a change even while the
     * deletion is still in progress. The wait dialog is shown in onPreExecute and dismissed in
     * onPostExecute, both on the UI thread. doInBackground always returns true, so the success
     * toast is always shown.
     */
    private void CleanMessage(){
        isEdited=true;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The room id is placed inside single quotes in the where clause; each of the two
                // statements removes one of the two id forms.
                getFinalDb().deleteByWhere(MessageInfo.class, String.format("toId='%s'", groupVo.getRoomId()));
                getFinalDb().deleteByWhere(MessageInfo.class, String.format("toId='%s'", groupVo.getRoomId()+"@conference.xmpp-host.example"));
                return true;
            }
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                FindHomeGroupInfoActivity.this.getWaitDialog().setMessage("清空聊天记录");
                FindHomeGroupInfoActivity.this.getWaitDialog().show();
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                FindHomeGroupInfoActivity.this.showToast("清空聊天记录成功");
                FindHomeGroupInfoActivity.this.getWaitDialog().dismiss();
            }
            
        }.execute();
    }
    
    /**
     * Only RESULT_OK is handled; a canceled child screen leaves the fields and the grid unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if(requestCode == EDITINFOQUEST_CODE){
                isEdited=true;
                groupVo = (HomeGroupVo) data.getSerializableExtra("groupVo");
                groupInitVo = (HomeGroupInitVo) data.getSerializableExtra("groupInitVo");
                
                if (!TextUtils.isEmpty(groupInitVo.getName()))
                    groupname.setText(groupInitVo.getName());
                if (!TextUtils.isEmpty(groupInitVo.getGroupNickName()))
                    nickname.setText(groupInitVo.getGroupNickName());
                if (!TextUtils.isEmpty(groupVo.getDesc()))
                    grouptip.setText(groupVo.getDesc());
                // Copies the returned nickname onto the current user's own member entry so the
                // grid shows the new name. The loop stops at the first entry whose userId matches;
                // if the user is not in the list, nothing is changed.
                for (int i = 0; i < groupInitVo.getMemberList().size(); i++) {
                    HomeGroupMemberVo tempVo = groupInitVo.getMemberList().get(i);
                    if(userInfoVo.getUserId().equals(tempVo.getUserId())){
                        groupInitVo.getMemberList().get(i).setGroupNickName(groupInitVo.getGroupNickName());
                        break;
                    }
                }
                // Rebuilt the same way as in initData: the members, then the add cell, then the
                // delete cell for the owner. A new adapter replaces the old one instead of the old
                // list being updated.
                List<HomeGroupMemberVo> list = new ArrayList<HomeGroupMemberVo>();
                list.addAll(groupInitVo.getMemberList());
                HomeGroupMemberVo tempMemberVo = new HomeGroupMemberVo();
                tempMemberVo.setEx("1");
                list.add(tempMemberVo);
                if (isOwner.equals("1")) {
                    HomeGroupMemberVo delMemberVo = new HomeGroupMemberVo();
                    delMemberVo.setEx("2");
                    list.add(delMemberVo);
                }

                adapter = new GridViewAdapter(this, list);
                gridview.setAdapter(adapter);
             }
            else if(requestCode == ADDORDELMEMBERQUEST_CODE){
                isEdited=true;
                // The member screens return only groupInitVo, so groupVo and its roomId stay as
                // they were.
                groupInitVo = (HomeGroupInitVo) data.getSerializableExtra("groupInitVo");
                
                List<HomeGroupMemberVo> list = new ArrayList<HomeGroupMemberVo>();
                list.addAll(groupInitVo.getMemberList());
                HomeGroupMemberVo tempMemberVo = new HomeGroupMemberVo();
                tempMemberVo.setEx("1");
                list.add(tempMemberVo);
                if (isOwner.equals("1")) {
                    HomeGroupMemberVo delMemberVo = new HomeGroupMemberVo();
                    delMemberVo.setEx("2");
                    list.add(delMemberVo);
                }

                adapter = new GridViewAdapter(this, list);
                gridview.setAdapter(adapter);
                
            }
        }
    }

    /**
     * The owner dissolves the group through DissLoveAction with the room id. A non-owner removes
     * themselves through RemoveMemberAction, passing their own user id both as the actor and as
     * the member to remove. Both calls share one callback. When the response is not an error, the
     * callback deletes the local HomeGroupVo row by id, tells ChatService to drop the room, shows
     * a message, returns tag "1" and closes the screen.
     */
    private void ExitInfo() {
        BusinessApi businessApi = new BusinessApi();
        PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();

                getWaitDialog().setMessage("提交中..");
                FindHomeGroupInfoActivity.this.getWaitDialog()
                        .setCanceledOnTouchOutside(false);
                getWaitDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getWaitDialog().dismiss();
                // When ErrorCode reports an error, nothing further happens here: the dialog is
                // already dismissed and the screen stays open.
                if (!ErrorCode.isError(FindHomeGroupInfoActivity.this, t)) {
                    String desc = null;
                    // If reading desc from the response throws, the exception is ignored and desc
                    // stays null, so the fallback text built below is shown instead.
                    try {
                         desc = ErrorCode.getDataEx(FindHomeGroupInfoActivity.this,
                                t, "desc");
                    } catch (Exception e) {
                    }
                    getFinalDb().deleteByWhere(HomeGroupVo.class, "id="+groupVo.getId());
                    ChatService.ActionRemoveGroup(FindHomeGroupInfoActivity.this, groupVo.getRoomId());
                    
                    // The text returned by the server takes priority. Otherwise the message is
                    // built from groupVo's name, in quotes, with dissolve wording for the owner
                    // and leave wording for other members.
                    if(TextUtils.isEmpty(desc)){
                        if (isOwner.equals("1")) {
                            desc="\""+groupVo.getName()+"\" 已解散";
                        }else{
                            desc="已退出 "+"\""+groupVo.getName()+"\"";
                        }
                    }
                    showToast(desc);
                    Intent intent = new Intent();
                    intent.putExtra("tag", "1");
                    setResult(RESULT_OK, intent);
                    FindHomeGroupInfoActivity.this.finish();
                }
            }

            // On a network failure the dialog is closed and a retry message is shown; the local
            // data and the group membership are left untouched.
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getWaitDialog().dismiss();
                showToast("修改失败,请稍候再试");
            }
        };

        if (isOwner.equals("1")) {
            businessApi.DissLoveAction(FindHomeGroupInfoActivity.this,
                    userInfoVo.getUserId(), groupVo.getRoomId(), callBack);
        } else {
            businessApi.RemoveMemberAction(FindHomeGroupInfoActivity.this,
                    userInfoVo.getUserId(), userInfoVo.getUserId(),
                    groupVo.getRoomId(), callBack);
        }
    }

    /**
     * Draws the combined list built by the activity: real members plus the add and delete cells
     * marked by ex. The list is held by reference, not copied. getItemId returns 0 for every
     * position.
     */
    class GridViewAdapter extends BaseAdapter {

        private List<HomeGroupMemberVo> memberlist;

        public GridViewAdapter(Context context, List<HomeGroupMemberVo> list) {
            this.memberlist = list;
        }

        @Override
        public int getCount() {
            return memberlist.size();
        }

        @Override
        public HomeGroupMemberVo getItem(int position) {
            return memberlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view already carries its holder in its tag; a new view is inflated once
            // and gets a holder, so findViewById runs only once per inflated view.
            View view = convertView;
            GridViewHolder holder = null;
            if (view != null) {
                holder = (GridViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(FindHomeGroupInfoActivity.this.getBaseContext()).inflate(
                        R.layout.find_homegroup_member_item, null);
                holder = GridViewHolder.getInstance(view);
                view.setTag(holder);
            }

            bindView(holder, position, view);
            return view;
        }

        /**
         * ex "1" draws the add icon and ex "2" the delete icon; for both, the name is made
         * INVISIBLE so the cell keeps its text height. Real members show their head image from
         * headUrl, loaded through finalBitmap, or a default image when it is empty. When their
         * nickname is empty it is hidden with GONE; otherwise it is shown in yellow for role "1"
         * and black for any other role. Every branch sets both visibility and text, because a
         * recycled view may still hold another cell's state.
         */
        private void bindView(GridViewHolder groupViewHolder, int position, View view) {

            final HomeGroupMemberVo groupMemberVo = getItem(position);

            final String ex = groupMemberVo.getEx();
            if (!TextUtils.isEmpty(ex) && ex.equals("1")) {
                groupViewHolder.imageView
                        .setImageResource(R.drawable.pic_add);
                groupViewHolder.name.setVisibility(View.INVISIBLE);
                groupViewHolder.name.setText("");

            } else if (!TextUtils.isEmpty(ex) && ex.equals("2")) {
                groupViewHolder.imageView
                        .setImageResource(R.drawable.pic_delete);
                groupViewHolder.name.setVisibility(View.INVISIBLE);
                groupViewHolder.name.setText("");
            } else {
                String tempString = groupMemberVo.getHeadUrl();
                if (TextUtils.isEmpty(tempString))
                    groupViewHolder.imageView
                            .setImageResource(R.drawable.default_head);
                else
                    finalBitmap.display(groupViewHolder.imageView, tempString);

                tempString = groupMemberVo.getGroupNickName();
                if (TextUtils.isEmpty(tempString)) {
                    groupViewHolder.name.setVisibility(View.GONE);
                    groupViewHolder.name.setText("");
                }else {
                    groupViewHolder.name.setVisibility(View.VISIBLE);
                    groupViewHolder.name.setText(tempString);
                    if(groupMemberVo.getRole().equals("1")){
                        groupViewHolder.name.setTextColor(getResources().getColor(R.color.my_yellow));
                    }else{
                        groupViewHolder.name.setTextColor(getResources().getColor(R.color.my_black));
                    }
                }
            }
            // The listener is set again on every bind because a recycled view would otherwise keep
            // the previous cell's listener. The ex value and the member are captured as finals for
            // the click.
            groupViewHolder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The add and delete cells open the same member screen, told apart by tag "1"
                    // or "2", and both report back under ADDORDELMEMBERQUEST_CODE. Tapping a real
                    // member opens that member's details with no result expected.
                    if (!TextUtils.isEmpty(ex) && ex.equals("1")) {
                        Intent intent = new Intent(FindHomeGroupInfoActivity.this,
                                FindHomeMemberAddOrDelActivity.class);
                        intent.putExtra("groupInitVo", groupInitVo);
                        intent.putExtra("tag", "1");
                        intent.putExtra("roomId", groupVo.getRoomId());
                        startActivityForResult(intent, ADDORDELMEMBERQUEST_CODE);
                    } else if (!TextUtils.isEmpty(ex) && ex.equals("2")) {
                        Intent intent = new Intent(FindHomeGroupInfoActivity.this,
                                FindHomeMemberAddOrDelActivity.class);
                        intent.putExtra("groupInitVo", groupInitVo);
                        intent.putExtra("tag", "2");
                        intent.putExtra("roomId", groupVo.getRoomId());
                        startActivityForResult(intent, ADDORDELMEMBERQUEST_CODE);

                    } else {
                        Intent intent = new Intent(FindHomeGroupInfoActivity.this,
                                FindHomeGroupMemberInfoActivity.class);
                        intent.putExtra("groupMemberVo", groupMemberVo);
                        startActivity(intent);
                    }
                }
            });

        }
    }

    /**
     * Caches the three child views of one grid cell so each bind can reach them without looking
     * them up again.
     */
    static class GridViewHolder {
        LinearLayout layout;
        ImageView imageView;
        TextView name;

        public static GridViewHolder getInstance(View view) {
            GridViewHolder mViewHolder = new GridViewHolder();
            mViewHolder.layout = (LinearLayout) view
                    .findViewById(R.id.layout);
            mViewHolder.imageView = (ImageView) view
                    .findViewById(R.id.imageView);
            mViewHolder.name = (TextView) view.findViewById(R.id.name);
            return mViewHolder;
        }
    }

}
