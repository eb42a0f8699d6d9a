package com.renlario.childrenpalace.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with an optional title, a list of items and a cancel button. builder() must be
 * called before any setter or show, because it creates the views and the dialog. Items are
 * numbered from 1 in the order added, and a click passes that number to the item's listener and
 * closes the sheet.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_cancel;
	private LinearLayout lLayout_content;
	private ScrollView sLayout_content;
	private boolean showTitle = false;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
	private Display display;

	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_view_actionsheet, null);
		view.setMinimumWidth(display.getWidth());

		sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		showTitle = true;
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Adds an item; id is kept as the item view's tag.
	 */
	public ActionSheetDialog addSheetItem(String strItem, String id, SheetItemColor color,
			OnSheetItemClickListener listener) {
		addItem(strItem, id, color.colorRes, listener);
		return this;
	}

	void addItem(String strItem, String id, int colorRes, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, id, colorRes, listener));
	}

	/**
	 * Builds the item views, then shows the sheet. From 7 items on, the list is limited to half the
	 * display height and scrolls.
	 */
	public void show() {
		int size = sheetItemList.size();
		if (size >= 7) {
			ViewGroup.LayoutParams params = sLayout_content.getLayoutParams();
			params.height = display.getHeight() / 2;
			sLayout_content.setLayoutParams(params);
		}
		int height = (int) (45 * context.getResources().getDisplayMetrics().density + 0.5f);
		lLayout_content.removeAllViews();
		for (int i = 1; i <= size; i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTag(sheetItem.id);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(sheetItem.colorRes));
			// The rounded corners go on the first and last rows of the block; a title above
			// takes the top corners.
			if (size == 1) {
				textView.setBackgroundResource(showTitle ? R.drawable.actionsheet_bottom_selector
						: R.drawable.actionsheet_single_selector);
			} else if (i == 1 && !showTitle) {
				textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			} else if (i < size) {
				textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			} else {
				textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			}
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sheetItem.itemClickListener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue(R.color.actionsheet_blue);

		private final int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}
	}

	private static class SheetItem {
		String name;
		String id;
		int colorRes;
		OnSheetItemClickListener itemClickListener;

		SheetItem(String name, String id, int colorRes, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.id = id;
			this.colorRes = colorRes;
			this.itemClickListener = itemClickListener;
		}
	}
}
