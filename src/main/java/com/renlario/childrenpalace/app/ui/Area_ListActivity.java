/*
 * Shows a city picker: a pull-to-refresh list of all areas grouped by the first letter of their
 * spelling, a grid of previously chosen areas read from the local database, a grid of hot areas,
 * and a button for the current GPS location. The area and hot lists come from one server request
 * in getAreaList. The location comes from a one-second polling loop in runnable that calls
 * getLocation and then getGpsArea. The isRunning flag is shared between that loop and the button.
 * Every selection path ends the activity with RESULT_OK and an intent carrying "mapvo" plus
 * "isgps".
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.local.LocationAction;
import com.renlario.childrenpalace.app.local.LocationShared;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.AreaListVo;
import com.renlario.childrenpalace.app.vo.GpsAreaVo;
import com.renlario.childrenpalace.app.vo.HistoryAreaVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.SideBar;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class Area_ListActivity extends BaseActivity implements XListView.IXListViewListener {
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	@ViewInject(id = R.id.list_listView)
	private XListView listView;
	private Button curButton;
	private GridView historyGridView;
	private HistoryGridAdapter historyAdapter;
	private GridView hostGridView;
	private HostGridAdapter hostAdapter;
	private MyAdapter adapter;
	/**
	 * Replaced wholesale by each successful getAreaList response; AddAreaList and AddHostAreaGrid
	 * both read from it.
	 */
	private AreaListVo arealistvo = new AreaListVo();
	private Handler handler = new Handler();

	/**
	 * Location state as a string: "0" idle or finished, "1" polling for a fix, "2" fix found and
	 * server lookup in flight. The button ignores clicks in states "1" and "2".
	 */
	private String isRunning = "0";
	/**
	 * Holds the area returned by getGpsArea, which can set it to null, so readers null-check it.
	 */
	private MapVo gpsMapVo = new MapVo();

	private LocationAction locationAction;
	/**
	 * Counts polling runs of runnable; more than 5 ends the attempt.
	 */
	private int getgpsindex = 0;// 获取位置坐标-次数

	@ViewInject(id = R.id.txtvw_alaph)
	private TextView alaph_textView;
	@ViewInject(id = R.id.sidebar_alaph)
	private SideBar alaph_sideBar;

	/**
	 * Maps a first letter to the adapter position of the first area with that letter. The special
	 * key 定位 maps to -2.
	 */
	private HashMap<String, Integer> alaphIndex = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before BindView looks views up. initData needs the adapters'
		// target views, and addLisener needs curButton, so the call order matters.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.area_list_layout);
		super.baseInit();
		BindView();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("选择城市");
	}

	/**
	 * Configures the list for pull refresh and pull load, attaches the area_list_head view as a
	 * list header, and looks up the button and the two grids.
	 */
	private void BindView() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.area_list_head, null);
		listView.addHeaderView(headView);
		curButton = (Button) findViewById(R.id.cur_button);
		historyGridView = (GridView) findViewById(R.id.history_gridview);
		hostGridView = (GridView) findViewById(R.id.host_gridview);
	}

	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();

		// Gives the user a non-empty phone before userInfoVo is handed to createFinalDb below.
		if (TextUtils.isEmpty(userInfoVo.getPhone())) {
			userInfoVo.setPhone("888");
		}

		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		historyAdapter = new HistoryGridAdapter();
		historyGridView.setAdapter(historyAdapter);

		hostAdapter = new HostGridAdapter();
		hostGridView.setAdapter(hostAdapter);

		// The history grid is filled once here from every stored HistoryAreaVo row. It is not
		// reloaded later.
		FinalDb tempDb = FinalFactory.createFinalDb(this, userInfoVo);
		List<HistoryAreaVo> historyAreaVos = tempDb
				.findAll(HistoryAreaVo.class);
		historyAdapter.addList(historyAreaVos);

		listView.startLoadMore();
		// Without a network the location loop is never started; the button shows the retry text so
		// a tap can start it.
		if (!NetworkUtils.haveInternet(this)) {
			curButton.setText("定位失败,重新定位");
		} else {
			curButton.setText("定位中...");
			isRunning = "1";
			getgpsindex = 0;
			handler = new Handler();
			handler.post(runnable);
		}
	}

	private void addLisener() {
		// 右侧字母快速索引
		alaph_sideBar.setTextDialog(alaph_textView);
		alaph_sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Stored indexes are adapter positions, and adding 2 turns them into list
						// selections. The -2 stored for 定位 lands on selection 0, the top of the
						// list. A letter first seen at item 0 lands on selection 2.
						int index = getAlaphIndex(s);
						if (index != -1) {
							listView.setSelection(index + 2);
						}
					}
				});

		curButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String isopen = gpsMapVo != null ? gpsMapVo.getIsOpen() : null;
				String areaCode = gpsMapVo != null ? gpsMapVo.getAreaCode() : null;
				// While polling or waiting for the server, taps do nothing, so a second loop
				// cannot be started.
				if (isRunning.equals("1") || isRunning.equals("2")) {

				} else {
					// No area code means no usable location yet, so the tap restarts polling with
					// the counter reset to 0.
					if (TextUtils.isEmpty(areaCode)) {
						if (!NetworkUtils.haveInternet(Area_ListActivity.this)) {
							showToast(getResources().getString(
									R.string.toast_network));
						} else {
							curButton.setText("定位中...");
							isRunning = "1";
							getgpsindex = 0;
							handler = new Handler();
							handler.post(runnable);
						}
					} else {
						// A located area is returned only when its isOpen is "1". Any other value,
						// including null, just shows a toast.
						if (!TextUtils.isEmpty(isopen) && isopen.equals("1")) {
							Intent intent = new Intent();
							intent.putExtra("mapvo", gpsMapVo);
							intent.putExtra("isgps", "1");
							setResult(RESULT_OK, intent);
							finish();
						} else {
							showToast("当前城市未开通");
						}
					}
				}
			}
		});
	}

	/**
	 * Returns -1 for letters with no area, which the sidebar listener ignores.
	 */
	private int getAlaphIndex(String key) {
		if (alaphIndex != null && alaphIndex.containsKey(key)) {
			return alaphIndex.get(key);
		} else {
			return -1;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the pending poll and stops location updates so neither fires after the activity
		// is gone.
		handler.removeCallbacks(runnable);
		if (locationAction != null) {
			locationAction.locationStop();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void AddHostAreaGrid() {
		// Clears first because each successful response carries the full hot list, not an
		// increment.
		hostAdapter.removeAll();
		List<MapVo> hostList = arealistvo.getHotAreaList();

		hostAdapter.addList(hostList);
	}

	private void AddAreaList() {
		adapter.removeAll();
		// The letter index is rebuilt together with the list so positions always match the
		// adapter's contents.
		alaphIndex.clear();
		List<MapVo> mapVos = arealistvo.getAreaList();
		adapter.addList(mapVos);

		if (mapVos != null) {
			int len = mapVos.size();
			// 定位 对应列表头部
			alaphIndex.put("定位", -2);
			for (int i = 0; i < len; i++) {
				MapVo vo = mapVos.get(i);
				String catalog = vo.getAreaSpell();
				// Areas with an empty spelling get no index entry. Only the first area per letter
				// is kept. For example, spellings Anqing, Beijing, Baoding give A→0 and B→1.
				if (!TextUtils.isEmpty(catalog)) {
					catalog = catalog.substring(0, 1);
					if (!alaphIndex.containsKey(catalog)) {
						alaphIndex.put(catalog, i);
					}
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		if (!NetworkUtils.haveInternet(this)) {
			showToast(getResources().getString(R.string.toast_network));
			stopLoad();
		} else if (!isReving) {
			listView.setRefreshDateTime();
			getAreaList();
		}
	}

	@Override
	public void onLoadMore() {
		if (!NetworkUtils.haveInternet(this)) {
			showToast(getResources().getString(R.string.toast_network));
			stopLoad();
		} else if (!isReving) {
			getAreaList();
		}
	}

	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * True from the start of getAreaList until either callback runs.
	 */
	private boolean isReving = false;

	private void getAreaList() {
		isReving = true;
		BusinessApi api = new BusinessApi();
		api.GetAreaListAction(this, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Loading indicators are stopped and the guard cleared before parsing, so a
				// malformed response cannot leave the list stuck loading.
				stopLoad();
				isReving = false;
				try {
					if (!ErrorCode.isError(null, t)) {
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							JSONObject tData = JSON.parseObject(data);
							arealistvo = JSON.toJavaObject(tData,
									AreaListVo.class);
							AddAreaList();
							AddHostAreaGrid();
							// The whole list arrives in one response, so further pull-to-load is
							// turned off after the first success.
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
				Logger.v("xdyLog.Show", "onFailure");
			}

		});
	}

	private void getLocation() {
		// A non-empty cached address is taken as a finished fix. The cached lat, lon and city are
		// then read from the same shared store.
		LocationShared locationShared = LocationShared
				.getInstance(getBaseContext());
		if (locationAction == null) {
			locationAction = new LocationAction(getApplicationContext(), this);
		}

		if (!"".equals(locationShared.getLocationaddr())) {
			locationAction.locationStop();
			// Moving to "2" makes the next runnable run stop the polling loop, while getGpsArea
			// resolves the fix on the server.
			isRunning = "2";

			LocationShared shared = LocationShared.getInstance(getBaseContext());
			String lat = shared.getLocationlat();
			String lng = shared.getLocationlon();
			String city = shared.getLocationcity();
			Logger.v("xdyLog.Show", "当前位置"+"lat:" + lat + "  lng:" + lng + "  city:" + city);
			getGpsArea(lat, lng, city);
		} else {
			Logger.v("xdyLog.Show", "位置获取中");
			// Called again on each poll until an address appears or the attempt count runs out.
			locationAction.locationStart();
		}
	}

	/**
	 * Polls once per second while isRunning is "1". Runs 1 to 5 call getLocation and repost. The
	 * sixth run gives up, so an attempt lasts about five seconds. Any other state removes the
	 * callback and the loop ends.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if ("1".equals(isRunning)) {
				getgpsindex += 1;
				if (getgpsindex > 5) {
					curButton.setText("定位失败,重新定位");
					isRunning = "0";
					handler.removeCallbacks(runnable);
					if (locationAction != null) {
						locationAction.locationStop();
					}
				} else {
					getLocation();
					handler.postDelayed(runnable, 1 * 1000);
				}
			} else {
				handler.removeCallbacks(runnable);
			}
		}
	};

	/**
	 * Asks the server which area contains the coordinates; the city argument is not sent. Both
	 * callbacks set isRunning back to "0", so the button accepts taps again.
	 */
	private void getGpsArea(String lat, String lng, String city) {
		BusinessApi api = new BusinessApi();
		api.GetLocationAction(this, lat, lng, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				isRunning = "0";
				try {
					if (!ErrorCode.isError(null, t)) {
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							JSONObject tData = JSON.parseObject(data);
							GpsAreaVo gpsAreaVo = JSON.toJavaObject(tData,
									GpsAreaVo.class);
							if (gpsAreaVo != null) {
								// Assigned even when null. The click handler then sees an empty
								// area code and restarts locating.
								gpsMapVo = gpsAreaVo.getLocation();
								if (gpsMapVo != null
										&& !TextUtils.isEmpty(gpsMapVo
												.getAreaName())) {
									curButton.setText(gpsAreaVo.getLocation()
											.getAreaName());
								} else {
									// Every failure branch shows the same retry text, so a later
									// tap goes down the restart path.
									curButton.setText("定位失败,重新定位");
								}
							} else {
								curButton.setText("定位失败,重新定位");
							}
						} else {
							curButton.setText("定位失败,重新定位");
						}
					} else {
						curButton.setText("定位失败,重新定位");
					}

				} catch (Exception e) {
					e.printStackTrace();
					curButton.setText("定位失败,重新定位");
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				curButton.setText("定位失败,重新定位");
				isRunning = "0";
				Logger.v("xdyLog.Show", "onFailure");
			}

		});

	}

	/**
	 * Adapter for the main area list. Each row shows a letter header above the name when the
	 * letter changes.
	 */
	class MyAdapter extends ObjectBaseAdapter<MapVo> {

		@Override
		public void addList(List<MapVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(MapVo t) {
			lists.add(t);
		}

		@Override
		public MapVo getItem(int position) {
			return (MapVo) super.getItem(position);
		}

		public List<MapVo> getLists() {
			return (List<MapVo>) lists;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Recycled rows reuse the ViewHolder stored in their tag, which avoids repeated
			// findViewById calls.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater
						.from(Area_ListActivity.this.getBaseContext()).inflate(
								R.layout.area_list_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			Logger.v("xdyLog.Show", "------------position:" + position
					+ "------------");

			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position,
				View convertView) {
			final MapVo mapVo = getItem(position);
			String areaName = mapVo.getAreaName();
			String catalog = mapVo.getAreaSpell();
			// An empty spelling is grouped under "*" here, although AddAreaList gives such areas
			// no sidebar entry.
			if (TextUtils.isEmpty(catalog)) {
				catalog = "*";
			} else {
				catalog = catalog.substring(0, 1);
			}

			if (position == 0) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(catalog);
			} else {
				String lastCatalog = getItem(position - 1).getAreaSpell();
				if (TextUtils.isEmpty(lastCatalog)) {
					lastCatalog = "*";
				} else {
					lastCatalog = lastCatalog.substring(0, 1);
				}
				// The header shows only when this row's letter differs from the previous row's.
				// For example, Beijing after Anqing shows B, and Baoding after Beijing hides it.
				if (catalog.equals(lastCatalog)) {
					viewHolder.catalog.setVisibility(View.GONE);
				} else {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText(catalog);
				}
			}

			viewHolder.areaName.setText(areaName);
			// 事件
			viewHolder.areaName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("mapvo", mapVo);
					intent.putExtra("isgps", "0");
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	static class ViewHolder {
		public TextView catalog, areaName;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.areaName = (TextView) view.findViewById(R.id.areaName);
			return viewHolder;
		}
	}

	/**
	 * Adapter for the history grid. Each stored area is shown as a button.
	 */
	class HistoryGridAdapter extends ObjectBaseAdapter<HistoryAreaVo> {

		@Override
		public void addList(List<HistoryAreaVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(HistoryAreaVo t) {
			lists.add(t);
		}

		@Override
		public HistoryAreaVo getItem(int position) {
			return (HistoryAreaVo) super.getItem(position);
		}

		public List<HistoryAreaVo> getLists() {
			return (List<HistoryAreaVo>) lists;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryGridViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (HistoryGridViewHolder) convertView.getTag();
			} else {
				// 网格-item样式
				convertView = LayoutInflater
						.from(Area_ListActivity.this.getBaseContext()).inflate(
								R.layout.area_grid_item, null);
				viewHolder = HistoryGridViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			Logger.v("xdyLog.Show", "------------position:" + position
					+ "------------");

			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(HistoryGridViewHolder viewHolder, int position,
				View convertView) {
			final HistoryAreaVo historyAreaVo = getItem(position);
			String areaName = historyAreaVo.getAreaName();
			String isLast = historyAreaVo.getIsLast();

			viewHolder.areaName.setText(areaName);
			// A null isLast is treated like any value other than "1".
			if ("1".equals(isLast)) {
				viewHolder.areaName.setTextColor(getResources().getColor(
						R.color.white));
				viewHolder.areaName.setBackgroundColor(getResources().getColor(
						R.color.my_yellow));
			} else {
				viewHolder.areaName.setTextColor(0xffaeaeae);
				viewHolder.areaName.setBackgroundColor(getResources().getColor(
						R.color.white));
			}

			// 事件
			viewHolder.areaName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// History rows are converted to a MapVo with only code, name, lat and lng, so
					// the caller always receives the same extra type.
					MapVo mapVo = new MapVo();
					mapVo.setAreaCode(historyAreaVo.getAreaCode());
					mapVo.setAreaName(historyAreaVo.getAreaName());
					mapVo.setLat(historyAreaVo.getLat());
					mapVo.setLng(historyAreaVo.getLng());

					Intent intent = new Intent();
					intent.putExtra("mapvo", mapVo);
					intent.putExtra("isgps", "0");
					setResult(RESULT_OK, intent);
					finish();
				}
			});

		}
	}

	static class HistoryGridViewHolder {
		public Button areaName;

		public static HistoryGridViewHolder getInstance(View view) {
			HistoryGridViewHolder viewHolder = new HistoryGridViewHolder();
			viewHolder.areaName = (Button) view.findViewById(R.id.areaName);
			return viewHolder;
		}
	}

	/**
	 * Adapter for the hot-area grid. It is filled from arealistvo by AddHostAreaGrid, and tapping
	 * an item returns that MapVo unchanged.
	 */
	class HostGridAdapter extends ObjectBaseAdapter<MapVo> {

		@Override
		public void addList(List<MapVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(MapVo t) {
			lists.add(t);
		}

		@Override
		public MapVo getItem(int position) {
			return (MapVo) super.getItem(position);
		}

		public List<MapVo> getLists() {
			return (List<MapVo>) lists;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HostGridViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (HostGridViewHolder) convertView.getTag();
			} else {
				// 网格-item样式
				convertView = LayoutInflater
						.from(Area_ListActivity.this.getBaseContext()).inflate(
								R.layout.area_grid_item, null);
				viewHolder = HostGridViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			Logger.v("xdyLog.Show", "------------position:" + position
					+ "------------");

			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(HostGridViewHolder viewHolder, int position,
				View convertView) {
			final MapVo mapVo = getItem(position);
			String areaName = mapVo.getAreaName();

			viewHolder.areaName.setText(areaName);

			// 事件
			viewHolder.areaName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("mapvo", mapVo);
					intent.putExtra("isgps", "0");
					setResult(RESULT_OK, intent);
					finish();
				}
			});

		}
	}

	static class HostGridViewHolder {
		public Button areaName;

		public static HostGridViewHolder getInstance(View view) {
			HostGridViewHolder viewHolder = new HostGridViewHolder();
			viewHolder.areaName = (Button) view.findViewById(R.id.areaName);
			return viewHolder;
		}
	}
}
