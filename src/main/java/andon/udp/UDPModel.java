package andon.udp;

import andon.common.Log;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton keyed by udpID as a decimal string. mMessageCache and threadCollection always gain and
 * lose the same keys.
 */
public class UDPModel {
	private final String TAG = " UDPModel ";
	public final static int UDP_RECEIVE_DATA_TAG = 116;
	private static UDPModel udpModel = null;

	//store UDP_Message of all UDP connection
	private HashMap<String, Message> mMessageCache = new HashMap<String, Message>();
	
	//store thread of all UDP connection
	private Map<String, UDPReceiveThread> threadCollection =  new HashMap<String, UDPReceiveThread>();     
	
	private UDPModel() {

	}

	public static UDPModel getUdpModelInstance() {
		if (udpModel == null) {
			// Nothing needs initializing, so unlike TUTKModel this never returns null.
			udpModel = new UDPModel();
		}

		return udpModel;
	}

	/**
	 * UDP create; data is sent to port and received on port + 1
	 * 
	 * @param udpID
	 * @param IP
	 * @param port
	 * @param callBack
	 * @return
	 */
	public boolean UDPCreate(int udpID ,String IP,int port,
			UDPModelCallBack callBack) {
		boolean bFlag = true;
		// An existing udpID is rejected with false, and its running thread is left untouched.
		if (mMessageCache.get(udpID + "") != null) {
			Log.d(" UDPModel  UDPCreate",
					"UDPCreate mMessageCache.get(udpID) is null!");
			bFlag = false;
		} else {
			// The message carries the settings into the thread: arg1 is udpID, arg2 is the port,
			// obj is the IP string.
			Message udpMessage = new Message();
			udpMessage.what = UDP_RECEIVE_DATA_TAG;
			udpMessage.arg1 = udpID;
			udpMessage.arg2 = port;
			udpMessage.obj = IP;
			UDPReceiveThread udpReceiveThread = new UDPReceiveThread(udpMessage,callBack);
			// The maps are filled and the thread started only when both sockets opened. On failure
			// nothing is stored.
			if (udpReceiveThread.isCreatSucc) {
			
				mMessageCache.put(udpID +"", udpMessage);
				threadCollection.put(udpID +"", udpReceiveThread);
				udpReceiveThread.start();
			}else {
				Log.d(" UDPModel  UDPCreate", "UDPCreate udpReceiveThread.isCreatSucc is false!");
				bFlag = false;
			}
		}

		return bFlag;
	}

	/**
	 * send data
	 * 
	 * @param udpID
	 * @param data
	 */
	public boolean sendData(int udpID,byte[] data) {
		boolean bFlag =	false;
		if (mMessageCache.get(udpID + "") != null) {
			UDPReceiveThread udpReceiveThread =	threadCollection.get(udpID + "");
			if (udpReceiveThread != null) {
				bFlag =	udpReceiveThread.sendData(data);
			}else {
				Log.d(" UDPModel  sendData", "sendData udpReceiveThread is null!");
			}

		} else {
			Log.d(" UDPModel  sendData", "sendData mMessageCache.get(udpID) is null!");
		}
		return bFlag;
	}

	/**
	 * stop UDP
	 *  @param udpID
	 * @return
	 */
	public boolean UDPStop(int udpID) {
		boolean flag = false;
		if (mMessageCache.get(udpID + "") != null) {
			UDPReceiveThread udpReceiveThread =	threadCollection.get(udpID + "");
			if (udpReceiveThread != null) {
				try {
					// The flag must be set before the interrupt. The entries are removed at once,
					// even though the thread may keep waiting in receive until its 10 s timeout.
					// The send socket is closed here, since nothing sends on it any more.
					udpReceiveThread.isStop = true;
					udpReceiveThread.interrupt();
					udpReceiveThread.sendSocket.close();
					threadCollection.remove(udpID + "");
					mMessageCache.remove(udpID + "");
					flag = true;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(" UDPModel UDPStop", "UDPStop Exception!");
				}
			}else {
				Log.d(" UDPModel UDPStop", "UDPStop udpReceiveThread is null!");
			}
		}
		else {
			Log.d(" UDPModel UDPStop", "UDPStop mMessageCache.get(udpID.toString()) is null!");
		}
		return flag;
	}

	/**
	 * stop stop all UDP connection
	 *  
	 * @return
	 */
	public boolean stopAllUDP() {
		boolean flag = true;
		try {
		
				// iterate over a copy, UDPStop removes entries from mMessageCache
				Iterator<String> tutkCollectionIterator = new ArrayList<String>(mMessageCache.keySet()).iterator();
				while (tutkCollectionIterator.hasNext()) {
					String udpID = tutkCollectionIterator.next();
					// parseInt cannot fail here, because keys are only ever built from an int.
					boolean isOK =	UDPStop(Integer.parseInt(udpID));
					if (!isOK) {
						flag = false;
						// Stops at the first failure, leaving the remaining ids running.
						break;
					}
				}
			
		} catch (Exception e) {
			Log.d(" UDPModel  stopAllUDP", "stopAllUDP exception");
			flag = false;
		}
		return flag;
	}
}
