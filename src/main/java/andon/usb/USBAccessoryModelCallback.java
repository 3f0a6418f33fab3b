package andon.usb;

import android.os.Message;

/*
 * Callback interface for the usb accessory
 */
public interface USBAccessoryModelCallback {
	/**
	 * what 501/502 open, 504 detached, 509 data (obj byte[]), 510 read failed, 511 send failed.
	 * Called on the receiver and reader threads.
	 */
	public abstract boolean returnMsg(Message msg);
}
