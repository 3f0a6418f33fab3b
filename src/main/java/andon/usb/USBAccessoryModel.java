/*
 * Finds a USB accessory whose model is in a given list, gets the user's permission for it, opens
 * it and runs a USBAccessoryThread that reads and writes its file descriptor. Each outcome goes to
 * a USBAccessoryModelCallback as a Message whose what is one of the codes below. The calls must
 * come in order: registerUsbAccessoryBroadcast builds the permission PendingIntent and listens for
 * permission and detach broadcasts, searchAccessory fetches the UsbManager and sets the shared
 * currentAccessory, and only then can connectAccessory request permission or open the accessory.
 * The broadcast receiver completes the permission round trip and, on detach, reports it and closes
 * the streams.
 */
package andon.usb;

import andon.common.C;
import andon.common.Log;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class USBAccessoryModel {

	private static final String TAG = "USBAccessoryModel ";
	private USBAccessoryThread usbAccessoryThread;

	// begin 协议相关
	public final static int USB_SEND_DATA_FAILED = 511;// USB 发送数据包失败
	public final static int USB_RECEIVE_DATA_FAILED = 510;// USB 接收数据包失败
	public final static int USB_RECEIVE_DATA = 509;// USB 接收数据包
	public final static int USB_DEVICE_PERMISSION_ANSWER = 508;// USB设备权限应答
	public final static int USB_MDESCRIPTOR = 600;// 空的msg标签，主要用于通用代码的匹配
	public final static int USB_ACCESSORY_ATTACHED = 503;// USB 已经连接
	public final static int USB_ACCESSORY_DETACHED = 504;// USB 已经断开连接
	public final static int USB_CREATE_SUCCESS = 501;// USB 创建成功
	public final static int USB_CREATE_FAILED = 502;// USB 创建失败
	/**
	 * Static, so every instance shares it. Only searchAccessory sets it, when a model matches. The
	 * connect and permission paths read it, and so does USBConnectCamera.
	 */
	public static UsbAccessory currentAccessory = null;// 当前USB 主体

	private static final String ACTION_USB_PERMISSION = "com.android.accessorychat.action.USB_PERMISSION";

	private static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_ACCESSORY_DETACHED";
	
	private UsbManager mUsbManager;

	private PendingIntent mPermissionIntent;

	/**
	 * True from the moment a permission request is sent until its answer arrives. It keeps
	 * connectAccessory from sending a second request, and it makes the receiver ignore permission
	 * broadcasts that it did not ask for.
	 */
	private boolean mPermissionRequestPending;
	private ParcelFileDescriptor mFileDescriptor;
	private FileInputStream mInputStream;
	private FileOutputStream mOutputStream;

	private Context mcontext;

	/**
	 * Inside this anonymous class, this is the receiver itself, so the synchronized block below
	 * locks the same object that connectAccessory locks around its request.
	 */
	private final BroadcastReceiver mUsbReceicer = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				Log.d(TAG + "mUsbReceicer", "intent.getAction==>>" + action);
				if (ACTION_USB_PERMISSION.equals(action)) {
					Log.d(TAG + "mUsbCommunicationPermission", "==begin==,mPermissionRequestPending=>>" + mPermissionRequestPending);
					if (mPermissionRequestPending) {
						// The flag is cleared before anything else, so that the retry through
						// connectAccessory below can send a fresh request.
						mPermissionRequestPending = false;
						synchronized (this) {
							boolean isAllow = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
							Log.d(TAG + "mUsbReceicer", "isAllow==>>" + isAllow);
							if (isAllow) {
								// Even a granted answer is checked again with hasPermission; if
								// the manager does not confirm it, connectAccessory starts the
								// request over.
								if (mUsbManager.hasPermission(currentAccessory)) {
									openAccessory(currentAccessory);
								} else {
									connectAccessory();
								}
							}
						}
					}
					Log.d(TAG + "mUsbCommunicationPermission", "==end=========");
				} else if (ACTION_USB_DETACHED.equals(action)) {
					Log.d(TAG + "mUsbDetached", "USB 断开连接");
					// The callback hears of the detach before closeAccessory closes and clears the
					// streams.
					Message msg = new Message();
					msg.what = USB_ACCESSORY_DETACHED;
					usbAccessoryModelCallback.returnMsg(msg);
					closeAccessory();
				}
			} catch (Exception e) {
				Log.d(TAG + "mUsbReceicer", "error");
				Log.d(TAG + "mUsbReceicer", e.getMessage() + "");
				// Any exception while handling a permission answer falls back to a fresh
				// connectAccessory attempt; errors on the detach path are only logged.
				if (ACTION_USB_PERMISSION.equals(action)) {
					connectAccessory();
				}
			}
		}
	};
	// end 协议相关

	private USBAccessoryModelCallback usbAccessoryModelCallback;

	/**
	 * usb连接主体构造函数
	 */
	public USBAccessoryModel(USBAccessoryModelCallback callback, Context context) {
		this.usbAccessoryModelCallback = callback;
		mcontext = context;
	}

	/**
	 * 注册Usb广播
	 */
	public void registerUsbAccessoryBroadcast() {
		Log.d(TAG + "registerUsbAccessoryBroadcast", "========begin=========");
		try {
			IntentFilter filter = new IntentFilter();

			filter.addAction(ACTION_USB_PERMISSION);
			// The PendingIntent is only built here, so connectAccessory can request permission
			// only after this method has run. Its action matches the filter, so the answer comes
			// back to mUsbReceicer.
			mPermissionIntent = PendingIntent.getBroadcast(mcontext, 0, new Intent(
					ACTION_USB_PERMISSION), 0);

			filter.addAction(ACTION_USB_DETACHED);
			mcontext.registerReceiver(mUsbReceicer, filter);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		Log.d(TAG + "registerUsbAccessoryBroadcast", "========end=========");
	}

	/**
	 * 取消接收Usb广播
	 */
	public void unRegisterUsbAccessoryBroadcast() {
		// unregisterReceiver throws if the receiver was never registered, and unlike the register
		// method this one does not catch the exception.
		mcontext.unregisterReceiver(mUsbReceicer);
	}

	/**
	 * 授权访问usb设备
	 */
	public void connectAccessory() {
		Log.d(TAG + "connectAccessory", "==========begin=================");
		// This stays null until searchAccessory finds a matching model. mUsbManager is also set
		// there, so that search must run first.
		if (currentAccessory != null) {
			Log.d(TAG + "connectAccessory", currentAccessory.toString());
			if (mUsbManager.hasPermission(currentAccessory)) {
				Log.d(TAG + "connectAccessory", "获取到了访问权限");
				openAccessory(currentAccessory);
			} else {
				// Locks the receiver object, so the pending check and the request cannot
				// interleave with the receiver's handling of an answer.
				synchronized (mUsbReceicer) {
					Log.d(TAG + "connectAccessory", "没有访问权限，需要自动获取");
					if (!mPermissionRequestPending) {
						Log.d(TAG + "connectAccessory", "开始请求权限");
						mUsbManager.requestPermission(currentAccessory,
								mPermissionIntent);
						mPermissionRequestPending = true;

					}

				}
			}
		} else {
			Log.d(TAG + "connectAccessory", "mAccessory is null");
		}
		Log.d(TAG + "connectAccessory", "==========end=================");
	}

	private void openAccessory(UsbAccessory accessory) {
		Log.d(TAG + "openAccessory", "openAccessory====》》: " + accessory);
		// openAccessory returns null when the accessory cannot be opened; that case reports
		// USB_CREATE_FAILED instead of starting a reader.
		mFileDescriptor = mUsbManager.openAccessory(accessory);
		if (mFileDescriptor != null) {
			Message msg = new Message();
			FileDescriptor fd = mFileDescriptor.getFileDescriptor();
			// Both streams wrap the one descriptor. The thread gets both, so it can receive in its
			// loop and also send on request.
			mInputStream = new FileInputStream(fd);
			mOutputStream = new FileOutputStream(fd);
			usbAccessoryThread = new USBAccessoryThread(usbAccessoryModelCallback,mInputStream, mOutputStream);
			usbAccessoryThread.start();
			// USB_CREATE_SUCCESS is reported only after the reader thread has started, so a
			// sendData triggered by this message finds a live thread.
			msg.what = USB_CREATE_SUCCESS;
			usbAccessoryModelCallback.returnMsg(msg);
			Log.d(TAG + "openAccessory", "openAccessory succeeded");
		} else {
			Message msg = new Message();
			msg.what = USB_CREATE_FAILED;
			usbAccessoryModelCallback.returnMsg(msg);
			Log.d(TAG + "openAccessory", "openAccessory fail");
		}
	}

	public void closeAccessory() {

		// Does nothing unless an accessory is open, so a repeated call, or a call before
		// openAccessory, has no effect.
		if (mFileDescriptor != null) {
			try {
				if (usbAccessoryThread != null && usbAccessoryThread.isAlive()) {
					// The loop checks this flag only between reads, so the thread ends after its
					// current read finishes.
					usbAccessoryThread.canRead = false;
					Log.d(TAG, "usbAccessoryThread被销毁");
				}
				mFileDescriptor.close();
				if (mInputStream != null) {
					mInputStream.close();
				}
				if (mOutputStream != null) {
					mOutputStream.close();
				}

			} catch (IOException e) {
			} finally {
				// The fields are cleared even when a close throws, and the IOException is dropped.
				mFileDescriptor = null;
				mInputStream = null;
				mOutputStream = null;
			}
		}
	}

	/**
	 * 发送usb数据
	 * 
	 * @param data
	 * @return 是否发送成功
	 */
	public boolean sendData(byte[] data) {

		Log.d(TAG + "sendData", "==============begin============");
		boolean isSuc = false;
		// Writes go through the thread's output stream. Without a live thread the failure is
		// reported to the callback as USB_SEND_DATA_FAILED, and false is returned.
		if (usbAccessoryThread != null && usbAccessoryThread.isAlive()) {
			Log.d(TAG + "sendData", "==================end========send");
			isSuc = usbAccessoryThread.send(data);
		} else {
			Log.d(TAG + "sendData", "============thread not exist");
			Message msg = new Message();
			msg.what = USB_SEND_DATA_FAILED;
			usbAccessoryModelCallback.returnMsg(msg);
		}

		return isSuc;
	}

	/**
	 * 查找型号匹配的usb设备
	 * 
	 * @param manufacturer
	 *            厂家
	 * @param models
	 *            设备model
	 * @param type
	 *            设备类别
	 * @param version
	 *            当前版本
	 * @return 是否找到匹配的设备
	 */
	public boolean searchAccessory(String manufacturer, String[] models,
			String type, String version) {
		Log.d(TAG + "searchAccessory", "==========begin=================");

		boolean isFoundCamera = false;
		// With a null or empty models array nothing is searched, false is returned and mUsbManager
		// is left as it was.
		if (models != null && models.length > 0) {
			mUsbManager = (UsbManager) mcontext
					.getSystemService(Context.USB_SERVICE);
			UsbAccessory[] accessories = mUsbManager.getAccessoryList();
			// Only the first accessory in the list is examined; a null list means that no
			// accessory is attached.
			UsbAccessory mAccessory = (accessories == null ? null
					: accessories[0]);

			if (mAccessory != null) {
				Log.d(TAG + "searchAccessory", mAccessory.toString());

				String model = mAccessory.getModel();
				// Models are compared ignoring case, so an accessory reporting "m3s" matches
				// "M3S". The first match stops the loop and becomes currentAccessory.
				if (C.isStrNotNull(model)) {
					for (int i = 0; i < models.length; i++) {
						if (model.equalsIgnoreCase(models[i])) {
							currentAccessory = mAccessory;
							isFoundCamera = true;
							break;
						}
					}
				}
			} else {
				Log.d(TAG + "searchAccessory", "mAccessory is null");
			}

			Log.d(TAG + "searchAccessory", "==========end=================");
			
		}
		
		return isFoundCamera;
	}
	
	
}
