/*
 * Activity that only removes the window title and sets no content view of its own.
 */
package iBV.add.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class Act_translucent extends Activity  {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
