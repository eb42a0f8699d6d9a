/*
 * Shows a drawable through an image matrix. reset fits and centres the image and records that
 * fitted scale; pinches rescale it between the fitted scale and four times that; drags move it
 * only once it is zoomed. reset reruns on each new drawable or size change, and applyMatrix
 * follows every change to re-centre the image or close gaps. Touch handling also tells the parent
 * whether it may intercept, so unzoomed swipes, and drags that push past a left or right edge,
 * reach the parent.
 */
package com.renlario.childrenpalace.picshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可单指拖动的图片；图片总是先整张居中显示。
 * 没有放大或已拖到左右边缘时，横向滑动交给父视图（ViewPager 翻页）。
 */
public class SclaeView extends ImageView {
	/**
	 * The limit is relative to mMinScale, so a fitted scale of 0.5 allows zoom up to 2.0.
	 */
	private static final float MAX_SCALE = 4f;
	private Matrix mMatrix;
	/**
	 * Fitted scale set by reset; it is both the pinch floor and the base of the zoomed test.
	 */
	private float mMinScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;
	/**
	 * Set to 0 after UP or CANCEL, so the first event of the next gesture always resets the drag
	 * origin.
	 */
	private int mLastPointerCount;

	public SclaeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// Example: at scale 1.8 with mMinScale 0.5, a factor of 1.5 asks for 2.7,
						// which is clamped to 2.0, so the matrix grows by 2.0/1.8 around the focus
						// point.
						float target = Math.max(mMinScale, Math.min(scale * detector.getScaleFactor(),
								mMinScale * MAX_SCALE));
						mMatrix.postScale(target / scale, target / scale, detector.getFocusX(),
								detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
	}

	/**
	 * 当前显示的图片，还没有加载出来时为 null
	 */
	public Bitmap getImage() {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return null;
	}

	/**
	 * 回到整张居中显示
	 */
	public void reset() {
		Drawable drawable = getDrawable();
		// 父类构造时也会调用到这里，那时 mMatrix 还没有创建
		if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Example: a 2000x1000 drawable in a 1000x1000 view gives min(0.5, 1.0) = 0.5, so the
		// image draws at 1000x500 and moves down 250.
		mMinScale = Math.min(getWidth() / dw, getHeight() / dh);
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * 比视图小的方向居中，比视图大的方向不留空边
	 */
	private void applyMatrix() {
		RectF rect = getImageRect();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) {
			// Example: an image 600 wide with its left edge at 100, in a view 800 wide, moves by
			// 0, since (800-600)/2 - 100 = 0.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		// 手指数变化时以各手指的中点重新开始计算拖动
		float x = 0;
		float y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = count;
		}
		// The 1% margin keeps rounding after pinching back to the floor from counting as zoomed.
		boolean zoomed = getScale() > mMinScale * 1.01f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(zoomed);
			break;
		case MotionEvent.ACTION_MOVE:
			if (zoomed && !mScaleDetector.isInProgress()) {
				float dx = x - mLastX;
				// rect is taken before this step's move and clamping, so the edge test sees where
				// the image was before the step.
				RectF rect = getImageRect();
				mMatrix.postTranslate(dx, y - mLastY);
				applyMatrix();
				// 已经到左右边缘还往外拖时让父视图翻页
				boolean atEdge = (dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= getWidth());
				getParent().requestDisallowInterceptTouchEvent(!atEdge);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		return true;
	}
}
