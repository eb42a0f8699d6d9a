/*
 * Bottom sheet that shows a participant's avatar, name and sex, with one action button: open a
 * chat when the participant is already a friend, or open a friend request otherwise. The
 * constructor only stores inputs and the display; builder() inflates the views, sets up the
 * buttons and creates the Dialog. builder() must therefore run before setImage, setName, setSex,
 * setCancelable, setCanceledOnTouchOutside or show, because each of them uses objects created
 * there. Typical use: new ShowInfoDialog(ctx, vo, id).builder().setName(n).show().
 */
package com.renlario.childrenpalace.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.op.ui.ChatActivity;
import com.renlario.childrenpalace.app.ui.ApplyFriendsActivity;
import com.renlario.childrenpalace.app.vo.ActivityJoinVo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;

import net.tsz.afinal.FinalBitmap;

public class ShowInfoDialog {
	private Context context;
	private Dialog dialog;
	private ImageView info_img;
	private TextView info_name;
	private TextView info_sex;
	private TextView info_add;
	private TextView txt_cancel;
	private FinalBitmap finalBitmap;
	private ActivityJoinVo joinVo;
	/**
	 * The viewer's id: "0", or equal to the participant's id, hides the action button.
	 */
	private String userId;
	/**
	 * Read once at construction; its width becomes the sheet's minimum width.
	 */
	private Display display;
	
	public ShowInfoDialog(Context context, ActivityJoinVo joinVo, String userId) {
		this.context = context;
		this.joinVo = joinVo;
		this.userId = userId;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
	}

	public ShowInfoDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_view_showinfo, null);
		view.setMinimumWidth(display.getWidth());
		
		info_img = (ImageView) view.findViewById(R.id.info_img);
		info_name = (TextView)view.findViewById(R.id.info_name);
		info_sex = (TextView)view.findViewById(R.id.info_sex);
		info_add = (TextView)view.findViewById(R.id.info_add);
		txt_cancel = (TextView)view.findViewById(R.id.txt_cancel);
		
		// userId must be non-null, since equals is called on it. Either check on its own hides the
		// button, but its label is still set below.
		if(userId.equals("0")){
			info_add.setVisibility(View.GONE);
		}
		if(userId.equals(joinVo.getUserId())){
			info_add.setVisibility(View.GONE);
		}
		// joinVo.getIsFriend() must be non-null; "1" gives the message label, and any other value
		// gives the add-friend label.
		if(joinVo.getIsFriend().equals("1")){
			info_add.setText("发消息");
		}else{
			info_add.setText("添加好友+");
		}
		
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is assigned later in builder(), so it is already set when a click can
				// happen.
				dialog.dismiss();
			}
		});
		
		info_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFriend is checked again at click time. A friend goes to ChatActivity with a
				// MyFriendsVo under "myFriendsVo"; anyone else goes to ApplyFriendsActivity with
				// "addUserId". The sheet closes in both cases.
				if(joinVo.getIsFriend().equals("1")){
					Intent intent = new Intent(context, ChatActivity.class);
					MyFriendsVo friendsVo = new MyFriendsVo();
					friendsVo.setImgUrl(joinVo.getImgUrl());
					friendsVo.setNickName(joinVo.getNickName());
					friendsVo.setUserId(joinVo.getUserId());
					intent.putExtra("myFriendsVo", friendsVo);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, ApplyFriendsActivity.class);
					intent.putExtra("addUserId", joinVo.getUserId());
					context.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);

		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with zero offsets, together with the full-width minimum, pins the
		// sheet along the bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ShowInfoDialog setImage(String imgUrl) {
		// Passes R.drawable.default_head to FinalBitmap together with the URL for info_img.
		finalBitmap.displayEx(info_img, imgUrl, R.drawable.default_head);
		return this;
	}

	public ShowInfoDialog setName(String name) {

		// Null and empty both set empty text, so nothing left over from earlier stays on screen;
		// setSex does the same.
		if (!TextUtils.isEmpty(name)) {
			info_name.setText(name);
		}else{
			info_name.setText("");
		}

		return this;
	}

	public ShowInfoDialog setSex(String sex) {
		if (!TextUtils.isEmpty(sex)) {
			info_sex.setText(sex);
		}else{
			info_sex.setText("");
		}

		return this;
	}
	

	/**
	 * Throws if called before builder(), because dialog is still null.
	 */
	public ShowInfoDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ShowInfoDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
