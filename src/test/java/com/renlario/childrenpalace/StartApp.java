package com.renlario.childrenpalace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in servers, launches the app's LAUNCHER activity (the tab shell) under
 * Robolectric and prints what the first screen shows: the tabs and the current tab's screen.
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
		TestServers.waitUntil(() -> true);
		Thread.sleep(2000);
		TestServers.waitUntil(() -> true);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " (tab \"" + shell.getTabHost().getCurrentTabTag() + "\" of " + launcher + ")");
		System.out.println("Tabs: " + texts(shell.getTabHost().getTabWidget()));
		System.out.println("Shows: " + texts(screen.getWindow().getDecorView()));
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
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
