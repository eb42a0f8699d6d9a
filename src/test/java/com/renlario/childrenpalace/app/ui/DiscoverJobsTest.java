/*
 * Robolectric tests that walk the app's discovery screens the way a user would. Each test builds a
 * real activity, waits for the data it loads, then follows the intent that screen started by
 * building that activity as well. Helpers read lists through their adapters, tap rows and tiles,
 * and pass results back to the calling screen by hand with receiveResult. TestServers is started
 * once per class and drained after each test. The LocationShared singleton keeps its values
 * between tests, so the test that sets a located city clears them again.
 */
package com.renlario.childrenpalace.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.TestServers;
import com.renlario.childrenpalace.app.local.LocationShared;
import com.renlario.childrenpalace.app.vo.BaseInfoVo;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Discover and browse, from the home tab through the app's own screens, against the
 * backend stand-in and its seed (福州 at launch; 南京: activities 101–104, course 111, club 121,
 * organisation 21; 苏州: course 113, club 122).
 * The error paths: a guest who collects or signs up is sent to log in first; a second sign-up is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

	/**
	 * Runs after every test, so whatever TestServers.drain clears does not carry into the next
	 * test; the servers themselves stay up for the whole class.
	 */
	@After
	public void drain() throws Exception {
		TestServers.drain();
	}

	@BeforeClass
	public static void startServers() throws Exception {
		TestServers.start();
	}

	/**
	 * Screens fill their views only after their requests return, so every read of loaded data
	 * waits on a condition through TestServers.waitUntil first.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		TestServers.waitUntil(condition);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views exist and its
		// first loads have been started when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that from starts next. */
	private static Activity next(Activity from) throws Exception {
		// The wait only peeks, so the intent is still queued; getNextStartedActivity then removes
		// it, and a later call on the same screen sees the following start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Builds the class named in the intent's component with that same intent, so its extras
		// reach the new screen; an intent without a component fails here.
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * setChecked fires the group's checked-change listeners, which is how a tab is switched here
	 * without a click.
	 */
	private static void tab(Activity activity, int id) {
		((RadioButton) activity.findViewById(id)).setChecked(true);
	}

	/** The rows of a list, without its header and footer. */
	private static Adapter rows(Activity activity, int id) {
		// Lists with a header or footer hand out a HeaderViewListAdapter; unwrapping it makes
		// counts and positions refer to data rows only. For example, three items plus a footer
		// count 4 through the wrapper but 3 here.
		Adapter adapter = ((ListView) activity.findViewById(id)).getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int count(Activity activity, int id) {
		// A list with no adapter yet counts as 0, so a wait on a count keeps waiting instead of
		// throwing.
		return rows(activity, id) == null ? 0 : rows(activity, id).getCount();
	}

	/** The titles a list shows, or of the rows of the kind given (null: every row). */
	private static List<String> titles(Activity activity, int id, String type) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < count(activity, id); i++) {
			// Every row item is cast to BaseInfoVo; a list holding another item type would throw
			// ClassCastException.
			BaseInfoVo vo = (BaseInfoVo) rows(activity, id).getItem(i);
			// The kinds compared in the tests are "activity", "group" and "course".
			if (type == null || type.equals(vo.getType())) {
				titles.add(vo.getTitle());
			}
		}
		return titles;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int banners(HomeActivity home) {
		// The number of pages in the home advert pager: 1 for the launch city and 2 after moving
		// to 南京.
		return ((android.support.v4.view.ViewPager) home.findViewById(R.id.vwpager_ad)).getAdapter().getCount();
	}

	/** The launched home tab (福州, its advert and hot items shown), moved to the city given. */
	private static HomeActivity homeIn(String city) throws Exception {
		HomeActivity home = open(HomeActivity.class, new Intent());
		// Waits for both the launch city's hot item and its single banner, so a later move starts
		// from a fully loaded home screen.
		waitFor(() -> titles(home, R.id.home_list, null).contains("闽江亲子自然课") && banners(home) == 1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.title_left_button).getVisibility());
		assertEquals("福州市", text(home, R.id.title_left_button));
		if (city != null) {
			moveTo(home, city);
		}
		return home;
	}

	/** Taps the city button and picks the city on the city list. */
	private static void moveTo(HomeActivity home, String city) throws Exception {
		click(home, R.id.title_left_button);
		Activity cities = next(home);
		ListView list = (ListView) cities.findViewById(R.id.list_listView);
		// A one-element array, because the lambda may capture only effectively final locals; it
		// carries the matching row out of the wait.
		View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// getView with a null convertView inflates a fresh row on each pass. If several
				// rows match, the last one wins.
				TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.areaName);
				if (name != null && city.equals(name.getText().toString())) {
					row[0] = name;
				}
			}
			return row[0] != null;
		});
		row[0].performClick();
		// The request intent names Area_ListActivity, so Robolectric matches it to the request
		// that home started, and home's onActivityResult gets the city list's result code and
		// data.
		shadowOf(home).receiveResult(new Intent(home, Area_ListActivity.class), shadowOf(cities).getResultCode(),
				shadowOf(cities).getResultIntent());
		// The hot list reloads for the new city; an empty list keeps this waiting.
		waitFor(() -> count(home, R.id.home_list) > 0);
	}

	/** Taps the hot or catalog row whose title is given. */
	private static Activity openRow(Activity from, int listId, String title) throws Exception {
		waitFor(() -> titles(from, listId, null).contains(title));
		ListView list = (ListView) from.findViewById(listId);
		Adapter adapter = rows(from, listId);
		// indexOf gives the first row with that title. The click goes to the row's detaillayout
		// child rather than to the list's item click.
		int row = titles(from, listId, null).indexOf(title);
		adapter.getView(row, null, list).findViewById(R.id.detaillayout).performClick();
		return next(from);
	}

	/** A tile's list, once its rows have come. */
	private static Activity tile(HomeActivity home, int id, int rows) throws Exception {
		click(home, id);
		Activity list = next(home);
		// The count must match exactly, so this helper also checks how many rows a tile shows.
		waitFor(() -> count(list, R.id.xlist) == rows);
		return list;
	}

	/** A new user logs in on the login screen a guest gate opened. */
	private static void logIn(Activity gate) throws Exception {
		String phone = AccountJobsTest.newUser();
		Activity login = next(gate);
		// The guest gate must have opened Login2Activity, not some other screen.
		assertTrue(login instanceof Login2Activity);
		((EditText) login.findViewById(R.id.login_name)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText("abc123");
		click(login, R.id.login_btn);
		// The login screen finishing is the sign that the login is done; the gate screen stays
		// open behind it.
		waitFor(login::isFinishing);
	}

	/** The contest 少儿绘画大赛 opened from 南京's hot list, once its details have come. */
	private static Activity contest() throws Exception {
		Activity detail = openRow(homeIn("南京"), R.id.home_list, "少儿绘画大赛");
		// The button only shows the contest sign-up label once the details have come.
		waitFor(() -> "参赛报名".equals(text(detail, R.id.btn_experience)));
		return detail;
	}

	/** A guest taps collect on an activity, logs in, and collects it once the screen has reloaded for the user. */
	private static void logInAndCollect(Activity detail) throws Exception {
		View collect = detail.findViewById(R.id.btn_collection);
		collect.performClick();
		// Marking the button selected by hand lets the next wait prove that the screen redrew it
		// after the login reload.
		collect.setSelected(true);
		logIn(detail);
		waitFor(() -> !collect.isSelected());
		collect.performClick();
		waitFor(collect::isSelected);
	}

	@Test
	public void homeShowsBannersAndTheHotItemsOfTheChosenCity() throws Exception {
		HomeActivity home = homeIn("南京");
		waitFor(() -> banners(home) == 2);
		List<String> hot = titles(home, R.id.home_list, null);
		assertTrue(hot.contains("少儿绘画大赛") && !hot.contains("闽江亲子自然课"));
		for (int i = 0; i < hot.size(); i++) {
			// Every hot row carries an address; the map test taps the first row's address.
			assertTrue(((BaseInfoVo) rows(home, R.id.home_list).getItem(i)).getAddress() != null);
		}
		assertEquals("南京", text(home, R.id.title_left_button));
	}

	@Test
	public void searchAndTilesListMatchingItems() throws Exception {
		HomeActivity home = homeIn("南京");
		EditText search = home.getTitleSeatchView();
		search.setText("绘画");
		// A search action sent straight to the editor, as the keyboard's search key would send it.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity found = next(home);
		waitFor(() -> count(found, R.id.xlist) > 0);
		// Results of every kind come back in one list, so the titles are compared in order.
		assertEquals(Arrays.asList("周末公益绘画课", "少儿绘画大赛", "李老师"), titles(found, R.id.xlist, null));
		// The activities tile (home_06) lists four activities for 南京.
		Activity activities = tile(home, R.id.home_06, 4);
		assertEquals(Arrays.asList("春季亲子科学营", "周末公益绘画课", "少儿绘画大赛", "冬令营（已结束）"),
				titles(activities, R.id.xlist, "activity"));
		click(activities, R.id.title_right_button);
		Activity filter = next(activities);
		WebView page = (WebView) filter.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// Reads the filter page from its URL and checks that it offers the free-experience option.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("value='{\"freeExp\":\"1\"}'"));
		((MyWebView.JavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction")).AndroidResult("{\"freeExp\":\"1\"}");
		shadowOf(activities).receiveResult(new Intent(activities, MyWebView.class), shadowOf(filter).getResultCode(),
				shadowOf(filter).getResultIntent());
		// With the filter applied, four activities drop to two.
		waitFor(() -> count(activities, R.id.xlist) == 2);
		assertEquals(Arrays.asList("周末公益绘画课", "少儿绘画大赛"), titles(activities, R.id.xlist, "activity"));
		// The city moves on the home screen, so the tiles opened after this list 苏州's items.
		moveTo(home, "苏州");
		assertEquals(Arrays.asList("机器人社团"), titles(tile(home, R.id.home_03, 1), R.id.xlist, "group"));
		assertEquals(Arrays.asList("少儿编程入门"), titles(tile(home, R.id.home_04, 1), R.id.xlist, "course"));
	}

	@Test
	public void activityDetailAsksAGuestToLogInThenCollectsAndSignsUp() throws Exception {
		Activity detail = contest();
		assertEquals("少儿绘画大赛", text(detail, R.id.activity_name));
		logInAndCollect(detail);
		click(detail, R.id.btn_experience);
		waitFor(() -> "报名成功，请上传作品".equals(ShadowToast.getTextOfLatestToast()));
		click(detail, R.id.btn_experience);
		waitFor(() -> "您已报名".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void courseDetailShowsTheCourseAndTogglesTheCollection() throws Exception {
		Activity course = openRow(homeIn("南京"), R.id.home_list, "儿童创意美术");
		// The limit view is missing until the course has loaded, so its appearance marks the end
		// of the load.
		waitFor(() -> course.findViewById(R.id.content_number_limit) != null);
		assertEquals("儿童创意美术", text(course, R.id.name));
		assertEquals("每班限制8人", text(course, R.id.content_number_limit));
		click(course, R.id.btn_collection);
		logIn(course);
		// On this screen logging in finishes the course detail, so the course is opened again with
		// the same intent.
		assertTrue(course.isFinishing());
		Activity again = open(BasicCourseActivitys.class, course.getIntent());
		waitFor(() -> again.findViewById(R.id.content_number_limit) != null);
		click(again, R.id.btn_collection);
		waitFor(() -> again.findViewById(R.id.btn_collection).isSelected());
		click(again, R.id.btn_collection);
		waitFor(() -> !again.findViewById(R.id.btn_collection).isSelected());
	}

	@Test
	public void organisationProfileListsItsCourses() throws Exception {
		HomeActivity home = homeIn("南京");
		click(home, R.id.home_05);
		Activity org = openRow(next(home), R.id.xlist, "星光艺术中心");
		tab(org, R.id.rb2);
		waitFor(() -> count(org, R.id.course_listview) > 0);
		((ListView) org.findViewById(R.id.course_listview)).performItemClick(null, 0, 0);
		Intent course = shadowOf(org).getNextStartedActivity();
		assertEquals(BasicCourseActivitys.class.getName(), course.getComponent().getClassName());
	}

	@Test
	public void clubShowsItsNewsSpaceAndMembers() throws Exception {
		Activity club = openRow(homeIn("南京"), R.id.home_list, "小画家社团");
		waitFor(() -> "星光艺术中心".equals(text(club, R.id.brief_title)));
		tab(club, R.id.interest_rb2);
		waitFor(() -> count(club, R.id.show_listview) == 1);
		tab(club, R.id.interest_rb3);
		waitFor(() -> { // the space has answered: its list's footer is hidden
			ListView list = (ListView) club.findViewById(R.id.show_listview);
			// This adapter is not unwrapped, so its last position is the footer.
			View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			return footer.findViewById(R.id.xlistview_footer_content).getVisibility() == View.GONE;
		});
		// Once the space has answered, it has no rows.
		assertEquals(0, count(club, R.id.show_listview));
		tab(club, R.id.interest_rb4);
		waitFor(() -> count(club, R.id.show_listview) > 0);
	}

	@Test
	public void consultShowsTheCityNumberToCall() throws Exception {
		// With no move, home stays on the launch city 福州, whose number the consult screen offers.
		HomeActivity home = homeIn(null);
		click(home, R.id.home_09);
		Activity consult = next(home);
		waitFor(() -> shadowOf((WebView) consult.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		click(consult, R.id.call_image);
		// The popup is read from the application shadow, the latest one shown anywhere.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("0591-87000001", ((TextView) popup.getContentView().findViewById(R.id.title_text)).getText().toString());
		popup.getContentView().findViewById(R.id.left_text).performClick();
		Intent call = shadowOf(consult).getNextStartedActivity();
		// ACTION_CALL places the call directly instead of opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0591-87000001", call.getDataString());
	}

	@Test
	public void myCollectionListsWhatWasCollected() throws Exception {
		Activity detail = contest();
		logInAndCollect(detail);
		MeActivity me = open(MeActivity.class, new Intent());
		click(me, R.id.mycollection_layout);
		Activity mine = next(me);
		AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.colletion_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	@Test
	public void showPhotosOpenFullScreen() throws Exception {
		HomeActivity home = homeIn("南京");
		click(home, R.id.home_05);
		Activity org = openRow(next(home), R.id.xlist, "星光艺术中心");
		tab(org, R.id.rb3);
		waitFor(() -> count(org, R.id.show_listview) > 0);
		ListView shows = (ListView) org.findViewById(R.id.show_listview);
		View row = rows(org, R.id.show_listview).getView(0, null, shows);
		android.widget.GridView grid = (android.widget.GridView) row.findViewById(R.id.staggeredGridView1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		Activity photos = next(org);
		assertTrue(photos instanceof PicShowActivity);
		// The title ends with the position and total, e.g. "(1/3)" for the first of three photos
		// in the grid.
		assertTrue(((TextView) photos.findViewById(R.id.center_title)).getText().toString().endsWith("(1/"
				+ grid.getAdapter().getCount() + ")"));
	}

	@Test
	public void theMapShowsThePlaceAndMyPosition() throws Exception {
		// The latitude is set before home launches, so the map can show it as the user's position.
		LocationShared.getInstance(RuntimeEnvironment.getApplication()).setLocationlat("32.05");
		HomeActivity home = homeIn("南京");
		ListView hot = (ListView) home.findViewById(R.id.home_list);
		BaseInfoVo first = (BaseInfoVo) hot.getAdapter().getItem(0);
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.address).performClick();
		Activity map = next(home);
		// The map screen's text begins with the name of the first row's address.
		assertTrue(text(map, R.id.bmap_View).startsWith(first.getAddress().getName()));
		assertTrue(text(map, R.id.bmap_local_myself).contains("32.05"));
	}

	@Test
	public void homeOffersTheCityItLocates() throws Exception {
		LocationShared here = LocationShared.getInstance(RuntimeEnvironment.getApplication());
		// A located city other than the launch one makes home ask whether to switch.
		here.setLocationcity("苏州市");
		here.setLocationaddr("苏州市姑苏区人民路8号");
		here.setLocationlat("31.3016");
		here.setLocationlon("120.6190");
		try {
			HomeActivity home = open(HomeActivity.class, new Intent());
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("您当前选择的城市为福州市,是否切换至苏州?",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The positive button takes the switch; the title then drops the 市 suffix and shows
			// 苏州.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> "苏州".equals(text(home, R.id.title_left_button)));
			waitFor(() -> titles(home, R.id.home_list, null).contains("少儿编程入门"));
		} finally {
			here.setLocationcity("");
			here.setLocationaddr("");
			here.setLocationlat("");
			here.setLocationlon("");
		}
	}
}
