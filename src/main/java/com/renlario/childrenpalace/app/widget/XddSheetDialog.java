package com.renlario.childrenpalace.app.widget;

import android.content.Context;

import com.renlario.childrenpalace.R;

/**
 * The ActionSheetDialog with its own item colours and listener type, as the account pickers use
 * it. Each call returns this dialog so that the chain keeps its type.
 */
public class XddSheetDialog extends ActionSheetDialog {

	public XddSheetDialog(Context context) {
		super(context);
	}

	@Override
	public XddSheetDialog builder() {
		super.builder();
		return this;
	}

	@Override
	public XddSheetDialog setTitle(String title) {
		super.setTitle(title);
		return this;
	}

	@Override
	public XddSheetDialog setCancelable(boolean cancel) {
		super.setCancelable(cancel);
		return this;
	}

	@Override
	public XddSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public XddSheetDialog addSheetItem(String strItem, String id, SheetItemColor color,
			OnSheetItemClickListener listener) {
		addItem(strItem, id, color.colorRes, listener);
		return this;
	}

	public interface OnSheetItemClickListener extends ActionSheetDialog.OnSheetItemClickListener {
	}

	public enum SheetItemColor {
		Black(R.color.black);

		private final int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}
	}
}
