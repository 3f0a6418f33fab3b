/*
 * A two-layer container: the sidebar sits underneath and the host on top, and opening moves the
 * host with translationX instead of laying it out anew. animateToggle flips isOpen and starts the
 * slide. onMeasure and onLayout size both layers through getMenuWidth and, outside a slide,
 * reapply the host's offset, so a relayout keeps the open or closed position. setMenuVisible hides
 * every child but the host whenever the menu ends up closed.
 */
package iBV.util;

import andon.common.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The sliding side menu. It holds the sidebar and the host, the child with id menu_top (or, when
 * none has that id, the last of two or more children). The host fills the whole area and covers
 * the sidebar. animateToggle() slides the host to the right until only hostOffset pixels of it
 * are left showing at the right edge, uncovering the sidebar, which is laid out at the left in the
 * rest of the width; the next call slides the host back. The sidebar is invisible while the menu
 * is closed, so taps on the host never reach it.
 */
public class FlyInMenu extends ViewGroup {

	/** Duration of the slide, in ms. */
	private static final int ANIMATION_DURATION = 250;

	/** How much of the host stays in view at the right edge when open. */
	private int hostOffset;

	/**
	 * Flipped at the start of animateToggle, before the slide ends, so it tells where the host is
	 * heading.
	 */
	private boolean isOpen = false;

	/** True while the host slides; layout then leaves its position to the animation. */
	private boolean isAnimating = false;

	public FlyInMenu(Context context) {
		super(context);
	}

	public FlyInMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlyInMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// hostOffset stays 0 when the attribute is missing, which makes getMenuWidth use the full
		// width.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlyInMenu, defStyle, 0);
		hostOffset = a.getDimensionPixelSize(R.styleable.FlyInMenu_hostOffset, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Applies the closed state once the children exist, so the sidebar is hidden from the
		// start.
		setMenuVisible(isOpen);
	}

	/**
	 * Opens the menu when closed and closes it when open, sliding the host.
	 */
	public void animateToggle() {
		isOpen = !isOpen;
		final View host = getHost();
		if (isOpen) {
			// The sidebar is shown before an opening slide, so it is uncovered as the host moves.
			// On closing it is hidden only in the end action, so it stays visible until it is
			// covered.
			setMenuVisible(true);
		}
		// Without a host there is nothing to slide, so visibility is set at once.
		if (host == null) {
			if (!isOpen) {
				setMenuVisible(false);
			}
			return;
		}
		float target = isOpen ? getMenuWidth(getWidth()) : 0;
		isAnimating = true;
		// Stops a slide that is still running, so a quick second toggle starts from where the host
		// is now.
		host.animate().cancel();
		host.animate().translationX(target).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				isAnimating = false;
				if (!isOpen) {
					setMenuVisible(false);
				}
			}
		});
	}

	/**
	 * The host view, or null when it has been removed.
	 */
	private View getHost() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// A child with this id wins over position, wherever it sits.
			if (child.getId() == R.id.menu_top) {
				return child;
			}
		}
		// Without the id, a lone child counts as the sidebar, not the host, and getHost returns
		// null.
		if (count > 1) {
			return getChildAt(count - 1);
		}
		return null;
	}

	private void setMenuVisible(boolean visible) {
		View host = getHost();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// With a null host the comparison never matches, so every child is shown or hidden.
			if (child != host) {
				child.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * The sidebar's width, which is also how far the host slides when open.
	 */
	private int getMenuWidth(int width) {
		// Example: width 720 and hostOffset 120 give 600. An offset of 0, or of 720 or more, gives
		// the full 720, so the host slides fully out of view.
		if (hostOffset > 0 && hostOffset < width) {
			return width - hostOffset;
		}
		return width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		View host = getHost();
		// Every child gets exactly this container's height; the host gets the full width and the
		// other children the sidebar width.
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int hostWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int menuWidthSpec = MeasureSpec.makeMeasureSpec(getMenuWidth(width), MeasureSpec.EXACTLY);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(child == host ? hostWidthSpec : menuWidthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View host = getHost();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child == host) {
				child.layout(0, 0, width, height);
				// During a slide, translationX is left to the animator; otherwise the host is put
				// back at its open or closed offset.
				if (!isAnimating) {
					child.setTranslationX(isOpen ? getMenuWidth(width) : 0);
				}
			} else {
				// All children other than the host are stacked at the left, at the sidebar width.
				child.layout(0, 0, getMenuWidth(width), height);
			}
		}
	}
}
