/*
 * Draws a vertical picker that shows its adapter's items in rows around the current one and turns
 * under a finger. Touch events feed doScroll, which adds pixels to scrollingOffset and moves
 * currentItem by whole rows; onDraw places every row from those two values. On release, fling or
 * justify start the Scroller and post MSG_SCROLL to the main-thread handler, and each
 * animationStep feeds the scroller's progress back into doScroll. A finished fling is followed by
 * justify, and a finished justify clears the offset and tells the listeners through
 * finishScrolling.
 */
package iBV.wheelView;

import andon.common.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel. It shows VISIBLE_ITEMS rows of its adapter with the current item in the
 * middle row, drawn over wheel_bg with wheel_val marking the middle. A vertical drag or fling turns
 * it; when it comes to rest on an item the scrolling listeners are told it finished.
 * <p>
 * Each row is getHeight() / VISIBLE_ITEMS pixels high once laid out. Dragging up by one row moves
 * to the next item.
 */
public class WheelView extends View {

	/** Rows shown at once; the middle one is the current item. */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size of the items, in sp. */
	private static final int TEXT_SIZE = 24;

	/** Space above and below an item's text, in dp. */
	private static final int ITEM_PADDING = 6;

	/** Space between the value and the label, and at both sides, in dp. */
	private static final int LABEL_SPACE = 8;

	private static final int ITEMS_TEXT_COLOR = 0xFF666666;
	private static final int VALUE_TEXT_COLOR = 0xFF000000;

	/** Duration of the move that brings the wheel to rest on an item, in ms. */
	private static final int JUSTIFY_DURATION = 200;

	/** Delay between two animation steps, in ms. */
	private static final int ANIMATION_STEP = 10;

	private static final int MSG_SCROLL = 0;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private String label;
	private boolean isCyclic = false;

	private TextPaint itemsPaint;
	private TextPaint valuePaint;
	private Drawable bgDrawable;
	private Drawable centerDrawable;

	/** How far the items are drawn below their resting place, in pixels. */
	private int scrollingOffset = 0;

	/** True from the start of a turn until the wheel rests on an item again. */
	private boolean isScrollingPerformed = false;

	/** True while the finger moves the wheel. */
	private boolean isDragging = false;
	private float downY;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private Scroller scroller;
	private int lastScrollY;
	/** True while the scroller runs the final move onto an item rather than a fling. */
	private boolean isJustifying = false;

	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	/**
	 * Each message runs one step, and that step posts the next while the scroller still moves, so
	 * only one chain of steps may be pending at a time.
	 */
	private Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			animationStep();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all constructors. Sizes come from the display metrics, so TEXT_SIZE follows the
	 * user's font scale, and the fling limits are the platform's scaled touch values.
	 */
	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(textSize);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setFakeBoldText(true);

		bgDrawable = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
	}

	/**
	 * Sets the items. The current index is kept as it is; callers set it again when the new
	 * adapter is shorter.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// An old offset would be measured in rows of the previous items. Layout is asked again
		// because the measured width depends on the widest item.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the text drawn right of the current value.
	 */
	public void setLabel(String newLabel) {
		// While no label is set, any call lays out again, even one with null. A label widens the
		// measured width by its own width plus LABEL_SPACE.
		if (label == null || !label.equals(newLabel)) {
			label = newLabel;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * A cyclic wheel goes round from the last item to the first.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item at index without telling the listeners. An index outside the adapter is
	 * ignored unless the wheel is cyclic, where it wraps round.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Wraps both ways: with 12 items, -1 becomes 11 and 25 becomes 1.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		// Selecting the current item again keeps a partial scroll as it is.
		if (index != currentItem) {
			scrollingOffset = 0;
			currentItem = index;
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	/**
	 * Height of one row: the laid out height shared by the visible rows, or the text height plus
	 * padding before the first layout.
	 */
	private int getItemHeight() {
		if (getHeight() > 0) {
			// E.g. a 300 px high view gives 60 px rows. The floor of 1 keeps doScroll from
			// dividing by zero when the view is under 5 px high.
			return Math.max(1, getHeight() / VISIBLE_ITEMS);
		}
		return getTextItemHeight();
	}

	private int getTextItemHeight() {
		Paint.FontMetricsInt fm = valuePaint.getFontMetricsInt();
		int padding = (int) dp(ITEM_PADDING);
		return Math.max(1, fm.bottom - fm.top + 2 * padding);
	}

	private float dp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private float getMaxItemWidth() {
		float width = 0;
		if (adapter != null) {
			int count = adapter.getItemsCount();
			for (int i = 0; i < count; i++) {
				String text = adapter.getItem(i);
				if (text != null) {
					// Measured with the value paint, which is bold, so each item still fits when
					// it is the current one.
					width = Math.max(width, valuePaint.measureText(text));
				}
			}
		}
		return width;
	}

	private float getLabelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		return dp(LABEL_SPACE) + valuePaint.measureText(label);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// Widest item, label with its gap, and LABEL_SPACE at both sides; e.g. at density 1,
			// items of 80 px and a label of 40 px give 80 + 48 + 16 = 144 px.
			width = (int) Math.ceil(getMaxItemWidth() + getLabelWidth() + 2 * dp(LABEL_SPACE));
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = getTextItemHeight() * VISIBLE_ITEMS;
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();

		if (bgDrawable != null) {
			bgDrawable.setBounds(0, 0, width, height);
			bgDrawable.draw(canvas);
		}

		if (adapter != null && adapter.getItemsCount() > 0) {
			float labelWidth = getLabelWidth();
			float textAreaWidth = width - labelWidth;
			Paint.FontMetrics fm = valuePaint.getFontMetrics();
			// Baseline offset that centres the text on a row's middle line.
			float baseline = -(fm.ascent + fm.descent) / 2;
			int centerY = height / 2;
			// Three rows each side: two fall within the five visible, and the third is drawn so a
			// row sliding in during a scroll is already there at the edge.
			int rows = VISIBLE_ITEMS / 2 + 1;
			for (int i = -rows; i <= rows; i++) {
				String text = getItemText(currentItem + i);
				if (text == null) {
					continue;
				}
				TextPaint paint = (i == 0) ? valuePaint : itemsPaint;
				// Centred in the width left of the label, so values and label do not overlap.
				float x = (textAreaWidth - paint.measureText(text)) / 2;
				// E.g. height 300, rows of 60 and offset 20: the row above the current one (i =
				// -1) has its middle at 150 - 60 + 20 = 110.
				float y = centerY + i * itemHeight + scrollingOffset + baseline;
				canvas.drawText(text, x, y, paint);
			}
			if (labelWidth > 0) {
				canvas.drawText(label, textAreaWidth, centerY + baseline, valuePaint);
			}
		}

		if (centerDrawable != null) {
			centerDrawable.setBounds(0, height / 2 - itemHeight / 2, width, height / 2 + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
	}

	/**
	 * The text of the item at index, wrapping round on a cyclic wheel; null when there is none.
	 */
	private String getItemText(int index) {
		if (adapter == null) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are still consumed, so a disabled wheel does not pass touches on to views below
		// it.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a running fling or settle; the wheel settles again on release.
			stopAnimation();
			downY = event.getY();
			lastTouchY = downY;
			isDragging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the gesture over once the finger moves.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				// The whole way from the touch point counts, the slop included.
				isDragging = true;
				startScrolling();
			}
			if (isDragging) {
				// Only whole pixels are scrolled and lastTouchY moves by just those, so the
				// fraction carries over: going from 100 to 103.7 scrolls 3 and leaves lastTouchY
				// at 103.
				int delta = (int) (y - lastTouchY);
				lastTouchY += delta;
				doScroll(delta);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				isDragging = false;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocityY = velocityTracker.getYVelocity();
				// A cancelled gesture never flings; it only settles.
				if (event.getAction() == MotionEvent.ACTION_UP && !Float.isNaN(velocityY)
						&& !Float.isInfinite(velocityY) && Math.abs(velocityY) > minFlingVelocity) {
					fling((int) velocityY);
				} else {
					justify();
				}
			} else if (isScrollingPerformed) {
				// Reached when a touch stopped an animation without dragging; isScrollingPerformed
				// is still set from that turn.
				justify();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Moves the items down by delta pixels (up when negative) and changes the current item for
	 * every whole row passed. A non-cyclic wheel stops half a row past its first or last item.
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int itemsCount = adapter.getItemsCount();
		scrollingOffset += delta;

		// Integer division truncates toward zero, so only whole rows move the item. E.g. rows of
		// 60, item 5, offset 130: count 2, pos 3, offset left 10. A positive offset, from dragging
		// down, goes to earlier items.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		if (isCyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else {
			if (pos < 0) {
				// Only the rows actually passed are taken off the offset; the rest is left for the
				// clamp below.
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				// E.g. 10 items, item 8, count -3: pos 11 is cut to 9 and count to -1.
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			}
		}
		scrollingOffset -= count * itemHeight;
		currentItem = pos;

		if (!isCyclic) {
			// Half a row, e.g. 30 px for rows of 60, past which the first or last item cannot be
			// pulled.
			int limit = itemHeight / 2;
			boolean atEdge = false;
			if (currentItem == 0 && scrollingOffset > limit) {
				scrollingOffset = limit;
				atEdge = true;
			}
			if (currentItem == itemsCount - 1 && scrollingOffset < -limit) {
				scrollingOffset = -limit;
				atEdge = true;
			}
			if (atEdge && !isJustifying) {
				// A fling stops at the end of a non-cyclic wheel.
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	private void fling(int velocityY) {
		lastScrollY = 0;
		isJustifying = false;
		// Starts at 0 with bounds near the int range, so only velocity and deceleration end the
		// fling; animationStep turns each change of currY into a doScroll call, and doScroll stops
		// it at a non-cyclic end.
		scroller.fling(0, 0, 0, velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
		animationHandler.removeMessages(MSG_SCROLL);
		animationHandler.sendEmptyMessageDelayed(MSG_SCROLL, ANIMATION_STEP);
	}

	/**
	 * Moves the wheel onto the nearest item, then tells the listeners it has finished.
	 */
	private void justify() {
		if (adapter == null) {
			finishScrolling();
			return;
		}
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		// By default the wheel goes back to the current item. Past half a row it goes on to the
		// neighbour, unless that lies beyond the end of a non-cyclic wheel. E.g. rows of 60,
		// offset 40: distance 20, and doScroll turns the final offset of 60 into the earlier item
		// with offset 0; offset -40 gives -20.
		int distance = -offset;
		if (Math.abs(offset) > itemHeight / 2) {
			if (offset > 0 && (isCyclic || currentItem > 0)) {
				distance = itemHeight - offset;
			} else if (offset < 0 && (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
				distance = -itemHeight - offset;
			}
		}
		// Already resting on an item, so the listeners are told at once.
		if (distance == 0) {
			scrollingOffset = 0;
			invalidate();
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		// Marks this scroller run as the settle, so animationStep ends the turn after it and
		// doScroll does not cut it short at an edge.
		isJustifying = true;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		animationHandler.removeMessages(MSG_SCROLL);
		animationHandler.sendEmptyMessageDelayed(MSG_SCROLL, ANIMATION_STEP);
	}

	private void animationStep() {
		scroller.computeScrollOffset();
		int currY = scroller.getCurrY();
		// Scroller positions count from 0; the difference from the last step is what doScroll
		// needs.
		int delta = currY - lastScrollY;
		lastScrollY = currY;
		if (delta != 0) {
			doScroll(delta);
		}
		if (scroller.isFinished()) {
			if (isJustifying) {
				isJustifying = false;
				// Any remainder is dropped so the current item is drawn exactly in the middle.
				scrollingOffset = 0;
				invalidate();
				finishScrolling();
			} else {
				// A fling that ended, on its own or at an edge, is followed by the settle.
				justify();
			}
		} else {
			animationHandler.sendEmptyMessageDelayed(MSG_SCROLL, ANIMATION_STEP);
		}
	}

	/**
	 * Leaves scrollingOffset and isScrollingPerformed as they are; the next release settles from
	 * there.
	 */
	private void stopAnimation() {
		animationHandler.removeMessages(MSG_SCROLL);
		scroller.forceFinished(true);
		isJustifying = false;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			// Iterates a copy so a listener may add or remove listeners from its callback.
			for (OnWheelScrollListener listener : new LinkedList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
