/*
 * Keeps one lazily created shared instance that wraps a USBAccessoryModel for the camera models
 * listed below, and routes each callback Message to one of three Handlers. Create results go to
 * conHandler, detach goes to unPlugUSbHandler, and received data and send or receive failures go
 * to msghandler. Callers call createUsbAccessoryModle, registerUsbAccessoryBroadcast,
 * searchUSBAccessory and then connectUsbAccessory. Each wrapper does nothing while the model is
 * absent, and it catches and prints any exception. isConnectCamera gates sending: it turns true on
 * USB_CREATE_SUCCESS and false on detach.
 */
package andon.usb;

import andon.common.Log;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class USBConnectCamera {
	
	private final String TAG = "USBConnectCamera  ";
	
	private static USBConnectCamera usbConnectCamera = null;
	private Handler unPlugUSbHandler;
	private boolean isConnectCamera = false;
	private Handler msghandler;
	/**
	 * Set from the model name of the found or opened accessory; it is static, so other code can
	 * read it without the instance.
	 */
	public static String currentCameraModel = "";
	public static String M2 = "M2";
	public static String M3S = "M3S";
	public static String ISC3 = "iSC3";
	private String[] models = {M2, M3S, ISC3,};
	public static boolean isCameraFound = false;
	
	private Context mcontext;
	private Handler conHandler;
	private USBAccessoryModel usbAccessoryModel;
	
	/**
	 * Runs on whichever thread raises the event, which for received data and read failures is the
	 * reader thread. Handler.sendMessage hands each Message over to its handler's own thread. The
	 * same Message object is forwarded, and a case whose handler is not set drops it.
	 */
	private USBAccessoryModelCallback usbAccessoryModelCallback = new USBAccessoryModelCallback() {
		
		@Override
		public boolean returnMsg(Message msg) {
			Log.d("TAG", "msg.what===============>>" + msg.what);
			switch (msg.what) {
			case USBAccessoryModel.USB_CREATE_SUCCESS:
				isConnectCamera = true;
				currentCameraModel = USBAccessoryModel.currentAccessory.getModel();
				if(conHandler != null) {
					conHandler.sendMessage(msg);
				}
				break;
			case USBAccessoryModel.USB_CREATE_FAILED:
				currentCameraModel = USBAccessoryModel.currentAccessory.getModel();
				if(conHandler != null) {
					conHandler.sendMessage(msg);
				}
				break;
			case USBAccessoryModel.USB_ACCESSORY_DETACHED:
				Log.d("USBConnectCamera  ", "收到拔出消息");
				// Detach clears both flags, so sendData returns false until another
				// USB_CREATE_SUCCESS arrives.
				isConnectCamera = false;
				isCameraFound = false;
				if(unPlugUSbHandler != null) {
					Log.d("USBConnectCamera  ", "unPlugUSbHandler 不为空，向其发送消息了");
					unPlugUSbHandler.sendMessage(msg); 
				}
				Log.d("USBConnectCamera  ", "USB_ACCESSORY_DETACHED#####");
				break;
			case USBAccessoryModel.USB_RECEIVE_DATA:
				Log.d("USBConnectCamera  ", " USB_RECEIVE_DATA####");
				if(msghandler != null) {
					msghandler.sendMessage(msg);
				}
				break;
			case USBAccessoryModel.USB_RECEIVE_DATA_FAILED:
				if(msghandler != null) {
					msghandler.sendMessage(msg);
				}
				break;
			case USBAccessoryModel.USB_SEND_DATA_FAILED:
				if(msghandler != null) {
					msghandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * 获取实例
	 * @return
	 */
	public static USBConnectCamera getUsbConnectCameraInstance() {
		// Created on the first call; every later call returns the same object, with its handlers
		// and state.
		if(usbConnectCamera == null) {
			usbConnectCamera = new USBConnectCamera();
		}
		
		return usbConnectCamera;
	}

	// 创建usb数据线路
	public void createUsbAccessoryModle(Context context) {
		this.mcontext = context;
		// Must run before the other methods here; until then every wrapper skips its work and
		// sendData returns false.
		this.usbAccessoryModel = new USBAccessoryModel(
				usbAccessoryModelCallback,
				context);
	}

	// 启动usb连接
	public void connectUsbAccessory(Handler handler) {
		// The handler is kept for the create result, which may arrive later from the permission
		// broadcast rather than during this call.
		this.conHandler = handler;
		try {
			if(usbAccessoryModel != null) {
				usbAccessoryModel.connectAccessory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 关闭usb 连接
	public void closedUsbAccessory() {
		try {
			if(usbAccessoryModel != null) {
				usbAccessoryModel.closeAccessory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注册usb 广播
	public void registerUsbAccessoryBroadcast() {
		try {
			if(usbAccessoryModel != null) {
				usbAccessoryModel.registerUsbAccessoryBroadcast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取消注册usb 广播
	public void unRegisterUsbAccessoryBroadcast() {
		try {
			if(usbAccessoryModel != null) {
				usbAccessoryModel.unRegisterUsbAccessoryBroadcast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean sendData(byte[] data) {
		boolean suc = false;
		try {
			// Returns false without reporting anything while not connected; the model reports
			// USB_SEND_DATA_FAILED only when its thread is gone.
			if(usbAccessoryModel != null && isConnectCamera) {
				suc = usbAccessoryModel.sendData(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return suc;
	}

	public boolean sendData(byte[] data, Handler handler) {
		boolean suc = false;
		// This handler also becomes the target for received data and for read and send failures.
		this.msghandler = handler;
		try {
			if(usbAccessoryModel != null && isConnectCamera) {
				suc = usbAccessoryModel.sendData(data);
			}
		} catch (Exception e) {
			Log.e(TAG, "sendData error:" + e.getMessage());
			e.printStackTrace();
		}

		return suc;
	}

	public boolean searchUSBAccessory() {
		boolean isFoundUsb = false;
		try {
			if(usbAccessoryModel != null) {
				// Matches the first attached accessory against M2, M3S and iSC3, ignoring case. On
				// a match the static fields are set for other code to read.
				isFoundUsb = usbAccessoryModel.searchAccessory(null, models, null, null);
				if(isFoundUsb) {
					isCameraFound = true;
					currentCameraModel = USBAccessoryModel.currentAccessory.getModel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isFoundUsb;
	}
	
	/**
	 * 设置USB拔出监听事件
	 * @param handler
	 */
	public void registerUnPlugUsb(Handler handler) {
		Log.d(TAG + "registerUnPlugUsb", "=开始监听USB拔出事件===========begin============");
		unPlugUSbHandler = handler;
	}
	
	public void unRegisterUnPlugUsb() {
		Log.d(TAG + "unRegisterUnPlugUsb", "=取消USB拔出事件的监听===========begin============");
		unPlugUSbHandler = null;
	}
	
	/** As unRegisterUnPlugUsb(), but only while handler is the one listening, so a newer screen's stays. */
	public void unRegisterUnPlugUsb(Handler handler) {
		// Compared by reference, so a handler registered later by another caller is not removed.
		if(unPlugUSbHandler == handler) {
			unPlugUSbHandler = null;
		}
	}
}
