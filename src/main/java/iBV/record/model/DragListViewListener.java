/*
 * Declares two no-argument callbacks, onRefresh and onLoadMore, for a list's listener to
 * implement.
 */
package iBV.record.model;

public interface DragListViewListener {

	public void onRefresh();

	public void onLoadMore();
}
