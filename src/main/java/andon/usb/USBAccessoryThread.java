/*
 * Runs the read loop for an opened accessory and offers a blocking write, reporting received bytes
 * and failures as Messages to the USBAccessoryModelCallback it was given.
 */
package andon.usb;

import andon.common.Log;

import android.os.Message;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class USBAccessoryThread extends Thread {

	private static final String TAG = "USBAccessoryThread ";
	private byte[] buffer;
	/**
	 * Public so that closeAccessory can stop the loop; it is checked only before each read.
	 */
	public boolean canRead = true;// 是否能读取
	private USBAccessoryModelCallback usbAccessoryModelCallback;

	private FileInputStream mInputStream;
	private FileOutputStream mOutputStream;

	public USBAccessoryThread(USBAccessoryModelCallback usbAccessoryModelCallback,
			FileInputStream mInputStream, FileOutputStream mOutputStream) {
		this.usbAccessoryModelCallback = usbAccessoryModelCallback;
		this.mInputStream = mInputStream;
		this.mOutputStream = mOutputStream;
	}

	public boolean send(byte[] data) {
		boolean isComp = false;

		if (mOutputStream == null) {
			Log.d(TAG + "send", "mOutputStream is null");
		} else {
			try {
				// A null array writes nothing yet still counts as sent.
				if (data != null) {
					mOutputStream.write((byte[]) data);
				}
				isComp = true;
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = USBAccessoryModel.USB_SEND_DATA_FAILED;
				usbAccessoryModelCallback.returnMsg(msg);
			}
		}

		return isComp;
	}

	public void run() {
		int ret = 0;
		
		// The loop ends when read returns -1 at end of stream, when canRead turns false, or on an
		// IOException.
		while (ret >= 0 && canRead ) {
			try {
				buffer = new byte[16384];
				ret = mInputStream.read(buffer);
				if (ret > 0) {
					Log.d(TAG, "receive a message");
					// Each message gets its own array of exactly ret bytes; for example, a 12-byte
					// read yields a 12-element copy. The 16384-byte buffer can then be dropped
					// while receivers still hold the data.
					byte[] reciveB = new byte[ret];
					System.arraycopy(buffer, 0, reciveB, 0, ret);
					Message msg = new Message();
					msg.what = USBAccessoryModel.USB_RECEIVE_DATA;
					msg.obj = reciveB;
					usbAccessoryModelCallback.returnMsg(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage().toString());
				// A read failure is reported once as USB_RECEIVE_DATA_FAILED and ends the thread.
				Message msg = new Message();
				msg.what = USBAccessoryModel.USB_RECEIVE_DATA_FAILED;
				usbAccessoryModelCallback.returnMsg(msg);
				break;
			}
			buffer = null;
		}

		super.run();
	}
}
