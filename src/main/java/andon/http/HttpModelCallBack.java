package andon.http;

import android.os.Message;

/*
 * Callback interface for http
 */
public interface HttpModelCallBack {
	/**
	 * what 101 with the body String in obj, or 102 on failure; arg1 is the request's httpID.
	 */
	public abstract void returnMsg(Message msg);
}
