/*
 * Shows a DatePicker dialog that writes the chosen date into a caller's TextView as year-MM-dd.
 * Each show call seeds the picker and a lower-bound date from a birthday string, and the picker's
 * change listener keeps year, month and day current. The OK button checks those fields against the
 * bound, then formats them and dismisses; Cancel dismisses without touching the TextView.
 */
package com.renlario.childrenpalace.app.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.TextdescTool;

import java.util.Calendar;

public class CustomDatePickerDialog extends Dialog{
	private Context context;
	private DatePicker datePicker;
	private DatePicker.OnDateChangedListener dateChangedListener;
	private TextView tv;
	
	private int year;
	private int month;
	private int day;
	private int limitYear;
	private int limitMonth;
	private int limitDay;
	private boolean notLimit;
	
	public CustomDatePickerDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context=context;
		setContentView(R.layout.dialog_editdata_birthday);
		initDate("");
		initWidget();
	}
	private void initDate(String birthday) {
		Calendar c=TextdescTool.getCalendar(birthday);
		year=c.get(Calendar.YEAR);
		month=c.get(Calendar.MONTH); //获取日历中的一个字段，此处是月份
		day=c.get(Calendar.DAY_OF_MONTH);//  获取日历中的一个字段，此处是日
		// The starting date doubles as the lower bound that showdate enforces when notLimit is
		// true, so every show call resets the bound.
		limitYear=year;
		limitMonth=month;
		limitDay=day;
	}
	private void initWidget(){
		datePicker=(DatePicker) findViewById(R.id.dialog_editdata_birthday);
		datePicker.requestFocus();
		Button btnBirthdayOk=(Button) findViewById(R.id.dialog_editdata_btn_birthday_ok);
		Button btnBirthdaycancle=(Button) findViewById(R.id.dialog_editdata_btn_birthday_cancel);
		
		View.OnClickListener listener=new btnOnClickListener();
		
		btnBirthdayOk.setOnClickListener(listener);
		btnBirthdaycancle.setOnClickListener(listener);

		dateChangedListener=new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Month arrives zero-based, as from Calendar, and stays so until showdate adds
				// one.
				CustomDatePickerDialog.this.year=year;
				CustomDatePickerDialog.this.month=monthOfYear;
				CustomDatePickerDialog.this.day=dayOfMonth; 
			}
		};
		datePicker.init(this.year, this.month, this.day, dateChangedListener);
	}
	
	public void show(TextView tv,String birthday,boolean notLimit){
		this.tv=tv;
		this.notLimit=notLimit;
		initDate(birthday);
		// Re-initialising here makes each showing start at the new birthday rather than the
		// previous selection.
		datePicker.init(limitYear,limitMonth,limitDay,dateChangedListener);
		super.show();
	}
	
	 /**
	  * Formats the last picked date into tv without closing the dialog.
	  */
	 public boolean showdate(TextView tv,boolean notLimit){
		 return showdate(year, month, day,tv,notLimit);
	 }
	 
	
	/**
	 * @param notLimit 为 true 时不允许早于初始日期
	 * @return 日期被接受时返回 true
	 */
	private boolean showdate(int year, int month, int day,TextView tv,boolean notLimit){
		 if(notLimit){
			 // Year, month, then day are compared in turn: with a bound of month 3 day 10 in the
			 // same year, day 9 fails and day 10 passes.
			 if(year<limitYear||(year==limitYear&&month<limitMonth)||(year==limitYear&&month==limitMonth&&day<limitDay)){
				 return false;
			 }
		 }
		 String month_S="";
		 // Converts the zero-based month and zero-pads month and day, so month index 8 with day 5
		 // gives 09 and 05.
		 month++;
		if (month > 9) {
			month_S = month + "";
		} else {
			month_S = "0" + month;
		}
		String day_S="";
		if(day>9){
			day_S=day+"";
		}else{
			day_S="0"+day;
		}
		String shouString = year + "-" + month_S + "-" + day_S;
		if(tv!=null){
			tv.setText(shouString);
		}
		return true;
	 }
	
	class btnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_editdata_btn_birthday_ok:
				datePicker.clearFocus();
				// Only an accepted date closes the dialog; a rejected one stays open and shows a
				// toast.
				if(showdate(year, month, day,tv,notLimit)){
						dismiss();
				}else{
					Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT).show();	
				}
				break;
			case R.id.dialog_editdata_btn_birthday_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
		
	}
}
