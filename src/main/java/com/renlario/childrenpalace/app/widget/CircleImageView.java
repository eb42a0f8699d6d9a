/*
 * Reads the border width and two colours from XML once. Each onDraw paints a cached square crop of
 * the drawable as a circle through a BitmapShader, then strokes the rings around it. The crop is
 * rebuilt only when the drawable or the diameter changes.
 */
package com.renlario.childrenpalace.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlario.childrenpalace.R;

/**
 * ImageView that shows its image centre-cropped into a circle, with up to two rings around it:
 * border_inside_color next to the image and border_outside_color outside that, each border_width
 * wide. A colour left unset draws no ring.
 */
public class CircleImageView extends ImageView {

	private final int mBorderWidth;
	private final int mBorderInsideColor;
	private final int mBorderOutsideColor;
	private final Paint mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// The last square crop, reused while the drawable and size stay the same.
	private Drawable mCroppedDrawable;
	private Bitmap mCropped;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		// A colour of 0, the default, counts as unset, so a fully transparent colour set in XML
		// also draws no ring and takes no room.
		mBorderInsideColor = a.getColor(R.styleable.CircleImageView_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.CircleImageView_border_outside_color, 0);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int diameter = Math.min(getWidth(), getHeight());
		if (drawable == null || diameter <= 0) {
			return;
		}
		// The check is by reference, so a drawable changed in place keeps the old crop until
		// another drawable or size comes.
		if (drawable != mCroppedDrawable || mCropped == null || mCropped.getWidth() != diameter) {
			mCropped = crop(drawable, diameter);
			mCroppedDrawable = drawable;
			mImagePaint.setShader(new BitmapShader(mCropped, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
		}
		canvas.save();
		canvas.translate((getWidth() - diameter) / 2f, (getHeight() - diameter) / 2f);
		float centre = diameter / 2f;
		int rings = (mBorderInsideColor != 0 ? 1 : 0) + (mBorderOutsideColor != 0 ? 1 : 0);
		// The rings take room from the image. Example: diameter 100, border width 4 and both
		// colours set give rings 2 and radius 50 - 8 = 42; the inner ring spans 42 to 46 and the
		// outer ring 46 to 50.
		float radius = centre - rings * mBorderWidth;
		canvas.drawCircle(centre, centre, radius, mImagePaint);
		if (mBorderWidth > 0 && mBorderInsideColor != 0) {
			mBorderPaint.setColor(mBorderInsideColor);
			// Strokes are centred on the circle, so half the width is added to put the ring's
			// inner edge on radius.
			canvas.drawCircle(centre, centre, radius + mBorderWidth / 2f, mBorderPaint);
			radius += mBorderWidth;
		}
		if (mBorderWidth > 0 && mBorderOutsideColor != 0) {
			mBorderPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(centre, centre, radius + mBorderWidth / 2f, mBorderPaint);
		}
		canvas.restore();
	}

	/** Draws the drawable scaled to cover a diameter-sided square, centred. */
	private static Bitmap crop(Drawable drawable, int diameter) {
		// Drawables with no intrinsic size, such as plain colours, report -1 and are stretched to
		// the square.
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : diameter;
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : diameter;
		// The larger scale makes the image cover the square. Example: a 200 x 100 image with
		// diameter 50 gives scale 0.5, drawn 100 x 50 at bounds -25, 0, 75, 50, so the middle 50
		// columns remain.
		float scale = Math.max((float) diameter / dw, (float) diameter / dh);
		int w = Math.round(dw * scale);
		int h = Math.round(dh * scale);
		Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		// The bounds are copied and put back after drawing, because the ImageView may draw the
		// same drawable itself.
		Rect bounds = new Rect(drawable.getBounds());
		drawable.setBounds((diameter - w) / 2, (diameter - h) / 2, (diameter + w) / 2,
				(diameter + h) / 2);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}
}
