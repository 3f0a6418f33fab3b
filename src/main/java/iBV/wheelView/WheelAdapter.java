package iBV.wheelView;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {

	/**
	 * @return the number of items
	 */
	public int getItemsCount();

	/**
	 * @return the text of the item at index, or null when there is none
	 */
	public String getItem(int index);

	/**
	 * @return the length of the longest item, used for the wheel's width; -1 when unknown
	 */
	public int getMaximumLength();
}
