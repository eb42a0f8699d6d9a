package com.renlario.childrenpalace.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.op.api.FriendApi;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.vo.AddFriendVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * @描述： 新好友添加适配器.
 */
public class NewFriendAdapter extends ObjectBaseAdapter<AddFriendVo> implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private LayoutInflater inflater;
    private int width;
    private FinalBitmap finalBitmap;
    private static final String[] MENUS = new String[]{"删除"};

    public NewFriendAdapter(BaseActivity activity) {
        super();
        inflater = LayoutInflater.from(activity);
        width = activity.getResources().getDisplayMetrics().widthPixels;
        finalBitmap = FinalFactory.createFinalAlbumBitmap(activity);
        this.activity = activity;
        reloadData();
    }


    public void reloadData() {
        List<AddFriendVo> addFriendVos = activity.getFinalDb().findAll(AddFriendVo.class);
        if (addFriendVos == null || addFriendVos.isEmpty()) {
            return;
        }
        removeAll();
        addList(addFriendVos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_newfriend, parent, false);
            hodler = new ViewHodler(convertView);
            convertView.setTag(hodler);
            ViewGroup.LayoutParams params = hodler.imgvw_avatar.getLayoutParams();
            params.width = width / 6;
            params.height = params.width;

        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        bindView(hodler, position);
        return convertView;
    }

    private void bindView(ViewHodler hoder, int postion) {
        AddFriendVo addFriendVo = getItem(postion);
        if (addFriendVo != null) {

            if (!TextUtils.isEmpty(addFriendVo.getHeadUrl())) {
                finalBitmap.display(hoder.imgvw_avatar, addFriendVo.getHeadUrl());
            }
            hoder.txtvw_name.setText(addFriendVo.getNickName());
            hoder.txtvw_status.setText(addFriendVo.getStatus());
        }
    }

    @Override
    public void removeAll() {
        this.lists.clear();
    }

    public AddFriendVo remove(int position) {
        return lists.remove(position);
    }

    private int longPosition = -1;

    private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (longPosition != -1) {
                AddFriendVo addFriendVo = remove(longPosition);
                activity.getFinalDb().delete(addFriendVo);
                notifyDataSetChanged();
                longPosition = -1;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        AddFriendVo addFriendVo = getItem(position);
        if ("同意".equals(addFriendVo.getStatus())) {
            showAddFriend(addFriendVo);
        }
    }

    private void showAddFriend(final AddFriendVo addFriendVo) {
        activity.getPromptDialog().addCannel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.getPromptDialog().cancel();
                if (activity.checkNetWork()) {
                    FriendApi friendApi = new FriendApi();
                    friendApi.refuseFriend(activity.getUserInfoVo().getUserId(), addFriendVo.getUserId(), null);
                }
            }
        });
        activity.getPromptDialog().setCannelText("拒绝");
        activity.getPromptDialog().setMessage("是否同意与" + addFriendVo.getNickName() + "成为好友?" + "\n验证信息：" + addFriendVo.getMemo());
        activity.getPromptDialog().setConfirmText("同意");
        activity.getPromptDialog().addConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getPromptDialog().cancel();
                if (activity.checkNetWork()) {
                    FriendApi friendApi = new FriendApi();
                    friendApi.beFriend(activity.getUserInfoVo().getUserId(), addFriendVo.getUserId(), new PanLvApi.ClientAjaxCallback() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            activity.getWaitDialog().setMessage("同意...");
                            activity.getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            activity.getWaitDialog().cancel();
                            String data = ErrorCode.getData(activity, t);
                            if (data != null) {
                                if ("1".equals(data)) {
                                    beFriendSuccess();
                                } else {
                                    beFriended();
                                }
                                addFriendVo.setStatus("已同意");
                                activity.getFinalDb().update(addFriendVo);
                                notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            activity.getWaitDialog().cancel();
                            activity.showToast(strMsg);
                        }

                        void beFriendSuccess() {
                            Intent intent = new Intent();
                            intent.setAction("com.cn.reLoadFriendList");
                            try {
                                activity.sendBroadcast(intent);
                            } catch (Exception e) {
                            }
                            activity.getPromptDialog().setMessage("添加成功,如果好友没有出现在列表中,你可用通过刷新好友列表得到!");
                            activity.getPromptDialog().removeCannel();
                            activity.getPromptDialog().setConfirmText("确定");
                            activity.getPromptDialog().addConfirm(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    activity.getPromptDialog().cancel();
                                    activity.showToast("添加好友成功！");
                                }
                            });
                            activity.getPromptDialog().show();
                        }

                        void beFriended() {
                            activity.getPromptDialog().setMessage("已经是好友不用再添加!");
                            activity.getPromptDialog().removeCannel();
                            activity.getPromptDialog().setConfirmText("确定");
                            activity.getPromptDialog().addConfirm(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    activity.getPromptDialog().cancel();
                                }
                            });
                            activity.getPromptDialog().show();
                        }
                    });
                }
            }
        });
        activity.getPromptDialog().show();
    }

    private BaseActivity activity;


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        AddFriendVo addFriendVo = getItem(position);
        if (deleDialog == null) {
            deleDialog = new AlertDialog.Builder(activity).setTitle(addFriendVo.getNickName()).setItems(MENUS,
                    listener).create();
        } else {
            deleDialog.setTitle(addFriendVo.getNickName());
        }
        longPosition = position;
        deleDialog.show();
        return true;
    }

    private AlertDialog deleDialog;

    static class ViewHodler {
        ImageView imgvw_avatar;
        TextView txtvw_name, txtvw_status;

        public ViewHodler(View v) {
            imgvw_avatar = (ImageView) v.findViewById(R.id.imgvw_avatar);
            txtvw_name = (TextView) v.findViewById(R.id.txtvw_name);
            txtvw_status = (TextView) v.findViewById(R.id.txtvw_status);
        }
    }
}
