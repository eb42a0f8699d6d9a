/*
 * The adapter's observer marks the data as changed and asks for layout. onMeasure then rebuilds
 * every child from the adapter, measures each child at its natural width and sums the widths into
 * the content width. onLayout places the children in a row, and touch moves scrollX between 0 and
 * the content width minus the view width.
 */
package com.renlario.childrenpalace.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal list: every view of the adapter side by side, left to right, dragged sideways when
 * they are wider than the list. The views are rebuilt when the adapter is set or its data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by the observer and cleared by onMeasure, which rebuilds the children only while it is
	 * true.
	 */
	private boolean mDataChanged;
	/**
	 * Total child width plus horizontal padding from the last measure; clampScroll reads it.
	 */
	private int mContentWidth;
	private float mLastX;
	private boolean mDragging;
	private final int mTouchSlop;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first, so its later changes no longer rebuild this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// convertView is null, so every item gets a new view and all of them are kept at
				// once; nothing is recycled.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				// addViewInLayout with true does not request another layout while measuring.
				addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(),
						true);
			}
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width is used exactly. wrap_content and match_parent are negative and
			// measure as unspecified, so the child takes its natural width.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec,
					getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		mContentWidth = width;
		// Example: children 800 wide in an exact 360 spec measure 360, leaving 440 pixels to
		// scroll.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Clamping again after layout keeps the scroll in range when the content got narrower.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	private int clampScroll(int x) {
		// Example: content 800 and width 360 allow 0 to 440. Content narrower than the view gives
		// a negative upper bound, and max pins it to 0.
		return Math.max(0, Math.min(x, mContentWidth - getWidth()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a move past the touch slop is taken over, so taps still reach the children.
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				// Stops ancestors, such as a vertical scroller, from taking the gesture once a
				// drag starts.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left raises scrollX, so the content follows the finger.
			scrollTo(clampScroll(getScrollX() + (int) (mLastX - ev.getX())), 0);
			mLastX = ev.getX();
			break;
		default:
			mDragging = false;
			break;
		}
		return true;
	}
}
