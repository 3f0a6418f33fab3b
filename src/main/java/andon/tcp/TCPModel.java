/*
 * Keeps a registry of TCP connections keyed by the decimal string of an integer ID, so ID 7 is
 * stored under "7". createTCPSocket connects on a worker thread and, on success, records the
 * connection's Message and its TCPThread under that key. sendData and the two close methods then
 * look the ID up in both maps. Connect results and received data reach the caller through
 * TCPModelCallBack, and the single instance comes from getTcpModelInstance.
 */
package andon.tcp;

import andon.common.Log;

import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TCPModel {
	private final String TAG = "TCPModel";

	public static final int TCP_CREATE_SUCCESS = 104;
	public static final int TCP_CREATE_FAILED = 105;
	public static final int TCP_RECEIVE_DATA = 109;

	private static TCPModel tcpModel = null;

	/**
	 * Holds the connect Message of each open ID; an entry here is what marks an ID as open for
	 * createTCPSocket, sendData and closeTcpSocket.
	 */
	private HashMap<String, Message> mMessageCache = new HashMap<String, Message>();

	private Map<String, TCPThread> threadCollection = new HashMap<String, TCPThread>();

	// IDs whose connection attempt has started but not yet finished.
	private final Set<String> mPendingIDs = new HashSet<String>();

	private TCPModel() {

	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static TCPModel getTcpModelInstance() {
		if (tcpModel == null) {
			tcpModel = new TCPModel();
		}
		return tcpModel;
	}

	/**
	 * Returns false at once if the ID is already open or still connecting. Otherwise it returns
	 * true before connecting, and the result arrives later through tcpCallBack as
	 * TCP_CREATE_SUCCESS or TCP_CREATE_FAILED.
	 */
	public synchronized boolean createTCPSocket(final int tcpID, final String ip,
			final int port, final TCPModelCallBack tcpCallBack) {
		boolean returnVal = true;
		// Set.add returns false when the ID is already pending, so a call for an ID that is still
		// connecting is refused just like one already open; the ID stays pending until the worker
		// removes it.
		if (mMessageCache.get(tcpID + "") != null || !mPendingIDs.add(tcpID + "")) {
			returnVal = false;
			Log.d("TCPModel createTCPSocket", "mMessageCache.get(tcpID)!=null");
		} else {
			Thread createTCPConnect = new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					msg.arg1 = tcpID;
					msg.arg2 = port;
					msg.obj = ip;
					// The TCPThread constructor connects before it returns, so this worker blocks
					// here while the caller of createTCPSocket does not.
					TCPThread tcpThread = new TCPThread(tcpCallBack, msg);
					Message callbackMsg = new Message();
					Log.d("TCPModelcreateTCPSocket", "tcpThread.isConnected:"
							+ tcpThread.isConnected);
					if (tcpThread.isConnected) {
						// Registration happens only after a successful connect, so sendData and
						// closeTcpSocket see an ID only once it is open.
						tcpThread.start();
						mMessageCache.put(tcpID + "", msg);
						threadCollection.put(tcpID + "", tcpThread);
						callbackMsg.what = TCP_CREATE_SUCCESS;
					} else {
						tcpThread.interrupt();
						callbackMsg.what = TCP_CREATE_FAILED;
					}
					// Removal runs under the same lock as createTCPSocket and before the callback,
					// so a caller reacting to TCP_CREATE_FAILED can retry the same ID at once.
					synchronized (TCPModel.this) {
						mPendingIDs.remove(tcpID + "");
					}
					tcpCallBack.returnMsg(callbackMsg);
				}
			});
			createTCPConnect.setName("createTCPConnect thread");
			createTCPConnect.start();
		}
		return returnVal;
	}

	public boolean sendData(int tcpID, byte[] data) {
		boolean returnVal = false;
		// Returns false without sending when the ID is not open, its thread is missing, or its
		// read loop has ended.
		if (mMessageCache.get(tcpID + "") != null) {
			TCPThread tcpThread = threadCollection.get(tcpID + "");
			if (tcpThread != null) {
				if (tcpThread.isAlive()) {
					returnVal = tcpThread.send(data);
				} else {
					returnVal = false;
					Log.d("TCPModel sendData",
							"send tcp data faild:isAlive() is false");
				}
			} else {
				Log.d("TCPModel sendData", "tcpThread is  null");
			}
		}
		return returnVal;
	}

	public boolean closeTcpSocket(int tcpID) {
		boolean returnVal = false;
		// An ID that is not open returns false and changes nothing.
		if (mMessageCache.get(tcpID + "") == null) {
		} else {
			TCPThread tcpThread = threadCollection.get(tcpID + "");
			if (tcpThread != null) {
				try {
					tcpThread.close();
					tcpThread.isConnected = false;
					tcpThread.interrupt();
					// Both maps drop the ID only if closing did not throw; on an exception the
					// entry stays and false is returned.
					threadCollection.remove(tcpID + "");
					mMessageCache.remove(tcpID + "");
					returnVal = true;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("TCPModelcloseTcpSocket", "\ufffd\u0631\ufffd\u02a7\ufffd\u0723\ufffd");
				}
			}
		}

		return returnVal;
	}

	public boolean closeAllTcpSocket() {
		boolean returnVal = true;
		Set<String> set = mMessageCache.keySet();
		Iterator<String> tempIterator = set.iterator();
		TCPThread tcpThread = null;
		while (tempIterator.hasNext()) {
			// Keys are parsed back to int and turned into strings again, which gives the same key
			// for the decimal strings this class stores.
			int temp = Integer.parseInt(tempIterator.next());
			tcpThread = threadCollection.get(temp + "");
			try {
				tcpThread.close();
				tcpThread.isConnected = false;
				tcpThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("TCPModelcloseTcpSocket", "有关闭失败的情况！");
				// A failure on one connection makes the result false, but the loop goes on to
				// close the others.
				returnVal = false;
			}
		}
		tempIterator = null;
		// Both maps are emptied even when some closes failed.
		threadCollection.clear();
		mMessageCache.clear();
		Log.d("TCPModelcloseTcpSocket", "TCP全部关闭成功！");
		return returnVal;
	}
}
