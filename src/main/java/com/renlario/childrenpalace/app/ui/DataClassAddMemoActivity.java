/*
 * Edits the booking memo handed in under "data" and returns the result under the same key, always
 * with RESULT_OK. initData shows the memo and a used/limit counter. It also adds a TextWatcher
 * that keeps the text within num characters by removing what sits just before the cursor. The done
 * button returns the trimmed current text. The back key and title back return memo, which is the
 * text received at start.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

public class DataClassAddMemoActivity extends BaseActivity{

	/**
	 * Upper limit of memo characters enforced by the watcher; the empty case in initData writes
	 * the same 100 as fixed text.
	 */
	private static final int num = 100;	//备注长度
	
	/** 标签 */
	private String TAG = DataClassAddMemoActivity.class.getSimpleName();
	
	/** 备注信息 */
	@ViewInject(id = R.id.content)
	private EditText content;
	
	/** 字数 */
	@ViewInject(id = R.id.limit_number)
	private TextView limitNuber;
	/** 备注信息 */
	private String memo;
	
	private String id;
	
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_homecreatemessageboard_layout);
		super.baseInit();
		initData();
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("备注信息");
		setTitleRightButton("完成");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent memoIntent = new Intent();
			// A null memo becomes "", so this path always hands the caller a string.
			if (TextUtils.isEmpty(memo)) {
				memoIntent.putExtra("data", "");
			}else {
				memoIntent.putExtra("data", memo);
			}
			setResult(RESULT_OK, memoIntent);
			finish();
			break;

		default:
			break;
		}
		// After finish has been called, the back event is still passed on to the base handler.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void titleBackOnClick() {
		Intent memoIntent = new Intent();
		if (TextUtils.isEmpty(memo)) {
			memoIntent.putExtra("data", "");
		}else {
			memoIntent.putExtra("data", memo);
		}
		setResult(RESULT_OK, memoIntent);
		finish();
	}
	
	private void initData() {
		application = (PeibanApplication) DataClassAddMemoActivity.this.getApplication();
		userInfoVo = application.getUserInfoVo();
		memo = getIntent().getStringExtra("data");
		Logger.v(TAG, "memo2="+getIntent().getStringExtra("data"));
		content.setText(memo);
		
		/** 设置字数 */
		if(!TextUtils.isEmpty(memo)){
			// The counter shows characters used, both here and in afterTextChanged, e.g. "30/100".
			limitNuber.setText(memo.length()+"/"+num);
		}else{
			limitNuber.setText("0/100");
		}
		
		content.addTextChangedListener(new TextWatcher() {
            // temp holds the text from the latest onTextChanged, and afterTextChanged reads its
            // length for the limit check.
            private CharSequence temp;//变化后的文本
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 temp = s;
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                limitNuber.setText(number+"/"+num);
                selectionStart = content.getSelectionStart();
                selectionEnd = content.getSelectionEnd();
                // Over the limit, the character before the cursor is removed along with any
                // selection; with num 100, typing a 101st character at the end deletes it and puts
                // the cursor back at 100.
                if (temp.length() > num) {
                	//当字符长度大于最大字符数目时，删掉光标前多余的字符。
                	s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    content.setText(s);
                    // setText moves the cursor, so it is restored to where the deleted text began.
                    content.setSelection(tempSelection);//恢复光标位置
                }
            }
        });
		
	
	}
	

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// Surrounding spaces are trimmed only on this path; the back paths return memo as it was
		// received.
		String contentString = content.getText().toString().trim();
		Intent memoIntent = new Intent();
		memoIntent.putExtra("data", contentString);
		setResult(RESULT_OK, memoIntent);
		finish();
	}

}
