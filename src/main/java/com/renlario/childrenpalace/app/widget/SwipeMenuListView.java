/*
 * Wraps the caller's adapter so that each of its rows becomes a MenuRow, with the menu laid out
 * past the right edge and revealed by scrolling the row horizontally. Touch handling is split
 * across steps that share fields. dispatchTouchEvent records the down point and the row under it,
 * and closes any other open row. onInterceptTouchEvent and onTouchEvent detect a sideways swipe
 * through isSwipe. onTouchEvent then drives the row's scrollX and settles it open or closed on
 * release. mOpenRow holds the one open row, and getView clears it when that row is recycled.
 */
package com.renlario.childrenpalace.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * XListView whose rows slide left to reveal the buttons of a SwipeMenu made by the menu creator.
 * A swipe past half the menu's width leaves the row open; touching another row closes it. A
 * button click reports the row's adapter position (header rows not counted), the menu and the
 * button's index, and closes the row unless the listener returns true.
 */
public class SwipeMenuListView extends XListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * Distance in pixels a finger must travel before a sideways move can count as a swipe.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * scrollX of the touched row at DOWN, so swiping an already open row continues from its open
	 * offset.
	 */
	private int mStartScroll;
	private MenuRow mTouchRow;
	private MenuRow mOpenRow;
	/**
	 * Once set, this stays true until UP or CANCEL, so the rest of the gesture keeps going to the
	 * row.
	 */
	private boolean mSwiping;
	/**
	 * Ensures the list receives its synthetic cancel only once per gesture.
	 */
	private boolean mListCancelled;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter passes through unwrapped, which clears the list.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mListCancelled = false;
			// With no row under the point, pointToPosition gives -1 and getChildAt returns null
			// for an out-of-range index. Header and footer views are not MenuRows either, so in
			// these cases no swipe can start.
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY)
					- getFirstVisiblePosition());
			mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
			// Closing happens at DOWN, before the list sees the event, so touching anywhere but
			// the open row shuts it.
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.scrollTo(0, 0);
				mOpenRow = null;
			}
			mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting takes the gesture away from a child of the row, such as a menu button, once
		// it turns into a swipe.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Events that are not part of a swipe get the list's normal scrolling and pull handling.
		if (!(action == MotionEvent.ACTION_MOVE && isSwipe(ev)) && !mSwiping) {
			return super.onTouchEvent(ev);
		}
		if (!mListCancelled) {
			// The list stops its own scrolling and pulling once a row is being swiped.
			mListCancelled = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			// A copy carries the cancel so ev itself stays unchanged; the copy is obtained from
			// the pool, so it is recycled.
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		int menuWidth = mTouchRow.getMenuWidth();
		if (action == MotionEvent.ACTION_MOVE) {
			// Example: down at x = 300, finger now at 220, starting scroll 0, so x = 80, which
			// stays 80 with a 160px menu. Dragging a closed row to the right gives a negative
			// value, which is clamped to 0.
			int x = mStartScroll + (int) (mDownX - ev.getX());
			mTouchRow.scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mSwiping = false;
			// With a 160px menu, a release at 81 snaps open to 160, and a release at 80 snaps
			// closed to 0.
			boolean open = mTouchRow.getScrollX() > menuWidth / 2;
			mTouchRow.scrollTo(open ? menuWidth : 0, 0);
			// Only the row just released can remain open.
			mOpenRow = open ? mTouchRow : null;
		}
		return true;
	}

	/** True once the finger has moved sideways past the touch slop, more than it moved up or down. */
	private boolean isSwipe(MotionEvent ev) {
		if (!mSwiping && mTouchRow != null) {
			float dx = Math.abs(ev.getX() - mDownX);
			// A mostly vertical drag never becomes a swipe, so the list still scrolls.
			mSwiping = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
		}
		return mSwiping;
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/** A list row: the adapter's view at full width, with the menu just beyond its right edge. */
	private class MenuRow extends LinearLayout {
		private final View mContent;
		private int mMenuWidth;
		private int mPosition;

		/**
		 * The LinearLayout defaults to horizontal. The content takes the full width, which pushes
		 * the menu past the right edge, where only scrolling the row shows it.
		 */
		MenuRow(View content, final SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			mContent = content;
			ViewGroup.LayoutParams contentParams = content.getLayoutParams();
			addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					contentParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT
							: contentParams.height));
			LinearLayout menuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				// An item without a background gives the button none.
				button.setBackgroundDrawable(item.getBackground());
				button.setText(item.getTitle());
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				button.setTextColor(item.getTitleColor());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// mPosition is read at click time, so a recycled row reports its current
						// position. Returning true from the listener leaves the row open.
						if (mOnMenuItemClickListener == null || !mOnMenuItemClickListener
								.onMenuItemClick(mPosition, menu, index)) {
							scrollTo(0, 0);
							if (mOpenRow == MenuRow.this) {
								mOpenRow = null;
							}
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						ViewGroup.LayoutParams.MATCH_PARENT));
				// The menu width is the sum of the button widths: buttons of 80 and 100 give 180,
				// the farthest the row can scroll.
				mMenuWidth += item.getWidth();
			}
			// The menu gets its exact width: the content already fills the row's.
			addView(menuView, new LinearLayout.LayoutParams(mMenuWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		int getMenuWidth() {
			return mMenuWidth;
		}
	}

	/** Hands everything to the caller's adapter, wrapping each of its views in a MenuRow. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is a row this adapter returned earlier, so the cast holds.
			MenuRow row = (MenuRow) convertView;
			// The inner content goes back to the caller's adapter as its convertView, so that
			// adapter can rebind it.
			View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
			// If the caller's adapter made a new view, a new row is built around it with a fresh
			// menu from the creator. The creator is given no position, so it cannot vary the menu
			// from row to row.
			if (row == null || row.mContent != content) {
				SwipeMenu menu = new SwipeMenu();
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(content, menu);
			} else {
				// A reused row shown at another position always starts closed.
				row.scrollTo(0, 0);
				if (row == mOpenRow) {
					mOpenRow = null;
				}
			}
			// This position is the wrapped adapter's, which excludes header rows, and it is what
			// the menu listener receives.
			row.mPosition = position;
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
