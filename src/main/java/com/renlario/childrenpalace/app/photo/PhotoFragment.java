/*
 * Shows one album as a grid and toggles a photo's choose flag on each tap, within a shared limit
 * of 9. Its arguments must hold "count", the photos the caller already counts against the limit,
 * and "list", the PhotoSerializable album. After each change the grid redraws, and the whole list,
 * chosen and unchosen, goes to the host's OnPhotoSelectClickListener, which works out the
 * selection itself.
 */
package com.renlario.childrenpalace.app.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.photo.bean.PhotoSerializable;
import com.renlario.childrenpalace.app.photo.imageaware.RotateImageViewAware;
import com.renlario.childrenpalace.app.photo.util.ThumbnailsUtil;
import com.renlario.childrenpalace.app.photo.util.UniversalImageLoadTool;

import java.util.List;

/**
 * 一个相册的照片网格，点照片勾选或取消；参数 "count" 为已有的张数，一次最多共 9 张
 */
public class PhotoFragment extends Fragment {

	public interface OnPhotoSelectClickListener {
		public void onPhotoSelectClickListener(List<PhotoInfo> list);
	}

	private OnPhotoSelectClickListener onPhotoSelectClickListener;
	private List<PhotoInfo> list;
	private int count;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnPhotoSelectClickListener, or attaching fails with a
		// ClassCastException.
		onPhotoSelectClickListener = (OnPhotoSelectClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photoselect, container, false);
		count = getArguments().getInt("count");
		list = ((PhotoSerializable) getArguments().getSerializable("list")).getList();
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		final PhotoAdapter adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PhotoInfo info = list.get(position);
				// Only adding is limited; taking a photo off always works. With count 6 and 3
				// already chosen, 3 + 6 = 9 blocks a fourth, and the toast says 最多选择3张.
				if (!info.isChoose() && chosen() + count >= 9) {
					Toast.makeText(getActivity(), "最多选择" + (9 - count) + "张", Toast.LENGTH_SHORT).show();
					return;
				}
				// The flag lives on the PhotoInfo itself, so the adapter and the host read the
				// same state.
				info.setChoose(!info.isChoose());
				adapter.notifyDataSetChanged();
				onPhotoSelectClickListener.onPhotoSelectClickListener(list);
			}
		});
		return view;
	}

	/**
	 * Counts by walking the whole album on every tap, so the result is always in step with the
	 * flags.
	 */
	private int chosen() {
		int n = 0;
		for (PhotoInfo info : list) {
			if (info.isChoose()) {
				n++;
			}
		}
		return n;
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_selectphoto, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			ImageView selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
			PhotoInfo info = list.get(position);
			UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(info.getImage_id(), info.getPath_file()),
					new RotateImageViewAware(imageView, info.getPath_absolute()), R.drawable.default_pic);
			// The tick mark is set on every bind, so a recycled cell does not keep the previous
			// photo's state.
			selectImage.setImageResource(info.isChoose() ? R.drawable.gou_selected : R.drawable.gou_normal);
			return convertView;
		}
	}
}
