/*
 * Links a TextView to a DatePickerDialog. show builds the dialog from whatever date the TextView
 * holds, and onDateSet writes the chosen date back, so the TextView's text is the only state
 * passed between the two calls.
 */
package com.renlario.childrenpalace.app.control;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renlario.childrenpalace.app.common.TextdescTool;

import java.util.Calendar;

/**
 * 选择日期并以 yyyy-MM-dd 写入 TextView；打开时显示 TextView 中已有的日期（没有时为今天）
 */
public class DatePickerLisenerImpl implements DatePickerDialog.OnDateSetListener {

	private Activity activity;
	private TextView textView;
	private int theme;

	public DatePickerLisenerImpl(Activity activity, TextView textView) {
		// Passes theme 0 through to the three-argument constructor.
		this(activity, textView, 0);
	}

	/**
	 * @param theme 对话框主题，0 为默认，如 AlertDialog.THEME_HOLO_LIGHT(3)
	 */
	public DatePickerLisenerImpl(Activity activity, TextView textView, int theme) {
		this.activity = activity;
		this.textView = textView;
		this.theme = theme;
	}

	public void show() {
		Calendar calendar = TextdescTool.getCalendar(textView.getText().toString());
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value from the parsed
		// calendar is passed in unchanged.
		new DatePickerDialog(activity, theme, this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The picker reports zero-based months, so one is added. For example, year 2015,
		// monthOfYear 0 and dayOfMonth 5 become "2015-01-05".
		textView.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
	}
}
