package com.renlario.childrenpalace.app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import com.renlario.childrenpalace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The paging screens open with startLoadMore and, once a page comes back short, end the list with
 * setFooterNoHis (MyHisNoticeActivity) or setPullLoadEnable(false) (the others): from then on the
 * footer loads nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	@Test
	public void footerStopsLoadingAfterAShortPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity, null);
		final int[] loads = { 0 };
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads[0]++;
			}
		});
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		View footer = list.findViewById(R.id.xlistview_footer_content);

		list.startLoadMore();
		footer.performClick(); // ignored while the first page loads
		assertEquals(1, loads[0]);
		list.stopLoadMore();
		footer.performClick(); // a full page came back: the next one loads
		assertEquals(2, loads[0]);
		list.stopLoadMore();

		list.setFooterNoHis();
		footer.performClick();
		assertEquals(true, list.isNoMoreData());
		assertEquals(2, loads[0]);

		list.setFooterText(null);
		list.setPullLoadEnable(false);
		footer.performClick();
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(2, loads[0]);
	}
}
