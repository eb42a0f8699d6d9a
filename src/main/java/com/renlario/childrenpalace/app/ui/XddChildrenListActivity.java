/*
 * Shows the children passed in the "studentVos" intent extra as a grid of photos and names, one
 * cell per student. The onCreate method finds the grid, lets the overridden baseInit create the
 * adapter and attach it, then fills the adapter from the extra. MyAdapter recycles cells through a
 * ViewHolder kept in each view's tag. Tapping a child's picture opens XddClassGrowthRecordActivity
 * with that student and closes the list.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.XddStudentVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class XddChildrenListActivity extends BaseActivity implements XListView.IXListViewListener{
	private GridView gridView;
	private List<XddStudentVo> studentVoList = new ArrayList<XddStudentVo>();
	private MyAdapter gridAdapter;
	private FinalBitmap finalBitmap;// 图片加载框架
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xddclass_gridview_layout);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		// The grid must be looked up before baseInit runs, because the overridden baseInit
		// attaches the new adapter to it.
		gridView = (GridView) this.findViewById(R.id.gridView);
		baseInit();
		// The extra is cast unchecked to a list and may be null, which addList tolerates.
		studentVoList = (List<XddStudentVo>) this.getIntent().getSerializableExtra("studentVos");
		gridAdapter.addList(studentVoList);
	}

	@Override
	protected void initTitle() {
		SetTitleName("我的孩子");
		setTitleBack();
	}
	@Override
	protected void baseInit() {
		super.baseInit();
		// The adapter is created here rather than at field declaration, so it exists before
		// onCreate fills it.
		gridAdapter = new MyAdapter();
		gridView.setAdapter(gridAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	class MyAdapter extends ObjectBaseAdapter<XddStudentVo> {
		@Override
		public void addList(List<XddStudentVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(XddStudentVo t) {
			// Adding a single item does not notify the grid; the view updates only after
			// notifyDataSetChanged is called.
			lists.add(t);
		}

		public XddStudentVo getItem(int position) {
			return (XddStudentVo) super.getItem(position);
		}

		public List<XddStudentVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final XddStudentVo studentVo = getItem(position);
			ViewHolder viewHolder;// 视图容器
			// A recycled cell reuses the holder stored in its tag. A new cell is inflated and gets
			// a fresh holder attached, so the view lookups happen once per cell.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = (View) LayoutInflater.from(getBaseContext()).inflate(R.layout.xddclass_gridview_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);

			}
			// 设置控件信息
			String Name = studentVo.getStuName();
			Logger.v("xdyLog.Show", "孩子姓名:"+Name);
			if(!TextUtils.isEmpty(Name)){
				viewHolder.Name.setText(Name);
			}else{
				viewHolder.Name.setText("");
			}

			String imgString = studentVo.getPicUrl();
			// A stored photo URL is loaded when present. Without one, the sex decides the
			// placeholder: empty gives pic_default, "0" gives the male default, and any other
			// value, such as "1", gives the female default.
			if(TextUtils.isEmpty(imgString)){
				String sex = studentVo.getSex();
				if(TextUtils.isEmpty(sex)){
					viewHolder.imageView.setImageResource(R.drawable.pic_default);
				}else{
					if(sex.equals("0"))
					{
						viewHolder.imageView.setImageResource(R.drawable.default_user_male);
					}else{
						viewHolder.imageView.setImageResource(R.drawable.default_user_female);
					}
				}
			}else{
				finalBitmap.display(viewHolder.imageView,imgString);
			}
			// The listener is set on every bind so that a recycled cell opens the student now at
			// its position, captured in the final studentVo.
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(XddChildrenListActivity.this,XddClassGrowthRecordActivity.class);
					intent.putExtra("studentVo", studentVo);
					startActivity(intent);
					// The list closes after starting the record screen, so going back from there
					// does not return to this grid.
					finish();
				}
			});
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	/**
	 * Holds the picture and name views of one inflated grid cell so getView can skip repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public TextView Name;
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
			viewHolder.Name = (TextView) view.findViewById(R.id.textView);
			return viewHolder;
		}
	}
}
