/*
 * Shows the user's orders in three ViewPager pages: unpaid, paid and refund records. A RadioGroup
 * with three buttons switches pages. The two controls are kept in step both ways: checking a
 * button moves the pager, and selecting a page checks the matching button. initData reads the
 * logged-in user from PeibanApplication and runs isLogin. It then builds each page fragment with
 * the user id and attaches them through MyViewPagerAdapter. The back icon and the home menu item
 * both finish the activity.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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

/**
 * @description 我的订单
 */

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyOrderActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private static final String TAG = "PullToZoomScrollActivity";
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private RadioGroup rg;
	private RadioButton rb1, rb2, rb3;
	private ViewPager viewPager;
	private ImageView title_back;
	private TextView titleNameTextView;
	/**
	 * Page fragments in display order; index 0..2 matches rb1..rb3 and the cases in both
	 * listeners.
	 */
	private List<Fragment> rankingList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_content_view);
		// Views are bound first because initData and addLisener use them.
		bindView();
		initData();
		addLisener();
	}

	/**
	 * @description 注册控件
	 */
	public void bindView() {
		rg = (RadioGroup) findViewById(R.id.rg);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		viewPager = (ViewPager) findViewById(R.id.pager);
		title_back = (ImageView) findViewById(R.id.title_back);
		titleNameTextView = (TextView) findViewById(R.id.title_name);
	}

	/**
	 * @description 初始化数据
	 */
	public void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		title_back.setVisibility(View.VISIBLE);
		titleNameTextView.setVisibility(View.VISIBLE);
		titleNameTextView.setText("我的订单");
		// The returned flag is not checked, so fragment setup below runs in either case.
		isLogin();
		Fragment unpaidOrdersFragment = UnpaidOrdersFragment.getFragment(userInfoVo
				.getUserId());
		Fragment paidOrdersFragment = PaidOrdersFragment.getFragment(userInfoVo
				.getUserId());
		Fragment refundRecordFragment = RefundRecordFragment.getFragment(userInfoVo
				.getUserId());
		// Insertion order fixes the page index: unpaid 0, paid 1, refunds 2.
		rankingList.add(unpaidOrdersFragment);
		rankingList.add(paidOrdersFragment);
		rankingList.add(refundRecordFragment);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(),rankingList));
		// Checked before addLisener registers the RadioGroup listener, so this only syncs the
		// button with page 0.
		rb1.setChecked(true);
	}

	public void addLisener() {
		title_back.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id leaves the page unchanged.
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
	 * @description 判断是否登录
	 */
	private Boolean isLogin() {
		Boolean isLogin = true;
		// A user id of "0" counts as not logged in. The activity then broadcasts the logout
		// action, opens Login2Activity with tag "2" and finishes.
		if (userInfoVo.getUserId().equals("0")) {
			Intent intentBroadcast = new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT");
			sendBroadcast(intentBroadcast);
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			finish();
			isLogin = false;
		}
		return isLogin;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the action bar home button the same way as the back icon.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Serves fragments straight from the given list; the page count equals the list size.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		viewPager.setCurrentItem(position);
		// Mirrors the RadioGroup mapping in reverse; positions outside 0..2 change no button.
		switch (position) {
		case 0:
			rb1.setChecked(true);
			break;
		case 1:
			rb2.setChecked(true);
			break;
		case 2:
			rb3.setChecked(true);
			break;
		}
	}

}
