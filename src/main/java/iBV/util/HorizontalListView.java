/*
 * Shows an adapter's items in one row that scrolls sideways. fillItems builds every item at once,
 * without recycling views, whenever the adapter is set or its data changes. onMeasure and onLayout
 * size the children and place them from mScrollX. A drag seen by the GestureDetector moves them
 * through scrollRow, and clickItemAt maps a tap to a child. dispatchTouchEvent decides whether the
 * children or the row get each touch.
 */
package iBV.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row. Every item of the adapter is a child, placed left to right at its
 * measured width and the list's height; a horizontal drag scrolls the row and a tap on an item
 * calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	/** How far the row is scrolled to the left, in pixels. */
	private int mScrollX = 0;

	/** Total width of all items, as last laid out. */
	private int mContentWidth = 0;

	private GestureDetector mGesture;

	/** True once the current gesture has become a drag of the row. */
	private boolean mScrolling = false;

	/**
	 * Any data change rebuilds all children. The scroll position is kept and clamped at the next
	 * layout.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down is needed for the detector to report scrolls and taps for the
				// rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mScrolling = true;
				// distanceX is the previous x minus the current one, so dragging left increases
				// mScrollX and brings later items into view.
				scrollRow((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Tap coordinates are in this view's space, which matches the children's bounds
				// after any scrolling.
				clickItemAt((int) e.getX(), (int) e.getY());
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts at the first item.
		mScrollX = 0;
		fillItems();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Makes one child per adapter item.
	 */
	private void fillItems() {
		// The InLayout variants add and remove children without a layout request each time; the
		// single requestLayout below covers them all.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Items without their own params get their natural width and the row's height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int childHeightSpec;
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			// Items may be at most the row's inner height; with an unspecified height they choose
			// freely.
			childHeightSpec = MeasureSpec.makeMeasureSpec(
					Math.max(0, heightSize - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
		}
		// An unspecified width lets each item take its natural width, since the row itself
		// scrolls.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxChildHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}

		int height;
		// Otherwise the row is as tall as its tallest item plus padding, capped by an AT_MOST
		// limit. Example: items 80 and 120 px high with 10 px padding above and below give 140.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = maxChildHeight + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		int contentWidth = 0;
		for (int i = 0; i < count; i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		mContentWidth = contentWidth;
		// Clamped again here because the content or the view may have grown narrower since the
		// last scroll.
		mScrollX = clampScroll(mScrollX, right - left);

		int x = getPaddingLeft() - mScrollX;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Items are centred vertically in the row.
			int childTop = getPaddingTop() + Math.max(0, (innerHeight - childHeight) / 2);
			// Example: an inner height of 100 and an item 60 high put the item 20 px below the top
			// padding; a taller item starts right at the padding.
			child.layout(x, childTop, x + childWidth, childTop + childHeight);
			x += childWidth;
		}
	}

	private int clampScroll(int scrollX, int viewWidth) {
		// Example: 900 px of items, no padding and a 600 px view give a maximum of 300, so 350
		// becomes 300 and -20 becomes 0. Content narrower than the view gives 0, and the row can't
		// scroll.
		int maxScroll = Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - viewWidth);
		return Math.max(0, Math.min(scrollX, maxScroll));
	}

	private void scrollRow(int distanceX) {
		int newScrollX = clampScroll(mScrollX + distanceX, getWidth());
		if (newScrollX != mScrollX) {
			// Children are shifted in place rather than laid out again. The offset is negative
			// when the scroll goes further into the row.
			int offset = mScrollX - newScrollX;
			mScrollX = newScrollX;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				getChildAt(i).offsetLeftAndRight(offset);
			}
			invalidate();
		}
	}

	private void clickItemAt(int x, int y) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Right and bottom edges are excluded, so a point on the border between two items hits
			// the later one.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// The child index equals the adapter position, because fillItems adds one child
				// per item in order.
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A new gesture lets the children take touches again.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mScrolling = false;
		}
		boolean wasScrolling = mScrolling;
		// Once a drag is under way the children are skipped; until then they see each event as
		// usual.
		boolean handled = wasScrolling || super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		// On the event that turns the gesture into a drag, the children get a cancel, so a pressed
		// item is released and does not fire its own click.
		if (mScrolling && !wasScrolling) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		return handled;
	}
}
