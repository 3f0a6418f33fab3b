/*
 * Keeps the Context given to its constructor alongside a tag, a counter set to 1 and a constant
 * count of 3.
 */
package iBV.camera.model;

import android.content.Context;

public class Act_3_1_SynopsisModel {
	final String TAG = "Act_3_1_SynopsisModel ";
	int i = 1;
	final int requestCount = 3;
	
	Context context;

	public Act_3_1_SynopsisModel(Context context) {
		super();
		this.context = context;
	}
	
	

}
