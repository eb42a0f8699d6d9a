/*
 * Lists the device's photo albums and hands the chosen album's photos to the host activity.
 * onCreateView loads everything synchronously through loadFolders, which fills ThumbnailsUtil with
 * thumbnail paths and builds two parallel lists, folder names and photo lists, that share an
 * index. FolderAdapter reads those lists to show each album's cover, name and count, and a tap
 * passes the album's own PhotoInfo list, not a copy, to OnPageLodingClickListener.
 */
package com.renlario.childrenpalace.app.photo;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.photo.imageaware.RotateImageViewAware;
import com.renlario.childrenpalace.app.photo.util.ThumbnailsUtil;
import com.renlario.childrenpalace.app.photo.util.UniversalImageLoadTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：按文件夹列出手机里的照片，点一个相册把它的照片交给宿主 Activity
 */
public class PhotoFolderFragment extends Fragment {

	public interface OnPageLodingClickListener {
		public void onPageLodingClickListener(List<PhotoInfo> list);
	}

	private OnPageLodingClickListener onPageLodingClickListener;
	private List<String> folderNames = new ArrayList<String>();
	private List<List<PhotoInfo>> folders = new ArrayList<List<PhotoInfo>>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnPageLodingClickListener; the cast fails as soon as the
		// fragment attaches to any other activity.
		onPageLodingClickListener = (OnPageLodingClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photofolder, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// Loading runs before the adapter is set, so the adapter sees full lists from its first
		// getCount.
		loadFolders();
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onPageLodingClickListener.onPageLodingClickListener(folders.get(position));
			}
		});
		return view;
	}

	/**
	 * 读相册：缩略图地址记入 ThumbnailsUtil，照片按所在文件夹分组，最新的在前
	 */
	private void loadFolders() {
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ThumbnailsUtil.put(cursor.getInt(0), "file://" + cursor.getString(1));
			}
			cursor.close();
		}
		// LinkedHashMap keeps folders in first-seen order; since rows come newest first, the
		// folder holding the most recently modified photo is listed first.
		Map<String, List<PhotoInfo>> map = new LinkedHashMap<String, List<PhotoInfo>>();
		cursor = getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PhotoInfo info = new PhotoInfo();
				info.setImage_id(cursor.getInt(0));
				info.setPath_absolute(cursor.getString(1));
				info.setPath_file("file://" + cursor.getString(1));
				// Column 2 is the bucket name, and photos with the same name end up in one album.
				List<PhotoInfo> list = map.get(cursor.getString(2));
				if (list == null) {
					list = new ArrayList<PhotoInfo>();
					map.put(cursor.getString(2), list);
				}
				list.add(info);
			}
			cursor.close();
		}
		// keySet and values iterate in the same order, so folderNames.get(i) names folders.get(i).
		folderNames.addAll(map.keySet());
		folders.addAll(map.values());
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_photofolder, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			TextView info = (TextView) convertView.findViewById(R.id.info);
			TextView num = (TextView) convertView.findViewById(R.id.num);
			// get(0) is the newest photo and always exists, because a list only enters the map
			// with one photo added.
			PhotoInfo first = folders.get(position).get(0);
			// The absolute path lets RotateImageViewAware read the photo's EXIF orientation; which
			// address is loaded is left to ThumbnailsUtil.
			UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(first.getImage_id(), first.getPath_file()),
					new RotateImageViewAware(imageView, first.getPath_absolute()), R.drawable.default_pic);
			info.setText(folderNames.get(position));
			num.setText(folders.get(position).size() + "张");
			return convertView;
		}
	}
}
