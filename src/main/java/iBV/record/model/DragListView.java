/*
 * dispatchTouchEvent turns finger movement into the header's height, and on release either calls
 * startRefresh or closes the header. mRefreshing and mPullLoading stop a second refresh or load
 * from starting while one is running, and a load is also refused during a refresh. setHeaderState
 * and setFooterState only switch the arrow, progress and hint views; setHeaderHeight does the
 * resizing. The footer joins the list in setAdapter, so it cannot show before an adapter is set.
 */
package iBV.record.model;

import andon.common.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with pull to refresh and load more, reported to a DragListViewListener.
 * <p>
 * Refresh: at the top of the list, pulling down uncovers the header (pagination_listview_header);
 * releasing once it is fully out calls onRefresh, and the header stays out showing its progress
 * until stopRefresh(). Load more (after setPullLoadEnable(true)): a tap on the footer
 * (pagination_listview_footer), or scrolling to the end of the list, calls onLoadMore; the footer
 * shows its progress until stopLoadMore(). hideFooter() hides the footer until the next refresh.
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

	private DragListViewListener mListener;

	/**
	 * mLastY is -1 between gestures, so the first ACTION_MOVE of a gesture that missed its
	 * ACTION_DOWN starts from its own position and adds no height.
	 */
	private float mLastY = -1;

	/** The header's root; its height is the part of the header pulled out. */
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private CharSequence mHeaderHintNormal;
	/**
	 * True from a released pull until stopRefresh. While it is true, the header ignores drags and
	 * load more is refused.
	 */
	private boolean mRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * mEnablePullLoad gates loading at all. mFooterHidden keeps the footer hidden until a refresh,
	 * mPullLoading blocks a second load until stopLoadMore, and mIsFooterReady makes setAdapter
	 * add the footer only once.
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterHidden = false;
	private boolean mIsFooterReady = false;

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header's root is the part pulled out; its height starts at 0. ListView measures a
		// row of height 0 at its full height, so the root sits in a wrapper that follows it.
		LinearLayout headerWrapper = new LinearLayout(context);
		mHeaderView = inflater.inflate(R.layout.pagination_listview_header, headerWrapper, false);
		headerWrapper.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.pagination_header_content);
		if (mHeaderContent == null) {
			mHeaderContent = mHeaderView;
		}
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.pagination_header_hint_textview);
		mHeaderArrow = mHeaderView.findViewById(R.id.pagination_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.pagination_header_progressbar);
		// The layout's own hint text is saved so setHeaderState can put it back after showing the
		// loading text.
		mHeaderHintNormal = mHeaderHint != null ? mHeaderHint.getText() : null;
		setHeaderState(false);
		// Not selectable, so taps on the header row are not item clicks.
		addHeaderView(headerWrapper, null, false);

		mFooterView = inflater.inflate(R.layout.pagination_listview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.pagination_footer_content);
		if (mFooterContent == null) {
			mFooterContent = mFooterView;
		}
		mFooterProgress = mFooterView.findViewById(R.id.pagination_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.pagination_footer_hint_textview);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterState(false);
		// Load more starts disabled, so the footer stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);

		// Listening to its own scrolling gives onScrollStateChanged the idle event that load more
		// needs. A later setOnScrollListener call would replace this listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setDragListViewListener(DragListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the footer and lets it load more, or hides it.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterHidden = false;
			// Enabling clears any hidden or loading state, so a load already in progress is
			// forgotten and a later stopLoadMore does nothing.
			mPullLoading = false;
			setFooterState(false);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends a refresh: the header goes back in.
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// mRefreshing is cleared first, so setHeaderState shows the arrow and the normal hint
			// instead of the loading text.
			setHeaderState(false);
			setHeaderHeight(0);
		}
	}

	/**
	 * Ends a load more: the footer shows its hint again.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	/**
	 * Hides the footer, e.g. when there is nothing more; a refresh shows it again.
	 */
	public void hideFooter() {
		mFooterHidden = true;
		mFooterContent.setVisibility(View.GONE);
	}

	private int getHeaderContentHeight() {
		int height = mHeaderContent.getHeight();
		// Before the first layout the content has no height yet, so it is measured with no limit
		// to get its natural height.
		if (height <= 0) {
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = mHeaderContent.getMeasuredHeight();
		}
		return height;
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
		if (params.height != height) {
			// Clamped at 0, so an upward drag past fully closed leaves the header closed. For
			// example, a height of 20 plus a move of -35 stores 0.
			params.height = Math.max(0, height);
			mHeaderView.setLayoutParams(params);
		}
	}

	/**
	 * ready: the header is out far enough that releasing refreshes.
	 */
	private void setHeaderState(boolean ready) {
		if (mRefreshing) {
			if (mHeaderArrow != null) {
				mHeaderArrow.setVisibility(View.INVISIBLE);
			}
			if (mHeaderProgress != null) {
				mHeaderProgress.setVisibility(View.VISIBLE);
			}
			if (mHeaderHint != null) {
				mHeaderHint.setText(R.string.pagination_header_hint_loading);
			}
		} else {
			if (mHeaderArrow != null) {
				mHeaderArrow.setVisibility(View.VISIBLE);
				mHeaderArrow.setRotation(ready ? 180 : 0);
			}
			if (mHeaderProgress != null) {
				mHeaderProgress.setVisibility(View.INVISIBLE);
			}
			if (mHeaderHint != null) {
				mHeaderHint.setText(mHeaderHintNormal);
			}
		}
	}

	/**
	 * loading: the progress shows in place of the hint.
	 */
	private void setFooterState(boolean loading) {
		if (mFooterProgress != null) {
			mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		}
		if (mFooterHint != null) {
			mFooterHint.setText(R.string.load_more);
			mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderState(false);
		// The header opens to exactly the content's height, which drops any overshoot from the
		// pull.
		setHeaderHeight(getHeaderContentHeight());
		// A refresh brings back a footer that hideFooter hid, but only while load more is enabled.
		if (mEnablePullLoad && mFooterHidden) {
			mFooterHidden = false;
			mFooterContent.setVisibility(View.VISIBLE);
		}
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Refused unless load more is enabled, the footer is showing, and neither a load nor a
		// refresh is running.
		if (!mEnablePullLoad || mFooterHidden || mPullLoading || mRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterState(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * Watches every touch, also those that start on a row, for the pull at the top.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header reacts only while the first row is in view, and only when it is already
			// partly out or the finger moves down. An upward move shrinks an open header.
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Pulling down at the top uncovers the header as far as the finger moved.
				setHeaderHeight(getHeaderHeight() + (int) deltaY);
				// Example: content 60 high, header at 50, finger moves 15 down. The header becomes
				// 65, which is more than 60, so the arrow turns to show that releasing will
				// refresh.
				setHeaderState(getHeaderHeight() > getHeaderContentHeight());
				setSelection(0);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				// Only a real ACTION_UP past the full content height refreshes; a cancel or a
				// shorter pull closes the header.
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& getHeaderHeight() > getHeaderContentHeight()) {
					startRefresh();
				} else {
					setHeaderState(false);
					setHeaderHeight(0);
				}
			}
			break;

		default:
			break;
		}
		// Every event still goes on to ListView, which handles row touches and its own scrolling.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling to the end of a list longer than the screen loads more; in a shorter list the
		// footer is always in view and a tap on it loads more.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getCount() > 0
				&& getFirstVisiblePosition() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
