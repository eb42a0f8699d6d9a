/*
 * Shows a paged list of posts for an organisation or teacher. Each post shows a comment, a publish
 * time and a grid of image or video thumbnails. onCreateView reads id, type and userId from the
 * fragment arguments and calls getShowBa. getShowBa requests the next page, starting at the number
 * of posts already held, appends it to showBarList and rebuilds the list adapter. Pulling up calls
 * getShowBa again until a page comes back short or empty. Tapping a thumbnail opens
 * PicShowActivity with every URL of that post and the tapped index.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.vo.AttachVo;
import com.renlario.childrenpalace.app.vo.ShowBaVo;
import com.renlario.childrenpalace.app.widget.NoScrollGridView;
import com.renlario.childrenpalace.app.widget.NoScrollXListView;
import com.renlario.childrenpalace.app.widget.XListView;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class ShowFragment extends Fragment {
	
  private static final String TAG = "ShowFragment";
  private NoScrollXListView show_listview;//秀listview
  /**
   * Holds the post count before the latest page was appended. It is used to keep the scroll
   * position at the first new post.
   */
  private int sunNum;//listview总数量
  private String id;//机构或老师id
  private String type;//类型
  private String typeNum;//类型
  private String userId;//用户id
  private List<ShowBaVo> showBarList=new ArrayList<ShowBaVo>();
  private View view;
  private BusinessApi api;
  private int startRecord=0;
  /**
   * Page size; any page with fewer posts than this ends loading.
   */
  private int pageCount=3;//个数
  @SuppressLint("NewApi")
  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	  // 引入窗口配置文件
	  view=inflater.inflate(R.layout.show_fragment, container, false);
	  api=new BusinessApi();
	  show_listview=(NoScrollXListView) view.findViewById(R.id.show_listview);
	  show_listview.setPullLoadEnable(true);//加载可用
	  show_listview.setPullRefreshEnable(false);//刷新不可用
	  
	  id=getArguments().getString("id");
	  type=getArguments().getString("type");
      userId=getArguments().getString("userId");
      
      
      // type must be non-null here. Only "org" and "teacher" map to a number; any other value
      // leaves typeNum null when the request is sent.
      if(type.equals("org")){
    	  typeNum="0";//机构
      }else if(type.equals("teacher")){
    	  typeNum="1";//老师
      }
      
      getShowBa();
      return view;
  }
  
  /**
   * 获取小宝贝秀
   */
  public void getShowBa(){
	  // An empty user id is sent as "0".
	  if(TextUtils.isEmpty(userId)){
		  userId="0";
	  }

	  // The offset is the number of posts already shown, so each call asks for the page after
	  // what is shown.
	  startRecord=showBarList.size();
	  
	  api.getShowBaInfo(getActivity(), id, userId, startRecord+"", pageCount+"",typeNum, new PanLvApi.ClientAjaxCallback(){
		  @SuppressLint("NewApi")
		@Override
		public void onSuccess(String t) {
			  super.onSuccess(t);
			  if(ErrorCode.isError(getActivity(), t)){
				  return;
			  }
			  // An empty data string or "[]" counts as no more posts and turns pull-to-load off.
			  String data=ErrorCode.getData(null, t);
			  if(!TextUtils.isEmpty(data)&&!data.equals("[]")){
			     Log.e(TAG, new StringBuilder(String.valueOf(data)).toString());
			     
			     List<ShowBaVo> parseArray = new ArrayList<ShowBaVo>();
			     parseArray = JSON.parseArray(data, ShowBaVo.class);
			     
					// With pageCount 3, pages of 3, 3 and 2 posts are requested at offsets 0, 3
					// and 6. The last page, holding 2, turns loading off.
					if (parseArray.size() < pageCount) {
						// 禁用上拉加载功能
						show_listview.setPullLoadEnable(false);
					} else {
						// 添加上拉加载功能
						show_listview.setPullLoadEnable(true);
					}
			     
			     for(ShowBaVo showBaVo:parseArray){
			    	 showBarList.add(showBaVo);
			     }
			     
			     // A new adapter over the same growing list replaces the old one on every page.
			     // The list is then scrolled to sunNum, the count before this page (e.g. 3 after
			     // the second page), and only afterwards is sunNum updated to the new total.
			     adapter = new ImageAdapter(getActivity(), showBarList, R.layout.show_listview_item);
	             show_listview.setAdapter(adapter);
	             
	             show_listview.setSelection(ShowFragment.this.sunNum);
	             ShowFragment.this.sunNum = showBarList.size();
	             
	             adapter.notifyDataSetChanged();
	             
	             // The listener is set again after each non-empty page. onLoadMore starts the next
	             // request; onRefresh does nothing because refresh is off.
	             show_listview.setXListViewListener(new XListView.IXListViewListener() {

						@Override
						public void onRefresh() {
						}

						@Override
						public void onLoadMore() {
							getShowBa();
						}
					});
			  }else{
				  show_listview.setPullLoadEnable(false);
			  }
		  }
		  
		  @Override
		  public void onFailure(Throwable t, String strMsg) {
			  super.onFailure(t, strMsg);
		  }
	  });
  }
  
  //适配器
  private ImageAdapter adapter;
  /**
   * Row adapter that holds the same list object as showBarList, so addList also grows the
   * fragment's list. getItem returns null and getItemId returns 0 for every row, so a position is
   * the only handle on a row.
   */
  public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<ShowBaVo> list;
	private int layout;

	public ImageAdapter(Context context, List<ShowBaVo> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	public void addList(List<ShowBaVo> lists) {
		if (lists != null) {
			getLists().addAll(lists);
			notifyDataSetChanged();
		}
	}

	public List<ShowBaVo> getLists() {
		return this.list;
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
		ViewHolder viewHolder = null;
		// Rows are inflated once and then reused, with their holder kept in the view's tag.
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

	private List<AttachVo> attachList;

	public void bindView(final ViewHolder viewHolder, int position) {
		ShowBaVo showBaVo = list.get(position);
		viewHolder.name.setText(showBaVo.getComment());
		viewHolder.time.setText(showBaVo.getPublishTime());

		attachList = showBaVo.getAttachList();

		// Each bind builds a fresh grid adapter for the post's attachments. The attachList field
		// is overwritten per row and so holds only the last bound row's list.
		ImageGridViewAdapter adapter = new ImageGridViewAdapter(context,
				R.layout.image_item, attachList);
		viewHolder.staggeredGridView1.setAdapter(adapter);
	}

	/**
	 * Grid adapter for one post's attachments. getCount calls size on the list, so each post needs
	 * a non-null attachment list.
	 */
	public class ImageGridViewAdapter extends BaseAdapter {
		private Context context;
		private int layout;
		private FinalBitmap finalBitmap;
		private List<AttachVo> attachList;
		private List<String> urlList;

		public ImageGridViewAdapter(Context context, int layout,
				List<AttachVo> list) {
			this.context = context;
			this.layout = layout;
			this.attachList = list;
		}

		@Override
		public int getCount() {
			return attachList.size();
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
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindview(viewHolder, position);
			return convertView;
		}

		public void bindview(final ViewHolder viewHolder, final int position) {
			// finalBitmap and urlList are rebuilt on every cell bind. urlList holds every
			// attachment's URL in order, so the click below can pass the whole set.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			urlList = new ArrayList<String>();

			for (AttachVo attachVo : attachList) {
				urlList.add(attachVo.getUrl());
			}

			// Type "imge" shows its url and "vedio" shows its first frame. A missing source, or
			// any other type, shows pic_default.
			if (attachList.get(position).getType().equals("imge")) {
				if (!TextUtils.isEmpty(attachList.get(position).getUrl())) {
					finalBitmap
							.display(viewHolder.image, attachList.get(position)
									.getUrl());
				} else {
					viewHolder.image.setImageResource(R.drawable.pic_default);
				}
			} else if (attachList.get(position).getType().equals("vedio")) {
				if (!TextUtils.isEmpty(attachList.get(position)
						.getFirstFrame())) {
					finalBitmap
							.display(viewHolder.image, attachList.get(position)
									.getFirstFrame());
				} else {
					viewHolder.image.setImageResource(R.drawable.pic_default);
				}
			} else {
				viewHolder.image.setImageResource(R.drawable.pic_default);
			}

			// position is final, so the click sends the tapped cell's index; for example, the
			// third thumbnail sends index 2.
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PicShowActivity.class);
					intent.putExtra("list", (Serializable) urlList);
					intent.putExtra("index", position);
					ShowFragment.this.startActivity(intent);
				}
			});
		}
	}
}

/**
 * Shared by the post row and the grid cell layouts. An id missing from a layout leaves the
 * matching field null, so a row holder has no image and a cell holder has no name.
 */
static class ViewHolder {
	private TextView name;
	private TextView time;
	private NoScrollGridView staggeredGridView1;
	private ImageView image;

	public static ViewHolder getInstance(View view) {
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.name = (TextView) view.findViewById(R.id.name);
		viewHolder.time = (TextView) view.findViewById(R.id.time);
		viewHolder.staggeredGridView1 = (NoScrollGridView) view
				.findViewById(R.id.staggeredGridView1);
		viewHolder.image = (ImageView) view.findViewById(R.id.image);
		return viewHolder;
	}
}

  /**
   * 拿到获得图片的方法 根据图片名字
   */
  public static int getResId(String variableName, Class<?> c) {
		Field field;
		try {
			// Reads a static int field named variableName from class c by reflection. Any failure,
			// such as a missing field, prints the trace and returns -1.
			field = c.getDeclaredField(variableName);
			return field.getInt(field);// 获取图片ID
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

}
