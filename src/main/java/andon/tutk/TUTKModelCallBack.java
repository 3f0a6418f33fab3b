package andon.tutk;

import android.os.Message;

/*
 * Callback interface for tutk
 */
public interface TUTKModelCallBack {
	/**
	 * Called on whichever thread produced the result, sometimes a background thread.
	 */
	public abstract void returnMsg(Message msg);
}
