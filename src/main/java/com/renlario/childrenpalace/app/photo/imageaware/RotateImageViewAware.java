/*
 * Overrides the image loader's bitmap hand-off to rotate the decoded bitmap by the EXIF
 * orientation of the file at path before it reaches the ImageView.
 */
package com.renlario.childrenpalace.app.photo.imageaware;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.IOException;

/**
 * 按照片文件 EXIF 中的方向旋转后再显示
 */
public class RotateImageViewAware extends ImageViewAware {

	private String path;

	public RotateImageViewAware(ImageView imageView, String path) {
		super(imageView);
		this.path = path;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		// The EXIF header is read again on every bitmap set; a 400×300 bitmap tagged ROTATE_90
		// comes out 300×400.
		int degree = getDegree();
		if (degree != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return super.setImageBitmap(bitmap);
	}

	private int getDegree() {
		if (path == null) {
			return 0;
		}
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped, transposed and unknown orientations are left unrotated, as are files whose
			// EXIF cannot be read.
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
