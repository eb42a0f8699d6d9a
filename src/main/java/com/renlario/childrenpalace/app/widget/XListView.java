/*
 * onTouchEvent tracks the finger: at the top, downward travel grows the header's height; at the
 * bottom, upward travel grows the footer content's bottom margin. On release, a header taller than
 * its natural height starts a refresh and a margin over 50px starts a load. Either way a Scroller
 * animates the height or margin back, one step per computeScroll. mPullRefreshing and mPullLoading
 * stay set until the caller calls stopRefresh or stopLoadMore. The list listens to its own scroll
 * events to learn the item count and passes them on to the listener given to setOnScrollListener.
 */
package com.renlario.childrenpalace.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.renlario.childrenpalace.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with pull-down refresh (header xlistview_header) and load-more (footer
 * xlistview_footer, by pulling it up or clicking it). startLoadMore fires onLoadMore whatever the
 * footer shows, so callers use it for the first page; pulling and clicking start a load only while
 * load-more is enabled, no load is running and setFooterNoHis has not marked the end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Shared by header and footer: NORMAL is idle, READY means a release would trigger, LOADING
	 * means a refresh or load is running.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Selects what computeScroll drives. There is one Scroller, so a new startScroll replaces any
	 * animation still running.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	// A footer pulled up further than this (px) loads more when released.
	private static final int PULL_LOAD_MORE_DELTA = 50;
	// The header and footer follow the finger at this fraction of its travel.
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked; the default branch of onTouchEvent resets it after
	 * each release.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	/**
	 * Comes from onScroll and counts the header and footer rows, so index mTotalItemCount - 1 is
	 * the footer row.
	 */
	private int mTotalItemCount;

	private LinearLayout mHeaderView;
	private View mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	/**
	 * The natural height, used as the READY threshold and as the height held during a refresh. The
	 * layout must give xlistview_header_content a fixed height, because WRAP_CONTENT is -2 and
	 * every pulled height would then exceed it.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	private boolean mNoMoreData;
	private String mFooterText;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// The list's own listener slot is taken here; the overridden setOnScrollListener stores
		// the caller's listener separately so this one stays.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		// The header starts folded away; pulling down opens it.
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canLoadMore()) {
					startLoadMore();
				}
			}
		});
		// The footer content starts hidden until a caller enables load-more.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows or hides the footer. Callers switch it off when a page comes back shorter than they
	 * asked for, so pulling or clicking no longer loads.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Footer dividers follow whether the footer is shown.
		setFooterDividersEnabled(enable);
		if (enable) {
			// Enabling clears any loading flag and puts the footer back to its idle text.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		// Does nothing when no refresh runs. Once the flag is cleared, resetHeaderHeight folds the
		// header to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** Shows the loading footer and fires onLoadMore at once. */
	public void startLoadMore() {
		// No canLoadMore check happens here, unlike on pull and click.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public String getRefreshTime() {
		return mHeaderTimeView.getText().toString();
	}

	/** Shows the current time as the last refresh, as "yyyy-MM-dd HH:mm:ss". */
	public void setRefreshDateTime() {
		// Uses the default locale and time zone.
		setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/** Sets the footer's idle text (null for the default) and clears the end mark. */
	public void setFooterText(String text) {
		mFooterText = text;
		mNoMoreData = false;
		if (!mPullLoading) {
			setFooterState(STATE_NORMAL);
		}
	}

	/** Marks the end of the history: the footer says so and stops loading on pull or click. */
	public void setFooterNoHis() {
		mNoMoreData = true;
		if (!mPullLoading) {
			setFooterState(STATE_NORMAL);
		}
	}

	public boolean isNoMoreData() {
		return mNoMoreData;
	}

	private boolean canLoadMore() {
		return mEnablePullLoad && !mPullLoading && !mNoMoreData;
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		if (state == STATE_READY) {
			mFooterHintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (mNoMoreData) {
			// The end-of-history text takes precedence over any custom footer text.
			mFooterHintView.setText("没有更多历史记录了");
		} else if (mFooterText != null) {
			mFooterHintView.setText(mFooterText);
		} else {
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so pushing up past closed leaves the header folded.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Math.max(height, 0));
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Example: 90px of finger travel / 1.8 = 50, added to the current height.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			// With a natural height of 60, a height of 61 shows READY and the flipped arrow, while
			// 60 stays NORMAL.
			setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the header row at the top while its height changes.
		setSelection(0);
	}

	/** Folds the header away, or back to its full height while a refresh runs. */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Nothing moves when the header is already folded, or when a refresh is running and the
		// header is no taller than its natural height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// Animates y from the current height to the target over 400ms; computeScroll applies each
		// step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		// The footer's pull is stored as its content's bottom margin, so the row grows below the
		// hint.
		int margin = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			setFooterState(margin > PULL_LOAD_MORE_DELTA && !mNoMoreData ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while the list is at its first row and the header is already
			// open or the finger moves down. Once it is open, upward travel shrinks it again.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Sign flipped so upward travel adds to the margin: 90px up gives +50.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// UP, CANCEL and every other action end the pull.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// The threshold is strict, and a refresh already running is never fired twice.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// The footer row must be the last visible row, and load-more must be allowed.
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA && canLoadMore()) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list's own scrolling still runs during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// true while an animation runs; postInvalidate asks for another frame until it ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// This count includes the header and footer rows.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
