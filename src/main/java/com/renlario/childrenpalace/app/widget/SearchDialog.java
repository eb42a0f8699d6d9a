/*
 * Full-screen dialog with a filter field, a cancel button and a list driven by a SearchAdapter.
 * Each edit calls afterTextChanged, which shows the list only while there is text and passes the
 * text to adapter.filter. Dismissing clears the field, which runs that same callback with empty
 * text and hides the list again. The Builder's order is required: the adapter must be set before
 * initView wires it into the list, and setDivider must come after initView creates lstvw_contact.
 */
package com.renlario.childrenpalace.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.op.adapter.SearchAdapter;

public class SearchDialog extends Dialog implements TextWatcher {

	/**
	 * Serves as the list's adapter and its item-click listener, and afterTextChanged uses it, so
	 * it must be non-null before the user types.
	 */
	private SearchAdapter<?> adapter;
	private ListView lstvw_contact;

	public SearchDialog(Context context) {
		this(context, R.style.dialog);
	}

	protected SearchDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SearchDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The list starts hidden, and the dismiss listener resets the field so the next showing opens
	 * empty, with the list hidden.
	 */
	public void initView(Context activity) {
		setContentView(R.layout.dialog_search_contact);
		final EditText edtxt_contact_filter = (EditText) findViewById(R.id.edtxt_contact_filter);
		Button btn_contact_cancel = (Button) findViewById(R.id.btn_contact_cancel);
		btn_contact_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		edtxt_contact_filter.addTextChangedListener(this);
		lstvw_contact = (ListView) findViewById(R.id.lstvw_contact);
		lstvw_contact.setVisibility(View.GONE);
		// The adapter is read at this point, so calling setAdapter after initView does not reach
		// the list view.
		lstvw_contact.setOnItemClickListener(adapter);
		lstvw_contact.setAdapter(adapter);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				edtxt_contact_filter.setText("");
			}
		});
	}

	public void setDivider(Drawable divider) {
		lstvw_contact.setDivider(divider);
	}

	public void setAdapter(SearchAdapter<?> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * The only filtering hook, since the other two TextWatcher methods do nothing. Typing "a"
	 * shows the list and calls filter("a"); deleting back to empty hides it and calls filter with
	 * the empty text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			lstvw_contact.setVisibility(View.VISIBLE);
		} else {
			lstvw_contact.setVisibility(View.GONE);
		}
		adapter.filter(s);
	}

	public static class Builder {
		private Context activity;
		private SearchAdapter<?> adapter;
		private Drawable divider;

		public Builder(Context activity) {
			this.activity = activity;
		}

		public Builder setAdapter(SearchAdapter<?> adapter) {
			this.adapter = adapter;
			return this;
		}

		public Builder setDivider(Drawable divider) {
			this.divider = divider;
			return this;
		}

		/**
		 * The steps run in order: adapter, initView, then divider, which needs lstvw_contact to
		 * exist.
		 */
		public SearchDialog create() {
			SearchDialog dialog = new SearchDialog(activity);
			dialog.setAdapter(adapter);
			dialog.initView(activity);
			dialog.setDivider(divider);
			dialog.setCanceledOnTouchOutside(false);
			Display d = dialog.getWindow().getWindowManager()
					.getDefaultDisplay();
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			// Sets the window to the display's full width and height so the dialog fills the
			// screen.
			params.width = d.getWidth();
			params.height = d.getHeight();
			dialog.getWindow().setAttributes(params);
			return dialog;
		}
	}

}
