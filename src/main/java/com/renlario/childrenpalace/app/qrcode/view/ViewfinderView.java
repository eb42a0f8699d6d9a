/*
 * Draws a camera scan overlay: four mask bands around a centred square frame, a stroked frame
 * border, and a 4-pixel laser bar. The bar moves down 8 pixels per draw and wraps to the top.
 * onDraw reschedules itself every 40 ms for the frame area, so the animation keeps running while
 * the view is drawn.
 */
package com.renlario.childrenpalace.app.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renlario.childrenpalace.R;

/**
 * 扫码取景框：中间的方框外罩一层半透明遮罩，框内一条扫描线上下移动
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private int laserY;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 取景框：居中，边长为短边的 5/8 */
	public Rect getFramingRect() {
		// Example: a 1080x1920 view gives side 675, left 202 and top 622.
		int side = Math.min(getWidth(), getHeight()) * 5 / 8;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// Top, left, right and bottom bands together cover everything but the frame, without
		// overlapping.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		// Resets the bar once it has passed the bottom, and on the first draw, when laserY is
		// still its initial 0 above the frame.
		if (laserY < frame.top || laserY > frame.bottom) {
			laserY = frame.top;
		}
		canvas.drawRect(frame.left + 4, laserY, frame.right - 4, laserY + 4, paint);
		laserY += 8;
		// Only the frame rectangle is invalidated for the animation, not the whole view.
		postInvalidateDelayed(40, frame.left, frame.top, frame.right, frame.bottom);
	}
}
