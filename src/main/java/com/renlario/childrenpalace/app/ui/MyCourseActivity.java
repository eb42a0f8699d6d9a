/*
 * Shows the signed-in user's courses as a paged list that loads more rows when the user pulls up.
 * On creation the activity reads the user and the current map position from the application,
 * attaches the adapter and starts loading the first page. Each request asks BusinessApi for one
 * page, starting at the adapter's current row count. The callback appends the rows and turns
 * pull-loading off once a page comes back short or empty. The isReving flag, shared by onLoadMore
 * and the callback, blocks a second request while one is pending, and image loading pauses while
 * the list scrolls.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.MyCourseVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的课程列表
 */
public class MyCourseActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(id = R.id.xlist)
	private XListView listView;
	private MyAdapter listAdapter;
	private FinalBitmap finalBitmap;
	private UserInfoVo userInfoVo;
	private MapVo curMapVo;
	private PeibanApplication application;

	/**
	 * Set just before a request is sent and cleared in both the success and failure callbacks;
	 * while it is set, onLoadMore only logs.
	 */
	private boolean isReving = false;
	/**
	 * Offset sent to the server, recomputed from the adapter's row count before every request.
	 */
	private int startRecord = 0;
	/**
	 * A page with fewer rows than this is taken as the last one.
	 */
	private int pageSize = 6;

	/**
	 * Holds only the most recently parsed page and is replaced on each success; the adapter keeps
	 * the accumulated rows.
	 */
	private List<MyCourseVo> myCourseVos = new ArrayList<MyCourseVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infolist_layout);
		// initData dereferences listView, so it must run after the layout is set and base
		// initialisation is done.
		super.baseInit();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("我的课程");
	}

	private void initData() {
		application = ((PeibanApplication) getApplication());
		userInfoVo = application.getUserInfoVo();
		curMapVo = application.getCurMapVo();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);// 允许上拉加载
		// Only pull-up paging is used, which is why onRefresh is empty.
		listView.setPullRefreshEnable(false);// 禁止下拉刷新
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);

		listView.startLoadMore();
	}

	private void addListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling or drag and resumes at idle; the redraw then
				// lets rows that scrolled in meanwhile receive their images.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 滚动时
					finalBitmap.onPause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 滚动停止时
					finalBitmap.onResume();
					listAdapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 手指触屏拖动时
					finalBitmap.onPause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Ignores repeated load-more triggers while a page is still in flight, so the same offset
		// is not fetched twice.
		if (!isReving) {
			getInfoList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * Stops both the footer and header indicators; both callbacks call it so the loading state
	 * never stays visible.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 分页获取我的课程列表
	 */
	private void getInfoList() {
		PanLvApi.ClientAjaxCallback cb = new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// The flag is reset and the indicators stopped before parsing, so a parse
					// exception below cannot leave the list stuck in loading.
					isReving = false;
					stopLoad();
					// On a server-reported error, pull-loading stays enabled, so the user can pull
					// again to retry.
					if (!ErrorCode.isError(MyCourseActivity.this, t)) {
						String json = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(json)) {
							myCourseVos = JSON.parseArray(json, MyCourseVo.class);
							// With pageSize 6, a page of 6 rows keeps paging on, while a page of 4
							// turns it off.
							if (myCourseVos.size() < pageSize) {
								listView.setPullLoadEnable(false);
							}
							listAdapter.addList(myCourseVos);
							listAdapter.notifyDataSetChanged();
						} else {
							// Empty data is treated as having no more pages.
							listView.setPullLoadEnable(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
			}
		};
		BusinessApi api = new BusinessApi();
		// After two full pages the adapter holds 12 rows, so the next request starts at record 12.
		startRecord = listAdapter.getCount();
		isReving = true;
		// The user and location are read once in initData; offset and page size are sent as
		// strings.
		api.MyCourseListAction(this, userInfoVo.getUserId(), curMapVo.getLat(), curMapVo.getLng(), startRecord + "", pageSize + "", cb);
	}

	class MyAdapter extends ObjectBaseAdapter<MyCourseVo> {

		@Override
		public void addObject(MyCourseVo t) {
			lists.add(t);
		}

		@Override
		public void addList(List<MyCourseVo> ts) {
			// A null list is ignored and leaves the rows unchanged.
			if (ts != null) {
				getLists().addAll(ts);
				notifyDataSetChanged();
			}
		}

		@Override
		public MyCourseVo getItem(int position) {
			return (MyCourseVo) super.getItem(position);
		}

		public List<MyCourseVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only once
			// per inflated row.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.infolist_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// A binding exception is only logged, and the row is returned with whatever fields
			// were already set.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}

		private void bindView(ViewHolder viewHolder, int position, View convertView) {
			final MyCourseVo myCourseVo = getItem(position);

			String tempString = myCourseVo.getImgUrl();
			// The drawable is shown in place of the image.
			finalBitmap.displayEx(viewHolder.imgUrl, tempString, R.drawable.df_course_circle);

			tempString = myCourseVo.getCourseName();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.title.setText(tempString);
				viewHolder.title.setVisibility(View.VISIBLE);
			} else {
				viewHolder.title.setText("");
				viewHolder.title.setVisibility(View.GONE);
			}

			tempString = myCourseVo.getPrice();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.price.setVisibility(View.VISIBLE);
				// A non-numeric price throws here and is caught in getView. The rounded value only
				// decides free versus paid; the text shows the raw string. For example, "0.004"
				// rounds to 0.00 and shows as free, while "12.5" shows as ¥12.5.
				BigDecimal big = new BigDecimal(tempString);
				big = big.setScale(2, BigDecimal.ROUND_HALF_UP);// 保留2位小数，四舍五入
				if (big.floatValue() > 0) {
					viewHolder.price.setText("¥" + tempString);
					viewHolder.pricetip.setVisibility(View.VISIBLE);
				} else {
					viewHolder.price.setText("免费");
					viewHolder.pricetip.setVisibility(View.GONE);
				}
			} else {
				viewHolder.price.setText("");
				viewHolder.price.setVisibility(View.GONE);
				viewHolder.pricetip.setVisibility(View.GONE);
			}

			tempString = myCourseVo.getOrgName();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.tips.setText(tempString);
				viewHolder.tips.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tips.setText("");
				viewHolder.tips.setVisibility(View.GONE);
			}

			// Builds the schedule line from the begin date, end date and arrangement. Begin A, end
			// B and arrangement C give "课程安排:A~B,C"; only C gives "课程安排:C"; none of them hides the
			// field.
			tempString = "";
			if (!TextUtils.isEmpty(myCourseVo.getBegDate())) {
				tempString = "课程安排:" + myCourseVo.getBegDate();
			}
			if (!TextUtils.isEmpty(myCourseVo.getEndDate())) {
				if (TextUtils.isEmpty(tempString)) {
					tempString = "课程安排:" + myCourseVo.getEndDate();
				} else {
					tempString = tempString + "~" + myCourseVo.getEndDate();
				}
			}

			if (!TextUtils.isEmpty(myCourseVo.getCourseArrange())) {
				if (TextUtils.isEmpty(tempString)) {
					tempString = "课程安排:" + myCourseVo.getCourseArrange();
				} else {
					tempString = tempString + "," + myCourseVo.getCourseArrange();
				}
			}
			if (TextUtils.isEmpty(tempString)) {
				viewHolder.subTitle.setText("");
				viewHolder.subTitle.setVisibility(View.GONE);
			} else {
				viewHolder.subTitle.setText(tempString);
				viewHolder.subTitle.setVisibility(View.VISIBLE);
			}

			// Progress is compared as strings, and "0" is checked first, so 0 of 0 shows as not
			// booked. A count equal to the total shows as completed, any other pair shows
			// "n/total", and a missing total hides the field.
			tempString = myCourseVo.getCourseNum();
			if ((!TextUtils.isEmpty(tempString)) && tempString.equals("0")) {
				viewHolder.brief.setText("课程进度:" + "未约课");
				viewHolder.brief.setVisibility(View.VISIBLE);
			} else if ((!TextUtils.isEmpty(tempString)) && (!TextUtils.isEmpty(myCourseVo.getCourseTotal())) && tempString.equals(myCourseVo.getCourseTotal())) {
				viewHolder.brief.setText("课程进度:" + "已完成");
				viewHolder.brief.setVisibility(View.VISIBLE);
			} else if ((!TextUtils.isEmpty(tempString)) && (!TextUtils.isEmpty(myCourseVo.getCourseTotal()))) {
				viewHolder.brief.setText("课程进度:" + tempString + "/" + myCourseVo.getCourseTotal());
				viewHolder.brief.setVisibility(View.VISIBLE);
			} else {
				viewHolder.brief.setText("");
				viewHolder.brief.setVisibility(View.GONE);
			}

			// The sex icon from the shared item layout is always hidden in this list.
			viewHolder.titlesex.setVisibility(View.GONE);

			tempString = myCourseVo.getLocation();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.address.setText(tempString);
				viewHolder.address.setVisibility(View.VISIBLE);
			} else {
				viewHolder.address.setText("");
				viewHolder.address.setVisibility(View.GONE);
			}

			tempString = myCourseVo.getDistance();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.distance.setText(tempString);
				viewHolder.distance.setVisibility(View.VISIBLE);
			} else {
				viewHolder.distance.setText("");
				viewHolder.distance.setVisibility(View.GONE);
			}

			// The listener is set on every bind, so a recycled row opens the course of its current
			// position, passing the course id and type "course".
			viewHolder.detaillayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MyCourseActivity.this, BasicCourseActivitys.class);
					intent.putExtra("id", myCourseVo.getCourseId());
					intent.putExtra("type", "course");
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Caches the child views of one inflated infolist_item row; getInstance does the lookups once,
	 * and getView stores the holder in the row's tag.
	 */
	static class ViewHolder {
		public LinearLayout detaillayout;
		public ImageView imgUrl;
		public TextView title;
		public ImageView titlesex;
		public TextView price;
		public TextView tips;
		public TextView subTitle;
		public TextView brief;
		public TextView address;
		public TextView distance;
		public TextView pricetip;

		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.detaillayout = (LinearLayout) view.findViewById(R.id.detaillayout);
			holder.imgUrl = (ImageView) view.findViewById(R.id.imgUrl);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.titlesex = (ImageView) view.findViewById(R.id.title_sex);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.tips = (TextView) view.findViewById(R.id.tips);
			holder.subTitle = (TextView) view.findViewById(R.id.subTitle);
			holder.brief = (TextView) view.findViewById(R.id.brief);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.pricetip = (TextView) view.findViewById(R.id.pricetip);

			return holder;
		}
	}

}
