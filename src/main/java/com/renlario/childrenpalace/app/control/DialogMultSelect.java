/*
 * Builds a dialog with one button per label in btnString, each as wide as the display, stacked in
 * the layout's content area. Callers fetch the buttons by index to attach their listeners.
 */
package com.renlario.childrenpalace.app.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlario.childrenpalace.R;

public class DialogMultSelect extends Dialog{
	private LinearLayout layoutContent;
	private Button []buttons;
	
	public DialogMultSelect(Context context,String []btnString) {
		super(context,R.style.DialogPrompt);
		
		setContentView(R.layout.dialog_layout);
		layoutContent=(LinearLayout) findViewById(R.id.dialog_model_content);
		// The array length matches the labels, so an empty array yields a dialog with no buttons.
		buttons=new Button[btnString.length];
		for (int i = 0; i < btnString.length; i++) {
			buttons[i]=makeButton(btnString[i]);
		}
		int buttonMargin=context.getResources().getDimensionPixelOffset(R.dimen.dialog_buttonmargin);
		int buttonHeight=context.getResources().getDimensionPixelOffset(R.dimen.dialog_buttonheight);
		// Width is the whole display width in pixels; height and spacing come from dimension
		// resources.
		int width=context.getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,buttonHeight);
		params.bottomMargin=buttonMargin;
		
		for (int i = 0; i < btnString.length; i++) {
			layoutContent.addView(buttons[i], params);
		}
	}
	private Button makeButton(String text){
		Button button=(Button) LayoutInflater.from(getContext()).inflate(R.layout.dialog_btn, null);
		button.setText(text);
		return button;
	}
	public Button getBtnButton(int location){
		// The index follows the order of btnString; an index outside it throws
		// ArrayIndexOutOfBoundsException.
		return buttons[location];
	}
}
