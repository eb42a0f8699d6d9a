/*
 * Screen titled "关联的活动" that pages through three fragments for the signed-in user, built from
 * ApplyNoticeFragment, MyPublishActivityFragment and MyJoinActivityFragment. A radio group of
 * three buttons and the ViewPager drive each other. Checking a button moves the pager to the
 * matching index, and swiping to a page checks the matching button and updates the buttons'
 * selected flags. The back image and the home menu item both close the activity.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.os.Build;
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
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LinkActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private static final String TAG = "LinkActivity";

	private RadioGroup rg;
	private RadioButton rb1, rb2, rb3;
	private ViewPager viewPager;
	/**
	 * Page order here fixes the mapping: rb1 goes to index 0, rb2 to 1 and rb3 to 2, in both the
	 * radio listener and onPageSelected.
	 */
	private List<Fragment> rankingList = new ArrayList<>();
	private ImageView title_back;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private TextView titleNameTextView;

	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.linkcontent_view);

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
		userInfoVo = application.getUserInfoVo();

		title_back.setVisibility(View.VISIBLE);
		titleNameTextView.setVisibility(View.VISIBLE);
		titleNameTextView.setText("关联的活动");

		// All three fragments are created up front for the same user id; the variable names do not
		// describe the fragments they hold.
		Fragment unpaidOrdersFragment = ApplyNoticeFragment.getFragment(userInfoVo.getUserId());
		Fragment paidOrdersFragment = MyPublishActivityFragment.getFragment(userInfoVo.getUserId());
		Fragment refundRecordFragment = MyJoinActivityFragment.getFragment(userInfoVo.getUserId());

		rankingList.add(unpaidOrdersFragment);
		rankingList.add(paidOrdersFragment);
		rankingList.add(refundRecordFragment);

		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), rankingList));
		// The first button starts checked and selected to match the pager's initial page 0.
		rb1.setChecked(true);
		rb1.setSelected(true);
	}

	public void addLisener() {
		title_back.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1: {
					viewPager.setCurrentItem(0);
					break;
				}
				case R.id.rb2: {
					viewPager.setCurrentItem(1);
					break;
				}
				case R.id.rb3: {
					viewPager.setCurrentItem(2);
					break;
				}

				default:
					break;
				}

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		/**
		 * Takes the support FragmentManager, not the android.app one held in the fm field.
		 */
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
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int item) {
		// Checking a button below fires the group listener, which asks the pager for the page it
		// is already on.
		viewPager.setCurrentItem(item);
		switch (item) {

		case 0: {
			rb1.setChecked(true);
			// Checked state comes from the RadioGroup, but the selected flags are cleared on the
			// other two buttons by hand.
			rb1.setSelected(true);
			rb2.setSelected(false);

			rb3.setSelected(false);

			break;
		}
		case 1: {
			rb2.setChecked(true);
			rb2.setSelected(true);
			rb1.setSelected(false);

			rb3.setSelected(false);

			break;
		}
		case 2: {
			rb3.setChecked(true);
			rb3.setSelected(true);
			rb2.setSelected(false);
			rb1.setSelected(false);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
