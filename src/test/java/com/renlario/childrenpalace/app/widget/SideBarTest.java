package com.renlario.childrenpalace.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The friend and area lists jump to the letter the side bar reports: the one whose share of the
 * height is under the finger, once per letter, shown in the text dialog until release.
 */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	@Test
	public void reportsTheLetterUnderTheFinger() {
		Application app = RuntimeEnvironment.getApplication();
		SideBar bar = new SideBar(app, null);
		// The index of InvestFriendActivity and the others: "*" and A to Z, 10 px each.
		bar.SetB(new String[] { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
				"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" });
		bar.layout(0, 0, 30, 270);
		TextView dialog = new TextView(app);
		bar.setTextDialog(dialog);
		final List<String> letters = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});

		touch(bar, MotionEvent.ACTION_DOWN, 5);
		touch(bar, MotionEvent.ACTION_MOVE, 25);
		touch(bar, MotionEvent.ACTION_MOVE, 28);
		touch(bar, MotionEvent.ACTION_MOVE, 265);
		assertEquals(Arrays.asList("*", "B", "Z"), letters);
		assertEquals("Z", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());

		touch(bar, MotionEvent.ACTION_UP, 265);
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}

	private static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, 15, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
