/*
 * Shows a paged list of topics fetched through BusinessApi and opens a topic's detail screen when
 * a row is tapped. onCreateView finds the list, reads the fragment arguments and requests the
 * first page. Later pages are requested from the list's load-more callback. Each page is appended
 * to topicList, which the fragment and the inner adapter both read, and a new adapter is attached
 * after each append.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.vo.TopicListVo;
import com.renlario.childrenpalace.app.widget.NoScrollXListView;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class TopicFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "TopicFragment";
	private View view;
	private NoScrollXListView topic_listView;
	private BusinessApi api;
	private String userId;
	private int startRecord = 0;
	/**
	 * Page size sent with each request; a page shorter than this turns load-more off.
	 */
	private int pageCount = 6;
	/**
	 * Count of topics held before the latest page arrived, used as the scroll position after the
	 * adapter is rebuilt.
	 */
	private int sunNum;
	/**
	 * Grows by one page per successful load and is shared by reference with every TopicAdapter
	 * built from it.
	 */
	private List<TopicListVo> topicList = new ArrayList<TopicListVo>();
	private String searchVal = "";
	private String lat;
	private String lng;
	private String type;
	/**
	 * Request code passed when opening TopicDetailActivity.
	 */
	public static final int ADDREQUEST_CODE = 11;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.topic_fragment, container, false);
		// bindView must run before initData, because the request callback works on topic_listView.
		bindView();
		initData();
		addLisener();
		return view;
	}

	/**
	 * 
	 * @Description:获取控件
	 */
	public void bindView() {
		topic_listView = (NoScrollXListView) view.findViewById(R.id.topic_listView);
		// Load-more starts enabled so the first page can be followed by more; onSuccess then
		// switches it from the size of each page.
		topic_listView.setPullLoadEnable(true);
		topic_listView.setPullRefreshEnable(false);

	}

	/**
	 * @Description:初始化数据
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments Bundle or this line throws NullPointerException.
		type = this.getArguments().getString("type");
		userId = this.getArguments().getString("userId");
		lat = this.getArguments().getString("lat");
		lng = this.getArguments().getString("lng");
		searchVal = this.getArguments().getString("searchVal");
		api = new BusinessApi();
		// Clearing the list and sunNum makes the first request start at offset 0 and scroll to row
		// 0.
		topicList.clear();
		sunNum = 0;
		getTopicList();
	}

	/**
	 * 
	 * @Description:获取话题列表
	 */
	public void getTopicList() {
		// The offset is the number of topics already loaded, so the next page starts after every
		// topic already shown.
		startRecord = topicList.size();
		// A missing or empty search value is sent as an empty string.
		if (TextUtils.isEmpty(searchVal)) {
			searchVal = "";
		}
		api.getTopicListAction(getActivity(), searchVal, lat, lng,
				startRecord + "", pageCount + "", userId, type,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Error responses are handled inside ErrorCode.isError; nothing here
						// changes on an error.
						if (!ErrorCode.isError(getActivity(), t)) {
							String data = ErrorCode.getData(null, t);
							if (!TextUtils.isEmpty(data)) {
								List<TopicListVo> newTopicList = new ArrayList<TopicListVo>();
								newTopicList = JSON.parseArray(data,
										TopicListVo.class);
								// With pageCount 6, a page of 6 keeps load-more on and a page of 4
								// turns it off.
								if (newTopicList.size() < pageCount) {
									topic_listView.setPullLoadEnable(false);
								} else {
									topic_listView.setPullLoadEnable(true);
								}
								for (TopicListVo topicListVo : newTopicList) {
									topicList.add(topicListVo);
								}
								// A new adapter is built over the same topicList on every page, so
								// it shows all topics loaded so far.
								TopicAdapter adapter = new TopicAdapter(
										getActivity(), R.layout.topic_listview,
										topicList);
								topic_listView.setAdapter(adapter);
								// The selection is set before sunNum is updated. Example: after 6
								// topics, a second page of 4 scrolls to row 6 and sunNum becomes
								// 10.
								topic_listView.setSelection(sunNum);
								sunNum = topicList.size();
								adapter.notifyDataSetChanged();
								// The load-more listener is set again after each page; it calls
								// getTopicList, which starts at the current list size.
								topic_listView
										.setXListViewListener(new XListView.IXListViewListener() {

											@Override
											public void onRefresh() {
											}

											@Override
											public void onLoadMore() {
												getTopicList();
											}
										});
							} else {
								// A success with no data ends paging.
								topic_listView.setPullLoadEnable(false);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// A failed request leaves the list and the load-more state as they were.
						super.onFailure(t, strMsg);
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @Description:事件监听
	 */
	private void addLisener() {
		topic_listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
		// The clicked position is reduced by one before indexing topicList, so position 1 opens
		// the topic at index 0.
		intent.putExtra("topicId", topicList.get(position - 1).getId());
		startActivityForResult(intent, ADDREQUEST_CODE);
	}

	/**
	 * Adapter over the fragment's topic list; each row is filled from the TopicListVo at its
	 * position.
	 */
	public class TopicAdapter extends BaseAdapter {
		private Context context;
		private List<TopicListVo> topicList;
		private int layout;
		private FinalBitmap finalBitmap;

		public TopicAdapter(Context context, int layout,
				List<TopicListVo> topicList) {
			this.context = context;
			this.layout = layout;
			// Keeps the caller's list reference, so topics appended by the fragment are visible
			// here.
			this.topicList = topicList;
		}

		@Override
		public int getCount() {
			return topicList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its ViewHolder cached in the tag; a recycled row reuses
			// its holder, avoiding repeated findViewById calls.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindView(viewHolder, position);
			return convertView;
		}

		public void bindView(ViewHolder viewHolder, int position) {
			TopicListVo topicListVo = topicList.get(position);
			// Gets the bitmap loader from FinalFactory for this context each time a row is bound.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			// A title such as "Art" is shown as "#Art#"; empty fields set "" so a recycled row
			// never keeps the text of the row it showed before.
			if (!TextUtils.isEmpty(topicListVo.getTitle())) {
				viewHolder.tv_title.setText("#" + topicListVo.getTitle() + "#");
			} else {
				viewHolder.tv_title.setText("");
			}
			if (!TextUtils.isEmpty(topicListVo.getContent())) {
				viewHolder.tv_content.setText(topicListVo.getContent());
			} else {
				viewHolder.tv_content.setText("");
			}
			if (!TextUtils.isEmpty(topicListVo.getCommentNum())) {
				viewHolder.tv_comment.setText(topicListVo.getCommentNum());
			} else {
				viewHolder.tv_comment.setText("");
			}
			if (!TextUtils.isEmpty(topicListVo.getScanNum())) {
				viewHolder.tv_read.setText(topicListVo.getScanNum());
			} else {
				viewHolder.tv_read.setText("");
			}
			if (!TextUtils.isEmpty(topicListVo.getType())) {
				viewHolder.topic_type.setText(topicListVo.getType());
			} else {
				viewHolder.topic_type.setText("");
			}
			// Loads the topic image into img_head, passing the df_topic drawable to displayEx.
			finalBitmap.displayEx(viewHolder.img_head, topicListVo.getImgUrl(),
					R.drawable.df_topic);
		}

	}

	/**
	 * Holds the child views of one inflated row, looked up once in getInstance.
	 */
	static class ViewHolder {
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_comment;
		private TextView tv_read;
		private ImageView img_head;
		private TextView topic_type;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView) view
					.findViewById(R.id.tv_content);
			viewHolder.tv_comment = (TextView) view
					.findViewById(R.id.tv_comment);
			viewHolder.img_head = (ImageView) view.findViewById(R.id.img_head);
			viewHolder.tv_read = (TextView) view.findViewById(R.id.tv_read);
			viewHolder.topic_type = (TextView) view
					.findViewById(R.id.topic_type);
			return viewHolder;
		}
	}

}
