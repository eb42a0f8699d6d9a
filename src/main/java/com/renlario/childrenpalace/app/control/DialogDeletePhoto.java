/*
 * Builds a delete-choice dialog on DialogModel with three stacked buttons: delete all, delete
 * selected and cancel. Only Cancel is wired here; the two delete buttons are exposed through
 * getters so the caller attaches their actions.
 */
package com.renlario.childrenpalace.app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.childrenpalace.R;

public class DialogDeletePhoto extends DialogModel{

	private Button btnDeleteAll;
	private Button btnDeleteOne;
	private Button btnCancel;
	
	public DialogDeletePhoto(Context context) {
		super(context);
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		
		setTitle("删除");
		btnDeleteAll=makeButton("全部删除");
		btnDeleteOne=makeButton("删除选中");
		btnCancel=makeButton("我点错了");
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		int bottom=getContext().getResources().getDimensionPixelOffset(R.dimen.marigin);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object is shared by all three buttons, giving each the full width and the
		// same bottom margin.
		params.bottomMargin=bottom;
		super.addChildView(btnDeleteAll, params);
		super.addChildView(btnDeleteOne, params);
		super.addChildView(btnCancel, params);
	}
	private Button makeButton(String text){
		// Inflated with no parent, so the params later passed to addChildView decide the button's
		// size.
		Button button=(Button) LayoutInflater.from(getContext()).inflate(R.layout.btn_5, null);
		button.setText(text);
		return button;
	}

	public Button getBtnDeleteAll() {
		return btnDeleteAll;
	}

	public Button getBtnDeleteOne() {
		return btnDeleteOne;
	}
}
