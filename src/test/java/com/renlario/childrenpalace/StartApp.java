package com.renlario.childrenpalace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in servers, launches the app's LAUNCHER activity (the tab shell) under
 * Robolectric and prints what the first screen shows: the screen of its current tab.
 * Not a test (its name does not end in Test): README "Run" starts it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		TestServers.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		TabActivity shell = (TabActivity) start(main.setClassName(RuntimeEnvironment.getApplication(), launcher));
		// Robolectric's TabHost keeps the tab's intent without starting it: start it here.
		Intent tab = shadowOf(shadowOf(shell.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity screen = start(tab);
		View root = screen.getWindow().getDecorView();
		try {
			TestServers.waitUntil(() -> listed(root));// the screen's lists filled from the backend
		} catch (AssertionError e) {
			System.out.println("(no list on the first screen filled within 10 s)");
		}
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 1080, root.getMeasuredHeight());
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " (tab \"" + shell.getTabHost().getCurrentTabTag() + "\" of " + launcher + ")");
		System.out.println("Shows: " + texts(root));
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static boolean listed(View v) {
		if (v instanceof AdapterView) {
			return ((AdapterView<?>) v).getCount() > 0;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (listed(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}
}
