/*
 * Makes a ListView report the full height of all its rows, so a parent can lay it out like an
 * ordinary view; the three constructors only pass through to ListView.
 */
package iBV.camera.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The sidebar's camera list. It is as tall as all its rows, so the list does not scroll on its own
 * and the sidebar around it decides the space.
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST size lets ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Only the height is widened, and the width spec passes through unchanged. The shift above
		// keeps the size within the 30 bits a MeasureSpec leaves beside its mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
