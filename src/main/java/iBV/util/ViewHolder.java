/*
 * Looks up a child view of a list row by id and remembers it in a SparseArray kept as the row's
 * tag, so later calls on a recycled row read the array instead of searching the view tree.
 */
package iBV.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds the views of a list row once and keeps them in a SparseArray stored as the row's tag, so a
 * recycled row is not searched again.
 */
public class ViewHolder {

	private ViewHolder() {
	}

	/**
	 * Returns the view with the given id inside convertView, or null when there is none.
	 * convertView's tag is taken over for the cache.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = null;
		if (convertView.getTag() instanceof SparseArray) {
			viewHolder = (SparseArray<View>) convertView.getTag();
		} else {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		// A missing id is stored as null, so it is looked up again on every call.
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
