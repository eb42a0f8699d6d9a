package com.renlario.childrenpalace.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.tsz.afinal.FinalDb;

/**
 * CalendarActivity handles a grid click only between getStartPositon and getEndPosition, and takes
 * the day from the text before the dot.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewAdapterTest {

	@Test
	public void startAndEndPositionsHoldTheFirstAndLastDayOfTheShownMonth() {
		Application app = RuntimeEnvironment.getApplication();
		FinalDb db = FinalDb.create(app, "calendar_test.db");

		// 1 March 2015 is a Sunday, the last column of a week that starts on Monday.
		CalendarViewAdapter march = new CalendarViewAdapter(app, app.getResources(), 0, 0, 2015, 3, 7, db);
		assertEquals(6, march.getStartPositon());
		assertEquals(36, march.getEndPosition());
		assertEquals("1", march.getDateByClickItem(6).split("\\.")[0]);
		assertEquals("31", march.getDateByClickItem(36).split("\\.")[0]);
		assertEquals("28", march.getDateByClickItem(5).split("\\.")[0]);

		// One month back from January 2015 is December 2014, which starts on a Monday.
		CalendarViewAdapter december = new CalendarViewAdapter(app, app.getResources(), -1, 0, 2015, 1, 7, db);
		assertEquals("2014", december.getShowYear());
		assertEquals("12", december.getShowMonth());
		assertEquals(0, december.getStartPositon());
		assertEquals(30, december.getEndPosition());
	}
}
