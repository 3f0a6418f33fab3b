/*
 * A drawn two-state switch. setImageResource supplies the pictures, onMeasure sizes the view from
 * them, and onDraw picks the background by isSwitchOn and places the thumb at one end.
 * onTouchEvent turns a finger lifted inside the view into performClick. performClick is the only
 * place where the state changes and the listener is told; the two setters change the state
 * silently.
 */
package iBV.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn from three images: the background for on, the background for off, and
 * the thumb, which sits at the right end when on and at the left end when off. A tap toggles it
 * and then tells the OnSwitchListener, so getSwitchState() already holds the new state there.
 * setSwitchState and updateSwitchState change the state without telling the listener.
 */
public class MySlipSwitch extends View {

	/**
	 * Told after the user toggled the switch.
	 */
	public interface OnSwitchListener {
		public void onSwitched(boolean isSwitchOn);
	}

	private Drawable switchOnBg;
	private Drawable switchOffBg;
	private Drawable slipThumb;

	/**
	 * Starts off, so the switch draws the off background with the thumb at the left until changed.
	 */
	private boolean isSwitchOn = false;

	private OnSwitchListener onSwitchListener;

	public MySlipSwitch(Context context) {
		super(context);
		init();
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySlipSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Makes the view a click target, so it keeps receiving the touch events of a gesture.
		setClickable(true);
	}

	/**
	 * Sets the three images, as resource ids of drawables (bitmaps or XML drawables).
	 */
	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		// Until this is called the switch measures to its padding alone and draws nothing.
		// requestLayout then resizes the view to the new images.
		switchOnBg = getResources().getDrawable(switchOnBkg);
		switchOffBg = getResources().getDrawable(switchOffBkg);
		slipThumb = getResources().getDrawable(slipBtn);
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the state without telling the listener.
	 */
	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	/**
	 * Sets the state without telling the listener and redraws the switch.
	 */
	public void updateSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public boolean getSwitchState() {
		return isSwitchOn;
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (switchOnBg != null) {
			// Takes the larger of the two backgrounds, so the size doesn't change with the state;
			// the thumb has no effect on the size.
			width = Math.max(width, switchOnBg.getIntrinsicWidth());
			height = Math.max(height, switchOnBg.getIntrinsicHeight());
		}
		if (switchOffBg != null) {
			width = Math.max(width, switchOffBg.getIntrinsicWidth());
			height = Math.max(height, switchOffBg.getIntrinsicHeight());
		}
		width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		height = Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		// resolveSize lets an exact or at-most size from the parent override the size of the
		// images.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		int width = right - left;
		int height = bottom - top;
		// Padding as wide or tall as the view leaves nothing to draw.
		if (width <= 0 || height <= 0) {
			return;
		}

		Drawable bg = isSwitchOn ? switchOnBg : switchOffBg;
		if (bg != null) {
			// The background is stretched over the whole inner area.
			bg.setBounds(left, top, right, bottom);
			bg.draw(canvas);
		}

		if (slipThumb != null) {
			// The thumb keeps its proportions at the switch's height.
			int thumbWidth = height;
			if (slipThumb.getIntrinsicWidth() > 0 && slipThumb.getIntrinsicHeight() > 0) {
				// Example: a 40x50 thumb on an inner height of 100 gets width 80. A thumb without
				// an intrinsic size is drawn square at the height.
				thumbWidth = slipThumb.getIntrinsicWidth() * height / slipThumb.getIntrinsicHeight();
			}
			// A thumb wider than the switch is squeezed to the switch's full width.
			thumbWidth = Math.min(thumbWidth, width);
			int thumbLeft = isSwitchOn ? right - thumbWidth : left;
			slipThumb.setBounds(thumbLeft, top, thumbLeft + thumbWidth, bottom);
			slipThumb.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled switch returns false, so touches pass to the views beneath and the state
			// never changes.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			float x = event.getX();
			float y = event.getY();
			// Lifting the finger outside the bounds drops the tap.
			if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		default:
			break;
		}
		// Consuming every event, the down included, is what brings the later up here.
		return true;
	}

	/**
	 * A tap: toggles the state, redraws, then tells the listener.
	 */
	@Override
	public boolean performClick() {
		// The base call runs any OnClickListener before the state flips, so such a listener still
		// sees the old state.
		super.performClick();
		isSwitchOn = !isSwitchOn;
		invalidate();
		// Called after the redraw has been requested, with the new state.
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return true;
	}
}
