/*
 * Lets a BaseActivity pick several local photos and get them back with bitmaps attached.
 * getLocalPhotos opens the multi-photo picker for a result; onActivityResult receives the chosen
 * list and hands it to an internal listener, which starts a LoadAsync that decodes each photo off
 * the main thread behind a wait dialog and finally passes the list to the listener set with
 * setListener. Any other activity result goes to the parent class, so the host activity must
 * forward its results here.
 */
package com.renlario.childrenpalace.app.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.photo.SelectMultiplePhotoActivity;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.ui.ProgressDialogActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDecoder;

public class ImageInfosAction extends ImageInfoAction{
	
	/**
	 * Chooses the decode size: true asks for eight times the default display width and height,
	 * false for the default size itself.
	 */
	private boolean isBigPicture=true;
	private IPhotoListener listener;
	/**
	 * Request code that onActivityResult uses to tell a picker result from results the parent
	 * class handles.
	 */
	final static int PHOTOS_LOCAL = 5;
	
	private IPhotoListener localListener;
	private LoadAsync loadAsync;

	public ImageInfosAction(final BaseActivity activity) {
		super(activity);
		localListener = new IPhotoListener() {

			@Override
			public void onPhotos(List<PhotoInfo> photoInfos) {
				// A load still running is cancelled before the new one starts; a cancelled
				// AsyncTask calls onCancelled instead of onPostExecute, so only the latest
				// selection reaches the listener.
				if(loadAsync!=null&&loadAsync.getStatus()==AsyncTask.Status.RUNNING){
					loadAsync.cancel(true);
				}
				loadAsync = new LoadAsync(activity);
				loadAsync.execute(photoInfos);
			}
		};
	}
	
	public void setBigPicture(boolean isBigPicture) {
		this.isBigPicture = isBigPicture;
	}

	public void setListener(IPhotoListener listener) {
		this.listener = listener;
	}
	
	public void getLocalPhotos(int num){
		Intent intent = new Intent(activity, SelectMultiplePhotoActivity.class);
		// The picker reads the largest number of photos allowed from the count extra.
		intent.putExtra("count", num);
		activity.startActivityForResult(intent, PHOTOS_LOCAL);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == PHOTOS_LOCAL) {
			List<PhotoInfo> photoInfos = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
			localListener.onPhotos(photoInfos);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	public interface IPhotoListener{
		public void onPhotos(List<PhotoInfo> photoInfos);
	}
	
	
	private class LoadAsync extends AsyncTask<List<PhotoInfo>, Integer, List<PhotoInfo>> {

		private ProgressDialogActivity dialog;
		private FinalBitmap finalBitmap;

		public LoadAsync(BaseActivity activity) {
			finalBitmap=FinalFactory.createFinalBitmap(activity);
			dialog = activity.getWaitDialog();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载图片...");
		}

		@Override
		protected List<PhotoInfo> doInBackground(List<PhotoInfo>... params) {
			// Only the first argument list is used, since execute is always called with one list.
			List<PhotoInfo> photoInfos = params[0];
			int len = photoInfos.size();
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dialog.show();
				}
			});
			
			for (int i = 0; i < len; i++) {
				// onProgressUpdate is called directly from this background thread rather than
				// through publishProgress, which is why it posts its change to the UI thread
				// itself.
				onProgressUpdate(i + 1);
				PhotoInfo photoInfo = photoInfos.get(i);
				// Photos already in the memory cache are not decoded again; they take the cached bitmap.
				Bitmap bitmap = finalBitmap.getBitmapFromMemoryCache(photoInfo.getPath_absolute());
				// A cache miss is decoded from the file. For example, a default display size of
				// 200 by 200 asks the decoder for 1600 by 1600 in big-picture mode and for 200 by
				// 200 otherwise, and the result is cached under the photo's absolute path.
				if (bitmap == null) {
					FinalBitmap.FinalBitmapConfig config = finalBitmap.getConfig();
					if(isBigPicture){
						bitmap = BitmapDecoder.decodeSampledBitmapFromFile(photoInfo.getPath_absolute(),
								config.defaultDisplayConfig.getBitmapWidth() * 8,config.defaultDisplayConfig.getBitmapHeight() * 8);
					}else{
						bitmap = BitmapDecoder.decodeSampledBitmapFromFile(photoInfo.getPath_absolute(),
								config.defaultDisplayConfig.getBitmapWidth(),config.defaultDisplayConfig.getBitmapHeight());
					}
					finalBitmap.addBitmapToCache(photoInfo.getPath_absolute(), bitmap);
				}
				// The bitmap is set on the same PhotoInfo objects that came in, so the returned
				// list is the input list itself.
				photoInfo.setBitmap(bitmap);
			}
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
			return photoInfos;
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The count is one-based, so the first photo reads as number 1.
					dialog.setMessage(String.format("正在加载第%d张图片...",values[0]));
				}
			});
		}

		@Override
		protected void onPostExecute(List<PhotoInfo> result) {
			super.onPostExecute(result);
			// Nothing is delivered when no listener has been set.
			if(listener!=null&&result!=null){
				listener.onPhotos(result);
			}
		}
	}
}
