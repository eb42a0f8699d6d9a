/*
 * Fragment showing a paged member list that loads more items as the user scrolls to the end.
 * onCreateView reads "id", "type" and "userId" from its arguments and calls getShowBa. getShowBa
 * requests the next page from BusinessApi.getMemberInfo, using the list's current row count to
 * work out the offset. Each page is appended to showBarList, a new MovingAdapter is set over it,
 * and the load-more callback calls getShowBa again. It also has two static helpers: one sizes a
 * StaggeredGridView's height from its children, and one reads an int field by name through
 * reflection.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.vo.MembersVo;
import com.renlario.childrenpalace.app.widget.NoScrollXListView;
import com.renlario.childrenpalace.app.widget.XListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * @Description 成员列表fragment
 */
@SuppressLint("NewApi")
public class MembersFragment extends Fragment {
	private static final String TAG = "MembersFragment";
	private View view;
	private FinalBitmap finalBitmap;
	private BusinessApi api;
	private NoScrollXListView show_listview;
	private String type;
	private String id;
	/**
	 * Offset sent to the server, recomputed from the list's row count before every request.
	 */
	private int startRecord = 0;
	private int pageCount = 20;
	/**
	 * Item count before the latest page, used to scroll to the first newly loaded row.
	 */
	private int sunNum;
	private String userId;
	/**
	 * Grows across pages; the shown code never clears it.
	 */
	private List<MembersVo> showBarList = new ArrayList<MembersVo>();
	private MovingAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.show_fragment, container, false);
		 api = new BusinessApi();
		 finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		 show_listview = (NoScrollXListView) view.findViewById(R.id.show_listview);
		 show_listview.setPullLoadEnable(true);
		 show_listview.setDivider(getResources().getDrawable(R.drawable.h_line));
		 // Only loading more is enabled; pull-to-refresh is off and its callback below does
		 // nothing.
		 show_listview.setPullRefreshEnable(false);
		 id = getArguments().getString("id");
		 type = getArguments().getString("type");
		 userId = getArguments().getString("userId");
		 getShowBa();
		 return view;
	}
	
	public void getShowBa(){
		// Before any adapter is set the count is 0, so the first request starts at record 0. After
		// that, 2 is subtracted from the row count, so 22 rows request from record 20.
		startRecord = show_listview.getCount();
		if(startRecord > 0){
			startRecord -= 2;
		}
		api.getMemberInfo(getActivity(),id,startRecord +"",pageCount + "",userId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(false == ErrorCode.isError(getActivity(), t)){
					Log.e(TAG, "t=" + t);
					String data = ErrorCode.getData(null, t);
					// An empty or "[]" result turns off loading more and adds no items.
					if (TextUtils.isEmpty(data)||data.equals("[]")) {
						show_listview.setPullLoadEnable(false);
					}else{
						Log.e(TAG, "data=" + data);
						List<MembersVo> newShowBarList = new ArrayList<MembersVo>();
						newShowBarList = JSON.parseArray(data, MembersVo.class);
						// Loading more stays on only when the page held at least 3 items, not a
						// full pageCount of 20.
						if (newShowBarList.size() < 3) {
							show_listview.setPullLoadEnable(false);
						}else {
							show_listview.setPullLoadEnable(true);
						}
						Iterator<MembersVo> it2 = newShowBarList.iterator();  
						while (it2.hasNext()) {  
							MembersVo temp = it2.next();  
						    showBarList.add(temp);
						} 
						// A new adapter is built each page over the same growing list.
						adapter = new MovingAdapter(getActivity(), R.layout.member_item_layout, showBarList);
						show_listview.setAdapter(adapter);
						// Uses the previous size before it is updated. The first page selects row
						// 0; after 20 items, the second page selects row 20, the first new item.
						show_listview.setSelection(sunNum);
						sunNum = showBarList.size();
						adapter.notifyDataSetChanged(); 
						// The listener is set again after every page; onLoadMore re-enters
						// getShowBa, which reads the new row count.
						show_listview.setXListViewListener(new XListView.IXListViewListener(){
							@Override
							public void onRefresh() {
							}
							@Override
							public void onLoadMore() {
								getShowBa();
							}
						});
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	public class MovingAdapter extends BaseAdapter {
		Context context;
		int layout;
		List<MembersVo> list;
		 public MovingAdapter(Context context, int layout, List<MembersVo> list) {
			 this.context = context;
			 this.layout = layout;
			 this.list = list;
		 }
		 public int getCount(){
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
			 ViewHolder viewHolder = null;
			 // Inflates and caches the child views only when no recycled row is offered; otherwise
			 // it reuses the holder stored in the row's tag.
			 if (convertView == null) {
				 LayoutInflater inflater = LayoutInflater.from(context);

				 convertView = inflater.inflate(layout, null);
				 viewHolder = ViewHolder.getInstance(convertView);
				 convertView.setTag(viewHolder);
			 } 
			 else {
				 viewHolder = (ViewHolder) convertView.getTag();
			 }
			 bindView(viewHolder,position);
			 return convertView;
		 }

		/**
		 * An empty description shows placeholder text and an empty image URL shows a default
		 * drawable. Age and name are set only when non-empty.
		 */
		public void bindView(ViewHolder viewHolder,int position) {
			MembersVo courseListVo = (MembersVo) list.get(position);
			String  tempString = courseListVo.getDesc(); 
				if (!TextUtils.isEmpty(tempString)) {
					viewHolder.member_content.setText(tempString);
				}else {
					viewHolder.member_content.setText("暂无简介");
				}
				tempString = courseListVo.getAge();
				if (!TextUtils.isEmpty(tempString)) {
					viewHolder.member_age.setText(tempString);
				}
				tempString = courseListVo.getHeadImgUrl();
				if (!TextUtils.isEmpty(tempString)) {
					finalBitmap.display(viewHolder.imgHead, tempString);
				}else {
					viewHolder.imgHead.setImageResource(R.drawable.default_pic_interest);
				}
				tempString = courseListVo.getNickName();
				if (!TextUtils.isEmpty(tempString)) {
					viewHolder.member_name.setText(tempString);
				}
		}
	}
	static class ViewHolder {
		TextView member_content;
		TextView member_age;
		TextView member_name;
		ImageView imgHead;
		/**
		 * Looks up the four child views once per inflated row, so binding avoids repeated
		 * findViewById calls.
		 */
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.member_content = (TextView) view.findViewById(R.id.member_content);
			viewHolder.member_age = (TextView) view.findViewById(R.id.member_age);
			viewHolder.member_name = (TextView) view.findViewById(R.id.member_name);
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.img_head);
			return viewHolder;
		}

	}
	/**
	 * @Description 解决嵌套时ListView只显示一行的问题
	 * @param gridView
	 * @param list
	 */
	public static void setListViewHeightBasedOnChildren(StaggeredGridView gridView,List<Integer> list) {
		// 获取ListView对应的Adapter
		if (gridView == null) {
			return;
		}
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		 int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
		// Each child is built without a recycled view. measure(0, 0) passes UNSPECIFIED specs, so
		// every child reports its natural height.
		View listItem = listAdapter.getView(i, null, gridView); // 获取子项View
		listItem.measure(0, 0); // 计算子项View 的宽高
		totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// The height is the average row height times the number of rows of three, plus 20 px for
		// each entry in list. A count exactly divisible by 3 has no extra partial row, so 6
		// items are sized like 2 rows.
		if(listAdapter.getCount() % 3 != 0){
			// 7 items totalling 700 px with 2 list entries give 700 / 7 × (7 / 3 + 1) + 40 = 100 ×
			// 3 + 40 = 340.
			params.height = totalHeight / listAdapter.getCount() * (listAdapter.getCount()/3+1) + list.size()*20;
		}else{
			// Math.max keeps an empty adapter from dividing by zero; the height is then just 20
			// per list entry. 6 items totalling 600 px give 100 × 2 = 200 plus the list term.
			params.height = totalHeight / Math.max(1, listAdapter.getCount()) * (listAdapter.getCount()/3) + list.size()*20;
		}
		gridView.setLayoutParams(params);
	}
	/**
	 * Returns the int value of the field with the given name, such as a static resource ID on an R
	 * inner class. Any failure, such as a missing field, is caught, printed and turned into -1.
	 */
	public static int getResId(String variableName, Class<?> c) {  
		try {  
		    Field idField;  
		    idField = c.getDeclaredField(variableName);  
		    return idField.getInt(idField);  
		} catch (Exception e) {  
		    e.printStackTrace();  
		    return -1;  
		}  
	} 

}
