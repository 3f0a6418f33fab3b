package andon.udp;

import android.os.Message;

/*
 * Callback interface for udp
 */
public interface UDPModelCallBack {
	/**
	 * Called on the UDP receive thread, once for each received datagram.
	 */
	public abstract void returnMsg(Message msg);
}
