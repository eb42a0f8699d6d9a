/*
 * Shows an interest group's introduction: its title, memo, address, contact, honor list and
 * comment page. On creation it finds the views, then requests the group info with the id and user
 * id from the fragment arguments, and fills every view from the response. The parsed group object
 * is kept in a field that the address click handler reads later to open a map with its
 * coordinates. bindView must run before initData, because the response callback and the WebView
 * settings write to the fields it sets.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.vo.HonorVo;
import com.renlario.childrenpalace.app.vo.InterestGroupInfoVo;
import com.renlario.childrenpalace.app.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class InterestGroupSummaryFragment extends Fragment {

	private NoScrollListView summary_listview;
	private WebView summary_webview;
	private String id;
	private String type;
	private String userId;
	private View view;
	private TextView name, content, position_content, contacts;
	private RelativeLayout address;

	/**
	 * Replaced by the response's honor list only when that list is non-empty.
	 */
	private List<HonorVo> honorList = new ArrayList<HonorVo>();

	private static final String TAG = "InterestGroupSummaryFragment";
	/**
	 * Starts as an empty object, so a tap on the address before any response finds no address name
	 * and does nothing.
	 */
	private InterestGroupInfoVo interestGroupInfoVo = new InterestGroupInfoVo();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns this view itself and the system
		// attaches it.
		view = inflater.inflate(R.layout.brief_introduction_layout, container,
				false);
		bindView();
		initData();
		addLisener();
		return view;
	}

	public void bindView() {
		name = (TextView) view.findViewById(R.id.brief_title);
		content = (TextView) view.findViewById(R.id.brief_sub_title);
		address = (RelativeLayout) view.findViewById(R.id.address);
		position_content = (TextView) view.findViewById(R.id.position_content);
		contacts = (TextView) view.findViewById(R.id.brief_contacts);
		summary_listview = (NoScrollListView) view
				.findViewById(R.id.brief_listview);
		summary_webview = (WebView) view.findViewById(R.id.brief_webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		// The fragment must be created with an arguments bundle, because the bundle is used here
		// without a null check.
		Bundle bundle = getArguments();
		id = bundle.getString("id");
		type = bundle.getString("type");
		userId = bundle.getString("userId");

		Logger.d(TAG, "userId=" + userId);

		// An empty, null or literal "null" user id is sent as "0".
		if (TextUtils.isEmpty(userId) || userId == null
				|| userId.equals("null")) {
			userId = "0";
		}
		BusinessApi api = new BusinessApi();
		api.getInterestGoupInfoAction(getActivity(), id, userId,
				new PanLvApi.ClientAjaxCallback() {
					public void onSuccess(String t) {
						super.onSuccess(t);

						// On an error response the callback ends and every view keeps its current
						// content.
						if (ErrorCode.isError(getActivity(), t)) {
							return;
						}
						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							Log.e(TAG, data + "");
							InterestGroupInfoVo teachersVo = JSON.parseObject(
									data, InterestGroupInfoVo.class);
							// Stored so the address click listener can read the coordinates and
							// address name from this response.
							interestGroupInfoVo = teachersVo;
							// Each empty field sets its view to an empty string, so text from an
							// earlier response is cleared.
							if (!TextUtils.isEmpty(teachersVo.getSubTitle()))
								name.setText(teachersVo.getSubTitle());
							else
								name.setText("");
							if (!TextUtils.isEmpty(teachersVo.getMemo()))
								content.setText(teachersVo.getMemo());
							else
								content.setText("");
							if (!TextUtils.isEmpty(teachersVo.getAddressName())) {
								position_content.setText(teachersVo
										.getAddressName());
							} else {
								position_content.setText("");
							}
							if (!TextUtils.isEmpty(teachersVo.getLinkMan())) {
								// Contact name and phone are joined with no separator, e.g. "A"
								// and "555" give "A555". With no contact name, the phone is not
								// shown either.
								contacts.setText(teachersVo.getLinkMan()
										+ (TextUtils.isEmpty(teachersVo.getTel()) ? ""
												: teachersVo.getTel()));
							} else {
								contacts.setText("");
							}

							// A null or empty honor list leaves the current adapter in place.
							if (teachersVo.getHonorList() != null
									&& teachersVo.getHonorList().size() != 0) {
								honorList = teachersVo.getHonorList();
								SummaryAdapter adapter = new SummaryAdapter(
										getActivity(),
										R.layout.summary_listview, honorList);
								summary_listview.setAdapter(adapter);
							}
							// The comment URL is loaded when present. Otherwise a fixed page is
							// loaded.
							if (!TextUtils.isEmpty(teachersVo.getCommentUrl()))
								summary_webview.loadUrl(teachersVo
										.getCommentUrl());
							else
								summary_webview.loadUrl("http://www.baidu.com");

						}
					}

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);

					}
				});

		summary_webview.getSettings().setJavaScriptEnabled(true);

	}

	/**
	 * Caches the row's five views once per inflated row. The adapter only writes the two text
	 * views.
	 */
	static class ViewHolder {
		private TextView question_sharing_results;
		private TextView label_content;

		private TextView img_description;
		private TextView content_sharing_results;
		private ImageView headcircleimage;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.question_sharing_results = (TextView) view
					.findViewById(R.id.question_sharing_results);
			viewHolder.content_sharing_results = (TextView) view
					.findViewById(R.id.content_sharing_results);
			viewHolder.label_content = (TextView) view
					.findViewById(R.id.label_content);
			viewHolder.headcircleimage = (ImageView) view
					.findViewById(R.id.headcircleimage);
			viewHolder.img_description = (TextView) view
					.findViewById(R.id.img_description);
			return viewHolder;
		}
	}

	/**
	 * Builds one row per honor entry. getItem and getItemId return fixed values, so rows are known
	 * only by position.
	 */
	public class SummaryAdapter extends BaseAdapter {
		private Context context;
		private int layout;
		private List<HonorVo> honorList;

		public SummaryAdapter(Context context, int layout,
				List<HonorVo> honorList) {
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
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only for newly
			// inflated rows.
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
			// The position is used directly as an index into honorList, so it must be below
			// getCount.
			HonorVo honorVo = honorList.get(position);
			viewHolder.question_sharing_results.setText(honorVo.getTitle());
			viewHolder.content_sharing_results.setText(honorVo.getContent());
		}
	}

	private void addLisener() {
		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opening the map needs an address name; lat and lng are parsed as doubles, and a
				// missing or non-numeric value leaves the map closed.
				if (interestGroupInfoVo != null
						&& !TextUtils.isEmpty(interestGroupInfoVo
								.getAddressName())) {
					double lat, lng;
					try {
						lat = Double.parseDouble(interestGroupInfoVo.getLat());
						lng = Double.parseDouble(interestGroupInfoVo.getLng());
					} catch (RuntimeException e) {
						return;
					}
					// Coordinates go as double extras together with the address name shown on the
					// map screen.
					Intent intent = new Intent(getActivity(),
							BaiduMapActivity.class);
					intent.putExtra("latitude", lat);
					intent.putExtra("longitude", lng);
					intent.putExtra("address", interestGroupInfoVo.getAddressName());
					startActivity(intent);
				}

			}
		});

	}

}
