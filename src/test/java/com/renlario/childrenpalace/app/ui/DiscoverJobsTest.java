package com.renlario.childrenpalace.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.TestServers;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.local.LocationShared;
import com.renlario.childrenpalace.app.vo.BaseInfoVo;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Discover and browse (J11–J19), from the home tab through the app's own screens, against the
 * backend stand-in and its seed (南京: activities 101 and 103, course 111, club 121, organisation 21).
 * The error paths: a guest who collects or signs up is sent to log in first; a second sign-up is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

	@After
	public void drain() throws Exception {
		TestServers.drain();
	}

	@BeforeClass
	public static void startServers() throws Exception {
		TestServers.start();
	}

	/** Runs the main looper until the background HTTP calls have answered. */
	private static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen that from last started. */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	private static void tab(Activity activity, int id) {
		((RadioButton) activity.findViewById(id)).setChecked(true);
		settle();
	}

	/** The rows of a list, without its header and footer. */
	private static Adapter rows(Activity activity, int id) {
		Adapter adapter = ((ListView) activity.findViewById(id)).getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The home tab, moved to 南京 through the city list (J11). */
	private static HomeActivity homeInNanjing() {
		HomeActivity home = open(HomeActivity.class, new Intent());
		click(home, R.id.title_left_button);
		Activity cities = next(home);
		ListView list = (ListView) cities.findViewById(R.id.list_listView);
		View row = null;
		for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) v.findViewById(R.id.areaName);
			if (name != null && "南京".equals(name.getText().toString())) {
				row = name;
			}
		}
		row.performClick();
		shadowOf(home).receiveResult(new Intent(home, Area_ListActivity.class), shadowOf(cities).getResultCode(),
				shadowOf(cities).getResultIntent());
		settle();
		return home;
	}

	/** Taps the hot or catalog row whose title is given. */
	private static Activity openRow(Activity from, int listId, String title) {
		ListView list = (ListView) from.findViewById(listId);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof BaseInfoVo && title.equals(((BaseInfoVo) item).getTitle())) {
				adapter.getView(i, null, list).findViewById(R.id.detaillayout).performClick();
				return next(from);
			}
		}
		throw new AssertionError(title + " not listed");
	}

	/** A registered user logs in on the login screen a guest gate opened. */
	private static void logIn(Activity gate, String phone) {
		LoginApi api = new LoginApi();
		api.getCodeAction(gate, phone, new PanLvApi.ClientAjaxCallback());
		settle();
		api.checkAuthCodeAction(gate, phone, BackendServer.lastCode(phone), "0", new PanLvApi.ClientAjaxCallback());
		settle();
		api.registAction(gate, phone, "secret1", "", "家长", "0", "2015-01-01", new PanLvApi.ClientAjaxCallback());
		settle();
		Intent intent = shadowOf(gate).getNextStartedActivity();
		assertEquals(Login2Activity.class.getName(), intent.getComponent().getClassName());
		Activity login = open(Login2Activity.class, intent);
		((EditText) login.findViewById(R.id.login_name)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText("secret1");
		click(login, R.id.login_btn);
		assertTrue(login.isFinishing());
	}

	@Test
	public void homeShowsBannersAndTheHotItemsOfTheChosenCity() {
		HomeActivity home = homeInNanjing();
		ListView hot = (ListView) home.findViewById(R.id.home_list);
		assertTrue(hot.getAdapter().getCount() > 0);
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			assertTrue(((BaseInfoVo) hot.getAdapter().getItem(i)).getAddress() != null);
		}
		assertEquals("南京", ((TextView) home.findViewById(R.id.title_left_button)).getText().toString());
		assertEquals(2, ((android.support.v4.view.ViewPager) home.findViewById(R.id.vwpager_ad)).getAdapter().getCount());
	}

	@Test
	public void searchAndTilesListMatchingItems() {
		HomeActivity home = homeInNanjing();
		EditText search = home.getTitleSeatchView();
		search.setText("绘画");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity found = next(home);
		Adapter list = ((ListView) found.findViewById(R.id.xlist)).getAdapter();
		assertTrue(list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			BaseInfoVo vo = (BaseInfoVo) list.getItem(i);
			if (vo != null) {
				assertTrue(vo.getTitle().contains("绘画") || String.valueOf(vo.getBrief()).contains("绘画")
						|| String.valueOf(vo.getSubTitle()).contains("绘画"));
			}
		}
		click(home, R.id.home_06);
		Adapter activities = ((ListView) next(home).findViewById(R.id.xlist)).getAdapter();
		for (int i = 0; i < activities.getCount(); i++) {
			BaseInfoVo vo = (BaseInfoVo) activities.getItem(i);
			if (vo != null) {
				assertEquals("activity", vo.getType());
			}
		}
	}

	@Test
	public void activityDetailAsksAGuestToLogInThenCollectsAndSignsUp() {
		Activity detail = openRow(homeInNanjing(), R.id.home_list, "少儿绘画大赛");
		assertEquals("少儿绘画大赛", text(detail, R.id.activity_name));
		click(detail, R.id.btn_collection);
		logIn(detail, "13900000013");
		assertTrue(!detail.findViewById(R.id.btn_collection).isSelected());
		click(detail, R.id.btn_collection);
		assertTrue(detail.findViewById(R.id.btn_collection).isSelected());
		assertEquals("参赛报名", text(detail, R.id.btn_experience));
		click(detail, R.id.btn_experience);
		assertEquals("报名成功，请上传作品", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.btn_experience);
		assertEquals("您已报名", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void courseDetailShowsTheCourseAndTogglesTheCollection() {
		Activity course = openRow(homeInNanjing(), R.id.home_list, "儿童创意美术");
		assertEquals("儿童创意美术", text(course, R.id.name));
		click(course, R.id.btn_collection);
		logIn(course, "13900000014");
		assertTrue(course.isFinishing());
		course = open(BasicCourseActivitys.class, course.getIntent());
		click(course, R.id.btn_collection);
		assertTrue(course.findViewById(R.id.btn_collection).isSelected());
		click(course, R.id.btn_collection);
		assertTrue(!course.findViewById(R.id.btn_collection).isSelected());
	}

	@Test
	public void organisationProfileListsItsCourses() {
		HomeActivity home = homeInNanjing();
		click(home, R.id.home_05);
		Activity org = openRow(next(home), R.id.xlist, "星光艺术中心");
		tab(org, R.id.rb2);
		ListView courses = (ListView) org.findViewById(R.id.course_listview);
		assertTrue(courses.getAdapter().getCount() > 0);
		courses.performItemClick(null, 0, 0);
		Intent course = shadowOf(org).getNextStartedActivity();
		assertEquals(BasicCourseActivitys.class.getName(), course.getComponent().getClassName());
	}

	@Test
	public void clubShowsItsNewsSpaceAndMembers() {
		Activity club = openRow(homeInNanjing(), R.id.home_list, "小画家社团");
		assertEquals("星光艺术中心", text(club, R.id.brief_title));
		tab(club, R.id.interest_rb2);
		assertEquals(1, rows(club, R.id.show_listview).getCount());
		tab(club, R.id.interest_rb3);
		assertEquals(0, rows(club, R.id.show_listview).getCount());
		tab(club, R.id.interest_rb4);
		assertTrue(rows(club, R.id.show_listview).getCount() > 0);
	}

	@Test
	public void consultShowsTheCityNumberToCall() {
		HomeActivity home = homeInNanjing();
		click(home, R.id.home_09);
		Activity consult = next(home);
		click(consult, R.id.call_image);
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("025-84000001", ((TextView) popup.getContentView().findViewById(R.id.title_text)).getText().toString());
		popup.getContentView().findViewById(R.id.left_text).performClick();
		Intent call = shadowOf(consult).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:025-84000001", call.getDataString());
	}

	@Test
	public void myCollectionListsWhatWasCollected() {
		Activity detail = openRow(homeInNanjing(), R.id.home_list, "少儿绘画大赛");
		click(detail, R.id.btn_collection);
		logIn(detail, "13900000018");
		click(detail, R.id.btn_collection);
		MeActivity me = open(MeActivity.class, new Intent());
		click(me, R.id.mycollection_layout);
		Activity mine = next(me);
		AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.colletion_listView);
		assertTrue(list.getAdapter().getCount() > 0);
	}

	@Test
	public void showPhotosOpenFullScreen() {
		HomeActivity home = homeInNanjing();
		click(home, R.id.home_05);
		Activity org = openRow(next(home), R.id.xlist, "星光艺术中心");
		tab(org, R.id.rb3);
		ListView shows = (ListView) org.findViewById(R.id.show_listview);
		View row = rows(org, R.id.show_listview).getView(0, null, shows);
		android.widget.GridView grid = (android.widget.GridView) row.findViewById(R.id.staggeredGridView1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		Activity photos = next(org);
		assertTrue(photos instanceof PicShowActivity);
		assertTrue(((TextView) photos.findViewById(R.id.center_title)).getText().toString().endsWith("(1/"
				+ grid.getAdapter().getCount() + ")"));
	}

	@Test
	public void theMapShowsThePlaceAndMyPosition() {
		LocationShared.getInstance(RuntimeEnvironment.getApplication()).setLocationlat("32.05");
		HomeActivity home = homeInNanjing();
		ListView hot = (ListView) home.findViewById(R.id.home_list);
		BaseInfoVo first = (BaseInfoVo) hot.getAdapter().getItem(0);
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.address).performClick();
		Activity map = next(home);
		assertTrue(text(map, R.id.bmap_View).startsWith(first.getAddress().getName()));
		assertTrue(text(map, R.id.bmap_local_myself).contains("32.05"));
	}
}
