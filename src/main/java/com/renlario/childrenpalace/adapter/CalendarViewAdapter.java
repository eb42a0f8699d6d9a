/*
 * Builds the 42 cells of a six-week month grid whose columns start on Monday. The constructor does
 * all the work once: it works out the shown month from today plus the year and month offsets. It
 * fills every cell with a "day.yyyyMMdd" string, spanning the previous and next months. It also
 * loads every event date from FinalDb into a set. getView only reads that state to colour each
 * cell, so events added later show only in a newly built adapter.
 */
package com.renlario.childrenpalace.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.vo.EvenVo;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalDb;

/**
 * 日历的月份表格：6 行 7 列，每行从星期一开始，本月前后用上月末、下月初的日期补齐。
 * 本地库里有事件（EvenVo.evenTime 为 yyyyMMdd）的日子标上记号，今天另有底色。
 */
public class CalendarViewAdapter extends BaseAdapter {
	private static final int CELL_COUNT = 42;
	private Context context;
	private Resources res;
	/**
	 * 每格为 "日.yyyyMMdd"，点前是显示的日，点后是这一格的日期
	 */
	private String[] dayNumber = new String[CELL_COUNT];
	private int startPosition;
	private int endPosition;
	private int showYear;
	private int showMonth;
	private String today;
	private Set<String> eventDays = new HashSet<String>();

	/**
	 * 显示 year 年 month 月再偏移 jumpYear 年、jumpMonth 个月的那个月；year、month、day 是今天
	 */
	public CalendarViewAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year,
			int month, int day, FinalDb finalDb) {
		this.context = context;
		this.res = rs;
		// Uses the same yyyyMMdd form as the part of each cell after the dot, so today can be
		// found by a plain string comparison; month here is 1-based, as the month - 1 below shows.
		today = String.format("%d%02d%02d", year, month, day);

		Calendar calendar = Calendar.getInstance();
		// Clearing first zeroes the time fields, so only the date set next counts.
		calendar.clear();
		calendar.set(year + jumpYear, month - 1, 1);
		// Calendar.add rolls across year ends, so a jumpMonth of -1 from January lands on December
		// of the year before.
		calendar.add(Calendar.MONTH, jumpMonth);
		showYear = calendar.get(Calendar.YEAR);
		showMonth = calendar.get(Calendar.MONTH) + 1;
		// 星期一为第 0 列
		startPosition = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// With that Wednesday start and 30 days, the last day sits in cell 2+30-1=31; the latest
		// possible end is 6+31-1=36, so the month always fits in 42 cells.
		endPosition = startPosition + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;

		// Steps back to the date shown in cell 0, so the loop can walk one day per cell across
		// month borders.
		calendar.add(Calendar.DAY_OF_MONTH, -startPosition);
		for (int i = 0; i < CELL_COUNT; i++) {
			dayNumber[i] = calendar.get(Calendar.DAY_OF_MONTH) + "." + String.format("%d%02d%02d",
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		List<EvenVo> events = finalDb.findAll(EvenVo.class);
		for (EvenVo evenVo : events) {
			// Events without a date are skipped, so the set never holds null.
			if (evenVo.getEvenTime() != null) {
				eventDays.add(evenVo.getEvenTime());
			}
		}
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tvtext);
		String[] cell = dayNumber[position].split("\\.");
		textView.setText(cell[0]);
		// Padding cells from the months either side are greyed out and get no today or event
		// background, even if their date matches.
		boolean inMonth = startPosition <= position && position <= endPosition;
		textView.setTextColor(inMonth ? res.getColor(R.color.my_black) : Color.LTGRAY);
		// Today's background wins over the event mark when both apply.
		if (inMonth && cell[1].equals(today)) {
			textView.setBackgroundResource(R.drawable.current_day_bgc);
		} else if (inMonth && eventDays.contains(cell[1])) {
			textView.setBackgroundResource(R.drawable.mark);
		} else {
			// Reset explicitly, because a recycled convertView may still carry the background of
			// another cell.
			textView.setBackgroundResource(R.color.white);
		}
		return convertView;
	}

	/**
	 * 这一格的 "日.yyyyMMdd"
	 */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	/**
	 * 本月 1 日所在的格
	 */
	public int getStartPositon() {
		return startPosition;
	}

	/**
	 * 本月最后一天所在的格
	 */
	public int getEndPosition() {
		return endPosition;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}
}
