/*
 * Shows three fragments in a swipeable pager and keeps a three-button radio group in step with it.
 * The fragments are built for the current user's id. onCreate inflates the layout, then bindView
 * finds the views, initData builds the fragments and attaches the adapter, and addLisener wires
 * the listeners. Tapping a radio button moves the pager to its page, and swiping fires
 * onPageSelected, which checks and selects the matching button. Pages 0, 1 and 2 pair with rb1,
 * rb2 and rb3.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
@TargetApi(11)
public class CouponActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private android.app.FragmentManager fm;
	private android.app.FragmentTransaction transaction;
	private ViewPager viewPager;
	private List<Fragment> rankingList = new ArrayList<>();
	private String id, objType, type;
	private RadioButton rb1, rb2, rb3;
	private RadioGroup rg;
	private TextView user_name, user_position;
	private UserInfoVo userInfoVo;
	private ImageView user_head, background_img;
	private PeibanApplication application;
	private BusinessApi api;
	private FinalBitmap finalBitmap;
	private ImageView title_back;
	private TextView titleNameTextView;
	private static final String TAG = "CouponActivity";
	private SharePopupWindow menuWindow;
	private Boolean isCollect;
	private String userId;
	private String shareUrl;
	private String webUrl;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_content_view);
		// bindView must run first, because initData and addLisener dereference the views it
		// assigns and would throw NullPointerException if they were still null.
		bindView();
		initData();
		addLisener();
	}

	public void bindView() {
		rg = (RadioGroup) findViewById(R.id.rg);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		viewPager = (ViewPager) findViewById(R.id.pager);
		title_back = (ImageView) findViewById(R.id.title_back);
		titleNameTextView = (TextView) findViewById(R.id.title_name);

	}

	public void initData() {
		application = (PeibanApplication) getApplication();
		// Precondition: the application must already hold user info, because getUserId is called
		// on it below with no null check.
		userInfoVo = application.getUserInfoVo();

		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		title_back.setVisibility(View.VISIBLE);
		titleNameTextView.setVisibility(View.VISIBLE);
		titleNameTextView.setText("优惠券");
		Fragment ordersFragment = UnUsedCouponFragment.getFragment(userInfoVo.getUserId());
		Fragment unpaidOrdersFragment = PastCouponFragment.getFragment(userInfoVo.getUserId());
		Fragment paidOrdersFragment = UsedCouponFragment.getFragment(userInfoVo.getUserId());
		// The add order fixes the page positions: index 0, 1 and 2 must match rb1, rb2 and rb3 as
		// mapped in onCheckedChanged and onPageSelected.
		rankingList.add(ordersFragment);
		rankingList.add(unpaidOrdersFragment);
		rankingList.add(paidOrdersFragment);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), rankingList));
		// Checking rb1 matches the pager's first page. The group listener is attached later in
		// addLisener, so this check does not call setCurrentItem.
		rb1.setChecked(true);
		rb1.setSelected(true);
		api = new BusinessApi();
	}

	public void addLisener() {
		title_back.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);

		// Maps each radio id to a page index; any other id leaves the pager where it is.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb2:
					viewPager.setCurrentItem(1);
					break;
				case R.id.rb3:
					viewPager.setCurrentItem(2);
					break;

				}
			}
		});

	}

	/**
	 * The action bar home item closes the screen like the title back image does; every other item
	 * goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Serves fragments directly from the list it is given and keeps that reference, so positions
	 * and count follow rankingList.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyViewPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, List<Fragment> list) {
			super(fragmentManager);
			this.list = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		viewPager.setCurrentItem(position);
		// setChecked on the matching button also fires the group listener, which asks for the same
		// page index. The selected state is set by hand so that only one button shows as selected.
		// Positions other than 0 to 2 are ignored.
		switch (position) {
		case 0:
			rb1.setChecked(true);
			rb1.setSelected(true);
			rb2.setSelected(false);
			rb3.setSelected(false);
			break;

		case 1:
			rb2.setChecked(true);
			rb2.setSelected(true);
			rb1.setSelected(false);
			rb3.setSelected(false);
			break;

		case 2:
			rb3.setChecked(true);
			rb3.setSelected(true);
			rb2.setSelected(false);
			rb1.setSelected(false);
			break;
		default:
			break;
		}
	}

}
