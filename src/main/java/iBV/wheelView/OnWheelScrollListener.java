/*
 * Callbacks a WheelView makes once when a turn begins and once when it settles.
 */
package iBV.wheelView;

/**
 * Told when the user starts turning a wheel and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {

	public void onScrollingStarted(WheelView wheel);

	public void onScrollingFinished(WheelView wheel);
}
