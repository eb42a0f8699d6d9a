/*
 * Shows the summary page for either an organization or a teacher, as chosen by the "type"
 * argument. onCreateView inflates the layout, looks up the widgets, then sends one BusinessApi
 * request. Its callback parses the JSON reply with fastjson into a TeachersVo or OrgVo and fills
 * the name, intro, address, certification text, tag strip, honor list, teacher strip and comment
 * WebView. The parsed object stays in a field so the address click handler can later open
 * BaiduMapActivity with its coordinates. Three BaseAdapter subclasses share one ViewHolder that
 * looks up the widgets of whichever row layout it is given.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.vo.AuthVo;
import com.renlario.childrenpalace.app.vo.HonorVo;
import com.renlario.childrenpalace.app.vo.OrgVo;
import com.renlario.childrenpalace.app.vo.TagVo;
import com.renlario.childrenpalace.app.vo.TeacherVo;
import com.renlario.childrenpalace.app.vo.TeachersVo;
import com.renlario.childrenpalace.app.widget.HorizontalListView;
import com.renlario.childrenpalace.app.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 简况Fragment类
 */
@SuppressLint("NewApi")
public class SummaryFragment extends Fragment {

	/**
	 * Log tag; both request callbacks log the raw data string at error level under it.
	 */
	private static final String TAG = "SummaryFragment";

	/**
	 * Root view from onCreateView; bindView searches it, so it must be set first.
	 */
	private View view;
	private String id;// 机构Id 或老师Id
	private String type; // 类型 "org" 机构 "teacher"老师
	private String orgId;// 如果为老师 则机构id参数不能为空
	private String userId;// 用户Id

	// 控件
	private TextView name; // 名称
	private TextView content; // 简介
	private TextView label_content; // 标签类型
	private TextView position_content; // 位置
	private TextView authentication_content; // 认证信息

	/**
	 * Strip that shows the tag names through HorizontalAdapter.
	 */
	private HorizontalListView horizontalListview;
	// 显示老师的View
	private HorizontalListView hListview_teacher;

	/**
	 * Whole address row; tapping it opens the map (see addLisener).
	 */
	private RelativeLayout address; // 位置所在的父容器
	private LinearLayout tag_layout;

	private LinearLayout likeheadLayout;
	private TextView seniority;
	// 荣誉listview
	private NoScrollListView summary_listview;

	// 老师所有简况
	private TeachersVo teachersVo = new TeachersVo();

	/**
	 * Image loader from FinalFactory, built in initData and used by AddView.
	 */
	private FinalBitmap finalBitmap;

	// 机构
	private OrgVo orgVo;
	// 老师
	private List<TeacherVo> teacherList = new ArrayList<TeacherVo>();

	/**
	 * Certification entries from the last reply; replaced only when the reply has a non-empty
	 * list.
	 */
	private List<AuthVo> authVos = new ArrayList<AuthVo>();
	// 荣誉

	private List<HonorVo> honorList = new ArrayList<HonorVo>();

	/**
	 * Starts empty and is replaced only by a non-empty tag list, so a reply without tags leaves
	 * the strip without an adapter.
	 */
	private List<TagVo> tagList = new ArrayList<TagVo>();
	private WebView summary_webview;

	public SummaryFragment() {
	}

	/**
	 * Order matters: bindView must fill the widget fields before initData, because the request
	 * callbacks write to those widgets, and addLisener needs address to be bound.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.summary_fragment, container, false);
		bindView();
		initData();
		addLisener();

		return view;
	}

	/**
	 * Each id must exist in summary_fragment; findViewById returns null otherwise, and later calls
	 * on that field would throw.
	 */
	public void bindView() {
		name = (TextView) view.findViewById(R.id.name);
		content = (TextView) view.findViewById(R.id.content);
		label_content = (TextView) view.findViewById(R.id.label_content);
		address = (RelativeLayout) view.findViewById(R.id.address);
		position_content = (TextView) view.findViewById(R.id.position_content);
		authentication_content = (TextView) view
				.findViewById(R.id.authentication_content);

		horizontalListview = (HorizontalListView) view
				.findViewById(R.id.horizontalListview);
		hListview_teacher = (HorizontalListView) view
				.findViewById(R.id.hListview_teacher);
		summary_listview = (NoScrollListView) view
				.findViewById(R.id.summary_listview);
		summary_webview = (WebView) view.findViewById(R.id.summary_webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		// Requires an arguments Bundle holding at least "type"; id and userId are sent to the
		// server in both cases, orgId only for teachers.
		Bundle bundle = getArguments();
		id = bundle.getString("id");
		type = bundle.getString("type");
		userId = bundle.getString("userId");
		orgId = bundle.getString("orgId");// 如果是机构orgid为空

		// An empty or absent userId is sent as "0".
		if (TextUtils.isEmpty(userId)) {
			userId = "0";
		}

		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());

		BusinessApi businessApi = new BusinessApi();
		// "teacher" and "org" are the only handled values; any other type loads nothing and leaves
		// the layout as inflated. type must not be null, since equals is called on it.
		if (type.equals("teacher")) {
			// A teacher page has no teacher strip, so it is hidden before the request.
			hListview_teacher.setVisibility(View.GONE);

			businessApi.getTeacherInfo(getActivity(), id, userId, orgId,
					new PanLvApi.ClientAjaxCallback() {

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							// When the reply is reported as an error the callback stops before
							// touching any widget.
							if (ErrorCode.isError(getActivity(), result)) {
								return;
							}
							// Only the data part of the reply is parsed; if it is empty the
							// callback stops.
							String contents = ErrorCode.getData(null, result);

							if (TextUtils.isEmpty(contents)) {
								return;
							}
							Log.e(TAG, contents + "");
							// Replaces the initial TeachersVo, so the address click handler sees
							// this teacher's address afterwards.
							teachersVo = JSON.parseObject(contents,
									TeachersVo.class);

							// When the subtitle is empty the name keeps the layout's own text.
							if (!TextUtils.isEmpty(teachersVo.getSubTitle())) {
								name.setText(teachersVo.getSubTitle());
							}
							if (!TextUtils.isEmpty(teachersVo.getMemo())) {
								content.setText(teachersVo.getMemo());
							} else {
								// Fallback text meaning there is no introduction yet.
								content.setText("暂无简介");
							}

							if (!TextUtils.isEmpty(teachersVo.getAddressName())) {
								position_content.setText(teachersVo
										.getAddressName());
							}

							if (teachersVo.getTagList() != null
									&& teachersVo.getTagList().size() != 0) {
								tagList = teachersVo.getTagList(); // 标签列表
							}

							if (teachersVo.getAuthList() != null
									&& teachersVo.getAuthList().size() != 0) {
								authVos = teachersVo.getAuthList();
								// Each name is followed by two spaces, so names A and B give "A  B
								// " with the trailing gap kept.
								String authStr = ""; // 认证信息
								for (AuthVo auth : authVos) {
									authStr += auth.getName() + "  ";
								}
								if (!TextUtils.isEmpty(authStr)) {
									authentication_content.setText(authStr);
								} else {
									authentication_content.setText("");
								}
							}

							if (teachersVo.getHonorList() != null
									&& teachersVo.getHonorList().size() != 0) {
								honorList = teachersVo.getHonorList();
								// The honor list is given an adapter only when it has entries;
								// otherwise it stays empty.
								SummaryAdapter summaryAdapter = new SummaryAdapter(
										getActivity(),
										R.layout.summary_listview, honorList);
								summary_listview.setAdapter(summaryAdapter);
							}

							if (tagList != null && tagList.size() != 0) {
								HorizontalAdapter horizontal = new HorizontalAdapter(
										getActivity(), R.layout.tag_item,
										tagList);
								horizontalListview.setAdapter(horizontal);
							}

							// With a comment URL, JavaScript is switched on before loading so the
							// page can run scripts; without one the WebView is hidden so it takes
							// no space.
							if (!TextUtils.isEmpty(teachersVo.getCommentUrl())) {
								summary_webview.getSettings()
										.setJavaScriptEnabled(true);
								summary_webview.loadUrl(teachersVo
										.getCommentUrl());
							} else {
								summary_webview.setVisibility(View.GONE);
							}

						}

						// Only the base class handles a failed request; the widgets keep their
						// inflated content.
						@Override
						public void onFailure(Throwable error, String strMsg) {
							super.onFailure(error, strMsg);
						}

					});

		} else if (type.equals("org")) {
			// No orgId is passed for an organization, only id and userId.
			businessApi.getOrgInfo(getActivity(), id, userId,
					new PanLvApi.ClientAjaxCallback() {

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							if (ErrorCode.isError(getActivity(), result)) {
								return;
							}
							String contents = ErrorCode.getData(null, result);
							if (TextUtils.isEmpty(contents)) {
								return;
							}
							Log.e(TAG, contents + "");
							// Stored in orgVo, which the address click handler checks after
							// teachersVo.
							orgVo = JSON.parseObject(contents, OrgVo.class);
							if (!TextUtils.isEmpty(orgVo.getSubTitle())) {
								name.setText(orgVo.getSubTitle());
							}
							if (!TextUtils.isEmpty(orgVo.getMemo())) {
								content.setText(orgVo.getMemo());
							} else {
								content.setText("暂无简介");
							}

							if (!TextUtils.isEmpty(orgVo.getAddressName())) {
								position_content.setText(orgVo.getAddressName());
							}
							if (orgVo.getTeacherList() != null
									&& orgVo.getTeacherList().size() != 0) {
								// Teachers of the organization; kept only when the list is
								// non-empty.
								teacherList = orgVo.getTeacherList(); // 机构老师
							}

							if (orgVo.getTagList() != null
									&& orgVo.getTagList().size() != 0) {
								tagList = orgVo.getTagList(); // 标签列表
							}

							if (orgVo.getAuthList() != null
									&& orgVo.getAuthList().size() != 0) {
								authVos = orgVo.getAuthList();
								String authStr = ""; // 认证信息
								for (AuthVo auth : authVos) {
									authStr += auth.getName() + "  ";
								}
								if (!TextUtils.isEmpty(authStr)) {
									authentication_content.setText(authStr);
								} else {
									authentication_content.setText("");
								}
							}

							if (orgVo.getHonorList() != null
									&& orgVo.getHonorList().size() != 0) {
								honorList = orgVo.getHonorList();

								SummaryAdapter summaryAdapter = new SummaryAdapter(
										getActivity(),
										R.layout.summary_listview, honorList);
								summary_listview.setAdapter(summaryAdapter);
							}

							if (tagList != null && tagList.size() != 0) {
								HorizontalAdapter horizontal = new HorizontalAdapter(
										getActivity(), R.layout.tag_item,
										tagList);
								horizontalListview.setAdapter(horizontal);
							}

							// The teacher strip gets an adapter with imagelayout rows when there
							// are teachers, and is hidden otherwise.
							if (teacherList != null && teacherList.size() != 0) {
								TeacherAdapter teacherAdapter = new TeacherAdapter(
										getActivity(), R.layout.imagelayout,
										teacherList);
								hListview_teacher.setAdapter(teacherAdapter);
							} else {
								hListview_teacher.setVisibility(View.GONE);
							}
							if (!TextUtils.isEmpty(orgVo.getCommentUrl())) {
								summary_webview.getSettings()
										.setJavaScriptEnabled(true);
								summary_webview.loadUrl(orgVo.getCommentUrl());
							} else {
								summary_webview.setVisibility(View.GONE);
							}

						}

						@Override
						public void onFailure(Throwable error, String strMsg) {
							super.onFailure(error, strMsg);
						}

					});
		}
	}

	private void addLisener() {

		// The listener reads the objects stored by the request callbacks, so the coordinates come
		// from the latest reply.
		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String address;
				String lat;
				String lng;
				// teachersVo is created with the fragment and is never null here, so the
				// address-name test decides; a teacher address wins over an organization address,
				// and with neither the tap is ignored.
				if (teachersVo != null
						&& !TextUtils.isEmpty(teachersVo.getAddressName())) {

					address = teachersVo.getAddressName();
					lat = teachersVo.getLat();
					lng = teachersVo.getLng();
				} else if (orgVo != null
						&& !TextUtils.isEmpty(orgVo.getAddressName())) {
					address = orgVo.getAddressName();
					lat = orgVo.getLat();
					lng = orgVo.getLng();
				} else {
					return;
				}

				Intent intent = new Intent(getActivity(), BaiduMapActivity.class);

				// When lat or lng is missing or not numeric text, the map is not opened.
				try {
					// Example: lat "39.9" and lng "116.4" become the doubles 39.9 and 116.4 under
					// the extras latitude and longitude.
					intent.putExtra("latitude", Double.parseDouble(lat));
					intent.putExtra("longitude", Double.parseDouble(lng));
				} catch (RuntimeException e) {
					Log.e(TAG, "invalid coordinates: " + lat + "," + lng);
					return;
				}
				intent.putExtra("address", address);
				startActivity(intent);
			}
		});

	}

	/**
	 * Inflates one imagelayout item whose image is loaded from url, or is the default picture when
	 * url is empty, and whose caption falls back to "123". A type of 0 inserts the item first in
	 * likeheadLayout; any other value appends it at the end.
	 */
	private void AddView(String url, String desc, int type) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.imagelayout, null);
		ImageView image = (ImageView) view.findViewById(R.id.headcircleimage);
		TextView img_description = (TextView) view
				.findViewById(R.id.img_description);
		if (!TextUtils.isEmpty(url)) {
			finalBitmap.display(image, url);
		} else {
			image.setImageResource(R.drawable.pic_default);
		}
		if (!TextUtils.isEmpty(desc)) {
			img_description.setText(desc);
		} else {
			img_description.setText("123");
		}

		if (type == 0) {
			likeheadLayout.addView(view, 0);
		} else {
			likeheadLayout.addView(view);
		}
	}

	/**
	 * Same pattern for a tag_item label: the text is desc or "123", placed first in tag_layout for
	 * type 0 and last otherwise.
	 */
	private void AddTagView(String desc, int type) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.tag_item, null);
		TextView label_content = (TextView) view
				.findViewById(R.id.label_content);

		if (!TextUtils.isEmpty(desc)) {
			label_content.setText(desc);
		} else {
			label_content.setText("123");
		}

		if (type == 0) {
			tag_layout.addView(view, 0);
		} else {
			tag_layout.addView(view);
		}
	}

	/**
	 * Feeds the tag strip; each row is a tag_item showing one TagVo name.
	 */
	public class HorizontalAdapter extends BaseAdapter {
		private Context context;
		private int layout;
		private List<TagVo> list;

		public HorizontalAdapter(Context context, int layout, List<TagVo> list) {
			super();
			this.context = context;
			this.layout = layout;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Items and ids are not used by this adapter; rows are bound straight from the list by
		 * position.
		 */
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
			// A new row is inflated only when no recycled view is offered; its ViewHolder is
			// stored as the tag so reused rows skip the id lookups.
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
			// An empty name shows an empty label, which also clears text left by a recycled row.
			if (!TextUtils.isEmpty(list.get(position).getName())) {
				viewHolder.label_content
						.setText(list.get(position).getName());
			} else {
				viewHolder.label_content.setText("");
			}
		}

	}

	/**
	 * Feeds the honor list with one summary_listview row per HonorVo.
	 */
	public class SummaryAdapter extends BaseAdapter {

		private Context context;
		private int layout;
		private List<HonorVo> honorList;

		public SummaryAdapter(Context context, int layout,
				List<HonorVo> honorList) {
			super();
			this.context = context;
			this.layout = layout;
			this.honorList = honorList;
		}

		@Override
		public int getCount() {
			return honorList.size();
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

		/**
		 * Title and content are set without an empty check, so each bind overwrites what a
		 * recycled row showed.
		 */
		public void bindView(ViewHolder viewHolder, int position) {
			HonorVo honor = honorList.get(position);
			viewHolder.question_sharing_results.setText(honor.getTitle());
			viewHolder.content_sharing_results.setText(honor.getContent());
		}

	}

	/**
	 * One holder type serves tag, honor and teacher rows; getInstance looks up every id, and ids
	 * absent from the given layout stay null, so each adapter must touch only the fields its
	 * layout has.
	 */
	static class ViewHolder {

		private TextView question_sharing_results; // 荣誉标题
		private TextView content_sharing_results; // 荣誉内容

		private TextView label_content;

		private ImageView headcircleimage;
		private TextView img_description;

		public static ViewHolder getInstance(View convertView) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.question_sharing_results = (TextView) convertView
					.findViewById(R.id.question_sharing_results);
			viewHolder.content_sharing_results = (TextView) convertView
					.findViewById(R.id.content_sharing_results);
			viewHolder.label_content = (TextView) convertView
					.findViewById(R.id.label_content);

			viewHolder.headcircleimage = (ImageView) convertView
					.findViewById(R.id.headcircleimage);
			viewHolder.img_description = (TextView) convertView
					.findViewById(R.id.img_description);
			return viewHolder;
		}

	}

	/**
	 * Feeds the organization's teacher strip with an avatar and a name per TeacherVo.
	 */
	public class TeacherAdapter extends BaseAdapter {

		private Context context;
		private int layout;
		private List<TeacherVo> list;
		private FinalBitmap finalBitmap;
		public TeacherAdapter(Context context, int layout, List<TeacherVo> list) {
			super();
			this.context = context;
			this.layout = layout;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			// A FinalBitmap is built through the factory on every bind and kept in the field.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			
			// Without an image URL the default picture is set, which also replaces an avatar left
			// in a recycled row.
			if (!TextUtils.isEmpty(list.get(position).getImgUrl())) {
				finalBitmap.display(viewHolder.headcircleimage, list.get(position).getImgUrl());
			} else {
				viewHolder.headcircleimage.setImageResource(R.drawable.pic_default);
			}
			
			// An empty name clears the caption.
			if (!TextUtils.isEmpty(list.get(position).getName())) {
				viewHolder.img_description.setText(list.get(position).getName());
			} else {
				viewHolder.img_description.setText("");
			}
		}

	}

}
