/*
 * Lays out adapter items in equal-width columns and puts each item under whichever column is
 * currently shortest. populate rebuilds every child from the adapter whenever the adapter is set
 * or reports a change. onMeasure sizes each child and records its column and top offset in
 * mColumnOfChild and mTopOfChild. onLayout places the children from those two arrays, so a measure
 * pass must run after each populate before the children land in the right place. The view's own
 * height is the tallest column plus padding, as the parent's height spec allows.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.renlario.childrenpalace.R;

/**
 * 瀑布流：等宽的多列，每一项放进当前最矮的一列，各项保持自己的高度。
 * 不滚动，高度为最高一列的高度（放在可滚动的父布局里使用）。
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mColumnCount;
	private int mItemMargin;
	/**
	 * Column index and top offset for each child. onMeasure writes them and onLayout reads them;
	 * both start empty, so a layout before any measure places nothing.
	 */
	private int[] mColumnOfChild = new int[0];
	private int[] mTopOfChild = new int[0];

	/**
	 * Any data change, including invalidation, rebuilds every child from scratch.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
		// The column count defaults to 2 and is raised to at least 1, so the column-width division
		// in onMeasure and onLayout never divides by zero.
		mColumnCount = Math.max(a.getInteger(R.styleable.StaggeredGridView_numColumns, 2), 1);
		mItemMargin = a.getDimensionPixelSize(R.styleable.StaggeredGridView_itemMargin, 0);
		a.recycle();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detach from the old adapter so that its later changes no longer rebuild this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	/**
	 * 按数据重新生成全部子项
	 */
	private void populate() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// No convert view is passed, so every item view comes new from the adapter on each
			// rebuild.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Items without layout params get full width and content height; onMeasure reads
			// params.height, so each child needs non-null params.
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, i, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width left after padding and the gaps between columns is split evenly; e.g. 720 px
		// with no padding, 3 columns and a 12 px margin gives (720 - 24) / 3 = 232 px, and a
		// negative result is raised to 0.
		int columnWidth = Math.max((width - getPaddingLeft() - getPaddingRight()
				- mItemMargin * (mColumnCount - 1)) / mColumnCount, 0);
		int childCount = getChildCount();
		int[] columnBottoms = new int[mColumnCount];
		mColumnOfChild = new int[childCount];
		mTopOfChild = new int[childCount];
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// A fixed non-negative height is enforced exactly, while MATCH_PARENT or WRAP_CONTENT
			// (both negative) lets the child pick its own height.
			int childHeightSpec = child.getLayoutParams().height >= 0
					? MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), childHeightSpec);
			int column = 0;
			// Picks the column with the smallest bottom; on a tie the lowest index wins, because
			// only a strictly smaller bottom replaces the current pick.
			for (int c = 1; c < mColumnCount; c++) {
				if (columnBottoms[c] < columnBottoms[column]) {
					column = c;
				}
			}
			mColumnOfChild[i] = column;
			// The margin goes only between items in a column, not above the first one; e.g. a
			// bottom of 300 with a 12 px margin gives a top of 312, while a bottom of 0 gives a
			// top of 0.
			mTopOfChild[i] = columnBottoms[column] + (columnBottoms[column] > 0 ? mItemMargin : 0);
			columnBottoms[column] = mTopOfChild[i] + child.getMeasuredHeight();
		}
		int contentHeight = 0;
		for (int bottom : columnBottoms) {
			contentHeight = Math.max(contentHeight, bottom);
		}
		// resolveSize caps the content height under an AT_MOST spec or replaces it with the size
		// of an EXACTLY spec.
		setMeasuredDimension(width, resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columnWidth = Math.max((r - l - getPaddingLeft() - getPaddingRight()
				- mItemMargin * (mColumnCount - 1)) / mColumnCount, 0);
		// Bounded by the array length as well, in case children were rebuilt after the last
		// measure.
		for (int i = 0; i < getChildCount() && i < mColumnOfChild.length; i++) {
			View child = getChildAt(i);
			// The left edge steps by one column width plus one margin per column; e.g. column 2
			// with width 232 and margin 12 starts at padding + 488.
			int left = getPaddingLeft() + mColumnOfChild[i] * (columnWidth + mItemMargin);
			int top = getPaddingTop() + mTopOfChild[i];
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	/**
	 * 各项不可选中
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Has no effect, since items cannot be selected.
	 */
	@Override
	public void setSelection(int position) {
	}
}
