package com.renlario.childrenpalace.picshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONException;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.ui.ShareBaseActivity;
import com.renlario.childrenpalace.app.ui.SharePopupWindow;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class PicShowActivity extends ShareBaseActivity {

	@ViewInject(id = R.id.photo_view)
	private ViewPager photoView;

	private String titleString;
	private List<String> urlList;
	private PicAdapter picAdapter;
	private int curPostion;
	private String urlString;
	private String isDownload="1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getChildrenPalaceApplication().setActivity(this);
		setContentView(R.layout.photo);
		// A missing flag defaults to "1", which shows the share button.
		isDownload = getIntent().getExtras().getString("isDownload","1");
		
		super.baseInit();
		initData();
		AddLister();
		
	}

	private void initData() {
		titleString = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(titleString)) {
			titleString = "图片";
		}
		urlList = (List<String>) getIntent().getSerializableExtra("list");					
		if (urlList.isEmpty() || urlList.size()<=0) {
			finish();
		}else{
			curPostion = getIntent().getIntExtra("index", 0);
			// An out-of-range index falls back to the first page, e.g. index 5 with 3 URLs opens
			// page 0.
			if (curPostion < 0 || curPostion >= urlList.size()) {
				curPostion = 0;
			}
			showWorks(urlList);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void showWorks(List<String> list) {
		picAdapter = new PicAdapter(this, list);
		photoView.setAdapter(picAdapter);
		// With title "Photos", index 0 and 3 URLs this reads "Photos(1/3)".
		String picName = titleString + "(" + (curPostion + 1) + "/"
				+ picAdapter.getCount() + ")";
		photoView.setVisibility(View.VISIBLE);
		photoView.setCurrentItem(curPostion);
		SetTitleName(picName);
	}

	private void AddLister() {
		this.photoView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int selected) {
				String picName =titleString + "(" + (selected + 1) + "/"
						+ picAdapter.getCount() + ")";
				// Tracking the page lets the share button act on the image now shown.
				curPostion = selected;
				SetTitleName(picName);
			}
		});
	}

	@Override
	protected void initTitle() {
		this.setTitleBack();
		if(!TextUtils.isEmpty(isDownload) && isDownload.equals("1")){
			this.setTitleRightButton("分享");
		}
	}
	
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		urlString = urlList.get(curPostion);
		if (!TextUtils.isEmpty(urlString)) {
			Bitmap bitmap = null;
			if (picAdapter != null) {
				// A page never instantiated has no entry in the map, so the share then goes out
				// with a null bitmap.
				PhotoViewItem item = picAdapter.getItem(curPostion);
				if (item != null) {
					SclaeView img = item.getImgPhoto();
					if (img != null) {
						bitmap = img.getImage();
					}
				}
			}
			SharePopupWindow menuWindow = new SharePopupWindow(this, 2,null,null,null,urlString,null,bitmap);
			menuWindow.showAtLocation(findViewById(R.id.photo_view),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
		}
	}

	public class PicAdapter extends PagerAdapter {
		private Context context;
		/**
		 * Page views by position; entries are never removed, so the map grows to one view per page
		 * visited.
		 */
		private HashMap<Integer, PhotoViewItem> photoHashMap;
		private List<String> lists;

		@SuppressLint("UseSparseArrays")
		public PicAdapter(Context context, List<String> lists) {
			this.context = context;
			this.photoHashMap = new HashMap<Integer, PhotoViewItem>();
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		public PhotoViewItem getItem(int pos) {
			return photoHashMap.get(pos);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's view object is also its key object.
			return view == object;
		}

		// Pages stay cached in photoHashMap and are reused by instantiateItem
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoViewItem view = null;

			// A cached page is still a child of the container, so it is only reloaded; new pages
			// are added once.
			if (photoHashMap.containsKey(position)) {
				view = photoHashMap.get(position);
				view.reload();
			} else {
				view = new PhotoViewItem(context);
				photoHashMap.put(position, view);
				container.addView(view);
			}
			try {
				String picUrl = lists.get(position);
				view.setData(picUrl,"1");
			} catch (JSONException e) {
				// A failed setData is only logged and the page is still returned.
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored either.
			return null;
		}

	}

}
