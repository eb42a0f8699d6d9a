/*
 * Shows the courses of an institution or a teacher and opens the course detail screen when a row
 * is tapped. onCreateView reads "id", "userId" and "type" from the fragment arguments, turns them
 * into request parameters and calls getCourseList once. That request's callback replaces the
 * shared adapter's rows with the parsed course list. CourseAdapter binds each CourseListVo to a
 * row and loads its image through the FinalBitmap created in onCreateView.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.CourseListVo;
import com.renlario.childrenpalace.app.vo.CoursesVo;

import net.tsz.afinal.FinalBitmap;

/**
 * @Description 机构或老师的课程列表fragment，点击课程打开课程详情
 */
@SuppressLint("NewApi")
public class CourseFragment extends Fragment {
	private ListView course_listview;
	private FinalBitmap finalBitmap;
	/**
	 * Created with the fragment, so the list view, the click listener and the network callback all
	 * share this one instance.
	 */
	private CourseAdapter adapter = new CourseAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_fragment, container, false);
		// Must be set before any row is drawn, because CourseAdapter.getView uses it for every
		// image.
		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		course_listview = (ListView) view.findViewById(R.id.course_listview);
		course_listview.setAdapter(adapter);
		course_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
				Intent intent = new Intent(getActivity(), BasicCourseActivitys.class);
				// No header view is added to this list, so the click position is used directly as
				// the adapter index.
				intent.putExtra("id", adapter.getItem(position).getGoodInfoId());
				intent.putExtra("type", "course");
				startActivity(intent);
			}
		});
		// The fragment must be created with arguments; with none, getArguments() returns null and
		// this line throws.
		String id = getArguments().getString("id");
		String userId = getArguments().getString("userId");
		// 与小宝贝秀相同：0 机构，1 老师
		String typeNum = "teacher".equals(getArguments().getString("type")) ? "1" : "0";
		// A missing or empty userId is sent as "0". For example, type "teacher" gives typeNum "1",
		// while any other type, including null, gives "0".
		getCourseList(id, TextUtils.isEmpty(userId) ? "0" : userId, typeNum);
		return view;
	}

	/**
	 * 获取课程列表
	 */
	private void getCourseList(String id, String userId, String typeNum) {
		new BusinessApi().getCourseInfoList(getActivity(), id, userId, typeNum, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The response can arrive after the fragment has left its activity; returning here
				// avoids using a null context.
				if (getActivity() == null || ErrorCode.isError(getActivity(), t)) {
					return;
				}
				String data = ErrorCode.getData(null, t);
				// An empty data field leaves the rows already shown unchanged.
				if (!TextUtils.isEmpty(data)) {
					CoursesVo coursesVo = JSON.parseObject(data, CoursesVo.class);
					// Clearing first makes a response replace the list instead of appending to it.
					adapter.removeAll();
					adapter.addList(coursesVo.getCourseList());
				}
			}
		});
	}

	class CourseAdapter extends ObjectBaseAdapter<CourseListVo> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; a new row is inflated only when there is no old one to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.course_listview_item, null);
			}
			CourseListVo vo = getItem(position);
			// R.drawable.df_course is passed along with the image URL as the fallback picture.
			finalBitmap.displayEx((ImageView) convertView.findViewById(R.id.imgUrl), vo.getImgUrl(), R.drawable.df_course);
			((TextView) convertView.findViewById(R.id.title)).setText(vo.getTitle());
			((TextView) convertView.findViewById(R.id.subTitle)).setText(vo.getSubTitle());
			((TextView) convertView.findViewById(R.id.price)).setText(vo.getPrice());
			return convertView;
		}
	}
}
