/*
 * Serves array entries as wheel items, counting afresh on every call up to the first null.
 */
package iBV.wheelView;

/**
 * The strings of an array. Only the items before the first null slot count, so a partly filled
 * array shows just its filled start.
 */
public class StringWheelAdapter implements WheelAdapter {

	private String[] items;

	public StringWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		int count = 0;
		if (items != null) {
			// E.g. {"a", "bb", null, "ccc"} counts 2, so "ccc" is never shown or measured.
			while (count < items.length && items[count] != null) {
				count++;
			}
		}
		return count;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int maxLength = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			// Counts characters, so {"a", "bb"} gives 2.
			maxLength = Math.max(maxLength, items[i].length());
		}
		return maxLength;
	}
}
