/*
 * A dialog for sending a friend request with a verification message. The Builder inflates it,
 * pre-fills the message and sets its width. show(uid, customerVo) then records who is asking whom.
 * The agree button sends the request through FriendApi. On success, the callback stores a local
 * FriendVo marked as awaiting verification.
 */
package com.renlario.childrenpalace.app.op.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.AddFriendCallback;
import com.renlario.childrenpalace.app.api.IHttpBoolResult;
import com.renlario.childrenpalace.app.op.api.FriendApi;
import com.renlario.childrenpalace.app.op.vo.FriendVo;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.vo.CustomerVo;

import net.tsz.afinal.FinalDb;

public class AddFriendDialog extends Dialog {
	
	private EditText edtxt_verfy_msg;
	private Button btn_agree;
	private Button btn_cancel;
	private String uid;
	private String fuid;
	private CustomerVo customerVo;
	private AddFriendCallback callback;
	private FinalDb finalDb;
	
	private FriendApi friendApi = new FriendApi();
	
	/**
	 * Both buttons share this listener. Only the agree button sends the request, and either button
	 * dismisses the dialog afterwards.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_agree:
				friendApi.toFriend(uid, fuid, edtxt_verfy_msg.getText().toString(), callback);
				break;
			default:
				break;
			}
			dismiss();
		}
	};
	
	/**
	 * Runs after the server accepts the request. Any existing local FriendVo for the target is
	 * deleted first, so the table keeps one row per friend id. A fresh pending entry carrying the
	 * typed verification text is then saved.
	 */
	private IHttpBoolResult result = new IHttpBoolResult() {
		public void onSuccess(boolean result) {
			FriendVo fVo = finalDb.findById(fuid, FriendVo.class);
			if(fVo != null) {
				finalDb.deleteById(FriendVo.class, fuid);
			}
			fVo = new FriendVo(customerVo.getUid(), 
					customerVo.getHead(),
					customerVo.getName(),
					"等待验证", 
					edtxt_verfy_msg.getText().toString(), 
					"READ");
			finalDb.save(fVo);
		}
		
	};
	
	public AddFriendDialog(Context context) {
		super(context, R.style.dialog);
	}
	
	
	public AddFriendDialog(Context context, int theme) {
		super(context, R.style.dialog);
	}
	
	protected AddFriendDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Must run before setText or show. It creates the callback, database handle and views that the
	 * listener and result callback depend on.
	 */
	public void initView(BaseActivity activity) {
		callback = new AddFriendCallback(activity);
		callback.setResult(result);
		finalDb = activity.getFinalDb();
		View vw = LayoutInflater.from(activity).inflate(R.layout.dialog_add_friend, null);
		edtxt_verfy_msg = (EditText) vw.findViewById(R.id.edtxt_verfy_msg);
		btn_agree = (Button) vw.findViewById(R.id.btn_agree);
		btn_agree.setOnClickListener(listener);
		btn_cancel = (Button) vw.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(listener);
		setContentView(vw);
	}

	public void setText(String str) {
		edtxt_verfy_msg.setText(str);
	}

	/**
	 * Stores the requesting user and the target. The listener and the success callback read these
	 * fields later, so they must be set before the dialog becomes visible.
	 */
	public void show(String uid, CustomerVo customerVo) {
		this.uid = uid;
		fuid = customerVo.getUid();
		this.customerVo = customerVo;
		super.show();
	}


	public static class Builder {
		private BaseActivity ctx;
		private String msg;

		public Builder(BaseActivity ctx) {
			this.ctx = ctx;
		}

		public Builder setVerfyMsg(String msg) {
			this.msg = msg;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public AddFriendDialog create() {

			final AddFriendDialog dialog = new AddFriendDialog(ctx);
			dialog.initView(ctx);
			dialog.setText(msg);
			dialog.setCanceledOnTouchOutside(false);
			Window dialogWindow = dialog.getWindow();
			WindowManager  m = dialogWindow.getWindowManager();
			Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
			// The dialog takes 80% of the screen width; on a 1080-pixel-wide display this is 864
			// pixels.
			p.width = (int) (d.getWidth() * 0.8); //宽度为屏幕的80%
			dialogWindow.setAttributes(p);
			return dialog;
		}
	}

}
