package andon.tcp;

import android.os.Message;

/*
 * Callback interface for tcp
 */
public interface TCPModelCallBack {
	/**
	 * what 104 connected, 105 connect failed, 109 with the bytes read in obj (byte[]).
	 * Called on the socket threads. The result is not used by the callers.
	 */
	public abstract boolean returnMsg(Message msg);
}
